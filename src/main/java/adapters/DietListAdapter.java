/*
 * Maps each Diet's name, short description and image into MixedListAdapter's default row. The host
 * is empty, so images load exactly as stored.
 */
package adapters;

import android.app.Activity;

import java.util.List;

import listing.ListEntry;
import models.Diet;

/** The famous diets of FamousDietsListActivity; their images are full addresses. */
public class DietListAdapter extends MixedListAdapter<Diet> {

    public DietListAdapter(Activity activity, int rowLayout, List<Diet> items, List<ListEntry> mixed) {
        super(activity, rowLayout, "", mixed);
    }

    @Override
    protected String title(Diet item) {
        return item.getName();
    }

    @Override
    protected String info(Diet item) {
        return item.getShortDescription();
    }

    @Override
    protected String image(Diet item) {
        return item.getImage();
    }
}
