/*
 * Read-only detail view of one past ride. init binds the views, copies the ride's values from the
 * launching Intent's extras into fields, and writes them into the views. The back icon only
 * finishes the activity.
 */
package com.example.kkspc.taxidriverapp.Driver_module;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kkspc.taxidriverapp.ConnectionDetector;
import com.example.kkspc.taxidriverapp.R;

public class JobHistory_Details extends AppCompatActivity implements View.OnClickListener {

    TextView rideDateTime;
    TextView bookingNo;
    TextView fareAmount;
    TextView fareDistance;
    TextView fareTime;
    TextView fareAddress;
    TextView dropAddress;
    TextView feedback;
    TextView rideId;
    TextView driverComission;
    TextView vehicalType;
    TextView rideStatus;
    TextView rupIcon;
    ImageView back;
    String date, bookingId, fare, pickLocation, dropLocation, ridedis, rideTim,status,rideComission,serviceName;

    ProgressDialog progressDialog;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_history__details);
        init();
    }

    private void init() {

        back = (ImageView) findViewById(R.id.back);
        rideDateTime = (TextView) findViewById(R.id.rideDateTime);
        bookingNo = (TextView) findViewById(R.id.bookingNo);
        fareAmount = (TextView) findViewById(R.id.fareAmount);
        fareDistance = (TextView) findViewById(R.id.fareDistance);
        fareTime = (TextView) findViewById(R.id.fareTime);
        fareAddress = (TextView) findViewById(R.id.destinationAddress);
        dropAddress = (TextView) findViewById(R.id.destinationAddress1);
        rupIcon = (TextView) findViewById(R.id.rupIcon);
        driverComission = (TextView) findViewById(R.id.rideComission);
        rideStatus = (TextView) findViewById(R.id.rideStatus);
cd =new ConnectionDetector(getApplicationContext());
        back.setOnClickListener(this);

        // The keys must match the ones the launching screen used, spelling included, such as
        // pickLcation and dropLcation. getExtras must not be null, or these calls throw.
        date = getIntent().getExtras().getString("dateTime");
        bookingId = getIntent().getExtras().getString("bookingId");

        fare = getIntent().getExtras().getString("fareCharge");
        pickLocation = getIntent().getExtras().getString("pickLcation");
        dropLocation = getIntent().getExtras().getString("dropLcation");
        ridedis = getIntent().getExtras().getString("rideDistance");
        rideTim = getIntent().getExtras().getString("rideTime");
        status =getIntent().getExtras().getString("status");
        rideComission =getIntent().getExtras().getString("rideComission");


        rideDateTime.setText(date);

        // The booking id is shown as received with no prefix, so 57 gives Booking No. - 57.
        bookingNo.setText("Booking No. - " + bookingId);

        // The fa_rupee resource is drawn with the fontawesome-webfont.ttf asset font instead of
        // the default typeface.
        Typeface font = Typeface.createFromAsset(JobHistory_Details.this.getAssets(), "fontawesome-webfont.ttf");
        rupIcon.setTypeface(font);
        rupIcon.setText(R.string.fa_rupee);

fareAmount.setText(fare);
        fareAddress.setText(pickLocation);
        dropAddress.setText(dropLocation);

        fareDistance.setText(ridedis);

        fareTime.setText(rideTim);
        // A missing commission shows as Rs. 0; otherwise the value is appended unchanged, so "45"
        // shows as Rs. 45.
        if(rideComission==null){
            driverComission.setText("Rs. 0");
        }else{
            driverComission.setText("Rs. "+rideComission);
        }
        // The status is shown as received, so ended gives Ride Status : ended.
        rideStatus.setText("Ride Status : "+status);
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            finish();
        }

    }
}
