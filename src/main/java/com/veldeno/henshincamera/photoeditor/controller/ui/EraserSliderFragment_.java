/*
 * Concrete eraser slider fragment that the builder actually creates. It fills fragment arguments
 * and views into EraserSliderFragment and binds its events. onCreate installs this instance's
 * notifier while init_ registers the listener, injects eraserMode and sets the event bus.
 * onCreateView keeps the root view, onViewCreated triggers onViewChanged, and onViewChanged finds
 * the views, attaches listeners that call the base handlers, then runs initView. onDestroyView
 * drops the view references, and the UI helpers are reposted to the main thread.
 */
package com.veldeno.henshincamera.photoeditor.controller.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.utils.CustomEventBus_;
import com.veldeno.henshincamera.widget.FloatSeekBar;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EraserSliderFragment_ extends EraserSliderFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The builder and injectFragmentArguments_ must use the same Bundle key, or the mode silently
     * falls back to false.
     */
    public static final String ERASER_MODE_ARG = "eraserMode";
    /**
     * Set only between onCreateView and onDestroyView; internalFindViewById returns null outside
     * that window.
     */
    private View contentView_;
    /**
     * The per-instance notifier that onCreate makes current, so that registerOnViewChangedListener
     * in init_ attaches this fragment to it and not to another one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, EraserSliderFragment> {

        /**
         * Creates the subclass, not the base class, so the argument injection and view binding
         * below take effect. The arguments are attached before return and are read back in
         * onCreate.
         */
        public EraserSliderFragment build() {
            EraserSliderFragment_ fragment_ = new EraserSliderFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ eraserMode(boolean eraserMode) {
            args.putBoolean(ERASER_MODE_ARG, eraserMode);
            return this;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved and restored after super.onCreate, so the swap affects
        // only this fragment's setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so eraserMode and eventBus are already set when the base
        // class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked, so the caller's type parameter must match the real view type or a
     * ClassCastException appears at the use site.
     */
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the base class returns no view, the layout is inflated with attachToRoot false,
        // because the fragment manager attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = (View) inflater.inflate(R.layout.fragment_photoeditor_bottom_toolbar_eraser_slider, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these fields stops the fragment from holding destroyed views. Handlers that use
        // seekBar or btnMode must not run again until onViewChanged sets them anew.
        contentView_ = null;
        btnMode = null;
        seekBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Assigns the inherited eventBus field from CustomEventBus_.getInstance_ with the hosting
        // activity.
        eventBus = CustomEventBus_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment through the notifier it registered in init_, after
        // the base class has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null, and a missing view is simply left unbound. initView,
        // however, uses seekBar and btnMode without checks, so the layout must contain both.
        btnMode = hasViews.internalFindViewById(R.id.btnMode);
        seekBar = ((FloatSeekBar) hasViews.internalFindViewById(R.id.seekBar));
        View view_btnOk = hasViews.internalFindViewById(R.id.btnOk);
        if (btnMode != null) {
            btnMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EraserSliderFragment_.this.btnMode();
                }
            });
        }
        if (view_btnOk != null) {
            view_btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EraserSliderFragment_.this.btnOk();
                }
            });
        }
        if (seekBar != null) {
            // onProgressChanged passes on every change regardless of fromUser. A setValue call,
            // like the one in initView, can therefore reach the controller too.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    EraserSliderFragment_.this.seekBar();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    EraserSliderFragment_.this.seekBarSeekBarTouchStarted();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    EraserSliderFragment_.this.seekBarSeekBarTouchStopped();
                }
            });
        }
        // Runs after every listener is attached. The range and value it sets, and the mode icon
        // and title, apply to views that are already wired.
        initView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // If the arguments are missing or lack the key, eraserMode keeps its default of false.
            if (args_.containsKey(ERASER_MODE_ARG)) {
                eraserMode = args_.getBoolean(ERASER_MODE_ARG);
            }
        }
    }

    @Override
    protected void toast(final CharSequence text) {
        // Posted to the UI thread with zero delay, so these helpers may be called from any thread.
        // The same pattern is used for the other toast and progress overrides below.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EraserSliderFragment_.super.toast(text);
            }
        }, 0L);
    }

    @Override
    protected void toast(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EraserSliderFragment_.super.toast(textRes);
            }
        }, 0L);
    }

    @Override
    protected void showProgress(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EraserSliderFragment_.super.showProgress(textRes);
            }
        }, 0L);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EraserSliderFragment_.super.hideProgress();
            }
        }, 0L);
    }
}
