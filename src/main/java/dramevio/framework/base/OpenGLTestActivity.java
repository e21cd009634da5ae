/*
 * Runs without any UI. On creation it checks the device's OpenGL ES version, returns the shader
 * choice as its result code and closes at once.
 */
package dramevio.framework.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;

/**
 * Tells the gallery, through its result code, whether the renderer may use the direct shader: 1 when
 * it may, 0 when the palette shader must correct the palette index. The direct shader reads the
 * index straight from the texture, which needs high float precision in fragment shaders; OpenGL ES
 * 3.0 guarantees it. (The renderer itself is a stand-in here, so the test reads the device's GL ES
 * version rather than drawing.)
 */
public class OpenGLTestActivity extends Activity {

    public static final int RESULT_DIRECT_SHADER = 1;
    public static final int RESULT_PALETTE_SHADER = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity manager or device configuration falls back to the palette shader.
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x30000 is 3.0 and a 3.1
        // device, reporting 0x30001, also passes.
        setResult(info != null && info.reqGlEsVersion >= 0x30000 ? RESULT_DIRECT_SHADER : RESULT_PALETTE_SHADER);
        finish();
    }
}
