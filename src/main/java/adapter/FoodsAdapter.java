/*
 * Shows FoodItem rows through MixedListAdapter, which draws the shared mixed list of items and
 * native ads. This subclass only supplies each food's name, description and image path.
 */
package adapter;

import android.app.Activity;

import java.util.List;

import listing.ListEntry;
import model.FoodItem;

/** The foods of FoodsListActivity. */
public class FoodsAdapter extends adapters.MixedListAdapter<FoodItem> {

    public FoodsAdapter(Activity activity, int rowLayout, String host, List<?> items, List<ListEntry> mixed) {
        super(activity, rowLayout, host, mixed);
    }

    @Override
    protected String title(FoodItem item) {
        return item.getName();
    }

    @Override
    protected String info(FoodItem item) {
        return item.getDescription();
    }

    @Override
    protected String image(FoodItem item) {
        return item.getImage();
    }
}
