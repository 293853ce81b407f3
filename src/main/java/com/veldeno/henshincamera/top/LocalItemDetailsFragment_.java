/*
 * Extends LocalItemDetailsFragment to read its arguments, look up its views and move work between
 * threads. onCreate first copies type and watermarkRequired out of the arguments, then fills every
 * helper field and registers with this fragment's own notifier. After the view is created,
 * onViewChanged binds eleven views, attaches click handlers and runs initScrollHandler,
 * initToolbar and bindCategory in that order. Methods that touch views are re-posted to the UI
 * thread. checkItems and queryOwned are pushed to a background executor, so the items that
 * checkItems loads reach setItems on a worker thread and are handed back to the UI thread.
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
import com.veldeno.henshincamera.utils.CategoryFactory_;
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

public final class LocalItemDetailsFragment_
        extends LocalItemDetailsFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by injectFragmentArguments_ and the builder. Both sides must use the same
     * string for a value to round-trip.
     */
    public static final String TYPE_ARG = "type";
    public static final String WATERMARK_REQUIRED_ARG = "watermarkRequired";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier around init_ makes the registration there land on
        // onViewChangedNotifier_. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, so lookups outside the view lifetime give null.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_category_details, without attaching it, only when the parent returns
        // no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_category_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every view field is cleared after the view is destroyed. onViewChanged repopulates them
        // for the next view.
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
        // Arguments are injected before any other setup and before super.onCreate. This guarantees
        // type is set by the time onResume switches on it.
        injectFragmentArguments_();
        eventBus = CustomEventBus_.getInstance_(getActivity());
        api = HenshinAPIS3_.getInstance_(getActivity());
        adapter = ItemGridAdapter_.getInstance_(getActivity());
        v = VolleyUtils_.getInstance_(getActivity());
        locationUtils = LocationUtils_.getInstance_(getActivity());
        itemDao = ItemDAO_.getInstance_(getActivity());
        // All helper fields come from their getInstance_ factories with the hosting activity,
        // which is available because onCreate runs while the fragment is attached.
        categoryFactory = CategoryFactory_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated and leads to onViewChanged below.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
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
        // Each listener is attached only if its view exists in the inflated layout. A layout
        // without that id leaves the field null and skips the handler.
        if (categoryLink != null) {
            categoryLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LocalItemDetailsFragment_.this.categoryLink();
                }
            });
        }
        if (categoryPurchase != null) {
            categoryPurchase.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LocalItemDetailsFragment_.this.categoryPurchase();
                }
            });
        }
        if (grid != null) {
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's item at the tapped position is cast to Item, so the grid's
                    // adapter must hold Item objects.
                    LocalItemDetailsFragment_.this.grid(((Item) parent.getAdapter().getItem(position)));
                }
            });
        }
        if (grid != null) {
            grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The boolean from gridItemLongClicked is returned to the grid. Under the
                    // Android contract, true consumes the long press and false lets it continue.
                    return LocalItemDetailsFragment_.this.gridItemLongClicked(((Item) parent.getAdapter().getItem(position)));
                }
            });
        }
        // These three calls run only after all view fields and listeners are set, because they
        // operate on the freshly bound views.
        initScrollHandler();
        initToolbar();
        bindCategory();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A field is overwritten only when its key is present. An absent key leaves the
            // field's declared value, for example type stays null if the builder's type() was
            // never called.
            if (args_.containsKey(WATERMARK_REQUIRED_ARG)) {
                watermarkRequired = args_.getBoolean(WATERMARK_REQUIRED_ARG);
            }
            if (args_.containsKey(TYPE_ARG)) {
                type = ((LocalItemDetailsFragment.Type) args_.getSerializable(TYPE_ARG));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 11111 are forwarded to onPurchaseResult. Every other
        // result stops at super.onActivityResult.
        switch (requestCode) {
            case 11111:
                LocalItemDetailsFragment_.super.onPurchaseResult(resultCode, data);
                break;
        }
    }

    @Override
    protected void toast(final CharSequence text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LocalItemDetailsFragment_.super.toast(text);
            }
        }, 0);
    }

    @Override
    protected void toast(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LocalItemDetailsFragment_.super.toast(textRes);
            }
        }, 0);
    }

    @Override
    protected void showProgress(final int textRes) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LocalItemDetailsFragment_.super.showProgress(textRes);
            }
        }, 0);
    }

    @Override
    protected void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LocalItemDetailsFragment_.super.hideProgress();
            }
        }, 0);
    }

    @Override
    public void setItems(final List<Item> items) {
        // setItems may be called from the background checkItems task, so the parent's version is
        // posted to the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LocalItemDetailsFragment_.super.setItems(items);
            }
        }, 0);
    }

    @Override
    public void updateItems() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LocalItemDetailsFragment_.super.updateItems();
            }
        }, 0);
    }

    @Override
    public void showPurchaseUI() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LocalItemDetailsFragment_.super.showPurchaseUI();
            }
        }, 0);
    }

    @Override
    public void hidePurchaseUI() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LocalItemDetailsFragment_.super.hidePurchaseUI();
            }
        }, 0);
    }

    @Override
    public void setPrice(final String price) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LocalItemDetailsFragment_.super.setPrice(price);
            }
        }, 0);
    }

    @Override
    void checkItems() {
        // Runs the parent's checkItems off the UI thread. Any Throwable is passed to the thread's
        // default uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LocalItemDetailsFragment_.super.checkItems();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void queryOwned() {
        // queryOwned runs in the background the same way, with failures reported to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LocalItemDetailsFragment_.super.queryOwned();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, LocalItemDetailsFragment> {

        @Override
        public LocalItemDetailsFragment build() {
            LocalItemDetailsFragment_ fragment_ = new LocalItemDetailsFragment_();
            // Returns this subclass so argument injection and view wiring happen, with the
            // builder's Bundle as its arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ watermarkRequired(boolean watermarkRequired) {
            // Stored under WATERMARK_REQUIRED_ARG and read back by injectFragmentArguments_ in
            // onCreate.
            args.putBoolean(WATERMARK_REQUIRED_ARG, watermarkRequired);
            return this;
        }

        public FragmentBuilder_ type(LocalItemDetailsFragment.Type type) {
            // The enum is stored as a Serializable and cast back to Type on read.
            args.putSerializable(TYPE_ARG, type);
            return this;
        }
    }
}
