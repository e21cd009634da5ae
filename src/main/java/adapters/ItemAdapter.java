package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.util.Gaddds;
import com.example.util.ImageUtils;
import com.galrino.cimodrama.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import listing.ListEntry;
import models.CookingItem;

/**
 * Cooking categories and recipes (Q_MainCookingActivity, the recipe tabs): image and title per
 * row (allvideos_lsv_item), native ads between them. filter() narrows the screen's list of rows,
 * which the screen indexes its taps by, to the titles that hold the text.
 */
public class ItemAdapter extends BaseAdapter {

    private final Activity activity;
    private final int layout;
    private final String baseUrl;
    private final List<ListEntry> entries;
    private List<ListEntry> unfiltered;

    public ItemAdapter(Activity activity, int layout, String baseUrl, List<CookingItem> items, List<ListEntry> entries) {
        this.activity = activity;
        this.layout = layout;
        this.baseUrl = baseUrl == null ? "" : baseUrl;
        this.entries = entries;
    }

    /** A full URL as given, a path under the server after the server's address. */
    public static String fullUrl(String baseUrl, String image) {
        return image == null || image.isEmpty() || image.startsWith("http") ? image : baseUrl + image;
    }

    public void filter(String text) {
        if (unfiltered == null) unfiltered = new ArrayList<>(entries);
        entries.clear();
        for (ListEntry entry : unfiltered) {
            if (text.isEmpty() || !entry.isAd() && ((CookingItem) entry.getContent()).getTitle()
                    .toLowerCase(Locale.getDefault()).contains(text)) {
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
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(layout, parent, false);
        CookingItem item = (CookingItem) entry.getContent();
        ((TextView) row.findViewById(R.id.txt_allvideos_categty)).setText(item.getTitle());
        ImageUtils.loadImageSmart(fullUrl(baseUrl, item.getImage()), (ImageView) row.findViewById(R.id.img_icn),
                R.drawable.top_background);
        return row;
    }
}
