package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.util.Gaddds;
import com.galrino.cimodrama.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import listing.ListEntry;
import model.Poet;

/**
 * The poets of a category (QsaedPoetsActivity): the screen's list of rows (poets and native ads),
 * which the screen also indexes its taps by. filter() narrows that same list to the poets whose
 * search name (alef forms joined, lower case) holds the text; an empty text puts all rows back.
 */
public class PoetAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<ListEntry> entries;
    private List<ListEntry> unfiltered;

    public PoetAdapter(Activity activity, List poets, List entries) {
        this.activity = activity;
        this.entries = entries;
    }

    public void filter(String text) {
        if (unfiltered == null) unfiltered = new ArrayList<>(entries);
        entries.clear();
        for (ListEntry entry : unfiltered) {
            if (text.isEmpty() || !entry.isAd() && ((Poet) entry.getContent()).getOtherName().contains(text)) {
                entries.add(entry);
            }
        }
        if (text.isEmpty()) unfiltered = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return entries.get(position).isAd() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListEntry entry = entries.get(position);
        if (entry.isAd()) {
            View row = convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.item_native_ad, parent, false);
            Gaddds.NativeAdBinderList.bind((NativeAd) entry.getContent(), (NativeAdView) row);
            return row;
        }
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.qasaed_row, parent, false);
        ((TextView) row.findViewById(R.id.txt_qasaed_title)).setText(((Poet) entry.getContent()).getName());
        row.findViewById(R.id.txt_qasaed_sub).setVisibility(View.GONE);
        return row;
    }
}
