/*
 * Opens the Quran home and reads its surah, juz and page list tabs. A tap on each returns a reader
 * intent whose open_type names the kind of place and whose number is the tapped position plus one.
 * The same home also carries the prayer button used by the prayer tests.
 */
package com.example.quran;

import static com.example.quran.QuranScreens.*;
import static com.example.util.MiniScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.example.quran.ui.QuranReadActivity;
import com.google.android.material.tabs.TabLayout;
import com.galrino.cimodrama.R;

import fragments.JuzListFragment;
import fragments.PageListFragment;
import fragments.SurahListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Quran home: its surah, juz and page tabs open the reader there, and the video tab comes once online. */
@RunWith(RobolectricTestRunner.class)
public class QuranMainTest {

    @Test
    public void tabsOpenTheReaderAtASurahJuzOrPageAndTheVideoTabComesOnline() {
        Quran_Main main = home();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("السور", tabs.getTabAt(0).getText());
        assertEquals("الفيديو", tabs.getTabAt(3).getText());

        ListView surahs = tab(main, SurahListFragment.class);
        // All 114 surahs are listed; row 1 is the second, with its ayah count in the label.
        assertEquals(114, surahs.getAdapter().getCount());
        assertEquals("2. سورة البقرة (286 آية)", surahs.getAdapter().getItem(1));
        Intent open = tap(main, surahs, 1);
        assertEquals(QuranReadActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("surah", open.getStringExtra("open_type"));
        assertEquals(2, open.getIntExtra("surah_number", 0));

        // Position 29 of the juz list opens juz 30, the last.
        open = tap(main, tab(main, JuzListFragment.class), 29);
        assertEquals("juz", open.getStringExtra("open_type"));
        assertEquals(30, open.getIntExtra("juz_number", 0));
        ListView pages = tab(main, PageListFragment.class);
        // One row per mushaf page, 604 in all; position 49 opens page 50.
        assertEquals(604, pages.getAdapter().getCount());
        open = tap(main, pages, 49);
        assertEquals("page", open.getStringExtra("open_type"));
        assertEquals(50, open.getIntExtra("page_number", 0));
        // isShown is true only if the button and all its ancestors are visible.
        assertTrue(main.findViewById(R.id.btn_prayer_times).isShown());
    }
}
