/*
 * Subclass that wires EraserRestoreDialog's event bus and sends its toast and progress calls to
 * the UI thread. onCreate installs the fragment's own view-change notifier around init_ and
 * super.onCreate, so view lookups registered in that window go to this fragment, then restores the
 * previous one. The inflated root is kept in contentView_ from onCreateView until onDestroyView,
 * and listeners are told about the views after onViewCreated.
 */
package com.veldeno.henshincamera.photoeditor.controller.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldeno.henshincamera.utils.CustomEventBus_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Wraps EraserRestoreDialog with the event bus and UI-thread dispatch; create it through builder().
 */
public final class EraserRestoreDialog_
        extends EraserRestoreDialog
        implements HasViews {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is held so it can be put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Searches only the root from onCreateView; null before the view exists or after it is
        // destroyed, and the cast trusts the caller's type.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so eventBus is ready by the time the parent's onCreate
        // runs.
        eventBus = CustomEventBus_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    protected void toast(final CharSequence text) {
        // Hands the call to the UI thread, so toast can be called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EraserRestoreDialog_.super.toast(text);
            }
        }, 0);
    }

    @Override
    protected void toast(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EraserRestoreDialog_.super.toast(textRes);
            }
        }, 0);
    }

    @Override
    protected void showProgress(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EraserRestoreDialog_.super.showProgress(textRes);
            }
        }, 0);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EraserRestoreDialog_.super.hideProgress();
            }
        }, 0);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, EraserRestoreDialog> {

        @Override
        public EraserRestoreDialog build() {
            EraserRestoreDialog_ fragment_ = new EraserRestoreDialog_();
            // The builder's args become the fragment arguments, which the framework keeps when it
            // recreates the fragment.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
