/*
 * Renders DiaryEntry items as three-text rows in the given layout, reusing recycled rows.
 */
package adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrino.cimodrama.R;

import java.util.List;

import models.DiaryEntry;

/** The saved diary entries: emotion, intensity and date. */
public class DiaryHistoryAdapter extends ArrayAdapter<DiaryEntry> {

    private final int layout;

    public DiaryHistoryAdapter(Context context, int layout, List<DiaryEntry> items) {
        super(context, layout, items);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        DiaryEntry item = getItem(position);
        ((TextView) view.findViewById(R.id.raha_item_icon)).setText(item.getEmotionIcon());
        ((TextView) view.findViewById(R.id.raha_item_title)).setText(item.getEmotionName() + "  (" + item.getIntensity() + "/10)");
        ((TextView) view.findViewById(R.id.raha_item_subtitle)).setText(DateFormat.format("yyyy-MM-dd HH:mm", item.getTimestamp()));
        return view;
    }
}
