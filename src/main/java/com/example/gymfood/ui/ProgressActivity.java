/*
 * Shows the user's progress screen and lets them log body weight and count water cups. Every
 * figure on screen is read fresh from an AchievementTracker and the saved calculator preferences
 * by updateStats. It runs on creation, on every resume and after each change the user makes, so
 * the views only mirror that stored state. The button listeners write through the tracker (weight,
 * water, points, achievements) and then call updateStats to redraw. A banner and an interstitial
 * are loaded on start, and the interstitial is offered when the user leaves through back.
 */
package com.example.gymfood.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.GoogleAdsHelper;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.util.ArrayList;

import fitness.AchievementCatalog;
import fitness.AchievementTracker;
import fitness.CalculatorPrefs;
import fitness.NutritionCalculator;

/**
 * شاشة تتبع التقدم والإنجازات
 * تعرض: معلومات الجسم، تسجيل الوزن، تتبع الماء، الإنجازات، الـ streak
 */
public class ProgressActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Both come from the launching Intent with fallbacks in onCreate; section is passed on
     * unchanged to the achievements screen.
     */
    private String title = "", section = "";
    private GoogleAdsHelper ads;

    // Achievement Tracker
    private AchievementTracker progressTracker;

    // UI — Weight
    private TextView currentWeight, startingWeight, goalWeight, weightChange;
    private Button addWeightButton;
    private LinearLayout recentWeightsContainer;

    // UI — Water
    private TextView waterCups, waterTarget;
    private ProgressBar waterProgress;
    private Button addWaterButton, resetWaterButton;

    // UI — Achievements
    private TextView exercisesToday, caloriesBurned, streakDays;
    private TextView totalPoints, levelText, achievementsCount;
    private ProgressBar levelProgress;
    private Button achievementsButton;

    
    @Override                              
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);  
        
        Main0Activity.backState = "no";
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        
        // getStringExtra returns null when the extra is absent, so these defaults keep the toolbar
        // title and the forwarded section non-null.
        if (title == null) title = "تتبع التقدم";
        if (section == null) section = "gym_food";
        
        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        
        // System
        progressTracker = new AchievementTracker(this);
        // The helper is created outside the try, so the back callback and onDestroy always have an
        // object to call, even if loading an ad fails.
        ads = new GoogleAdsHelper();
        // Any exception while loading ads is swallowed so the screen still opens without them.
        try {
            RelativeLayout adLayout = findViewById(R.id.admob_layout);
            ads.loadBanner(this, adLayout);
            ads.loadInterstitial(this);
        } catch (Exception ignored) {}

        // Order matters: updateStats and setupListeners dereference the view fields, so initViews
        // must run first or they would throw NullPointerException.
        initViews();
        updateStats();
        setupListeners();
        
        // Back is intercepted once to offer the interstitial before the screen closes.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                try {
                    ads.showInterstitialExtra(ProgressActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Disabling this callback before re-dispatching lets the dispatcher fall through
                // to the default back handling; left enabled, onBackPressed would land in this
                // same callback again.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check only matters if onCreate stopped before the helper was assigned.
        if (ads != null) ads.destroyListNativeAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // onBackPressed goes through the OnBackPressedDispatcher, so the toolbar up arrow also
            // passes through the interstitial callback registered in onCreate.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first launch this runs right after onCreate, so the stats are drawn twice. On later
        // resumes it picks up changes made while another screen, such as the achievements screen,
        // was in front.
        updateStats();
    }

    // ===================== INIT =====================

    private void initViews() {
        // Weight
        currentWeight = findViewById(R.id.tv_current_weight);
        startingWeight = findViewById(R.id.tv_starting_weight);
        goalWeight = findViewById(R.id.tv_goal_weight);
        weightChange = findViewById(R.id.tv_weight_change);
        addWeightButton = findViewById(R.id.btn_add_weight);
        recentWeightsContainer = findViewById(R.id.container_recent_weights);

        // Water
        waterCups = findViewById(R.id.tv_water_cups);
        waterTarget = findViewById(R.id.tv_water_target);
        waterProgress = findViewById(R.id.progress_water);
        addWaterButton = findViewById(R.id.btn_add_water);
        resetWaterButton = findViewById(R.id.btn_reset_water);

        // Achievements
        exercisesToday = findViewById(R.id.tv_exercises_today);
        caloriesBurned = findViewById(R.id.tv_calories_burned);
        streakDays = findViewById(R.id.tv_streak_days);
        totalPoints = findViewById(R.id.tv_total_points);
        levelText = findViewById(R.id.tv_level);
        achievementsCount = findViewById(R.id.tv_achievements_count);
        levelProgress = findViewById(R.id.progress_level);
        achievementsButton = findViewById(R.id.btn_view_achievements);
    }

    /**
     * Each listener changes tracker state first and then calls updateStats, so the display always
     * reflects the saved values.
     */
    private void setupListeners() {
        addWeightButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) {
                showAddWeightDialog();
            }
        });

        addWaterButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) {
                // The cup is added before the count is read, so the achievement check sees the new
                // total. For example, the eighth tap passes 8, not 7.
                progressTracker.addWaterCup();
                progressTracker.addPoints("شربت كوب ماء", 2);
                int cups = progressTracker.getWaterCups();
                // An empty result means nothing was unlocked, and only then is the generic +1 cup
                // toast shown. Otherwise the achievement text replaces it.
                String achievement = AchievementCatalog.checkWaterAchievements(ProgressActivity.this, cups);
                if (!achievement.isEmpty()) {
                    Toast.makeText(ProgressActivity.this, achievement, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ProgressActivity.this, "💧 +1 كوب (+2 نقطة)", Toast.LENGTH_SHORT).show();
                }
                updateStats();
            }
        });

        resetWaterButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) {
                // Resetting asks for confirmation first. The "no" button has a null listener, so
                // it only closes the dialog.
                new AlertDialog.Builder(ProgressActivity.this)
                    .setTitle("تأكيد")
                    .setMessage("هل تريد إعادة عداد الماء لليوم؟")
                    .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface d, int w) {
                            progressTracker.resetWater();
                            updateStats();
                        }
                    })
                    .setNegativeButton("لا", null)
                    .show();
            }
        });

        achievementsButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override public void onClick(android.view.View v) {
                // The section received by this screen is forwarded so the next screen can use the
                // same section.
                Intent intent = new Intent(ProgressActivity.this, AchievementsActivity.class);
                intent.putExtra("title", "الإنجازات");
                intent.putExtra("section", section);
                startActivity(intent);
            }
        });
    }

    // ===================== STATS UPDATE =====================

    private void updateStats() {
        // --- Weight ---
        double current = progressTracker.getCurrentWeight();
        // A zero from the tracker is treated as no logged weight and falls back to the profile
        // weight. Current then equals starting, and the change line reads as no change.
        if (current == 0) {
            current = CalculatorPrefs.getWeight(this);
        }
        // A goal of zero or less counts as not set.
        double goal = CalculatorPrefs.getGoalWeight(this);
        double starting = CalculatorPrefs.getWeight(this);

        currentWeight.setText(NutritionCalculator.formatNumber(current) + " كغ");
        startingWeight.setText("البداية: " + NutritionCalculator.formatNumber(starting) + " كغ");

        if (goal > 0) {
            goalWeight.setText("الهدف: " + NutritionCalculator.formatNumber(goal) + " كغ");
        } else {
            goalWeight.setText("الهدف: لم يحدد");
        }

        // Changes under 0.1 in either direction count as no change. For example, 80.05 against 80
        // shows no change, 81.5 shows +1.5 with the up arrow, and 78 shows the negative value as
        // formatNumber returns it, with no added plus.
        double change = current - starting;
        String changeText;
        if (Math.abs(change) < 0.1) {
            changeText = "بدون تغيير ⚖️";
        } else if (change > 0) {
            changeText = "+" + NutritionCalculator.formatNumber(change) + " كغ 📈";
        } else {
            changeText = NutritionCalculator.formatNumber(change) + " كغ 📉";
        }
        weightChange.setText(changeText);

        // --- Water ---
        int cups = progressTracker.getWaterCups();
        // Four cups per unit of the saved water amount, at least 8
        int waterGoal = (int) Math.ceil(CalculatorPrefs.getWaterLiters(this) * 4.0);
        // For example, 2.6 saved gives ceil(10.4) = 11 cups, while 1.5 gives 6 and is raised to 8.
        // The floor of 8 also keeps the divisor below from ever being zero.
        if (waterGoal < 8) waterGoal = 8;

        waterCups.setText(cups + "");
        waterTarget.setText("/ " + waterGoal + " كوب");

        // Integer division truncates: 5 cups of 11 gives 500 / 11 = 45. Going past the goal, e.g.
        // 12 of 8 = 150, is capped at 100 so the bar never overflows.
        int waterPercent = (cups * 100) / waterGoal;
        if (waterPercent > 100) waterPercent = 100;
        waterProgress.setProgress(waterPercent);

        // --- Achievements ---
        int exercises = progressTracker.getExercisesToday();
        int calories = progressTracker.getCaloriesBurned();
        int streak = progressTracker.getStreakDays();

        exercisesToday.setText(exercises + "");
        caloriesBurned.setText(calories + " 🔥");
        streakDays.setText(streak + " يوم");

        int points = progressTracker.getTotalPoints();
        ArrayList<String> unlocked = progressTracker.getUnlockedIds();

        totalPoints.setText(points + "");
        levelText.setText(AchievementCatalog.getLevelName(points));
        // Shown as unlocked count "of" catalogue size, e.g. 3 of the full list returned by getAll.
        achievementsCount.setText(unlocked.size() + " من " + AchievementCatalog.getAll().size());

        // The bar position comes from the catalogue's level calculation for the same point total
        // as the level name above.
        int progress = AchievementCatalog.getLevelProgress(points);
        levelProgress.setProgress(progress);

        // --- Recent weights ---
        renderRecentWeights();
    }

    // ===================== WEIGHT =====================

    private void renderRecentWeights() {
        // The list is rebuilt from scratch on every updateStats, so clearing first stops rows from
        // piling up on each refresh.
        recentWeightsContainer.removeAllViews();
        ArrayList<AchievementTracker.WeightEntry> history = progressTracker.getWeightHistory();

        // With no history, a single hint text replaces the list and no rows or dividers are built.
        if (history.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("لا يوجد سجلات بعد");
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(16, 16, 16, 16);
            empty.setTextColor(getResources().getColor(R.color.colorTextHint));
            recentWeightsContainer.addView(empty);
            return;
        }

        // Show up to 5 entries
        int count = Math.min(history.size(), 5);
        // At most the first five entries are shown, in the order getWeightHistory returns them. A
        // history of 3 shows 3 rows, and one of 12 shows 5.
        for (int i = 0; i < count; i++) {
            AchievementTracker.WeightEntry entry = history.get(i);

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // With right-to-left direction the first child added (the date) sits at the right edge
            // and the weight at the left. Padding and margin values here are raw pixels, not dp.
            row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            row.setPadding(8, 8, 8, 8);

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            rowParams.setMargins(0, 4, 0, 4);
            row.setLayoutParams(rowParams);

            // Date
            TextView dateText = new TextView(this);
            dateText.setText("📅 " + entry.date);
            dateText.setTextSize(13);
            dateText.setTextColor(getResources().getColor(R.color.colorTextSecondary));
            dateText.setGravity(Gravity.START);
            // Zero width with weight 1 makes the date take all space the weight text leaves,
            // pushing the weight to the far edge.
            dateText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

            // Weight
            TextView weightText = new TextView(this);
            weightText.setText(NutritionCalculator.formatNumber(entry.weight) + " كغ");
            weightText.setTextSize(14);
            weightText.setTextColor(getResources().getColor(R.color.colorPrimary));
            weightText.setTypeface(null, Typeface.BOLD);
            weightText.setPadding(8, 0, 8, 0);

            row.addView(dateText);
            row.addView(weightText);
            recentWeightsContainer.addView(row);

            // Divider
            View divider = new View(this);
            // A one-pixel line follows every row, the last one included.
            LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1
            );
            divider.setLayoutParams(divParams);
            divider.setBackgroundColor(getResources().getColor(R.color.colorTextHint));
            recentWeightsContainer.addView(divider);
        }
    }

    // ===================== WEIGHT DIALOG =====================

    private void showAddWeightDialog() {
        // The positive button validates the input, saves it and refreshes the screen. Each
        // rejection is reported only by a toast, and the dialog closes after either button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("📊 تسجيل وزن جديد");

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_weight, null);
        final EditText weightInput = dialogView.findViewById(R.id.edt_weight);
        final EditText noteInput = dialogView.findViewById(R.id.edt_note);

        builder.setView(dialogView);
        builder.setPositiveButton("حفظ", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface d, int w) {
                String weightStr = weightInput.getText().toString().trim();
                String note = noteInput.getText().toString().trim();

                // Input is trimmed first, so whitespace alone counts as empty.
                if (TextUtils.isEmpty(weightStr)) {
                    Toast.makeText(ProgressActivity.this, "أدخل الوزن", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    double weight = Double.parseDouble(weightStr);
                    // Only 20 to 300 inclusive is accepted. For example, 19.5 and 300.1 are
                    // rejected, while 20 and 300 are saved.
                    if (weight < 20 || weight > 300) {
                        Toast.makeText(ProgressActivity.this, "الوزن غير صحيح", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // On success the weight and note are stored, 5 points are added, the first-log
                    // achievement unlock is requested and the stats are redrawn, so the new entry
                    // appears in the recent list right away.
                    progressTracker.addWeight(weight, note);
                    progressTracker.addPoints("سجل وزن", 5);
                    progressTracker.unlockAchievement("weight_first_log", "متتبع التقدم", 10);

                    Toast.makeText(ProgressActivity.this, "✅ تم حفظ الوزن", Toast.LENGTH_SHORT).show();
                    updateStats();
                } catch (NumberFormatException e) {
                    Toast.makeText(ProgressActivity.this, "أدخل رقم صحيح", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A null listener makes cancel simply close the dialog.
        builder.setNegativeButton("إلغاء", null);
        builder.show();
    }
}
