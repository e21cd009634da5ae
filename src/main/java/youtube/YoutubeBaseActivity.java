/*
 * Base for activities that host a YouTube player: subclasses supply the player view and handle
 * successful initialization, while a failed start shows the error's text in a long toast.
 */
package youtube;

import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * A YouTubeBaseActivity that is the init listener of its own player view; a failed initialization
 * is shown to the user.
 */
public abstract class YoutubeBaseActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        // String.valueOf turns a null result into the text null instead of throwing.
        Toast.makeText(this, String.valueOf(error), Toast.LENGTH_LONG).show();
    }

    /** The player view the activity initializes. */
    protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
