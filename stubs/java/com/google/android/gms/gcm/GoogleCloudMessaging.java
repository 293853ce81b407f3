// Stand-in for Play services' GCM client (served by no registry here): registration gives a token
// for the sender ids, made of an instance id kept in the app's preferences, so it stays the same
// across starts of one install.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS = "com.google.android.gms.gcm";
    private static final String KEY_INSTANCE_ID = "instance_id";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public String register(String... senderIds) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String instanceId = prefs.getString(KEY_INSTANCE_ID, null);
        if (instanceId == null) {
            instanceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTANCE_ID, instanceId).apply();
        }
        return instanceId + ":" + TextUtils.join(",", senderIds);
    }

    /** The stand-in holds no connection, so there is nothing to release. */
    public void close() {
    }
}
