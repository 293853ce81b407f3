/*
 * Opens the app's henshincamera links as ACTION_VIEW intents and checks which screen each one
 * reaches. A category link shows its category and records an app-index view, while an unknown
 * category closes. An item link records the item in history, starts the camera with it and
 * finishes. Old open?path= links start one intent for the matching new link, or none when the path
 * is missing. Host is set up before each test and reset after it.
 */
package com.veldeno.henshincamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.AppIndexApi;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.data.ItemDAO_;
import com.veldeno.henshincamera.host.Host;
import com.veldeno.henshincamera.top.CategoryDetailsActivity_;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's links, each resolved through the manifest's filters. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.install();
        Host.settle();
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    /**
     * T is inferred from the variable the caller assigns to, so a link that opens a different
     * activity fails there with a ClassCastException.
     */
    private static <T extends Activity> T open(String link) {
        return Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void categoryLinkShowsThatCategoryAndAFailedLoadCloses() {
        CategoryDetailsActivity_ details = open("henshincamera://category?id=travel");
        Host.settle();
        assertEquals("Travel", ((TextView) details.findViewById(R.id.category_title)).getText().toString());
        List<AppIndexApi.View> views = AppIndex.AppIndexApi.getViews();
        // App-index views accumulate, so the last one recorded is the one this screen reported.
        assertEquals("android-app://com.veldeno.henshincamera/henshincamera/category?id=travel",
                views.get(views.size() - 1).appUri.toString());

        // An id the data does not know leaves the screen nothing to show, so it must be finishing.
        CategoryDetailsActivity_ missing = open("henshincamera://category?id=nowhere");
        Host.settle();
        assertTrue(missing.isFinishing());
    }

    @Test
    public void itemLinkSavesToHistoryAndOpensCamera() {
        Activity link = open("henshincamera://item?id=monster_horns");
        assertTrue(link instanceof ItemActivity_);
        Host.settle();
        // The newest history entry comes first.
        List<Item> history = ItemDAO_.getInstance_(link).histories();
        assertEquals("monster_horns", history.get(0).id);
        Intent camera = shadowOf(link).getNextStartedActivity();
        assertEquals(CameraActivity_.class.getName(), camera.getComponent().getClassName());
        assertEquals("monster_horns", ((Item) camera.getSerializableExtra(CameraActivity_.ITEM_EXTRA)).id);
        assertTrue(link.isFinishing());
    }

    @Test
    public void oldLinksOpenTheNewOnes() {
        // A path to a category's JSON becomes exactly one started intent, which must itself open
        // the category screen.
        Activity old = open("henshincamera://open?path=categories/travel/category.json");
        assertTrue(old instanceof OldUriActivity_ && old.isFinishing());
        List<Intent> started = Host.startedActivities(old);
        assertEquals(1, started.size());
        assertTrue(Host.launch(started.get(0)) instanceof CategoryDetailsActivity_);

        old = open("henshincamera://open?path=items/monster_horns/item.json");
        started = Host.startedActivities(old);
        assertEquals(1, started.size());
        // A path to an item's JSON is rewritten as the item link with the item's id.
        assertEquals(Uri.parse("henshincamera://item?id=monster_horns"), started.get(0).getData());
        assertTrue(Host.launch(started.get(0)) instanceof ItemActivity_);

        old = open("henshincamera://open");
        // With no path, the activity finishes without starting anything.
        assertTrue(old.isFinishing() && Host.startedActivities(old).isEmpty());
    }
}
