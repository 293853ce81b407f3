// Stand-in for Play services' GoogleApiClient (the Play services client is served by no registry
// here): connecting answers on the main looper; location requests made through it go to
// Android's own LocationManager and are removed on disconnect.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        /** Connecting never fails here. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Location listeners registered on LocationManager through this client, by the caller's listener. */
    private final Map<Object, android.location.LocationListener> locationListeners = new IdentityHashMap<>();
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context.getApplicationContext() != null
                ? builder.context.getApplicationContext() : builder.context;
        callbacks = new ArrayList<>(builder.callbacks);
    }

    /** Connects on the main looper's next turn; a disconnect() before that cancels it. */
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (ConnectionCallbacks c : callbacks) {
                    c.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
        android.location.LocationManager lm = getLocationManager();
        for (android.location.LocationListener l : locationListeners.values()) {
            lm.removeUpdates(l);
        }
        locationListeners.clear();
    }

    public android.location.LocationManager getLocationManager() {
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Map<Object, android.location.LocationListener> getLocationListeners() {
        return locationListeners;
    }
}
