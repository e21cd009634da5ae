/*
 * Downloads a list of segment URLs in order with OkHttp and appends each body to one output file,
 * reporting progress through TSDownloadCallback after every segment. The call is synchronous and
 * blocks the calling thread for the whole download. pauseDownload and resumeDownload flip a
 * volatile flag that the copy loop polls between buffer writes.
 */
package com.example.services;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Fetches the segments of an HLS media playlist one after another into one file (dir/fileName). */
public class M3U8Downloader {

    private volatile boolean paused;

    public void pauseDownload() {
        paused = true;
    }

    public void resumeDownload() {
        paused = false;
    }

    public void downloadTSFiles(Context context, List<String> tsUrls, String dir, String fileName,
                                String referer, String userAgent, TSDownloadCallback callback) {
        OkHttpClient client = new OkHttpClient();
        long start = System.currentTimeMillis();
        long bytes = 0;
        new File(dir).mkdirs();
        // The file is created or truncated before the first request. A failure partway keeps the
        // bytes written so far and ends in onError.
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            for (int i = 0; i < tsUrls.size(); i++) {
                Request.Builder request = new Request.Builder().url(tsUrls.get(i));
                if (userAgent != null && !userAgent.isEmpty()) request.addHeader("User-Agent", userAgent);
                if (referer != null && !referer.isEmpty()) request.addHeader("Referer", referer);
                try (Response response = client.newCall(request.build()).execute()) {
                    if (!response.isSuccessful()) throw new java.io.IOException("HTTP error code: " + response.code());
                    InputStream in = response.body().byteStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        while (paused) Thread.sleep(1000);
                        out.write(buffer, 0, n);
                        bytes += n;
                    }
                }
                double mb = bytes / (1024.0 * 1024.0);
                double seconds = Math.max(1, System.currentTimeMillis() - start) / 1000.0;
                int done = i + 1;
                // Example: 10 s for 2 of 8 segments gives 5 s each times 6 left, so 30 s.
                long left = (long) (seconds / done * (tsUrls.size() - done));
                callback.onProgress(done * 100 / tsUrls.size(), mb, mb / seconds, left);
            }
            callback.onCompleted();
        } catch (Exception e) {
            callback.onError(String.valueOf(e.getMessage()));
        }
    }
}
