/*
 * Opens VideoAdm with a bare intent and checks three things: its VideoView points at a bundled raw
 * video by resource id, a waiting dialog shows while the video loads, and a playback error closes
 * that dialog.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

/** The help video, opened as Download_direct / Download_normal open it. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdmTest {

    @Test
    public void playsTheBundledVideoByItsRawId() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoAdm.class);
        VideoAdm a = Robolectric.buildActivity(VideoAdm.class, i).setup().get();

        VideoView video = a.findViewById(R.id.videoViewRelative);
        // The expected URI joins the android.resource scheme, the package name and the raw
        // resource id.
        assertEquals("android.resource://com.galrino.cimodrama/2131755008", shadowOf(video).getVideoURIString());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        try (InputStream in = a.getResources().openRawResource(2131755008)) {
            byte[] head = new byte[8];
            assertEquals(8, in.read(head));
            // MP4-family files hold their first box type at bytes 4 to 7, so finding ftyp there
            // shows the raw resource is such a video file.
            assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        }
        // a video that can't play ends the wait
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertFalse(wait.isShowing());
    }
}
