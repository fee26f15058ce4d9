/*
 * Shows a ride in progress. onCreate lays out the screen, then init reads every extra of the
 * launching intent into fields and fills the labels. Only after that is the map requested
 * asynchronously, so pickLatLong is already set when onMapReady splits it to centre the camera.
 * The click handler forwards the held booking id to the cancel-reason screen, or the booking id
 * with the customer name, distance, payment and discount values to the bill screen.
 */
package com.example.kkspc.taxidriverapp.Driver_module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.kkspc.taxidriverapp.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * The ride in progress, from the extras of Dashboard or NewRidePopUp: leads to cancelling it or to
 * its bill.
 */
public class DriverMapsActivity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener {
    TextView customerName, customerPhone, pickAddress, dropAddress, fareTxt;
    Button cancelBtn, endRideBtn;
    /**
     * Each field holds the extra of the matching key, such as "bId" or "pickaddress"; an extra
     * that is absent leaves its field null.
     */
    String bId, cName, cPhone, pickAddrs, dropAddrs, fareCharg, pickLatLong, rideDistance, payMode, paidAmt, totalDis;
    GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_maps);
        init();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    private void init() {
        customerName = (TextView) findViewById(R.id.customerName);
        customerPhone = (TextView) findViewById(R.id.customerPhone);
        pickAddress = (TextView) findViewById(R.id.pickAddress);
        dropAddress = (TextView) findViewById(R.id.dropAddress);
        fareTxt = (TextView) findViewById(R.id.fareTxt);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        endRideBtn = (Button) findViewById(R.id.endRideBtn);
        cancelBtn.setOnClickListener(this);
        endRideBtn.setOnClickListener(this);

        Bundle extras = getIntent().getExtras();
        bId = extras.getString("bId");
        cName = extras.getString("cName");
        cPhone = extras.getString("cPhone");
        pickAddrs = extras.getString("pickaddress");
        dropAddrs = extras.getString("dropAddress");
        fareCharg = extras.getString("fareCharge");
        pickLatLong = extras.getString("pickLatLong");
        rideDistance = extras.getString("rideDistance");
        payMode = extras.getString("payMode");
        paidAmt = extras.getString("paidAmt");
        totalDis = extras.getString("totalDis");

        customerName.setText(cName);
        // The phone is prefixed for display, so "9876543210" reads "+91 9876543210"; the fare line
        // likewise turns "311" into "Fare : 311 Rs".
        customerPhone.setText("+91 " + cPhone);
        pickAddress.setText(pickAddrs);
        dropAddress.setText(dropAddrs);
        fareTxt.setText("Fare : " + fareCharg + " Rs");
    }

    /**
     * Centres the map on the pick-up point; pickLatLong is "lat,long".
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        String[] pick = pickLatLong.split(",");
        // Both halves are trimmed, so "26.91, 75.78" yields latitude 26.91 and longitude 75.78;
        // the camera then moves there at zoom level 14.
        LatLng latLng = new LatLng(Double.parseDouble(pick[0].trim()), Double.parseDouble(pick[1].trim()));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the two buttons; a click on any other view does
        // nothing.
        if (v == cancelBtn) {
            Intent intent = new Intent(this, Ride_cancelReason.class);
            intent.putExtra("bId", bId);
            startActivity(intent);
        }
        if (v == endRideBtn) {
            Intent intent = new Intent(this, Driver_RideBillScreen.class);
            intent.putExtra("bId", bId);
            // The bill screen gets the name under "uName" and the distance under "distance", keys
            // that differ from the ones this screen reads.
            intent.putExtra("uName", cName);
            intent.putExtra("distance", rideDistance);
            intent.putExtra("paidAmt", paidAmt);
            intent.putExtra("payMode", payMode);
            intent.putExtra("totalDis", totalDis);
            startActivity(intent);
        }
    }
}
