/*
 * Splits a pinch scale factor into separate horizontal and vertical scales by the angle between
 * the first two pointers, and keeps the result for the getters.
 */
package com.veldeno.henshincamera.utils;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import org.androidannotations.annotations.EBean;

@EBean
public class OnScaleHelper {
    private float scaleX;
    private float scaleY;

    public boolean detectScaleXY(MotionEvent currentMotionEvent, ScaleGestureDetector scaleGesture) {
        boolean detected = false;

        if (currentMotionEvent.getPointerCount() == 2) {
            float x = Math.abs(currentMotionEvent.getX() - currentMotionEvent.getX(1));
            float y = Math.abs(currentMotionEvent.getY() - currentMotionEvent.getY(1));
            // x and y are absolute values, so the angle lies between 0 and π/2, which keeps each
            // scale between 1 and the zoom factor.
            float rad = (float) Math.atan2(y, x);
            float zoomLevel = scaleGesture.getScaleFactor();
            // The angle weights the zoom: pointers side by side give rad 0, so zoom 1.2 gives
            // scaleX 1.2 and scaleY 1; at 45 degrees both come out near 1.141. With any pointer
            // count other than two, the previous values are kept.
            scaleX = (float) (1.0 - (1.0f - zoomLevel) * Math.cos(rad));
            scaleY = (float) (1.0 - (1.0f - zoomLevel) * Math.sin(rad));
            detected = true;
        }
        
        return detected;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }
}
