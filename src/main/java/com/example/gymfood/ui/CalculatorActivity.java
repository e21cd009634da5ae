/*
 * Collects body data for the nutrition calculator, validates it, computes the results and opens
 * the results screen. onCreate sets up the toolbar and banner, then calls initViews, restoreInputs
 * and setupListeners in that order. restoreInputs needs the views and spinner adapters in place,
 * and the gender listener is attached last. calculate maps spinner positions through the two
 * parallel arrays and runs each NutritionCalculator step. It saves inputs, measurements and
 * results to CalculatorPrefs before starting the results activity, whose intent carries only a
 * title and section.
 */
package com.example.gymfood.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.GoogleAdsHelper;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import fitness.CalculatorPrefs;
import fitness.NutritionCalculator;
import prefs.PrefsHelper;

/**
 * شاشة الحاسبة الذكية.
 * تجمع الإدخالات (عمر، طول، وزن، جنس، نشاط، هدف،
 * + قياسات اختيارية: خصر، رقبة، حوض للنسوة).
 */
public class CalculatorActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private String title = "";
    private String section = "";
    private GoogleAdsHelper adsHelper;

    private EditText edtAge, edtHeight, edtWeight;
    private EditText edtWaist, edtNeck, edtHip;
    private LinearLayout layoutHip;
    private RadioGroup rgGender;
    private RadioButton rbMale, rbFemale;
    private Spinner spnActivity, spnGoal;
    private Button btnCalculate;

    // معامل النشاط لكل خيار
    private static final double[] ACTIVITY_MULTIPLIERS = {
            1.2,
            1.375,
            1.55,
            1.725,
            1.9
    };

    /**
     * Indexed by the goal spinner's position, so it must stay in the same order and length as
     * goalTexts. The same holds for ACTIVITY_MULTIPLIERS against activityTexts. Reordering one
     * list without the other saves and computes with the wrong choice.
     */
    private static final String[] GOAL_KEYS = {
            "lose",
            "maintain",
            "gain",
            "bulk",
            "cut"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);

        Main0Activity.backState = "no";

        Intent intent = getIntent();
        title   = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        if (title   == null) title   = "الحاسبة الذكية";
        if (section == null) section = "gym_food";

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        adsHelper = new GoogleAdsHelper();
        try {
            RelativeLayout admobLayout = findViewById(R.id.admob_layout);
            adsHelper.loadBanner(this, admobLayout);
        } catch (Exception ignored) {}

        // The listener is attached after restoreInputs, so checking a radio button there does not
        // toggle the hip field. That is why restoreInputs sets the hip visibility itself.
        initViews();
        restoreInputs();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adsHelper != null) adsHelper.destroyListNativeAds();
    }

    /**
     * Finds every input view and gives both spinners the same styling. The closed spinner shows
     * primary-colored text with small padding, and dropdown rows show white text on the dark
     * primary background with larger padding.
     */
    private void initViews() {
        edtAge    = findViewById(R.id.edt_age);
        edtHeight = findViewById(R.id.edt_height);
        edtWeight = findViewById(R.id.edt_weight);
        edtWaist  = findViewById(R.id.edt_waist);
        edtNeck   = findViewById(R.id.edt_neck);
        edtHip    = findViewById(R.id.edt_hip);
        rgGender  = findViewById(R.id.rg_gender);
        rbMale    = findViewById(R.id.rb_male);
        rbFemale  = findViewById(R.id.rb_female);
        spnActivity = findViewById(R.id.spn_activity);
        spnGoal     = findViewById(R.id.spn_goal);
        btnCalculate = findViewById(R.id.btn_calculate);
        layoutHip    = findViewById(R.id.layout_hip);

        // Spinner النشاط
        String[] activityTexts = {
                "\uD83D\uDECB\uFE0F قليل الحركة (لا أمارس الرياضة)",
                "\uD83D\uDEB6 نشاط خفيف (1-3 أيام/أسبوع)",
                "\uD83C\uDFC3 نشاط متوسط (3-5 أيام/أسبوع)",
                "\uD83D\uDCAA نشاط عالي (6-7 أيام/أسبوع)",
                "\uD83D\uDD25 نشاط مكثف (رياضي محترف)"
        };
        // The cast to TextView relies on the platform simple_spinner_item and
        // simple_spinner_dropdown_item layouts being a single TextView.
        ArrayAdapter<String> actAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, activityTexts) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                view.setTextColor(Color.WHITE);
                view.setTextSize(15);
                view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                view.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
                view.setBackgroundColor(getContext().getColor(R.color.colorPrimaryDark));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(getContext().getColor(R.color.colorPrimary));
                view.setTextSize(15);
                view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                view.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
                return view;
            }
        };
        // This sets the row layout for the open list, and getDropDownView then restyles each row
        // built from it.
        actAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnActivity.setAdapter(actAdapter);

        // Spinner الهدف
        String[] goalTexts = {
                "\uD83D\uDCC9 خسارة الوزن",
                "\u2696\uFE0F المحافظة على الوزن",
                "\uD83D\uDCC8 زيادة الوزن",
                "\uD83D\uDCAA تضخيم العضل",
                "\uD83D\uDD25 تنشيف وحرق دهون"
        };
        ArrayAdapter<String> goalAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, goalTexts) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                view.setTextColor(Color.WHITE);
                view.setTextSize(15);
                view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                view.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
                view.setBackgroundColor(getContext().getColor(R.color.colorPrimaryDark));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(getContext().getColor(R.color.colorPrimary));
                view.setTextSize(15);
                view.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                view.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
                return view;
            }
        };
        goalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnGoal.setAdapter(goalAdapter);
    }

    private int dpToPx(int dp) {
        // Truncates instead of rounding: 14 dp at density 2.75 gives 38 px here, one less than the
        // rounding version on the achievements screen.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private void setupListeners() {
        // The hip measurement is shown only while the female button is checked and hidden for any
        // other selection.
        rgGender.setOnCheckedChangeListener((group, checkedId) -> {
            // إظهار قياس الحوض فقط للنسوة
            if (checkedId == R.id.rb_female) {
                layoutHip.setVisibility(View.VISIBLE);
            } else {
                layoutHip.setVisibility(View.GONE);
            }
        });

        btnCalculate.setOnClickListener(v -> calculate());
    }

    /**
     * With no saved calculator inputs, only the gender is prefilled, as a hint from the general
     * preferences. "men" checks male, "women" checks female and shows the hip field, and any other
     * value leaves both buttons unchecked. With saved inputs, height and weight are shown
     * truncated to whole numbers, so a saved 72.8 becomes "72" and is used as 72 if calculated
     * again without editing.
     */
    private void restoreInputs() {
        if (!CalculatorPrefs.hasSavedInputs(this)) {
            // استرجاع الجنس من الإعدادات العامة كإرشاد
            String savedGender = PrefsHelper.getPrefs(this)
                    .getString("gym_gender", "");
            if (savedGender.equals("men")) {
                rbMale.setChecked(true);
            } else if (savedGender.equals("women")) {
                rbFemale.setChecked(true);
                layoutHip.setVisibility(View.VISIBLE);
            }
            return;
        }

        edtAge.setText(String.valueOf(CalculatorPrefs.getAge(this)));
        edtHeight.setText(String.valueOf((int) CalculatorPrefs.getHeight(this)));
        edtWeight.setText(String.valueOf((int) CalculatorPrefs.getWeight(this)));

        String gender = CalculatorPrefs.getGender(this);
        // Any saved gender other than "male", including an empty value, restores as female.
        if (gender.equals("male")) {
            rbMale.setChecked(true);
        } else {
            rbFemale.setChecked(true);
            layoutHip.setVisibility(View.VISIBLE);
        }

        double savedWaist = CalculatorPrefs.getWaist(this);
        double savedNeck  = CalculatorPrefs.getNeck(this);
        double savedHip   = CalculatorPrefs.getHip(this);
        // Zero means the measurement was not given, matching calculate, which stores 0 for an
        // empty or unparseable field.
        if (savedWaist > 0) edtWaist.setText(String.valueOf((int) savedWaist));
        if (savedNeck > 0)  edtNeck.setText(String.valueOf((int) savedNeck));
        if (savedHip > 0)   edtHip.setText(String.valueOf((int) savedHip));

        // تحديد spinner النشاط الذي يطابق قيمة محفوظة
        double savedActivity = CalculatorPrefs.getActivityMultiplier(this);
        for (int i = 0; i < ACTIVITY_MULTIPLIERS.length; i++) {
            // A small tolerance avoids relying on exact double equality. If no multiplier matches,
            // the spinner keeps its default first position.
            if (Math.abs(ACTIVITY_MULTIPLIERS[i] - savedActivity) < 0.001) {
                spnActivity.setSelection(i);
                break;
            }
        }

        // تحديد spinner الهدف
        String savedGoal = CalculatorPrefs.getGoal(this);
        for (int i = 0; i < GOAL_KEYS.length; i++) {
            if (GOAL_KEYS[i].equals(savedGoal)) {
                spnGoal.setSelection(i);
                break;
            }
        }
    }

    /**
     * Checks run in order: empty fields, number format, then range. Each failure shows one message
     * and returns before anything is saved or opened.
     */
    private void calculate() {
        String ageStr    = edtAge.getText().toString().trim();
        String heightStr = edtHeight.getText().toString().trim();
        String weightStr = edtWeight.getText().toString().trim();

        if (TextUtils.isEmpty(ageStr) || TextUtils.isEmpty(heightStr) || TextUtils.isEmpty(weightStr)) {
            Toast.makeText(this, "يرجى إدخال جميع البيانات الأساسية", Toast.LENGTH_SHORT).show();
            return;
        }

        int    age;
        double height, weight;
        try {
            // Age must be a whole number, so "25.5" fails here and shows the number-format message
            // rather than the age message.
            age    = Integer.parseInt(ageStr);
            height = Double.parseDouble(heightStr);
            weight = Double.parseDouble(weightStr);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "يرجى إدخال أرقام صحيحة", Toast.LENGTH_SHORT).show();
            return;
        }

        // The bounds are inclusive, so 10 and 120 are accepted while 9 and 121 are rejected.
        if (age < 10 || age > 120) {
            Toast.makeText(this, "العمر غير صحيح", Toast.LENGTH_SHORT).show();
            return;
        }
        if (height < 50 || height > 250) {
            Toast.makeText(this, "الطول غير صحيح", Toast.LENGTH_SHORT).show();
            return;
        }
        if (weight < 20 || weight > 300) {
            Toast.makeText(this, "الوزن غير صحيح", Toast.LENGTH_SHORT).show();
            return;
        }

        // Gender depends only on the male button, so when neither button is checked the
        // calculation runs as female.
        String gender = rbMale.isChecked() ? "male" : "female";
        // The selected position indexes the arrays directly, so each spinner must have exactly as
        // many entries as its array.
        double activityMult = ACTIVITY_MULTIPLIERS[spnActivity.getSelectedItemPosition()];
        String goal = GOAL_KEYS[spnGoal.getSelectedItemPosition()];

        // قياسات اختيارية
        double waist = 0, neck = 0, hip = 0;
        // Unparseable optional text is silently treated as 0, the same as leaving the field empty.
        if (!TextUtils.isEmpty(edtWaist.getText())) {
            try { waist = Double.parseDouble(edtWaist.getText().toString().trim()); } catch (Exception ignored) {}
        }
        if (!TextUtils.isEmpty(edtNeck.getText())) {
            try { neck = Double.parseDouble(edtNeck.getText().toString().trim()); } catch (Exception ignored) {}
        }
        // Hip is read only for female, so text left in the hidden hip field is stored as 0 for
        // male.
        if (gender.equals("female") && !TextUtils.isEmpty(edtHip.getText())) {
            try { hip = Double.parseDouble(edtHip.getText().toString().trim()); } catch (Exception ignored) {}
        }

        // حساب النتائج
        double bmi       = NutritionCalculator.calculateBmi(weight, height);
        double bmr       = NutritionCalculator.calculateBmr(weight, height, age, gender);
        double tdee      = NutritionCalculator.calculateTdee(bmr, activityMult);
        double target    = NutritionCalculator.calculateGoalCalories(tdee, goal);
        double idealW    = NutritionCalculator.calculateIdealWeight(height, gender);
        double weightDiff = NutritionCalculator.calculateWeightDiff(weight, goal);
        double water     = NutritionCalculator.calculateWaterIntake(weight, activityMult);
        double bodyFat   = 0;
        // Body fat is computed only when both waist and neck are positive, and a negative result
        // is replaced by the default 0.
        if (waist > 0 && neck > 0) {
            double bf = NutritionCalculator.calculateBodyFat(waist, neck, height, gender, hip);
            if (!(bf < 0)) bodyFat = bf;
        }

        // حفظ المدخلات
        CalculatorPrefs.saveInputs(this, age, height, weight, gender, activityMult, goal);
        CalculatorPrefs.saveMeasurements(this, waist, neck, hip);
        CalculatorPrefs.saveResults(this, bmi, bmr, tdee, target, weightDiff, water, idealW, bodyFat);

        // فتح شاشة النتائج
        Intent intent = new Intent(this, CalculatorResultsActivity.class);
        intent.putExtra("title", "نتائج الحاسبة");
        intent.putExtra("section", section);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button and the event is consumed by
        // returning true.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
