// Stand-in for Play services' fused location provider (the Play services client is served by no
// registry here): answers from Android's own LocationManager (GPS and network providers), so a run
// gives the device a position through it.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;

public final class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /** The newer of the GPS and network providers' last fixes, or null when neither has one. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = client.getLocationManager();
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = lm.isProviderEnabled(provider) ? lm.getLastKnownLocation(provider) : null;
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    /**
     * Delivers fixes to the listener on the main looper: from GPS and network with high accuracy,
     * else from network. A listener already registered through the client is registered anew.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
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
        };
        LocationManager lm = client.getLocationManager();
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, 0, forward, Looper.getMainLooper());
        }
        lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, request.fastestInterval, 0, forward, Looper.getMainLooper());
        client.getLocationListeners().put(listener, forward);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Map<Object, android.location.LocationListener> listeners = client.getLocationListeners();
        android.location.LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            client.getLocationManager().removeUpdates(forward);
        }
    }
}
