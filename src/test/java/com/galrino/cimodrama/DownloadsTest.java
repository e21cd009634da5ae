/*
 * Builds the two download screens straight from intents and follows each one until a request
 * reaches the system download manager. started presses the download button and waits for a
 * request, then returns it so a test can move it on by hand with setStatus and a completion
 * broadcast. The @Before step starts the program and grants storage permission before any screen
 * is built.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Download_normal (a direct file, as X_VideoPlay opens it: id, eps, cat) and Download_direct (a hoster
 * page, as the detail pages and Z_CategoryItem open it, with the server config). The system's
 * DownloadManager is Robolectric's: the test moves the download on as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @Before
    public void start() throws Exception {
        ProgramStart.run();
        // the user allows storage access when the screen asks for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static ShadowDownloadManager manager(Activity a) {
        return shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Waits only until some request exists, then takes the newest one, at index count - 1.
     */
    public static ShadowDownloadManager.ShadowRequest started(Activity a) throws InterruptedException {
        a.findViewById(R.id.btn_download).performClick();
        ProgramStart.idleUntil(() -> manager(a).getRequestCount() > 0);
        DownloadManager.Request r = manager(a).getRequest(manager(a).getRequestCount() - 1);
        assertNotNull("nothing was handed to the DownloadManager", r);
        return shadowOf(r);
    }

    /** X_VideoPlay's download button for a direct file: id, eps, cat. */
    static Intent normal(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Download_normal.class);
        i.putExtra("id", id);
        i.putExtra("eps", "الحلقة 1");
        i.putExtra("cat", "مسلسل");
        return i;
    }

    /**
     * Uses the extras from XPlayerTest.caller for index 0 but drops vid_id, which gives the extras
     * these screens are opened with.
     */
    static Intent caller(Class<?> screen, String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        i.putExtras(XPlayerTest.caller(id, 0));
        i.removeExtra("vid_id");
        return i;
    }

    @Test
    public void normalDownloadShowsProgressThenOpensTheDownloadsFolder() throws Exception {
        Download_normal d = Robolectric.buildActivity(Download_normal.class, normal(XPlayerTest.MEDIA + "clip.mp4")).setup().get();
        ShadowDownloadManager.ShadowRequest r = started(d);
        assertEquals(XPlayerTest.MEDIA + "clip.mp4", r.getUri().toString());

        // the progress arc shows; Robolectric's DownloadManager cursor answers getInt for the status only, so its
        // figure stays 0 here
        assertEquals(View.VISIBLE, d.findViewById(R.id.arc_progress).getVisibility());

        // Marks the request done and sends the completion broadcast with its id, which brings up
        // open_download.
        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        d.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, r.getId()));
        ProgramStart.idleUntil(() -> d.findViewById(R.id.open_download).getVisibility() == View.VISIBLE);
        d.findViewById(R.id.open_download).performClick();
        Intent open = shadowOf(d).getNextStartedActivity();
        // The open button starts a chooser whose inner intent asks for a folder tree.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, ((Intent) open.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void cancelRemovesTheDownload() throws Exception {
        Download_normal d = Robolectric.buildActivity(Download_normal.class, normal(XPlayerTest.MEDIA + "song1.mp3")).setup().get();
        ShadowDownloadManager.ShadowRequest r = started(d);
        // After cancel the request is gone from the manager and card_download is visible again.
        d.findViewById(R.id.cancel_download).performClick();
        assertNull(manager(d).getRequest(r.getId()));
        assertEquals(View.VISIBLE, d.findViewById(R.id.card_download).getVisibility());
    }

    @Test
    public void directDownloadResolvesTheHosterPageFirst() throws Exception {
        // The page link has a v.method user part before the host, and the screen resolves it
        // before showing card_download.
        Download_direct d = Robolectric.buildActivity(Download_direct.class, caller(Download_direct.class, "http://v.method@127.0.0.1:8765/players/hosts/method")).setup().get();
        ProgramStart.idleUntil(() -> d.findViewById(R.id.card_download).getVisibility() == View.VISIBLE);
        ShadowDownloadManager.ShadowRequest r = started(d);
        // The request goes to the file the page resolved to, not to the page.
        assertEquals(XPlayerTest.MEDIA + "clip.mp4", r.getUri().toString());
        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    }
}
