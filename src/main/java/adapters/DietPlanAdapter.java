/*
 * Feeds DietPlan items to MixedListAdapter's default row as name, description and image. A
 * relative image path is resolved against the host the screen passes in.
 */
package adapters;

import android.app.Activity;

import java.util.List;

import listing.ListEntry;
import models.DietPlan;

/** The diet plans of DietPlansActivity. */
public class DietPlanAdapter extends adapters.MixedListAdapter<DietPlan> {

    public DietPlanAdapter(Activity activity, int rowLayout, String host, List<?> items, List<ListEntry> mixed) {
        super(activity, rowLayout, host, mixed);
    }

    @Override
    protected String title(DietPlan item) {
        return item.getName();
    }

    @Override
    protected String info(DietPlan item) {
        return item.getDescription();
    }

    @Override
    protected String image(DietPlan item) {
        return item.getImage();
    }
}
