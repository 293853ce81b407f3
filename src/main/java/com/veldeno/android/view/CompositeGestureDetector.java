package com.veldeno.android.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Feeds each touch to a GestureDetector (down, scroll, single tap) and a ScaleGestureDetector
 * (pinch), tracks the two-finger angle for rotation, and reports the end of a gesture as onUp.
 */
public class CompositeGestureDetector {

    public interface OnCompositeGestureListener {
        boolean onDown(MotionEvent e);

        void onUp(MotionEvent e);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onScale(ScaleGestureDetector detector);

        /**
         * @param degrees change of the angle between the first two fingers since the last call,
         *                clockwise on screen, about their midpoint (focusX, focusY)
         */
        boolean onRotate(float degrees, float focusX, float focusY);

        boolean onSingleTapConfirmed(MotionEvent e);
    }

    public static class SimpleOnCompositeGestureListener implements OnCompositeGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onUp(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onRotate(float degrees, float focusX, float focusY) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }

    private final OnCompositeGestureListener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private MotionEvent currentEvent;
    /**
     * Angle of the first two fingers at the last event, NaN until two fingers are down.
     */
    private float prevAngle = Float.NaN;

    public CompositeGestureDetector(Context context, final OnCompositeGestureListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return listener.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return listener.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener.onSingleTapConfirmed(e);
            }
        });
        // A long press would stop the scrolls that follow it.
        gestureDetector.setIsLongpressEnabled(false);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return listener.onScale(detector);
            }
        });
        scaleGestureDetector.setQuickScaleEnabled(false);
    }

    /**
     * The event being handled, valid while a callback runs.
     */
    public MotionEvent getCurrentEvent() {
        return currentEvent;
    }

    public boolean onTouchEvent(MotionEvent event) {
        currentEvent = event;
        boolean handled = scaleGestureDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        handled |= detectRotation(event);

        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onUp(event);
        }
        return handled;
    }

    private boolean detectRotation(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The fingers change, so the next two-finger event starts from a new angle.
            prevAngle = Float.NaN;
            return false;
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        float prev = prevAngle;
        prevAngle = angle;
        if (Float.isNaN(prev) || action != MotionEvent.ACTION_MOVE) {
            return false;
        }
        float degrees = angle - prev;
        // Crossing ±180° is a small turn, not a full one.
        if (degrees > 180) {
            degrees -= 360;
        } else if (degrees < -180) {
            degrees += 360;
        }
        if (degrees == 0) {
            return false;
        }
        float focusX = (event.getX(0) + event.getX(1)) * 0.5f;
        float focusY = (event.getY(0) + event.getY(1)) * 0.5f;
        return listener.onRotate(degrees, focusX, focusY);
    }
}
