/*
 * Extends CategoryListFragment to wire its helpers, views and UI-thread calls. onCreate fills
 * eventBus, api and adapter and registers the fragment with its own OnViewChangedNotifier. Once
 * the view exists, onViewCreated fires that notifier, and onViewChanged looks up the banner
 * container, category list and progress bar before running init() and initBanner(). The toast,
 * progress and banner methods are routed through UiThreadExecutor, so a caller on any thread
 * reaches the parent's code on the UI thread. onDestroyView drops the view references again.
 */
package com.veldeno.henshincamera.top;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.common.CategoryAdapter_;
import com.veldeno.henshincamera.utils.CustomEventBus_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryListFragment_
        extends CategoryListFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the span of init_ and super.onCreate. This makes
        // registerOnViewChangedListener attach this fragment to onViewChangedNotifier_ and not to
        // whatever notifier was current. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then produce
        // null fields rather than failing.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating fragment_category_list when the parent supplies no view.
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_category_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields after super.onDestroyView stops the fragment from holding the
        // destroyed hierarchy. onViewChanged assigns them again when a new view is created.
        contentView_ = null;
        bannerContainer = null;
        categories = null;
        progress = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Uses getActivity(), so this must run while the fragment is attached, as it is during
        // onCreate.
        eventBus = CustomEventBus_.getInstance_(getActivity());
        api = HenshinAPIS3_.getInstance_(getActivity());
        adapter = CategoryAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated so the parent's setup runs first. This is what triggers
        // onViewChanged below.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        bannerContainer = hasViews.internalFindViewById(R.id.banner_container);
        categories = ((RecyclerView) hasViews.internalFindViewById(R.id.categories));
        progress = ((ProgressBar) hasViews.internalFindViewById(R.id.progress));
        // init() and initBanner() run only after all three fields are assigned, so they see the
        // views of the current layout.
        init();
        initBanner();
    }

    @Override
    protected void toast(final CharSequence text) {
        // Posts the parent's toast to the UI thread with zero delay. The other overrides below
        // follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CategoryListFragment_.super.toast(text);
            }
        }, 0);
    }

    @Override
    protected void toast(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CategoryListFragment_.super.toast(textRes);
            }
        }, 0);
    }

    @Override
    protected void showProgress(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CategoryListFragment_.super.showProgress(textRes);
            }
        }, 0);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CategoryListFragment_.super.hideProgress();
            }
        }, 0);
    }

    @Override
    void initBanner() {
        // initBanner is routed through the UI thread too, including its call from onViewChanged.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CategoryListFragment_.super.initBanner();
            }
        }, 0);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, CategoryListFragment> {

        @Override
        public CategoryListFragment build() {
            // build() returns this subclass so the wiring above applies. The args collected by the
            // FragmentBuilder base are attached with setArguments.
            CategoryListFragment_ fragment_ = new CategoryListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
