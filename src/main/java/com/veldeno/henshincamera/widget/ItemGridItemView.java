/*
 * Square grid cell that shows an item's thumbnail and three status marks: selected, favorited and
 * locked. bind() sets the thumbnail and the selection mark right away and applies the locked mark
 * on the calling thread. It also starts a favorite lookup that runs off the UI thread and then
 * posts the show or hide back to the UI thread; the subclass supplies that threading from the
 * annotations.
 */
package com.veldeno.henshincamera.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.data.ItemDAO;
import com.veldeno.henshincamera.utils.LocationUtils;
import com.veldeno.henshincamera.utils.VolleyUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_grid_item)
public class ItemGridItemView extends RelativeLayout {

    @Bean(HenshinAPIS3.class)
    HenshinAPI api;

    @Bean
    VolleyUtils v;

    @Bean
    ItemDAO dao;

    @Bean
    LocationUtils locationUtils;

    @ViewById
    NetworkImageView thumbnail;

    @ViewById
    View selectedOverlay;

    @ViewById
    View favorited;

    @ViewById
    View locked;

    public ItemGridItemView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes the cell as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void bind(Item item) {
        String url = api.relativePathToURL(item.images.thumbnail.path, item.images.thumbnail.url);
        thumbnail.setImageUrl(url, v.getDefaultImageLoader());
        // The selection mark uses GONE, while the favorited and locked marks use INVISIBLE and
        // keep their space.
        selectedOverlay.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        checkFavorited(item);
        checkLocked(item);
    }

    /**
     * Lookups with the same serial name run one at a time, so the database checks never overlap;
     * only the show and hide calls touch views.
     */
    @Background(serial = "checkFavorited")
    void checkFavorited(Item item) {
        if (dao.isFavorited(item)) {
            showFavorited();
        } else {
            hideFavorited();
        }
    }

    /**
     * Runs on the caller's thread, so this visibility change needs bind() to be called on the UI
     * thread.
     */
    void checkLocked(Item item) {
        if (item.locked) {
            showLocked();
        } else {
            hideLocked();
        }
    }

    @UiThread
    void showFavorited() {
        favorited.setVisibility(VISIBLE);
    }

    @UiThread
    void hideFavorited() {
        favorited.setVisibility(INVISIBLE);
    }

    void showLocked() {
        locked.setVisibility(VISIBLE);
    }

    void hideLocked() {
        locked.setVisibility(INVISIBLE);
    }

}
