/*
 * Keeps the OpenGL test's result code in the app's default preferences, so the test does not have
 * to run again once a result is stored.
 */
package dramevio.framework.ui.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

/** The emulator's stored settings. */
public class PreferenceUtil {

    private static final String OPENGL_TEST_RESULT = "opengl_test_result";

    /** The result code OpenGLTestActivity returned; -1 while the test has not run. */
    public static int getOpenGLTestResult(Context context) {
        // -1 matches neither result code, so callers can tell a missing result from the palette
        // shader's 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(OPENGL_TEST_RESULT, -1);
    }

    public static void setOpenGLTestResult(Context context, int result) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(OPENGL_TEST_RESULT, result).apply();
    }
}
