package com.veldeno.henshincamera.top;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3;
import com.veldeno.henshincamera.common.ItemGridAdapter;
import com.veldeno.henshincamera.data.Banner;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.framework.HenshinCameraActivity;
import com.veldeno.henshincamera.framework.HenshinCameraFragment;
import com.veldeno.henshincamera.utils.VolleyUtils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_category_details)
public class BaseDetailsFragment extends HenshinCameraFragment implements ActionMode.Callback {

    /**
     * Always the HenshinAPIS3 implementation; setCover loads the string its relativePathToURL
     * returns.
     */
    @Bean(HenshinAPIS3.class)
    HenshinAPI api;

    @Bean
    VolleyUtils v;

    /**
     * One adapter for the fragment's life: setItems swaps its list and updateItems refreshes the
     * grid from it.
     */
    @Bean
    ItemGridAdapter adapter;

    @ViewById
    ScrollView scrollView;

    @ViewById
    FrameLayout categoryBannerContainer;

    @ViewById
    FrameLayout categoryOldBannerContainer;

    @ViewById
    TextView categoryTitle;

    @ViewById
    View categoryLocked;

    @ViewById
    TextView categoryPurchase;

    @ViewById
    TextView categoryDescription;

    @ViewById
    TextView categoryLink;

    @ViewById
    TextView categoryCopyright;

    @ViewById
    GridView grid;

    @ViewById
    Toolbar toolbar;

    /**
     * Non-null only between a startSelectionMode that returned a mode and the matching
     * onDestroyActionMode.
     */
    private ActionMode actionMode;

    /**
     * Kept so onDestroyView can remove the very listener instance that was added.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollHandler;

    @AfterViews
    void initScrollHandler() {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollHandler = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The listener is taken off the window's tree observer in onDestroyView, before
                // the view fields are set to null.
                if (scrollView != null) {
                    float scrollY = scrollView.getScrollY();
                    // The fade distance is the cover container height plus the title height, e.g.
                    // 300 + 100 = 400 px, so a scroll of 200 gives alpha 0.5 and a scroll of 600
                    // gives 1.5, which the last branch caps at 1.
                    float maxScrollY = categoryBannerContainer.getHeight() + categoryTitle.getHeight();
                    float alpha = scrollY / maxScrollY;

                    // At the top of the page (scroll 0) the toolbar is taken out of the layout
                    // instead of being drawn fully transparent.
                    if (alpha <= 0f) {
                        toolbar.setVisibility(View.GONE);
                    } else if (alpha <= 1f) {
                        toolbar.setAlpha(alpha);
                        toolbar.setVisibility(View.VISIBLE);
                    } else {
                        toolbar.setAlpha(1f);
                        toolbar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollHandler);
        super.onDestroyView();
    }

    @AfterViews
    void initToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow acts like the system back key, so the host activity decides what
                // leaving this page means.
                getActivity().onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24px);
    }

    public void setCover(Banner cover) {
        // Only the first item of the cover banner is used, so its items array must hold at least
        // one element or this throws.
        String url = api.relativePathToURL(cover.items[0].imagePath, cover.items[0].imageUrl);
        NetworkImageView bannerView = new NetworkImageView(getActivity()) {
            // Reused on every measure pass instead of allocating a rectangle each time.
            final RectF r = new RectF();

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Sizes the view to the drawable's intrinsic bounds mapped through the current
                // image matrix, e.g. a 200x100 drawable under a 2x scale measures 400x200; until
                // an image is set it measures the normal way.
                Drawable d = getDrawable();
                if (d != null) {
                    r.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    getImageMatrix().mapRect(r);
                    setMeasuredDimension((int) r.width(), (int) r.height());
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        };
        bannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bannerView.setImageUrl(url, v.getDefaultImageLoader());
        // Each call adds one more view to the container.
        categoryBannerContainer.addView(bannerView);
        categoryBannerContainer.setVisibility(View.VISIBLE);
    }

    public void setOldBanner(Banner banner) {
        BannerFragment bannerFragment = BannerFragment_.builder().banner(banner).build();
        // replace drops any banner fragment already in the container, and commit only schedules
        // the transaction rather than running it at once.
        getChildFragmentManager().beginTransaction().replace(R.id.category_old_banner_container, bannerFragment).commit();
        categoryOldBannerContainer.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        categoryTitle.setText(title);
        // The toolbar gets the same title so it reads correctly once scrolling fades it in.
        toolbar.setTitle(title);
    }

    public void setDescription(String descText) {
        categoryDescription.setText(descText);
        categoryDescription.setVisibility(View.VISIBLE);
    }

    public void setLink(String linkText) {
        categoryLink.setText(linkText);
        categoryLink.setVisibility(View.VISIBLE);
    }

    public void setCopyright(String copyrightText) {
        categoryCopyright.setText(copyrightText);
        categoryCopyright.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void setItems(List<Item> items) {
        // The adapter is set on the grid again after its list is replaced.
        adapter.setList(items);
        grid.setAdapter(adapter);
    }

    @UiThread
    public void updateItems() {
        adapter.notifyDataSetChanged();
    }

    @UiThread
    public void showPurchaseUI() {
        categoryPurchase.setVisibility(View.VISIBLE);
        categoryLocked.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void hidePurchaseUI() {
        // INVISIBLE keeps the space the overlay takes, so the page layout does not shift when
        // purchase UI is hidden.
        categoryPurchase.setVisibility(View.INVISIBLE);
        categoryLocked.setVisibility(View.INVISIBLE);
    }

    @UiThread
    public void setPrice(String price) {
        categoryPurchase.setText(price);
    }

    public void startSelectionMode() {
        // The host must be a HenshinCameraActivity or the cast throws; whatever mode comes back is
        // stored as is.
        actionMode = ((HenshinCameraActivity) getActivity()).startSupportActionMode(this);
    }

    public boolean isInSelectionMode() {
        return actionMode != null;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field makes isInSelectionMode report false again.
        actionMode = null;
    }

}
