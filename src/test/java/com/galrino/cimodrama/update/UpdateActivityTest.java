/*
 * Robolectric tests of the update flow, from the server's JSON reply to the installer.
 * openFromDialog parses a reply whose link1 points at StubServer, shows the update dialog on a
 * bare activity, follows its update button into UpdateActivity and starts the download. The
 * download runs off the main thread, so each test polls until the install button or the retry
 * button appears and only then checks the text and the files. parserRules checks the defaults that
 * the parser applies to a sparse reply.
 */
package com.galrino.cimodrama.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrino.cimodrama.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    /**
     * Runs before every test, so each flow starts from ProgramStart.newProcess().
     */
    @Before
    public void newProcess() {
        com.galrino.cimodrama.ProgramStart.newProcess();
    }

    /**
     * The reply template has link1 filled in by %s, link2 left empty and the dialog enabled.
     */
    private static final String JSON = "{\"success\":true,\"update_available\":true,\"current_version\":15,"
            + "\"latest_version\":16,\"type\":2,\"data\":{\"title\":\"V1.6\",\"link1\":\"%s\",\"link2\":\"\","
            + "\"dialog\":1,\"new\":\"fixes\"}}";

    /** The update dialog's "update" button starts UpdateActivity with the parsed model. */
    private UpdateActivity openFromDialog(String path) {
        // The server has to be running before its BASE address is put into link1.
        StubServer.ensureRunning();
        UpdateModel model = UpdateJsonParser.parse(String.format(JSON, StubServer.BASE + path));
        // A bare Activity is enough to show the dialog and to record the intent that its button
        // starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateDialogManager.showIfNeeded(host, model);
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_upd_btn_update).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        // Pressing update only starts the download and returns at once, so callers must wait for
        // its outcome.
        activity.findViewById(R.id.update_btn_update).performClick();
        return activity;
    }

    /**
     * Polls for up to 10000 ms, sleeping 20 ms between checks and idling the main looper so that
     * the download's posted UI updates run. On timeout it returns quietly, and the asserts that
     * follow report the failure.
     */
    private static void waitUntilVisible(Activity a, int id) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (a.findViewById(id).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsApkWithProgressAndHandsItToInstaller() throws Exception {
        // Installs from this package are allowed, so the activity goes on to hand the APK to the
        // installer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        UpdateActivity a = openFromDialog("files/cimodrama-update.apk");
        assertEquals(View.VISIBLE, a.findViewById(R.id.update_layout_progress).getVisibility());

        waitUntilVisible(a, R.id.update_btn_install);
        assertEquals(100, ((ProgressBar) a.findViewById(R.id.update_progress_bar)).getProgress());
        assertEquals("100%", text(a, R.id.update_tv_percent));
        assertTrue(text(a, R.id.update_tv_status_message).startsWith("تم تحميل التحديث بنجاح"));

        // Every started intent is drained, and the last ACTION_VIEW among them is taken as the
        // install request.
        Intent install = null;
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) install = i;
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.galrino.cimodrama.provider", install.getData().getAuthority());
        // The file sits in the app's external Downloads folder under the URI's last segment, and
        // its length must equal the 40381 bytes that the server sent.
        File apk = new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), install.getData().getLastPathSegment());
        assertEquals(40381, apk.length());
    }

    @Test
    public void missingApkShowsDownloadError() throws Exception {
        UpdateActivity a = openFromDialog("files/no-such-update.apk");
        waitUntilVisible(a, R.id.update_btn_retry);
        // A 404 from the server shows up in the message, and the install button stays GONE.
        assertEquals("تعذر تحميل ملف التحديث (رمز الخادم 404)", text(a, R.id.update_tv_status_message));
        assertEquals(View.GONE, a.findViewById(R.id.update_btn_install).getVisibility());
    }

    @Test
    public void parserRules() {
        // A reply with update_available false gives null rather than a model.
        assertNull(UpdateJsonParser.parse("{\"success\":true,\"update_available\":false}"));
        UpdateModel m = UpdateJsonParser.parse("{\"success\":true,\"update_available\":true,"
                + "\"data\":{\"link1\":\"http://x/a.apk\",\"link2\":\"  \"}}");
        // With no type, the update counts as optional; a link2 of only spaces counts as no backup
        // link; and with no dialog field, the dialog is off.
        assertTrue(m.isOptional());
        assertEquals("http://x/a.apk", m.getApkLink());
        assertTrue(!m.hasBackupLink() && !m.isDialogEnabled());
    }
}
