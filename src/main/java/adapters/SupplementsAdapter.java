/*
 * Draws supplement rows through MixedListAdapter. Each item's name becomes the row title, its
 * description the info line and its image the picture.
 */
package adapters;

import android.app.Activity;

import java.util.List;

import listing.ListEntry;
import models.SupplementItem;

/** The supplements of SupplementsListActivity. */
public class SupplementsAdapter extends adapters.MixedListAdapter<SupplementItem> {

    /**
     * The rows come from mixed, the list of entries the base class draws. host is passed along
     * unchanged.
     */
    public SupplementsAdapter(Activity activity, int rowLayout, String host, List<?> items, List<ListEntry> mixed) {
        super(activity, rowLayout, host, mixed);
    }

    @Override
    protected String title(SupplementItem item) {
        return item.getName();
    }

    @Override
    protected String info(SupplementItem item) {
        return item.getDescription();
    }

    @Override
    protected String image(SupplementItem item) {
        return item.getImage();
    }
}
