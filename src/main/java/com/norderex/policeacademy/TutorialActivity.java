/*
 * Shows a 14-page tutorial, one image and one text per page, with previous and next buttons that
 * step an index and a finish button that closes the screen. showPage keeps the buttons in step
 * with the index, and each press reports an analytics event carrying the page index.
 */
package com.norderex.policeacademy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public class TutorialActivity extends AppCompatActivity {

    int[] pageImages;
    int[] pageTexts;
    int index = 0;
    ImageView pageImage;
    TextView pageText;
    Button previousButton, nextButton, finishButton;

    /**
     * Both arrays are read at the same index, so they must stay the same length; pageImages.length
     * sets the last page.
     */
    void showPage() {
        pageImage.setImageResource(pageImages[index]);
        pageText.setText(pageTexts[index]);
        // Hiding previous on page 0 and next on the last page keeps index within 0 to 13, since
        // the listeners step it without checking.
        if(index==0) {
            previousButton.setVisibility(View.INVISIBLE);
        }
        if(index>0) {
            previousButton.setVisibility(View.VISIBLE);
        }
        if(index==pageImages.length-1) {
            nextButton.setVisibility(View.INVISIBLE);
        }
        if(index<pageImages.length-1) {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_layout);

        // Fourteen pages in display order; the texts below match by position.
        pageImages = new int[] { R.drawable.tutorial_001, R.drawable.tutorial_002, R.drawable.tutorial_003,
                R.drawable.tutorial_004, R.drawable.tutorial_005, R.drawable.tutorial_006,
                R.drawable.tutorial_007, R.drawable.tutorial_008, R.drawable.tutorial_009,
                R.drawable.tutorial_010, R.drawable.tutorial_011, R.drawable.tutorial_012,
                R.drawable.tutorial_013, R.drawable.tutorial_014 };

        pageTexts = new int[] { R.string.tutorial_001, R.string.tutorial_002, R.string.tutorial_003,
                R.string.tutorial_004, R.string.tutorial_005, R.string.tutorial_006,
                R.string.tutorial_007, R.string.tutorial_008, R.string.tutorial_009,
                R.string.tutorial_010, R.string.tutorial_011, R.string.tutorial_012,
                R.string.tutorial_013, R.string.tutorial_014 };

        pageImage = (ImageView) findViewById(R.id.tutorial_imageview);
        pageText = (TextView) findViewById(R.id.tutorial_textview);
        previousButton = (Button) findViewById(R.id.tutorial_previous_button);
        nextButton = (Button) findViewById(R.id.tutorial_next_button);
        finishButton = (Button) findViewById(R.id.tutorial_finish_button);
        // Showing page 0 first also hides the previous button before any tap.
        showPage();

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index--;
                showPage();
                // The reported index is the page now shown, after the step.
                HashMap<String,Object> details = DiagnosticsUtil.collectDeviceInfo(TutorialActivity.this);
                details.put("index",index);
                DiagnosticsUtil.reportEvent("previous tutorial click",details);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index++;
                showPage();
                HashMap<String,Object> details = DiagnosticsUtil.collectDeviceInfo(TutorialActivity.this);
                details.put("index",index);
                DiagnosticsUtil.reportEvent("next tutorial click",details);
            }
        });

        // showPage never hides finish, so the tutorial can be closed from any page; the index
        // reported is the page being left.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String,Object> details = DiagnosticsUtil.collectDeviceInfo(TutorialActivity.this);
                details.put("index",index);
                DiagnosticsUtil.reportEvent("finish tutorial click",details);
                finish();
            }
        });

    }
}
