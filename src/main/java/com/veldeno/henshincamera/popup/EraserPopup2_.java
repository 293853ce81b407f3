/*
 * Subclass that feeds EraserPopup2 its enableTry argument and event bus and sends its toast and
 * progress calls to the UI thread. The builder writes enableTry into the arguments bundle, and
 * init_ copies it back into the field before super.onCreate, so the parent sees it when building
 * its dialog. onCreate swaps in the fragment's own view-change notifier for that span and restores
 * the previous one after. The root view lives in contentView_ between onCreateView and
 * onDestroyView, and internalFindViewById searches only it.
 */
package com.veldeno.henshincamera.popup;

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
 * Wraps EraserPopup2 with the enableTry argument, the event bus and UI-thread dispatch.
 */
public final class EraserPopup2_
        extends EraserPopup2
        implements HasViews {

    /**
     * Bundle key shared by the builder's enableTry setter and injectFragmentArguments_.
     */
    public static final String ENABLE_TRY_ARG = "enableTry";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Held so it can be put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the view's lifetime; otherwise searches the stored root with an unchecked
        // cast.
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
        // The argument is read before super.onCreate, so enableTry is set when the dialog is built.
        injectFragmentArguments_();
        // Assigned before super.onCreate, so the parent has its event bus from its own onCreate
        // on.
        eventBus = CustomEventBus_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners learn of the views only after the parent's onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * An absent key leaves enableTry at its default, false.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(ENABLE_TRY_ARG)) {
                // Reading only a present key means a bundle without it does not force false over
                // the field's current value.
                enableTry = args_.getBoolean(ENABLE_TRY_ARG);
            }
        }
    }

    @Override
    protected void toast(final CharSequence text) {
        // Sent to the UI thread, so this may be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EraserPopup2_.super.toast(text);
            }
        }, 0);
    }

    @Override
    protected void toast(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EraserPopup2_.super.toast(textRes);
            }
        }, 0);
    }

    @Override
    protected void showProgress(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EraserPopup2_.super.showProgress(textRes);
            }
        }, 0);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EraserPopup2_.super.hideProgress();
            }
        }, 0);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, EraserPopup2> {

        @Override
        public EraserPopup2 build() {
            EraserPopup2_ fragment_ = new EraserPopup2_();
            // args, including any enableTry value, become the fragment arguments and are kept when
            // the fragment is recreated.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ enableTry(boolean enableTry) {
            // Stored in the arguments rather than on the fragment, so the value survives
            // recreation and is read in init_.
            args.putBoolean(ENABLE_TRY_ARG, enableTry);
            return this;
        }
    }
}
