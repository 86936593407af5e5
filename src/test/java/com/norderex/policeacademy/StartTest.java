/*
 * Starts the app as Android does under Robolectric, and other test classes reuse its helpers to
 * reach every screen. launch gets the launcher intent from the package manager, and open builds
 * and sets up whatever activity an intent names, then prints its visible texts. next takes the
 * intent that an activity started, and openMenu chains these helpers through the splash's timed
 * hand-off to the menu. The only test checks that hand-off step by step: the two animations, the
 * moment the menu starts, and the fade transitions.
 */
package com.norderex.policeacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as Android makes it: the launcher activity that the manifest names, then each
 * screen that the app opens. Run alone (see the README) it is the start command, and prints every
 * screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Opens the activity that an intent names, as Android would, and prints its screen. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name, and asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, so the views are laid out before their texts are
        // read.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        List<String> texts = new ArrayList<>();
        // The decor view is the root of the whole window, so titles and dialogs inside it are
        // included.
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("screen " + type.getSimpleName() + ": " + texts);
        return activity;
    }

    static void collectTexts(View view, List<String> texts) {
        // A view that is invisible or gone is skipped together with every view below it.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Buttons are TextViews too, so their labels are collected; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    static Intent next(Activity activity) {
        // Each call takes one queued intent, so calling it again gives the next intent, and null
        // once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the launcher activity that the manifest names, through the package manager. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest names no launcher activity, and
        // open would then fail.
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts the app and lets the splash run until the main menu opens. */
    static MainActivity openMenu() throws ClassNotFoundException {
        Activity splash = launch();
        // 4850 ms is the total that the launcher test below shows is needed: nothing has started
        // at 3850 ms, and the menu has started by 4850 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4850));
        return (MainActivity) open(next(splash));
    }

    @Test
    public void launcherPlaysSplashThenOpensMainMenuAndTutorial() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        ImageView image = splash.findViewById(R.id.splash_animation);
        Drawable intro = image.getDrawable();
        assertTrue(((AnimationDrawable) intro).isRunning());

        // By now the first animation has been replaced by a second one that is running, but no
        // activity has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3850));
        assertNotSame(intro, image.getDrawable());
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
        assertNull(next(splash));

        // 3850 + 1000 = 4850 ms in total, the same wait that openMenu uses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Activity menu = open(next(splash));
        assertTrue(menu instanceof MainActivity);
        assertTrue(splash.isFinishing());
        // The splash ends with the fade-in and fade-out transitions and finishes itself.
        assertEquals(R.anim.fade_in_animation, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.fade_out_animation, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
        assertFalse(DiagnosticsUtil.getTutorialPref(menu, "tutorialSeen"));
        Activity tutorial = open(next(menu));
        assertEquals(TutorialActivity.class, tutorial.getClass());
    }
}
