/*
 * Builds one ExoPlayer per activity instance from the intent URL and shows a progress bar only
 * while buffering. It carries the playback position across recreation through the saved-instance
 * Bundle. onCreate creates and prepares the player, onPause pauses it, and onDestroy detaches and
 * releases it.
 */
package com.galrino.cimodrama;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

// Plays a direct .mp4 or .m3u8 link given in the "id" extra. Uses media3's ExoPlayer, the build's
// ExoPlayer with the HLS module (ExoPlayer 2.19.1 is in the build without its HLS part).
public class PlayerActivity_mp4 extends Activity {

    private ExoPlayer player;
    private PlayerView playerView;
    private ProgressBar progressBar;
    private long position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_mp4);
        // Restores the millisecond position that onSaveInstanceState wrote under "Position"; a
        // fresh launch starts at 0.
        position = savedInstanceState == null ? 0 : savedInstanceState.getLong("Position");
        playerView = (PlayerView) findViewById(R.id.mp4_player_view);
        progressBar = (ProgressBar) findViewById(R.id.mp4_progress);
        String url = getIntent().getStringExtra("id");
        if (url == null || url.isEmpty()) {
            Toast.makeText(this, "هذا الرابط لا يعمل", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        MediaItem.Builder item = new MediaItem.Builder().setUri(Uri.parse(url));
        // The explicit MIME type makes the player treat the link as HLS whenever ".m3u8" appears
        // anywhere in it, not only as the path's extension.
        if (url.contains(".m3u8")) item.setMimeType(MimeTypes.APPLICATION_M3U8);
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // Every state other than buffering hides the bar, including ready, ended and idle.
                progressBar.setVisibility(state == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(PlayerActivity_mp4.this, "تعذر تشغيل الفيديو", Toast.LENGTH_LONG).show();
            }
        });
        // The restored position is passed as the start point, so a recreated activity resumes
        // where it was. Play-when-ready is set before prepare, so playback begins as soon as
        // enough media is loaded.
        player.setMediaItem(item.build(), position);
        player.setPlayWhenReady(true);
        player.prepare();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guarded because onCreate finishes early without creating a player when the URL is
        // missing.
        if (player != null) outState.putLong("Position", player.getCurrentPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) player.pause();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            // The view is detached before release so it no longer points at a released player. The
            // field is then nulled so the other lifecycle guards skip it.
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
