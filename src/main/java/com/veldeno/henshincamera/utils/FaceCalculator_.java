/*
 * Returns a new FaceCalculator for every request rather than a shared one, so each caller keeps
 * its own face and matrix state. The context is stored, but nothing is set up from it.
 */
package com.veldeno.henshincamera.utils;

import android.content.Context;

public final class FaceCalculator_ extends FaceCalculator {
    private Context context_;

    private FaceCalculator_(Context context) {
        context_ = context;
        init_();
    }

    public static FaceCalculator_ getInstance_(Context context) {
        return new FaceCalculator_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
