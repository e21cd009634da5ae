/*
 * Shows a screen of four tappable rows that open the phone dialer, open a share chooser with a
 * prewritten plain-text message, start the breathing activity, or close this screen. onCreate
 * inflates the layout, installs the toolbar as the action bar with an up arrow, then looks up the
 * four rows and attaches one click listener to each. The up arrow and the home row both call
 * finish, which returns the user to whatever launched this activity.
 */
package com.example.raha.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrino.cimodrama.R;

/**
 * Safety Plan activity — comforting screen with safety resources.
 */
public class RahaSafetyActivity extends AppCompatActivity {

    /**
     * The four row fields are assigned once in onCreate and only used there to attach listeners.
     */
    private LinearLayout emergencyButton;
    private LinearLayout shareButton;
    private LinearLayout breathingButton;
    private LinearLayout homeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_safety);

        // Toolbar setup
        Toolbar toolbar = findViewById(R.id.raha_safety_toolbar);
        toolbar.setTitle("سلامتك أولاً");
        // The toolbar must be installed before getSupportActionBar is queried below, because that
        // call reports the bar set here.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Find views
        emergencyButton = findViewById(R.id.raha_safety_btn_emergency);
        shareButton = findViewById(R.id.raha_safety_btn_share);
        breathingButton = findViewById(R.id.raha_safety_btn_breathing);
        homeButton = findViewById(R.id.raha_safety_btn_home);

        // Emergency call
        emergencyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // A bare "tel:" opens the dialer with no number filled in, so the user types
                    // it; ACTION_DIAL never places the call itself. If no app can handle the
                    // intent, the exception is swallowed and the tap does nothing.
                    intent.setData(Uri.parse("tel:"));
                    startActivity(intent);
                } catch (Exception e) {
                    // Ignore
                }
            }
        });

        // Share with someone
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "أنا أمرّ بلحظة صعبة وأحتاج أن تبقى معي أو تتواصل معي الآن. لا أريد أن أكون وحدي.");
                    // The chooser lets the user pick any app that accepts text/plain; a failure to
                    // start it is swallowed like the dial case.
                    startActivity(Intent.createChooser(intent, "أرسل عبر"));
                } catch (Exception e) {
                    // Ignore
                }
            }
        });

        // Breathing exercise
        breathingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RahaSafetyActivity.this, RahaBreathingActivity.class);
                startActivity(intent);
            }
        });

        // Back to home/finish
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the framework the up navigation was handled here.
        finish();
        return true;
    }
}
