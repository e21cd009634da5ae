/*
 * Exercises one AppNetworkDialogManager across several dialogs on a single activity. First comes a
 * loading dialog, then an error dialog that replaces it. Shortcut items inside the error dialog
 * start other screens unless the kids lock stops them. The lock state is written through
 * KidsLockManager just before the tap, so it is read at click time. The test ends in the downloads
 * screen, which lists a file created in the public downloads directory and hands it to the player.
 */
package com.example.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.download.ui.DownloadsActivity;
import com.example.util.AppNetworkDialogManager;
import com.example.util.KidsLockManager;
import com.galrino.cimodrama.ProgramStart;
import com.galrino.cimodrama.R;
import com.galrino.cimodrama.X_PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/** The network dialog: loading, then the error with retry and its shortcuts through the kids lock; the downloads list. */
@RunWith(RobolectricTestRunner.class)
public class AppNetworkDialogTest {

    @Test
    public void loadingThenErrorWithRetryAndShortcutsThroughTheKidsLock() throws InterruptedException, IOException {
        Activity a = ProgramStart.run().get();
        AppNetworkDialogManager dialogs = new AppNetworkDialogManager();
        // With a null title and message the dialog shows its own loading title and a spinner, and
        // hides the shortcut items.
        dialogs.showLoading(a, null, null);
        AlertDialog loading = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("يتم جلب البيانات", ((TextView) loading.findViewById(R.id.dlg_title)).getText().toString());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.dlg_progress).getVisibility());
        assertEquals(View.GONE, loading.findViewById(R.id.item_quran).getVisibility());

        int[] retries = {0};
        // Showing the error dismisses the loading dialog first, so the two never stay on screen
        // together.
        dialogs.showError(a, null, "تعذر الاتصال", () -> retries[0]++);
        assertFalse(loading.isShowing());
        // Idled so the error dialog is shown before it is fetched as the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("مشكلة في الاتصال", ((TextView) error.findViewById(R.id.dlg_title)).getText().toString());
        // Retry runs the callback once and leaves the error dialog open, so it can be pressed
        // again.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, retries[0]);
        assertTrue(error.isShowing());

        KidsLockManager.setPin(a, "1234");
        KidsLockManager.setLockedSections(a, Set.of("ألعاب"));
        // With a PIN set and the games section locked, the shortcut starts nothing: another dialog
        // opens and the error dialog closes.
        error.findViewById(R.id.item_games).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(error.isShowing());

        // A null retry callback is accepted. Each showError builds a fresh dialog, whose shortcuts
        // open the Quran home and the downloads list.
        dialogs.showError(a, "t", "m", null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.item_quran).performClick();
        assertEquals(Quran_Main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        dialogs.showError(a, "t", "m", null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(R.id.item_downloads).performClick();
        Intent downloads = shadowOf(a).getNextStartedActivity();
        assertEquals(DownloadsActivity.class.getName(), downloads.getComponent().getClassName());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The non-short-circuit | makes both calls run. The check passes if either the directory
        // or the file was newly created.
        assertTrue(dir.mkdirs() | new File(dir, "episode.mp4").createNewFile());
        DownloadsActivity list = Robolectric.buildActivity(DownloadsActivity.class, downloads).setup().get();
        ListView files = list.findViewById(R.id.lv_downloads);
        assertEquals("episode.mp4", files.getAdapter().getItem(0));
        // Tapping a listed file starts the player.
        files.performItemClick(null, 0, 0);
        assertEquals(X_PlayerActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
