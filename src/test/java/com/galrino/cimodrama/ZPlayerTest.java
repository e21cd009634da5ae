/*
 * Launches Z_PlayerActivity on a two-name playlist. It checks that the activity plays the chosen
 * item once its host is resolved and titles it from eps and cat. At a song's end it must start
 * itself again for the next item, and once left it must keep playing only when the background
 * switch is on. A host with no file must bring up an error dialog. caller borrows
 * XPlayerTest.caller only to fetch the server config text, so the program start must run first.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Z_PlayerActivity, the songs player, started as Z_CategoryItem starts it: item pos of a playlist. */
@RunWith(RobolectricTestRunner.class)
public class ZPlayerTest {

    static final String SONG1 = XPlayerTest.MEDIA + "song1.mp3";
    static final String SONG2_PAGE = "http://v.method@127.0.0.1:8765/players/hosts/song";

    @Before
    public void start() throws Exception {
        ProgramStart.run();
    }

    /**
     * id is urls[pos] and song labels count from 1, so pos 1 gives the second label; the name list
     * is always the same two names, whatever the number of URLs.
     */
    static Intent caller(int pos, String... urls) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Z_PlayerActivity.class);
        i.putExtra("id", urls[pos]);
        i.putExtra("eps", "أغنية " + (pos + 1));
        i.putExtra("cat", "أغاني");
        // serverMethod carries the fetched config text, while decode stays empty for songs.
        i.putExtra("serverMethod", XPlayerTest.caller("", 0).getStringExtra("serverMethod"));
        i.putExtra("decode", "");
        i.putExtra("pos", pos);
        i.putExtra("array_name", new ArrayList<>(Arrays.asList("أغنية 1", "أغنية 2")));
        i.putExtra("array_url", new ArrayList<>(Arrays.asList(urls)));
        return i;
    }

    static Player player(Z_PlayerActivity z, int state) throws InterruptedException {
        PlayerView view = z.findViewById(R.id.player_view);
        // Waits for the player to reach the given playback state, not just to exist, because
        // resolving and buffering happen in the background.
        ProgramStart.idleUntil(() -> view.getPlayer() != null && view.getPlayer().getPlaybackState() == state);
        return view.getPlayer();
    }

    @Test
    public void playsItemPosOfThePlaylistResolvedByItsHost() throws Exception {
        Z_PlayerActivity z = Robolectric.buildActivity(Z_PlayerActivity.class, caller(1, SONG1, SONG2_PAGE)).setup().get();
        Player p = player(z, Player.STATE_READY);
        assertEquals(XPlayerTest.MEDIA + "song2.mp3", p.getCurrentMediaItem().localConfiguration.uri.toString());
        // The title shows eps, then " | ", then cat: for pos 1 that is the second song label
        // followed by the category.
        assertEquals("أغنية 2 | أغاني", ((TextView) z.findViewById(R.id.text_category)).getText().toString());
    }

    @Test
    public void atTheEndItOpensTheNextSong() throws Exception {
        Z_PlayerActivity z = Robolectric.buildActivity(Z_PlayerActivity.class, caller(0, SONG1, SONG2_PAGE)).setup().get();
        player(z, Player.STATE_READY);
        Intent next = null;
        // Each round sleeps 20 ms of real time for the player's threads and advances the main
        // looper by 100 ms. Up to 100 rounds give about 2 s of real time and 10 s of looper time
        // for a started intent to appear.
        for (int n = 0; n < 100 && next == null; n++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(z).getNextStartedActivity();
        }
        assertEquals(Z_PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SONG2_PAGE, next.getStringExtra("id"));
        // The next intent carries the next page link and pos + 1, so the playlist advances by the
        // activity restarting itself and finishing the current one.
        assertEquals(1, next.getIntExtra("pos", -1));
        assertTrue(z.isFinishing());
    }

    @Test
    public void backgroundListeningSwitchKeepsTheSongPlayingWhenLeft() throws Exception {
        ActivityController<Z_PlayerActivity> on = Robolectric.buildActivity(Z_PlayerActivity.class, caller(0, SONG1, SONG2_PAGE)).setup();
        Player p = player(on.get(), Player.STATE_READY);
        ((Switch) on.get().findViewById(R.id.switch_back)).setChecked(true);
        on.pause().stop();
        assertTrue(p.getPlayWhenReady());

        ActivityController<Z_PlayerActivity> off = Robolectric.buildActivity(Z_PlayerActivity.class, caller(0, SONG1, SONG2_PAGE)).setup();
        Player q = player(off.get(), Player.STATE_READY);
        off.pause().stop();
        // A second, separate activity whose switch is left off must stop requesting playback once
        // it is left.
        assertFalse(q.getPlayWhenReady());
    }

    @Test
    public void songHostWithoutTheFileShowsTheErrorDialog() throws Exception {
        // A single-URL playlist at pos 0 whose host page has no file.
        Robolectric.buildActivity(Z_PlayerActivity.class, caller(0, "http://v.method@127.0.0.1:8765/players/hosts/empty")).setup();
        ProgramStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
