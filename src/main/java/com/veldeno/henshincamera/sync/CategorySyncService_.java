/*
 * Wires the sync service's dependencies and turns an intent into a call to exec. init_ fills the
 * alarm manager, API and DAO fields before the base onCreate runs. onHandleIntent calls exec only
 * for the exec action and only when the intent carries extras, reading the notification flag from
 * them. IntentBuilder_ builds such an intent, setting the action and the flag together.
 */
package com.veldeno.henshincamera.sync;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.data.CategoryDAO_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class CategorySyncService_ extends CategorySyncService {

    public final static String SHOW_NOTIFICATION_EXTRA = "showNotification";
    public final static String ACTION_EXEC = "exec";

    public static CategorySyncService_.IntentBuilder_ intent(Context context) {
        return new CategorySyncService_.IntentBuilder_(context);
    }

    private void init_() {
        alarmManager = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
        api = HenshinAPIS3_.getInstance_(this);
        dao = CategoryDAO_.getInstance_(this);
    }

    @Override
    public void onCreate() {
        // The fields are assigned before super.onCreate, so they are ready before any intent is
        // handled.
        init_();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String action = intent.getAction();
        if (ACTION_EXEC.equals(action)) {
            final Bundle extras_ = intent.getExtras();
            // An exec intent with no extras is dropped without a call. If extras exist but the key
            // is missing, getBoolean returns false.
            if (extras_!= null) {
                boolean showNotification = extras_.getBoolean(SHOW_NOTIFICATION_EXTRA);
                super.exec(showNotification);
            }
        }
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<CategorySyncService_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, CategorySyncService_.class);
        }

        /**
         * The action and the flag are set together, so an intent built here always passes both
         * checks in onHandleIntent.
         */
        public CategorySyncService_.IntentBuilder_ exec(boolean showNotification) {
            action(ACTION_EXEC);
            super.extra(SHOW_NOTIFICATION_EXTRA, showNotification);
            return this;
        }
    }

}
