/*
 * Supplies each GymFoodCategory's name, description and image to MixedListAdapter. Its default
 * bind hides an empty description line, and its filter searches name and description together.
 */
package adapters;

import android.app.Activity;

import java.util.List;

import listing.ListEntry;
import model.GymFoodCategory;

/** The categories of the gym and food home and of the men/women home. */
public class GymFoodListAdapter extends adapters.MixedListAdapter<GymFoodCategory> {

    public GymFoodListAdapter(Activity activity, int rowLayout, String host, List<?> items, List<ListEntry> mixed) {
        super(activity, rowLayout, host, mixed);
    }

    @Override
    protected String title(GymFoodCategory item) {
        return item.getName();
    }

    @Override
    protected String info(GymFoodCategory item) {
        return item.getDescription();
    }

    @Override
    protected String image(GymFoodCategory item) {
        return item.getImage();
    }
}
