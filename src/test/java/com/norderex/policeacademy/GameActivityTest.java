/*
 * Drives GameActivity under Robolectric. openGame reaches the game through the menu as a user
 * would, then replaces the game's Random so a test can fix each officer's outcome. Crimes and the
 * shift clock come from timers that run in real time and post to the main looper. So waitFor
 * sleeps and idles the looper until a condition holds, while idleFor moves only the looper's fake
 * clock for time limits posted on it. Tests read cell and officer background colours, the dispatch
 * console and the game's counters, or set those counters to force an end. stopTimers cancels both
 * timers after every test, so no timer thread runs on into the next one.
 */
package com.norderex.policeacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    ActivityController<GameActivity> controller;
    GameActivity game;
    /**
     * accent is the background of an officer who is free to be chosen; roll is what the replaced
     * Random returns for a bound of 500.
     */
    int accent, roll;
    /**
     * The looper's uptime when the last dispatch tapped its cell, so a wait for a time limit can
     * be measured from that moment.
     */
    long sent;

    /** Opens the game as the main menu's New Game does. */
    void openGame() throws Exception {
        MainActivity menu = StartTest.openMenu();
        StartTest.next(menu); // the tutorial that the first launch opens
        menu.findViewById(R.id.new_game_button).performClick();
        // The New Game click left its intent queued on the menu; setup runs create, start and
        // resume so the grid and officers are laid out.
        controller = Robolectric.buildActivity(GameActivity.class, StartTest.next(menu)).setup();
        game = controller.get();
        accent = game.getResources().getColor(R.color.colorAccent);
        // draws below 500 are the officer's outcomes: a test sets roll to choose one
        game.random = new Random() {
            @Override
            public int nextInt(int bound) {
                // Other bounds still use real randomness, so cells and crime descriptions stay
                // random while only the outcome is fixed.
                return bound == 500 ? roll : super.nextInt(bound);
            }
        };
    }

    @After
    public void stopTimers() {
        // Without this, a timer thread outlives its test and keeps posting crimes and ticks to the
        // shared looper.
        game.crimeTimer.cancel();
        game.shiftTimer.cancel();
    }

    /** Waits in real time for the game's timers, running the main looper, until the condition holds. */
    static void waitFor(BooleanSupplier condition, long seconds) throws InterruptedException {
        // The deadline is in wall-clock time, for example seconds 5 gives up 5000 ms after the
        // call.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each sleep, so a condition that already holds
            // returns at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Runs whatever the timer threads posted, so their view and counter changes become
            // visible to the condition.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void idleFor(long millis) {
        // No real time passes: delayed posts that fall due within the span run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    View cell(int index) {
        return ((RecyclerView) game.findViewById(R.id.the_grid)).findViewHolderForAdapterPosition(index).itemView;
    }

    View officer(int number) {
        return game.officerViews.get(number);
    }

    static int color(View view) {
        // Only works while the background is a plain ColorDrawable; any other drawable makes the
        // cast throw.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    String console() {
        return game.dispatchConsole.getText().toString();
    }

    GameOverFragment dialog() {
        // Gives null until the game-over dialog has been added to the fragment manager.
        return (GameOverFragment) game.getSupportFragmentManager().findFragmentByTag("");
    }

    /** Waits for the next crime and returns it. */
    Crime nextCrime() throws InterruptedException {
        int before = game.totalCrimes;
        waitFor(() -> game.totalCrimes > before, 5);
        // The newest crime is taken to be the last entry of pendingCrimes.
        return game.pendingCrimes.get(game.pendingCrimes.size() - 1);
    }

    void dispatch(int officer, Crime crime) {
        officer(officer).performClick();
        // Taken between the two taps, so it marks the moment the dispatch was made.
        sent = SystemClock.uptimeMillis();
        cell(crime.cellIndex).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void crimesAppearEveryThreeSecondsInFreeRedCells() throws Exception {
        // The clock starts before the game opens, so 2900 ms leaves some slack below the
        // three-second period.
        long start = System.currentTimeMillis();
        openGame();
        Crime first = nextCrime();
        assertTrue(System.currentTimeMillis() - start >= 2900);
        assertTrue(Arrays.asList(game.getResources().getStringArray(R.array.possible_crimes)).contains(first.description));
        assertEquals(Color.RED, color(cell(first.cellIndex)));
        // The console must hold exactly this one line, so nothing else may be printed before the
        // first crime.
        assertEquals("New crime: " + first.description + "\n", console());
        assertEquals("Active: 1", game.activeText.getText().toString());

        Crime second = nextCrime();
        // A second crime must not land on the cell of one still pending.
        assertNotEquals(first.cellIndex, second.cellIndex);
        assertEquals(Color.RED, color(cell(second.cellIndex)));
        assertEquals("Active: 2", game.activeText.getText().toString());
    }

    @Test
    public void dispatchSendsTheSelectedOfficerToARedCell() throws Exception {
        openGame();
        Crime crime = nextCrime();
        officer(1).performClick();
        assertEquals(Color.YELLOW, color(officer(1)));
        // Choosing another officer moves the selection, so only officer 0 stays yellow and the
        // rest return to the accent colour.
        officer(0).performClick();
        assertEquals(Color.YELLOW, color(officer(0)));
        for (int other = 1; other < 5; other++)
            assertEquals(accent, color(officer(other)));

        cell(crime.cellIndex).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLUE, color(cell(crime.cellIndex)));
        assertEquals(Color.GRAY, color(officer(0)));
        assertTrue(console().endsWith("Officer1 responding to " + crime.description + "\n"));
        // -1 means no officer is selected, so the next cell tap dispatches no one.
        assertEquals(-1, game.selectedOfficer);
    }

    @Test
    public void tapsWithoutAnOfficerOrOnCellsThatAreNotRedDoNothing() throws Exception {
        openGame();
        Crime crime = nextCrime();
        String before = console();
        // No officer is selected yet, so tapping the red cell must change nothing.
        cell(crime.cellIndex).performClick();
        // A cell known to be white: 0, or 1 when the only crime so far sits in cell 0.
        int white = crime.cellIndex == 0 ? 1 : 0;
        officer(2).performClick();
        // A white cell holds no crime, so officer 2 stays selected and nothing is sent.
        cell(white).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, color(cell(crime.cellIndex)));
        assertEquals(Color.WHITE, color(cell(white)));
        assertEquals(Color.YELLOW, color(officer(2)));
        assertEquals(before, console());

        // Officer 2 is still selected from before, so this tap dispatches it.
        cell(crime.cellIndex).performClick(); // dispatched: now blue
        // The cell is now blue, and a second tap must not send anyone again.
        cell(crime.cellIndex).performClick();
        officer(2).performClick(); // out on the call: not selectable
        assertEquals(Color.GRAY, color(officer(2)));
        assertEquals(-1, game.selectedOfficer);
        // The console still ends with the dispatch line, so the extra taps printed nothing.
        assertTrue(console().endsWith("Officer3 responding to " + crime.description + "\n"));
    }

    @Test
    public void afterTheTimeLimitTheCaseClosesOrTheOfficerIsKilled() throws Exception {
        openGame();
        Crime closed = nextCrime();
        Crime deadly = nextCrime();
        // The assertions below expect a draw of 474 to close the case and a draw of 475 to kill
        // the officer.
        roll = 474;
        dispatch(0, closed);
        // the looper's clock also runs on with the grid's animations: stop 100 ms short
        idleFor(sent + closed.timeLimit - 100 - SystemClock.uptimeMillis());
        assertEquals(Color.BLUE, color(cell(closed.cellIndex)));
        // This crosses the deadline, for example from 14900 to 15100, so the outcome must have run
        // by now.
        idleFor(200);
        assertTrue(console().contains(closed.description + " resolved by Officer1\n"));
        // A resolved cell turns yellow, and its officer gets the accent colour back and can be
        // chosen again.
        assertEquals(Color.YELLOW, color(cell(closed.cellIndex)));
        assertEquals(accent, color(officer(0)));
        assertEquals("Resolved: 1", game.resolvedText.getText().toString());
        officer(0).performClick();
        assertEquals(Color.YELLOW, color(officer(0)));

        roll = 475;
        // Recorded so the test can show that a death also takes the crime off the active count.
        int active = game.activeCrimes;
        dispatch(1, deadly);
        idleFor(deadly.timeLimit);
        assertTrue(console().contains("Officer2 was killed in the line of duty\n"));
        assertEquals(game.getResources().getColor(R.color.bloodRed), color(officer(1)));
        assertEquals(active - 1, game.activeCrimes);
        assertEquals(1, game.officersKilled);
        officer(1).performClick();
        // A killed officer stays blood red and cannot be selected.
        assertEquals(game.getResources().getColor(R.color.bloodRed), color(officer(1)));
    }

    @Test
    public void theShiftCountsDownEveryThirtySecondsAndIsWonAtZero() throws Exception {
        openGame();
        assertEquals("Time: 8", game.timeText.getText().toString());
        // The shift ticks every 30 s in real time, so 35 s leaves slack for one tick.
        waitFor(() -> game.timeText.getText().toString().equals("Time: 7"), 35);
        // From 1, the next tick reaches 0 and wins the game.
        game.timeRemaining = 1;
        waitFor(() -> dialog() != null, 35);
        assertEquals("Time: 0", game.timeText.getText().toString());
        String win = game.getString(R.string.game_over_win);
        assertTrue(console().endsWith(win + "\n"));
        assertEquals(win, text(dialog().getView(), R.id.opening_statement));
    }

    @Test
    public void theGameIsLostAtFortyFiveActiveCrimes() throws Exception {
        openGame();
        // The crime tick that sees 45 ends the game before it adds a crime, which is why
        // totalCrimes stays 0.
        game.activeCrimes = 45;
        waitFor(() -> dialog() != null, 5);
        String loss = game.getString(R.string.game_over_loss);
        assertTrue(console().endsWith(loss + "\n"));
        assertEquals(loss, text(dialog().getView(), R.id.opening_statement));
        assertEquals(0, game.totalCrimes);
    }

    @Test
    public void gameOverDialogShowsTheShiftsNumbersAndDoneClosesTheGame() throws Exception {
        openGame();
        // Officers 2 and 4 tie at 3 cases, and the dialog must name Officer2, the first of them.
        game.officers.get(0).count = 1;
        game.officers.get(1).count = 3;
        game.officers.get(3).count = 3;
        game.gridCells.get(0).caseCount = 3;
        game.gridCells.get(1).caseCount = 1;
        game.gridCells.get(2).caseCount = 2;
        game.activeCrimes = 2;
        game.resolvedCrimes = 4;
        game.totalCrimes = 6;
        game.officersKilled = 5; // all of them: the next crime tick loses the game
        waitFor(() -> dialog() != null, 5);
        View view = dialog().getView();
        assertEquals(game.getString(R.string.game_over_loss), text(view, R.id.opening_statement));
        assertEquals("Active crimes: 2", text(view, R.id.gameover_active));
        assertEquals("Resolved crimes: 4", text(view, R.id.gameover_resolved));
        assertEquals("Total crimes: 6", text(view, R.id.gameover_total));
        assertEquals("Most cases by one officer: 3", text(view, R.id.gameover_most_by_officer));
        assertEquals("Officer with most cases: Officer2", text(view, R.id.gameover_officer_with_most));
        assertEquals("Repeat crimes: 3", text(view, R.id.gameover_num_repeat));
        assertEquals("Most crimes in one area: 3", text(view, R.id.gameover_most_in_area));
        assertEquals("Officers killed: 5", text(view, R.id.gameover_officers_killed));
        // The end is also reported as an event that names the officer with most cases.
        MainActivityTest.assertEvent("game finished", "officerMost=Officer2");

        // Back must not close the dialog: it is still showing afterwards.
        dialog().getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog().getDialog().isShowing());
        // Done closes the whole game, not just the dialog.
        view.findViewById(R.id.gameover_done_button).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void aGameThatEndsWhilePausedShowsItsDialogOnResumeOnce() throws Exception {
        openGame();
        controller.pause();
        game.activeCrimes = 45;
        // The game ends while paused, so the dialog is created with its results but not yet shown.
        waitFor(() -> game.resultDialog != null && game.resultDialog.getArguments() != null, 5);
        shadowOf(Looper.getMainLooper()).idle();
        // No fragment is added while the activity is paused.
        assertNull(dialog());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog().getDialog().isShowing());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // A second resume must not add the dialog again, so only one fragment exists.
        assertEquals(1, game.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void backStopsBothTimers() throws Exception {
        openGame();
        game.onBackPressed();
        assertTrue(game.isFinishing());
        // 3.5 s covers one crime period, so a running crime timer would have added a crime.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, game.totalCrimes);
        // java.util.Timer refuses new tasks once cancelled, so the exception proves shiftTimer was
        // cancelled.
        assertThrows(IllegalStateException.class, () -> game.shiftTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }

    @Test
    public void aRotationStopsTheOldGamesTimers() throws Exception {
        openGame();
        GameActivity old = game;
        // recreate destroys the old activity and builds a new one; the old one's timers must stop,
        // and the new game gets its own.
        game = controller.recreate().get();
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, old.totalCrimes);
        // Only the new game counts a crime; @After then cancels only its timers, since the old
        // ones are already stopped.
        assertEquals(1, game.totalCrimes);
    }
}
