/*
 * Walks the poems section from its main screen down to a single poem. At each step it checks the
 * rows shown and the extras of the intent the next screen would receive. Every test starts against
 * the stub server set up in the @Before method, so remote lists and links point at
 * StubServer.BASE. tabs and qsaedMain are shared with the poem reader test, which reaches the
 * reader through the same main screen. A tap yields the intent that would be started, or null when
 * nothing starts, so each screen is checked without launching the next.
 */
package com.example.qasaed;

import static com.example.util.MiniScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.example.qasaed.ui.PoemReadActivity;
import com.example.qasaed.ui.QsaedModernCountriesGrid;
import com.example.qasaed.ui.QsaedPoemsActivity;
import com.example.qasaed.ui.QsaedPoetsActivity;
import com.galrino.cimodrama.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StubServer;

/** The poems part: Qsaed_Main (a host entry) and the screens it leads to, as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class QasaedTest {

    @Before
    public void server() {
        serverAsTheAppBuildsIt();
    }

    /** Qsaed_Main as the host starts it, and its two tabs once shown. */
    static List<Fragment> tabs(Qsaed_Main a) {
        // Idles the main looper so the pager's fragment transactions are committed before the
        // manager lists them. Index 0 is then the book tab and index 1 the listen tab.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().getFragments();
    }

    static Qsaed_Main qsaedMain() {
        // The extras mirror what the host passes when it opens this section.
        return start(Qsaed_Main.class, intent(Qsaed_Main.class, "title", "القصائد", "section", "qsaid",
                "cat_id", "5", "type", "qsaid", "ingo_key", "no"));
    }

    @Test
    public void mainShowsTheBookAndListenTabs() {
        Qsaed_Main a = qsaedMain();
        List<Fragment> tabs = tabs(a);
        TabLayout tabLayout = a.findViewById(R.id.tabs);
        assertEquals("كتابي", tabLayout.getTabAt(0).getText());
        assertEquals("سماعي", tabLayout.getTabAt(1).getText());

        GridView eras = tabs.get(0).requireView().findViewById(R.id.grid_pcn);
        assertEquals("العصر الجاهلي|العصر الإسلامي|العصر الأموي|العصر العباسي|العصر الأندلسي|العصر الحديث",
                rows(eras, R.id.txt_main));
        // The last era, at position 5, opens the modern countries grid instead of a poets list.
        assertEquals(QsaedModernCountriesGrid.class.getName(), tap(a, eras, 5).getComponent().getClassName());
        // Other eras open the poets list with a cat_id one above their position: position 3 gives
        // cat_id 4.
        Intent poets = tap(a, eras, 3);
        assertEquals(QsaedPoetsActivity.class.getName(), poets.getComponent().getClassName());
        assertEquals("العصر العباسي", poets.getStringExtra("title"));
        assertEquals(4, poets.getIntExtra("cat_id", 0));

        ListView recited = loaded((ListView) tabs.get(1).requireView().findViewById(R.id.lsv_pcn));
        assertEquals("قفا نبك - امرؤ القيس", rows(recited, android.R.id.text1));
        Intent poem = tap(a, recited, 0);
        assertEquals(PoemReadActivity.class.getName(), poem.getComponent().getClassName());
        assertEquals(StubServer.BASE + "qsaid/audio/101.wav", poem.getStringExtra("audio_url"));
    }

    @Test
    public void modernEraGridSearchesItsCountriesAndOpensTheirPoets() {
        QsaedModernCountriesGrid a = start(QsaedModernCountriesGrid.class, intent(QsaedModernCountriesGrid.class));
        GridView grid = a.findViewById(R.id.lsv_allphotos);
        assertEquals("مصر|العراق|سوريا|فلسطين", rows(grid, R.id.txt_main));

        // Search narrows the grid to the matching country.
        search(a, "سوريا");
        assertEquals("سوريا", rows(grid, R.id.txt_main));
        // After filtering, position 0 holds the third country. The tap reports that item's own
        // title and cat_id 13, not values tied to the unfiltered position 0.
        Intent poets = tap(a, grid, 0);
        assertEquals(QsaedPoetsActivity.class.getName(), poets.getComponent().getClassName());
        assertEquals("سوريا", poets.getStringExtra("title"));
        assertEquals(13, poets.getIntExtra("cat_id", 0));
        // LOCAL_IMAGE is handed on to the poets list, which the next test starts with the same
        // value.
        assertEquals("sh10", poets.getStringExtra("LOCAL_IMAGE"));
    }

    @Test
    public void poetsOfACategorySearchWithoutHamzaAndOpenThePoetsPoems() {
        QsaedPoetsActivity a = start(QsaedPoetsActivity.class,
                intent(QsaedPoetsActivity.class, "title", "مصر", "cat_id", 11, "LOCAL_IMAGE", "sh10"));
        ListView list = loaded((ListView) a.findViewById(R.id.lsv_cat_item));
        // The collapsing title puts a fixed prefix before the category title from the intent.
        assertEquals("شعراء مصر", ((CollapsingToolbarLayout) a.findViewById(R.id.collapsing_toolbar_layout)).getTitle());
        assertEquals("أحمد شوقي|حافظ إبراهيم", rows(list, R.id.txt_qasaed_title));

        // The query is typed without hamza and still matches the hamza-spelled name, so the
        // matching ignores that letter form.
        search(a, "احمد");
        assertEquals("أحمد شوقي", rows(list, R.id.txt_qasaed_title));
        Intent poems = tap(a, list, 0);
        assertEquals(QsaedPoemsActivity.class.getName(), poems.getComponent().getClassName());
        assertEquals("أحمد شوقي", poems.getStringExtra("poet_name"));
        // The poems link is built from the stub base and the poet's id, 4 here.
        assertEquals(StubServer.BASE + "qsaid/poet.php?id=4", poems.getStringExtra("poet_link"));
    }

    @Test
    public void poemsOfAPoetFollowTheirHeaderRowAndSearch() {
        QsaedPoemsActivity a = start(QsaedPoemsActivity.class, intent(QsaedPoemsActivity.class,
                "poet_name", "أحمد شوقي", "poet_link", StubServer.BASE + "qsaid/poet.php?id=4"));
        ListView list = a.findViewById(R.id.lsv_poems);
        // Two poems plus a header row make three rows once the fetch completes.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("أحمد شوقي|قم للمعلم|وطني لو شغلت", rows(list, R.id.txt_qasaed_title));
        // The header's subtitle counts the poems, and each poem's subtitle is its number in the
        // list.
        assertEquals("2 قصيدة|1|2", rows(list, R.id.txt_qasaed_sub));

        search(a, "وطني");
        // Filtering keeps the header row at position 0 and drops only the poems that do not match.
        assertEquals("أحمد شوقي|وطني لو شغلت", rows(list, R.id.txt_qasaed_title));
        // Tapping the header starts nothing, so the tap yields null.
        assertEquals(null, tap(a, list, 0));
        Intent poem = tap(a, list, 1);
        assertEquals(PoemReadActivity.class.getName(), poem.getComponent().getClassName());
        // After filtering, position 1 is the second poem, id 402, not the first.
        assertEquals(StubServer.BASE + "qsaid/poem.php?id=402", poem.getStringExtra("poem_url"));
        assertEquals("وطني لو شغلت", poem.getStringExtra("poem_title"));
        assertEquals("أحمد شوقي", poem.getStringExtra("poet_name"));
        // poem_method is passed through to the reader unchanged; only its prefix is checked here.
        assertTrue(poem.getStringExtra("poem_method"), poem.getStringExtra("poem_method").startsWith("<div class=\"bayt\">|"));
    }
}
