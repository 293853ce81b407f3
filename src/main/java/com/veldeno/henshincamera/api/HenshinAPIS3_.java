/*
 * Creates the process-wide HenshinAPIS3 lazily on first request, holding the application context.
 * It assigns the preferences and the VolleyUtils singleton, then calls init.
 */
package com.veldeno.henshincamera.api;

import android.content.Context;

import com.veldeno.henshincamera.MyPrefs_;
import com.veldeno.henshincamera.utils.VolleyUtils_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HenshinAPIS3_
    extends HenshinAPIS3
{

    private static HenshinAPIS3_ instance_;
    private Context context_;

    private HenshinAPIS3_(Context context) {
        context_ = context;
    }

    public static HenshinAPIS3_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current view-change notifier while the bean is built, then restores it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Holding the application context keeps the singleton from retaining an activity.
            instance_ = new HenshinAPIS3_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // pref must be set before init(), which reads the stored endpoint from it.
        pref = new MyPrefs_(context_);
        v = VolleyUtils_.getInstance_(context_);
        init();
    }

}
