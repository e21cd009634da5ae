/*
 * Gives MixedListAdapter each PodcastItem's title and image. Info keeps its empty default, so the
 * info line is hidden and the default search in effect looks at titles only.
 */
package adapters;

import android.app.Activity;

import java.util.List;

import listing.ListEntry;
import models.PodcastItem;

/** The rows of the podcast list (the screen's mixed list with native ads). */
public class PodcastAdapter extends MixedListAdapter<PodcastItem> {

    @SuppressWarnings("unchecked")
    public PodcastAdapter(Activity activity, int rowLayout, String host, List items, List entries) {
        super(activity, rowLayout, host, (List<ListEntry>) entries);
    }

    @Override
    protected String title(PodcastItem item) {
        return item.getTitle();
    }

    @Override
    protected String image(PodcastItem item) {
        return item.getImage();
    }
}
