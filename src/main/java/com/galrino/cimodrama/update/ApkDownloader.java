/*
 * Streams one HTTP response into a temporary file named after the download thread, then renames it
 * to update.apk. The folder is the app's external downloads directory, or cache/updates when that
 * is unavailable. A generation counter ties each thread to the start() call that created it, so a
 * later start() or a cancel() makes older threads delete their file and stay silent.
 */
package com.galrino.cimodrama.update;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update APK over HttpURLConnection on a background thread. Progress comes from the
 * Content-Length header; all listener callbacks arrive on that background thread.
 */
public class ApkDownloader {

    public interface Listener {
        void onProgress(int percent, long downloaded, long total);
        void onCompleted(File apkFile);
        void onFailed(String errorMessage);
    }

    private final Context context;
    /**
     * Set this before start() so every report of that download reaches it; while it is null,
     * progress, completion and failure are dropped.
     */
    private Listener listener;
    /** Bumped by start() and cancel(); a download whose number is no longer current stops quietly. */
    private volatile int generation;

    public ApkDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Returns false when the link is not an http(s) address; otherwise the download runs in the background. */
    public boolean start(String url) {
        if (url == null) return false;
        String link = url.trim();
        if (!link.startsWith("http://") && !link.startsWith("https://")) return false;
        // The pre-increment gives this download a number no earlier one holds. Example: two
        // start() calls leave the first thread with 1 while generation is 2, so that thread stops
        // at its next chunk.
        final int id = ++generation;
        new Thread(() -> download(link, id), "ApkDownloader").start();
        return true;
    }

    public void cancel() {
        generation++;
    }

    private void download(String link, int id) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) dir = new File(context.getCacheDir(), "updates");
        File apk = new File(dir, "update.apk");
        // The thread id keeps overlapping downloads from writing the same partial file; only a
        // download that finishes while still current replaces update.apk.
        File part = new File(dir, "update.apk." + Thread.currentThread().getId());
        HttpURLConnection conn = null;
        try {
            dir.mkdirs();
            conn = (HttpURLConnection) new URL(link).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                fail(id, "تعذر تحميل ملف التحديث (رمز الخادم " + code + ")");
                return;
            }
            long total = conn.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    // Checked before each chunk of up to 16 KB is written, so a cancel or a newer
                    // start takes effect within one read.
                    if (id != generation) break;
                    out.write(buf, 0, n);
                    done += n;
                    // Example: 3 MB done of 12 MB gives 25. Without a Content-Length, total is not
                    // positive, so percent stays 0 and every chunk is reported, letting the byte
                    // count still advance.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent || total <= 0) {
                        lastPercent = percent;
                        if (listener != null) listener.onProgress(percent, done, total);
                    }
                }
            }
            if (id != generation) {
                part.delete();
                return;
            }
            // renameTo signals failure by returning false, so that is turned into an exception to
            // reach the shared cleanup and error path.
            if (!part.renameTo(apk)) throw new IOException("rename failed");
            if (listener != null) listener.onCompleted(apk);
        } catch (Exception e) {
            part.delete();
            // Network, file and rename errors all share this message, and fail() drops it if the
            // download is no longer current.
            fail(id, "تعذر الاتصال بخادم التحديث ، تأكد من اتصالك بالإنترنت");
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void fail(int id, String message) {
        if (id == generation && listener != null) listener.onFailed(message);
    }
}
