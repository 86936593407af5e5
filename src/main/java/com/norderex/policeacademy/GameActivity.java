/*
 * Runs one shift of the dispatch game on a 10-by-10 grid. Two java.util.Timer tasks drive it off
 * the main thread. Every 3 s one either ends the game as a loss or posts spawnCrime to the main
 * handler. Every 30 s the other counts the shift down and ends it as a win. The player taps an
 * officer, then a grid cell; the cell listener moves that cell's crime from pending to responding
 * and schedules its outcome after the crime's time limit. endGame gathers stats for a
 * GameOverFragment, shown at once or on the next onResume if paused.
 */
package com.norderex.policeacademy;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends AppCompatActivity {

    private RecyclerView gridView;
    private RecyclerView.LayoutManager layoutManager;
    private GridAdapter gridAdapter;
    Random random;
    TextView dispatchConsole;
    ScrollView dispatchWindow;
    Handler handler;
    View officerView1,officerView2,officerView3,officerView4,officerView5;
    TextView resolvedText,timeText,activeText;
    /**
     * activeCrimes rises in spawnCrime and falls when a dispatched crime's outcome runs, so it
     * matches the number of assigned grid cells.
     */
    int activeCrimes = 0;
    int resolvedCrimes = 0;
    /**
     * Shift length in 30-second ticks: 8 ticks make a 4-minute shift, shown on the score bar.
     */
    int timeRemaining = 8;
    int officersKilled = 0;
    int totalCrimes, maxConcurrent,
            selectedOfficer;
    /**
     * Loss threshold: the crime timer ends the game once activeCrimes reaches 45, which also keeps
     * spawnCrime well short of filling the 100 cells.
     */
    final int maxCrimes = 45;
    String[] possibleCrimes;
    ArrayList<Officer> officers;
    ArrayList<GridCell> gridCells;
    /**
     * A crime sits in pendingCrimes from spawn until an officer is sent, then in respondingCrimes
     * until its delayed outcome runs.
     */
    ArrayList<Crime> pendingCrimes, respondingCrimes;
    ArrayList<View> officerViews;
    /**
     * Set by either timer when the game ends; it disables officer picking and lets onResume show a
     * deferred result.
     */
    boolean gameOver;
    Timer shiftTimer,crimeTimer;

    GameOverFragment resultDialog;
    FragmentManager fragmentManager;
    /**
     * paused holds back the result dialog while the activity is in the background; resultShown
     * keeps onResume from showing it twice.
     */
    boolean paused = false, resultShown = false;

    interface OnCellClickListener {
        void onCellClick(int cellNumber);
    }

    /**
     * Callable from any thread: the append runs on the UI thread, and the scroll is posted again
     * so it runs on a later main-loop pass, after the new line is in the TextView.
     */
    void appendToConsole(final String newLine) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchConsole.append(newLine);
                dispatchConsole.append("\n");
                // scroll to bottom
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchWindow.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    /**
     * Called from a timer thread after both timers are cancelled. Ties keep the first officer with
     * the highest count, and officerMost stays empty if no officer finished a call.
     */
    void endGame(boolean won) {
        int mostCases = 0;
        String officerMost = "";
        for(int i=0;i<officers.size();i++) {
            if(officers.get(i).count>mostCases) {
                mostCases = officers.get(i).count;
                officerMost = officers.get(i).name;
            }
        }
        // repeatCrimes counts every crime beyond the first in a cell: cells with caseCount 3, 1
        // and 2 give 2 + 0 + 1 = 3, and mostRepeat is 3.
        int repeatCrimes = 0;
        int mostRepeat = 0;
        for(int j=0;j<gridCells.size();j++) {
            if(gridCells.get(j).caseCount>mostRepeat) {
                mostRepeat = gridCells.get(j).caseCount;
            }
            if(gridCells.get(j).caseCount > 1) {
                repeatCrimes += gridCells.get(j).caseCount - 1;
            }
        }
        fragmentManager = getSupportFragmentManager();
        resultDialog = new GameOverFragment();
        // setCancelable(false) keeps back presses and outside taps from dismissing the result
        // dialog.
        resultDialog.setCancelable(false);
        // pass in data
        Bundle args = new Bundle();
        args.putBoolean("win", won);
        args.putInt("active", activeCrimes);
        args.putInt("resolved", resolvedCrimes);
        args.putInt("total", totalCrimes);
        args.putInt("mostCases", mostCases);
        args.putString("officerMost", officerMost);
        args.putInt("repeatCrimes", repeatCrimes);
        args.putInt("mostRepeat", mostRepeat);
        args.putInt("kia", officersKilled);

        // The analytics event carries device details from DiagnosticsUtil plus the same stats as
        // the dialog arguments, with win sent as a string.
        HashMap<String, Object> details = DiagnosticsUtil.collectDeviceInfo(this);
        details.put("win", won ? "true" : "false");
        details.put("active", activeCrimes);
        details.put("resolved", resolvedCrimes);
        details.put("total", totalCrimes);
        details.put("mostCases", mostCases);
        details.put("officerMost", officerMost);
        details.put("repeatCrimes", repeatCrimes);
        details.put("mostRepeat", mostRepeat);
        details.put("kia", officersKilled);
        DiagnosticsUtil.reportEvent("game finished",details);

        resultDialog.setArguments(args);
        // If the activity is paused the dialog is only built here; onResume shows it later.
        if (!paused) {
            resultDialog.show(fragmentManager, "");
            resultShown = true;
        }
    }

    /**
     * Runs on the main thread through the crime timer's handler post, since it updates the score
     * bar and the grid adapter.
     */
    Crime spawnCrime() {
        int r = random.nextInt(possibleCrimes.length);
        // The crime's number is activeCrimes after this increment, so numbers repeat once earlier
        // crimes resolve. nextInt(16) below gives 0 to 15, so the limit is 15000 to 30000 ms in
        // whole seconds; 7 gives 22000.
        activeCrimes++;
        totalCrimes++;
        // random time between 15 and 30 seconds
        long timeDifference = (random.nextInt(16) * 1000) + 15000;
        // create the crime
        Crime newCrime = new Crime(possibleCrimes[r],activeCrimes,timeDifference);
        activeText.setText(getString(R.string.scorebar_active,activeCrimes));
        // this block ensures each new crime has a cell assigned as well
        int nextEmptyCell = 0;
        // Retries random cells until an unassigned one turns up; this ends because spawning stops
        // at 45 active crimes, leaving more than half of the 100 cells free.
        do {
            nextEmptyCell = random.nextInt(gridCells.size());
        } while(gridCells.get(nextEmptyCell).assigned);
        newCrime.cellIndex = nextEmptyCell;
        gridCells.get(nextEmptyCell).assigned = true;
        gridCells.get(nextEmptyCell).crime = newCrime;
        // caseCount is never reset, so it records every crime ever placed in the cell for
        // endGame's repeat stats.
        gridCells.get(nextEmptyCell).caseCount++;
        gridAdapter.notifyItemChanged(nextEmptyCell);
        String text = getString(R.string.new_crime,newCrime.description);
        Log.d("TEST", text);
        appendToConsole(text);

        pendingCrimes.add(newCrime);
        return newCrime;
    }

    /**
     * super finishes the activity; the timers are cancelled here and again in onDestroy, where the
     * second cancel has no effect.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        crimeTimer.cancel();
        shiftTimer.cancel();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_layout);

        // Main-looper handler that timer tasks and delayed outcomes use to run UI work on the main
        // thread.
        handler = new Handler(getMainLooper());
        totalCrimes = 0;
        activeCrimes = 0;
        maxConcurrent = 5;
        // -1 means no officer is picked; the cell listener ignores taps while it holds.
        selectedOfficer = -1;
        int gridSize = 100;
        officers = new ArrayList<Officer>();
        pendingCrimes = new ArrayList<Crime>();
        respondingCrimes = new ArrayList<Crime>();
        String[] officerNames = { "Officer1","Officer2","Officer3","Officer4","Officer5" };
        possibleCrimes = getResources().getStringArray(R.array.possible_crimes);

        random = new Random();
        dispatchConsole = (TextView) findViewById(R.id.dispatch_console);
        dispatchWindow = (ScrollView) findViewById(R.id.dispatch_window);
        gridView = (RecyclerView) findViewById(R.id.the_grid);

        // calculate "boxwidth"
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Box width example: at density 2 and 1080 px wide, margin is 10, sidebar 200, frame 1080
        // - 20 - 200 = 860, and each of the 10 boxes is (860 - 20) / 10 = 84 px.
        float scale = metrics.density;
        int margin = (int)(5*scale);
        int screenWidth = metrics.widthPixels;
        int sidebarWidth = (int)(100*scale);
        int frameWidth = screenWidth - (2*margin) - sidebarWidth;
        int boxWidth = (frameWidth - (2*margin))/10;
        Log.d("TEST", "screenWidth: " + screenWidth);
        Log.d("TEST", "sidebarWidth: " + sidebarWidth);
        Log.d("TEST", "frameWidth: " + frameWidth);
        Log.d("TEST", "boxWidth: " + boxWidth);
        Log.d("TEST","margin: " + margin);

        // Officer numbers equal list positions, which the outcome code uses to find each officer's
        // view in officerViews.
        for(int officerNumber=0;officerNumber<officerNames.length;officerNumber++) {
            Officer newOfficer = new Officer(officerNames[officerNumber],officerNumber);
            officers.add(newOfficer);
        }
        officerView1 = findViewById(R.id.officer1);
        officerView2 = findViewById(R.id.officer2);
        officerView3 = findViewById(R.id.officer3);
        officerView4 = findViewById(R.id.officer4);
        officerView5 = findViewById(R.id.officer5);
        officerViews = new ArrayList<View>();
        officerViews.add(officerView1);
        officerViews.add(officerView2);
        officerViews.add(officerView3);
        officerViews.add(officerView4);
        officerViews.add(officerView5);
        for(int b=0; b<officerViews.size(); b++)
        {
            final int officerNumber = b;
            officerViews.get(b).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View officerView) {
                    // Only an officer who is active and alive can be picked. active is false
                    // while the officer is out on a call, and alive becomes false when the
                    // officer is killed.
                    if(!gameOver) {
                        if (officers.get(officerNumber).active && officers.get(officerNumber).alive) {
                            selectedOfficer = officerNumber;
                            // The chosen officer turns yellow, other available officers go back to
                            // the accent color, and busy or dead officers keep gray or red.
                            officerViews.get(officerNumber).setBackgroundColor(Color.YELLOW); // set selected
                            for (int onv = 0; onv < officerViews.size(); onv++) { // reset other available officers
                                if (selectedOfficer != onv) {
                                    if (officers.get(onv).active && officers.get(onv).alive) {
                                        officerViews.get(onv).setBackgroundColor(getResources().getColor(R.color.colorAccent));
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
        resolvedText = (TextView) findViewById(R.id.resolved_text);
        timeText = (TextView) findViewById(R.id.time_text);
        activeText = (TextView) findViewById(R.id.active_text);
        // start crime timer
        shiftTimer = new Timer();
        crimeTimer = new Timer();
        crimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Loss when 45 crimes are active at once or all five officers are dead; both
                // timers are cancelled before endGame so neither fires again.
                if (activeCrimes >= maxCrimes|| officersKilled >=officerNames.length) {
                    gameOver = true;
                    final String gameOverText = getString(R.string.game_over_loss);
                    Log.d("TEST", gameOverText);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appendToConsole(gameOverText);
                        }
                    });

                    crimeTimer.cancel();
                    shiftTimer.cancel();
                    endGame(false);
                    return;
                }
                // Posted to the main handler because spawnCrime touches views and the grid
                // adapter.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // create crime
                        spawnCrime();
                    }
                });
            }
        }, 3000, 3000); // every 3 seconds
        resolvedText.setText(getString(R.string.scorebar_resolved,resolvedCrimes));
        activeText.setText(getString(R.string.scorebar_active, activeCrimes));
        timeText.setText(getString(R.string.scorebar_time,timeRemaining));
        // start shift timer
        shiftTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Ticks come at 30 s, 60 s and so on: 8 counts down to 1 over seven ticks, and the
                // eighth, at 240 s, takes it to 0 and ends the shift as a win.
                if (timeRemaining > 1) {
                    timeRemaining--;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeText.setText(getString(R.string.scorebar_time, timeRemaining));
                        }
                    });
                }
                else {
                    // Timers are cancelled and gameOver set before endGame so no crime spawns
                    // after the win.
                    shiftTimer.cancel();
                    gameOver = true;
                    crimeTimer.cancel();
                    timeRemaining--;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            timeText.setText(getString(R.string.scorebar_time,timeRemaining));
                            appendToConsole(getString(R.string.game_over_win));
                        }
                    });
                    endGame(true);
                }

            }
        }, 30000, 30000); // update every 30 seconds
        gridCells =  new ArrayList<GridCell>();
        // Cell index equals list position, which spawnCrime's cellIndex and the notifyItemChanged
        // calls rely on; 100 cells make 10 rows of 10.
        for(int i=0;i<gridSize;i++) {
            gridCells.add(new GridCell(i));
        }
        // recyclerview stuff
        gridView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 10); //10 across
        OnCellClickListener squareListener = new OnCellClickListener() {
            @Override
            public void onCellClick(int cellNumber) {
                // Taps count only after an officer is picked; the selection is cleared below, so
                // each dispatch needs a fresh pick.
                if(selectedOfficer >= 0) {
                    final Crime crime = gridCells.get(cellNumber).crime; // the crime in the tapped cell
                    final Officer responder = officers.get(selectedOfficer);
                    final String text = getString(R.string.officer_responding,responder.name,crime.description);
                    Log.d("TEST", text);
                    appendToConsole(text);
                    // Marking the officer inactive blocks reselection until the outcome sets it
                    // active again.
                    responder.active = false;
                    crime.officer = responder;
                    gridCells.get(cellNumber).dispatched = true;
                    gridAdapter.notifyItemChanged(crime.cellIndex);
                    pendingCrimes.remove(crime);
                    respondingCrimes.add(crime);
                    officerViews.get(selectedOfficer).setBackgroundColor(Color.GRAY);
                    selectedOfficer = -1;

                    // delay remove
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread once the crime's 15 to 30 second time limit
                            // has passed.
                            String text;
                            // 475 of 500 draws succeed: a 95% chance the officer closes the case
                            // and a 5% chance the officer dies.
                            boolean close = (random.nextInt(500) < 475);
                            // alive stays false for a killed officer, so that officer can never be
                            // picked again.
                            crime.officer.alive = close;
                            if (close) {
                                text = getString(R.string.incident_resolved_by,crime.description,crime.officer.name);
                            }
                            else {
                                text = getString(R.string.officer_killed,crime.officer.name);
                                officersKilled++;
                            }
                            Log.d("TEST",text);
                            appendToConsole(text);
                            // The crime leaves the active count whatever the outcome.
                            activeCrimes--;
                            // remove from responding crimes
                            respondingCrimes.remove(crime);
                            // update officer views
                            if (close) {
                                crime.officer.active = true;
                                officerViews.get(crime.officer.number).setBackgroundColor(getResources().getColor(R.color.colorAccent));
                            }
                            else {
                                officerViews.get(crime.officer.number).setBackgroundColor(getResources().getColor(R.color.bloodRed));
                            }
                            // count rises even for a fatal call, so endGame's most-cases stat
                            // includes it.
                            crime.officer.count++;
                            // update the cell
                            gridCells.get(crime.cellIndex).assigned = false;
                            gridCells.get(crime.cellIndex).resolved = true;
                            gridCells.get(crime.cellIndex).dispatched = false;
                            gridAdapter.notifyItemChanged(crime.cellIndex);
                            // Every finished call counts as resolved, fatal ones included.
                            resolvedCrimes++;
                            resolvedText.setText(getString(R.string.scorebar_resolved,resolvedCrimes));
                        }
                    },crime.timeLimit);
                }
            }
        };

        gridView.setLayoutManager(layoutManager);
        gridAdapter = new GridAdapter(gridCells,boxWidth,squareListener);
        gridView.setAdapter(gridAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, endGame builds the result dialog without showing it.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // A game that ended while paused shows its result now, and only once.
        if(gameOver && !resultShown) {
            resultDialog.show(fragmentManager,"");
            resultShown = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both timers so no task runs after the activity is gone.
        crimeTimer.cancel();
        shiftTimer.cancel();
    }
}
