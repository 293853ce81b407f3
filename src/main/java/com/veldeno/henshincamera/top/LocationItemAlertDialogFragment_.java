/*
 * Extends LocationItemAlertDialogFragment to supply its arguments, its event bus and UI-thread
 * versions of its toast and progress methods. onCreate copies lat, lon and name from the arguments
 * and then fills eventBus. The builder collects those three values into the Bundle that build()
 * attaches, so a caller writes, for example, builder().lat(35.0).lon(139.0).name(s).build(). No
 * views are looked up here; onCreateView passes through whatever the parent returns.
 */
package com.veldeno.henshincamera.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldeno.henshincamera.utils.CustomEventBus_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationItemAlertDialogFragment_
        extends LocationItemAlertDialogFragment
        implements HasViews {

    /**
     * Bundle keys used both by injectFragmentArguments_ and by the builder methods.
     */
    public static final String LAT_ARG = "lat";
    public static final String LON_ARG = "lon";
    public static final String NAME_ARG = "name";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped around init_, but this class registers no listener, so
        // notifyViewChanged later reaches nothing from this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no fallback inflation here: if the parent returns null, contentView_ stays null
        // and internalFindViewById returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are copied before the eventBus lookup and before super.onCreate, so the
        // parent's onCreate already sees lat, lon and name.
        injectFragmentArguments_();
        eventBus = CustomEventBus_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated to keep the same ordering as the other fragments.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Each value is copied only when its key exists. A missing lat or lon leaves the field
            // at its declared value rather than defaulting to 0.0.
            if (args_.containsKey(LAT_ARG)) {
                lat = args_.getDouble(LAT_ARG);
            }
            if (args_.containsKey(LON_ARG)) {
                lon = args_.getDouble(LON_ARG);
            }
            if (args_.containsKey(NAME_ARG)) {
                name = args_.getString(NAME_ARG);
            }
        }
    }

    @Override
    protected void toast(final CharSequence text) {
        // Posts the parent's toast to the UI thread with zero delay, so it can be called from any
        // thread. The progress methods below do the same.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LocationItemAlertDialogFragment_.super.toast(text);
            }
        }, 0);
    }

    @Override
    protected void toast(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LocationItemAlertDialogFragment_.super.toast(textRes);
            }
        }, 0);
    }

    @Override
    protected void showProgress(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LocationItemAlertDialogFragment_.super.showProgress(textRes);
            }
        }, 0);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LocationItemAlertDialogFragment_.super.hideProgress();
            }
        }, 0);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, LocationItemAlertDialogFragment> {

        @Override
        public LocationItemAlertDialogFragment build() {
            // Returns this subclass so the argument injection in onCreate runs on the builder's
            // Bundle.
            LocationItemAlertDialogFragment_ fragment_ = new LocationItemAlertDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ lat(double lat) {
            // Each setter writes one key and returns the builder, so the calls can be chained in
            // any order before build().
            args.putDouble(LAT_ARG, lat);
            return this;
        }

        public FragmentBuilder_ lon(double lon) {
            args.putDouble(LON_ARG, lon);
            return this;
        }

        public FragmentBuilder_ name(String name) {
            args.putString(NAME_ARG, name);
            return this;
        }
    }
}
