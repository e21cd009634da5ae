/*
 * Covers the men's and women's homes and the exercise, program, recipe and diet-plan screens they
 * open. Each test starts GenderHomeActivity with a gender extra, taps a category row through
 * fromHome to get the intent the home started, and starts that screen in turn, so every step runs
 * on the extras the previous screen produced. The exercise test also checks that opening the home
 * stores the gender in prefs and drives the rest timer by advancing the main looper's clock.
 */
package com.example.gymfood;

import static com.example.gymfood.GymFoodScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.gymfood.ui.DietPlanDetailsActivity;
import com.example.gymfood.ui.DietPlansActivity;
import com.example.gymfood.ui.ExerciseDetailsActivity;
import com.example.gymfood.ui.ExercisesListActivity;
import com.example.gymfood.ui.GenderHomeActivity;
import com.example.gymfood.ui.ProgramDetailsActivity;
import com.example.gymfood.ui.ProgramsListActivity;
import com.example.gymfood.ui.RecipeDetailsActivity;
import com.example.gymfood.ui.RecipesListActivity;
import com.galrino.cimodrama.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import prefs.PrefsHelper;

/** The men's and women's homes as the gym and food home opens them, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class GenderSectionsTest {

    /**
     * The screens read the server address when they start, so it is built before each test.
     */
    @Before
    public void server() {
        serverAsTheAppBuildsIt();
    }

    /**
     * Waits for the home's category list to load and returns the intent started by tapping the
     * named row; the caller starts that intent itself.
     */
    private static Intent fromHome(GenderHomeActivity home, String category) {
        return tap(home, loadedList(home, R.id.lsv_gymfood), category);
    }

    /**
     * Only the gender varies; the title and the gym_food section are the same for every home
     * started here.
     */
    private static GenderHomeActivity home(String gender) {
        return start(GenderHomeActivity.class, intent(GenderHomeActivity.class,
                "title", "قسم", "section", "gym_food", "gender", gender));
    }

    @Test
    public void exercisesOfTheTappedCategorySearchedAndTheirRestCountedDown() {
        GenderHomeActivity home = home("men");
        // Starting the home writes gym_gender into prefs; the empty default makes a missing value
        // fail the check.
        assertEquals("men", PrefsHelper.getPrefs(home).getString("gym_gender", ""));
        Intent exercises = fromHome(home, "تمارين الصدر");
        // The tapped category row passes its key as the category extra, which the exercises list
        // uses to pick its rows.
        assertEquals("chest", exercises.getStringExtra("category"));

        ExercisesListActivity list = start(ExercisesListActivity.class, exercises);
        ListView rows = loadedList(list, R.id.lsv_gymfood);
        assertEquals("ضغط البنش|تمرين الضغط|", rowTitles(rows));
        // tap reads the titles again after the search, so the clicked position matches the
        // filtered rows.
        search(list, "البنش");
        Intent details = tap(list, rows, "ضغط البنش");

        ExerciseDetailsActivity d = start(ExerciseDetailsActivity.class, details);
        assertEquals("Bench Press", text(d, R.id.tv_name_en));
        // The rest timer starts at 90 seconds, shown as minutes and seconds.
        assertEquals("01:30", text(d, R.id.tv_timer));
        d.findViewById(R.id.btn_start_timer).performClick();
        // Advancing the main looper 30 seconds runs the timer's scheduled ticks, leaving 90 - 30 =
        // 60 seconds, shown as 01:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("01:00", text(d, R.id.tv_timer));
        // A further 61 seconds goes past the remaining 60, so the timer has ended and shows its
        // finished text instead of a time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("✅ انتهت الراحة!", text(d, R.id.tv_timer));
    }

    @Test
    public void programsListedAndShownWithTheirSchedule() {
        Intent programs = fromHome(home("men"), "البرامج التدريبية");
        ProgramsListActivity list = start(ProgramsListActivity.class, programs);
        ListView rows = loadedList(list, R.id.lsv_gymfood);
        assertEquals("برنامج المبتدئين 3 أيام|برنامج التقسيم الرباعي|", rowTitles(rows));

        ProgramDetailsActivity d = start(ProgramDetailsActivity.class, tap(list, rows, "برنامج التقسيم الرباعي"));
        assertEquals("برنامج التقسيم الرباعي", text(d, R.id.tv_program_name));
        // The schedule container gets one child per entry of the program's schedule; this program
        // has four.
        assertEquals(4, ((LinearLayout) d.findViewById(R.id.container_schedule)).getChildCount());
    }

    @Test
    public void recipesListedAndShownWithTheirMealType() {
        Intent recipes = fromHome(home("men"), "وصفات صحية");
        // The recipes category opens its own list screen, so the component class is checked before
        // starting it.
        assertEquals(RecipesListActivity.class.getName(), recipes.getComponent().getClassName());
        RecipesListActivity list = start(RecipesListActivity.class, recipes);
        ListView rows = loadedList(list, R.id.lsv_gymfood);
        assertEquals("شوفان بالبروتين|دجاج مشوي مع أرز|", rowTitles(rows));

        RecipeDetailsActivity d = start(RecipeDetailsActivity.class, tap(list, rows, "شوفان بالبروتين"));
        assertEquals("شوفان بالبروتين", text(d, R.id.tv_recipe_name));
        assertEquals("🌅 فطور", text(d, R.id.tv_recipe_meal_type));
        assertEquals(3, ((LinearLayout) d.findViewById(R.id.container_ingredients)).getChildCount());
    }

    @Test
    public void dietPlansOfTheCategorysTypeListedAndShown() {
        Intent plans = fromHome(home("women"), "حمية خسارة الوزن");
        // The women's diet category passes its diet_type, and the plans list shows only plans of
        // that type: one here.
        assertEquals("diet_cutting", plans.getStringExtra("diet_type"));
        DietPlansActivity list = start(DietPlansActivity.class, plans);
        ListView rows = loadedList(list, R.id.lsv_gymfood);
        assertEquals("خسارة وزن 1500 سعرة|", rowTitles(rows));

        DietPlanDetailsActivity d = start(DietPlanDetailsActivity.class, tap(list, rows, "خسارة وزن 1500 سعرة"));
        assertEquals("خسارة وزن 1500 سعرة", text(d, R.id.tv_plan_name));
        assertEquals("1500", text(d, R.id.tv_plan_calories));
    }
}
