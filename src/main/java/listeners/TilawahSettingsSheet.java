/*
 * Forwards a click to the static Q_MainPodcastActivity.openChat, passing the activity and key
 * given at construction plus the clicked view.
 */
package listeners;

import android.view.View;

import com.example.podcast.Q_MainPodcastActivity;

/** The podcast list's chat button: {@link Q_MainPodcastActivity#openChat}. */
public class TilawahSettingsSheet implements View.OnClickListener {

    private final Q_MainPodcastActivity activity;
    private final String key;

    public TilawahSettingsSheet(Q_MainPodcastActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onClick(View view) {
        Q_MainPodcastActivity.openChat(activity, key, view);
    }
}
