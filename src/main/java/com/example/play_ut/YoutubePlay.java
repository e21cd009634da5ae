/*
 * Plays a YouTube video named by the launching intent's "id" extra and shows an AdManager
 * interstitial on creation. The player view is initialized with the API key and this activity as
 * its listener, and the video is cued once initialization succeeds.
 */
package com.example.play_ut;

import app.util.AdManager;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubePlayer;
import com.galrino.cimodrama.R;

import youtube.YoutubeBaseActivity;

public class YoutubePlay extends YoutubeBaseActivity {
    private String videoId;
    AdManager playerCore;
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.youplay);
        try {
        playerCore = new AdManager();
        playerCore.loadAndShowInterstitial(this);
        }
        catch (Exception e){

        }


        Bundle bundle = getIntent().getExtras();
        // Requires an extras bundle holding an "id" string; the value is kept for
        // onInitializationSuccess.
        videoId = (String) bundle.get("id");
        Log.e("id",videoId);
        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);

        youTubePlayerView.initialize(getString(R.string.youtube_api_key), this);



    }

    @Override
    public void onInitializationSuccess(final YouTubePlayer.Provider provider,
                               YouTubePlayer player, boolean wasRestored) {

        // A restored player keeps its own state, so the video is cued only on a fresh start;
        // cueVideo loads it without starting playback.
        if (!wasRestored) {
            player.cueVideo(videoId);
        }
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

}
