/*
 * Turns application events into analytics events. Once injected, the instance registers itself on
 * the event bus, configures FlurryAgent and initializes it. After that, each onEvent overload maps
 * one event type to a fixed event name plus optional attributes. It passes them to log, which
 * sends them to Flurry and, except for a lone Boolean parameter, to Answers as well.
 */
package com.veldeno.henshincamera.utils;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.EventAttributes;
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
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class FlurryUtils {
    /**
     * Event names as they appear in both services' reports. Renaming one sends later events under
     * a different name.
     */
    private static final String EVENT_CATEGORY_LIST_SHOW = "トップ表示";
    private static final String EVENT_BANNER_SHOW = "バナー表示";
    private static final String EVENT_BANNER_TAP = "バナータップ";
    private static final String EVENT_BANNER_SWIPE = "バナースワイプ";
    private static final String EVENT_SELECT_CATEGORY = "カテゴリー選択";
    private static final String EVENT_TAP_CATEGORY_LINK = "テキストリンクタップ";
    private static final String EVENT_SELECT_ITEM = "アイテム選択";
    private static final String EVENT_SAVE = "保存";
    private static final String EVENT_SHARE = "共有";
    private static final String EVENT_TAKE_PICTURE = "写真を撮影";
    private static final String EVENT_LOAD_FROM_GALLERY = "ギャラリーから読み込み";
    private static final String EVENT_MORE_HENSHIN = "もっと変身！";
    private static final String EVENT_OPEN_LAYER_LIST = "レイヤーリスト表示";
    private static final String EVENT_SELECT_ERASER = "消しゴム選択";
    @Bean
    CustomEventBus eventBus;
    @RootContext
    Context context;

    @AfterInject
    void init() {
        // Registering first puts the handlers in place by the time init returns. The FlurryAgent
        // options are set before FlurryAgent.init is called.
        eventBus.register(this);

        // Set parameters.
        FlurryAgent.setReportLocation(false);
        FlurryAgent.setLogEnabled(false);

        // Init Flurry agent.
        FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
    }

    /**
     * Send event to Flurry analytics and Answers.
     *
     * @param eventName   Name of event.
     * @param eventParams Event parameters as alternating keys and values, or a single Boolean.
     */
    private static void log(String eventName, Object... eventParams) {
        // There are three parameter shapes. With none, the bare name goes to both services. A
        // single Boolean goes to Flurry only, as the logEvent flag. Anything else is read as
        // key-value pairs and sent to both.
        if (eventParams == null || eventParams.length == 0) {
            FlurryAgent.logEvent(eventName);
            Answers.getInstance().logEvent(eventName);
        } else {
            if (eventParams.length == 1 && eventParams[0] instanceof Boolean) {
                Boolean val = (Boolean) eventParams[0];
                FlurryAgent.logEvent(eventName, val);
            } else {
                EventAttributes attributes = new EventAttributes();

                Map<String, String> paramMap = new HashMap<>();
                // Pairs are taken only while a next element exists, so an unpaired trailing value
                // is dropped: with ("id", 3, "x") only id=3 is sent. Keys and values become
                // strings through toString.
                for (int i = 0; i < eventParams.length - 1; i += 2) {
                    paramMap.put(eventParams[i].toString(), eventParams[i + 1].toString());
                    attributes.put(eventParams[i].toString(), eventParams[i + 1].toString());
                }

                FlurryAgent.logEvent(eventName, paramMap);
                Answers.getInstance().logEvent(eventName, attributes);
            }
        }
    }

    public void onEvent(CategoryListShowEvent e) {
        log(EVENT_CATEGORY_LIST_SHOW);
    }

    public void onEvent(BannerShowEvent e) {
        // The banner id is sent under the attribute key "id".
        log(EVENT_BANNER_SHOW, "id", e.banner.id);
    }

    public void onEvent(BannerTapEvent e) {
        log(EVENT_BANNER_TAP, "id", e.banner.id);
    }

    public void onEvent(BannerSwipeEvent e) {
        log(EVENT_BANNER_SWIPE);
    }

    public void onEvent(SelectCategoryEvent e) {
        log(EVENT_SELECT_CATEGORY, "id", e.category.id);
    }

    public void onEvent(CategoryLinkTapEvent e) {
        // Two pairs give the category id and its link URL.
        log(EVENT_TAP_CATEGORY_LINK, "id", e.category.id, "url", e.category.linkUrl);
    }

    public void onEvent(SelectItemEvent e) {
        log(EVENT_SELECT_ITEM, "id", e.item.id);
    }

    public void onEvent(SaveEvent e) {
        log(EVENT_SAVE);
    }

    public void onEvent(ShareEvent e) {
        // The chosen share target is recorded as its component name flattened to the form
        // "package/class".
        log(EVENT_SHARE, "service", e.shareIntent.getComponent().flattenToString());
    }

    public void onEvent(TakePictureEvent e) {
        log(EVENT_TAKE_PICTURE);
    }

    public void onEvent(LoadFromGalleryEvent e) {
        log(EVENT_LOAD_FROM_GALLERY);
    }

    public void onEvent(MoreHenshinEvent e) {
        log(EVENT_MORE_HENSHIN);
    }

    public void onEvent(OpenLayerListEvent e) {
        log(EVENT_OPEN_LAYER_LIST);
    }

    public void onEvent(SelectEraserEvent e) {
        log(EVENT_SELECT_ERASER);
    }
}
