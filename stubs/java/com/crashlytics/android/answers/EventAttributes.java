// Stand-in for Answers' event attributes (served by no registry here): a map of string pairs.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventAttributes {

    private final Map<String, String> attributes = new LinkedHashMap<>();

    public EventAttributes put(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
