/*
 * Shows one training program whose fields all arrive as extras on the launching Intent. onCreate
 * copies every extra into fields and puts empty lists in place of missing list extras. It then
 * sets up the toolbar and a banner ad, calls initViews to look up the widgets, and calls bindData
 * to fill them. initViews must run before bindData, because bindData writes into the view fields
 * that initViews assigns. The schedule, tips and warnings sections are built in code by fillList,
 * which rebuilds a container as one row per string; the ad helper created in onCreate is released
 * in onDestroy.
 */
package com.example.gymfood.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.GoogleAdsHelper;
import com.example.util.ImageUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.util.ArrayList;

public class ProgramDetailsActivity extends AppCompatActivity {

    private ImageView imageView;
    private TextView nameView;
    private TextView descriptionView;
    private TextView goalView;
    private TextView durationView;
    private TextView daysView;
    private TextView levelView;
    private LinearLayout scheduleContainer;
    private LinearLayout tipsContainer;
    /**
     * Holds the generated warning rows, while warningsLayout is the wrapper whose visibility
     * bindData switches as a whole.
     */
    private LinearLayout warningsContainer;
    private LinearLayout warningsLayout;

    // Data
    private String title;
    private String section;
    private int programId;
    private String name;
    private String description;
    private String image;
    private String category;
    private String goal;
    private String duration;
    private String daysPerWeek;
    private String level;
    /**
     * Raw lists filled from getStringArrayListExtra, so their elements are Strings, and fillList
     * casts each one to CharSequence.
     */
    private ArrayList schedule;
    private ArrayList tips;
    private ArrayList warnings;

    private Toolbar toolbar;
    private GoogleAdsHelper adHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_details);
        // Writes the shared static flag on Main0Activity each time this screen is created, the
        // same write the list screen makes in its own onCreate.
        Main0Activity.backState = "no";

        // Get intent data
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        // Falls back to 0 when the launching Intent carries no program_id.
        programId = intent.getIntExtra("program_id", 0);
        name = intent.getStringExtra("name");
        description = intent.getStringExtra("description");
        image = intent.getStringExtra("image");
        category = intent.getStringExtra("category");
        goal = intent.getStringExtra("goal");
        duration = intent.getStringExtra("duration");
        daysPerWeek = intent.getStringExtra("days_per_week");
        level = intent.getStringExtra("level");
        schedule = intent.getStringArrayListExtra("schedule");
        tips = intent.getStringArrayListExtra("tips");
        warnings = intent.getStringArrayListExtra("warnings");

        // Ensure non-null lists
        if (schedule == null) schedule = new ArrayList<>();
        if (tips == null) tips = new ArrayList<>();
        if (warnings == null) warnings = new ArrayList<>();

        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        // A missing title extra gives the toolbar a fixed default title instead of a blank one.
        toolbar.setTitle(title != null ? title : "تفاصيل البرنامج");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Ads
        adHelper = new GoogleAdsHelper();
        // Any exception from loading the banner or the other ad call is swallowed, so a failing ad
        // never stops initViews and bindData from running.
        try {

            RelativeLayout admob_layout = findViewById(R.id.admob_layout);
            adHelper.loadBanner(this, admob_layout);
            adHelper.getAdddsInShow(this);
        } catch (Exception e) { }

        // Initialize views
        initViews();

        // Bind data
        bindData();
    }

    private void initViews() {
        imageView = findViewById(R.id.img_program);
        nameView = findViewById(R.id.tv_program_name);
        descriptionView = findViewById(R.id.tv_program_description);
        goalView = findViewById(R.id.tv_program_goal);
        durationView = findViewById(R.id.tv_program_duration);
        daysView = findViewById(R.id.tv_program_days);
        levelView = findViewById(R.id.tv_program_level);
        scheduleContainer = findViewById(R.id.container_schedule);
        tipsContainer = findViewById(R.id.container_tips);
        warningsContainer = findViewById(R.id.container_warnings);
        warningsLayout = findViewById(R.id.layout_warnings);
    }

    private void bindData() {
        ImageUtils.loadImageSmart(image, imageView, R.drawable.top_background);

        // Name
        nameView.setText(name);

        // Description
        if (description != null && !description.isEmpty()) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // Goal
        goalView.setText("🎯 " + goal);

        // Duration
        durationView.setText("📅 " + duration);

        // Days
        daysView.setText("💪 " + daysPerWeek + " أيام/أسبوع");

        // Level with emoji
        String levelText = "🟡 متوسط";
        switch (level != null ? level : "") {
            case "beginner": levelText = "🟢 مبتدئ"; break;
            case "advanced": levelText = "🔴 متقدم"; break;
            case "intermediate": levelText = "🟡 متوسط"; break;
        }
        levelView.setText(levelText);

        // Schedule list
        fillList(scheduleContainer, schedule, "📅", false);

        // Tips list
        fillList(tipsContainer, tips, "💡", false);

        // Warnings
        if (warnings != null && !warnings.isEmpty()) {
            fillList(warningsContainer, warnings, "⚠️", false);
            warningsLayout.setVisibility(View.VISIBLE);
        } else {
            warningsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the container first, so calling it again never duplicates rows; a null or empty list
     * produces one placeholder TextView and returns. Otherwise each item becomes a horizontal row
     * holding a bullet and the item text.
     */
    private void fillList(LinearLayout container, ArrayList items, String emoji, boolean numbered) {
        container.removeAllViews();
        if (items == null || items.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("لا يوجد");
            empty.setGravity(Gravity.START);
            empty.setPadding(16, 8, 16, 8);
            container.addView(empty);
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // With RTL direction a horizontal LinearLayout places its first added child at the
            // right edge, so the order of the addView calls below decides which side the text and
            // the bullet sit on.
            row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            rowParams.setMargins(8, 6, 8, 6);
            row.setLayoutParams(rowParams);

            TextView bullet = new TextView(this);
            // When numbered is true the bullet is the 1-based position, e.g. the third item (i =
            // 2) shows "3"; otherwise it shows the emoji passed in.
            bullet.setText(numbered ? (i + 1) + "" : emoji);
            bullet.setTextSize(14);
            bullet.setPadding(8, 0, 8, 0);

            TextView text = new TextView(this);
            text.setText((CharSequence) items.get(i));
            text.setTextSize(13);
            text.setTextColor(getResources().getColor(R.color.colorTextPrimary));
            text.setGravity(Gravity.START);
            text.setPadding(12, 4, 12, 4);
            // Width 0 with weight 1 gives the text all the row width the bullet leaves over, so
            // long items wrap instead of pushing the bullet out.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1
            );
            text.setLayoutParams(textParams);

            row.addView(text);
            row.addView(bullet);
            container.addView(row);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports android.R.id.home; it is handled as a back press and true
        // is returned to consume the event.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adHelper != null) {
            adHelper.destroyListNativeAds();
        }
    }
}
