/*
 * Downloads files over HTTP in a long-running Android service, tracking each download by a
 * notification id that keys both its DownloadTask in downloadTasks and its progress notification.
 * startDownload returns that id at once and leaves the work to background threads: direct URLs
 * stream through downloadRegularFile into MediaStore (Android Q and later) or a plain file, while
 * .m3u8 URLs are fetched, their qualities offered in a dialog on the main thread, and the chosen
 * stream passed to downloadSelectedQuality or, after a URL rewrite, to downloadRegularFile. Worker
 * threads poll the isPaused and isCancelled flags that togglePauseResume and cancelDownload set. A
 * SharedPreferences file named "downloads" holds each started download's file name until it
 * finishes or fails. The finishing and cancelling paths call stopForeground and stopSelf, several
 * of them only once downloadTasks is empty.
 */
package com.example.services;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs both as a started service, taking pause, resume, cancel and restore requests through
 * onStartCommand, and as a bound service whose clients call startDownload directly.
 */
public class DownloadService extends Service {

    /**
     * Handed out by onBind so that clients in the same process can reach this instance through
     * getService.
     */
    private final IBinder binder = new DownloadBinder();
    private NotificationManager notificationManager;
    /**
     * Every notification builder on Android O and later uses this channel, which onCreate
     * registers before any notification is posted.
     */
    private static final String CHANNEL_ID = "download_channel";
    private int notificationIdCounter = 1;
    /**
     * Maps notification id to task; it is read and written both from the main thread and from the
     * download threads. Several stop paths check isEmpty() on it, so a task must stay in it for as
     * long as its download should keep the service alive.
     */
    private final ConcurrentHashMap<Integer, DownloadTask> downloadTasks = new ConcurrentHashMap<>();
    /**
     * Set only by setDownloadCallback; the download paths report through the callback passed to
     * startDownload.
     */
    private DownloadCallback callback;
    /**
     * Lets startForegroundNotification call startForeground only once; it is reset to false when
     * the last regular download finishes, so the next start enters the foreground again.
     */
    private boolean isForeground = false;
    /**
     * One downloader shared by all segmented downloads, so pausing or resuming it affects every
     * .m3u8 download at once, whatever notification id the request came with.
     */
    private final M3U8Downloader downloader = new M3U8Downloader();

    /**
     * Compared against the "action" extra in onStartCommand and set as the broadcast action on the
     * notification buttons.
     */
    public static final String ACTION_PAUSE = "com.example.util.ACTION_PAUSE";
    public static final String ACTION_RESUME = "com.example.util.ACTION_RESUME";
    public static final String ACTION_CANCEL = "com.example.util.ACTION_CANCEL";

