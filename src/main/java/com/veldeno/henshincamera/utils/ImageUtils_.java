/*
 * Subclass of ImageUtils that supplies a single shared instance, wires its injected fields and
 * moves calls to the right threads. getInstance_ builds the instance once from the application
 * context and runs init_, which sets the fields and then calls init. The three save methods queue
 * the base-class work on BackgroundExecutor, and the three notify overloads post the base-class
 * callback call to the main thread through UiThreadExecutor.
 */
package com.veldeno.henshincamera.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageUtils_ extends ImageUtils {
    private Context context_;
    private static ImageUtils_ instance_;

    private ImageUtils_(Context context) {
        context_ = context;
    }

    /**
     * Lazily creates the singleton; later calls ignore their context and return the first
     * instance.
     */
    public static ImageUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is set aside during construction and restored afterwards, so
            // building this bean does not register with whatever view is being set up at the time.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ImageUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    /**
     * context must be set before init(), because init builds the image-loader configuration from
     * it.
     */
    private void init_() {
        volleyUtils = VolleyUtils_.getInstance_(context_);
        context = context_;
        init();
    }

    /**
     * Each overload wraps the base call in a Runnable posted to the main thread with no delay, so
     * callbacks from background saves reach the UI thread.
     */
    void notify(final BitmapCallback callback, final Bitmap bitmap) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ImageUtils_.super.notify(callback, bitmap);
            }
        }, 0L);
    }

    void notify(final ErrorCallback callback, final Throwable e) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ImageUtils_.super.notify(callback, e);
            }
        }, 0L);
    }

    void notify(final SaveCallback callback, final File file) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ImageUtils_.super.notify(callback, file);
            }
        }, 0L);
    }

    /**
     * Returns at once; the base method runs on a background thread.
     */
    public void saveBitmapToDefaultPictureDirectory(final Bitmap bitmap, final Bitmap.CompressFormat format, final SaveCallback callback, final ErrorCallback errorCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ImageUtils_.super.saveBitmapToDefaultPictureDirectory(bitmap, format, callback, errorCallback);
                } catch (Throwable e) {
                    // A throwable that escapes the base method goes to the default uncaught
                    // exception handler, not to errorCallback.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void saveBitmapToTempFile(final Bitmap bitmap, final Bitmap.CompressFormat format, final SaveCallback callback, final ErrorCallback errorCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ImageUtils_.super.saveBitmapToTempFile(bitmap, format, callback, errorCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The base save methods call saveToFile on this object, so they land here and queue a second
     * background task instead of writing in the same task.
     */
    public void saveToFile(final Bitmap bitmap, final Bitmap.CompressFormat format, final File file, final SaveCallback callback, final ErrorCallback errorCallback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ImageUtils_.super.saveToFile(bitmap, format, file, callback, errorCallback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
