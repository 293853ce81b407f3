package com.veldeno.henshincamera.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.table.TableUtils;
import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.data.DatabaseHelper;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopScreenTest {
    /** Activities started by a test; destroyed after it, so none stays on the shared event bus. */
    static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.install();
        // The DAO is an app-wide singleton that outlives each test's application: start empty.
        TableUtils.clearTable(OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(),
                DatabaseHelper.class).getConnectionSource(), Item.class);
        FlurryAgent.getEvents().clear();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        started.clear();
    }

    static <T extends Activity> T start(Intent intent) {
        @SuppressWarnings("unchecked")
        ActivityController<T> c = (ActivityController<T>) Robolectric.buildActivity(
                (Class<T>) classOf(intent), intent).setup();
        started.add(c);
        Host.settle();
        return c.get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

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
        assertEquals(3, tabs.getTabCount());
        assertEquals("Favorites", tabs.getTabAt(1).getText().toString());
        pager.setCurrentItem(2);
        assertEquals(2, tabs.getSelectedTabPosition());
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());

        RecyclerView list = (RecyclerView) main.findViewById(R.id.categories);
        assertEquals(3, list.getAdapter().getItemCount());
        TextView title = (TextView) list.getChildAt(0).findViewById(R.id.title);
        TextView description = (TextView) list.getChildAt(0).findViewById(R.id.description);
        assertEquals("Monsters", title.getText().toString());
        assertEquals("Horns and masks for a scary face.", description.getText().toString());
        ViewFlipper banner = (ViewFlipper) main.findViewById(R.id.view_flipper);
        assertEquals(2, banner.getChildCount());
    }
}
