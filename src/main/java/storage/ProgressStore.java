/*
 * Stores one boolean per lesson under "opened_" plus the lesson id in a private preferences file;
 * a lesson never marked reads as not opened.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/** The English lessons the learner has opened, kept in the app's preferences by lesson id. */
public class ProgressStore {

    private final SharedPreferences prefs;

    public ProgressStore(Context context) {
        prefs = context.getSharedPreferences("english_progress", Context.MODE_PRIVATE);
    }

    public void markOpened(int lessonId) {
        // apply writes to disk in the background, but isOpened sees the new value at once.
        prefs.edit().putBoolean("opened_" + lessonId, true).apply();
    }

    public boolean isOpened(int lessonId) {
        return prefs.getBoolean("opened_" + lessonId, false);
    }
}
