/*
 * Unlike the real CustomEvent, keys and values pass unchecked into a TreeMap, so they log sorted
 * by key, like {count=3, ratio=0.5}.
 */
package com.crashlytics.android.answers;

import java.util.TreeMap;

/**
 * Stand-in for an Answers event, which is not served: a name and its attributes, kept for
 * Answers.logCustom to log.
 */
public class CustomEvent {
    final String name;
    final TreeMap<String, Object> attributes = new TreeMap<>();

    public CustomEvent(String name) {
        this.name = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public CustomEvent putCustomAttribute(String key, Number value) {
        attributes.put(key, value);
        return this;
    }
}
