/*
 * Shows each radio category's name and image through MixedListAdapter, using the fixed
 * radio_lsv_item row layout.
 */
package l8;

import android.app.Activity;

import com.galrino.cimodrama.R;

import java.util.List;

import adapters.MixedListAdapter;
import listing.ListEntry;
import m8.RadioCategory;

/** The rows of the radio categories list: the screen's mixed list of categories and native ads. */
public class RadioListAdapter extends MixedListAdapter<RadioCategory> {

    @SuppressWarnings("unchecked")
    public RadioListAdapter(Activity activity, List entries) {
        // The raw list is cast without a check, so every element must be a ListEntry or a later
        // read of it fails.
        super(activity, R.layout.radio_lsv_item, "", (List<ListEntry>) entries);
    }

    @Override
    protected String title(RadioCategory item) {
        return item.getName();
    }

    @Override
    protected String image(RadioCategory item) {
        return item.getImg();
    }
}
