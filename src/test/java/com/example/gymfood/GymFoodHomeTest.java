/*
 * Checks the gym and food home as the host starts it, with no extras: it loads its enabled
 * categories, filters them by search, and a tapped row starts the screen its type names, with the
 * extras that screen needs. The server address is built inside the test, before the home is
 * started.
 */
package com.example.gymfood;

import static com.example.gymfood.GymFoodScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.example.gymfood.ui.CalculatorActivity;
import com.example.gymfood.ui.GenderHomeActivity;
import com.example.gymfood.ui.TipsActivity;
import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gym and food home, started by the host with no extras. */
@RunWith(RobolectricTestRunner.class)
public class GymFoodHomeTest {

    @Test
    public void listsTheEnabledCategoriesSearchesThemAndOpensEachByItsType() {
        serverAsTheAppBuildsIt();
        Q_MainGymFoodActivity a = start(Q_MainGymFoodActivity.class, intent(Q_MainGymFoodActivity.class));
        ListView list = loadedList(a, R.id.lsv_gymfood);
        // Eleven categories are enabled, so all of them are rows before any search.
        assertEquals(11, list.getAdapter().getCount());

        search(a, "نصائح");
        // The search keeps the three categories whose titles contain the search text.
        assertEquals("نصائح عامة|نصائح رمضان|نصائح النوم|", rowTitles(list));
        Intent tips = tap(a, list, "نصائح رمضان");
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        // A tips category passes its own section_type, which TipsActivity uses to choose which
        // tips to show.
        assertEquals("ramadan", tips.getStringExtra("section_type"));

        // Clearing the search restores every row, so the later taps can find rows the tips search
        // hid.
        search(a, "");
        Intent men = tap(a, list, "قسم الرجال");
        assertEquals(GenderHomeActivity.class.getName(), men.getComponent().getClassName());
        assertEquals("men", men.getStringExtra("gender"));
        // The section extra is passed on from the home to the gender screen.
        assertEquals("gym_food", men.getStringExtra("section"));
        assertEquals(CalculatorActivity.class.getName(),
                tap(a, list, "الحاسبة الذكية").getComponent().getClassName());
    }
}
