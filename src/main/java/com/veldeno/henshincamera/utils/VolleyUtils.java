/*
 * Wraps one Volley queue that init creates once the bean is injected, and every other method works
 * through that queue. request queues a Gson-parsed GET, requestImage queues a bitmap fetch, and
 * cancelAll cancels everything queued. getDefaultImageLoader builds, on its first call, a loader
 * over the same queue with an in-memory cache. The bean must come from injection so that queue
 * exists before any of these methods runs.
 */
package com.veldeno.henshincamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * One request queue for the app: JSON parsed by Gson, images, and the image loader of the
 * NetworkImageViews. Responses are delivered on the main thread.
 */
@EBean(scope = EBean.Scope.Singleton)
public class VolleyUtils {
    /**
     * One shared Gson instance serves every GsonRequest, and none of them adds per-request state
     * to it.
     */
    private static final Gson GSON = new Gson();

    @RootContext
    Context context;

    private RequestQueue queue;
    private ImageLoader imageLoader;

    @AfterInject
    void init() {
        // Volley.newRequestQueue also starts the queue's worker threads and its disk cache.
        queue = Volley.newRequestQueue(context);
    }

    public <T> void request(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        queue.add(new GsonRequest<>(url, clazz, listener, errorListener));
    }

    /**
     * Loads the image at its full size.
     */
    public void requestImage(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        queue.add(new ImageRequest(url, listener, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, errorListener));
    }

    public void cancelAll() {
        // The filter accepts every request, so every pending and in-flight request in the app is
        // cancelled. Cancelled requests deliver neither a response nor an error.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * The loader keeps decoded images in memory, up to an eighth of the heap.
     */
    public ImageLoader getDefaultImageLoader() {
        // The loader is built once and then reused, so all callers share one cache.
        if (imageLoader == null) {
            // The limit is in bytes because sizeOf returns byte counts. With a 64 MiB heap the
            // limit is 8,388,608 bytes. A 1000 by 1000 ARGB_8888 bitmap takes 4,000,000 bytes, so
            // two fit before the least recently used entry is evicted.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
            imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /**
     * GET whose body is JSON (UTF-8 unless the response names a charset) turned into clazz.
     */
    private static class GsonRequest<T> extends Request<T> {
        private final Class<T> clazz;
        private final Response.Listener<T> listener;

        GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            this.clazz = clazz;
            this.listener = listener;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                // The cache headers are passed along so Volley can cache the raw response
                // according to its HTTP headers.
                return Response.success(GSON.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                // An unknown charset or malformed JSON becomes a ParseError, which goes to
                // errorListener instead of listener.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            listener.onResponse(response);
        }
    }
}
