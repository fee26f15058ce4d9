/*
 * Start-up screen that checks location is switched on before routing the driver onward. onCreate
 * reads the GPS and network provider flags. When both are on it starts a 3-second timer at once;
 * otherwise Play services checks the location settings, which may show a system dialog whose
 * answer arrives in onActivityResult. runSplash's delayed callback calls presentActivity, which
 * opens Dashboard for a logged-in session or Login_page otherwise and finishes this screen.
 */
package com.example.kkspc.taxidriverapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.kkspc.taxidriverapp.Driver_module.Dashboard;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class Splash_screen extends AppCompatActivity {

    /**
     * Delay in milliseconds before presentActivity runs.
     */
    private static final int SPLASH_TIME_OUT = 3000;
    LocationManager locationManager;
boolean GpsStatus;
boolean network_enabled;
    TextView view;
    static boolean flag;
    UserSessionManager session;
    /**
     * Called when the activity is first created.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        try {


            GPSStatus();
            // Both providers must be on to go straight to the splash timer; otherwise the timer
            // waits for the settings check, or for its dialog to return RESULT_OK in
            // onActivityResult.
            if(GpsStatus==true && network_enabled==true)
            {


                runSplash();
            }else{

                displayLocationSettingsRequest(this);
            }

            // view and session are assigned after the timer or the settings check has started.
            // This works because both reach presentActivity only through the delayed Handler or
            // async callbacks, which run after onCreate returns.
            view=(TextView)findViewById(R.id.txtview);

            session=new UserSessionManager(getApplicationContext());


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refreshes both provider flags. A provider query that throws is ignored and leaves that flag
     * at its previous value, which is false on first use.
     */
    private void GPSStatus(){

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
    }

    public void presentActivity(View view) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                view, "transition");
        // Centre of the tapped view, sent as the EXTRA_CIRCULAR_REVEAL_X and _Y extras. The width
        // is halved in integer math first, so x 100 and width 51 give 125.
        int revealX = (int) (view.getX() + view.getWidth() / 2);
        int revealY = (int) (view.getY() + view.getHeight() / 2);

        // Logged-in drivers go straight to Dashboard with no transition options or reveal extras;
        // only the login path uses the shared-element animation.
        if (session.isUserLoggedIn()){
            Intent intent1 = new Intent(this, Dashboard.class);

            startActivity(intent1);
            finish();



        }
        else {
            Intent intent = new Intent(this, Login_page.class);
            intent.putExtra("EXTRA_CIRCULAR_REVEAL_X", revealX);
            intent.putExtra("EXTRA_CIRCULAR_REVEAL_Y", revealY);
            ActivityCompat.startActivity(this, intent, options.toBundle());
            finish();
        }
    }

    private void displayLocationSettingsRequest(Context context) {
        // A client built just for this check; it is disconnected as soon as the settings result
        // arrives.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        // This request describes high-accuracy updates every 10 s, fastest 5 s. Here it is used
        // only to ask whether the current settings can satisfy it.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                googleApiClient.disconnect();

                // RESOLUTION_REQUIRED does not start the timer here but waits for onActivityResult
                // with request code 1000. If the dialog cannot be launched, nothing further
                // happens.
                switch (status.getStatusCode()) {
                    // SUCCESS and SETTINGS_CHANGE_UNAVAILABLE show no dialog, so the timer starts
                    // here.
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("LocationEnable", "All location settings are satisfied.");
                        runSplash();


                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("LocationEnable", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(Splash_screen.this, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("LocationEnable", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("LocationEnable", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        runSplash();
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1000 must match the code passed to startResolutionForResult. RESULT_OK rereads the
        // provider flags and starts the timer, RESULT_CANCELED finishes the activity, and any
        // other result code is ignored.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {

                GPSStatus();
                runSplash();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * Posts presentActivity, with the stored txtview as the transition view, to run on the main
     * thread after SPLASH_TIME_OUT.
     */
    void runSplash() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                presentActivity(view);
            }
        }, SPLASH_TIME_OUT);
    }
}
