/*
 * Forwards a click to the static Q_MainPodcastActivity.reloadList, passing the activity captured
 * at construction and the clicked view.
 */
package listeners;

import android.view.View;

import com.example.podcast.Q_MainPodcastActivity;

/** The podcast list's no-network image: {@link Q_MainPodcastActivity#reloadList}. */
public class ReloadClickListener implements View.OnClickListener {

    private final Q_MainPodcastActivity activity;

    public ReloadClickListener(Q_MainPodcastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Q_MainPodcastActivity.reloadList(activity, view);
    }
}
