/*
 * Shows the details of one exercise, received entirely through Intent extras, with a rest
 * countdown and a button that logs the exercise as done. onCreate reads the extras, sets up the
 * toolbar and ads, and then calls initViews, populateViews and setupListeners in that order: views
 * are looked up, then filled, then wired. The rest duration parsed from the rest extra sets both
 * the starting timer text and each countdown. The timerRunning flag and the countDownTimer field
 * are shared by the start button handler, the timer callbacks and onDestroy.
 */
package com.example.gymfood.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.GoogleAdsHelper;
import com.example.util.ImageUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import fitness.AchievementTracker;

import java.util.ArrayList;
import java.util.Locale;

public class ExerciseDetailsActivity extends AppCompatActivity {
    /**
     * Outer section holding warningsContainer; it is hidden as a whole when there are no warnings.
     */
    private LinearLayout warningsLayout;
    private GoogleAdsHelper adsHelper;
    /**
     * Only the most recently started countdown is kept here, so it is the one that the toggle and
     * onDestroy cancel.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set true when a countdown starts and false when it is stopped or finishes; the start button
     * uses it to decide between stopping and starting.
     */
    private boolean timerRunning = false;
    private String title, gender, section;
    private int exerciseId;
    private Toolbar toolbar;
    private ImageView exerciseImage;
    private TextView nameArView;
    private TextView nameEnView;
    private TextView levelView;
    private TextView placeView;
    private TextView equipmentView;
    private TextView primaryMusclesView;
    private TextView secondaryMusclesView;

    private TextView setsView;
    private TextView repsView;
    private TextView restView;
    private TextView caloriesView;
    private TextView descriptionView;
    private LinearLayout stepsContainer;
    private LinearLayout tipsContainer;
    private LinearLayout mistakesContainer;
    private LinearLayout warningsContainer;
    private TextView timerView;
    private Button startButton;
    private Button doneButton;
    private LinearLayout timerLayout;