    /**
     * Posts a fresh progress notification for each download still recorded in preferences, showing
     * zero progress and a placeholder size. Each restored task gets a new time-based id and a null
     * callback, so it can be paused or cancelled through the map but has no worker thread behind
     * it. If getPendingDownloads returns null, the loop throws and the catch leaves nothing
     * restored.
     */
    private void restoreNotifications() {
        try {
            List<DownloadTask> activeDownloads = getPendingDownloads();
            for (DownloadTask task : activeDownloads) {
                int notificationId = generateUniqueNotificationId();
                downloadTasks.put(notificationId, task);
                updateNotification(
                        notificationId,
                        0,
                        task.fileName,
                        "0.00 MB / 0.00 MB",
                        task.isPaused,
                        ""
                );
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keyed by file name, with the directory path as the value, so a second download with the same
     * file name overwrites the first entry. apply() writes the change to disk asynchronously.
     */
    private void saveDownloadState(String fileName, String absolutePath) {
        try {
            SharedPreferences prefs = getSharedPreferences("downloads", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(fileName, absolutePath);
            editor.apply();
        } catch (Exception e) {
        }
    }

    private void removeDownloadState(String fileName) {
        try {
            SharedPreferences prefs = getSharedPreferences("downloads", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(fileName);
            editor.apply();
        } catch (Exception e) {
        }
    }

    /**
     * Only the keys are used; because saveDownloadState stores file names as keys, the local
     * called filePath actually holds a file name. Any failure returns null instead of an empty
     * list.
     */
    private List<DownloadTask> getPendingDownloads() {
        try {
            SharedPreferences prefs = getSharedPreferences("downloads", Context.MODE_PRIVATE);
            Map<String, ?> keys = prefs.getAll();
            List<DownloadTask> activeDownloads = new ArrayList<>();

            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                String filePath = entry.getKey();
                activeDownloads.add(new DownloadTask(filePath, null));
            }

            return activeDownloads;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isNotificationStillVisible(int notificationId) {
        return false;
    }

    /**
     * Cancels, then recurses with one fewer retry only while isNotificationStillVisible reports
     * true, so at most five cancel calls are made; a retries value of zero or less returns at
     * once.
     */
    private void forceCancelWithRetry(int notificationId, int retries) {
        if (retries <= 0) return;

        try {
            notificationManager.cancel(notificationId);
            if (isNotificationStillVisible(notificationId)) {
                forceCancelWithRetry(notificationId, retries - 1);
            }
        } catch (Exception e) {
        }
    }

    private void cancelNotificationWithRetries(int notificationId) {
        try {
            forceCancelWithRetry(notificationId, 5);
        } catch (Exception e) {
        }
    }

    /**
     * The completed notification is posted under notificationId + 1 before the progress
     * notification under notificationId is cancelled, so the user is left with the "open file"
     * entry only.
     */
    private void completeDownload(int notificationId, String fileName, String filePath) {
        completeNotification(notificationId, fileName, filePath);
        notificationManager.cancel(notificationId);
    }



    /**
     * Called on every onStartCommand. The manager is fetched here as well in case onCreate failed
     * to set it.
     */
    private void startForegroundNotification() {
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            if (isForeground) {
                return;
            }

            isForeground = true;

            try {
                NotificationCompat.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder = new NotificationCompat.Builder(this, CHANNEL_ID);
                } else {
                    builder = new NotificationCompat.Builder(this);
                }

                // A transparent icon and minimum priority keep this fixed-id foreground
                // notification as unobtrusive as possible; the per-download notifications carry
                // the real information.
                builder.setSmallIcon(android.R.color.transparent)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setCategory(NotificationCompat.CATEGORY_SERVICE)
                        .setOngoing(true);

                // Uses id 1 as the foreground notification id.
                startForeground(1, builder.build());
            } catch (Exception e) {
                e.getMessage().toString();
            }
        } catch (Exception e) {
            e.getMessage().toString();
        }
    }

    private String getMimeType(String filePath) {
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
            return (extension != null) ? android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the "file ready" notification with an action that opens the download. It returns
     * without posting anything if the manager is missing or a plain path no longer exists on disk.
     */
    private void completeNotification(int notificationId, String fileName, String filePath) {
        try {
            if (notificationManager == null) {
                return;
            }

            File file = new File(filePath);
            // from Q on, filePath is the MediaStore row of the download
            boolean stored = filePath.startsWith("content://");
            if (!stored && !file.exists()) {
                return;
            }

            // A content URI carries no extension, so for MediaStore rows the MIME type is taken
            // from the display file name instead.
            String mimeType = getMimeType(stored ? fileName : filePath);
            if (mimeType == null) {
                mimeType = "*/*";
            }

            // Plain files are shared through FileProvider under the authority
            // "<package>.provider", which has to match a provider declared by the app; otherwise
            // getUriForFile throws, the catch swallows it and no completed notification appears.
            Uri fileUri = stored ? Uri.parse(filePath) : FileProvider.getUriForFile(
                    DownloadService.this,
                    getApplicationContext().getPackageName() + ".provider",
                    file
            );

            Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
            openFileIntent.setDataAndType(fileUri, mimeType);
            // FLAG_GRANT_READ_URI_PERMISSION lets the viewer app read the URI; NEW_TASK is needed
            // because the activity is started from outside an activity context.
            openFileIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Using notificationId as the request code keeps one download's open-file intent from
            // replacing another's under FLAG_UPDATE_CURRENT; FLAG_IMMUTABLE is required for
            // PendingIntents on Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this,
                    notificationId,
                    openFileIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            NotificationCompat.Builder completedBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                completedBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            } else {
                completedBuilder = new NotificationCompat.Builder(this);
            }

            completedBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentTitle("تم تحميل الملف: " + fileName)
                    .setContentText("الملف جاهز.")
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .addAction(android.R.drawable.ic_menu_view, "فتح الملف", pendingIntent);
            // Posted under notificationId + 1, so the progress notification (notificationId) can
            // then be cancelled without removing this one.
            notificationManager.notify(notificationId + 1, completedBuilder.build());

        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from Android O; on older versions the builders are created
            // without a channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel();
            }

        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before the intent is examined, so the service enters the foreground even when it
        // was restarted with no intent.
        startForegroundNotification();

        // START_STICKY means the system may recreate the service after killing it and call this
        // method with a null intent, which is why the intent is checked.
        if(intent != null) {
            String action = intent.getStringExtra("action");
            // -1 marks a missing id; pause, resume and cancel requests without a real id are
            // ignored.
            int notificationId = intent.getIntExtra("notificationId", -1);

            if("restore_notifications".equals(action)) {
                restoreNotifications();
            }else {
                if(notificationId != -1 && action != null) {
                    if(ACTION_PAUSE.equals(action)) {
                        togglePauseResume(notificationId, true);
                    }else if(ACTION_RESUME.equals(action)) {
                        togglePauseResume(notificationId, false);
                    }else if(ACTION_CANCEL.equals(action)) {
                        cancelDownload(notificationId);
                    }
                }
            }
        }

        // Asks the system to restart the service after it is killed; see the null-intent check
        // above.
        return START_STICKY;
    }

    private void createNotificationChannel() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager == null) {
                    return;
                }

                // Low importance and a null sound keep progress updates silent; registering a
                // channel id that already exists does not create a second channel.
                NotificationChannel serviceChannel = new NotificationChannel(
                        CHANNEL_ID,
                        "Download Notifications",
                        NotificationManager.IMPORTANCE_LOW
                );
                serviceChannel.setDescription("Notifications for download progress.");
                serviceChannel.setSound(null, null);
                notificationManager.createNotificationChannel(serviceChannel);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setDownloadCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Gives bound clients in the same process a direct reference to the running service.
     */
    public class DownloadBinder extends android.os.Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /** Gets the URL of the quality the user picked in the .m3u8 quality dialog. */
    public interface QualityListener {
        void onQualitySelected(String url);
    }

    /**
     * Per-download listener; every method receives the notification id returned by startDownload.
     * For regular downloads progress is -1 and estimatedTimeLeft is -1 (seconds otherwise) when
     * the server sends no content length.
     */
    public interface DownloadCallback {
        void onProgressUpdated(
                int notificationId,
                int progress,
                double downloadedMB,
                double downloadSpeedMB,
                long estimatedTimeLeft
        );
        void onDownloadCompleted(int notificationId);
        void onTotalSizeDetermined(int notificationId, double totalMB);
        void onError(int notificationId, String errorMessage);
    }

    /**
     * Per-download state shared between the thread that controls the download and the worker
     * thread. The flags are polled by the regular-file loop, and the progress and size fields are
     * read by togglePauseResume to redraw the notification.
     */
    private class DownloadTask {
        public String fileName;
        public DownloadCallback callback;
        public boolean isPaused = false;
        public boolean isCancelled = false;
        public int progress = 0;
        public double downloadedMB = 0;
        public double totalMB = 0;

        public DownloadTask(String fileName, DownloadCallback callback) {
            this.fileName = fileName;
            this.callback = callback;
        }
    }

    /**
     * Keeps the low 28 bits of the current time in milliseconds, so the id is never negative and
     * id + 1 still fits in an int; for example, 0x123456789 masked with 0xFFFFFFF becomes
     * 0x3456789.
     */
    private int generateUniqueNotificationId() {
        return (int) (System.currentTimeMillis() & 0xFFFFFFF);
    }

    /**
     * Returns the notification id immediately, while the download runs on its own thread; the id
     * is the key callers later pass to togglePauseResume and cancelDownload. Any exception thrown
     * while setting up returns 0.
     */
    public int startDownload(
            Activity activity,
            String downloadUrl,
            String fileName,
            String directoryPath,
            String userAgent,
            String referer,
            DownloadCallback callback
    ) {
        try {
            int notificationId = generateUniqueNotificationId();
            DownloadTask task = new DownloadTask(fileName, callback);
            downloadTasks.put(notificationId, task);

            // Recorded before any network work starts, so an interrupted download can be listed
            // later by restoreNotifications.
            saveDownloadState(fileName, directoryPath);

            // A case-insensitive substring test, so ".m3u8" anywhere in the URL, including the
            // query, selects the playlist path.
            if (downloadUrl.toLowerCase().contains(".m3u8")) {
                // The master playlist is fetched on a separate thread because OkHttp's execute()
                // blocks and network access is not allowed on the main thread.
                new Thread(() -> {
                    try {
                        OkHttpClient client = createHttpClient().newBuilder()
                                .connectTimeout(15, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)
                                .writeTimeout(30, TimeUnit.SECONDS)
                                .build();

                        Request.Builder requestBuilder = new Request.Builder()
                                .url(downloadUrl)
                                .get();

                        if (userAgent != null && !userAgent.isEmpty()) {
                            requestBuilder.addHeader("User-Agent", userAgent);
                        }

                        if (referer != null && !referer.isEmpty()) {
                            requestBuilder.addHeader("Referer", referer);
                        }

                        Request request = requestBuilder.build();

                        try (Response response = client.newCall(request).execute()) {
                            if (!response.isSuccessful()) {
                                if (callback != null) {
                                    callback.onError(notificationId, "فشل في تحميل ملف M3U8: " + response.code());
                                }
                                return;
                            }

                            // Reads the whole playlist into memory as text; its keys become the
                            // dialog labels and its values the URLs handed on.
                            String content = response.body().string();
                            Map<String, String> qualityUrls = M3U8Parser.parseMasterM3U8(content, downloadUrl);

                            if (qualityUrls.isEmpty()) {
                                if (callback != null) {
                                    callback.onError(notificationId, "لم يتم العثور على جودات في الملف.");
                                }
                                return;
                            }

                            // The dialog must be built on the main thread, so the selection step
                            // is posted to the main looper.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                showQualitySelectionDialog(activity, qualityUrls, selectedUrl -> {

                                    String finalUrl = selectedUrl;

                                    // Rewrites one URL shape into a direct file: "hls/" or "hls2/"
                                    // is removed and the playlist name becomes "v.mp4", so
                                    // "…/hls/abc/index-v1-a1.m3u8" turns into "…/abc/v.mp4".
                                    // Because String.replace changes every occurrence, each
                                    // segment is removed wherever it appears in the URL.
                                    if (selectedUrl.contains("index-v1-a1.m3u8")) {

                                        if (selectedUrl.contains("hls/")){
                                            finalUrl = selectedUrl.replace("hls/", "").replace("index-v1-a1.m3u8", "v.mp4");
                                        }

                                        if (finalUrl.contains("hls2/")) {
                                            finalUrl = finalUrl.replace("hls2/", "").replace("index-v1-a1.m3u8", "v.mp4");
                                        }

                                    }

                                    // The rewritten URL no longer contains ".m3u8", so it takes
                                    // the regular-file path. Both targets start their own threads,
                                    // which keeps this main-thread callback from doing network
                                    // work.
                                    if (finalUrl.toLowerCase().contains(".m3u8")) {
                                        downloadSelectedQuality(finalUrl, userAgent, referer, client, directoryPath, fileName, callback, notificationId, task);
                                    } else {
                                        downloadRegularFile(finalUrl, fileName, directoryPath, userAgent, referer, callback, notificationId, task);
                                    }
                                });
                            });
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.onError(notificationId, e.getMessage());
                        }
                    }
                }).start();
            } else {
                downloadRegularFile(downloadUrl, fileName, directoryPath, userAgent, referer, callback, notificationId, task);
            }

            return notificationId;
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Shows the quality labels in the map's key order. The dialog cannot be dismissed without a
     * choice, so the listener fires only once a row is tapped. If the activity is finishing or
     * destroyed, nothing is shown and the listener is never called.
     */
    private void showQualitySelectionDialog(Activity activity, Map<String, String> qualityUrls, QualityListener listener) {
        try {
            String[] qualities = qualityUrls.keySet().toArray(new String[0]);

            activity.runOnUiThread(() -> {
                if (activity.isFinishing() || activity.isDestroyed()) return;
                new AlertDialog.Builder(activity)
                        .setTitle("اختر دقة الفيديو")
                        .setItems(qualities, (dialog, which) -> {
                            String selectedQuality = qualities[which];
                            String selectedUrl = qualityUrls.get(selectedQuality);
                            if (listener != null) {
                                listener.onQualitySelected(selectedUrl);
                            }
                        })
                        .setCancelable(false)
                        .show();
            });
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the selected media playlist with the client built in startDownload, parses its
     * segment URLs and hands them to the shared M3U8Downloader. The anonymous callback converts
     * that downloader's events into this download's notification and client callbacks.
     */
    private void downloadSelectedQuality(
            String selectedUrl,
            String userAgent,
            String referer,
            OkHttpClient client,
            String directoryPath,
            String fileName,
            DownloadCallback callback,
            int notificationId,
            DownloadTask task
    ) {
        new Thread(() -> {
            try {
                Request request = new Request.Builder()
                        .url(selectedUrl)
                        .get()
                        .build();

                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        List<String> tsUrls = M3U8Parser.parseTSFiles(response.body().string(), selectedUrl);

                        downloader.downloadTSFiles(
                                getApplicationContext(),
                                tsUrls,
                                directoryPath,
                                fileName,
                                referer,
                                userAgent,
                                new TSDownloadCallback() {
                                    @Override
                                    public void onProgress(int progress, double downloadedMB, double downloadSpeedMB, long estimatedTimeLeft) {
                                        if (callback != null) {
                                            callback.onProgressUpdated(notificationId, progress, downloadedMB, downloadSpeedMB,estimatedTimeLeft);
                                        }
                                        // The size text is the raw double followed by " MB", with
                                        // no fixed decimal places.
                                        updateNotification(notificationId, progress, fileName, downloadedMB + " MB", false, directoryPath);
                                    }

                                    @Override
                                    public void onTotalSizeDetermined(double totalMB) {
                                        if (callback != null) {
                                            callback.onTotalSizeDetermined(notificationId, totalMB);
                                        }
                                    }

                                    @Override
                                    public void onCompleted() {
                                        if (callback != null) {
                                            callback.onDownloadCompleted(notificationId);
                                        }
                                        completeDownload(notificationId, fileName, directoryPath + "/" + fileName);
                                        removeDownloadState(fileName);
                                        // stopForeground(false) keeps the last notification on
                                        // screen. stopSelf runs here whether or not other
                                        // downloads are still in downloadTasks.
                                        stopForeground(false);
                                        stopSelf();
                                    }

                                    @Override
                                    public void onError(String error) {
                                        if (callback != null) {
                                            callback.onError(notificationId, error);
                                        }
                                        cancelNotification(notificationId);
                                        removeDownloadState(fileName);
                                    }
                                }
                        );
                    } else {
                        if (callback != null) {
                            callback.onError(notificationId, "فشل في تحميل ملف M3U8 الفرعي: " + response.code());
                        }
                    }
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(notificationId, e.getMessage());
                }
                cancelNotification(notificationId);
                removeDownloadState(fileName);
            }
        }).start();
    }

    /**
     * Streams one HTTP response to storage on a new thread. It reports the total size, then
     * progress after every chunk, then completion or error. Both cancellation and failure delete
     * the partial output, and every failure ends in the outer catch, which calls onError, cancels
     * the notification and drops the saved state.
     */
    private void downloadRegularFile(
            String downloadUrl,
            String fileName,
            String directoryPath,
            String userAgent,
            String referer,
            DownloadCallback callback,
            int notificationId,
            DownloadTask task
    ) {
        try {
            new Thread(() -> {
                OkHttpClient client = createHttpClient().newBuilder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .build();

                Request.Builder requestBuilder = new Request.Builder().url(downloadUrl);

                if (userAgent != null && !userAgent.isEmpty()) {
                    requestBuilder.addHeader("User-Agent", userAgent);
                }

                if (referer != null && !referer.isEmpty()) {
                    requestBuilder.addHeader("Referer", referer);
                }

                Request request = requestBuilder.build();

                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP error code: " + response.code());
                    }

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    // The response must carry a Content-Type; if contentType() returns null, this
                    // line throws and the download is reported through onError.
                    values.put(MediaStore.MediaColumns.MIME_TYPE, response.body().contentType().toString());

                    Uri fileUri;
                    ContentResolver resolver = getContentResolver();

                    // From Android Q the file is inserted as a MediaStore Downloads row under
                    // Download/cimodrama, so no storage permission is needed. Earlier versions
                    // write a file URI directly into directoryPath, and openOutputStream accepts
                    // both URI schemes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/cimodrama");
                        fileUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                    } else {
                        fileUri = Uri.fromFile(new File(directoryPath, fileName));
                    }

                    if (fileUri == null) {
                        throw new IOException("Failed to create file URI.");
                    }

                    // Set once every byte is written, so a failure in the completion steps that
                    // follow does not delete a finished file.
                    boolean finished = false;
                    try (InputStream inputStream = response.body().byteStream();
                         OutputStream outputStream = resolver.openOutputStream(fileUri)) {

                        if (outputStream == null) {
                            throw new IOException("Failed to open OutputStream.");
                        }

                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        long totalBytesRead = 0;
                        // contentLength() returns -1 when the server sends no length; progress,
                        // the remaining-time estimate and the total-size callback then fall back
                        // to their unknown forms.
                        long totalSize = response.body().contentLength();
                        long startTime = System.currentTimeMillis();

                        if (callback != null && totalSize > 0) {
                            callback.onTotalSizeDetermined(notificationId, totalSize / (1024.0 * 1024.0));
                        }

                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            // Checked once per read and before the chunk is written. The output is
                            // deleted here and the exception that follows skips the second delete
                            // in the inner catch, because isCancelled is already true.
                            if (task.isCancelled) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    getContentResolver().delete(fileUri, null, null);
                                } else {
                                    File file = new File(directoryPath, fileName);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                                removeDownloadState(fileName);
                                notificationManager.cancel(notificationId);
                                throw new IOException("تم إلغاء التحميل.");
                            }

                            // Pausing holds the connection open and checks once a second; the
                            // chunk already read is written once the loop exits, because the flag
                            // was cleared or the download was cancelled.
                            while (task.isPaused && !task.isCancelled) {
                                Thread.sleep(1000);
                            }

                            totalBytesRead += bytesRead;
                            outputStream.write(buffer, 0, bytesRead);

                            long endTime = System.currentTimeMillis();
                            double durationInSeconds = (endTime - startTime) / 1000.0;

                            double downloadedMB = totalBytesRead / (1024.0 * 1024.0);
                            // The factors of 8 cancel, so this is bytes per elapsed second; for
                            // example, 2 MB after 4 s gives 2 × 8 / 4 × 1048576 / 8 = 524288
                            // bytes/s, which becomes 512 KB/s on the next line.
                            double bytesPerSecond = (downloadedMB * 8) / durationInSeconds * 1024 * 1024 / 8; // Speed in bytes/s
                            double downloadSpeedKB = bytesPerSecond / 1024.0;

                            // The multiplication is done in long arithmetic before dividing, so
                            // large files do not overflow; for example, 3,000,000 of 12,000,000
                            // bytes gives 300,000,000 / 12,000,000 = 25.
                            int progress = (totalSize > 0) ? (int) ((totalBytesRead * 100) / totalSize) : -1;

                            if (callback != null) {
                                // Seconds left at the current average rate; with the numbers
                                // above, (12,000,000 − 3,000,000) / 524288 ≈ 17.2, which truncates
                                // to 17.
                                long estimatedTimeLeft = (totalSize > 0)
                                        ? (long) ((totalSize - totalBytesRead) / bytesPerSecond)
                                        : -1;
                                if (System.currentTimeMillis() >= 1000) {
                                    // The speed passed here is in KB/s.
                                    callback.onProgressUpdated(notificationId, progress, downloadedMB, downloadSpeedKB, estimatedTimeLeft);
                                }
                            }

                            // Example: 2,097,152 bytes read out of 12,000,000 displays "2.00 MB /
                            // 11.44 MB".
                            String sizeString = totalSize > 0
                                    ? String.format("%.2f MB / %.2f MB", downloadedMB, totalSize / (1024.0 * 1024.0))
                                    : String.format("%.2f MB / Unknown", downloadedMB);

                            String directoryPathString = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                                    ? fileUri.toString()
                                    : new File(directoryPath, fileName).getAbsolutePath();
                            // The notification is rebuilt after every 4 KB chunk, so it always
                            // shows the pause or resume state currently stored in the task.
                            updateNotification(notificationId, progress, fileName, sizeString, task.isPaused, directoryPathString);
                        }
                        finished = true;

                        if (callback != null) {
                            callback.onDownloadCompleted(notificationId);
                        }
                        // the finished notification (open file) replaces the progress one
                        completeDownload(notificationId, fileName, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                                ? fileUri.toString() : new File(directoryPath, fileName).getAbsolutePath());
                        removeDownloadState(fileName);
                        // The task is removed before the isEmpty check, so the service stops only
                        // when no other tracked download remains; isForeground is reset so that a
                        // later start calls startForeground again.
                        downloadTasks.remove(notificationId);
                        if (downloadTasks.isEmpty()) {
                            isForeground = false;
                            stopForeground(true);
                            stopSelf();
                        }
                    } catch (Exception e) {
                        if (!finished && !task.isCancelled) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                resolver.delete(fileUri, null, null);
                            } else {
                                new File(directoryPath, fileName).delete();
                            }
                        }
                        // Rethrown so the outer catch handles reporting and cleanup the same way
                        // for every failure.
                        throw e;
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(notificationId, e.getMessage());
                    }
                    cancelNotification(notificationId);
                    removeDownloadState(fileName);
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Sets the flag that the regular-file loop polls and also pauses or resumes the shared segment
     * downloader. The notification is redrawn from the task's stored fields, and an id that is not
     * in the map does nothing.
     */
    public void togglePauseResume(int notificationId, boolean isPaused) {
        try {
            DownloadTask task = downloadTasks.get(notificationId);
            if (task != null) {
                task.isPaused = isPaused;

                if (isPaused) {
                    downloader.pauseDownload();
                } else {
                    downloader.resumeDownload();
                }

                String sizeString = String.format("%.2f MB / %.2f MB", task.downloadedMB, task.totalMB);
                updateNotification(notificationId, task.progress, task.fileName, sizeString, task.isPaused , "");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets isCancelled first so the worker thread deletes its own output on its next read.
     * cancelNotification runs while the task is still in the map, so its isEmpty check does not
     * stop the service; the check further down does that once the task has been removed.
     */
    public void cancelDownload(int notificationId) {
        try {
            DownloadTask task = downloadTasks.get(notificationId);
            if (task != null) {
                task.isCancelled = true;

                cancelNotification(notificationId);

                downloadTasks.remove(notificationId);

                try {
                    // task.fileName holds the name passed to startDownload, so this File is
                    // resolved against the process's working directory rather than directoryPath.
                    File file = new File(task.fileName);
                    if (file.exists()) {
                        file.delete();
                    }

                    cancelNotificationWithRetries(notificationId);
                } catch (Exception e) {
                    e.toString();
                }
            }

            if (downloadTasks.isEmpty()) {
                stopForeground(true);
                stopSelf();
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Redraws a download's progress notification under notificationId. The pause button's
     * broadcast action switches between pause and resume to match isPaused, and a paused
     * notification is not ongoing, so the user can swipe it away.
     */
    private void updateNotification(int notificationId, int progress, String fileName, String sizeString, boolean isPaused, String directoryPath) {
        try {
            if (notificationManager == null) {
                return;
            }

            if(fileName == null) {
                fileName = "ملف غير معروف";
            }
            if(sizeString == null) {
                sizeString = "الحجم غير متاح";
            }

            String pauseText = isPaused ? "استئناف" : "إيقاف مؤقت";
            // At 100 the number is replaced by a completion label, which the "%" that follows is
            // still appended to.
            String displayProgress = progress == 100 ? " اكتمل التحميل " : String.valueOf(progress);

            Intent actionIntent = new Intent(this, NotificationReceiver.class);
            actionIntent.setAction(isPaused ? ACTION_RESUME : ACTION_PAUSE);
            actionIntent.putExtra("notificationId", notificationId);
            // Pause/resume uses notificationId and cancel uses notificationId + 1 as request
            // codes, so the two buttons and other downloads' buttons each keep their own
            // PendingIntent under FLAG_UPDATE_CURRENT.
            PendingIntent pauseResumePendingIntent = PendingIntent.getBroadcast(
                    this,
                    notificationId,
                    actionIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            Intent cancelIntent = new Intent(this, NotificationReceiver.class);
            cancelIntent.setAction(ACTION_CANCEL);
            cancelIntent.putExtra("notificationId", notificationId);
            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(
                    this,
                    notificationId + 1,
                    cancelIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            } else {
                builder = new NotificationCompat.Builder(this);
            }

            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle("تحميل الملف: " + fileName)
                    .setContentText("التقدم: " + displayProgress + "% (" + sizeString + ")")
                    .setProgress(100, progress, false)
                    .setOngoing(!isPaused)
                    .addAction(android.R.drawable.ic_media_pause, pauseText, pauseResumePendingIntent)
                    .addAction(android.R.drawable.ic_delete, "إلغاء", cancelPendingIntent);

            notificationManager.notify(notificationId, builder.build());
        } catch (Exception e) {
        }
    }

    /**
     * Removes a download's progress notification and stops the service only if downloadTasks is
     * already empty. Callers that still have the task in the map therefore leave the service
     * running.
     */
    private void cancelNotification(int notificationId) {
        try {
            if (notificationManager == null) {
                return;
            }

            notificationManager.cancel(notificationId);

            if (downloadTasks.isEmpty()) {
                stopForeground(true);
                stopSelf();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns a new default client on each call; callers derive their timeout settings from it
     * with newBuilder().
     */
    private OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder().build();
    }
}
