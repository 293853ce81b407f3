/*
 * Checks that a GCM receive broadcast carrying title, content and url extras posts a notification.
 * Tapping it opens the url with ACTION_VIEW, or starts Splash_ when no url is given. A push
 * without a title or without content posts nothing. setUp runs Host.boot and Host.install before
 * looking up the application and its NotificationManager, and tearDown calls Host.reset.
 */
package com.veldeno.henshincamera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.veldeno.henshincamera.Splash_;
import com.veldeno.henshincamera.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes become notifications (StartTest sees the registration at the first start). */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.install();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    private Notification push(String title, String content, String url) {
        // Cancelling first means a leftover notification from an earlier push cannot be returned
        // in place of this one, which would break the null checks below.
        nm.cancelAll();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("title", title).putExtra("content", content).putExtra("url", url));
        // Idling the main looper delivers the broadcast, and runs whatever the receiver posts to
        // the main thread, before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only a notification posted with id 0 and no tag is found here; anything else reads as
        // null.
        return shadowOf(nm).getNotification(0);
    }

    @Test
    public void pushWithTitleAndContentShowsNotification() {
        Notification withUrl = push("Sale", "Crowns half price", "http://example.com/sale");
        assertEquals("Sale", shadowOf(withUrl).getContentTitle().toString());
        assertEquals("Crowns half price", shadowOf(withUrl).getContentText().toString());
        Intent open = shadowOf(withUrl.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("http://example.com/sale"), open.getData());

        Notification withoutUrl = push("Hello", "New monsters", null);
        assertEquals(Splash_.class.getName(), shadowOf(withoutUrl.contentIntent).getSavedIntent().getComponent().getClassName());

        assertNull(push(null, "No title", null));
        assertNull(push("No content", null, null));
    }
}
