/*
 * Tests the cooking screens in the order a user moves through them. First comes the categories
 * list, Q_MainCookingActivity, started with the host's extras. A category tap opens its tabbed
 * recipe screen, AlCookingActivity, and a recipe tap opens the recipe page, CookingReedActivity.
 * The private helpers build each screen from the intent the previous screen sent, so every test
 * replays the whole path from the categories list. The @Before hook prepares the server once per
 * test, before any screen starts.
 */
package com.example.cooking;

import static com.example.util.MiniScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.example.cooking.ui.AlCookingActivity;
import com.example.cooking.ui.CookingReedActivity;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.Pro_PlayerActivity;
import com.galrino.cimodrama.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The cooking part: Q_MainCookingActivity (a host entry) and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class CookingTest {

    /**
     * Runs before every test, so each test's screens load from a freshly prepared server.
     */
    @Before
    public void server() {
        serverAsTheAppBuildsIt();
    }

    private static Q_MainCookingActivity categories() {
        // The extras copy the host's entry: the title, the section "cooking", category id 7, and
        // an ingo_key of "no".
        Q_MainCookingActivity a = start(Q_MainCookingActivity.class, intent(Q_MainCookingActivity.class,
                "title", "المطبخ", "section", "cooking", "cat_id", "7", "ingo_key", "no"));
        loaded((ListView) a.findViewById(R.id.lsv_allphotos));
        // serverMethod is filled some time after the list has loaded. Category taps pass it on as
        // MethodString, so the helper waits for it before returning.
        waitUntil(() -> a.serverMethod != null);
        return a;
    }

    /** The recipe tabs of the first category, as the categories screen opens them. */
    private static List<Fragment> tabs(AlCookingActivity a) {
        // Drains the main looper so the tab fragments are attached and have views before the
        // fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().getFragments();
    }

    private static AlCookingActivity desserts() {
        Q_MainCookingActivity main = categories();
        // Taps row 0 of the unfiltered list, the desserts category, and starts the tab screen from
        // the intent that tap sent.
        return start(AlCookingActivity.class, tap(main, (ListView) main.findViewById(R.id.lsv_allphotos), 0));
    }

    /**
     * tab 0 is the video recipes and tab 1 the written ones. row picks a recipe within that tab.
     * The return value is the intent for that recipe's page.
     */
    private static Intent recipe(int tab, int row) {
        AlCookingActivity a = desserts();
        ListView list = loaded((ListView) tabs(a).get(tab).requireView().findViewById(R.id.lsv_pcn));
        return tap(a, list, row);
    }

    @Test
    public void categoriesListAndSearchAndOpenTheirRecipeTabs() {
        Q_MainCookingActivity a = categories();
        ListView list = a.findViewById(R.id.lsv_allphotos);
        // The three categories in server order, joined with "|".
        assertEquals("الحلويات|المعجنات|الأطباق الرئيسية", rows(list, R.id.txt_allvideos_categty));
        search(a, "المعجنات");
        assertEquals("المعجنات", rows(list, R.id.txt_allvideos_categty));
        // The tap lands on row 0 of the filtered list. It therefore opens the pastries category,
        // whose cat_id is "2", not the first category of the full list.
        Intent tabs = tap(a, list, 0);
        assertEquals(AlCookingActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals("المعجنات", tabs.getStringExtra("title"));
        assertEquals("2", tabs.getStringExtra("cat_id"));
        assertEquals("cooking", tabs.getStringExtra("dev_link"));
        // The method string fetched by the categories screen is handed on unchanged to the tab
        // screen.
        assertEquals(a.serverMethod, tabs.getStringExtra("MethodString"));
    }

    @Test
    public void categoryTabsListItsVideoAndWrittenRecipes() {
        AlCookingActivity a = desserts();
        List<Fragment> tabs = tabs(a);
        TabLayout tabLayout = a.findViewById(R.id.tabs);
        assertEquals("فيديوهات تعليمية", tabLayout.getTabAt(0).getText());
        assertEquals("وصفات مكتوبة", tabLayout.getTabAt(1).getText());
        // Each tab fragment has its own list with the same id, so the lookup is made inside that
        // fragment's view.
        ListView videos = loaded((ListView) tabs.get(0).requireView().findViewById(R.id.lsv_pcn));
        ListView written = loaded((ListView) tabs.get(1).requireView().findViewById(R.id.lsv_pcn));
        assertEquals("كنافة بالجبن", rows(videos, R.id.txt_allvideos_categty));
        assertEquals("بسبوسة|مهلبية", rows(written, R.id.txt_allvideos_categty));

        Intent recipe = tap(a, videos, 0);
        assertEquals(CookingReedActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals("كنافة بالجبن", recipe.getStringExtra("title"));
        assertEquals("video", recipe.getStringExtra("type"));
        assertEquals(Main0Activity.baseUrl + "cooking/recipe.php?id=1", recipe.getStringExtra("link"));
        // Row 1 of the written tab is the second written recipe. It is sent with type "text",
        // while video recipes are sent with type "video".
        assertEquals("text", tap(a, written, 1).getStringExtra("type"));
    }

    @Test
    public void videoRecipePageShowsItsDetailsAndPlaysTheVideo() {
        // recipe(0, 0) is the first video recipe of the first category, the kunafa.
        CookingReedActivity a = start(CookingReedActivity.class, recipe(0, 0));
        // The page fills its fields after loading, so the wait holds until the cook time is shown.
        waitUntil(() -> !text(a, R.id.timer_tv).isEmpty());
        assertEquals("45 دقيقة", text(a, R.id.timer_tv));
        assertEquals("6 أشخاص", text(a, R.id.people_tv));
        assertEquals("500 غرام عجينة كنافة\n250 غرام جبن عكاوي\n200 غرام زبدة\nكوب قطر", text(a, R.id.content_tv));
        TabLayout tabs = a.findViewById(R.id.tabs);
        // Selecting the second tab swaps content_tv from the ingredients to the preparation steps.
        tabs.selectTab(tabs.getTabAt(1));
        assertEquals("تفرك العجينة بالزبدة\nيوزع نصفها في صينية ثم الجبن ثم الباقي\nتخبز في فرن حار 30 دقيقة\n"
                + "يسكب القطر فوقها وهي ساخنة", text(a, R.id.content_tv));

        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
        a.findViewById(R.id.play).performClick();
        Intent player = shadowOf(a).getNextStartedActivity();
        assertEquals(Pro_PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the recipe's video link as "id", the recipe title as "eps", and a fixed
        // category.
        assertEquals("https://youtube.com/embed/knafa01", player.getStringExtra("id"));
        assertEquals("كنافة بالجبن", player.getStringExtra("eps"));
        assertEquals("طبخ", player.getStringExtra("cat"));
    }

    @Test
    public void writtenRecipeWithoutCookTimeHidesTheTimeAndThePlayButton() {
        // recipe(1, 1) is the second written recipe. It has no cook time, so the people count is
        // used as the loaded signal instead.
        CookingReedActivity a = start(CookingReedActivity.class, recipe(1, 1));
        waitUntil(() -> !text(a, R.id.people_tv).isEmpty());
        assertEquals("4 أشخاص", text(a, R.id.people_tv));
        assertEquals(View.GONE, a.findViewById(R.id.timer_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.play).getVisibility());
    }
}
