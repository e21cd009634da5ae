/*
 * Displays one diet plan entirely from extras in the launching intent: text fields, an image
 * reference and three string lists for meals, tips and warnings. onCreate copies the extras into
 * fields, replaces missing lists with empty ones, and sets up the toolbar and ads before initViews
 * and bindPlan fill the layout. bindPlan writes the scalar fields directly and hands each list to
 * addItems, which builds one row per entry in code. Meal rows are numbered, and tip and warning
 * rows get an emoji marker. Nothing is reloaded later, so the screen shows only what the caller
 * put into the intent.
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

/**
 * صفحة تفاصيل الخطة الغذائية
 * تعرض معلومات كاملة عن الخطة مع الوجبات والنصائح
 */
public class DietPlanDetailsActivity extends AppCompatActivity {

    private String title, section, name, description, image;
    private String category, goal, duration, calories, protein, carbs, fat, difficulty;
    private int planId;
    /**
     * These are raw lists filled from string array extras; addItems casts each element to
     * CharSequence for display.
     */
    private ArrayList mealPlan, tips, warnings;
    private Toolbar toolbar;

    private GoogleAdsHelper ads;

    // العناصر
    private ImageView planImage;
    private TextView planName, planDescription, planGoal, planDuration, planDifficulty;
    private TextView planCalories, planProtein, planCarbs, planFat;
    private LinearLayout mealsContainer, tipsContainer, warningsContainer;
    private LinearLayout warningsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet_plan_details);
        Main0Activity.backState="no";

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        planId = intent.getIntExtra("plan_id", 0);
        name = intent.getStringExtra("name");
        description = intent.getStringExtra("description");
        image = intent.getStringExtra("image");
        category = intent.getStringExtra("category");
        goal = intent.getStringExtra("goal");
        duration = intent.getStringExtra("duration");
        calories = intent.getStringExtra("calories");
        protein = intent.getStringExtra("protein");
        carbs = intent.getStringExtra("carbs");
        fat = intent.getStringExtra("fat");
        difficulty = intent.getStringExtra("difficulty");
        mealPlan = intent.getStringArrayListExtra("meal_plan");
        tips = intent.getStringArrayListExtra("tips");
        warnings = intent.getStringArrayListExtra("warnings");

        // getStringArrayListExtra returns null for an absent key, so each missing list becomes an
        // empty one before binding.
        if (mealPlan == null) mealPlan = new ArrayList<>();
        if (tips == null) tips = new ArrayList<>();
        if (warnings == null) warnings = new ArrayList<>();

        toolbar = findViewById(R.id.toolbar);
        // A null title extra falls back to the default details heading.
        toolbar.setTitle(title != null ? title : "تفاصيل الخطة");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ads = new GoogleAdsHelper();

        // Any exception during banner or ad setup is swallowed so the plan still gets bound.
        try {
            RelativeLayout adviewDB = findViewById(R.id.admob_layout);
            ads.loadBanner(this, adviewDB);
            ads.getAdddsInShow(this);
        } catch (Exception ignored) {
        }

        // initViews must run first because bindPlan writes into the fields it assigns.
        initViews();
        bindPlan();
    }

    private void initViews() {
        planImage = findViewById(R.id.img_plan);
        planName = findViewById(R.id.tv_plan_name);
        planDescription = findViewById(R.id.tv_plan_description);
        planGoal = findViewById(R.id.tv_plan_goal);
        planDuration = findViewById(R.id.tv_plan_duration);
        planDifficulty = findViewById(R.id.tv_plan_difficulty);
        planCalories = findViewById(R.id.tv_plan_calories);
        planProtein = findViewById(R.id.tv_plan_protein);
        planCarbs = findViewById(R.id.tv_plan_carbs);
        planFat = findViewById(R.id.tv_plan_fat);
        mealsContainer = findViewById(R.id.container_meals);
        tipsContainer = findViewById(R.id.container_tips);
        warningsContainer = findViewById(R.id.container_warnings);
        warningsLayout = findViewById(R.id.layout_warnings);
    }

    private void bindPlan() {
        // صورة الخطة
        ImageUtils.loadImageSmart(image, planImage, R.drawable.image_vid);

        // الاسم
        planName.setText(name);

        // الوصف
        if (description != null && !description.isEmpty()) {
            planDescription.setText(description);
            planDescription.setVisibility(View.VISIBLE);
        } else {
            planDescription.setVisibility(View.GONE);
        }

        // الهدف والمدة والصعوبة
        planGoal.setText("🎯 " + goal);
        planDuration.setText("📅 " + duration);

        String diffText;
        // A null difficulty is switched as the empty string, which like any unknown value falls to
        // the medium label; switching on null directly would throw.
        switch (difficulty != null ? difficulty : "") {
            case "easy": diffText = "🟢 سهل"; break;
            case "medium": diffText = "🟡 متوسط"; break;
            case "hard": diffText = "🔴 صعب"; break;
            default: diffText = "🟡 متوسط"; break;
        }
        planDifficulty.setText(diffText);

        // التاغات الغذائية
        planCalories.setText(calories);
        planProtein.setText(protein);
        planCarbs.setText(carbs);
        planFat.setText(fat);

        // برنامج الوجبات
        addItems(mealsContainer, mealPlan, "🍽️", true);

        // النصائح
        addItems(tipsContainer, tips, "💡", false);

        // التحذيرات
        if (warnings != null && !warnings.isEmpty()) {
            addItems(warningsContainer, warnings, "⚠️", false);
            warningsLayout.setVisibility(View.VISIBLE);
        } else {
            warningsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the container from scratch; removeAllViews runs first so a repeated call replaces
     * rows instead of appending duplicates.
     */
    private void addItems(LinearLayout container, ArrayList items, String prefix, boolean numbered) {
        container.removeAllViews();

        // A null or empty list yields a single placeholder line, and the method returns early.
        if (items == null || items.isEmpty()) {
            TextView emptyText = new TextView(this);
            emptyText.setText("لا يوجد");
            emptyText.setGravity(Gravity.START);
            // setPadding values are raw pixels, unlike the marker size, which is converted through
            // dpToPx.
            emptyText.setPadding(16, 8, 16, 8);
            container.addView(emptyText);
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.setMargins(8, 6, 8, 6);
            row.setLayoutParams(rowParams);

            // الرقم أو البولت
            TextView numText = new TextView(this);
            if (numbered) {
                // Numbering is 1-based, so index 0 shows "1".
                numText.setText((i + 1) + "");
            } else {
                numText.setText(prefix);
            }
            numText.setTextSize(14);
            numText.setPadding(8, 0, 8, 0);

            // Only numbered markers get the step background, white text, centring and a fixed
            // 28×28 dp size; emoji markers keep their default wrap-content sizing.
            if (numbered) {
                numText.setBackgroundResource(R.drawable.bg_step_number);
                numText.setTextColor(getResources().getColor(android.R.color.white));
                numText.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams numParams = new LinearLayout.LayoutParams(
                        dpToPx(28), dpToPx(28));
                numText.setLayoutParams(numParams);
            }

            // النص
            TextView itemText = new TextView(this);
            itemText.setText((CharSequence) items.get(i));
            itemText.setTextSize(13);
            itemText.setTextColor(getResources().getColor(R.color.colorTextPrimary));
            itemText.setGravity(Gravity.START);
            itemText.setPadding(12, 4, 12, 4);
            // A width of 0 with weight 1 lets the item text take all the width the marker leaves
            // free.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            itemText.setLayoutParams(textParams);

            // The text is added before the marker; in the row's right-to-left direction the first
            // child sits at the right edge, so the marker ends up to the left of the text.
            row.addView(itemText);
            row.addView(numText);
            container.addView(row);
        }
    }

    /**
     * Converts dp to pixels by screen density and rounds, so 28 dp at density 2.0 gives 56 px and
     * at 1.5 gives 42 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow follows the normal back path; this activity registers no back callback
            // of its own.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the ads helper was never created.
        if (ads != null) {
            ads.destroyListNativeAds();
        }
    }
}
