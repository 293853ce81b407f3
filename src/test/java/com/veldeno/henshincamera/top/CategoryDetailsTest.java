/*
 * Robolectric tests for the category details screen that opens from the top screen's category
 * list. They cover its banners, texts, link and fading toolbar, and what happens when a grid item
 * is tapped. A tap records the item in history and opens the camera; when the screen was started
 * with returnResult, it finishes with the item as its result instead. Locked items show why they
 * are locked: a watermark (only for callers), a location region, or a store price. They unlock
 * once a location fix falls inside the region or the store lists the SKU as owned. Each test
 * installs Host with the store it needs and reuses TopScreenTest's start and tearDown.
 */
package com.veldeno.henshincamera.top;

import static com.veldeno.henshincamera.top.TopScreenTest.fragment;
import static com.veldeno.henshincamera.top.TopScreenTest.start;
import static com.veldeno.henshincamera.top.TopScreenTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.veldeno.henshincamera.CameraActivity_;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.data.ItemDAO_;
import com.veldeno.henshincamera.event.CategoryLinkTapEvent;
import com.veldeno.henshincamera.host.Host;
import com.veldeno.henshincamera.host.StoreBillingService;
import com.veldeno.henshincamera.utils.CoordsUtils;
import com.veldeno.henshincamera.utils.CustomEventBus_;
import com.veldeno.henshincamera.utils.LocationUtils_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryDetailsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    @After
    public void tearDown() throws Exception {
        // Reuses TopScreenTest's teardown, which resets Host.
        new TopScreenTest().tearDown();
    }

    /**
     * id picks the category; with returnResult set, a picked item finishes the screen as its
     * result instead of opening the camera.
     */
    private static CategoryDetailsActivity details(String id, boolean returnResult) {
        return start(CategoryDetailsActivity_.intent(RuntimeEnvironment.getApplication()).id(id)
                .returnResult(returnResult).get());
    }

    private static GridView grid(Activity activity) {
        return (GridView) activity.findViewById(R.id.grid);
    }

    private static Item item(GridView grid, int position) {
        return (Item) grid.getAdapter().getItem(position);
    }

    private static void tap(GridView grid, int position) {
        // The position serves as both the child index and the row id, so the tapped item must be
        // among the grid's laid-out children.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Host.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Records the link taps that reach the app's event bus. */
    public static class LinkTaps {
        final List<String> ids = new ArrayList<>();

        /**
         * Called by the event bus for each link tap; records only the category id.
         */
        public void onEvent(CategoryLinkTapEvent e) {
            ids.add(e.category.id);
        }
    }

    @Test
    public void categoryRowOpensDetailsWithItsPartsAndFadingToolbar() {
        Host.install();
        MainActivity main = top();
        // Favoriting monster_horns first lets the grid show its favorited mark, while the second
        // item's mark stays invisible.
        ItemDAO_.getInstance_(app).favorite(TopScreenTest.fetch("monster_horns"));
        Host.settle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.categories);
        // The first row is Monsters, and tapping its container starts details with that id.
        list.getChildAt(0).findViewById(R.id.category_container).performClick();
        Host.settle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("monsters", intent.getStringExtra("id"));
        CategoryDetailsActivity details = start(intent);

        assertEquals(View.VISIBLE, details.findViewById(R.id.category_banner_container).getVisibility());
        ViewGroup oldBanner = (ViewGroup) details.findViewById(R.id.category_old_banner_container);
        assertEquals(View.VISIBLE, oldBanner.getVisibility());
        assertEquals(2, ((ViewGroup) oldBanner.findViewById(R.id.view_flipper)).getChildCount());
        assertEquals("Monsters", text(details, R.id.category_title));
        assertEquals("Horns and masks for a scary face.", text(details, R.id.category_description));
        assertEquals("(c) Monster Makers", text(details, R.id.category_copyright));
        GridView grid = grid(details);
        assertEquals(2, grid.getCount());
        assertEquals("monster_horns", item(grid, 0).id);
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.favorited).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.favorited).getVisibility());
        // Unlocked here because this screen was not started for a result; for a caller the same
        // item is locked, as watermarkItemLocksOnlyForACaller checks.
        assertFalse(item(grid, 1).locked);

        LinkTaps taps = new LinkTaps();
        CustomEventBus_.getInstance_(app).register(taps);
        TextView link = (TextView) details.findViewById(R.id.category_link);
        assertEquals("Monster makers", link.getText().toString());
        // One click both posts the link event with the category and opens the link as a view
        // intent.
        link.performClick();
        assertEquals(Collections.singletonList("monsters"), taps.ids);
        Intent opened = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com/makers", opened.getDataString());

        View toolbar = details.findViewById(R.id.toolbar);
        // The toolbar starts hidden; after a 40-pixel scroll it is visible with an alpha strictly
        // between 0 and 1.
        assertEquals(View.GONE, toolbar.getVisibility());
        View scroll = details.findViewById(R.id.scrollView);
        scroll.scrollTo(0, 40);
        // What the window does on its next frame after a scroll (Robolectric's draws skip it).
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertTrue(toolbar.getAlpha() > 0f && toolbar.getAlpha() < 1f);
    }

    @Test
    public void pickedItemGoesToHistoryAndCameraOrBackToCaller() {
        Host.install();
        CategoryDetailsActivity details = details("monsters", false);
        GridView grid = grid(details);
        // Position 1 is monster_mask: picking it makes it the newest history entry and passes it
        // to the camera as the "item" extra.
        tap(grid, 1);
        Intent camera = shadowOf(details).getNextStartedActivity();
        assertEquals(CameraActivity_.class.getName(), camera.getComponent().getClassName());
        assertEquals("monster_mask", ((Item) camera.getSerializableExtra("item")).id);
        assertEquals("monster_mask", ItemDAO_.getInstance_(app).histories().get(0).id);

        // The same category started for a result: the tap finishes the screen with RESULT_OK and
        // the picked item.
        CategoryDetailsActivity caller = details("monsters", true);
        tap(grid(caller), 0);
        assertTrue(caller.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultCode());
        assertEquals("monster_horns", ((Item) shadowOf(caller).getResultIntent().getSerializableExtra("item")).id);
    }

    @Test
    public void watermarkItemLocksOnlyForACaller() {
        Host.install();
        CategoryDetailsActivity caller = details("monsters", true);
        GridView grid = grid(caller);
        // For a caller the watermark item is locked; tapping it shows the watermark dialog and the
        // screen stays open.
        assertTrue(item(grid, 1).locked);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.locked).getVisibility());
        tap(grid, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.watermark_required_message), shadowOf(dialog).getMessage().toString());
        assertFalse(caller.isFinishing());
    }

    /**
     * Feeds a GPS fix stamped with the current wall and elapsed times, checks that LocationUtils
     * now reports it, then idles the main looper for two seconds.
     */
    private void giveFix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Host.settle();
        assertEquals(lat, LocationUtils_.getInstance_(app).getLocation().getLatitude(), 1e-9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void locationItemUnlocksOnlyInsideItsRegion() {
        Host.install();
        CategoryDetailsActivity details = details("travel", false);
        GridView grid = grid(details);
        assertTrue(item(grid, 0).locked);
        tap(grid, 0);
        String message = app.getString(R.string.location_item_message, "Tokyo Tower");
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();

        // This fix lies outside the item's region, so the tap repeats the dialog, the item stays
        // locked and no activity starts.
        giveFix(35.68, 139.76);
        tap(grid, 0);
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(item(grid, 0).locked);
        assertTrue(Host.startedActivities(details).isEmpty());

        // distanceIsHubenyInMetres measures about 57 m from this point to 35.6586, 139.7454. This
        // fix falls inside the region, so the tap unlocks the item, toasts and opens the camera.
        giveFix(35.6590, 139.7450);
        tap(grid, 0);
        assertFalse(item(grid, 0).locked);
        assertEquals(app.getString(R.string.item_unlocked), ShadowToast.getTextOfLatestToast());
        assertEquals(CameraActivity_.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void distanceIsHubenyInMetres() {
        // One degree of latitude at the equator is about 110574 m, checked within 2 m; the second
        // case, a short hop of about 57.3 m, is checked within 1 m.
        assertEquals(110574, CoordsUtils.calcDistHubeny(0, 0, 1, 0), 2);
        assertEquals(57.3, CoordsUtils.calcDistHubeny(35.6586, 139.7454, 35.6590, 139.7450), 1);
    }

    @Test
    public void pricedItemShowsStorePriceAndStaysLockedUnpaid() {
        Host.install();
        CategoryDetailsActivity details = details("premium", false);
        GridView grid = grid(details);
        assertTrue(item(grid, 0).locked);
        assertFalse(item(grid, 1).locked);
        TextView purchase = (TextView) details.findViewById(R.id.category_purchase);
        assertEquals(View.VISIBLE, purchase.getVisibility());
        // The purchase label shows the store price. Unpaid, the first item stays locked and opens
        // nothing when tapped; the second item is not locked.
        assertEquals("$0.99", purchase.getText().toString());
        tap(grid, 0);
        assertTrue(item(grid, 0).locked);
        assertTrue(Host.startedActivities(details).isEmpty());
    }

    /** The store's answer for a user who owns the crown; lives among the tests only. */
    static class CrownOwner extends StoreBillingService {
        @Override
        protected List<String> ownedSkus() {
            return Arrays.asList("henshin.premium.crown");
        }
    }

    @Test
    public void ownedPurchaseUnlocksPricedItem() {
        // CrownOwner makes the store list the crown SKU as owned, so the first premium item is
        // unlocked and a tap opens the camera.
        Host.install(new CrownOwner());
        CategoryDetailsActivity details = details("premium", false);
        GridView grid = grid(details);
        assertFalse(item(grid, 0).locked);
        tap(grid, 0);
        assertEquals(CameraActivity_.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }
}
