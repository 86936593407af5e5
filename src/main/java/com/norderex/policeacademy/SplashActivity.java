/*
 * Plays an intro animation, switches to a looping one after 3850 ms, then opens the main menu 1000
 * ms later with a fade and finishes itself, so back does not return to the splash.
 */
package com.norderex.policeacademy;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class SplashActivity extends AppCompatActivity {

    ImageView splashImage;
    AnimationDrawable splashAnimation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        splashImage = (ImageView) findViewById(R.id.splash_animation);
        splashAnimation = (AnimationDrawable) splashImage.getDrawable();
        // switch to the looping animation after the intro, then open the main menu
        splashImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loop drawable replaces the intro and is started by hand, since the new
                // AnimationDrawable does not run by itself.
                splashImage.setImageDrawable(getResources().getDrawable(R.drawable.splash_loop));
                ((AnimationDrawable) splashImage.getDrawable()).start();
                splashImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashActivity.this,MainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in_animation,R.anim.fade_out_animation);
                        finish();
                    }
                },1000);
            }
        },3850);
        // The intro starts right after the delays are armed, so the swap comes about 3850 ms into
        // it.
        splashAnimation.start();
    }
}
