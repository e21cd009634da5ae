/*
 * Runs the progress and achievements screens after CalculatorTest.calculate saves a starting
 * weight of 80 kg, then marks one leg exercise done, logs a weight, adds and resets water, and
 * reads the totals ProgressActivity shows, ending on AchievementsActivity. All steps share the
 * stored progress, so their order sets each checked number: the exercise gives the exercise count
 * and burned calories, the new weight the change from 80, and the weight and water steps the
 * points and achievements.
 */
package com.example.gymfood;

import static com.example.gymfood.GymFoodScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.example.gymfood.ui.AchievementsActivity;
import com.example.gymfood.ui.ExerciseDetailsActivity;
import com.example.gymfood.ui.ExercisesListActivity;
import com.example.gymfood.ui.ProgressActivity;
import com.galrino.cimodrama.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Progress and achievements, after the calculator has saved a weight of 80 kg. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

    /**
     * The most recently shown dialog, cast to the appcompat AlertDialog the progress screen uses.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the latest dialog's positive button, then idles the main looper so the screen has
     * refreshed before the next check.
     */
    private static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void server() {
        serverAsTheAppBuildsIt();
    }

    @Test
    public void weightsWaterExercisesPointsAndAchievements() {
        // The 80 passed here is the starting weight the weight change below is measured from.
        CalculatorTest.calculate("30", "180", "80", "", "");
        ExercisesListActivity legs = start(ExercisesListActivity.class, intent(ExercisesListActivity.class,
                "title", "الأرجل", "section", "gym_food", "gender", "men", "category", "legs"));
        ExerciseDetailsActivity exercise = start(ExerciseDetailsActivity.class,
                tap(legs, loadedList(legs, R.id.lsv_gymfood), "القرفصاء"));
        // Marking the exercise done is what makes the progress screen count one exercise today.
        exercise.findViewById(R.id.btn_done_exercise).performClick();

        ProgressActivity p = start(ProgressActivity.class, intent(ProgressActivity.class,
                "title", "تتبع التقدم", "section", "gym_food"));
        assertEquals("1", text(p, R.id.tv_exercises_today));
        assertEquals("70 🔥", text(p, R.id.tv_calories_burned));
        assertEquals("الهدف: 72 كغ", text(p, R.id.tv_goal_weight));

        p.findViewById(R.id.btn_add_weight).performClick();
        ((EditText) dialog().findViewById(R.id.edt_weight)).setText("78.5");
        confirm();
        assertEquals("78.5 كغ", text(p, R.id.tv_current_weight));
        // 78.5 - 80 = -1.5, shown with the falling sign.
        assertEquals("-1.5 كغ 📉", text(p, R.id.tv_weight_change));
        // Two recent weights are listed: the 80 from the calculator and the 78.5 just added.
        assertEquals(2, ((LinearLayout) p.findViewById(R.id.container_recent_weights)).getChildCount());

        p.findViewById(R.id.btn_add_water).performClick();
        p.findViewById(R.id.btn_add_water).performClick();
        assertEquals("2", text(p, R.id.tv_water_cups));
        assertEquals("/ 12 كوب", text(p, R.id.tv_water_target));
        // Resetting asks for confirmation first, and confirm accepts it.
        p.findViewById(R.id.btn_reset_water).performClick();
        confirm();
        // The reset clears the cups but not the points they earned, since the total below still
        // counts 2 for each cup.
        assertEquals("0", text(p, R.id.tv_water_cups));

        // 5 for the weight, 10 for its achievement, 2 a cup, 5 for the first cup's achievement
        assertEquals("24", text(p, R.id.tv_total_points));
        assertEquals("مبتدئ", text(p, R.id.tv_level));
        assertEquals("1 يوم", text(p, R.id.tv_streak_days));
        // Two of the three achievements are unlocked, which the achievements screen shows again
        // below.
        assertEquals("2 من 3", text(p, R.id.tv_achievements_count));

        p.findViewById(R.id.btn_view_achievements).performClick();
        // The button starts the achievements screen; its intent is taken from the progress
        // screen's shadow and started here.
        AchievementsActivity a = start(AchievementsActivity.class, shadowOf(p).getNextStartedActivity());
        assertEquals("2 / 3", text(a, R.id.tv_unlocked_count));
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.container_unlocked)).getChildCount());
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.container_locked)).getChildCount());
    }
}
