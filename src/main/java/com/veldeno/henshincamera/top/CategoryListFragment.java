/*
 * Shows the categories in a vertical list with a banner fragment behind its top that slides up as
 * the list scrolls. On the first view binding the root data is requested; the response stores the
 * categories and banner in fields, fills the list, shows the banner and posts
 * CategoryListShowEvent. Later view bindings reuse the stored data, and a pause cancels any
 * pending request so the next resume can start it again.
 */
package com.veldeno.henshincamera.top;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3;
import com.veldeno.henshincamera.common.CategoryAdapter;
import com.veldeno.henshincamera.data.Banner;
import com.veldeno.henshincamera.data.Category;
import com.veldeno.henshincamera.data.Root;
import com.veldeno.henshincamera.event.CategoryListShowEvent;
import com.veldeno.henshincamera.framework.HenshinCameraFragment;

import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_category_list)
public class CategoryListFragment extends HenshinCameraFragment {

    @Bean(HenshinAPIS3.class)
    HenshinAPI api;

    @Bean
    CategoryAdapter adapter;

    @ViewById
    View bannerContainer;

    @ViewById
    RecyclerView categories;

    @ViewById
    ProgressBar progress;

    /**
     * Screen Banner.
     */
    private Banner banner;

    /**
     * Category list.
     */
    private List<Category> categoryList;

    /**
     * Whether the root request is under way. A pause cancels it, and the resume makes it again.
     */
    private boolean loading;

    /**
     * Only requests data when none is stored; an error hides the progress bar but leaves loading
     * set, so no new request starts until a pause clears it.
     */
    @AfterViews
    void init() {
        categories.setHasFixedSize(true);
        categories.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        categories.setAdapter(adapter);

        if (categoryList == null) {
            loading = true;
            api.root(new Response.Listener<Root>() {
                @Override
                public void onResponse(Root root) {
                    categoryList = Arrays.asList(root.categories);
                    banner = root.banner;
                    applyCategoryList();
                    applyBanner();
                    eventBus.post(new CategoryListShowEvent());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    volleyError.printStackTrace();
                    progress.setVisibility(View.GONE);
                    toast(R.string.error_category_loading);
                }
            });

        } else {
            applyCategoryList();
            applyBanner();
        }
    }

    @Override
    public void onPause() {
        // Cancels the request and clears loading so onResume knows to ask again.
        api.cancel();
        loading = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the request when the data never arrived and none is under way, as after a pause
        // cancelled the first one.
        if (categoryList == null && !loading) {
            init();
        }
    }

    /**
     * Keeps the banner in step with scrolling and leaves room for it above the first row.
     */
    @AfterViews
    @UiThread
    void initBanner() {
        categories.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Banner offset carried across scroll events, starting from the banner's translation
            // when the listener is made.
            float y = bannerContainer.getTranslationY();

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Read here, as the banner may not have been laid out when the listener was made.
                final float bannerHeight = bannerContainer.getWidth() * 200f / 640f;
                // Height is the width scaled by 200/640, and the offset is clamped between minus
                // that height and zero. Example: width 1080 gives 337.5; scrolls of 100 then 300
                // give -100 then -337.5, and a scroll back of 50 gives -287.5.
                y -= dy;

                if (y > 0) {
                    y = 0;
                } else if (y < -bannerHeight) {
                    y = -bannerHeight;
                }

                bannerContainer.setTranslationY(y);
            }
        });

        categories.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildPosition(view) == 0) {
                    // Only the first row is pushed down, by the same height truncated to an int,
                    // so 1080 wide gives 337 pixels.
                    outRect.set(0, (int) (bannerContainer.getWidth() * 200f / 640f), 0, 0);
                }
            }
        });
    }

    private void applyCategoryList() {
        adapter.setList(categoryList);
        adapter.notifyDataSetChanged();
        // The list is ready, so the progress bar goes.
        progress.setVisibility(View.GONE);
    }

    private void applyBanner() {
        // Replaces any earlier banner fragment in the container, so a repeated call leaves just
        // one.
        getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.banner_container, BannerFragment_.builder().banner(banner).build())
            .commit();
    }
}
