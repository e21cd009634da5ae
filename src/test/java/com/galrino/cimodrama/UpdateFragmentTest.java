/*
 * Follows the update path end to end: the program starts, the home screen raises the update
 * dialog, and accepting it starts an activity whose intent carries the APK link. That activity is
 * then built with storage and install permissions granted. Pressing download must fill the
 * progress to 100%, show the success text and start an installer intent that passes the APK
 * through a content URI.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** HomeFragment's update prompt opens UpdateFragment, which downloads the APK and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFragmentTest {

    @Test
    public void updatePromptDownloadsTheApkWithProgressAndStartsTheInstaller() throws Exception {
        Main0Activity main = ProgramStart.run().get();
        // The dialog is raised only after the server's update info arrives, so the test polls the
        // shown dialogs for an AlertDialog with the update title.
        ProgramStart.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "تحديث جديد للتطبيق".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));
        Main0ActivityTest.dialogTitled("تحديث جديد للتطبيق").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button click posts its work to the main looper; idling the looper lets the activity
        // start be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8765/files/cimodrama-update.apk", prompt.getStringExtra("upd_link"));

        // the user has given this app all-files access and allowed it to install apps
        Application app = RuntimeEnvironment.getApplication();
        // The shadow settings below stand in for the permissions a user grants: an external
        // storage dir, this uid mapped to the package, all-files access allowed through app ops,
        // and package installs allowed.
        ShadowEnvironment.addExternalDir("sdcard");
        // App-ops checks match the uid with the package, so the package manager must know that
        // this uid owns the package before the mode set next can apply.
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        UpdateFragment update = Robolectric.buildActivity(UpdateFragment.class, prompt).setup().get();
        update.findViewById(R.id.btnDownload).performClick();
        TextView info = update.findViewById(R.id.tv_info);
        // The download runs off the main thread; the test waits for the status text to turn into
        // the success message, which appears only once the file is complete.
        ProgramStart.idleUntil(() -> "نجاح التنزيل".equals(info.getText().toString()));

        assertEquals("100%", ((TextView) update.findViewById(R.id.tv_progress)).getText().toString());
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content scheme shows the APK reaches the installer as a content URI rather than a
        // file path.
        assertEquals("content", install.getData().getScheme());
    }
}
