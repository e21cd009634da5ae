/*
 * Binds a list of CalmItem values into rows of the given layout, one row per item, filling three
 * TextViews with the item's icon, title and what-happens text.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrino.cimodrama.R;

import java.util.List;

import model.CalmItem;

/** The Raha calm cases list: icon, title and what happens. */
public class CalmAdapter extends ArrayAdapter<CalmItem> {

    private final int layout;

    public CalmAdapter(Context context, int layout, List<CalmItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses a recycled row when the list offers one. The new row is inflated without
        // attaching it to parent, because the list attaches it itself.
        if (view == null) view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        CalmItem item = getItem(position);
        ((TextView) view.findViewById(R.id.raha_item_icon)).setText(item.getIcon());
        ((TextView) view.findViewById(R.id.raha_item_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.raha_item_subtitle)).setText(item.getWhatHappens());
        return view;
    }
}
