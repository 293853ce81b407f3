/*
 * Subclass that AndroidAnnotations creates in place of ItemOverlayView. Each constructor loads the
 * dimension, both drawables and both colors into the annotated fields, then calls init. The build
 * factories construct an instance and run onFinishInflate, so views created in code get the same
 * one-time view-changed notification as inflated ones.
 */
package com.veldeno.henshincamera.widget;

import android.content.Context;
import android.view.View;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.veldeno.henshincamera.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ItemOverlayView_
    extends ItemOverlayView
    implements HasViews
{

    /**
     * Makes sure the notification goes out only once, since build calls onFinishInflate itself and
     * inflation may call it as well.
     */
    private boolean alreadyInflated_ = (false);

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ItemOverlayView_(Context context) {
        super(context);
        init_();
    }

    public ItemOverlayView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public ItemOverlayView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static ItemOverlayView build(Context context, AttributeSet attrs, int defStyle) {
        ItemOverlayView_ instance = new ItemOverlayView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier the current one while fields load and init runs, then puts
        // the previous notifier back once setup is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        selectedLayerOuterFrameMargin = getContext().getResources().getDimension(R.dimen.selected_layer_outer_frame_margin);
        itemFrame = ContextCompat.getDrawable(getContext(), R.drawable.item_frame);
        itemFrameScaleFree = ContextCompat.getDrawable(getContext(), R.drawable.item_frame_scale_free);
        blue = ContextCompat.getColor(getContext(), R.color.blue);
        selectedOverlay = ContextCompat.getColor(getContext(), R.color.selected_overlay);
        // init comes after the resource loads because it reads selectedOverlay.
        init();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static ItemOverlayView build(Context context, AttributeSet attrs) {
        ItemOverlayView_ instance = new ItemOverlayView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ItemOverlayView build(Context context) {
        ItemOverlayView_ instance = new ItemOverlayView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
