/*
 * Copies each location update into Overlay's start position, latitude into startX and longitude
 * into startY, and ignores the other provider callbacks. Overlay registers one of these at
 * start-up and removes it again when it is destroyed.
 */
package kr.or.dordevik.wmr.activity;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Moves Overlay's start position to each new fix.
 */
class OverlayLocationListener implements LocationListener {

    final Overlay overlay;

    OverlayLocationListener(Overlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onLocationChanged(Location location) {
        overlay.startX = location.getLatitude();
        overlay.startY = location.getLongitude();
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
}
