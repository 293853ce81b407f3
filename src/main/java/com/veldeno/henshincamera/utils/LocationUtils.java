/*
 * Tracks the device location through Google Play services' fused location provider and forwards
 * each fix to one listener. connect builds and connects a client once; onConnected then reports
 * the last known location, if any, and calls updateLocation to request high-accuracy updates,
 * which arrive in onLocationChanged. Each non-null fix is stored, so getLocation can return it,
 * and is passed to the listener if it is still alive.
 */
package com.veldeno.henshincamera.utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class LocationUtils implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Interval values are in milliseconds: updates are asked for about every 5 seconds and
     * accepted as often as every 1 second.
     */
    private static final long UPDATE_INTERVAL = 5000;
    private static final long FASTEST_INTERVAL = 1000;

    public interface OnLocationAvailableListener {
        void onLocationAvailable(Location location);
    }

    @RootContext
    Context ctx;

    /**
     * Held weakly, so registering here does not keep the listener alive; once it is collected,
     * fixes are still stored but nobody is told.
     */
    private WeakReference<OnLocationAvailableListener> listener;
    private GoogleApiClient locationClient;
    private Location location;

    public LocationUtils() {
    }

    /**
     * A second call while a client exists does nothing, so the client is connected at most once
     * until disconnect.
     */
    public void connect() {
        if (locationClient == null) {
            locationClient = new GoogleApiClient.Builder(ctx)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            locationClient.connect();
        }
    }

    /**
     * Clearing the field lets a later connect build a fresh client.
     */
    public void disconnect() {
        if (locationClient != null) {
            locationClient.disconnect();
            locationClient = null;
        }
    }

    public void setListener(OnLocationAvailableListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // May be null when the provider has no fix yet; the listener is then first told on the
        // first update.
        location = LocationServices.FusedLocationApi.getLastLocation(locationClient);
        if (location != null) {
            notifyLocation(location);
        }
        updateLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Needs a connected client; onConnected calls it as soon as the connection is made.
     */
    public void updateLocation() {
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(UPDATE_INTERVAL);
        request.setFastestInterval(FASTEST_INTERVAL);
        LocationServices.FusedLocationApi.requestLocationUpdates(locationClient, request, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
        if (location != null) {
            notifyLocation(location);
        }
    }

    /**
     * Does nothing if setListener was never called or the listener has been collected.
     */
    private void notifyLocation(Location location) {
        if (listener != null) {
            OnLocationAvailableListener listener = this.listener.get();
            if (listener != null) {
                listener.onLocationAvailable(location);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * The most recent fix, or null before any fix arrives.
     */
    public Location getLocation() {
        return location;
    }
}
