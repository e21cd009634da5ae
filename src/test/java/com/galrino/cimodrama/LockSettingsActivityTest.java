/*
 * Saves kids lock settings through the settings form, then checks KidsLockManager's stored state
 * and its guard dialogs. Saved settings outlive the activity that wrote them, so a later open or
 * guard in the same test sees the saved PIN. The guard shows a PIN dialog and runs its action only
 * after a correct PIN or a completed recovery. Once a PIN exists, the settings screen hides its
 * form behind that same PIN.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.example.util.KidsLockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The kids lock screen as the host starts it, and KidsLockManager's guard on a locked section. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsActivityTest {

    /**
     * The form builds one checkbox per entry in the sections extra, and each box is tagged with
     * its section name, which is how saveSettings finds the box to tick.
     */
    private static LockSettingsActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LockSettingsActivity.class);
        i.putStringArrayListExtra("sections", new ArrayList<>(Arrays.asList("دراما", "ألعاب")));
        return Robolectric.buildActivity(LockSettingsActivity.class, i).setup().get();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Fills all four fields, ticks exactly one section and presses save. The activity is returned
     * so callers can check whether it finished.
     */
    private static LockSettingsActivity saveSettings(String pin, String confirm, String question, String answer, String section) {
        LockSettingsActivity a = open();
        View root = a.findViewById(R.id.kls_root);
        type(root, R.id.kls_pin, pin);
        type(root, R.id.kls_pin_confirm, confirm);
        type(root, R.id.kls_question, question);
        type(root, R.id.kls_answer, answer);
        ((CheckBox) root.findViewWithTag(section)).setChecked(true);
        root.findViewById(R.id.kls_save).performClick();
        return a;
    }

    /** The latest dialog, after its show listener has wired its buttons. */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void enterPin(AlertDialog d, String pin) {
        ((EditText) d.findViewById(R.id.kl_pin)).setText(pin);
        // The unlock button belongs to the dialog's custom layout, not to the AlertDialog's own
        // buttons, so it is found by id.
        d.findViewById(R.id.kl_btn_unlock).performClick();
    }

    private static void answer(AlertDialog d, String text) {
        ((EditText) shadowOf(d).getView()).setText(text);
        // The recovery dialog's custom view is the text field itself, and the positive button
        // submits what was typed.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void savedPinLocksSectionAndGuardAsksForIt() {
        LockSettingsActivity a = saveSettings("1234", "1234", "اسم القطة؟", "Mishmish", "دراما");
        assertEquals("تم حفظ الإعدادات", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertTrue(KidsLockManager.checkPin(a, "1234"));
        assertEquals(Collections.singleton("دراما"), KidsLockManager.getLockedSections(a));
        // The answer matches regardless of case and surrounding spaces: a lower-case answer padded
        // with spaces passes against the capitalised one that was saved.
        assertTrue(KidsLockManager.checkRecoveryAnswer(a, " mishmish "));

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        boolean[] opened = {false};
        KidsLockManager.guard(host, "دراما", () -> opened[0] = true);
        AlertDialog d = dialog();
        // A wrong PIN only raises a toast. The dialog stays up and the guarded action does not
        // run.
        enterPin(d, "9999");
        assertEquals("الرقم السري غير صحيح", ShadowToast.getTextOfLatestToast());
        assertFalse(opened[0]);
        assertTrue(d.isShowing());
        // The correct PIN runs the action and dismisses the dialog.
        enterPin(d, "1234");
        assertTrue(opened[0]);
        assertFalse(d.isShowing());
    }

    @Test
    public void forgottenPinIsReplacedAfterTheRecoveryAnswer() {
        saveSettings("1234", "1234", "اسم القطة؟", "Mishmish", "ألعاب");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        boolean[] opened = {false};
        KidsLockManager.guard(host, "ألعاب", () -> opened[0] = true);
        AlertDialog unlock = dialog();
        // Forgot makes the recovery dialog the latest one. unlock is kept so the test can check
        // that it closes at the end.
        unlock.findViewById(R.id.kl_forgot).performClick();
        AlertDialog recovery = dialog();
        // Constant.MASTER_CODE has no value, so there is no support-code way round the answer.
        assertEquals(View.GONE, recovery.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        answer(recovery, "Simsim");
        // A wrong answer is refused with a toast, and the same recovery dialog stays available for
        // a second try.
        assertEquals("الإجابة غير صحيحة", ShadowToast.getTextOfLatestToast());
        answer(recovery, "mishmish");
        // After a correct answer, the latest dialog asks for a new PIN. Entering one both replaces
        // the stored PIN and runs the guarded action.
        answer(dialog(), "5678");
        assertTrue(opened[0]);
        assertFalse(unlock.isShowing());
        assertTrue(KidsLockManager.checkPin(host, "5678"));
    }

    @Test
    public void resetBehindThePinClearsEverything() {
        saveSettings("1234", "1234", "اسم القطة؟", "Mishmish", "دراما");
        LockSettingsActivity a = open();
        View root = a.findViewById(R.id.kls_root);
        // With a PIN already saved, the form's root starts hidden and becomes visible only after
        // the PIN dialog accepts.
        assertEquals(View.GONE, root.getVisibility());
        enterPin(dialog(), "1234");
        assertEquals(View.VISIBLE, root.getVisibility());
        // Reset clears the PIN, the recovery question and every locked section together, and then
        // closes the screen.
        root.findViewById(R.id.kls_reset).performClick();
        assertTrue(a.isFinishing());
        assertFalse(KidsLockManager.hasPin(a));
        assertFalse(KidsLockManager.hasRecovery(a));
        assertTrue(KidsLockManager.getLockedSections(a).isEmpty());
        assertFalse(KidsLockManager.isSectionLocked(a, "دراما"));
    }

    @Test
    public void saveRefusesMismatchedPinAndSectionsWithoutRecovery() {
        // A mismatched confirmation stops the save before anything is stored, and the screen stays
        // open.
        LockSettingsActivity a = saveSettings("1234", "4321", "", "", "دراما");
        assertEquals("الرقم السري وتأكيده غير متطابقين", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(KidsLockManager.hasPin(a));

        // Even with a matching PIN, locking a section without a recovery question and answer is
        // refused, so no section is locked.
        a = saveSettings("1234", "1234", "", "", "دراما");
        assertEquals("لازم تضبط سؤال استرجاع وإجابته قبل قفل الأقسام", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(KidsLockManager.getLockedSections(a).isEmpty());
    }
}
