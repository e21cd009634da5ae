/*
 * Tests the saved-words dictionary against words saved on a lesson page. Two vocabulary words are
 * saved on lesson 1. The home card's count is read, and then MyDictionaryActivity is searched and
 * one word is deleted. Finally, the home screen is resumed by hand to show that its count follows
 * the change. The lesson page, the home and the dictionary all read and write one shared word
 * store.
 */
package com.example.english;

import static com.example.english.EnglishScreens.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dictionary, opened from AllEnglishActivity's card, with words saved on a lesson page. */
@RunWith(RobolectricTestRunner.class)
public class MyDictionaryActivityTest {

    @Test
    public void listsSearchesAndDeletesTheSavedWordsAndTheHomeCountFollows() {
        programStart();
        EnglishLessonActivity lesson = lesson(1);
        ViewGroup words = lesson.findViewById(R.id.section_vocabulary).findViewById(R.id.ll_vocab_list);
        // Saves the first two vocabulary words of lesson 1. The second of them is "gate".
        words.getChildAt(0).findViewById(R.id.iv_vocab_save).performClick();
        words.getChildAt(1).findViewById(R.id.iv_vocab_save).performClick();

        AllEnglishActivity home = start(AllEnglishActivity.class,
                intent(AllEnglishActivity.class, "dev_link", DEV_LINK, "ingo_key", "no"));
        // With two saved words, the card shows the dual form of the word instead of a number.
        assertEquals("كلمتان", text(home, R.id.txt_dictionary_count));

        MyDictionaryActivity a = start(MyDictionaryActivity.class, intent(MyDictionaryActivity.class));
        RecyclerView list = a.findViewById(R.id.recycler_words);
        assertEquals("2 كلمة محفوظة", text(a, R.id.txt_count));
        ((EditText) a.findViewById(R.id.edt_search)).setText("بوابة");
        // While a search is active, the count reads as matches out of the total.
        assertEquals("1 من 2 كلمة", text(a, R.id.txt_count));
        // The RecyclerView creates its row views only when it is measured and laid out, so without
        // this getChildAt(0) would have no row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View gate = list.getChildAt(0);
        assertEquals("gate", text(gate, R.id.tv_saved_word));
        gate.findViewById(R.id.iv_saved_delete).performClick();
        // Deleting the only match leaves an empty search result, and the empty layout shows the
        // no-results message.
        assertEquals("لا توجد نتائج للبحث", text(a, R.id.txt_empty));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_empty).getVisibility());

        ((EditText) a.findViewById(R.id.edt_search)).setText("");
        assertEquals("1 كلمة محفوظة", text(a, R.id.txt_count));
        // onResume is called directly, so the home reads the store again and shows the new count.
        home.onResume();
        assertEquals("1 كلمة", text(home, R.id.txt_dictionary_count));
    }
}
