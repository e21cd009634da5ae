/*
 * Progress is reported per segment as a percent, megabytes so far, megabytes per second and
 * seconds left.
 */
package com.example.services;

/** Reports of M3U8Downloader while it fetches the segments of a playlist. */
public interface TSDownloadCallback {
    void onProgress(int progress, double downloadedMB, double downloadSpeedMB, long estimatedTimeLeft);

    void onTotalSizeDetermined(double totalMB);

    void onCompleted();

    void onError(String error);
}
