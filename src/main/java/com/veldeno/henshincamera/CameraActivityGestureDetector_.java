/*
 * Builds CameraActivityGestureDetector for a given Context and fills its injected fields directly:
 * the corner touch size from dimension resources, an OnScaleHelper, ctx, and activity when the
 * context is a CameraActivity. It then calls init() so that the detector exists. It also registers
 * for view-change notices, and when the item_overlay view appears it installs a touch listener
 * that forwards every event.
 */
package com.veldeno.henshincamera;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.veldeno.henshincamera.utils.OnScaleHelper_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CameraActivityGestureDetector_
    extends CameraActivityGestureDetector
    implements OnViewChangedListener
{

    private Context context_;

    private CameraActivityGestureDetector_(Context context) {
        context_ = context;
        init_();
    }

    public static CameraActivityGestureDetector_ getInstance_(Context context) {
        return new CameraActivityGestureDetector_(context);
    }

    private void init_() {
        // The fields are set before init(), since createGestureListener's listener reads activity.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        selectedLayerCornerTouchSize = context_.getResources().getDimension(R.dimen.selected_layer_corner_touch_size);
        onScaleHelper = OnScaleHelper_.getInstance_(context_);
        ctx = context_;
        if (context_ instanceof CameraActivity) {
            activity = ((CameraActivity) context_);
        } else {
            // In this case activity stays null, and the listener callbacks and overrides that read
            // it would find no activity.
            Log.w("CameraActivityGestureDetector_", ("Due to Context class "+ context_.getClass().getSimpleName())+", the @RootContext CameraActivity won't be populated");
        }
        init();
    }

    /**
     * Reruns the whole setup with the new context, including a fresh detector from init().
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_item_overlay = hasViews.internalFindViewById(R.id.item_overlay);
        if (view_item_overlay!= null) {
            View.OnTouchListener mAndroidAnnotationsOnTouchListener = new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    CameraActivityGestureDetector_.this.onTouchEvent(event);
                    // Returning true claims the down event, so the rest of the gesture keeps
                    // coming to this view.
                    return true;
                }

            }
            ;
            view_item_overlay.setOnTouchListener(mAndroidAnnotationsOnTouchListener);
        }
    }

}
