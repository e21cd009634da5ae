/*
 * Checks the process-wide state that MyApplication sets up when Robolectric starts it from the
 * manifest, then checks the DownloadTracker it hands out. The first test reads static
 * configuration (AppConfig, EmulatorHolder) and feeds the installed RxJava error handler an
 * undeliverable error. The second writes a completed download straight into the app's database
 * before asking for the tracker. The tracker can therefore know that download's stream keys only
 * by reading storage.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.util.AppConfig;
import app.videolist.DownloadTracker;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.StreamKey;

import dramevio.framework.base.EmulatorHolder;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.Collections;
import java.util.List;

import nes.NesEmulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void applicationStartsFromManifestWithAdIdsGatedByPackage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The emulator class is read from a static holder after nothing but getApplication, so it
        // is already set once the application has started.
        assertSame(NesEmulator.class, EmulatorHolder.getEmulatorClass());
        assertEquals("com.galrino.cimodrama", AppConfig.packageName);
        assertEquals("", AppConfig.bannerAdUnitId);
        assertEquals("", AppConfig.interstitialAdUnitId);
        assertEquals("", AppConfig.appId);
        // The installed error handler swallows an undelivered Rx error instead of crashing the app.
        RxJavaPlugins.onError(new UndeliverableException(new InterruptedException()));
    }

    @Test
    public void downloadTrackerLoadsTrackedDownloadsFromAppStorage() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Uri stored = Uri.parse("http://127.0.0.1:8765/video.m3u8");
        List<StreamKey> keys = Collections.singletonList(new StreamKey(0, 1));
        DownloadRequest request = new DownloadRequest.Builder("v1", stored).setStreamKeys(keys).build();
        StandaloneDatabaseProvider database = new StandaloneDatabaseProvider(app);
        // The index is written under the "tracked_actions" name that the tracker then reads back.
        // The database is closed before the application opens it.
        new DefaultDownloadIndex(database, "tracked_actions")
                .putDownload(new Download(request, Download.STATE_COMPLETED, 0, 0, 100, 0, 0));
        database.close();

        // The first call builds the tracker. The second, with another agent and referrer, gets the
        // same instance, so later arguments do not build a new one.
        DownloadTracker tracker = app.getTrackedActions("agent", "");
        assertSame(tracker, app.getTrackedActions("other", "http://ref/"));
        assertEquals(keys, tracker.getDownloadsForUri(stored));
        assertTrue(tracker.getDownloadsForUri(Uri.parse("http://127.0.0.1:8765/unknown.mp4")).isEmpty());
        // Getting the tracker also leaves a downloads directory under the app's external files
        // dir.
        assertTrue(new File(app.getExternalFilesDir(null), "downloads").isDirectory());
    }
}
