/*
 * Returns the default shared preferences for the given context. The private constructor leaves the
 * static accessor as the only way in.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's one preferences file (the default shared preferences): keys such as servers_uv and
 * decode are written by one screen and read by others.
 */
public final class PrefsHelper {

    private PrefsHelper() {
    }

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
