/*
 * Base class for the editor's layer view. Touches go into a CompositeGestureDetector, whose
 * callbacks call the overridable methods at the bottom. Drawing goes through render with screen
 * set to true. The view listens on the event bus only while attached, and each LayerUpdateEvent
 * schedules a redraw with postInvalidate.
 */
package com.veldeno.henshincamera.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.veldeno.android.view.CompositeGestureDetector;
import com.veldeno.henshincamera.event.LayerUpdateEvent;
import com.veldeno.henshincamera.utils.CustomEventBus_;

import java.util.ArrayList;
import java.util.List;

/**
 * View holding the editor's layers. Touches go through a CompositeGestureDetector to the gesture
 * callbacks below, which subclasses override. It redraws on touches and when a layer posts a
 * LayerUpdateEvent.
 */
public abstract class BaseEditorView extends View {

    /**
     * Drawn in list order, the first at the bottom.
     */
    protected final List<Layer> layers = new ArrayList<>();

    /**
     * Protected so that subclasses can call getCurrentEvent from inside a gesture callback.
     */
    protected final CompositeGestureDetector gestureDetector;

    public BaseEditorView(Context context) {
        this(context, null);
    }

    public BaseEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // onSingleTapConfirmed is not forwarded, so the listener keeps its default of returning
        // false and taps reach no method here.
        gestureDetector = new CompositeGestureDetector(context, new CompositeGestureDetector.SimpleOnCompositeGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return BaseEditorView.this.onDown(e);
            }

            @Override
            public void onUp(MotionEvent e) {
                BaseEditorView.this.onUp(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return BaseEditorView.this.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return BaseEditorView.this.onScale(detector);
            }

            @Override
            public boolean onRotate(float degrees, float focusX, float focusY) {
                return BaseEditorView.this.onRotate(degrees, focusX, focusY);
            }
        });
    }

    /**
     * Draws the whole picture. screen is true on the display and false for the exported image.
     */
    public abstract void render(Canvas canvas, boolean screen);

    @Override
    protected void onDraw(Canvas canvas) {
        render(canvas, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and unregistered on detach, so a detached view gets no
        // LayerUpdateEvent.
        CustomEventBus_.getInstance_(getContext()).register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters before the base detach, mirroring the order used on attach.
        CustomEventBus_.getInstance_(getContext()).unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Uses postInvalidate rather than invalidate, so an event delivered on a background thread can
     * still schedule a redraw.
     */
    public void onEvent(LayerUpdateEvent e) {
        postInvalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Gestures and a running controller's touches change layers and the viewport.
        invalidate();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's handled flag is ignored and true is always returned. This keeps the whole
        // stream from DOWN to UP coming to this view even when no callback consumes a touch.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The default callbacks do nothing and return false. onUp is also called for ACTION_CANCEL,
     * not only for ACTION_UP.
     */
    public boolean onDown(MotionEvent e) {
        return false;
    }

    public void onUp(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    public boolean onRotate(float degrees, float focusX, float focusY) {
        return false;
    }
}
