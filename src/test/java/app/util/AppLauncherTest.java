/*
 * Checks AppLauncher.loadWithMirrorFallback against a local StubServer: a served file returns its
 * text, and both a closed port and a missing path return null.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {

    @Test
    public void loadWithMirrorFallbackReadsTheServersText() {
        StubServer.ensureRunning();
        assertEquals("mirror body served by stubs/server",
                AppLauncher.loadWithMirrorFallback(StubServer.BASE + "util/notice.txt"));
    }

    @Test
    public void loadWithMirrorFallbackGivesNullForUnreachableOrFailingUrl() {
        StubServer.ensureRunning();
        // Port 1 on localhost is expected to refuse the connection, so the call must return null
        // rather than throw.
        assertNull(AppLauncher.loadWithMirrorFallback("http://127.0.0.1:1/x"));
        assertNull(AppLauncher.loadWithMirrorFallback(StubServer.BASE + "util/missing.txt"));
    }
}
