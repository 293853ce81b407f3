/*
 * Concrete LayerListView subclass that runs init during construction and routes update onto the
 * main thread. Each constructor calls init_, which installs this view's notifier while init sets
 * the adapter, layout manager and animator. The build methods construct the view and call
 * onFinishInflate directly.
 */
package com.veldeno.henshincamera.photoeditor;

import android.content.Context;
import android.view.View;
import android.util.AttributeSet;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LayerListView_
        extends LayerListView
        implements HasViews {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Lets onFinishInflate fire the notifier only once, whether build or the framework calls it
     * first.
     */
    private boolean alreadyInflated_ = false;

    public LayerListView_(Context context) {
        super(context);
        init_();
    }

    public LayerListView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public LayerListView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static LayerListView build(Context context, AttributeSet attrs) {
        LayerListView_ instance = new LayerListView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static LayerListView build(Context context, AttributeSet attrs, int defStyle) {
        LayerListView_ instance = new LayerListView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    public static LayerListView build(Context context) {
        LayerListView_ instance = new LayerListView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Only notifies listeners; unlike the row view, this view has no layout to inflate.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init();
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void update() {
        // Posts the parent's update through UiThreadExecutor with an empty id and zero delay, so
        // notifyDataSetChanged runs on the main thread whichever thread called update.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // LayerListView_.super reaches LayerListView.update. Calling update here instead
                // would post itself again and again without end.
                LayerListView_.super.update();
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's expected type decides T.
        return (T) findViewById(id);
    }
}
