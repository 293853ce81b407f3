/*
 * Supplies one shared AnalyticsUtils instance, created on first request from the application
 * context so it holds no activity. While it is built, the shared OnViewChangedNotifier is cleared
 * and then restored. init_ fills app and ctx before calling init, which may rely on them.
 */
package com.veldeno.henshincamera.utils;

import android.content.Context;

import com.veldeno.henshincamera.HenshinCameraApplication_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnalyticsUtils_ extends AnalyticsUtils {
    private static AnalyticsUtils_ instance_;
    private Context context_;

    private AnalyticsUtils_(Context context) {
        context_ = context;
    }

    public static AnalyticsUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AnalyticsUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        app = HenshinCameraApplication_.getInstance();
        ctx = context_;
        init();
    }
}
