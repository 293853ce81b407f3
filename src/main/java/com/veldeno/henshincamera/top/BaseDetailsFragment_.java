/*
 * Concrete fragment returned by BaseDetailsFragment_.builder(). It fills the bean fields before
 * the parent's onCreate, inflates fragment_category_details unless the parent supplies a view, and
 * once the view exists binds every view field by id and then runs initScrollHandler and
 * initToolbar. In onDestroyView it lets the parent remove its scroll listener first and only then
 * clears the content view and every bound field. The UI methods are overridden to hand the
 * parent's work to UiThreadExecutor, so callbacks off the main thread can call them.
 */
package com.veldeno.henshincamera.top;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.common.ItemGridAdapter_;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.utils.CustomEventBus_;
import com.veldeno.henshincamera.utils.VolleyUtils_;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseDetailsFragment_ extends BaseDetailsFragment implements HasViews, OnViewChangedListener {

    /**
     * This fragment's own notifier; init_ registers the fragment on it and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this instance's
        // notifier is swapped in for init_ and the previous one restored afterwards, keeping its
        // registrations apart from those of other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Beans are set before super.onCreate so code in the parent's onCreate already sees them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView has stored a view and after onDestroyView has cleared
        // it.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_category_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent runs first because its onDestroyView removes the scroll listener through
        // scrollView, which must still be set.
        super.onDestroyView();
        // Dropping these references lets the old view hierarchy be freed while the fragment object
        // lives on, and makes the scroll listener's null check see the cleared field.
        contentView_ = null;
        toolbar = null;
        scrollView = null;
        categoryBannerContainer = null;
        categoryOldBannerContainer = null;
        categoryTitle = null;
        categoryLocked = null;
        categoryPurchase = null;
        categoryDescription = null;
        categoryLink = null;
        categoryCopyright = null;
        grid = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Each bean is obtained with the host activity, which is attached by the time onCreate
        // runs.
        eventBus = CustomEventBus_.getInstance_(getActivity());
        api = HenshinAPIS3_.getInstance_(getActivity());
        adapter = ItemGridAdapter_.getInstance_(getActivity());
        v = VolleyUtils_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on every listener registered with this notifier, which here is this
        // fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every lookup goes through internalFindViewById and so reads the view that onCreateView
        // stored.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        scrollView = (ScrollView) hasViews.internalFindViewById(R.id.scrollView);
        categoryBannerContainer = (FrameLayout) hasViews.internalFindViewById(R.id.category_banner_container);
        categoryOldBannerContainer = (FrameLayout) hasViews.internalFindViewById(R.id.category_old_banner_container);
        categoryTitle = (TextView) hasViews.internalFindViewById(R.id.category_title);
        categoryLocked = hasViews.internalFindViewById(R.id.category_locked);
        categoryPurchase = (TextView) hasViews.internalFindViewById(R.id.category_purchase);
        categoryDescription = (TextView) hasViews.internalFindViewById(R.id.category_description);
        categoryLink = (TextView) hasViews.internalFindViewById(R.id.category_link);
        categoryCopyright = (TextView) hasViews.internalFindViewById(R.id.category_copyright);
        grid = (GridView) hasViews.internalFindViewById(R.id.grid);
        // The init methods run only after all fields are bound, since they and the scroll listener
        // read toolbar, scrollView, categoryBannerContainer and categoryTitle.
        initScrollHandler();
        initToolbar();
    }

    @Override
    protected void toast(final CharSequence text) {
        // This and each override below pass the parent's method to UiThreadExecutor with an empty
        // id and no delay, so it runs on the main thread and may run only after the call has
        // returned.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseDetailsFragment_.super.toast(text);
            }
        }, 0L);
    }

    @Override
    protected void toast(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseDetailsFragment_.super.toast(textRes);
            }
        }, 0L);
    }

    @Override
    protected void showProgress(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseDetailsFragment_.super.showProgress(textRes);
            }
        }, 0L);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseDetailsFragment_.super.hideProgress();
            }
        }, 0L);
    }

    @Override
    public void setItems(final List<Item> items) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseDetailsFragment_.super.setItems(items);
            }
        }, 0L);
    }

    @Override
    public void updateItems() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseDetailsFragment_.super.updateItems();
            }
        }, 0L);
    }

    @Override
    public void showPurchaseUI() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseDetailsFragment_.super.showPurchaseUI();
            }
        }, 0L);
    }

    @Override
    public void hidePurchaseUI() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseDetailsFragment_.super.hidePurchaseUI();
            }
        }, 0L);
    }

    @Override
    public void setPrice(final String price) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseDetailsFragment_.super.setPrice(price);
            }
        }, 0L);
    }

    /**
     * Carries the fragment arguments collected by the builder methods.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BaseDetailsFragment> {

        @Override
        public BaseDetailsFragment build() {
            // Always builds the subclass, so bean injection and view binding take place for the
            // new fragment.
            BaseDetailsFragment_ fragment_ = new BaseDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
