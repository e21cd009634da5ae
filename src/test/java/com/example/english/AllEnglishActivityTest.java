/*
 * Tests the English lessons' home as the host opens it, using the /english dev_link and an
 * ingo_key of "english#1". The first test walks through both tabs of the ViewPager: the levels
 * list and the topics list. It checks the extras each row sends to EnglishVideosActivity, the
 * empty dictionary card and its button, and a chat button hidden by the server's default controls.
 * The second test edits those controls so the chat is on. It then checks the button's label and
 * the dialog shown when the chat button is tapped.
 */
package com.example.english;

import static com.example.english.EnglishScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.galrino.cimodrama.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.AdDialog;

/** The English lessons' home, started by the host with the section's dev_link and chat key. */
@RunWith(RobolectricTestRunner.class)
public class AllEnglishActivityTest {

    @Test
    public void showsBothTabsTheDictionaryCardAndTheChatButtonAsTheServerSays() {
        // Each test runs the program's start itself, because the second test needs to change the
        // server's controls first.
        programStart();
        AllEnglishActivity a = start(AllEnglishActivity.class,
                intent(AllEnglishActivity.class, "dev_link", DEV_LINK, "ingo_key", "english#1"));
        idle();
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals("حسب المستوى", tabs.getTabAt(0).getText());
        assertEquals("حسب المحتوى", tabs.getTabAt(1).getText());

        ViewPager pager = a.findViewById(R.id.container_pager);
        // The pager's first page holds the levels list and the second page holds the topics list.
        // Both pages use the same list id, so each lookup is made inside its own page.
        ListView levels = pager.getChildAt(0).findViewById(R.id.lsv_english_sections);
        waitUntil(() -> levels.getAdapter().getCount() == 3);
        // With a level row the label is the row's whole two-line text, Arabic and then English.
        // Tapping the second level sends key "B" with type "level".
        Intent level = tap(a, levels, 0, "المستوى الثاني\nIntermediate");
        assertEquals(EnglishVideosActivity.class.getName(), level.getComponent().getClassName());
        assertEquals("B", level.getStringExtra("key"));
        assertEquals("level", level.getStringExtra("type"));
        assertEquals(DEV_LINK, level.getStringExtra("dev_link"));

        ListView topics = pager.getChildAt(1).findViewById(R.id.lsv_english_sections);
        waitUntil(() -> topics.getAdapter().getCount() == 3);
        Intent topic = tap(a, topics, 0, "السفر");
        assertEquals("travel", topic.getStringExtra("key"));
        assertEquals("topic", topic.getStringExtra("type"));

        // With no saved words, the card shows the empty word instead of a count.
        assertEquals("فارغ", text(a, R.id.txt_dictionary_count));
        a.findViewById(R.id.btn_my_dictionary).performClick();
        assertEquals(MyDictionaryActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // the server's control data turns the chat off (ingo_en 0), whatever the key
        assertEquals(View.GONE, a.findViewById(R.id.send_ingo).getVisibility());
    }

    @Test
    public void chatButtonNamesTheKeysTopicWhenTheServerTurnsTheChatOn() {
        // The replacement needs the exact text "ingo_en": 0, spacing included. If the controls are
        // formatted any other way, nothing is replaced and the chat stays off.
        programStart(controls -> controls.replace("\"ingo_en\": 0", "\"ingo_en\": 1"));
        AllEnglishActivity a = start(AllEnglishActivity.class,
                intent(AllEnglishActivity.class, "dev_link", DEV_LINK, "ingo_key", "english#1"));
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.send_ingo).getVisibility());
        // The label carries "english", the part of the ingo_key before '#'.
        assertEquals("دردشة - شات حول english", text(a, R.id.send_ingo));
        a.findViewById(R.id.send_ingo).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog); // the partner app is not installed
    }
}
