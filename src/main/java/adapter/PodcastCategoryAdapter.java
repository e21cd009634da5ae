/*
 * Supplies MixedListAdapter with each PodcastCategory's category name as the title, its other name
 * as the info and its image URL; the base class draws content rows and ad rows from the entries
 * list.
 */
package adapter;

import android.app.Activity;

import java.util.List;

import adapters.MixedListAdapter;
import listing.ListEntry;
import model.PodcastCategory;

/** The rows of a podcast's shows (the screen's mixed list with native ads). */
public class PodcastCategoryAdapter extends MixedListAdapter<PodcastCategory> {

    @SuppressWarnings("unchecked")
    public PodcastCategoryAdapter(Activity activity, int rowLayout, String host, List items, List entries) {
        // entries must hold only ListEntry values. The cast is unchecked, so a wrong element fails
        // with a ClassCastException only when its row is read.
        super(activity, rowLayout, host, (List<ListEntry>) entries);
    }

    @Override
    protected String title(PodcastCategory item) {
        return item.getCategoryName();
    }

    @Override
    protected String info(PodcastCategory item) {
        return item.getOtherName();
    }

    @Override
    protected String image(PodcastCategory item) {
        return item.getCatImgUrl();
    }
}
