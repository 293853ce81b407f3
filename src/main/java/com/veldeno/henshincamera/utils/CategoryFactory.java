package com.veldeno.henshincamera.utils;

import android.content.Context;

import com.android.volley.Response;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPI;
import com.veldeno.henshincamera.api.HenshinAPIS3;
import com.veldeno.henshincamera.data.Category;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.data.ItemDAO;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

/**
 * A factory of {@link Category} that creates it from each source.
 */
@EBean(scope = EBean.Scope.Singleton)
public class CategoryFactory {

    @Bean(HenshinAPIS3.class)
    HenshinAPI api;
    @RootContext
    Context ctx;
    @Bean
    ItemDAO dao;

    /**
     * Create {@link Category} from API.
     *
     * @param id       Category ID.
     * @param listener Called when {@link Category} is created.
     */
    public void fromId(String id, final CategoryListener listener, Response.ErrorListener errorListener) {
        api.category(id, new Response.Listener<Category>() {
            @Override
            public void onResponse(Category category) {
                listener.onCreate(category);
            }
        }, errorListener);
    }

    /**
     * Create {@link Category} from local storage.
     *
     * @param listener Called when {@link Category} is created.
     */
    @Background
    public void fromFavorite(final CategoryListener listener) {
        List<Item> items = dao.favorites();

        Category category = new Category();
        category.title = ctx.getString(R.string.nav_favorites);
        category.description = ctx.getString(R.string.favorites_description);
        // A new array the size of the list, so the category does not share the DAO's list.
        category.items = items.toArray(new Item[items.size()]);

        notify(category, listener);
    }

    /**
     * Create {@link Category} from local storage.
     *
     * @param listener Called when {@link Category} is created.
     */
    @Background
    public void fromHistory(final CategoryListener listener) {
        List<Item> items = dao.histories();

        Category category = new Category();
        category.title = ctx.getString(R.string.nav_histories);
        category.description = ctx.getString(R.string.histories_description);
        category.items = items.toArray(new Item[items.size()]);

        notify(category, listener);
    }

    /**
     * Package-private so the subclass can override it and post to the UI thread. Background
     * methods must reach the listener only through here.
     */
    @UiThread
    void notify(Category category, CategoryListener listener) {
        listener.onCreate(category);
    }

    /**
     * Receives the built category. From the local sources it is always called on the UI thread.
     */
    public interface CategoryListener {
        void onCreate(Category category);
    }
}
