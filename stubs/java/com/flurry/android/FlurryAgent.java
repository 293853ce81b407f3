// Stand-in for Flurry's agent (the served Flurry lacks init(Context, String) and setLogEnabled):
// keeps and logs the settings and events it is given.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** One logged event: its name, parameters (empty when none) and whether it is timed. */
    public static class Event {
        public final String name;
        public final Map<String, String> parameters;
        public final boolean timed;

        Event(String name, Map<String, String> parameters, boolean timed) {
            this.name = name;
            this.parameters = parameters;
            this.timed = timed;
        }
    }

    private static final String TAG = "FlurryAgent";
    /**
     * Events stay in this process-wide list, which nothing here clears; Flurry has no getEvents
     * and sends events off the device.
     */
    private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private static volatile boolean logEnabled = true;
    private static volatile boolean reportLocation = true;

    private FlurryAgent() {
    }

    public static void setReportLocation(boolean reportLocation) {
        FlurryAgent.reportLocation = reportLocation;
    }

    public static void setLogEnabled(boolean logEnabled) {
        FlurryAgent.logEnabled = logEnabled;
    }

    /**
     * Only logs; unlike Flurry, it starts no session and sends nothing.
     */
    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init for " + context.getPackageName() + " with key " + apiKey + ", report location " + reportLocation);
    }

    public static void logEvent(String eventName) {
        add(new Event(eventName, Collections.<String, String>emptyMap(), false));
    }

    public static void logEvent(String eventName, boolean timed) {
        add(new Event(eventName, Collections.<String, String>emptyMap(), timed));
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        add(new Event(eventName, new HashMap<>(parameters), false));
    }

    private static void add(Event event) {
        events.add(event);
        if (logEnabled) {
            Log.i(TAG, event.name + " " + event.parameters + (event.timed ? " (timed)" : ""));
        }
    }

    public static List<Event> getEvents() {
        return events;
    }
}
