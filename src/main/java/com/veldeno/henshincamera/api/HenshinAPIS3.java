/*
 * Implements HenshinAPI over VolleyUtils, building every URL by resolving a relative path against
 * a base URI taken from one of a fixed set of endpoints. After injection, init restores the chosen
 * endpoint from preferences, defaulting to CLOUDFRONT. setEndpoint swaps the endpoint and the base
 * URI together and stores the choice. categoryItems reuses the category request, and image
 * requests fall back to an absolute URL when an item gives no path.
 */
package com.veldeno.henshincamera.api;

import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.Response;
import com.veldeno.henshincamera.MyPrefs_;
import com.veldeno.henshincamera.data.Category;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.data.Root;
import com.veldeno.henshincamera.utils.VolleyUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * One instance is shared per process, so setEndpoint changes the base for every caller.
 */
@EBean(scope = EBean.Scope.Singleton)
public class HenshinAPIS3 implements HenshinAPI {

    /**
     * ヘンシンカメラのエンドポイント群
     */
    public enum Endpoint {
        DEV("http://dev.storage.example/3/"),
        PRE("http://pre.storage.example/3/"),
        RELEASE("http://storage.example/3/"),
        CLOUDFRONT("http://cdn.storage.example/3/");


        final String url;

        Endpoint(String url) {
            this.url = url;
        }
    }

    @Bean
    VolleyUtils v;

    @Pref
    MyPrefs_ pref;

    /**
     * endpoint and baseURI must stay in step. init and setEndpoint set both of them.
     */
    private Endpoint endpoint;
    private URI baseURI;


    @AfterInject
    void init() {
        // The stored value is an enum name. An empty or unknown name makes valueOf throw
        // IllegalArgumentException.
        String selected = pref.endpoint().getOr(Endpoint.CLOUDFRONT.name());
        endpoint = Endpoint.valueOf(selected);
        initBaseURI();
    }

    void initBaseURI() {
        try {
            // A parse failure is rethrown unchecked.
            baseURI = new URI(endpoint.url);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Affects requests built after this call, and is persisted so the next init restores it.
     */
    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
        initBaseURI();
        pref.endpoint().put(endpoint.name());
    }


    @Override
    public void root(Response.Listener<Root> listener, Response.ErrorListener errorListener) {
        v.request(relativePathToURL("h/root.json", null), Root.class, listener, errorListener);
    }

    @Override
    public void category(String id, Response.Listener<Category> listener, Response.ErrorListener errorListener) {
        // The id is escaped, so it stays one path segment.
        v.request(relativePathToURL("h/categories/:id/category.json".replace(":id", Uri.encode(id)), null), Category.class, listener, errorListener);
    }

    @Override
    public void categoryItems(String id, final Response.Listener<Item[]> listener, Response.ErrorListener errorListener) {
        // Fetches the whole category and forwards only its items. Errors pass straight through.
        category(id, new Response.Listener<Category>() {
            @Override
            public void onResponse(Category category) {
                listener.onResponse(category.items);
            }
        }, errorListener);
    }

    @Override
    public void item(String id, Response.Listener<Item> listener, Response.ErrorListener errorListener) {
        // Uri.encode keeps the id a single segment, for example "a/b" becomes "a%2Fb".
        v.request(relativePathToURL("h/items/:id/item.json".replace(":id", Uri.encode(id)), null), Item.class, listener, errorListener);
    }

    @Override
    public void itemImage(Item item, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        // The relative path wins. When it is null, the item's absolute url is used as is.
        v.requestImage(relativePathToURL(item.images.full.path, item.images.full.url), listener, errorListener);
    }

    @Override
    public String relativePathToURL(String relativePath, String ifNull) {
        if (relativePath != null) {
            // URI.resolve returns an already absolute path unchanged.
            return baseURI.resolve(relativePath).toString();
        } else {
            return ifNull;
        }
    }

    @Override
    public void itemWatermark(Item item, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        v.requestImage(relativePathToURL(item.images.watermark.path, item.images.watermark.url), listener, errorListener);
    }

    @Override
    public void cancel() {
        v.cancelAll();
    }
}
