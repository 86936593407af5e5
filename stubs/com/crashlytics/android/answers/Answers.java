/*
 * Unlike the real Answers, which sends events, logCustom writes each one to the log under the tag
 * Answers as its name and attributes.
 */
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for the Answers kit, which is not served: logCustom writes each event to the log
 * instead of sending it.
 */
public class Answers {
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.name + " " + event.attributes);
    }
}
