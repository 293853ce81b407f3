/*
 * A singleton bean shared across the app. Each call to event sends the same three attributes to
 * both services, so an event carries identical fields in each.
 */
package com.veldeno.henshincamera.utils;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.EventAttributes;
import com.flurry.android.FlurryAgent;
import com.veldeno.henshincamera.HenshinCameraApplication;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Logs category/action/label/value events to Flurry and Answers, under the action's name.
 */
@EBean(scope = EBean.Scope.Singleton)
public class AnalyticsUtils {
    @App
    HenshinCameraApplication app;

    @RootContext
    Context ctx;

    @AfterInject
    void init() {
        // Flurry and Answers are started by FlurryUtils and the Application; nothing to set up.
    }

    public void event(String category, String action, String label, long value) {
        Map<String, String> params = new HashMap<>();
        params.put("category", category);
        params.put("label", label);
        // The value is sent as text, so 42 becomes "42". The action is left out of the attributes
        // because it is the event's name.
        params.put("value", String.valueOf(value));

        // Answers needs its own EventAttributes type, so the map is copied over entry by entry,
        // giving both services the same keys and values.
        EventAttributes attributes = new EventAttributes();
        for (Map.Entry<String, String> e : params.entrySet()) {
            attributes.put(e.getKey(), e.getValue());
        }

        // Flurry is called first, then Answers, with the same event name.
        FlurryAgent.logEvent(action, params);
        Answers.getInstance().logEvent(action, attributes);
    }
}
