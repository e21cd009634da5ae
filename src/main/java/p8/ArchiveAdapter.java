/*
 * An ArrayAdapter for the archive list that reuses the recycled row when one is passed in and
 * otherwise inflates the given layout, then fills three text views from the ArchiveItem at that
 * position.
 */
package p8;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrino.cimodrama.R;

import java.util.List;

import q8.ArchiveItem;

/** The saved results of the archive: title, subject name, result and date. */
public class ArchiveAdapter extends ArrayAdapter<ArchiveItem> {

    private final int layout;

    public ArchiveAdapter(Context context, int layout, List<ArchiveItem> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The layout must contain raha_item_icon, raha_item_title and raha_item_subtitle, or the
        // setText calls below fail on a null view.
        if (view == null) view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        ArchiveItem item = getItem(position);
        ((TextView) view.findViewById(R.id.raha_item_icon)).setText(item.getIcon());
        ((TextView) view.findViewById(R.id.raha_item_title)).setText(item.getTitle() + (TextUtils.isEmpty(item.getSubjectName()) ? "" : "  👤 " + item.getSubjectName()));
        ((TextView) view.findViewById(R.id.raha_item_subtitle)).setText(item.getResultText() + "  •  " + DateFormat.format("yyyy-MM-dd", item.getCreatedAt()));
        return view;
    }
}
