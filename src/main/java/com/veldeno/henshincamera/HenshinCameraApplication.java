/*
 * Starts the app process: sets up crash reporting first, registers the device for push
 * notifications once per install, runs a category sync immediately, and schedules the same sync
 * hourly through AlarmManager. It also attaches an in-app billing helper to every activity's
 * lifecycle events. Each step runs on every process start except push registration, which a stored
 * flag guards.
 */
package com.veldeno.henshincamera;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.veldeno.henshincamera.sync.CategorySyncService_;
import com.veldeno.henshincamera.utils.AnalyticsUtils;
import com.veldeno.henshincamera.utils.FlurryUtils;
import com.veldeno.henshincamera.utils.PushNotificationUtils;
import com.veldeno.inappbilling.InAppBillingHelper;

import io.fabric.sdk.android.Fabric;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.SystemService;

@EApplication
public class HenshinCameraApplication extends Application {

    @Bean
    public AnalyticsUtils analytics;

    @Bean
    FlurryUtils flurry;

    @SystemService
    AlarmManager alarmManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set up before the other steps, so failures later in onCreate can be reported.
        Fabric.with(this, new Crashlytics(), new Answers());

        // Push通知
        SharedPreferences prefs = getSharedPreferences("pushnotification", Context.MODE_PRIVATE);
        // The flag is written only after registerDevice returns, so an exception there leaves it
        // false and registration is tried again on the next start.
        if (!prefs.getBoolean("registered", false)) {
            PushNotificationUtils.registerDevice(this, "pushnotification.properties");
            prefs.edit().putBoolean("registered", true).apply();
        }

        // 起動時にSyncServiceを呼ぶ
        CategorySyncService_.intent(this).exec(false).start();

        // CategorySyncを定期的に呼ぶAlarmの設定をする
        PendingIntent pendingIntent = PendingIntent.getService(this, 1,
                CategorySyncService_.intent(this).exec(true).get(), PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME does not wake the device, and the first run is one hour after startup.
        // The PendingIntent is rebuilt with the same request code on each start, so the earlier
        // alarm is replaced rather than stacked.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent);

        registerActivityLifecycleCallbacks(new InAppBillingHelper());
    }
}
