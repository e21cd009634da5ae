/*
 * Starts YoutubePlay with an "id" extra, as the players do, and checks that the YouTubePlayerView
 * in its layout got that id as its video.
 */
package com.example.play_ut;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galrino.cimodrama.R;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** YoutubePlay as the players start it: the video id of the "id" extra goes to the player. */
@RunWith(RobolectricTestRunner.class)
public class YoutubePlayTest {

    @Test
    public void cuesTheVideoOfItsIdExtra() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), YoutubePlay.class);
        i.putExtra("id", "M7lc1UVf-VE");
        // setup runs the activity through create, start and resume, so the player view has been
        // given the id before it is read.
        YoutubePlay a = Robolectric.buildActivity(YoutubePlay.class, i).setup().get();

        YouTubePlayerView view = a.findViewById(R.id.youtube_view);
        assertEquals("M7lc1UVf-VE", view.getVideoId());
    }
}
