/*
 * Tests the main menu's buttons and the tutorial that opens by itself on the first launch. It
 * checks the events that the Answers stub and the Fabric stub write to Robolectric's log. logged,
 * lastEvent and assertEvent read that log and are shared with the other test classes. Every launch
 * goes through StartTest, so the menu is reached through the splash as on a device.
 */
package com.norderex.policeacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The messages that a log tag holds, in order. */
    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps every message in the order it was logged, and this keeps only the text
        // of each one.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    static String lastEvent() {
        List<String> events = logged("Answers");
        // If no event was logged, get throws instead of returning null.
        return events.get(events.size() - 1);
    }

    /** Checks the last event that Answers logged: its name and, if given, one attribute. */
    static void assertEvent(String name, String attribute) {
        String event = lastEvent();
        assertTrue(event, event.startsWith(name + " {"));
        // The attribute must follow "{" or a space and be followed by "," or "}", so "index=1"
        // matches "{index=1}" but not "{index=12}".
        assertTrue(event, attribute == null || event.matches(".*[{ ]" + attribute + "[,}].*"));
    }

    @Test
    public void menuButtonsOpenGameAndTutorialAndReportClicks() throws Exception {
        MainActivity menu = StartTest.openMenu();
        // One line per kit passed to Fabric.with, in the order the kits were passed.
        assertEquals(List.of("set up Crashlytics", "set up Answers"), logged("Fabric"));
        StartTest.next(menu); // the tutorial that the first launch opens

        menu.findViewById(R.id.new_game_button).performClick();
        assertEquals(GameActivity.class.getName(), StartTest.next(menu).getComponent().getClassName());
        assertEvent("new game click", null);

        menu.findViewById(R.id.tutorial_button).performClick();
        assertEquals(TutorialActivity.class.getName(), StartTest.next(menu).getComponent().getClassName());
        assertEvent("tutorial click", null);
        // The queue of started intents is now empty, so no click started anything extra.
        assertNull(StartTest.next(menu));
    }

    @Test
    public void tutorialOpensByItselfOnlyOnTheFirstLaunch() throws Exception {
        MainActivity first = StartTest.openMenu();
        Intent tutorial = StartTest.next(first);
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertFalse(DiagnosticsUtil.getTutorialPref(first, "tutorialSeen"));

        // Within one test, shared preferences last across activities, so the second launch sees
        // what the first one stored.
        MainActivity second = StartTest.openMenu();
        assertNull(StartTest.next(second));
    }
}
