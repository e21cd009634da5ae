/*
 * Shows one calm case from the intent extras that RahaCalmActivity sets: icon, title, explanatory
 * texts and a numbered list of steps built in code. A button opening RahaBreathingActivity is
 * shown only when calm_has_breathing is true. Text extras that are missing leave the layout's own
 * text in place. The toolbar falls back to a fixed title when the title is null or empty.
 */
package com.example.raha.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;

public class RahaCalmDetailActivity extends AppCompatActivity {

    private TextView iconView;
    private TextView titleView;
    private TextView whatHappensView;
    private TextView supportView;
    private TextView seekHelpView;
    private LinearLayout stepsContainer;
    private LinearLayout breathingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_calm_detail);

        Toolbar toolbar = findViewById(R.id.raha_detail_toolbar);
        iconView = findViewById(R.id.raha_detail_icon);
        titleView = findViewById(R.id.raha_detail_title);
        whatHappensView = findViewById(R.id.raha_detail_what_happens);
        supportView = findViewById(R.id.raha_detail_support);
        seekHelpView = findViewById(R.id.raha_detail_seek_help);
        stepsContainer = findViewById(R.id.raha_detail_steps_container);
        breathingButton = findViewById(R.id.raha_detail_breathing_btn);

        Intent intent = getIntent();
        String title = intent.getStringExtra("calm_title");
        String icon = intent.getStringExtra("calm_icon");
        String whatHappens = intent.getStringExtra("calm_what_happens");
        String support = intent.getStringExtra("calm_support");
        String seekHelp = intent.getStringExtra("calm_seek_help");
        // Defaults to false, so the breathing button stays hidden when the extra is absent.
        boolean hasBreathing = intent.getBooleanExtra("calm_has_breathing", false);
        ArrayList<String> steps = intent.getStringArrayListExtra("calm_steps");

        toolbar.setTitle(TextUtils.isEmpty(title) ? "حالة إسعاف" : title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each view is set only when its extra exists, keeping the layout's text otherwise.
        if (icon != null) iconView.setText(icon);
        if (title != null) titleView.setText(title);
        if (whatHappens != null) whatHappensView.setText(whatHappens);
        if (support != null) supportView.setText(support);
        if (seekHelp != null) seekHelpView.setText(seekHelp);

        populateSteps(steps);

        if (hasBreathing) {
            breathingButton.setVisibility(View.VISIBLE);
            breathingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(RahaCalmDetailActivity.this, RahaBreathingActivity.class));
                }
            });
        } else {
            breathingButton.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the container first, then adds one row per non-empty step, each with a number badge
     * and the step text.
     */
    private void populateSteps(List<String> steps) {
        if (stepsContainer == null) return;
        stepsContainer.removeAllViews();
        if (steps == null || steps.isEmpty()) return;

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < steps.size(); i++) {
            String step = steps.get(i);
            // Skipped entries keep the numbering by original index: for steps "a", "", "c" the
            // badges read 1 and 3.
            if (TextUtils.isEmpty(step)) continue;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // RTL places the number badge on the right, before the text.
            row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rowLp.topMargin = dp(8);
            row.setLayoutParams(rowLp);
            row.setBackgroundResource(R.drawable.raha_calm_item_bg);
            row.setPadding(dp(12), dp(12), dp(12), dp(12));

            TextView number = new TextView(this);
            number.setText(String.valueOf(i + 1));
            number.setTextColor(0xFFFFFFFF);
            number.setTextSize(16);
            number.setGravity(android.view.Gravity.CENTER);
            // A color resource used as the background gives the badge a solid fill.
            number.setBackgroundResource(R.color.color_bright);
            LinearLayout.LayoutParams numLp = new LinearLayout.LayoutParams(dp(32), dp(32));
            // In the RTL row the end margin falls on the badge's left, leaving a gap before the
            // text.
            numLp.setMarginEnd(dp(12));
            number.setLayoutParams(numLp);

            TextView text = new TextView(this);
            text.setText(step);
            text.setTextColor(getResources().getColor(R.color.color_text));
            text.setTextSize(14);
            text.setGravity(android.view.Gravity.RIGHT);
            text.setTextDirection(View.TEXT_DIRECTION_RTL);
            text.setLineSpacing(dp(2), 1.0f);
            LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            text.setLayoutParams(textLp);

            row.addView(number);
            row.addView(text);
            stepsContainer.addView(row);
        }
    }

    /**
     * Converts dp to pixels using the screen density, rounded; at density 2.0, dp(12) gives 24 px
     * and dp(32) gives 64 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
