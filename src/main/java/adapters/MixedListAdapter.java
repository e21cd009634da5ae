package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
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

/**
 * The rows of the gym and food lists: the screen's mixed list (content and native ads, shared
 * with the screen, which indexes its taps by it) drawn as content rows (img_row, txt_row_title,
 * txt_row_info) and ad rows. filter() narrows that same list to the content rows whose title or
 * info holds the text; an empty text puts the full list back.
 */
public abstract class MixedListAdapter<T> extends BaseAdapter {

    private final Activity activity;
    private final int rowLayout;
    private final String host;
    private final List<ListEntry> mixed;
    private List<ListEntry> unfiltered;

    protected MixedListAdapter(Activity activity, int rowLayout, String host, List<ListEntry> mixed) {
        this.activity = activity;
        this.rowLayout = rowLayout;
        this.host = host == null ? "" : host;
        this.mixed = mixed;
    }

    protected abstract String title(T item);

    protected abstract String info(T item);

    protected abstract String image(T item);

    public void filter(String text) {
        if (unfiltered == null) unfiltered = new ArrayList<>(mixed);
        mixed.clear();
        String query = text == null ? "" : text.toLowerCase(Locale.getDefault());
        for (ListEntry entry : unfiltered) {
            if (query.isEmpty()) {
                mixed.add(entry);
            } else if (!entry.isAd()) {
                @SuppressWarnings("unchecked") T item = (T) entry.getContent();
                String words = (title(item) + " " + info(item)).toLowerCase(Locale.getDefault());
                if (words.contains(query)) mixed.add(entry);
            }
        }
        if (query.isEmpty()) unfiltered = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mixed.size();
    }

    @Override
    public Object getItem(int position) {
        return mixed.get(position);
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
        return mixed.get(position).isAd() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListEntry entry = mixed.get(position);
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (entry.isAd()) {
            View row = convertView != null ? convertView
                    : inflater.inflate(R.layout.item_native_ad, parent, false);
            Gaddds.NativeAdBinderList.bind((NativeAd) entry.getContent(), (NativeAdView) row);
            return row;
        }
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        @SuppressWarnings("unchecked") T item = (T) entry.getContent();
        ((TextView) row.findViewById(R.id.txt_row_title)).setText(title(item));
        String info = info(item);
        TextView infoView = row.findViewById(R.id.txt_row_info);
        infoView.setText(info);
        infoView.setVisibility(info == null || info.isEmpty() ? View.GONE : View.VISIBLE);
        String image = image(item);
        if (image != null && !image.isEmpty() && !image.startsWith("http")) image = host + image;
        ImageUtils.loadImageSmart(image, (ImageView) row.findViewById(R.id.img_row), R.drawable.top_background);
        return row;
    }
}
