/*
 * Fills MixedListAdapter's default rows for Program items with name, description and image. The
 * image path is joined to host unless it already starts with http.
 */
package adapter;

import android.app.Activity;

import java.util.List;

import listing.ListEntry;
import model.Program;

/** The training programmes of ProgramsListActivity. */
public class ProgramAdapter extends adapters.MixedListAdapter<Program> {

    public ProgramAdapter(Activity activity, int rowLayout, String host, List<?> items, List<ListEntry> mixed) {
        super(activity, rowLayout, host, mixed);
    }

    @Override
    protected String title(Program item) {
        return item.getName();
    }

    @Override
    protected String info(Program item) {
        return item.getDescription();
    }

    @Override
    protected String image(Program item) {
        return item.getImage();
    }
}
