package app.videolist;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import r4.g_2;

/**
 * Keeps the download actions for each URI, updates them from download manager task-state
 * callbacks, and saves the whole set to a file after every change.
 */
public class DownloadTracker implements g_2.b_2 {

  /** Listens for changes in the tracked downloads. */
  public interface Listener {

    /** Called when the tracked downloads changed. */
    void onTrackingChanged();
  }

  private final r4.a_2 actionFile;
  private final Handler backgroundHandler;

  /**
   * Copy-on-write, so listeners can be added or removed while notification iterates.
   */
  private final CopyOnWriteArraySet<Listener> listeners;
  private final HashMap<Uri, r4.b_2> trackedActions;

  public DownloadTracker(
          Context context,
          q5.j_2.a_2 dataSourceFactory,
          File actionFile,
          r4.b_2.a_2... deserializers) {
    context.getApplicationContext();
    this.actionFile = new r4.a_2(actionFile);
    new o5.b_2(context.getResources());
    listeners = new CopyOnWriteArraySet<>();
    trackedActions = new HashMap<>();
    // File writes go to this dedicated thread so saving never blocks the caller.
    HandlerThread backgroundThread = new HandlerThread("DownloadTracker");
    backgroundThread.start();
    backgroundHandler = new Handler(backgroundThread.getLooper());
    // With no deserializers given, the default set from r4.b_2.c() is used.
    if (deserializers.length <= 0) {
      deserializers = r4.b_2.c();
    }

    // Loading runs synchronously on the constructing thread, before any save can be posted.
    loadActions(deserializers);
  }

  private void notifyListenersAndSave() {
    for (Listener listener : listeners) {
      listener.onTrackingChanged();
    }

    DownloadTracker downloadTracker = this;
    // The values are copied to an array on the calling thread, so the background write never reads
    // the HashMap while it is being changed.
    r4.b_2[] actions = trackedActions.values().toArray(new r4.b_2[0]);
    // Saves run in posting order on one looper, so the newest snapshot is written last.
    backgroundHandler.post(() -> downloadTracker.saveActions(actions));
  }

  private void saveActions(r4.b_2[] actions) {
    try {
      actionFile.b(actions);
    } catch (IOException e) {
      // A failed write is only logged; the in-memory state is kept.
      s5.n_2.d("DownloadTracker", "Failed to store tracked actions", e);
    }
  }

  private void loadActions(r4.b_2.a_2[] deserializers) {
    try {
      for (r4.b_2 action : actionFile.a(deserializers)) {
        // Actions are keyed by URI; a later action for the same URI replaces an earlier one.
        trackedActions.put(action.c, action);
      }
    } catch (IOException e) {
      s5.n_2.d("DownloadTracker", "Failed to load tracked actions", e);
    }

  }

  @Override
  public void a(g_2 downloadManager) {
  }

  @Override
  public void b(g_2 downloadManager, g_2.d_2 taskState) {
    r4.b_2 action = taskState.a;
    Uri uri = action.c;
    boolean removed = action.d;
    // && binds tighter than ||, so the test is (removed and state 2) or (not removed and state 4).
    // Listeners are notified and the file saved only when an entry was actually removed.
    if ((removed && taskState.b == 2 || !removed && taskState.b == 4)
        && this.trackedActions.remove(uri) != null) {
      this.notifyListenersAndSave();
    }
  }

  @Override
  public void c(g_2 downloadManager) {
  }

  public List<r4.r_2> getDownloadsForUri(Uri uri) {
    if (!trackedActions.containsKey(uri)) {
      // An untracked URI gives an empty list rather than null.
      return Collections.emptyList();
    }
    return trackedActions.get(uri).e();
  }
}
