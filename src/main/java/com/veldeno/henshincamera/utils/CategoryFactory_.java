/*
 * Supplies one shared CategoryFactory built from the application context, with its API client and
 * item DAO taken from their own shared instances. fromFavorite and fromHistory return at once and
 * run the inherited body on BackgroundExecutor, so the DAO is read off the calling thread. That
 * body ends in notify, which here is posted to the UI thread, so the listener's onCreate for these
 * two methods runs on the UI thread. A Throwable from the background work goes to the default
 * uncaught exception handler instead of staying inside the executor.
 */
package com.veldeno.henshincamera.utils;

import android.content.Context;

import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.data.Category;
import com.veldeno.henshincamera.data.ItemDAO_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryFactory_ extends CategoryFactory {
    private static CategoryFactory_ instance_;
    private Context context_;

    private CategoryFactory_(Context context) {
        context_ = context;
    }

    public static CategoryFactory_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new CategoryFactory_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    /**
     * Fields are set before any method can use them. ctx is needed by the inherited builders to
     * look up the title and description strings.
     */
    private void init_() {
        api = HenshinAPIS3_.getInstance_(context_);
        dao = ItemDAO_.getInstance_(context_);
        ctx = context_;
    }

    @Override
    void notify(final Category category, final CategoryFactory.CategoryListener listener) {
        // Hands the listener call to the UI thread with no delay, since the caller is a background
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CategoryFactory_.super.notify(category, listener);
            }
        }, 0L);
    }

    @Override
    public void fromFavorite(final CategoryFactory.CategoryListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CategoryFactory_.super.fromFavorite(listener);
                } catch (Throwable e) {
                    // The failure is reported through the default handler. Because the exception
                    // left the inherited body before notify, the listener is not called.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void fromHistory(final CategoryFactory.CategoryListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CategoryFactory_.super.fromHistory(listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
