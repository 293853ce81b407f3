/*
 * A singleton ItemDAO, built once from the application context. It holds the download manager, the
 * API and event bus beans, and an ORMLite RuntimeExceptionDao for Item rows with String ids taken
 * from DatabaseHelper. The four history and favorite writes are moved onto BackgroundExecutor
 * tasks. They return at once, and any failure goes to the default uncaught-exception handler
 * instead of the caller.
 */
package com.veldeno.henshincamera.data;

import android.app.DownloadManager;
import android.content.Context;
import android.util.Log;

import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.utils.CustomEventBus_;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ItemDAO_
    extends ItemDAO
{

    private Context context_;
    private DatabaseHelper databaseHelper_;
    /**
     * Set by the first getInstance_ call and returned unchanged on every later call.
     */
    private static ItemDAO_ instance_;

    private ItemDAO_(Context context) {
        context_ = context;
    }

    /**
     * Created once with the application context, so no Activity is held.
     */
    public static ItemDAO_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current notifier during construction, so nothing created in init_
            // registers with a notifier a caller has installed, such as an Activity's during its
            // onCreate.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ItemDAO_(context.getApplicationContext());
            // instance_ is assigned before init_ runs, so a bean that asks for ItemDAO_ while it
            // is being built gets this same instance.
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        dlManager = ((DownloadManager) context_.getSystemService(Context.DOWNLOAD_SERVICE));
        api = HenshinAPIS3_.getInstance_(context_);
        eventBus = CustomEventBus_.getInstance_(context_);
        context = context_;
        // OpenHelperManager counts the users of the shared helper; this instance keeps its
        // reference for good.
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            // RuntimeExceptionDao rethrows SQL errors as unchecked exceptions, so the base-class
            // write methods need no checked handling.
            dao = new RuntimeExceptionDao<Item,String>(databaseHelper_.getDao(Item.class));
        } catch (SQLException e) {
            Log.e("ItemDAO_", "Could not create DAO dao", e);
        }
    }

    @Override
    public void saveToHistory(final Item item) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ItemDAO_.super.saveToHistory(item);
                } catch (Throwable e) {
                    // Any Throwable, including a runtime DAO error, is passed to the default
                    // handler together with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void removeFromHistory(final Item item) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ItemDAO_.super.removeFromHistory(item);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void favorite(final Item item) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ItemDAO_.super.favorite(item);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void unfavorite(final Item item) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ItemDAO_.super.unfavorite(item);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
