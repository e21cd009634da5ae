/*
 * Supplies each Episode's title, time and image to MixedListAdapter's default row. The time
 * becomes the info line and is also searched by filter.
 */
package adapters;

import android.app.Activity;

import java.util.List;

import listing.ListEntry;
import models.Episode;

/** The rows of a show's episodes (the screen's mixed list with native ads): title, then time. */
public class EpisodesAdapter extends MixedListAdapter<Episode> {

    @SuppressWarnings("unchecked")
    public EpisodesAdapter(Activity activity, int rowLayout, String host, List items, List entries) {
        // entries must hold only ListEntry values. The cast is unchecked, so a wrong element fails
        // only when its row is drawn.
        super(activity, rowLayout, host, (List<ListEntry>) entries);
    }

    @Override
    protected String title(Episode item) {
        return item.getTitle();
    }

    @Override
    protected String info(Episode item) {
        return item.getTime();
    }

    @Override
    protected String image(Episode item) {
        return item.getImage();
    }
}
