/*
 * Tests the tutorial's 14 pages, reached through the first launch's menu. assertPage checks each
 * page in three ways: its image is the drawable named tutorial_NNN, its text is the string of the
 * same name, and the previous and next buttons are hidden at the ends. Each click must log an
 * event whose index attribute is a zero-based page number.
 */
package com.norderex.policeacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {
    TutorialActivity tutorial;

    void open() throws Exception {
        // The first launch of the menu starts the tutorial by itself, and next takes that intent.
        tutorial = (TutorialActivity) StartTest.open(StartTest.next(StartTest.openMenu()));
    }

    void click(int id) {
        tutorial.findViewById(id).performClick();
    }

    /** Checks that page n (from 1) shows its own image and text, and which buttons show. */
    void assertPage(int n) {
        // %03d pads the number to three digits, so page 7 becomes "tutorial_007".
        String name = String.format("tutorial_%03d", n);
        // getCreatedFromResId gives the resource the drawable was loaded from, so the check is by
        // resource name and not by pixels.
        int image = shadowOf(((ImageView) tutorial.findViewById(R.id.tutorial_imageview)).getDrawable()).getCreatedFromResId();
        assertEquals(name, tutorial.getResources().getResourceEntryName(image));
        String text = tutorial.getString(tutorial.getResources().getIdentifier(name, "string", tutorial.getPackageName()));
        assertEquals(text, ((TextView) tutorial.findViewById(R.id.tutorial_textview)).getText().toString());
        // Previous is hidden on page 1 and Next on page 14, and both stay in the layout as
        // INVISIBLE.
        assertEquals(n == 1 ? View.INVISIBLE : View.VISIBLE, tutorial.findViewById(R.id.tutorial_previous_button).getVisibility());
        assertEquals(n == 14 ? View.INVISIBLE : View.VISIBLE, tutorial.findViewById(R.id.tutorial_next_button).getVisibility());
    }

    @Test
    public void pagesWalkFromFirstToLastAndBackReportingEachClick() throws Exception {
        open();
        assertPage(1);
        for (int n = 2; n <= 14; n++) {
            click(R.id.tutorial_next_button);
            assertPage(n);
            // Moving to page n logs the new page's zero-based index, for example page 2 logs
            // index=1.
            MainActivityTest.assertEvent("next tutorial click", "index=" + (n - 1));
        }
        for (int n = 13; n >= 1; n--) {
            click(R.id.tutorial_previous_button);
            assertPage(n);
            MainActivityTest.assertEvent("previous tutorial click", "index=" + (n - 1));
        }
    }

    @Test
    public void finishClosesTheTutorialFromAnyPage() throws Exception {
        open();
        click(R.id.tutorial_next_button);
        click(R.id.tutorial_next_button);
        click(R.id.tutorial_finish_button);
        assertTrue(tutorial.isFinishing());
        // After two Next clicks the tutorial is on page 3, so the index is 2.
        MainActivityTest.assertEvent("finish tutorial click", "index=2");
    }
}
