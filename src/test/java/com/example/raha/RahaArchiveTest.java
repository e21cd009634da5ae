/*
 * Fills the results database with one result of each of three kinds, then drives the archive
 * screen over them: the tab filter, opening a test result, renaming its subject and deleting it.
 * The same ResultDatabase instance is read after each dialog to see the change take effect.
 */
package com.example.raha;

import static com.example.raha.RahaScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.example.raha.ui.RahaArchiveActivity;
import com.example.raha.ui.RahaTestResultActivity;
import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.CompassResultEntry;
import q8.PersonalityResult;
import q8.TestResult;
import s8.ResultDatabase;

/** The archive of saved results: by kind, open, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class RahaArchiveTest {

    @Test
    public void listsTheSavedResultsByKindAndOpensRenamesAndDeletesThem() {
        ResultDatabase db = new ResultDatabase(RuntimeEnvironment.getApplication());
        // test keeps the stored row id, which both the open intent and the rename lookup must
        // match.
        long test = db.saveResult(new TestResult("mood", "مقياس المزاج", 3, "moderate", "متوسط", "#FF9800", "", 1000));
        CompassResultEntry compass = new CompassResultEntry();
        compass.put("openness", 0.8, "high");
        db.saveCompassResult(compass);
        db.savePersonalityResult(new PersonalityResult("mbti", "أنماط الشخصية", "IT", "المفكر", "🦉", ""));

        RahaArchiveActivity a = start(RahaArchiveActivity.class, "section", "/raha");
        ListView list = loaded(a, R.id.raha_archive_list);
        // Before any tab is chosen, all three kinds show together.
        assertEquals(3, list.getCount());
        click(a, R.id.raha_archive_tab_tests);
        assertEquals(1, list.getCount());
        // Tapping the only test row opens its result screen in archive mode, with its id.
        tap(list, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(RahaTestResultActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(test, open.getLongExtra("test_result_id", -1));
        assertEquals("archive", open.getStringExtra("view_mode"));

        // The long-press listener is called directly. In its menu, item 1 leads to renaming and
        // item 2 to deleting.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        chooseItem(1);
        dialogInput().setText("أحمد");
        press(DialogInterface.BUTTON_POSITIVE);
        // The rename is read back from the database and waited for, as it may take effect after
        // the press.
        waitUntil(() -> "أحمد".equals(db.getTestSubjectName(test)));

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        chooseItem(2);
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting the only test leaves the tests tab empty, while the all tab still holds the
        // compass and personality results.
        waitUntil(() -> list.getCount() == 0);
        click(a, R.id.raha_archive_tab_all);
        assertEquals(2, list.getCount());
    }
}
