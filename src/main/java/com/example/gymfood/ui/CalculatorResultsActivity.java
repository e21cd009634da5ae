/*
 * Shows the nutrition calculator's results by reading stored values from CalculatorPrefs, deriving
 * BMR, TDEE and macro grams through NutritionCalculator, and writing them into the layout's text
 * views. onCreate sets up the toolbar and ads, then must run initViews before bindResults and
 * setupListeners, because both use the view fields that initViews fills. The three buttons either
 * finish this screen or open the diet-plan or health-conditions screens, passing along the section
 * received in the launching intent.
 */
package com.example.gymfood.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.GoogleAdsHelper;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import fitness.CalculatorPrefs;
import fitness.NutritionCalculator;

/**
 * صفحة نتائج الحاسبة الغذائية
 * تعرض جميع النتائج المحسوبة
 */
public class CalculatorResultsActivity extends AppCompatActivity {

    /**
     * Both come from the launching intent with fallbacks; section is forwarded unchanged to every
     * screen opened from here.
     */
    private String title, section;
    private Toolbar toolbar;

    private GoogleAdsHelper ads;

    // العناصر
    private TextView bmiValue, bmiCategory;
    private TextView bmrValue, tdeeValue;
    private TextView caloriesValue, caloriesGoal;
    private TextView idealWeight, weightDiff;
    private TextView proteinValue, waterValue;
    private TextView carbsValue, fatValue;
    private TextView bodyFatValue, bodyFatCategory;
    private LinearLayout bodyFatLayout;
    /**
     * This is the only view that bindResults checks for null before using it.
     */
    private View bmiIndicator;
    private Button viewPlanButton, recalculateButton, healthConditionsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_results);
        // Set to "no" every time this screen is created; DietPlanDetailsActivity does the same.
        Main0Activity.backState="no";

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        // Missing extras fall back to a default title and the "gym_food" section, so the toolbar
        // text and the forwarded extras are never null.
        if (title == null) title = "نتائج الحاسبة";
        if (section == null) section = "gym_food";

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null; the up arrow is enabled only when it exists, and
        // its clicks arrive in onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ads = new GoogleAdsHelper();

        // Any exception from banner or interstitial setup is swallowed so the results below still
        // get bound.
        try {
            RelativeLayout adviewDB = findViewById(R.id.admob_layout);
            ads.loadBanner(this, adviewDB);
            ads.loadInterstitial(this);
        } catch (Exception ignored) {
        }

        // Order matters: bindResults and setupListeners dereference the view fields that initViews
        // assigns.
        initViews();
        bindResults();
        setupListeners();

        // The callback disables itself and then re-dispatches, so the dispatcher falls through to
        // the default back handling and the activity closes; without setEnabled(false) the call
        // would reach this same callback again.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    private void initViews() {
        bmiValue = findViewById(R.id.tv_bmi_value);
        bmiCategory = findViewById(R.id.tv_bmi_category);
        bmrValue = findViewById(R.id.tv_bmr_value);
        tdeeValue = findViewById(R.id.tv_tdee_value);
        caloriesValue = findViewById(R.id.tv_calories_value);
        caloriesGoal = findViewById(R.id.tv_calories_goal);
        idealWeight = findViewById(R.id.tv_ideal_weight);
        weightDiff = findViewById(R.id.tv_weight_diff);
        proteinValue = findViewById(R.id.tv_protein_value);
        waterValue = findViewById(R.id.tv_water_value);
        carbsValue = findViewById(R.id.tv_carbs_value);
        fatValue = findViewById(R.id.tv_fat_value);
        bodyFatValue = findViewById(R.id.tv_bodyfat_value);
        bodyFatCategory = findViewById(R.id.tv_bodyfat_category);
        bodyFatLayout = findViewById(R.id.layout_bodyfat);
        bmiIndicator = findViewById(R.id.bmi_indicator);
        viewPlanButton = findViewById(R.id.btn_view_plan);
        recalculateButton = findViewById(R.id.btn_recalculate);
        healthConditionsButton = findViewById(R.id.btn_health_conditions);
    }

    /**
     * Every input is read from CalculatorPrefs, not from the intent, so the screen reflects
     * whatever the calculator last saved.
     */
    private void bindResults() {
        // جلب البيانات المحفوظة
        double bmi = CalculatorPrefs.getBmi(this);
        double dailyCalories = CalculatorPrefs.getDailyCalories(this);
        double protein = CalculatorPrefs.getProtein(this);
        double water = CalculatorPrefs.getWaterLiters(this);
        double ideal = CalculatorPrefs.getIdealWeight(this);
        double bodyFat = CalculatorPrefs.getBodyFat(this);
        double currentWeight = CalculatorPrefs.getWeight(this);
        String gender = CalculatorPrefs.getGender(this);
        String goal = CalculatorPrefs.getGoal(this);

        // BMI
        bmiValue.setText(NutritionCalculator.formatNumber(bmi));
        String category = NutritionCalculator.getBmiCategory(bmi);
        bmiCategory.setText(category);
        // تعيين اللون ديناميكياً بالكود
        int bmiColor = NutritionCalculator.getBmiColor(bmi);
        bmiValue.setTextColor(bmiColor);
        bmiCategory.setTextColor(bmiColor);
        if (bmiIndicator != null) {
            bmiIndicator.setBackgroundColor(bmiColor);
        }

        // BMR & TDEE
        double activity = CalculatorPrefs.getActivityMultiplier(this);

        // حساب BMR و TDEE
        if (activity > 0) {
            activity = CalculatorPrefs.getActivityMultiplier(this);
        }
        // BMR is recomputed here from stored weight, height, age and gender instead of being read
        // from storage, and TDEE is then derived from it with the stored activity multiplier.
        double bmr = NutritionCalculator.calculateBmr(currentWeight, CalculatorPrefs.getHeight(this),
                CalculatorPrefs.getAge(this), gender);
        double tdee = NutritionCalculator.calculateTdee(bmr, activity);

        bmrValue.setText(NutritionCalculator.roundToInt(bmr) + " سعرة");
        tdeeValue.setText(NutritionCalculator.roundToInt(tdee) + " سعرة");

        // Calories
        caloriesValue.setText(NutritionCalculator.roundToInt(dailyCalories) + "");
        String goalName;
        // Known goal keys are maintain, lose, cut, gain and bulk; any other key leaves the goal
        // label empty.
        switch (goal) {
            case "maintain": goalName = "⚖️ المحافظة على الوزن"; break;
            case "lose": goalName = "📉 خسارة الوزن"; break;
            case "cut": goalName = "🔥 تنشيف وحرق دهون"; break;
            case "gain": goalName = "📈 زيادة الوزن"; break;
            case "bulk": goalName = "💪 تضخيم العضل"; break;
            default: goalName = ""; break;
        }
        caloriesGoal.setText(goalName);

        // Ideal Weight
        idealWeight.setText(NutritionCalculator.formatNumber(ideal) + " كغ");
        // A positive diff means above ideal. Example: weight 80 and ideal 72 give diff 8, which
        // shows "higher by 8 kg". Weight 71.5 gives |−0.5| < 1, which shows the at-ideal message.
        // The lower branch formats the absolute value so no minus sign appears.
        double diff = currentWeight - ideal;
        String diffText;
        if (Math.abs(diff) < 1.0) {
            diffText = "✅ أنت في الوزن المثالي تقريباً";
        } else if (diff > 0) {
            diffText = "📊 وزنك أعلى بـ " + NutritionCalculator.formatNumber(diff) + " كغ";
        } else {
            diffText = "📊 وزنك أقل بـ " + NutritionCalculator.formatNumber(Math.abs(diff)) + " كغ";
        }
        weightDiff.setText(diffText);

        // Protein
        proteinValue.setText(NutritionCalculator.roundToInt(protein) + " غرام");

        // Water
        waterValue.setText(NutritionCalculator.formatNumber(water) + " لتر");

        // Macros
        double fat = NutritionCalculator.calculateFat(dailyCalories, goal);
        double carbs = NutritionCalculator.calculateCarbs(dailyCalories, protein, fat);
        carbsValue.setText(NutritionCalculator.roundToInt(carbs) + " غرام");
        fatValue.setText(NutritionCalculator.roundToInt(fat) + " غرام");

        // Body Fat
        if (bodyFat > 0) {
            bodyFatLayout.setVisibility(View.VISIBLE);
            bodyFatValue.setText(NutritionCalculator.formatNumber(bodyFat) + "%");
            String bfCategory = NutritionCalculator.getBodyFatCategory(bodyFat, gender);
            bodyFatCategory.setText(bfCategory);
        } else {
            bodyFatLayout.setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        // عرض الخطط المناسبة
        viewPlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gender and goal are re-read from preferences at click time rather than reused
                // from bindResults.
                String gender = CalculatorPrefs.getGender(CalculatorResultsActivity.this);
                String goal = CalculatorPrefs.getGoal(CalculatorResultsActivity.this);

                // lose or cut maps to diet_cutting, gain or bulk maps to diet_bulking, and
                // anything else, including null, stays diet_maintenance.
                String dietType = "diet_maintenance";
                if (goal != null && (goal.equals("lose") || goal.equals("cut"))) {
                    dietType = "diet_cutting";
                } else if (goal != null && (goal.equals("gain") || goal.equals("bulk"))) {
                    dietType = "diet_bulking";
                }

                Intent intent = new Intent(CalculatorResultsActivity.this, DietPlansActivity.class);
                intent.putExtra("title", "خطط غذائية موصى بها");
                intent.putExtra("section", section);
                // Only the exact value "male" maps to "men"; null or any other value sends
                // "women".
                intent.putExtra("gender", gender != null && gender.equals("male") ? "men" : "women");
                intent.putExtra("diet_type", dietType);
                startActivity(intent);
            }
        });

        // إعادة الحساب
        recalculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recalculating just finishes this activity, revealing whatever screen launched
                // it.
                finish();
            }
        });

        // الأمراض والحالات الصحية
        healthConditionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CalculatorResultsActivity.this, HealthConditionsActivity.class);
                intent.putExtra("title", "الأمراض والحالات الصحية");
                intent.putExtra("section", section);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sends the up arrow through the same back path, so it behaves like the system back
            // button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where ads was never created.
        if (ads != null) {
            ads.destroyListNativeAds();
        }
    }
}
