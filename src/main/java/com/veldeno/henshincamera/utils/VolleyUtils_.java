/*
 * Subclass of VolleyUtils that keeps a single instance built from the application context, sets
 * its context and then runs its init.
 */
package com.veldeno.henshincamera.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VolleyUtils_ extends VolleyUtils {
    private Context context_;
    private static VolleyUtils_ instance_;

    private VolleyUtils_(Context context) {
        context_ = context;
    }

    public static VolleyUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new VolleyUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    /**
     * context is assigned before init() runs, so init can use it.
     */
    private void init_() {
        context = context_;
        init();
    }
}
