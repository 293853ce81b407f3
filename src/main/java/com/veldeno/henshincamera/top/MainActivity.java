/*
 * Hosts the top screen: a three-page ViewPager kept in step with a TabLayout, showing the category
 * list, favorites and history. It listens on the event bus only between onResume and onPause. A
 * category selection opens CategoryDetailsActivity for a result. An item selection is saved to
 * history and then either handed back to this activity's caller or used to start CameraActivity.
 * The returnResult extra picks between those two modes and is passed on to the detail pages and to
 * the details activity. Any item the details activity returns is forwarded to this activity's
 * caller.
 */
package com.veldeno.henshincamera.top;

import android.content.Intent;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.veldeno.henshincamera.CameraActivity_;
import com.veldeno.henshincamera.MyPrefs_;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.data.ItemDAO;
import com.veldeno.henshincamera.event.SelectCategoryEvent;
import com.veldeno.henshincamera.event.SelectItemEvent;
import com.veldeno.henshincamera.framework.HenshinCameraActivity;
import com.veldeno.henshincamera.framework.HenshinCameraFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_main)
public class MainActivity extends HenshinCameraActivity {
    /**
     * Key under which a chosen Item is passed back, both to this activity's caller and from
     * CategoryDetailsActivity.
     */
    public static final String EXTRA_ITEM = "item";
    /**
     * Request code that lets onCategoryResult pick out results coming from
     * CategoryDetailsActivity.
     */
    private static final int REQUEST_CATEGORY_DETAILS = 1;
    @Pref
    MyPrefs_ prefs;
    @Bean(HenshinAPIS3.class)
    HenshinAPI api;
    @Bean
    ItemDAO itemDao;
    @ViewById
    TabLayout tabs;
    @ViewById
    ViewPager main;
    /**
     * When true the screen acts as a picker: selected items are returned rather than opened in the
     * camera, and the favorite and history pages receive it as watermarkRequired.
     */
    @Extra
    boolean returnResult;

    @AfterViews
    @UiThread
    void init() {
        // Page fragments are built on demand through getItem, and positions match the titles given
        // by getPageTitle.
        PagerAdapter adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager only asks for positions below getCount, and cases 0 to 2 cover each of
                // them, so this null start value is replaced for every requested page.
                HenshinCameraFragment fragment = null;

                switch (position) {
                    case 0:
                        fragment = CategoryListFragment_.builder().build();
                        break;
                    case 1:
                        fragment = LocalItemDetailsFragment_.builder().type(LocalItemDetailsFragment.Type.FAVORITE).watermarkRequired(returnResult).build();
                        break;
                    case 2:
                        fragment = LocalItemDetailsFragment_.builder().type(LocalItemDetailsFragment.Type.HISTORY).watermarkRequired(returnResult).build();
                        break;
                }

                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                CharSequence title = null;

                switch (position) {
                    case 0:
                        title = getText(R.string.nav_category);
                        break;
                    case 1:
                        title = getText(R.string.nav_favorites);
                        break;
                    case 2:
                        title = getText(R.string.nav_histories);
                        break;
                }

                return title;
            }

            @Override
            public int getCount() {
                return 3;
            }
        };

        // Two listeners link the widgets both ways: swiping the pager moves the tab indicator, and
        // tapping a tab moves the pager. The tabs themselves are filled from the adapter's page
        // titles.
        main.setAdapter(adapter);
        main.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setTabsFromPagerAdapter(adapter);
        tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(main));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only while resumed, so the onEvent handlers run just for the visible
        // activity.
        eventBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }

    public void onEvent(SelectCategoryEvent e) {
        // returnResult is passed on so the details screen can also act as a picker.
        Intent intent = CategoryDetailsActivity_.intent(this)
                .id(e.category.id)
                .returnResult(returnResult)
                .get();

        // Scene transitions need API 16 or higher. The tapped view e.view is shared with the
        // details screen under the transition name "details".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Start with animation.
            startActivityForResult(intent, REQUEST_CATEGORY_DETAILS
                    , ActivityOptionsCompat.makeSceneTransitionAnimation(this, e.view, "details").toBundle());
        } else {
            // Start without animation.
            startActivityForResult(intent, REQUEST_CATEGORY_DETAILS);
        }
    }

    /**
     * History is written before either branch, so a picked item is recorded whether it is returned
     * or photographed.
     */
    public void onEvent(SelectItemEvent e) {
        Item item = e.item;

        // Save to history.
        itemDao.saveToHistory(item);

        // Return the item to the caller, or take a picture.
        if (returnResult) {
            returnResult(EXTRA_ITEM, item);
        } else {
            CameraActivity_.intent(this)
                    .item(item)
                    .start();
        }
    }

    @OnActivityResult(REQUEST_CATEGORY_DETAILS)
    void onCategoryResult(int result, Intent data) {
        // Cancelled or failed results, and OK results without an item, are ignored. Only a
        // non-null item is passed up to this activity's caller under the same key.
        if (result == RESULT_OK) {
            Item item = (Item) data.getSerializableExtra(EXTRA_ITEM);

            if (item != null) {
                returnResult(EXTRA_ITEM, item);
            }
        }
    }
}
