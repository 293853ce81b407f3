/*
 * Supplies one shared FlurryUtils built from the application context. init_ must assign eventBus
 * and context before calling init, because init registers on that bus and passes that context to
 * FlurryAgent. The notifier is cleared during construction and restored afterward.
 */
package com.veldeno.henshincamera.utils;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FlurryUtils_ extends FlurryUtils {
    private static FlurryUtils_ instance_;
    private Context context_;

    private FlurryUtils_(Context context) {
        context_ = context;
    }

    public static FlurryUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FlurryUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        eventBus = CustomEventBus_.getInstance_(context_);
        context = context_;
        init();
    }
}
