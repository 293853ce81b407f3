/*
 * Robolectric tests for the top screen. They cover the tabs kept in step with the pager, the
 * category list loaded by the root request, and the banner flipper's timing, fling and tap events.
 * They also cover the favorites and history tabs with their selection mode. setUp boots and
 * installs Host before each test and tearDown resets it; the static helpers start, fragment, top
 * and fetch are shared with CategoryDetailsTest. Bus registers itself on the app's event bus and
 * records banner show, tap and swipe events as strings for the assertions.
 */
package com.veldeno.henshincamera.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.api.HenshinAPIS3_;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.data.ItemDAO_;
import com.veldeno.henshincamera.event.BannerShowEvent;
import com.veldeno.henshincamera.event.BannerSwipeEvent;
import com.veldeno.henshincamera.event.BannerTapEvent;
import com.veldeno.henshincamera.host.Host;
import com.veldeno.henshincamera.utils.CustomEventBus_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopScreenTest {
    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.install();
    }

    /** Records what reaches the app's event bus. */
    public static class Bus {
        final List<Object> events = new ArrayList<>();

        Bus() {
            // Registers on construction, so it must be created before the screen starts to catch
            // the first show event.
            CustomEventBus_.getInstance_(RuntimeEnvironment.getApplication()).register(this);
        }

        public void onEvent(BannerShowEvent e) {
            events.add(e.banner.id);
        }

        public void onEvent(BannerTapEvent e) {
            events.add("tap " + e.banner.id);
        }

        public void onEvent(BannerSwipeEvent e) {
            events.add("swipe");
        }
    }

    private Bus bus;

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    /**
     * Launches through Host and settles once so pending work is done before assertions read the
     * activity.
     */
    static <T extends Activity> T start(Intent intent) {
        T activity = Host.launch(intent);
        Host.settle();
        return activity;
    }

    /**
     * Returns the first attached fragment of the given type, or null when there is none.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    static MainActivity top() {
        return start(MainActivity_.intent(RuntimeEnvironment.getApplication()).get());
    }

    @Test
    public void tabsFollowPagerAndCategoriesListRoot() {
        MainActivity main = top();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) main.findViewById(R.id.main);
        // Three tabs: moving the pager selects the matching tab, and selecting a tab moves the
        // pager.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Favorites", tabs.getTabAt(1).getText().toString());
        pager.setCurrentItem(2);
        assertEquals(2, tabs.getSelectedTabPosition());
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());

        RecyclerView list = (RecyclerView) main.findViewById(R.id.categories);
        // The list holds three categories, the first being Monsters, and the banner flipper holds
        // two banners.
        assertEquals(3, list.getAdapter().getItemCount());
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.title);
        TextView description = (TextView) list.getChildAt(0).findViewById(R.id.description);
        assertEquals("Monsters", title.getText().toString());
        assertEquals("Horns and masks for a scary face.", description.getText().toString());
        ViewFlipper banner = (ViewFlipper) main.findViewById(R.id.view_flipper);
        assertEquals(2, banner.getChildCount());
    }

    @Test
    public void categoriesLoadAgainAfterAPauseAndAFailedLoadSaysSo() throws Exception {
        // Paused while the root request is under way, then resumed.
        ActivityController<MainActivity_> screen;
        // The activity is set up and paused while its root request is stuck on this socket, which
        // accepts and never answers.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the request and never answers
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            screen = Robolectric.buildActivity(MainActivity_.class).setup().pause();
        }
        // After Host.boot, resuming must load the categories again, and all three arrive.
        Host.boot();
        screen.resume();
        Host.settle();
        assertEquals(3, fragment(screen.get(), CategoryListFragment.class).adapter.getItemCount());
        screen.pause().stop().destroy();

        // With a port nothing listens on, the load fails: the progress bar is gone and a toast
        // reports the failure.
        System.setProperty("http.proxyPort", "1"); // nothing listens there
        CategoryListFragment list = fragment(top(), CategoryListFragment.class);
        assertEquals(View.GONE, list.progress.getVisibility());
        assertEquals("The categories could not be loaded.", ShadowToast.getTextOfLatestToast());
    }

    private static void touch(View view, int action, long time, float x) {
        // Builds a touch at x with y fixed at 10 and no meta state, and recycles it after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void bannerFlipsOnTimeAndFlingAndOpensItsLinks() {
        bus = new Bus();
        MainActivity main = top();
        ViewFlipper banner = (ViewFlipper) main.findViewById(R.id.view_flipper);
        assertEquals(0, banner.getDisplayedChild());
        // Idling 5.1 s advances the flipper from the first banner to the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(1, banner.getDisplayedChild());
        // The first item is reported when the banner shows (later ones when their fade-in ends).
        assertEquals("banner_monsters", bus.events.get(0));

        // A leftward drag from x=400 to 200 within 20 ms moves the flipper from child 1 to child 0
        // and posts a swipe event.
        touch(banner, MotionEvent.ACTION_DOWN, 0, 400);
        touch(banner, MotionEvent.ACTION_MOVE, 10, 300);
        touch(banner, MotionEvent.ACTION_UP, 20, 200);
        assertEquals(0, banner.getDisplayedChild());
        assertTrue(bus.events.contains("swipe"));

        // Child 1 links outside the app, so a click opens a view intent. Child 0 links to the
        // monsters category, so a click opens details with that id. Both taps reach the bus.
        banner.setDisplayedChild(1);
        banner.performClick();
        Intent outside = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://example.com/", outside.getDataString());

        banner.setDisplayedChild(0);
        banner.performClick();
        Host.settle();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryDetailsActivity_.class.getName(), details.getComponent().getClassName());
        assertEquals("monsters", details.getStringExtra("id"));
        assertTrue(bus.events.containsAll(Arrays.asList("tap banner_outside", "tap banner_monsters")));
    }

    public static Item fetch(String id) {
        // The one-element array lets the anonymous listener hand back the response; the result
        // stays null if no response arrived during the settle.
        final Item[] item = new Item[1];
        HenshinAPIS3_.getInstance_(RuntimeEnvironment.getApplication()).item(id, new Response.Listener<Item>() {
            @Override
            public void onResponse(Item response) {
                item[0] = response;
            }
        }, null);
        Host.settle();
        return item[0];
    }

    /** Saves the items to history in this order, so the last is the newest. */
    private static void henshin(String... ids) {
        for (String id : ids) {
            ItemDAO_.getInstance_(RuntimeEnvironment.getApplication()).saveToHistory(fetch(id));
            Host.settle();
        }
    }

    /**
     * Finds the tab fragment by its type, failing the test when it isn't attached.
     */
    private static LocalItemDetailsFragment tab(MainActivity main, LocalItemDetailsFragment.Type type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LocalItemDetailsFragment && ((LocalItemDetailsFragment) f).type == type) {
                return (LocalItemDetailsFragment) f;
            }
        }
        throw new AssertionError(type + " tab not shown");
    }

    private static List<String> ids(LocalItemDetailsFragment tab) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < tab.grid.getCount(); i++) {
            ids.add(((Item) tab.grid.getItemAtPosition(i)).id);
        }
        return ids;
    }

    private static MainActivity tabs(int current) {
        // Moves the pager to the given page and settles so that tab's fragment exists.
        MainActivity main = top();
        ((ViewPager) main.findViewById(R.id.main)).setCurrentItem(current);
        Host.settle();
        return main;
    }

    @Test
    public void favoritesAndHistoryTabsListStoredItemsNewestFirst() {
        // History lists the newest first, travel_glasses before monster_horns. Saving
        // monster_horns again moves it to the front and adds no second entry.
        MainActivity main = tabs(1);
        henshin("monster_horns", "travel_glasses");
        assertEquals(Arrays.asList("travel_glasses", "monster_horns"), ids(tab(main, LocalItemDetailsFragment.Type.HISTORY)));
        henshin("monster_horns");
        assertEquals(Arrays.asList("monster_horns", "travel_glasses"), ids(tab(main, LocalItemDetailsFragment.Type.HISTORY)));
        ItemDAO_.getInstance_(RuntimeEnvironment.getApplication()).favorite(fetch("premium_star"));
        Host.settle();
        assertEquals(Arrays.asList("premium_star"), ids(tab(main, LocalItemDetailsFragment.Type.FAVORITE)));
    }

    private static void menu(LocalItemDetailsFragment tab, int id) {
        ActionMode mode = ReflectionHelpers.getField(tab, "actionMode");
        assertTrue(mode.getMenu().performIdentifierAction(id, 0));
        Host.settle();
    }

    @Test
    public void selectionModeFavoritesAndRemovesItems() {
        MainActivity main = tabs(2);
        henshin("monster_horns", "travel_glasses");
        LocalItemDetailsFragment history = tab(main, LocalItemDetailsFragment.Type.HISTORY);
        GridView grid = history.grid;
        // A long press enters selection mode with that item selected; after that, taps toggle an
        // item's selection.
        grid.getChildAt(0).performLongClick();
        Host.settle();
        assertTrue(history.isInSelectionMode());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.selected_overlay).getVisibility());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(((Item) grid.getItemAtPosition(1)).selected);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertFalse(((Item) grid.getItemAtPosition(1)).selected);
        menu(history, R.id.menu_select_all);
        assertTrue(((Item) grid.getItemAtPosition(1)).selected);

        // Favoriting both selected items ends selection mode, shows two toasts and makes two
        // download requests, so the favorites grid holds two items.
        menu(history, R.id.menu_add_to_favorites);
        assertFalse(history.isInSelectionMode());
        assertEquals(2, ShadowToast.shownToastCount());
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(2, shadowOf(downloads).getRequestCount());
        LocalItemDetailsFragment favorites = tab(main, LocalItemDetailsFragment.Type.FAVORITE);
        assertEquals(2, favorites.grid.getCount());

        // A long press on one favorite selects it alone, so deleting leaves one favorite.
        favorites.grid.getChildAt(0).performLongClick();
        menu(favorites, R.id.menu_delete_from_favorites);
        assertEquals(1, favorites.grid.getCount());

        // Child 0 is the newest history entry, travel_glasses, so deleting it leaves only
        // monster_horns.
        grid.getChildAt(0).performLongClick();
        menu(history, R.id.menu_delete_from_histories);
        assertEquals(Arrays.asList("monster_horns"), ids(history));
    }

    @Test
    public void historyKeepsTheNewestFiftyAndRemovalKeepsTheFavorite() {
        ItemDAO_ dao = ItemDAO_.getInstance_(RuntimeEnvironment.getApplication());
        Item horns = fetch("monster_horns");
        // After 51 saves only 50 entries remain.
        for (int i = 0; i < 51; i++) {
            Item item = new Item();
            item.id = "item" + i;
            dao.saveToHistory(item);
        }
        Host.settle();
        assertEquals(50, dao.histories().size());
        // A favorited item saved again becomes the newest history entry. Removing it from history
        // leaves it favorited and still stored.
        dao.favorite(horns);
        Host.settle();
        dao.saveToHistory(horns);
        Host.settle();
        assertEquals("monster_horns", dao.histories().get(0).id);
        dao.removeFromHistory(horns);
        Host.settle();
        assertFalse(dao.histories().contains(horns) || "monster_horns".equals(dao.histories().get(0).id));
        assertTrue(dao.isFavorited(horns) && dao.hasItem(horns));
    }
}
