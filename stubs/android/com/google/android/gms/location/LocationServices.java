// Stand-in for Google Play services' LocationServices: the fused provider and the settings check
// are answered from Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class LocationServices {
    /**
     * A bare Object here, where Play services exposes an Api instance; the stub Builder ignores it
     * anyway.
     */
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static class FusedLocationProviderApi {
        /** The newer of the GPS and network providers' last known locations. */
        @SuppressWarnings("MissingPermission")
        public Location getLastLocation(GoogleApiClient client) {
            // Reads the framework providers' last fixes directly instead of Play services' fused
            // location provider.
            LocationManager manager = locationManager(client);
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (gps == null || (network != null && network.getTime() > gps.getTime())) {
                return network;
            }
            return gps;
        }
    }

    public static class SettingsApi {
        /** High accuracy needs GPS and network location on; any other priority, network alone. */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = locationManager(client);
            boolean satisfied = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            for (LocationRequest locationRequest : request.requests) {
                if (locationRequest.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                    satisfied &= manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                }
            }
            int code = satisfied ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
            return new PendingResult<>(new LocationSettingsResult(new Status(code)));
        }
    }
}
