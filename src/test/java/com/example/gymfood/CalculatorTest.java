/*
 * Tests the gym and food calculator as its home opens it. The form is filled and submitted, and
 * the results screen is built from the intent that Calculate sends. The values it shows are
 * checked, and its two buttons lead to the diet plans and to the health conditions screen. The
 * form's inputs and the chosen conditions are both saved, so a later start of each screen, with no
 * extras, shows what was entered before. The calculate helper always picks a man, activity item 2
 * and goal item 0. The expected numbers in the test are worked out from those choices.
 */
package com.example.gymfood;

import static com.example.gymfood.GymFoodScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.example.gymfood.ui.CalculatorActivity;
import com.example.gymfood.ui.CalculatorResultsActivity;
import com.example.gymfood.ui.DietPlansActivity;
import com.example.gymfood.ui.HealthConditionsActivity;
import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calculator as the gym and food home opens it, its results and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

    /** Fills the form (a man, moderately active, wanting to lose weight) and taps Calculate. */
    static Intent calculate(String age, String height, String weight, String waist, String neck) {
        CalculatorActivity form = start(CalculatorActivity.class, intent(CalculatorActivity.class,
                "title", "الحاسبة", "section", "gym_food"));
        ((EditText) form.findViewById(R.id.edt_age)).setText(age);
        ((EditText) form.findViewById(R.id.edt_height)).setText(height);
        ((EditText) form.findViewById(R.id.edt_weight)).setText(weight);
        ((EditText) form.findViewById(R.id.edt_waist)).setText(waist);
        ((EditText) form.findViewById(R.id.edt_neck)).setText(neck);
        ((RadioButton) form.findViewById(R.id.rb_male)).setChecked(true);
        ((Spinner) form.findViewById(R.id.spn_activity)).setSelection(2);
        ((Spinner) form.findViewById(R.id.spn_goal)).setSelection(0);
        // Calculate starts the results screen, and its intent is taken from the shadow's queue.
        form.findViewById(R.id.btn_calculate).performClick();
        return shadowOf(form).getNextStartedActivity();
    }

    private static Intent click(Activity a, int button) {
        a.findViewById(button).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void formSavedResultsShownPlansForTheGoalAndHealthConditionsSaved() {
        Intent results = calculate("30", "180", "80", "90", "40");
        CalculatorActivity again = start(CalculatorActivity.class, intent(CalculatorActivity.class));
        // A new form started without extras shows the age and activity entered before, so the form
        // saved its inputs.
        assertEquals("30", text(again, R.id.edt_age));
        assertEquals(2, ((Spinner) again.findViewById(R.id.spn_activity)).getSelectedItemPosition());

        CalculatorResultsActivity r = start(CalculatorResultsActivity.class, results);
        // BMI = 80 / 1.8² ≈ 24.69, shown to one decimal as 24.7.
        assertEquals("24.7", text(r, R.id.tv_bmi_value));
        assertEquals("وزن طبيعي", text(r, R.id.tv_bmi_category));
        // 1780 matches 10 × 80 + 6.25 × 180 − 5 × 30 + 5 = 800 + 1125 − 150 + 5.
        assertEquals("1780 سعرة", text(r, R.id.tv_bmr_value));
        // The TDEE of 2759 is 1780 × 1.55, and the target of 2259 below is 500 less.
        assertEquals("2759 سعرة", text(r, R.id.tv_tdee_value));
        assertEquals("2259", text(r, R.id.tv_calories_value));
        assertEquals("75 كغ", text(r, R.id.tv_ideal_weight));
        // 80 kg is 5 kg above the ideal weight of 75 kg.
        assertEquals("📊 وزنك أعلى بـ 5 كغ", text(r, R.id.tv_weight_diff));
        assertEquals("160 غرام", text(r, R.id.tv_protein_value));
        assertEquals("3 لتر", text(r, R.id.tv_water_value));
        // 160 g of protein is 2 g per kg of 80 kg. 63 g of fat matches 25% of 2259 kcal at 9
        // kcal/g, which is 62.75. The carbohydrates of 264 g match the remainder, (2259 − 640 −
        // 564.75) / 4 ≈ 263.6.
        assertEquals("63 غرام", text(r, R.id.tv_fat_value));
        assertEquals("264 غرام", text(r, R.id.tv_carbs_value));
        // 18.4% matches 495 / (1.0324 − 0.19077·log10(90 − 40) + 0.15456·log10(180)) − 450.
        assertEquals("18.4%", text(r, R.id.tv_bodyfat_value));
        assertEquals("متوسط", text(r, R.id.tv_bodyfat_category));

        Intent plans = click(r, R.id.btn_view_plan);
        assertEquals(DietPlansActivity.class.getName(), plans.getComponent().getClassName());
        assertEquals("men", plans.getStringExtra("gender"));
        // The losing-weight goal and a man lead to the men's cutting diet.
        assertEquals("diet_cutting", plans.getStringExtra("diet_type"));

        HealthConditionsActivity h = start(HealthConditionsActivity.class, click(r, R.id.btn_health_conditions));
        LinearLayout conditions = h.findViewById(R.id.container_conditions);
        // The health conditions screen lists nine conditions.
        assertEquals(9, conditions.getChildCount());
        conditions.getChildAt(0).performClick();
        h.findViewById(R.id.btn_save_conditions).performClick();
        assertTrue(h.isFinishing());
        HealthConditionsActivity reopened = start(HealthConditionsActivity.class, intent(HealthConditionsActivity.class));
        // A new start of the screen reads the saved choice and reports one condition selected.
        assertEquals("✅ تم اختيار 1 حالة صحية", text(reopened, R.id.tv_summary));
    }
}
