/*
 * Draws each ContentItem into a three-text row. Whether the item has a title decides what fills
 * the title and subtitle views.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.text.TextUtils;
import android.widget.TextView;

import com.galrino.cimodrama.R;

import java.util.List;

import model.ContentItem;

/** The items of one soul content type: a titled item shows its lead, an untitled one (quote, verse) its text and source. */
public class SoulContentAdapter extends ArrayAdapter<ContentItem> {

    private final int layout;

    public SoulContentAdapter(Context context, int layout, List<ContentItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ContentItem item = getItem(position);
        ((TextView) view.findViewById(R.id.raha_item_icon)).setText(item.getIcon());
        ((TextView) view.findViewById(R.id.raha_item_title)).setText(TextUtils.isEmpty(item.getTitle()) ? item.getMain() : item.getTitle());
        ((TextView) view.findViewById(R.id.raha_item_subtitle)).setText(TextUtils.isEmpty(item.getTitle()) ? item.getSource() : item.getMain());
        return view;
    }
}
