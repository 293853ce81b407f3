/*
 * Connects the banner fragment to its arguments, dependencies and views, and provides a builder
 * for creating it. onCreate registers this instance with its own view-change notifier, reads the
 * banner argument, assigns the event bus, API and the v field, and then calls init. Once the view
 * exists, onViewCreated triggers onViewChanged, which finds the flipper, binds its click and touch
 * handlers, and calls applyBanners. The toast and progress helpers are handed to UiThreadExecutor
 * with no delay. FragmentBuilder_ stores the banner in the argument bundle that
 * injectFragmentArguments_ reads back.
 */
package com.veldeno.henshincamera.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.data.Banner;
import com.veldeno.henshincamera.utils.CustomEventBus_;
import com.veldeno.henshincamera.utils.VolleyUtils_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BannerFragment_ extends BannerFragment
    implements HasViews, OnViewChangedListener
{

    public final static String BANNER_ARG = "banner";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed while init_ registers the listener, then the
        // earlier notifier is put back. The registration therefore lands only in this fragment's
        // notifier.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before onCreateView or after onDestroyView return null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass returns no view. It is not attached here
        // because the fragment manager attaches it.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_banner, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view references are cleared with the view, so the next onViewChanged binds to the
        // newly created views.
        this.contentView_ = null;
        this.viewFlipper = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        this.eventBus = CustomEventBus_.getInstance_(getActivity());
        this.v = VolleyUtils_.getInstance_(getActivity());
        this.api = HenshinAPIS3_.getInstance_(getActivity());
        // init runs after the fields above are assigned.
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged, and so applyBanners, runs again each time the fragment's view is
        // recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BannerFragment_.FragmentBuilder_ builder() {
        return new BannerFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewFlipper = ((ViewFlipper) hasViews.internalFindViewById(R.id.view_flipper));
        // The handlers are bound only when the flipper exists in the layout, but applyBanners is
        // called either way.
        if (viewFlipper != null) {
            viewFlipper.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    BannerFragment_.this.viewFlipper();
                }

            }
            );
            viewFlipper.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return BannerFragment_.this.viewFlipper(event);
                }

            }
            );
        }
        applyBanners();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // The banner field is set only when the key is present. The key matches BANNER_ARG and
            // the one the builder uses.
            if (args_.containsKey("banner")) {
                banner = ((Banner) args_.getSerializable("banner"));
            }
        }
    }

    @Override
    protected void toast(final CharSequence text) {
        // The toast is posted to the main thread, so a call from a background thread still reaches
        // the UI.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BannerFragment_ .super.toast(text);
            }

        }
        , 0);
    }

    @Override
    protected void toast(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BannerFragment_ .super.toast(textRes);
            }

        }
        , 0);
    }

    @Override
    protected void showProgress(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BannerFragment_ .super.showProgress(textRes);
            }

        }
        , 0);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BannerFragment_ .super.hideProgress();
            }

        }
        , 0);
    }



    public static class FragmentBuilder_
        extends FragmentBuilder<BannerFragment_.FragmentBuilder_, BannerFragment>
    {


        @Override
        public BannerFragment build() {
            // build creates this subclass so the wiring above runs, and returns it typed as
            // BannerFragment.
            BannerFragment_ fragment_ = new BannerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public BannerFragment_.FragmentBuilder_ banner(Banner banner) {
            // The banner is stored with putSerializable. injectFragmentArguments_ reads it back
            // with getSerializable in onCreate.
            args.putSerializable("banner", banner);
            return this;
        }

    }

}
