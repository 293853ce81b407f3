/*
 * Subclass of LocationUtils that keeps a single instance built from the application context and
 * sets its context field.
 */
package com.veldeno.henshincamera.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationUtils_ extends LocationUtils {
    private Context context_;
    private static LocationUtils_ instance_;

    private LocationUtils_(Context context) {
        context_ = context;
    }

    /**
     * Lazily creates the singleton; later calls return the first instance whatever context they
     * pass, and the notifier is swapped out during construction and then restored.
     */
    public static LocationUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LocationUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        this.ctx = context_;
    }
}