    private String nameAr, nameEn, category, level, place, equipment;
    private String primaryMuscles, secondaryMuscles;
    private String sets, reps, rest, calories;
    private String imageUrl, description;
    /**
     * Raw lists of the strings read from the string-array-list extras; populateList casts each
     * element to CharSequence.
     */
    private ArrayList steps, tips, mistakes, warnings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_details);

        // Writes a static flag on Main0Activity each time this screen is created.
        Main0Activity.backState = "no";

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        gender = intent.getStringExtra("gender");
        section = intent.getStringExtra("section");
        // A missing exercise_id becomes 0.
        exerciseId = intent.getIntExtra("exercise_id", 0);
        nameAr = intent.getStringExtra("name_ar");
        nameEn = intent.getStringExtra("name_en");
        category = intent.getStringExtra("category");
        level = intent.getStringExtra("level");
        place = intent.getStringExtra("place");
        equipment = intent.getStringExtra("equipment");
        primaryMuscles = intent.getStringExtra("primary_muscles");
        secondaryMuscles = intent.getStringExtra("secondary_muscles");
        sets = intent.getStringExtra("sets");
        reps = intent.getStringExtra("reps");
        rest = intent.getStringExtra("rest");
        calories = intent.getStringExtra("calories");
        imageUrl = intent.getStringExtra("image");
        description = intent.getStringExtra("description");
        steps = intent.getStringArrayListExtra("steps");
        tips = intent.getStringArrayListExtra("tips");
        mistakes = intent.getStringArrayListExtra("mistakes");
        warnings = intent.getStringArrayListExtra("warnings");

        // Missing list extras become empty lists, so populateList shows its placeholder row
        // instead of receiving null.
        if (steps == null) steps = new ArrayList<>();
        if (tips == null) tips = new ArrayList<>();
        if (mistakes == null) mistakes = new ArrayList<>();
        if (warnings == null) warnings = new ArrayList<>();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        adsHelper = new GoogleAdsHelper();
        // Any exception from the ad setup is swallowed, so an ad failure cannot stop the rest of
        // the screen from being built.
        try {
            RelativeLayout adsLayout = findViewById(R.id.admob_layout);
            adsHelper.loadBanner(this, adsLayout);
            adsHelper.getAdddsInShow(this);
        } catch (Exception ignored) {}

        // initViews must run first because populateViews and setupListeners dereference the view
        // fields it assigns.
        initViews();
        populateViews();
        setupListeners();
    }

    private void initViews() {
        exerciseImage = findViewById(R.id.img_exercise);
        nameArView = findViewById(R.id.tv_name_ar);
        nameEnView = findViewById(R.id.tv_name_en);
        levelView = findViewById(R.id.tv_level);
        placeView = findViewById(R.id.tv_place);
        equipmentView = findViewById(R.id.tv_equipment);
        primaryMusclesView = findViewById(R.id.tv_primary_muscles);
        secondaryMusclesView = findViewById(R.id.tv_secondary_muscles);
        setsView = findViewById(R.id.tv_sets);
        repsView = findViewById(R.id.tv_reps);
        restView = findViewById(R.id.tv_rest);
        caloriesView = findViewById(R.id.tv_calories);
        descriptionView = findViewById(R.id.tv_description);
        stepsContainer = findViewById(R.id.container_steps);
        tipsContainer = findViewById(R.id.container_tips);
        mistakesContainer = findViewById(R.id.container_mistakes);
        warningsContainer = findViewById(R.id.container_warnings);
        warningsLayout = findViewById(R.id.layout_warnings);

        timerView = findViewById(R.id.tv_timer);
        startButton = findViewById(R.id.btn_start_timer);
        doneButton = findViewById(R.id.btn_done_exercise);
        timerLayout = findViewById(R.id.layout_timer);
    }

    private void populateViews() {
        ImageUtils.loadImageSmart(imageUrl, exerciseImage, R.drawable.top_background);

        nameArView.setText(nameAr);
        // The English name row is shown only for a non-null, non-empty value; otherwise it is
        // removed from the layout with GONE.
        if (nameEn != null && !nameEn.isEmpty()) {
            nameEnView.setText(nameEn);
            nameEnView.setVisibility(View.VISIBLE);
        } else {
            nameEnView.setVisibility(View.GONE);
        }

        String levelText = "";
        // Level values other than the three listed leave the label as an empty string.
        switch (level) {
            case "beginner": levelText = "\uD83D\uDFE2 \u0645\u0628\u062A\u062F\u0626"; break;
            case "intermediate": levelText = "\uD83D\uDFE1 \u0645\u062A\u0648\u0633\u0637"; break;
            case "advanced": levelText = "\uD83D\uDD34 \u0645\u062A\u0642\u062F\u0645"; break;
        }
        levelView.setText(levelText);

        String placeText = "";
        switch (place) {
            case "home": placeText = "\uD83C\uDFE0 \u0627\u0644\u0628\u064A\u062A"; break;
            case "gym": placeText = "\uD83C\uDFCB\uFE0F \u0627\u0644\u062C\u064A\u0645"; break;
            case "both": placeText = "\uD83C\uDFE0\uD83C\uDFCB\uFE0F \u0627\u0644\u0628\u064A\u062A \u0623\u0648 \u0627\u0644\u062C\u064A\u0645"; break;
        }
        placeView.setText(placeText);

        // A null or empty equipment value falls back to a fixed label.
        equipmentView.setText(equipment != null && !equipment.isEmpty() ? equipment : "\u0628\u062F\u0648\u0646 \u0645\u0639\u062F\u0627\u062A");
        primaryMusclesView.setText(primaryMuscles);

        if (secondaryMuscles != null && !secondaryMuscles.isEmpty()) {
            secondaryMusclesView.setText(secondaryMuscles);
        } else {
            secondaryMusclesView.setText("-");
        }

        setsView.setText(sets);
        repsView.setText(reps);
        restView.setText(rest);
        // The calories extra is concatenated as is, so a missing value appears as the text null
        // followed by the suffix.
        caloriesView.setText(calories + " \u0633\u0639\u0631\u0629");

        if (description != null && !description.isEmpty()) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        populateList(stepsContainer, steps, "\uD83D\uDD35", true);
        populateList(tipsContainer, tips, "\uD83D\uDCA1", false);
        populateList(mistakesContainer, mistakes, "\u26A0\uFE0F", false);
        // Warnings differ from the other three lists: when empty, the whole warnings section is
        // hidden instead of showing a placeholder row.
        if (warnings != null && !warnings.isEmpty()) {
            populateList(warningsContainer, warnings, "\uD83E\uDE7A", false);
            warningsLayout.setVisibility(View.VISIBLE);
        } else {
            warningsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the container and then adds one row per item, or a single placeholder row when the
     * list is null or empty. With numbered true, each bullet shows its 1-based position (the third
     * item shows 3) on a 30 dp square background; otherwise each bullet shows the given emoji.
     */
    private void populateList(LinearLayout container, ArrayList items, String emoji, boolean numbered) {
        // Clearing first means calling this again replaces the rows instead of appending
        // duplicates.
        container.removeAllViews();
        if (items == null || items.isEmpty()) {
            TextView emptyView = new TextView(this);
            emptyView.setText("\u0644\u0627 \u064A\u0648\u062C\u062F");
            emptyView.setGravity(Gravity.START);
            // Padding and margins here are raw pixels, while the numbered bullet size goes through
            // dpToPx.
            emptyView.setPadding(16, 8, 16, 8);
            container.addView(emptyView);
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.setMargins(8, 6, 8, 6);
            row.setLayoutParams(rowParams);

            TextView bullet = new TextView(this);
            bullet.setText(numbered ? (i + 1) + "" : emoji);
            bullet.setTextSize(16);
            bullet.setPadding(8, 0, 8, 0);
            if (numbered) {
                bullet.setBackgroundResource(R.drawable.bg_step_number);
                bullet.setTextColor(getResources().getColor(android.R.color.white));
                bullet.setGravity(Gravity.CENTER);
                bullet.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(30), dpToPx(30)));
            }

            TextView text = new TextView(this);
            text.setText((CharSequence) items.get(i));
            text.setTextSize(14);
            text.setTextColor(getResources().getColor(R.color.colorTextPrimary));
            text.setGravity(Gravity.START);
            text.setPadding(12, 4, 12, 4);
            // Zero width with weight 1 lets the text take all the space the bullet leaves over.
            text.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            // The text is added before the bullet; because the row uses RTL direction, the
            // children are laid out starting from the right edge.
            row.addView(text);
            row.addView(bullet);
            container.addView(row);
        }
    }

    private void setupListeners() {
        // Parsed once and captured by the click handler, so every start and reset uses the same
        // duration.
        final int restSeconds = parseRestSeconds(rest);
        timerView.setText(formatTime(restSeconds));

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: a tap during a countdown cancels it and shows the full
                // duration again, and a tap while idle starts a new countdown.
                if (timerRunning) {
                    if (countDownTimer != null) countDownTimer.cancel();
                    timerRunning = false;
                    startButton.setText("\u25B6\uFE0F بدء المؤقت");
                    timerView.setText(formatTime(restSeconds));
                } else {
                    startCountdown(restSeconds);
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap passes the calories string to AchievementTracker.addExercise again;
                // there is no guard against repeated taps.
                new AchievementTracker(ExerciseDetailsActivity.this).addExercise(calories);
                Toast.makeText(ExerciseDetailsActivity.this,
                        "\uD83D\uDC4F أحسنت! تم تسجيل التمرين", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs seconds * 1000 ms in 1-second ticks. The long multiplication avoids int overflow before
     * the value reaches the timer.
     */
    private void startCountdown(int seconds) {
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division truncates the remaining time, so 59,950 ms shows 00:59.
                int remaining = (int) (l / 1000);
                timerView.setText(formatTime(remaining));
            }

            @Override
            public void onFinish() {
                // The finished state resets the flag and the button label, so the next tap starts
                // a fresh countdown.
                timerRunning = false;
                startButton.setText("\u25B6\uFE0F بدء المؤقت");
                timerView.setText("\u2705 انتهت الراحة!");
                Toast.makeText(ExerciseDetailsActivity.this,
                        "\uD83D\uDD14 انتهى وقت الراحة - استمر!", Toast.LENGTH_LONG).show();
            }
        };
        countDownTimer.start();
        timerRunning = true;
        startButton.setText("\u23F8\ufe0f إيقاف");
    }

    // Rest values given in minutes are converted to seconds; defaults to 60
    private int parseRestSeconds(String rest) {
        if (rest == null || rest.isEmpty()) return 60;
        try {
            String num = rest.replaceAll("[^0-9]", "");
            int seconds = Integer.parseInt(num);
            if (rest.contains("\u062F\u0642\u064A\u0642\u0629")) return seconds * 60;
            return seconds;
        } catch (Exception e) {
            return 60;
        }
    }

    /**
     * Splits the total into minutes and seconds and pads each to two digits: 90 becomes 01:30.
     * Values of 100 minutes or more simply print with more digits.
     */
    private String formatTime(int totalSeconds) {
        int mins = totalSeconds / 60;
        int secs = totalSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", mins, secs);
    }

    /**
     * Scales by the display density and rounds; at density 2.0, 30 dp becomes 60 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops pending ticks and onFinish from updating views and showing toasts
        // after the activity is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        if (adsHelper != null) adsHelper.destroyListNativeAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the toolbar up arrow enabled in onCreate by running the normal back behaviour.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
