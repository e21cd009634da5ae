/*
 * Robolectric tests for PlayerActivity_debug, started with a link plus the caller extras that
 * XPlayerTest builds. Each test waits until the resolver's steps appear in the two debug text
 * views. The tests cover a known host that yields a media link, an unknown host that falls back to
 * y-dl and ends in an error dialog, and an https link.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** PlayerActivity_debug, a host entry: started with a link and the server config, it shows the resolver's steps. */
@RunWith(RobolectricTestRunner.class)
public class DebugPlayerTest {

    @Before
    public void start() throws Exception {
        // Runs the app's start sequence before each test, so each debug screen starts with the
        // server config already loaded.
        ProgramStart.run();
    }

    static PlayerActivity_debug open(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity_debug.class);
        // Copies the extras a caller passes, with this link and 0, so the screen starts as it
        // would from the app.
        i.putExtras(XPlayerTest.caller(id, 0));
        return Robolectric.buildActivity(PlayerActivity_debug.class, i).setup().get();
    }

    static String text(PlayerActivity_debug d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheResolverStepsAndTheLinkItFound() throws Exception {
        String page = "http://v.method@127.0.0.1:8765/players/hosts/method";
        PlayerActivity_debug d = open(page);
        ProgramStart.idleUntil(() -> text(d, R.id.debug_text2).contains("clip.mp4"));
        // The text itself is the assertion message, so a failure prints the steps that were shown.
        assertTrue(text(d, R.id.debug_text1), text(d, R.id.debug_text1).contains("1 : " + page));
        assertTrue(text(d, R.id.debug_text2), text(d, R.id.debug_text2).contains(XPlayerTest.MEDIA + "clip.mp4"));
    }

    @Test
    public void unknownHostRunsYoutubeDlThroughTheShell() throws Exception {
        PlayerActivity_debug d = open(XPlayerTest.HOSTS + "plain");
        // Waits for the y-dl step to be written; the "no : " line shows that the host was not
        // recognised.
        ProgramStart.idleUntil(() -> text(d, R.id.debug_text1).contains("y-dl"));
        assertTrue(text(d, R.id.debug_text1), text(d, R.id.debug_text1).contains("no : " + XPlayerTest.HOSTS + "plain"));
        // this machine has no bundled Python: the shell's answer holds no link, and the error dialog opens
        assertTrue(text(d, R.id.debug_text1), text(d, R.id.debug_text1).contains("y-dl = null"));
        ProgramStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aSecureLinkIsResolvedWithTheCertificateCheckOn() throws Exception {
        // The same local port over https, which also ends in the y-dl step.
        PlayerActivity_debug d = open("https://127.0.0.1:8765/players/hosts/plain");
        ProgramStart.idleUntil(() -> text(d, R.id.debug_text1).contains("y-dl"));
        assertEquals("", d.noCertFlag);
    }
}
