/*
 * Concrete generic slider fragment that the builder creates. It injects the initValue argument and
 * binds views and events for NormalSliderFragment. While this instance's notifier is current,
 * onCreate registers the listener and reads arguments. onViewCreated then triggers onViewChanged,
 * which binds the seek bar and buttons and finally calls initView. Only seekBar is kept as a
 * field, so only it is cleared in onDestroyView, and the toast and progress helpers are reposted
 * to the UI thread.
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

public final class NormalSliderFragment_ extends NormalSliderFragment
        implements HasViews, OnViewChangedListener {

    /**
     * The Bundle key written by the builder's initValue and read by injectFragmentArguments_; the
     * two must stay identical.
     */
    public static final String INIT_VALUE_ARG = "initValue";
    /**
     * Non-null only while the view exists; internalFindViewById relies on it and returns null
     * before onCreateView and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, NormalSliderFragment> {

        /**
         * The returned object is the subclass, so the wiring in this class runs. Its arguments
         * carry the value set through initValue, if any.
         */
        public NormalSliderFragment build() {
            NormalSliderFragment_ fragment_ = new NormalSliderFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ initValue(float initValue) {
            args.putFloat(INIT_VALUE_ARG, initValue);
            return this;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Temporarily makes this fragment's notifier current so registration in init_ targets it,
        // then restores whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments and the event bus are set before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class gets the first chance to create the view; otherwise the slider layout is
        // inflated without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = (View) inflater.inflate(R.layout.fragment_photoeditor_bottom_toolbar_slider, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropping the reference avoids keeping the old view hierarchy alive. btnReset and btnOk
        // are never stored as fields, so there is nothing else to clear.
        seekBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Fills the inherited eventBus field from CustomEventBus_.getInstance_ for the hosting
        // activity.
        eventBus = CustomEventBus_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged through the notifier on which init_ registered this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        seekBar = ((FloatSeekBar) hasViews.internalFindViewById(R.id.seekBar));
        // The two buttons are only given listeners, not stored. A missing button is skipped, while
        // a missing seekBar would make initView fail.
        View view_btnReset = hasViews.internalFindViewById(R.id.btnReset);
        View view_btnOk = hasViews.internalFindViewById(R.id.btnOk);
        if (view_btnReset != null) {
            view_btnReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NormalSliderFragment_.this.btnReset();
                }
            });
        }
        if (view_btnOk != null) {
            view_btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NormalSliderFragment_.this.btnOk();
                }
            });
        }
        if (seekBar != null) {
            // The touch start and stop callbacks do nothing here, because this slider's callback
            // interface has no touch events. Only progress changes are passed on, whatever their
            // fromUser flag.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    NormalSliderFragment_.this.seekBar();
                }
            });
        }
        // Called after the listener is attached, so setting initValue can already report a change
        // to the controller.
        initView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // initValue stays 0f when there are no arguments or the key is absent.
            if (args_.containsKey(INIT_VALUE_ARG)) {
                initValue = args_.getFloat(INIT_VALUE_ARG);
            }
        }
    }

    @Override
    protected void toast(final CharSequence text) {
        // Each helper hands the base implementation to UiThreadExecutor with zero delay, so
        // callers on a background thread still update the UI on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NormalSliderFragment_.super.toast(text);
            }
        }, 0L);
    }

    @Override
    protected void toast(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NormalSliderFragment_.super.toast(textRes);
            }
        }, 0L);
    }

    @Override
    protected void showProgress(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NormalSliderFragment_.super.showProgress(textRes);
            }
        }, 0L);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NormalSliderFragment_.super.hideProgress();
            }
        }, 0L);
    }
}
