/*
 * Maps RadioStation values onto MixedListAdapter's row fields with the radio_lsv_item layout and
 * an empty host, so image strings are loaded exactly as stored.
 */
package adapter;

import android.app.Activity;

import com.galrino.cimodrama.R;

import java.util.List;

import adapters.MixedListAdapter;
import listing.ListEntry;
import model.RadioStation;

/**
 * The rows of the radio stations, programs and episodes list (the screen's mixed list with native
 * ads): name, then country and tags; filter() narrows by them.
 */
public class RadioStationAdapter extends MixedListAdapter<RadioStation> {

    @SuppressWarnings("unchecked")
    public RadioStationAdapter(Activity activity, List stations, List entries) {
        super(activity, R.layout.radio_lsv_item, "", (List<ListEntry>) entries);
    }

    @Override
    protected String title(RadioStation item) {
        return item.getName();
    }

    @Override
    protected String info(RadioStation item) {
        String country = item.getCountry() == null ? "" : item.getCountry();
        String tags = item.getTags() == null ? "" : item.getTags();
        // A bullet joins country and tags only when both are present. For example, country "Iraq"
        // with null tags gives "Iraq", and both missing gives "", which hides the info line.
        return country.isEmpty() || tags.isEmpty() ? country + tags : country + " • " + tags;
    }

    @Override
    protected String image(RadioStation item) {
        return item.getImage();
    }
}
