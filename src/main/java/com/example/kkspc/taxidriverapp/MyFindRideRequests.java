/*
 * Keeps polling alive in a foreground service. The first start command schedules a Timer that runs
 * findRides at once and then on each tick. Each poll checks the session's ride status, posts the
 * driver's id and vehicle type to driverRides, and hands at most one unseen matching ride to
 * offerRide. offerRide stores the ride's booking id in the application object and opens
 * NewRidePopUp. The offered set is shared between polls for the life of this instance, and
 * onDestroy cancels the timer.
 */
package com.example.kkspc.taxidriverapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.example.kkspc.taxidriverapp.Driver_module.Dashboard;
import com.example.kkspc.taxidriverapp.Driver_module.NewRidePopUp;
import com.example.kkspc.taxidriverapp.GetterSetter.driverRidesRequestGetSet;
import com.example.kkspc.taxidriverapp.Retrofit_Config.ApiClient;
import com.example.kkspc.taxidriverapp.Retrofit_Config.ApiInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Foreground service that polls the driver's ride requests every 5 s while no job is current and
 * offers each new ride of the driver's vehicle type in NewRidePopUp.
 */
public class MyFindRideRequests extends Service {
    private static final int NOTIFICATION_ID = 1;
    UserSessionManager session;
    GlobalServices gv;
    Timer timer;
    /** Booking ids already offered, so a ride pops up once. */
    Set<String> offered = new HashSet<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        session = new UserSessionManager(getApplicationContext());
        gv = (GlobalServices) getApplicationContext();
        // Posted on every start command with the channel id Dashboard.id1, keeping the service in
        // the foreground while it polls.
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, Dashboard.id1)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Looking for ride requests")
                .build());
        // Only the first start command schedules a timer; without this check a later one would add
        // a second poll.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    findRides();
                }
            }, 0, 5000);
        }
        // If the system kills the service, it recreates it and calls onStartCommand again. The new
        // instance starts with no timer and an empty offered set, so it schedules anew.
        return START_STICKY;
    }

    private void findRides() {
        // A null status, as before any job was taken, counts as free; "true" or any other value
        // ends the poll without a request.
        if (session.getRidestatus() != null && !session.getRidestatus().equalsIgnoreCase("false")) {
            return;
        }
        final String vType = session.getVehicleTYpe();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ArrayList<driverRidesRequestGetSet>> call = apiService.getdriverRidesReult(session.getUserid(), vType);
        call.enqueue(new Callback<ArrayList<driverRidesRequestGetSet>>() {
            private static final String TAG = "findRides";

            @Override
            public void onResponse(Call<ArrayList<driverRidesRequestGetSet>> call, Response<ArrayList<driverRidesRequestGetSet>> response) {
                Log.i(TAG, "rides received: " + response);
                if (response.body() == null) {
                    onFailure(call, new Exception("Something Went wrong"));
                    return;
                }
                for (driverRidesRequestGetSet ride : response.body()) {
                    // offered.add returns false for a booking already offered, so it records and
                    // filters in one step. With vehicle type "2" and rides 11, 12 and 13 of types
                    // 2, 1 and 2, one poll offers 11 and the next offers 13.
                    if (ride.getServiceId() != null && ride.getServiceId().equalsIgnoreCase(vType) && offered.add(ride.getBookingId())) {
                        offerRide(ride);
                        // One popup per poll, so several waiting rides appear one tick apart.
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<driverRidesRequestGetSet>> call, Throwable t) {
                // Failures are only logged; the next tick tries again.
                Log.i(TAG, t.toString());
            }
        });
    }

    private void offerRide(driverRidesRequestGetSet ride) {
        gv.setBookingId(ride.getBookingId());
        Intent i = new Intent(this, NewRidePopUp.class);
        // This flag is required to start an activity from a service, which has no task of its own.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("cName", ride.getName());
        i.putExtra("serviceName", ride.getServiceName());
        i.putExtra("cPhone", ride.getPhoneNumber());
        i.putExtra("pickaddress", ride.getPickupLocation());
        i.putExtra("dropAddress", ride.getDestinationLocation());
        i.putExtra("fareCharge", ride.getFareCharge());
        i.putExtra("bId", ride.getBookingId());
        i.putExtra("pCode", ride.getPromoCOde());
        i.putExtra("pickLatLong", ride.getOriginLatLong());
        i.putExtra("dropLatLong", ride.getDestLatLong());
        i.putExtra("rideDistance", ride.getRideDistance());
        i.putExtra("rideTime", ride.getRideTime());
        i.putExtra("payMode", ride.getPayMode());
        i.putExtra("paidAmt", ride.getPaidAmt());
        i.putExtra("totalDis", ride.getTotalDiscount());
        i.putExtra("seats", ride.getSeates());
        startActivity(i);
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
