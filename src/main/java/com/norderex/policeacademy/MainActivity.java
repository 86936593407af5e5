/*
 * Main menu: the two buttons start GameActivity and TutorialActivity, each tap reported with
 * device details, the tutorial opens automatically when a stored flag says so, and crash reporting
 * and Answers start through Fabric.
 */
package com.norderex.policeacademy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_layout);
        // showTutorial comes from the stored tutorialSeen flag; when true it is written back as
        // false before the tutorial opens, so the automatic launch happens once per true flag.
        boolean showTutorial = DiagnosticsUtil.getTutorialPref(this, "tutorialSeen");
        Button newGameButton = (Button) findViewById(R.id.new_game_button);
        Button tutorialButton = (Button) findViewById(R.id.tutorial_button);
        if (showTutorial) {
            DiagnosticsUtil.setTutorialPref(this, "tutorialSeen", false);
            Intent startTutorial = new Intent(MainActivity.this, TutorialActivity.class);
            startActivity(startTutorial);
        }

        newGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DiagnosticsUtil.reportEvent("new game click",DiagnosticsUtil.collectDeviceInfo(MainActivity.this));
                Intent newGame = new Intent(MainActivity.this, GameActivity.class);
                startActivity(newGame);

            }
        });

        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DiagnosticsUtil.reportEvent("tutorial click",DiagnosticsUtil.collectDeviceInfo(MainActivity.this));
                Intent startTutorial = new Intent(MainActivity.this, TutorialActivity.class);
                startActivity(startTutorial);

            }
        });
        // Fabric kits are started last, after the buttons are wired.
        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Answers());
    }
}
