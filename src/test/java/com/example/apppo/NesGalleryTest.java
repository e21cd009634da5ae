/*
 * Checks the NES games gallery end to end with Robolectric. The gallery is reached the way a user
 * reaches it: the program's start runs, the main grid's games row is tapped, and the intent that
 * row sends is captured. That intent is then used to build the gallery and, through it, the
 * emulator. The first test covers the first-start extraction of the ROM and the one-time OpenGL
 * test request. The second covers the game list, a tap on a game, and the shader the emulator
 * picks when the GL test never ran.
 */
package com.example.apppo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.ProgramStart;
import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import dramevio.framework.base.OpenGLTestActivity;
import dramevio.framework.ui.preferences.PreferenceUtil;

/** The NES gallery as the main screen's games section (type "N") opens it. */
@RunWith(RobolectricTestRunner.class)
public class NesGalleryTest {

    /** Runs the program's start, taps the main screen's games section and returns the intent it sends. */
    static Intent openGamesFromMainScreen() throws Exception {
        // The grid's adapter is filled only after start, so without the wait the row loop below
        // could see no rows at all.
        Main0Activity main = ProgramStart.run().get();
        GridView grid = main.findViewById(R.id.main_list);
        ProgramStart.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Every row whose label matches is clicked, not only the first. Each row is drawn fresh
        // with a null convertView only so its label can be read.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.txt_main);
            if (name.getText().toString().equals("ألعاب")) grid.performItemClick(null, i, i);
        }
        Intent next;
        // Drains the queue of started activities. Any activity started before the gallery is
        // consumed and skipped. If no gallery intent turns up, the AssertionError below fails the
        // test.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(NesGalleryActivity.class.getName())) return next;
        }
        throw new AssertionError("the games section opened no gallery");
    }

    /** The next start of the OpenGL test the activity asked for, or null. */
    static ShadowActivity.IntentForResult glTestRequest(android.app.Activity a) {
        ShadowActivity.IntentForResult r;
        // Requests that are not the GL test are removed from the queue and lost, so calling this
        // again never returns them.
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent().getClassName().equals(OpenGLTestActivity.class.getName())) return r;
        }
        return null;
    }

    @Test
    public void firstStartUnzipsTheGamesThenRunsTheGlTestAndLaterStartsSkipBoth() throws Exception {
        Intent open = openGamesFromMainScreen();
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x30000 is OpenGL ES 3.0 in reqGlEsVersion's (major << 16 | minor) form. It is set
        // before the gallery is built, so the gallery sees a device with GL ES.
        gl.reqGlEsVersion = 0x30000;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gl);

        NesGalleryActivity gallery = Robolectric.buildActivity(NesGalleryActivity.class, open).setup().get();
        File rom = new File(gallery.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "games/Contra.nes");
        // A one-element array lets the lambda below store the request it found, since a lambda can
        // only capture effectively final locals.
        ShadowActivity.IntentForResult[] glTest = new ShadowActivity.IntentForResult[1];
        ProgramStart.idleUntil(() -> (glTest[0] = glTestRequest(gallery)) != null);
        assertTrue(rom.exists());
        assertNotNull(glTest[0]);
        assertEquals(200, glTest[0].requestCode);
        OpenGLTestActivity test = Robolectric.buildActivity(OpenGLTestActivity.class, glTest[0].intent).setup().get();
        // The GL test activity really runs on the requested intent, and its result code and data
        // go back to the gallery. The check after this shows that the gallery stored that result
        // as RESULT_DIRECT_SHADER.
        shadowOf(gallery).receiveResult(glTest[0].intent, shadowOf(test).getResultCode(), shadowOf(test).getResultIntent());
        assertEquals(OpenGLTestActivity.RESULT_DIRECT_SHADER, PreferenceUtil.getOpenGLTestResult(gallery));

        // Sets the ROM's modification time to 1000 ms as a marker. If the second start extracted
        // the games again, lastModified would no longer be 1000 when it is checked below.
        assertTrue(rom.setLastModified(1000));
        NesGalleryActivity again = Robolectric.buildActivity(NesGalleryActivity.class, open).setup().get();
        // The condition is never true, so the wait lasts as long as idleUntil allows. This gives
        // the second gallery every chance to request the GL test before the check after it.
        ProgramStart.idleUntil(() -> false);
        assertNull(glTestRequest(again));
        assertEquals(1000, rom.lastModified());
    }

    @Test
    public void listsTheGamesAndATapRunsTheRomWithTheShaderOfTheGlResult() throws Exception {
        Intent open = openGamesFromMainScreen();
        NesGalleryActivity first = Robolectric.buildActivity(NesGalleryActivity.class, open).setup().get();
        File rom = new File(first.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "games/Contra.nes");
        // Only the extraction is awaited here. No GL ES version was set, so no GL test request is
        // expected.
        ProgramStart.idleUntil(rom::exists);
        // this device has no OpenGL ES, so the test never ran and the result stays "untested"
        assertNull(glTestRequest(first));

        // A second gallery is built after the ROM exists, so its list is filled from the extracted
        // game.
        NesGalleryActivity gallery = Robolectric.buildActivity(NesGalleryActivity.class, open).setup().get();
        ListView list = gallery.findViewById(R.id.gallery_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Contra", ((TextView) row.findViewById(R.id.game_name)).getText().toString());
        // The row's icon must be a drawable created from R.drawable.contra.
        assertEquals(R.drawable.contra, shadowOf(((ImageView) row.findViewById(R.id.game_icon)).getDrawable()).getCreatedFromResId());
        list.performItemClick(row, 0, 0);
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(NesEmulatorActivity.class.getName(), play.getComponent().getClassName());

        // A fake running task is registered, with the emulator on top and three activities. The
        // emulator is then built while that task list is in place, and the test asserts that it
        // does not finish.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 3;
        task.topActivity = play.getComponent();
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        shadowOf(am).setTasks(java.util.Collections.singletonList(task));
        NesEmulatorActivity emulator = Robolectric.buildActivity(NesEmulatorActivity.class, play).setup().get();
        assertFalse(emulator.isFinishing());
        assertEquals("Contra", ((TextView) emulator.findViewById(R.id.emulator_title)).getText().toString());
        Bitmap frame = ((BitmapDrawable) ((ImageView) emulator.findViewById(R.id.emulator_screen)).getDrawable()).getBitmap();
        // 256 pixels is the width of an NES frame.
        assertEquals(256, frame.getWidth());
        // The GL test result is still untested, and the fragment shader chosen for that case must
        // contain a floor( call.
        assertTrue(emulator.getFragmentShader().contains("floor("));
        emulator.onBackPressed();
        assertTrue(emulator.isFinishing());
    }
}
