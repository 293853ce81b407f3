/*
 * Robolectric tests for the category sync service. It runs once at the app's start, which setUp
 * waits for, and again from its scheduled alarm or a direct exec intent. Every run ends with a
 * sync-complete broadcast: waitForSync clears old broadcasts and then polls for it, notice reads
 * notification 1, and stored renders the rows sorted by sort order as "id order". The tests alter
 * local rows with change, then check which categories the server data creates, updates or deletes,
 * and what notice text is posted, if any.
 */
package com.veldeno.henshincamera.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.data.Category;
import com.veldeno.henshincamera.data.CategoryDAO;
import com.veldeno.henshincamera.data.CategoryDAO_;
import com.veldeno.henshincamera.host.Host;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The category sync, from the app's start and from its hourly alarm. */
@RunWith(RobolectricTestRunner.class)
public class CategorySyncServiceTest {

    private Application app;
    private CategoryDAO dao;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.install();
        app = RuntimeEnvironment.getApplication();
        dao = CategoryDAO_.getInstance_(app);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitForSync(); // the start's exec(false)
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    @Test
    public void startSyncStoresServerCategoriesInOrderWithoutNotice() {
        assertEquals("[monsters 0, travel 1, premium 2]", stored());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(syncCompleted());
    }

    @Test
    public void alarmSyncDeletesCreatesUpdatesAndNotifies() throws Exception {
        // Sets up one case of each kind: monsters is missing locally, travel has an older
        // updated_at, premium gets a changed title and order that must survive the sync, and gone
        // exists only locally and must be deleted.
        dao.delete("monsters");
        change("travel", "Old travel", "2015-01-01 00:00:00", 7);
        change("premium", "Kept", "2016-04-01 10:00:00", 9);
        Category gone = new Category();
        gone.id = "gone";
        gone.updatedAt = "2016-01-01 00:00:00";
        dao.create(gone);

        // Fires the PendingIntent of the next scheduled alarm, as the hourly alarm would.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        waitForSync();
        // Updated on updated_at alone: premium keeps its local title and order.
        assertEquals("[monsters 0, travel 1, premium 9]", stored());
        assertEquals("Travel", dao.findById("travel").title);
        assertEquals("Kept", dao.findById("premium").title);
        // Only monsters was created, so the single-category new notice names it; an alarm run
        // posts a notice.
        assertEquals(app.getString(R.string.notify_new_category_one, "Monsters"), notice());
    }

    @Test
    public void noticeTextFollowsCounts() {
        // An updated_at that differs from the server's marks a row for update. Two marked rows
        // give the multi text naming Travel with count 2, and one marked row gives the single
        // text.
        change("travel", "Travel", "old", 1);
        change("premium", "Premium", "old", 2);
        assertEquals(app.getString(R.string.notify_update_category_multi, "Travel", 2), sync(false));
        change("premium", "Premium", "old", 2);
        assertEquals(app.getString(R.string.notify_update_category_one, "Premium"), sync(false));
        dao.delete("travel");
        assertNull(sync(false)); // a new category alone is told only with showNotification
        for (String id : new String[]{"monsters", "travel"}) {
            dao.delete(id);
        }
        // With two categories missing and showNotification true, the multi new text names Monsters
        // with count 2.
        assertEquals(app.getString(R.string.notify_new_category_multi, "Monsters", 2), sync(true));
    }

    @Test
    public void failedFetchOnlyLogs() throws Exception {
        dao.delete("monsters");
        String before = stored();
        int closed;
        // Binding a socket to port 0 and closing it yields a local port with nothing listening, so
        // the category fetch fails. The sync must then leave the stored rows unchanged and send no
        // completion broadcast.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            sync(true);
        } finally {
            // Runs even if the sync throws, so later steps start from a booted Host.
            Host.boot();
        }
        assertEquals(before, stored());
        assertFalse(syncCompleted());
    }

    private String sync(boolean showNotification) {
        // Cancelling first means a null result shows that this run posted nothing.
        nm.cancelAll();
        CategorySyncService_.intent(app).exec(showNotification).start();
        waitForSync();
        return notice();
    }

    /** Settles until sync_complete is sent, or for about 5 s (the first request takes longer than a settle). */
    private void waitForSync() {
        // Clearing old broadcasts stops a completion from an earlier sync from ending the wait.
        shadowOf(app).clearBroadcastIntents();
        Host.settle();
        // Stops as soon as the completion broadcast appears.
        for (int i = 0; i < 25 && !syncCompleted(); i++) {
            Host.settle(200);
        }
    }

    private String notice() {
        Notification notification = shadowOf(nm).getNotification(1);
        // Null when notification 1 was not posted; otherwise the text extra of that notification.
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private boolean syncCompleted() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (CategorySyncService.ACTION_SYNC_COMPLETE.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private void change(String id, String title, String updatedAt, int sortOrder) {
        Category category = dao.findById(id);
        category.title = title;
        category.updatedAt = updatedAt;
        category.sortOrder = sortOrder;
        dao.update(category);
    }

    private String stored() {
        List<String> rows = new ArrayList<>();
        List<Category> categories = dao.queryForAll();
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category a, Category b) {
                return a.sortOrder - b.sortOrder;
            }
        });
        for (Category category : categories) {
            // Each row renders as "id order", e.g. "travel 1", to match the expected strings.
            rows.add(category.id + " " + category.sortOrder);
        }
        return rows.toString();
    }
}
