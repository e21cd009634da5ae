/*
 * Forwards every focus change, whether gained or lost, to the static
 * Q_MainPodcastActivity.collapseSearch. It passes along the menu item and search view captured at
 * construction, and that method makes the decision.
 */
package listeners;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.example.podcast.Q_MainPodcastActivity;

/** The podcast list's search box: {@link Q_MainPodcastActivity#collapseSearch}. */
public class SearchFocusListener implements View.OnFocusChangeListener {

    private final MenuItem menuItem;
    private final SearchView searchView;

    public SearchFocusListener(MenuItem menuItem, SearchView searchView) {
        this.menuItem = menuItem;
        this.searchView = searchView;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Q_MainPodcastActivity.collapseSearch(menuItem, searchView, view, hasFocus);
    }
}
