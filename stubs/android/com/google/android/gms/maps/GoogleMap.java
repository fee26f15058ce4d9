// Stand-in for the Google Maps GoogleMap: keeps the style, camera and my-location layer that the
// app sets; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;

public class GoogleMap {
    private MapStyleOptions style;
    private CameraPosition cameraPosition = new CameraPosition(null, 0);
    private boolean myLocationEnabled;

    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }
}
