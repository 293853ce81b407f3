/*
 * Subclass that carries out the annotations of CategoryDetailsFragment. onCreate injects the
 * watermarkRequired argument and the shared beans, onCreateView inflates the layout, and once the
 * view exists onViewChanged looks up the views, attaches click handlers and runs
 * initScrollHandler, initToolbar and bindCategory in that order. Methods that touch the screen are
 * posted to the main thread, and checkItems and queryOwned go to a background executor, so the
 * parent's work can call screen methods from a background thread. The nested builder makes
 * instances of this subclass with their argument bundle.
 */
package com.veldeno.henshincamera.top;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.common.ItemGridAdapter_;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.data.ItemDAO_;
import com.veldeno.henshincamera.utils.CustomEventBus_;
import com.veldeno.henshincamera.utils.LocationUtils_;
import com.veldeno.henshincamera.utils.VolleyUtils_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryDetailsFragment_ extends CategoryDetailsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's watermarkRequired setter and injectFragmentArguments_.
     */
    public final static String WATERMARK_REQUIRED_ARG = "watermarkRequired";
    /**
     * Root view from onCreateView; null before it and after onDestroyView, when
     * internalFindViewById returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current while init_ registers the listener, then restores
        // the previous one, so the registration lands on this fragment only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Injection comes before super.onCreate, so the argument and beans are set by the time the
        // parent's onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback when the parent creates no view.
            contentView_ = inflater.inflate(R.layout.fragment_category_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference so a destroyed view isn't kept; onViewChanged fills them
        // again for the next view.
        this.contentView_ = null;
        this.toolbar = null;
        this.scrollView = null;
        this.categoryBannerContainer = null;
        this.categoryOldBannerContainer = null;
        this.categoryTitle = null;
        this.categoryLocked = null;
        this.categoryPurchase = null;
        this.categoryDescription = null;
        this.categoryLink = null;
        this.categoryCopyright = null;
        this.grid = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The beans take the host activity as context, so this needs the fragment attached, which
        // holds during onCreate.
        eventBus = CustomEventBus_.getInstance_(getActivity());
        api = HenshinAPIS3_.getInstance_(getActivity());
        adapter = ItemGridAdapter_.getInstance_(getActivity());
        v = VolleyUtils_.getInstance_(getActivity());
        locationUtils = LocationUtils_.getInstance_(getActivity());
        itemDao = ItemDAO_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged now that the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that ID; the listeners below are attached
        // only to views that were found.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView));
        categoryBannerContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.category_banner_container));
        categoryOldBannerContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.category_old_banner_container));
        categoryTitle = ((TextView) hasViews.internalFindViewById(R.id.category_title));
        categoryLocked = hasViews.internalFindViewById(R.id.category_locked);
        categoryPurchase = ((TextView) hasViews.internalFindViewById(R.id.category_purchase));
        categoryDescription = ((TextView) hasViews.internalFindViewById(R.id.category_description));
        categoryLink = ((TextView) hasViews.internalFindViewById(R.id.category_link));
        categoryCopyright = ((TextView) hasViews.internalFindViewById(R.id.category_copyright));
        grid = ((GridView) hasViews.internalFindViewById(R.id.grid));
        if (categoryLink!= null) {
            categoryLink.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CategoryDetailsFragment_.this.categoryLink();
                }

            }
            );
        }
        if (categoryPurchase!= null) {
            categoryPurchase.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CategoryDetailsFragment_.this.categoryPurchase();
                }

            }
            );
        }
        if (grid!= null) {
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The adapter's object at the tapped position is cast to Item, so the grid's
                    // adapter must hold Items.
                    CategoryDetailsFragment_.this.grid(((Item) adapterView.getAdapter().getItem(i)));
                }

            }
            );
            grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The parent's return value decides whether the long press is consumed.
                    return CategoryDetailsFragment_.this.gridItemLongClicked(((Item) adapterView.getAdapter().getItem(i)));
                }

            }
            );
        }
        // bindCategory comes last, after every view field is set and after initScrollHandler and
        // initToolbar.
        initScrollHandler();
        initToolbar();
        bindCategory();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(WATERMARK_REQUIRED_ARG)) {
                // When the key is absent, watermarkRequired keeps its default false.
                watermarkRequired = args_.getBoolean(WATERMARK_REQUIRED_ARG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11111 equals REQUEST_PURCHASE; other codes reach only the parent.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11111 :
                onPurchaseResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void toast(CharSequence message) {
        // Posted to the main thread so the background methods can ask for toasts.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CategoryDetailsFragment_ .super.toast(message);
            }

        }
        , 0L);
    }

    @Override
    protected void toast(int res) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CategoryDetailsFragment_ .super.toast(res);
            }

        }
        , 0L);
    }

    @Override
    protected void showProgress(int message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CategoryDetailsFragment_ .super.showProgress(message);
            }

        }
        , 0L);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CategoryDetailsFragment_ .super.hideProgress();
            }

        }
        , 0L);
    }

    @Override
    public void setItems(final List<Item> items) {
        // checkItems calls this from a background thread; the grid is updated on the main thread
        // instead.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CategoryDetailsFragment_ .super.setItems(items);
            }

        }
        , 0L);
    }

    @Override
    public void updateItems() {
        // Called after unlocking, which can happen on a background thread in queryOwned.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CategoryDetailsFragment_ .super.updateItems();
            }

        }
        , 0L);
    }

    @Override
    public void showPurchaseUI() {
        // queryOwned shows the purchase UI and sets the price from a background thread, so both
        // run on the main thread here.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CategoryDetailsFragment_ .super.showPurchaseUI();
            }

        }
        , 0L);
    }

    @Override
    public void hidePurchaseUI() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CategoryDetailsFragment_ .super.hidePurchaseUI();
            }

        }
        , 0L);
    }

    @Override
    public void setPrice(final String price) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CategoryDetailsFragment_ .super.setPrice(price);
            }

        }
        , 0L);
    }

    @Override
    void checkItems() {
        // Runs the parent's checkItems on a background executor; anything it throws goes to the
        // default uncaught-exception handler instead of vanishing with the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    CategoryDetailsFragment_ .super.checkItems();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void queryOwned() {
        // The same for queryOwned, which makes remote store calls.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    CategoryDetailsFragment_ .super.queryOwned();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Always builds CategoryDetailsFragment_, so built instances carry the wiring above.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CategoryDetailsFragment>
    {


        @Override
        public CategoryDetailsFragment build() {
            CategoryDetailsFragment_ fragment_ = new CategoryDetailsFragment_();
            // args holds what the setters put, read back in injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ watermarkRequired(boolean watermarkRequired) {
            args.putBoolean(WATERMARK_REQUIRED_ARG, watermarkRequired);
            return this;
        }

    }

}
