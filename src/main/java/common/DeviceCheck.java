/*
 * Reports whether the device can draw with OpenGL ES 2.0 or later.
 */
package common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

/** What the device offers the emulator's renderer. */
public class DeviceCheck {

    /** The OpenGL test draws with OpenGL ES 2.0, so it needs a device that has it. */
    public static boolean canRunOpenGLTest(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0 and a
        // 3.0 device also passes. A missing manager or configuration gives false.
        return info != null && info.reqGlEsVersion >= 0x20000;
    }
}
