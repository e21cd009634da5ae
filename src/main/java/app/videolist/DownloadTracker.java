package app.videolist;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.offline.WritableDownloadIndex;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the downloads for each URI, updates them from download manager callbacks, and saves the
 * whole set to its own download index after every change.
 */
public class DownloadTracker implements DownloadManager.Listener {

  /** Listens for changes in the tracked downloads. */
  public interface Listener {

    /** Called when the tracked downloads changed. */
    void onTrackingChanged();
  }

  private final WritableDownloadIndex actionFile;
  private final Handler backgroundHandler;

  /**
   * Copy-on-write, so listeners can be added or removed while notification iterates.
   */
  private final CopyOnWriteArraySet<Listener> listeners;
  private final HashMap<Uri, Download> trackedActions;

  public DownloadTracker(
          Context context,
          DataSource.Factory dataSourceFactory,
          WritableDownloadIndex actionFile) {
    context.getApplicationContext();
    this.actionFile = actionFile;
    new DefaultTrackNameProvider(context.getResources());
    listeners = new CopyOnWriteArraySet<>();
    trackedActions = new HashMap<>();
    // Index writes go to this dedicated thread so saving never blocks the caller.
    HandlerThread backgroundThread = new HandlerThread("DownloadTracker");
    backgroundThread.start();
    backgroundHandler = new Handler(backgroundThread.getLooper());

    // Loading runs synchronously on the constructing thread, before any save can be posted.
    loadActions();
  }

  private void notifyListenersAndSave() {
    for (Listener listener : listeners) {
      listener.onTrackingChanged();
    }

    DownloadTracker downloadTracker = this;
    // The values are copied to an array on the calling thread, so the background write never reads
    // the HashMap while it is being changed.
    Download[] actions = trackedActions.values().toArray(new Download[0]);
    // Saves run in posting order on one looper, so the newest snapshot is written last.
    backgroundHandler.post(() -> downloadTracker.saveActions(actions));
  }

  private void saveActions(Download[] actions) {
    try {
      // The index is rewritten to hold exactly this snapshot.
      List<String> storedIds = new ArrayList<>();
      try (DownloadCursor stored = actionFile.getDownloads()) {
        while (stored.moveToNext()) {
          storedIds.add(stored.getDownload().request.id);
        }
      }
      for (String id : storedIds) {
        actionFile.removeDownload(id);
      }
      for (Download action : actions) {
        actionFile.putDownload(action);
      }
    } catch (IOException e) {
      // A failed write is only logged; the in-memory state is kept.
      Log.e("DownloadTracker", "Failed to store tracked actions", e);
    }
  }

  private void loadActions() {
    try (DownloadCursor stored = actionFile.getDownloads()) {
      while (stored.moveToNext()) {
        Download action = stored.getDownload();
        // Downloads are keyed by URI; a later download for the same URI replaces an earlier one.
        trackedActions.put(action.request.uri, action);
      }
    } catch (IOException e) {
      Log.e("DownloadTracker", "Failed to load tracked actions", e);
    }

  }

  @Override
  public void onInitialized(DownloadManager downloadManager) {
  }

  @Override
  public void onDownloadChanged(DownloadManager downloadManager, Download taskState,
      @Nullable Exception finalException) {
    Uri uri = taskState.request.uri;
    // A failed download stops being tracked (a finished removal arrives in onDownloadRemoved).
    // For a failure, listeners are notified and the index saved only when an entry was removed.
    if (taskState.state == Download.STATE_FAILED) {
      if (this.trackedActions.remove(uri) != null) {
        this.notifyListenersAndSave();
      }
    } else {
      // Any other state adds or refreshes the tracked download for its URI.
      this.trackedActions.put(uri, taskState);
      this.notifyListenersAndSave();
    }
  }

  @Override
  public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
    if (this.trackedActions.remove(download.request.uri) != null) {
      this.notifyListenersAndSave();
    }
  }

  @Override
  public void onIdle(DownloadManager downloadManager) {
  }

  public List<StreamKey> getDownloadsForUri(Uri uri) {
    if (!trackedActions.containsKey(uri)) {
      // An untracked URI gives an empty list rather than null.
      return Collections.emptyList();
    }
    return trackedActions.get(uri).request.streamKeys;
  }
}
