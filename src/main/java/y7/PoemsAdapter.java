/*
 * Feeds a ListView with one header row followed by the shared entries list of poems and ads,
 * offsetting every position by one. The entries list is passed in and edited in place by filter,
 * which keeps a snapshot of the full list while a search is active and restores it when the text
 * becomes empty. Three view types keep ad rows, poem rows and the header from reusing each other's
 * views.
 */
package y7;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.util.GoogleAdsHelper;
import com.galrino.cimodrama.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import listing.ListEntry;
import z7.Poem;

/**
 * A poet's poems (QsaedPoemsActivity): a header row (position 0: the poet's name and the number
 * of poems), then the screen's rows (poems and native ads), so that row n is entry n - 1.
 * filter() narrows that same list to the poems whose title holds the text.
 */
public class PoemsAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Only used for its size in the header, so the count stays the full total even while a filter
     * hides poems.
     */
    private final List poems;
    private final List<ListEntry> entries;
    private final String poetName;
    /**
     * Null when no search is active; the first filter call copies entries into it, and an empty
     * text restores entries from it and clears it.
     */
    private List<ListEntry> unfiltered;

    public PoemsAdapter(Activity activity, List poems, List entries, String poetName) {
        this.activity = activity;
        this.poems = poems;
        this.entries = entries;
        this.poetName = poetName;
    }

    public void filter(String text) {
        if (unfiltered == null) unfiltered = new ArrayList<>(entries);
        entries.clear();
        for (ListEntry entry : unfiltered) {
            // Empty text keeps every entry, ads included; any typed text drops the ads and keeps
            // poems whose title contains it, compared in lower case in the default locale.
            if (text.isEmpty() || !entry.isAd() && ((Poem) entry.getContent()).getName()
                    .toLowerCase(Locale.getDefault()).contains(text.toLowerCase(Locale.getDefault()))) {
                entries.add(entry);
            }
        }
        // Clearing the snapshot after a full restore makes the next search copy the list afresh,
        // so it picks up entries added in between.
        if (text.isEmpty()) unfiltered = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than entries, for the header at position 0.
        return entries.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? poetName : entries.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // 0 for poems, 1 for ads, 2 for the header, matching what getItemViewType returns.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return 2;
        return entries.get(position - 1).isAd() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView recycles views by type, so a convertView handed to an ad row comes from the ad
        // layout and can be cast to NativeAdView.
        if (position > 0 && entries.get(position - 1).isAd()) {
            View row = convertView != null ? convertView
                    : activity.getLayoutInflater().inflate(R.layout.item_native_ad, parent, false);
            GoogleAdsHelper.NativeAdBinderList.bind((NativeAd) entries.get(position - 1).getContent(), (NativeAdView) row);
            return row;
        }
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.qasaed_row, parent, false);
        TextView title = row.findViewById(R.id.txt_qasaed_title);
        TextView sub = row.findViewById(R.id.txt_qasaed_sub);
        if (position == 0) {
            title.setText(poetName);
            // Uses the full poems size, so 40 poems still read 40 while a search shows 3.
            sub.setText(activity.getString(R.string.pcn_poems_count, poems.size()));
        } else {
            Poem poem = (Poem) entries.get(position - 1).getContent();
            title.setText(poem.getName());
            sub.setText(String.valueOf(poem.getNumber()));
        }
        return row;
    }
}
