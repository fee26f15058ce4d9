/*
 * Shows an incoming ride offer built from the launching intent's extras, and lets the driver
 * accept or reject it through the backend. Accepting runs a chain: onClick checks connectivity and
 * the session's ride flag, then checkRideStatus asks the server whether the booking is already
 * taken. Only when it is not taken does acceptRideStatus send the acceptance with the driver's
 * last fused location. On success it forwards the ride extras to DriverMapsActivity if GPS is on,
 * and otherwise asks Play services to turn location on. Rejecting posts a rejection and closes the
 * screen on success. A GoogleApiClient connected in onCreate fills currentLat/currentLong, which
 * acceptance reads later, and each request replaces the shared progressDialog with a new one.
 */
package com.example.kkspc.taxidriverapp.Driver_module;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.kkspc.taxidriverapp.ConnectionDetector;
import com.example.kkspc.taxidriverapp.GetterSetter.ApiGetSet;
import com.example.kkspc.taxidriverapp.GetterSetter.driverRidesRequestGetSet;
import com.example.kkspc.taxidriverapp.GlobalServices;
import com.example.kkspc.taxidriverapp.R;
import com.example.kkspc.taxidriverapp.Retrofit_Config.ApiClient;
import com.example.kkspc.taxidriverapp.Retrofit_Config.ApiInterface;
import com.example.kkspc.taxidriverapp.UserSessionManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewRidePopUp extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{

    /**
     * Ride details copied from the intent extras in init and passed on unchanged to
     * DriverMapsActivity after acceptance. bId is the exception: it comes from GlobalServices and
     * is the id checkRideStatus queries, while bookingId is the one displayed and sent for accept
     * and reject.
     */
    String cPhone,cName,bId,serviceName,bookingId,pickAddrs,dropAddrs,fareCharg,pCode,pickLatLong,dropLatLong,rideDistance,rideTime,payMode,paidAmt,totalDis,seates;

    public TextView num,totalFare,pickAddress,dropAddress,payModeTxt,noSeats,tripType;
    Button reject,accept;
    LinearLayout actionBtn;

    UserSessionManager session;
    ConnectionDetector cd;
    ProgressDialog progressDialog;
    /**
     * The application context cast to GlobalServices; its only use here is to supply bId.
     */
    private GlobalServices gv = null;

    //gps start
    GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    Location mLastLocation;
    /**
     * Both stay null until onConnected or onLocationChanged gets a fix. Because acceptRideStatus
     * concatenates them, an acceptance sent before any fix carries the text "null,null".
     */
    Double currentLat, currentLong;
    LocationManager locationManager;
    /**
     * Set only by GPSStatus() and read immediately afterwards in acceptRideStatus, so it reflects
     * the GPS provider at the moment of acceptance.
     */
    boolean GpsStatus;
    /**
     * Becomes true only after the enable-location resolution dialog has actually been launched.
     */
    boolean chkStatus=false;
    //gps end

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_ride_pop_up);
        // Connecting starts before the views are wired, but the connection completes
        // asynchronously, so the coordinates arrive later through onConnected.
        getCurrentLocation();
        createLocationRequest();
        init();
    }

    private void init() {
        session = new UserSessionManager(getApplicationContext());
        cd = new ConnectionDetector(getApplicationContext());
        gv = (GlobalServices) getApplicationContext();

        num = findViewById(R.id.num);
        reject = findViewById(R.id.rejectRide);
        accept = findViewById(R.id.acceptbtn);
        totalFare = findViewById(R.id.tFare);
        pickAddress = findViewById(R.id.pickAddress);
        dropAddress = findViewById(R.id.dropAddress);
        payModeTxt = findViewById(R.id.paymodeTxt);
        noSeats = findViewById(R.id.noseats);
        tripType = findViewById(R.id.tripType);

        actionBtn = findViewById(R.id.actionBtn);
        accept.setOnClickListener(this);
        reject.setOnClickListener(this);
        actionBtn.setVisibility(View.VISIBLE);
        // Loads a font file from assets and applies it to both buttons so that their label text
        // renders in that face.
        Typeface type2 = Typeface.createFromAsset(getAssets(), "Ananda Lipi Bold Cn Bt.ttf");
        accept.setTypeface(type2);
        accept.setText("लैनी है");
        reject.setTypeface(type2);
        reject.setText("नही लैनी है");

        //get current context data
        bId = gv.getBookingId();
        Log.i("bookingId",bId);

        // getExtras() must be non-null or init throws. Bundle.getString gives null for a missing
        // key, and such a null shows as the text "null" in the concatenated labels below.
        cName = getIntent().getExtras().getString("cName");
        serviceName = getIntent().getExtras().getString("serviceName");
        cPhone = getIntent().getExtras().getString("cPhone");
        pickAddrs = getIntent().getExtras().getString("pickaddress");
        dropAddrs = getIntent().getExtras().getString("dropAddress");
        fareCharg = getIntent().getExtras().getString("fareCharge");
        bookingId = getIntent().getExtras().getString("bId");
        pCode = getIntent().getExtras().getString("pCode");
        pickLatLong = getIntent().getExtras().getString("pickLatLong");
        dropLatLong = getIntent().getExtras().getString("dropLatLong");
        rideDistance = getIntent().getExtras().getString("rideDistance");
        rideTime = getIntent().getExtras().getString("rideTime");
        payMode = getIntent().getExtras().getString("payMode");
        paidAmt = getIntent().getExtras().getString("paidAmt");
        totalDis = getIntent().getExtras().getString("totalDis");
        seates = getIntent().getExtras().getString("seats");

        //set current context data
        num.setText("Booking No.- TXIWALA0000"+bookingId);
        totalFare.setText("Fare : "+fareCharg+" Rs");
        pickAddress.setText(pickAddrs);
        dropAddress.setText(dropAddrs);
        payModeTxt.setText("Payment Mode : "+payMode);
        noSeats.setText("Seats : "+seates);

        // The null check comes before the comparison, and the match ignores case, so "fortride"
        // also shows the round-trip line; a null or any other code hides the row.
        if (pCode != null && pCode.equalsIgnoreCase("FORTRIDE")){
            tripType.setVisibility(View.VISIBLE);
            tripType.setText("Trip Type : Round Trip");
        }else{
            tripType.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches ride requests for the session's user id and vehicle type and only logs how many came
     * back; nothing is stored or displayed.
     */
    private void getAllRides() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        final Call<ArrayList<driverRidesRequestGetSet>> call = apiService.getdriverRidesReult(session.getUserid(),session.getVehicleTYpe());
        call.enqueue(new Callback<ArrayList<driverRidesRequestGetSet>>() {
            private static final String TAG = "driverRides";
            @Override
            public void onResponse(Call<ArrayList<driverRidesRequestGetSet>> call, Response<ArrayList<driverRidesRequestGetSet>> response) {
                Log.i(TAG,"Number of movies received: complete" + response);
                Log.i(TAG, "Number of movies received: " + response.toString());
                if (response.body() == null) {
                    // A null body is sent through onFailure directly, so every error ends in the
                    // same log-and-toast path.
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                Log.i(TAG, "Number of movies received: " + String.valueOf(response.body().size()));

            }

            @Override
            public void onFailure(Call<ArrayList<driverRidesRequestGetSet>> call, Throwable t) {
                // Log error here since request failed
                Log.i(TAG, t.toString());
                Toast.makeText(NewRidePopUp.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
            }
        });

    }





    @Override
    public void onClick(View v) {
        // Matches on view identity against the two button fields set in init.
        if(v == accept){
            if(cd.isConnectingToInternet()) {
                // Any non-null flag other than "false" (ignoring case), such as "true", blocks a
                // second acceptance. A null flag or "false" lets the status check proceed.
                if (session.getRidestatus() !=null && !session.getRidestatus().equalsIgnoreCase("false")){
                    Toast.makeText(NewRidePopUp.this, "You have a current job.. please finish this.", Toast.LENGTH_SHORT).show();
                }else {
                    // Passes the intent's bookingId forward for the accept call, although the
                    // status query itself uses bId.
                    checkRideStatus(bookingId);
                }
            }else {
                Toast.makeText(NewRidePopUp.this, "No internet connection...", Toast.LENGTH_SHORT).show();
            }
        }

        if(v == reject){
            // Rejection skips the connectivity check, so with no network the request fails into
            // onFailure's toast.
            rejectRide(bookingId);
        }
    }

    /**
     * Shows a non-cancelable spinner so the driver cannot tap again mid-request. The screen closes
     * only when the server answers st "1"; any other answer keeps the popup open with a toast.
     */
    private void rejectRide(String bookId) {
        progressDialog = new ProgressDialog(NewRidePopUp.this, R.style.MyTheme);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        final Call<ArrayList<ApiGetSet>> call = apiService.getdriverRejectReult(bookId,session.getUserid());
        call.enqueue(new Callback<ArrayList<ApiGetSet>>() {
            private static final String TAG = "chkDriverAcceptStatus";
            @Override
            public void onResponse(Call<ArrayList<ApiGetSet>> call, Response<ArrayList<ApiGetSet>> response) {
                Log.i(TAG,"Number of movies received: complete" + response);
                Log.i(TAG, "Number of movies received: " + response.toString());
                // The emptiness guard matters because get(0) below would throw on an empty list.
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                Log.i(TAG, "Number of movies received: " + String.valueOf(response.body().size()));
                progressDialog.dismiss();
                // Only the first element's st is read, compared to "1" ignoring case.
                if (response.body().get(0).getSt().equalsIgnoreCase("1")){
                    finish();
                }else{
                    Toast.makeText(NewRidePopUp.this, "error accured..try again!", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ArrayList<ApiGetSet>> call, Throwable t) {
                // Log error here since request failed
                Log.i(TAG, t.toString());
                progressDialog.dismiss();
                Toast.makeText(NewRidePopUp.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs the first step of acceptance. If the server reports the booking taken (st "1"), it
     * shows a dialog and the popup stays open; any other st continues to acceptRideStatus with
     * bokId.
     */
    private void checkRideStatus(final String bokId) {
        progressDialog = new ProgressDialog(NewRidePopUp.this, R.style.MyTheme);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The query uses bId from GlobalServices, not the bokId parameter.
        final Call<ArrayList<ApiGetSet>> call = apiService.getcheckdriverAcceptstatusReult(bId);
        call.enqueue(new Callback<ArrayList<ApiGetSet>>() {
            private static final String TAG = "chkDriverAcceptStatus";
            @Override
            public void onResponse(Call<ArrayList<ApiGetSet>> call, Response<ArrayList<ApiGetSet>> response) {
                Log.i(TAG,"Number of movies received: complete" + response);
                Log.i(TAG, "Number of movies received: " + response.toString());
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                Log.i(TAG, "Number of movies received: " + String.valueOf(response.body().size()));
                // The dialog is dismissed here because acceptRideStatus creates its own new one
                // when the chain continues.
                progressDialog.dismiss();
                if (response.body().get(0).getSt().equalsIgnoreCase("1")){
                    new AlertDialog.Builder(NewRidePopUp.this)
                            .setTitle("Already Accepted")
                            .setMessage("This ride is already taken by other driver.")
                            .setNegativeButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }else{
                    acceptRideStatus(bokId);
                }

            }

            @Override
            public void onFailure(Call<ArrayList<ApiGetSet>> call, Throwable t) {
                // Log error here since request failed
                Log.i(TAG, t.toString());
                progressDialog.dismiss();
                Toast.makeText(NewRidePopUp.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the acceptance with the booking id, the user id and the driver's position, then either
     * opens the map screen or asks for location to be enabled, depending on GPS state.
     */
    private void acceptRideStatus(final String bokId) {
        progressDialog = new ProgressDialog(NewRidePopUp.this, R.style.MyTheme);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // The coordinates are joined with a comma; for example, lat 28.6 and long 77.2 give
        // "28.6,77.2".
        String currentLocation = currentLat+","+currentLong;
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        final Call<ArrayList<ApiGetSet>> call = apiService.getdriverAcceptReult(bokId,session.getUserid(),currentLocation);
        call.enqueue(new Callback<ArrayList<ApiGetSet>>() {
            private static final String TAG = "accept";
            @Override
            public void onResponse(Call<ArrayList<ApiGetSet>> call, Response<ArrayList<ApiGetSet>> response) {
                Log.i(TAG,"Number of movies received: complete" + response);
                Log.i(TAG, "Number of movies received: " + response.toString());
                if (response.body() == null || response.body().isEmpty()) {
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                Log.i(TAG, "Number of movies received: " + String.valueOf(response.body().size()));
                progressDialog.dismiss();

                // The server has already accepted at this point, so the ride is flagged at once:
                // onClick's guard and the cancel screen both rely on the flag to track a current
                // job. If GPS is off, only the settings dialog is shown and the popup stays open
                // without navigating; Dashboard's Current job opens the ride later.
                if (response.body().get(0).getSt().equalsIgnoreCase("1")){
                    session.setRideStatus("true");
                    //chk GPS On off status
                    GPSStatus();
                    if (GpsStatus == true) {
                        // The accept and reject buttons are hidden before leaving, so they cannot
                        // be pressed again while the activity finishes.
                        actionBtn.setVisibility(View.GONE);
                        // Uses the same extra keys this screen received, except that "bId" carries
                        // bokId, the id that was accepted.
                        Intent intent = new Intent(NewRidePopUp.this, DriverMapsActivity.class);
                        intent.putExtra("bId",bokId);
                        intent.putExtra("cName",cName);
                        intent.putExtra("serviceName",serviceName);
                        intent.putExtra("cPhone",cPhone);
                        intent.putExtra("fareCharge",fareCharg);
                        intent.putExtra("pickaddress",pickAddrs);
                        intent.putExtra("dropAddress",dropAddrs);
                        intent.putExtra("pickLatLong",pickLatLong);
                        intent.putExtra("dropLatLong",dropLatLong);
                        intent.putExtra("rideDistance",rideDistance);
                        intent.putExtra("rideTime",rideTime);
                        intent.putExtra("payMode",payMode);
                        intent.putExtra("paidAmt",paidAmt);
                        intent.putExtra("totalDis",totalDis);
                        intent.putExtra("seats",seates);
                        startActivity(intent);
                        // Finishing removes the popup from the back stack, so returning from the
                        // map does not show the offer again.
                        finish();
                    }
                    else{
                        displayLocationSettingsRequest(NewRidePopUp.this);
                    }
                }else{
                    // Any st other than "1" means the acceptance did not go through; the popup
                    // closes after the toast.
                    Toast.makeText(NewRidePopUp.this, "Error accured..try again", Toast.LENGTH_SHORT).show();
                    finish();
                }

            }

            @Override
            public void onFailure(Call<ArrayList<ApiGetSet>> call, Throwable t) {
                // Log error here since request failed
                Log.i(TAG, t.toString());
                progressDialog.dismiss();
                Toast.makeText(NewRidePopUp.this, "Something Went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }


    //GPS code start
    private void GPSStatus() {
        // Reads whether the GPS provider is enabled at call time only; no listener tracks later
        // changes.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Uses a separate client, disconnected once it answers, to ask Play services whether
     * high-accuracy location is enabled. setAlwaysShow forces the enable dialog to be offered.
     */
    private void displayLocationSettingsRequest(Context context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for updates every 10 s, with the fastest allowed at 10000 / 2 = 5 s.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(10000 / 2);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            private static final String TAG = "LocationEnable";

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // The temporary client is disconnected as soon as any status arrives, before the
                // code is inspected.
                googleApiClient.disconnect();
                switch (status.getStatusCode()) {

                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i(TAG, "All location settings are satisfied.");
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(NewRidePopUp.this, 1);
                            // Placed after the launch call, so it is set only if
                            // startResolutionForResult did not throw.
                            chkStatus=true;
                        } catch (IntentSender.SendIntentException e) {
                            // If the pending intent cannot be sent, the failure is only logged and
                            // no dialog appears.
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here."
                                + " Dialog not created.");
                        break;
                }
            }
        });

    }


    private void getCurrentLocation() {
        // An existing client is reused rather than rebuilt, so repeated calls just reconnect it.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }

    }
    /**
     * Configures high-accuracy updates every 3000 ms, reported only after at least 10 m of
     * movement.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(3000);
        mLocationRequest.setFastestInterval(3000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(10);
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Returns without a fix only when both fine and coarse permissions are denied; in that
        // case the coordinates stay null.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {
            currentLat = mLastLocation.getLatitude();
            currentLong = mLastLocation.getLongitude();

        } else {
            // With no cached location, it reconnects through getCurrentLocation as a retry and
            // tells the driver with a toast.
            getCurrentLocation();
            Toast.makeText(this, "Location not found.Restart App", Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    protected void onDestroy() {
        // mGoogleApiClient was built in onCreate, so it is non-null by the time the activity is
        // destroyed.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }
    @Override
    public void onConnectionSuspended(int i) {

    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
    @Override
    public void onLocationChanged(Location location) {
        // The delivered location is stored, then overwritten with the fused provider's last
        // location once the permission check passes.
        mLastLocation = location;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {
            currentLat = mLastLocation.getLatitude();
            currentLong = mLastLocation.getLongitude();

        } else {
            getCurrentLocation();
            Toast.makeText(this, "Location not found.Restart App", Toast.LENGTH_SHORT).show();
        }
    }
}
