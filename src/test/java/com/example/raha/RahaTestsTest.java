/*
 * Runs the mood test from the tests list through its runner to either the result screen or the
 * safety screen. openMoodTest starts the list, expects two tests, taps the first, follows the
 * intent into the runner and accepts the dialog shown before the first question. The first test
 * moves back and forth between questions, finishes, and checks the level, score, advice, naming
 * through a dialog, and sharing. The second answers so that a question is flagged, then confirms
 * the safety gate.
 */
package com.example.raha;

import static com.example.raha.RahaScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.example.raha.ui.RahaSafetyActivity;
import com.example.raha.ui.RahaTestResultActivity;
import com.example.raha.ui.RahaTestRunnerActivity;
import com.example.raha.ui.RahaTestsListActivity;
import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import helper.ResultDatabase;

/** The psychological tests: the list, a run question by question, the safety gate, the result. */
@RunWith(RobolectricTestRunner.class)
public class RahaTestsTest {

    /** Opens the mood test from the list and passes its start dialog. */
    private static RahaTestRunnerActivity openMoodTest() {
        serverAsTheAppBuildsIt();
        RahaTestsListActivity list = start(RahaTestsListActivity.class, "section", "/raha");
        ListView lv = loaded(list, R.id.raha_tests_list);
        assertEquals(2, lv.getCount());
        tap(lv, 0);
        RahaTestRunnerActivity a = next(list, RahaTestRunnerActivity.class);
        // The runner shows an AppCompat AlertDialog before the first question. Waiting for it
        // keeps press() from failing with no dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        press(DialogInterface.BUTTON_POSITIVE);
        return a;
    }

    @Test
    public void runsATestWithBackAndNextThenSavesAndShowsTheResultWithAdviceANameAndSharing() {
        RahaTestRunnerActivity a = openMoodTest();
        assertEquals("قلة الاهتمام أو المتعة بالأشياء", text(a, R.id.raha_runner_question_text));
        answer(a, R.id.raha_runner_options_group, 1, R.id.raha_runner_btn_next);
        // Going back must restore the choice made on the first question, which the checked radio
        // button below confirms.
        click(a, R.id.raha_runner_btn_prev);
        RadioGroup options = a.findViewById(R.id.raha_runner_options_group);
        assertTrue(((RadioButton) options.getChildAt(1)).isChecked());
        click(a, R.id.raha_runner_btn_next);
        answer(a, R.id.raha_runner_options_group, 2, R.id.raha_runner_btn_next);
        // After answering twice, the label is expected to read as the third of three questions.
        assertEquals("السؤال 3 من 3", text(a, R.id.raha_runner_progress_label));
        answer(a, R.id.raha_runner_options_group, 0, R.id.raha_runner_btn_next);

        RahaTestResultActivity r = next(a, RahaTestResultActivity.class);
        // Option indexes 1, 2 and 0 are expected to score 3, shown as the middle level.
        assertEquals("متوسط", text(r, R.id.raha_result_level_label));
        assertEquals("النقاط: 3", text(r, R.id.raha_result_score));
        LinearLayout advice = r.findViewById(R.id.raha_result_advice_container);
        // Advice rows arrive asynchronously, so the test waits for exactly three.
        waitUntil(() -> advice.getChildCount() == 3);
        assertEquals("إذا استمرت الأعراض فاستشر مختصاً.", text(r, R.id.raha_result_specialist_text));

        click(r, R.id.raha_result_btn_save_name);
        dialogInput().setText("سارة");
        // Confirming the dialog saves the typed name under the id the result screen received as
        // test_result_id. The name label then becomes visible.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, r.findViewById(R.id.raha_result_subject_name).getVisibility());
        // -1 is returned only when the extra is absent, which would make the database lookup below
        // fail.
        long id = r.getIntent().getLongExtra("test_result_id", -1);
        assertEquals("سارة", new ResultDatabase(RuntimeEnvironment.getApplication()).getSubjectName(id));

        click(r, R.id.raha_result_btn_share);
        // Sharing starts a chooser asynchronously. Its EXTRA_INTENT holds the actual send intent,
        // with a PNG type and text that includes the saved name.
        waitUntil(() -> shadowOf(r).peekNextStartedActivity() != null);
        Intent send = shadowOf(r).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("لـ: سارة"));
    }

    @Test
    public void aFlaggedAnswerOpensTheSafetyGate() {
        RahaTestRunnerActivity a = openMoodTest();
        // Answers 0, 0, then 1. The third answer is expected to be flagged and bring up a dialog
        // whose positive button starts the safety screen and finishes the runner.
        answer(a, R.id.raha_runner_options_group, 0, R.id.raha_runner_btn_next);
        answer(a, R.id.raha_runner_options_group, 0, R.id.raha_runner_btn_next);
        answer(a, R.id.raha_runner_options_group, 1, R.id.raha_runner_btn_next);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RahaSafetyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
