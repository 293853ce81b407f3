/*
 * Subclass whose every constructor loads the parent's resource fields (the frame margin, two frame
 * drawables and two colors) and then calls init(), so the overlay paint gets its color. It
 * inflates no layout. onFinishInflate() only fires a one-time view-changed notification, and each
 * static build() overload constructs an instance and then calls it.
 */
package com.veldeno.henshincamera.widget;

import android.content.Context;
import android.view.View;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.veldeno.henshincamera.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditorView_
    extends EditorView
    implements HasViews
{

    /**
     * Keeps the notification to a single time even if onFinishInflate() is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public EditorView_(Context context) {
        super(context);
        init_();
    }

    public EditorView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public EditorView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static EditorView build(Context context, AttributeSet attrs, int defStyle) {
        EditorView_ instance = new EditorView_(context, attrs, defStyle);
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
        // The previous notifier is put back at the end, so this setup leaves the current notifier
        // as it found it for other views.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // These must be assigned before init() below reads selectedOverlay; otherwise the paint
        // would get the field's default of 0.
        selectedLayerOuterFrameMargin = getContext().getResources().getDimension(R.dimen.selected_layer_outer_frame_margin);
        itemFrame = ContextCompat.getDrawable(getContext(), R.drawable.item_frame);
        itemFrameScaleFree = ContextCompat.getDrawable(getContext(), R.drawable.item_frame_scale_free);
        blue = ContextCompat.getColor(getContext(), R.color.blue);
        selectedOverlay = ContextCompat.getColor(getContext(), R.color.selected_overlay);
        init();
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static EditorView build(Context context, AttributeSet attrs) {
        EditorView_ instance = new EditorView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static EditorView build(Context context) {
        EditorView_ instance = new EditorView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }
}
