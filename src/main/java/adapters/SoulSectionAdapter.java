/*
 * Fills each row of an ArrayAdapter list of ContentSection items with the section's icon, title
 * and subtitle. It inflates the row layout given to the constructor only when the list passes in
 * no recycled row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrino.cimodrama.R;

import java.util.List;

import model.ContentSection;

/** The Raha soul hub: one row per content section. */
public class SoulSectionAdapter extends ArrayAdapter<ContentSection> {

    /**
     * The row layout resource, kept so that getView can inflate it when it has no recycled row to
     * reuse.
     */
    private final int layout;

    public SoulSectionAdapter(Context context, int layout, List<ContentSection> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is. Only a null view costs an inflation, with
        // attachToRoot false because the list attaches the row itself.
        if (view == null) view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // The three views are looked up on every call, so the layout must hold raha_item_icon,
        // raha_item_title and raha_item_subtitle, or findViewById returns null and the call on it
        // throws.
        ContentSection item = getItem(position);
        ((TextView) view.findViewById(R.id.raha_item_icon)).setText(item.getIcon());
        ((TextView) view.findViewById(R.id.raha_item_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.raha_item_subtitle)).setText(item.getSubtitle());
        return view;
    }
}
