/*
 * Loads images into bitmaps and saves bitmaps as files, reporting each outcome through the small
 * callback interfaces declared here. uriToBitmap hands the URI to the Universal Image Loader
 * singleton, which init configures once with memory and disk caching. The save methods run off the
 * main thread: the two naming methods pick a target file and pass it to saveToFile, which
 * compresses the bitmap and reports success or the caught exception through one of the notify
 * overloads. When the object is an ImageUtils_, the save methods and notify overloads are
 * overridden to hop to a background thread and back to the main thread.
 */
package com.veldeno.henshincamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.veldeno.henshincamera.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

@EBean(scope = EBean.Scope.Singleton)
public class ImageUtils {

    public interface BitmapCallback {
        void onBitmapAvailable(Bitmap bitmap);
    }

    public interface SaveCallback {
        void onSaved(File file);
    }

    public interface ErrorCallback {
        void onError(Throwable throwable);
    }

    @RootContext
    Context context;
    @Bean
    VolleyUtils volleyUtils;

    /**
     * Compression quality passed to Bitmap.compress; it affects lossy formats such as JPEG and is
     * ignored for PNG.
     */
    private int defaultQuality = 95; // 1~100
    private ImageLoader loader;

    /**
     * Only takes the shared loader; it is not usable until init has passed it a configuration,
     * which needs the injected context.
     */
    public ImageUtils() {
        loader = ImageLoader.getInstance();
    }

    /**
     * Runs after context is injected, because the configuration builder needs it; it must run
     * before any loadImage call, since the loader refuses to load without a configuration.
     */
    @AfterInject
    void init() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .writeDebugLogs()
                .build();
        loader.init(config);
    }

    /**
     * Results come straight from the loader's listener, not through notify; start and cancel
     * events are ignored, so a cancelled load calls neither callback.
     */
    public void uriToBitmap(String uri, final BitmapCallback callback, final ErrorCallback errorCallback) {
        loader.loadImage(uri, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                errorCallback.onError(failReason.getCause());
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                callback.onBitmapAvailable(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
    }

    /**
     * The file name is the current local time to the second plus an extension, e.g.
     * 20240102_030405.jpg; two saves in the same second get the same name.
     */
    @Background
    public void saveBitmapToDefaultPictureDirectory(Bitmap bitmap, Bitmap.CompressFormat format, final SaveCallback callback, final ErrorCallback errorCallback) {
        // Determine file name.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // JPEG maps to jpg, and any other format uses its lowercase enum name, so PNG gives png.
        String extension = format == Bitmap.CompressFormat.JPEG ? "jpg" : format.name().toLowerCase();
        String fileName = timestamp + "." + extension;

        // App folder under the public pictures directory.
        File dir = FileUtils.getFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));

        // Save bitmap to file.
        saveToFile(bitmap, format, FileUtils.getFile(dir, fileName), callback, errorCallback);
    }

    /**
     * Writes into the app cache directory; if the temp file cannot be created, only errorCallback
     * is called.
     */
    @Background
    public void saveBitmapToTempFile(Bitmap bitmap, Bitmap.CompressFormat format, final SaveCallback callback, final ErrorCallback errorCallback) {
        try {
            // The suffix is used exactly as given, so the file name ends with the bare format
            // name, such as PNG, with no dot.
            File tempFile = File.createTempFile("image", format.name(), context.getCacheDir());
            saveToFile(bitmap, format, tempFile, callback, errorCallback);
        } catch (Exception e) {
            notify(errorCallback, e);
        }
    }

    /**
     * openOutputStream from commons-io creates missing parent directories, which lets the
     * picture-directory path work before its app folder exists.
     */
    @Background
    public void saveToFile(Bitmap bitmap, Bitmap.CompressFormat format, File file, final SaveCallback callback, final ErrorCallback errorCallback) {
        OutputStream os = null;

        try {
            os = FileUtils.openOutputStream(file);
            // The boolean result of compress is not checked; onSaved fires whenever no exception
            // is thrown.
            bitmap.compress(format, defaultQuality, os);
            notify(callback, file);
        } catch (Exception e) {
            notify(errorCallback, e);
        } finally {
            // Runs on success and failure alike; closeQuietly accepts a null stream, which is what
            // remains if opening the file failed.
            IOUtils.closeQuietly(os);
        }
    }

    @UiThread
    void notify(BitmapCallback callback, Bitmap bitmap) {
        callback.onBitmapAvailable(bitmap);
    }

    @UiThread
    void notify(ErrorCallback callback, Throwable e) {
        callback.onError(e);
    }

    @UiThread
    void notify(SaveCallback callback, File file) {
        callback.onSaved(file);
    }
}
