/*
 * Runs SplashActivity as a launcher would and follows it through the storage permission request
 * into the emulator's gallery. The permission is asked through a UtilsTransActivity that the
 * splash starts; the test builds that activity, grants the permission, delivers the result, and
 * then expects an intent carrying the launch_action action that resolves to NesGalleryActivity,
 * after which the splash finishes.
 */
package dramevio.framework.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.example.apppo.NesGalleryActivity;
import com.galrino.cimodrama.ProgramStart;
import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The NES framework's splash, started by the host as a launcher would. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Reading a started intent consumes it, so the lambda stores it in a one-element array while
     * the test idles until one is available.
     */
    private static Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        ProgramStart.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void asksForStorageThenStartsTheLaunchAction() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent ask = nextStarted();
        // The asking activity is built from the intent the splash started, so its permission
        // request really happens.
        Activity asking = Robolectric.buildActivity(UtilsTransActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        // The permission is granted before the result is delivered, so a later permission check
        // also sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent launch = nextStarted();
        assertEquals(splash.getString(R.string.launch_action), launch.getAction());
        assertEquals(NesGalleryActivity.class.getName(),
                splash.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        assertTrue(splash.isFinishing());
    }
}
