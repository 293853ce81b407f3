/*
 * Subclass that supplies EditorView's injected helpers and routes its annotated methods onto the
 * right threads. Each constructor fetches the ImageUtils, OnScaleHelper and CustomEventBus
 * instances for the context. The build methods also run onFinishInflate for views created in code.
 * The overrides queue setAlignments, notifyImageListener and toCenter on the main thread and hand
 * createFinalImage to a background executor.
 */
package com.veldeno.henshincamera.photoeditor;

import android.content.Context;
import android.view.View;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.veldeno.henshincamera.utils.CustomEventBus_;
import com.veldeno.henshincamera.utils.ImageUtils_;
import com.veldeno.henshincamera.utils.OnScaleHelper_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditorView_ extends EditorView
    implements HasViews {

    /**
     * Guards onFinishInflate so view-changed listeners are notified once, whether inflation comes
     * from XML or from build.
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

    public EditorView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static EditorView build(Context context) {
        EditorView_ instance = new EditorView_(context);
        // Views made in code do not get onFinishInflate from inflation, so build calls it itself.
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
        // The notifier is swapped in while the helpers are fetched, so anything they register
        // lands on this view's notifier; the previous one is then put back.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        imageUtils = ImageUtils_.getInstance_(getContext());
        onScaleHelper = OnScaleHelper_.getInstance_(getContext());
        eventBus = CustomEventBus_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public static EditorView build(Context context, AttributeSet attrs) {
        EditorView_ instance = new EditorView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static EditorView build(Context context, AttributeSet attrs, int defStyleAttr) {
        EditorView_ instance = new EditorView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void setAlignments(final List<String> alignments) {
        // The call is queued on the main thread with no delay instead of running on the caller's
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditorView_.super.setAlignments(alignments);
            }
        }, 0L);
    }

    @Override
    void notifyImageListener(final EditorView.ImageListener listener, final Bitmap result) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditorView_.super.notifyImageListener(listener, result);
            }
        }, 0L);
    }

    @Override
    void toCenter(final Layer layer) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditorView_.super.toCenter(layer);
            }
        }, 0L);
    }

    @Override
    void createFinalImage(final int width, final int height, final EditorView.ImageListener listener) {
        // Runs on the shared background executor; any Throwable, including a failed bitmap
        // allocation, is passed to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EditorView_.super.createFinalImage(width, height, listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type must match the view found.
        return (T) findViewById(id);
    }
}
