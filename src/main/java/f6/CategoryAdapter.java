/*
 * Adapts a list of CategoryItem to cells inflated from the given layout, each showing the title
 * and one fixed icon. filter takes a snapshot of the full list the first time it runs and rebuilds
 * the shown list from that snapshot.
 */
package f6;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import models.CategoryItem;

/**
 * A grid of categories (QsaedModernCountriesGrid, BookFragment): icon and title per cell.
 * filter() narrows the screen's own list to the titles that hold the text, so that a tapped
 * position still indexes that list; an empty text puts every category back.
 */
public class CategoryAdapter extends BaseAdapter {

    private final Activity activity;
    private final int layout;
    private final List<CategoryItem> items;
    private List<CategoryItem> unfiltered;

    public CategoryAdapter(Activity activity, int layout, List items) {
        this.activity = activity;
        this.layout = layout;
        // The list is kept by reference, not copied, so the screen and the adapter always see the
        // same entries.
        this.items = items;
    }

    public void filter(String text) {
        // The full list is copied only on the first filter after a reset, so each later text is
        // matched against the original list, not the last result: "ab" followed by "a" widens the
        // list again.
        if (unfiltered == null) unfiltered = new ArrayList<>(items);
        items.clear();
        for (CategoryItem item : unfiltered) {
            if (item.getTitle().toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()))) items.add(item);
        }
        // An empty text keeps every title, since every string contains "", and it drops the
        // snapshot so the next filter copies the list afresh.
        if (text.isEmpty()) unfiltered = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(layout, parent, false);
        ((TextView) cell.findViewById(R.id.txt_main)).setText(items.get(position).getTitle());
        ((ImageView) cell.findViewById(R.id.icon_main)).setImageResource(R.drawable.sh10);
        return cell;
    }
}
