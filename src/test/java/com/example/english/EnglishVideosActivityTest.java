/*
 * Tests EnglishVideosActivity, which lists the lessons of one level or one topic from the extras
 * AllEnglishActivity sends. The level test keeps the ActivityController, so it can pause and
 * resume the screen after opening a lesson. It checks the rows, the search in the toolbar, the
 * extras sent with a lesson tap, and the opened mark shown after returning. The topic test checks
 * a topic's rows and that no lesson is marked as opened.
 */
package com.example.english;

import static com.example.english.EnglishScreens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A level's or a topic's lessons, opened from AllEnglishActivity's tabs. */
@RunWith(RobolectricTestRunner.class)
public class EnglishVideosActivityTest {

    private static ListView loaded(EnglishVideosActivity a) {
        ListView list = a.findViewById(R.id.lsv_english_videos);
        // The list fills after its data loads, so the wait holds until the adapter has at least
        // one row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void listsALevelsLessonsSearchesThemAndMarksTheOneOpened() {
        programStart();
        ActivityController<EnglishVideosActivity> c = Robolectric.buildActivity(EnglishVideosActivity.class,
                intent(EnglishVideosActivity.class, "key", "A", "title", "المستوى الأول", "type", "level",
                        "dev_link", DEV_LINK)).setup();
        EnglishVideosActivity a = c.get();
        ListView list = loaded(a);
        // EnglishScreens.rows puts '|' after every row, hence the trailing separator.
        assertEquals("At the Airport|Ordering Food|", rows(list, R.id.txt_row_title));
        assertEquals("A · 4:10 · American", text(list.getAdapter().getView(0, null, list), R.id.txt_row_info));

        // The toolbar's menu is created through posted work, so the looper is drained before the
        // search item is looked up.
        idle();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("Food", false);
        assertEquals("Ordering Food|", rows(list, R.id.txt_row_title));
        Intent lesson = tap(a, list, R.id.txt_row_title, "Ordering Food");
        assertEquals(EnglishLessonActivity.class.getName(), lesson.getComponent().getClassName());
        // The lesson id comes from the tapped row's data. Ordering Food is lesson 2.
        assertEquals(2, lesson.getIntExtra("lesson_id", 0));
        assertEquals(DEV_LINK, lesson.getStringExtra("dev_link"));

        // Pausing and resuming the screen makes it mark the opened lesson. Row 0 of the filtered
        // list is that lesson.
        c.pause().resume();
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.img_opened).getVisibility());
    }

    @Test
    public void aTopicListsTheLessonsOfThatTopic() {
        programStart();
        EnglishVideosActivity a = start(EnglishVideosActivity.class, intent(EnglishVideosActivity.class,
                "key", "travel", "title", "السفر", "type", "topic", "dev_link", DEV_LINK));
        ListView list = loaded(a);
        assertEquals("At the Airport|Booking a Hotel|", rows(list, R.id.txt_row_title));
        // Nothing was opened in this test, so At the Airport carries no mark.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.img_opened).getVisibility());
    }
}
