/*
 * Lazily creates a single CustomEventBus_ on the first request and returns that same object on
 * every later call.
 */
package com.veldeno.henshincamera.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomEventBus_ extends CustomEventBus {
    private Context context_;
    private static CustomEventBus_ instance_;

    private CustomEventBus_(Context context) {
        context_ = context;
    }

    public static CustomEventBus_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared during construction so the new bean does not register with
            // whichever activity's notifier happens to be installed.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // Only the application context is kept, so the static instance does not hold on to an
            // Activity passed in.
            instance_ = new CustomEventBus_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
    }
}
