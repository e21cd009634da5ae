/*
 * Drives DownloadService directly. A service set up by Robolectric is handed downloads together
 * with a callback that completes one future. Notification taps are replayed through
 * NotificationReceiver and then onStartCommand. Each test starts the program first so the main
 * activity can be passed as the context. The future ends as "done" or as "error: " plus the
 * message, and tests block on it for at most ten seconds while pause, resume or cancel arrive from
 * the test thread.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.services.DownloadService;
import com.example.services.NotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * DownloadService, a host entry: a bound client calls startDownload; its notification's buttons go
 * through NotificationReceiver, which hands the action to the service as Android would start it.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * CompletableFuture.complete keeps only the first value, so the first end callback decides the
     * result.
     */
    final CompletableFuture<String> result = new CompletableFuture<>();
    /**
     * Progress and size callbacks are ignored; only how a download ends matters here.
     */
    final DownloadService.DownloadCallback callback = new DownloadService.DownloadCallback() {
        public void onProgressUpdated(int id, int progress, double mb, double speed, long left) { }
        public void onDownloadCompleted(int id) { result.complete("done"); }
        public void onTotalSizeDetermined(int id, double totalMB) { }
        public void onError(int id, String message) { result.complete("error: " + message); }
    };

    /** What a tap on a notification button does: NotificationReceiver, then the service start it asks for. */
    static void tap(DownloadService service, String action, int id) {
        Context app = RuntimeEnvironment.getApplication();
        // NotificationReceiver turns the action and notificationId into a service start request;
        // the test takes that recorded start and delivers it to the service itself.
        new NotificationReceiver().onReceive(app, new Intent(action).putExtra("notificationId", id));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        service.onStartCommand(start, 0, 2);
    }

    @Test
    public void downloadsWithNotificationPauseResumeAndOpensTheFinishedFile() throws Exception {
        Main0Activity main = ProgramStart.run().get();
        // Granted before startDownload so the download's notifications can be posted and read
        // back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        DownloadService service = Robolectric.setupService(DownloadService.class);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The returned id is the notification id that the button taps carry.
        int id = service.startDownload(main, XPlayerTest.MEDIA + "song1.mp3", "song1.mp3", main.getFilesDir().getPath(), "test", "", callback);
        tap(service, DownloadService.ACTION_PAUSE, id);
        // Gives a running download time to finish; the future still being open shows that the
        // pause held.
        Thread.sleep(1500);
        assertFalse("a paused download went on", result.isDone());
        // Once paused, the notification's first action reads as resume.
        assertEquals("استئناف", shadowOf(nm).getNotification(id).actions[0].title.toString());

        tap(service, DownloadService.ACTION_RESUME, id);
        assertEquals("done", result.get(10, TimeUnit.SECONDS));
        // The finished notification is posted under id + 1, apart from the progress one.
        ProgramStart.idleUntil(() -> shadowOf(nm).getNotification(id + 1) != null);
        Notification finished = shadowOf(nm).getNotification(id + 1);
        assertEquals("تم تحميل الملف: song1.mp3", shadowOf(finished).getContentTitle().toString());
        Intent open = shadowOf(finished.actions[0].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().startsWith("content://media/"));
        // with no download left, the service stops itself
        ProgramStart.idleUntil(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void cancelStopsTheDownloadAndItsNotification() throws Exception {
        Main0Activity main = ProgramStart.run().get();
        DownloadService service = Robolectric.setupService(DownloadService.class);
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = service.startDownload(main, XPlayerTest.MEDIA + "song2.mp3", "song2.mp3", main.getFilesDir().getPath(), "test", "", callback);
        tap(service, DownloadService.ACTION_PAUSE, id);
        Thread.sleep(1500);
        // Cancel is sent while paused; the error callback carries the cancel message and the
        // progress notification is removed.
        tap(service, DownloadService.ACTION_CANCEL, id);
        assertEquals("error: تم إلغاء التحميل.", result.get(10, TimeUnit.SECONDS));
        assertNull(shadowOf(nm).getNotification(id));
    }

    @Test
    public void playlistOffersItsQualitiesAndDownloadsTheChosenOne() throws Exception {
        Main0Activity main = ProgramStart.run().get();
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // The latest dialog before the call is kept so the wait can tell when a new one appears.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // For an m3u8 master playlist the service first asks which quality to take.
        service.startDownload(main, XPlayerTest.MEDIA + "show/master.m3u8", "show.mp4", main.getFilesDir().getPath(), "test", "", callback);
        ProgramStart.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        androidx.appcompat.app.AlertDialog d = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // Two variants are offered, the first labelled 720p; picking it starts the download, and
        // the same callback reports done.
        assertEquals(2, d.getListView().getAdapter().getCount());
        assertEquals("720p", d.getListView().getAdapter().getItem(0));
        d.getListView().performItemClick(null, 0, 0);
        assertEquals("done", result.get(10, TimeUnit.SECONDS));
    }
}
