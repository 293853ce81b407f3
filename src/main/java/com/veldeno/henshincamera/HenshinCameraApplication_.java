package com.veldeno.henshincamera;

import android.app.AlarmManager;
import android.content.Context;

import com.veldeno.henshincamera.utils.AnalyticsUtils_;
import com.veldeno.henshincamera.utils.FlurryUtils_;

/**
 * Subclass of HenshinCameraApplication that keeps the running instance and fills its beans and
 * system service before the base onCreate runs. The manifest names this class.
 */
public final class HenshinCameraApplication_ extends HenshinCameraApplication {
    private static HenshinCameraApplication INSTANCE_;

    public static HenshinCameraApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        // Set first, since the beans created in init_ read it through getInstance().
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        alarmManager = ((AlarmManager) this.getSystemService(Context.ALARM_SERVICE));
        analytics = AnalyticsUtils_.getInstance_(this);
        flurry = FlurryUtils_.getInstance_(this);
    }
}
