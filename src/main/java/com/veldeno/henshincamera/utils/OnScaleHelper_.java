/*
 * Subclass of OnScaleHelper that builds a new instance on every request and records the context it
 * was given.
 */
package com.veldeno.henshincamera.utils;

import android.content.Context;

public final class OnScaleHelper_ extends OnScaleHelper {
    private Context context_;

    private OnScaleHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static OnScaleHelper_ getInstance_(Context context) {
        return new OnScaleHelper_(context);
    }

    private void init_() {
    }

    /**
     * Replaces the stored context on an existing instance; init_ has nothing to set.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
