/*
 * Creates and wires the single CategoryDAO: the first getInstance_ call builds it on the
 * application context, and init_ then sets the API bean, the context, an ORMLite helper and the
 * Category DAO; later calls return that same object.
 */
package com.veldeno.henshincamera.data;

import android.content.Context;
import android.util.Log;

import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CategoryDAO_
    extends CategoryDAO
{

    private Context context_;
    private DatabaseHelper databaseHelper_;
    private static CategoryDAO_ instance_;

    private CategoryDAO_(Context context) {
        context_ = context;
    }

    public static CategoryDAO_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clears the current view-change notifier while the instance is built and puts the
            // caller's notifier back afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is used, so the singleton holds no Activity.
            instance_ = new CategoryDAO_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        api = HenshinAPIS3_.getInstance_(context_);
        context = context_;
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            dao = new RuntimeExceptionDao<Category,String>(databaseHelper_.getDao(Category.class));
        } catch (SQLException e) {
            // If the DAO cannot be created, the error is only logged and dao stays null.
            Log.e("CategoryDAO_", "Could not create DAO dao", e);
        }
    }

}
