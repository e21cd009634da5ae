/*
 * Writes diary entries through the diary screen and checks both the reply and what is stored, with
 * ResultDatabase as the record. write prepares the server, picks an emotion, sets the intensity
 * and note, and saves. saved reads the entries back. A flagged note puts a safety dialog before
 * the reply: going on shows a safety reply, while taking help opens the safety screen.
 */
package com.example.raha;

import static com.example.raha.RahaScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.example.raha.ui.RahaDiaryActivity;
import com.example.raha.ui.RahaDiaryHistoryActivity;
import com.example.raha.ui.RahaSafetyActivity;
import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import core.ResultDatabase;
import models.DiaryEntry;

/** The diary: an emotion, its intensity and a note get the server's reply, which is saved; the history. */
@RunWith(RobolectricTestRunner.class)
public class RahaDiaryTest {

    private static RahaDiaryActivity write(int emotion, int intensity, String note) {
        serverAsTheAppBuildsIt();
        RahaDiaryActivity a = start(RahaDiaryActivity.class, "section", "/raha");
        // Picking an emotion must show the intensity section before the seekbar and note are set.
        tap(loaded(a, R.id.raha_diary_emotions_grid), emotion);
        assertEquals(View.VISIBLE, a.findViewById(R.id.raha_diary_intensity_section).getVisibility());
        ((SeekBar) a.findViewById(R.id.raha_diary_intensity_seekbar)).setProgress(intensity);
        ((EditText) a.findViewById(R.id.raha_diary_user_note)).setText(note);
        // The reply is not awaited here; each test waits for it or answers a dialog afterwards.
        click(a, R.id.raha_diary_save_btn);
        return a;
    }

    private static List<DiaryEntry> saved() {
        // At most ten entries are read back.
        return new ResultDatabase(RuntimeEnvironment.getApplication()).getEntries(10);
    }

    @Test
    public void showsTheRepliesForTheIntensityWithTheDoctorsNoteAndSavesTheEntry() {
        RahaDiaryActivity a = write(0, 9, "يوم ثقيل");
        // The reply comes from the server, so the test waits for its section to become visible.
        waitUntil(() -> a.findViewById(R.id.raha_diary_response_section).getVisibility() == View.VISIBLE);
        String reply = text(a, R.id.raha_diary_response_text);
        // With intensity 9, the reply must both start with the strong opening line and include the
        // doctor's note.
        assertTrue(reply, reply.startsWith("حزنك كبير ومهم") && reply.contains("استشر طبيباً"));
        DiaryEntry e = saved().get(0);
        assertEquals("حزن", e.getEmotionName());
        assertEquals(9, e.getIntensity());
        assertEquals("يوم ثقيل", e.getUserNote());
    }

    @Test
    public void aFlaggedNoteShowsTheSafetyGateBeforeTheReply() {
        RahaDiaryActivity a = write(1, 2, "أفكر أن أؤذي نفسي");
        // With a flagged note, the reply section stays gone until the safety dialog is answered.
        assertEquals(View.GONE, a.findViewById(R.id.raha_diary_response_section).getVisibility());
        // The negative button goes on without help, and the reply then opens with the safety line.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> a.findViewById(R.id.raha_diary_response_section).getVisibility() == View.VISIBLE);
        assertTrue(text(a, R.id.raha_diary_response_text).startsWith("💜 سلامتك تهمّنا."));

        RahaDiaryActivity b = write(1, 2, "أريد أن أنتحر");
        // The positive button opens the safety screen instead.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RahaSafetyActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        // The two flagged writes leave a single stored entry.
        assertEquals(1, saved().size());
    }

    @Test
    public void historyShowsDetailsDeletesOneAndClearsAll() {
        ResultDatabase db = new ResultDatabase(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"حزن", "قلق"}) {
            DiaryEntry e = new DiaryEntry();
            e.setEmotionName(name);
            e.setIntensity(5);
            e.setResponseText("رد " + name);
            // Each entry gets the same intensity and a reply text that names its emotion, which
            // the detail dialog shows.
            e.setTimestamp(System.currentTimeMillis());
            db.insertEntry(e);
        }
        RahaDiaryHistoryActivity a = start(RahaDiaryHistoryActivity.class);
        ListView list = loaded(a, R.id.raha_history_list);
        assertEquals(2, list.getCount());
        tap(list, 0);
        // Row 0 is the second inserted entry, as its reply text shows.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("رد قلق"));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // A long-press and then confirming deletes row 0, which leaves the first inserted entry.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getCount());
        assertEquals("حزن", saved().get(0).getEmotionName());

        click(a, R.id.raha_history_clear_btn);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, saved().size());
        // Clearing everything empties the database and shows the empty view.
        assertEquals(View.VISIBLE, a.findViewById(R.id.raha_history_empty_view).getVisibility());
    }
}
