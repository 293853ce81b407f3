/*
 * Checks that bus events and direct analytics calls end up as FlurryAgent events with the expected
 * names and parameters. Each test wraps its actions in logged, which notes how many events
 * FlurryAgent's static list already holds, runs the action, and copies out only the events added
 * since. That way events left by earlier tests in the same JVM do not count. The first test posts
 * fourteen bus events, compares the resulting names in order and spot-checks three events'
 * parameters. The second calls the application's analytics object directly.
 */
package com.veldeno.henshincamera.utils;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.veldeno.henshincamera.HenshinCameraApplication;
import com.veldeno.henshincamera.data.BannerItem;
import com.veldeno.henshincamera.data.Category;
import com.veldeno.henshincamera.data.Item;
import com.veldeno.henshincamera.event.BannerShowEvent;
import com.veldeno.henshincamera.event.BannerSwipeEvent;
import com.veldeno.henshincamera.event.BannerTapEvent;
import com.veldeno.henshincamera.event.CategoryLinkTapEvent;
import com.veldeno.henshincamera.event.CategoryListShowEvent;
import com.veldeno.henshincamera.event.LoadFromGalleryEvent;
import com.veldeno.henshincamera.event.MoreHenshinEvent;
import com.veldeno.henshincamera.event.OpenLayerListEvent;
import com.veldeno.henshincamera.event.SaveEvent;
import com.veldeno.henshincamera.event.SelectCategoryEvent;
import com.veldeno.henshincamera.event.SelectEraserEvent;
import com.veldeno.henshincamera.event.SelectItemEvent;
import com.veldeno.henshincamera.event.ShareEvent;
import com.veldeno.henshincamera.event.TakePictureEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.veldeno.henshincamera.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app posts on its bus and what the eraser reports reach Flurry. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * The sublist is copied because a subList view of the shared list becomes invalid once
     * anything else is added to that list. With 3 events already logged and 14 added, the copy
     * holds entries 3 to 16.
     */
    private static List<FlurryAgent.Event> logged(Runnable action) {
        int from = FlurryAgent.getEvents().size();
        action.run();
        return new ArrayList<>(FlurryAgent.getEvents().subList(from, FlurryAgent.getEvents().size()));
    }

    @After
    public void tearDown() throws Exception {
        Host.reset();
    }

    @Test
    public void everyBusEventIsLogged() {
        final BannerItem banner = new BannerItem();
        banner.id = "banner_monsters";
        final Category category = new Category();
        category.id = "monsters";
        category.linkUrl = "http://example.com/monsters";
        final Item item = new Item();
        item.id = "monster_horns";
        final CustomEventBus bus = CustomEventBus_.getInstance_(RuntimeEnvironment.getApplication());
        List<FlurryAgent.Event> events = logged(new Runnable() {
            @Override
            public void run() {
                // The posting order matches the order of the expected names below, so the event
                // posted at position i yields name i. The parameter checks rely on this: index 2
                // is the BannerTapEvent, 5 the CategoryLinkTapEvent and 8 the ShareEvent.
                for (Object event : new Object[]{new CategoryListShowEvent(), new BannerShowEvent(banner),
                        new BannerTapEvent(banner), new BannerSwipeEvent(), new SelectCategoryEvent(category, null),
                        new CategoryLinkTapEvent(category), new SelectItemEvent(item), new SaveEvent(),
                        new ShareEvent(new Intent().setComponent(new ComponentName("com.example.chat", "com.example.chat.Share"))),
                        new TakePictureEvent(), new LoadFromGalleryEvent(), new MoreHenshinEvent(),
                        new OpenLayerListEvent(), new SelectEraserEvent()}) {
                    bus.post(event);
                }
            }
        });
        List<String> names = new ArrayList<>();
        for (FlurryAgent.Event event : events) {
            names.add(event.name);
        }
        // Comparing the whole list also asserts that each posted event logs exactly one Flurry
        // event and that nothing else is logged meanwhile, since an extra or missing entry shifts
        // every later name.
        assertEquals(Arrays.asList("トップ表示", "バナー表示", "バナータップ", "バナースワイプ", "カテゴリー選択",
                "テキストリンクタップ", "アイテム選択", "保存", "共有", "写真を撮影", "ギャラリーから読み込み", "もっと変身！",
                "レイヤーリスト表示", "消しゴム選択"), names);
        assertEquals("banner_monsters", events.get(2).parameters.get("id"));
        assertEquals("http://example.com/monsters", events.get(5).parameters.get("url"));
        // The service parameter is the component in package/class form, with the class name
        // written out in full rather than shortened.
        assertEquals("com.example.chat/com.example.chat.Share", events.get(8).parameters.get("service"));
    }

    @Test
    public void analyticsEventPassesItsValuesOn() {
        final HenshinCameraApplication app = (HenshinCameraApplication) RuntimeEnvironment.getApplication();
        List<FlurryAgent.Event> events = logged(new Runnable() {
            @Override
            public void run() {
                // The action argument becomes the Flurry event name, while category, label and
                // value go into the parameters; the long 1L arrives as the string "1".
                app.analytics.event("User action", "Select eraser", "label", 1L);
            }
        });
        assertEquals(1, events.size());
        assertEquals("Select eraser", events.get(0).name);
        assertEquals("User action", events.get(0).parameters.get("category"));
        assertEquals("label", events.get(0).parameters.get("label"));
        assertEquals("1", events.get(0).parameters.get("value"));
    }
}
