/*
 * Passes debug messages straight to Android's Log.d under the caller's tag.
 */
package common;

import android.util.Log;

/** The emulator framework's log. */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
