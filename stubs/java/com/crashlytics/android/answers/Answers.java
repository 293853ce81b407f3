// Stand-in for the Answers kit (served by no registry here): keeps and logs the events it is given.
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Answers extends Kit {

    /** One logged event: its name and attributes (empty when none were given). */
    public static class Event {
        public final String name;
        public final Map<String, String> attributes;

        Event(String name, Map<String, String> attributes) {
            this.name = name;
            this.attributes = attributes;
        }
    }

    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    /** The Answers kit that Fabric was started with, or null before Fabric.with. */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, new EventAttributes());
    }

    public void logEvent(String eventName, EventAttributes attributes) {
        Map<String, String> copy = new LinkedHashMap<>(attributes.getAttributes());
        events.add(new Event(eventName, copy));
        Log.i("Answers", eventName + " " + copy);
    }

    public List<Event> getEvents() {
        return events;
    }
}
