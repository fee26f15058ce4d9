/*
 * Streams location fixes to the app. onStartCommand checks that fine or coarse location is
 * granted, clears any earlier registration, and registers this service with each of the GPS and
 * network providers that exists. Every fix reaches onLocationChanged, which wraps it in a local
 * broadcast. onDestroy unregisters, so no fix arrives after the service stops.
 */
package com.example.kkspc.taxidriverapp;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Takes location updates while it runs (every 3 s, after a move of 10 m) and broadcasts each fix
 * locally with the String extras extra_latitude and extra_longitude.
 */
public class MyLocationService extends Service implements LocationListener {
    /**
     * The action is the class name with "LocationBroadcast" appended, so receivers must use this
     * constant to match it.
     */
    public static final String ACTION_LOCATION_BROADCAST = MyLocationService.class.getName() + "LocationBroadcast";
    public static final String EXTRA_LATITUDE = "extra_latitude";
    public static final String EXTRA_LONGITUDE = "extra_longitude";
    private static final long UPDATE_INTERVAL = 3000;
    private static final float SMALLEST_DISPLACEMENT = 10;
    LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With neither permission granted, nothing is registered, and START_NOT_STICKY keeps the
        // system from restarting the service.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return START_NOT_STICKY;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Clears earlier requests of this listener, so each start command begins from no
        // registration.
        locationManager.removeUpdates(this);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Requesting updates from a provider the device lacks throws, so providers that
            // getProvider reports as null are skipped.
            if (locationManager.getProvider(provider) != null) {
                locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, SMALLEST_DISPLACEMENT, this);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
        // String.valueOf turns 26.95 into "26.95"; receivers get strings and must parse them back.
        intent.putExtra(EXTRA_LATITUDE, String.valueOf(location.getLatitude()));
        intent.putExtra(EXTRA_LONGITUDE, String.valueOf(location.getLongitude()));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
