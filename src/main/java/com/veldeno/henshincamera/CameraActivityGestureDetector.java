/*
 * Connects the gesture base to CameraActivity. Each transform edit goes straight to
 * activity.itemOverlay, and the item comes from activity.item. Any drag, pinch or twist first
 * turns face tracking off, so the user's edit is not replaced by the next face callback. Touch
 * down and up switch the selected-overlay highlight, and a single tap asks the camera to
 * autofocus.
 */
package com.veldeno.henshincamera;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.veldeno.henshincamera.data.Item;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.Touch;

@EBean
class CameraActivityGestureDetector extends BaseGestureDetector {

    @RootContext
    CameraActivity activity;

    /**
     * Routes the item_overlay view's touches into the shared detector.
     */
    @Touch(R.id.item_overlay)
    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
    }

    @Override
    protected GestureListener createGestureListener() {
        return new GestureListener() {

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                activity.faceOff();

                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                activity.faceOff();

                return super.onScale(scaleGestureDetector);
            }

            @Override
            public boolean onRotate(float degrees, float focusX, float focusY) {
                activity.faceOff();

                return super.onRotate(degrees, focusX, focusY);
            }

            @Override
            public boolean onDown(MotionEvent e) {
                activity.itemOverlay.setDrawItemSelectedOverlay(true);

                return super.onDown(e);
            }

            @Override
            public void onUp(MotionEvent e) {
                activity.itemOverlay.setDrawItemSelectedOverlay(false);

                super.onUp(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Autofocus is requested with no callback, and the tap is consumed.
                activity.camera.autoFocus(null);
                return true;
            }
        };
    }

    @Override
    protected Matrix getTransformMatrix() {
        return activity.itemOverlay.getItemMatrix();
    }

    @Override
    protected Item getItem() {
        return activity.item;
    }

    @Override
    protected void scrollItem(float x, float y) {
        activity.itemOverlay.postTranslate(x, y);
    }

    @Override
    protected void scaleAndRotate(float scale, float rotate, float focusX, float focusY) {
        // Scale and rotation are both post-applied around the same screen point, the item centre,
        // so that point stays fixed.
        activity.itemOverlay.postScale(scale, scale, focusX, focusY);
        activity.itemOverlay.postRotate(rotate, focusX, focusY);
    }

    @Override
    protected void preScale(float scaleX, float scaleY, float px, float py) {
        activity.itemOverlay.preScale(scaleX, scaleY, px, py);
    }

    @Override
    protected void postScale(float scaleX, float scaleY, float px, float py) {
        activity.itemOverlay.postScale(scaleX, scaleY, px, py);
    }

    @Override
    protected void postRotate(float degrees, float px, float py) {
        activity.itemOverlay.postRotate(degrees, px, py);
    }

    @Override
    protected void preRotate(float degrees, float px, float py) {
        activity.itemOverlay.preRotate(degrees, px, py);
    }

    @Override
    protected boolean isFlipped() {
        return false;
    }
}
