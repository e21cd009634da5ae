/*
 * Robolectric tests for the gym-and-food screens, each started with the extras the home screen
 * would send. Each test waits for the screen's list or cards to fill, then checks the rows, the
 * search filter and the details screen that a tapped row opens, using statically imported helpers.
 * The last test holds back the background answers until the details screen is destroyed, then lets
 * them run and checks that no error dialog appears.
 */
package com.example.gymfood;

import static com.example.gymfood.GymFoodScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.gymfood.ui.FamousDietDetailsActivity;
import com.example.gymfood.ui.FamousDietsListActivity;
import com.example.gymfood.ui.FoodDetailsActivity;
import com.example.gymfood.ui.FoodsListActivity;
import com.example.gymfood.ui.SupplementDetailsActivity;
import com.example.gymfood.ui.SupplementsListActivity;
import com.example.gymfood.ui.TipsActivity;
import com.galrino.cimodrama.ProgramStart;
import com.galrino.cimodrama.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The shared sections, with the extras the gym and food home sends them. */
@RunWith(RobolectricTestRunner.class)
public class FoodsAndDietsTest {

    @Before
    public void server() {
        // Runs before each test, so every screen below reads the data this call prepares.
        serverAsTheAppBuildsIt();
    }

    @Test
    public void foodsListedSearchedAndShown() {
        // The extras match what the home screen passes; "sub_section" selects the foods list
        // within the "gym_food" section.
        FoodsListActivity list = start(FoodsListActivity.class, intent(FoodsListActivity.class,
                "title", "الأطعمة", "section", "gym_food", "sub_section", "foods"));
        ListView rows = loadedList(list, R.id.lsv_gymfood);
        // rowTitles puts "|" after every title, including the last one, so three rows give three
        // separators.
        assertEquals("صدر الدجاج|الشوفان|اللوز|", rowTitles(rows));
        // The search filters the same ListView held in rows, so the next check reads the narrowed
        // adapter: one match leaves one title.
        search(list, "الشوفان");
        assertEquals("الشوفان|", rowTitles(rows));

        // tap returns the intent the row click produced, and start launches the details screen
        // from that intent.
        FoodDetailsActivity d = start(FoodDetailsActivity.class, tap(list, rows, "الشوفان"));
        assertEquals("Oats", text(d, R.id.tv_food_name_en));
        // The category text includes its emoji prefix, so the check compares the full displayed
        // string.
        assertEquals("🍞 كاربوهيدرات", text(d, R.id.tv_food_category));
    }

    @Test
    public void supplementsListedAndShownWithTheirSideEffects() {
        SupplementsListActivity list = start(SupplementsListActivity.class, intent(SupplementsListActivity.class,
                "title", "المكملات", "section", "gym_food"));
        ListView rows = loadedList(list, R.id.lsv_gymfood);
        assertEquals("الكرياتين|بروتين مصل اللبن|", rowTitles(rows));

        SupplementDetailsActivity d = start(SupplementDetailsActivity.class, tap(list, rows, "الكرياتين"));
        assertEquals("3-5 غرام يوميًا", text(d, R.id.tv_supplement_dosage));
        // The side-effects container gets one child view per entry, so this checks there is
        // exactly one.
        assertEquals(1, ((LinearLayout) d.findViewById(R.id.container_side_effects)).getChildCount());
    }

    @Test
    public void famousDietsListedAndOneShownInFull() {
        FamousDietsListActivity list = start(FamousDietsListActivity.class, intent(FamousDietsListActivity.class,
                "title", "الحميات", "section", "gym_food"));
        ListView rows = loadedList(list, R.id.lsv);
        assertEquals("حمية الكيتو|الصيام المتقطع|", rowTitles(rows));

        FamousDietDetailsActivity d = start(FamousDietDetailsActivity.class, tap(list, rows, "حمية الكيتو"));
        // The details fill in later, so the test waits for the name before reading the fat share
        // and the allowed-foods rows.
        waitUntil(() -> text(d, R.id.tv_name).equals("حمية الكيتو"));
        assertEquals("70%", text(d, R.id.tv_macro_fat));
        assertEquals(3, ((LinearLayout) d.findViewById(R.id.layout_allowed)).getChildCount());
    }

    @Test
    public void tipsOfOneTypeOrOfBoth() {
        TipsActivity sleep = start(TipsActivity.class, intent(TipsActivity.class,
                "title", "النوم", "section", "gym_food", "section_type", "sleep"));
        LinearLayout cards = sleep.findViewById(R.id.container_tips);
        // Waiting for a first child and then asserting exactly one shows that the "sleep" type
        // added only its own card.
        waitUntil(() -> cards.getChildCount() > 0);
        assertEquals(1, cards.getChildCount());
        assertEquals("النوم والعضلات", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_tip_title)).getText().toString());

        TipsActivity all = start(TipsActivity.class, intent(TipsActivity.class,
                "title", "نصائح", "section", "gym_food", "section_type", "tips"));
        LinearLayout both = all.findViewById(R.id.container_tips);
        waitUntil(() -> both.getChildCount() > 0);
        // The "tips" type is expected to show four cards, more than the single sleep card.
        assertEquals(4, both.getChildCount());
    }

    @Test
    public void aDietScreenLeftBeforeItsAnswerShowsNoAlert() throws Exception {
        FamousDietsListActivity list = start(FamousDietsListActivity.class, intent(FamousDietsListActivity.class,
                "title", "الحميات", "section", "gym_food"));
        // Replacing "diet_id" with 999 makes the details screen ask for a diet the list never
        // offered.
        Intent unknownDiet = tap(list, loadedList(list, R.id.lsv), "حمية الكيتو").putExtra("diet_id", 999);
        List<Runnable> answers = new ArrayList<>();
        // Collecting the task runnables instead of running them keeps every answer pending while
        // the activity goes through its whole lifecycle.
        ShadowPausedAsyncTask.overrideExecutor(answers::add);
        // The screen is created, paused, stopped and destroyed before any answer arrives.
        Robolectric.buildActivity(FamousDietDetailsActivity.class, unknownDiet).setup().pause().stop().destroy();
        // Resetting the executor first means tasks started after this point run normally again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held answers now run on the real thread pool, so they arrive after the screen is
        // gone.
        answers.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        // The condition never holds, so this only lets posted callbacks run until the second
        // argument's limit is reached.
        ProgramStart.idleUntil(() -> false, 2);
        // Passes only if no AlertDialog with the error title was shown by the late answer.
        assertFalse(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof AlertDialog && "خطأ".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));
    }
}
