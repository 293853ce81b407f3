/*
 * Follows the app from its first start to the top screen. Creating the application starts crash
 * reporting and analytics, records push registration, starts a category sync without a
 * notification and schedules an hourly alarm. The splash then waits, finishes once three
 * categories are stored and leads to the main screen with three tabs, the categories list and a
 * banner. The push part checks the two SNS calls the first start made through their log lines, and
 * that running onCreate again adds none.
 */
package com.veldeno.henshincamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.veldeno.henshincamera.data.CategoryDAO_;
import com.veldeno.henshincamera.host.Host;
import com.veldeno.henshincamera.sync.CategorySyncService_;
import com.veldeno.henshincamera.top.MainActivity_;

import io.fabric.sdk.android.Fabric;

import java.time.Duration;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's first start with push registration at the first start, and the top screen it leads to, from the
 * launcher as the README's start runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.install();
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    @Test
    public void applicationStartsServicesThenSplashOpensTopScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof HenshinCameraApplication_);
        assertNotNull(Fabric.getKit(Crashlytics.class));
        assertNotNull(Answers.getInstance());
        // The registered flag in the pushnotification preferences is what a later start checks
        // before registering again.
        assertTrue(app.getSharedPreferences("pushnotification", Context.MODE_PRIVATE).getBoolean("registered", false));

        Intent sync = shadowOf(app).peekNextStartedService();
        assertEquals(CategorySyncService_.class.getName(), sync.getComponent().getClassName());
        // The extra defaults to true here, so the assertion only passes if the sync was started
        // with it explicitly false.
        assertFalse(sync.getBooleanExtra(CategorySyncService_.SHOW_NOTIFICATION_EXTRA, true));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // The sync alarm repeats hourly on the elapsed-realtime clock.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());

        Splash_ splash = (Splash_) Host.launchApp();
        // After 400 ms the splash has not started anything yet; only after the settle has it
        // finished with the categories stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Host.settle();
        assertTrue(splash.isFinishing());
        assertEquals(3, CategoryDAO_.getInstance_(app).queryForAll().size());

        MainActivity_ main = Host.follow(splash);
        Host.settle();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // The third tab, at index 2, is the history tab.
        assertEquals(main.getString(R.string.nav_histories), tabs.getTabAt(2).getText().toString());

        RecyclerView categories = (RecyclerView) main.findViewById(R.id.categories);
        assertEquals(3, categories.getAdapter().getItemCount());
        TextView title = (TextView) categories.getChildAt(0).findViewById(R.id.title);
        assertEquals("Monsters", title.getText().toString());
        assertTrue(((ViewGroup) main.findViewById(R.id.banner_container)).getChildCount() > 0);

        // Push: the first start gave SNS an endpoint for the GCM token under the shipped
        // application and subscribed it to the shipped topic; a second start asks nothing.
        Properties push = new Properties();
        push.load(app.getAssets().open("pushnotification.properties"));
        // The test asks for the token itself with the same sender id, expecting the one the app
        // registered with.
        String token = GoogleCloudMessaging.getInstance(app).register(push.getProperty("gcm.senderId"));
        // The endpoint ARN is the application ARN with :app/ replaced by :endpoint/ and the token
        // appended after a slash.
        String endpoint = push.getProperty("aws.snsApplicationArn").replace(":app/", ":endpoint/") + "/" + token;
        List<ShadowLog.LogItem> sns = ShadowLog.getLogsForTag("AmazonSNSClient");
        assertEquals(2, sns.size());
        assertEquals("endpoint " + endpoint + " in ap-northeast-1", sns.get(0).msg);
        assertEquals("subscribed " + endpoint + " to " + push.getProperty("aws.snsTopicArn") + " by application",
                sns.get(1).msg);
        // Running onCreate again stands for a second start; with the registered flag already set,
        // the SNS log must still hold just the two entries.
        app.onCreate();
        Host.settle();
        assertEquals(2, ShadowLog.getLogsForTag("AmazonSNSClient").size());
    }
}
