/*
 * Base for ListView adapters over a list of ListEntry rows, where each row holds either a content
 * item or a NativeAd. Subclasses supply title, info and image for a content item. getView sends ad
 * entries to GoogleAdsHelper's binder and content entries to bind, which uses those three values.
 * The mixed list is the caller's own object and filter changes it in place, so positions the
 * screen reads from that list always match the rows shown.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.util.GoogleAdsHelper;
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
 * info holds the text; an empty text puts the full list back. A list with other rows or another
 * search overrides bind and matches.
 */
public abstract class MixedListAdapter<T> extends BaseAdapter {

    private final Activity activity;
    private final int rowLayout;
    private final String host;
    private final List<ListEntry> mixed;
    /**
     * A copy of the full list, taken on the first filter call. It is null again whenever an empty
     * query has restored the list.
     */
    private List<ListEntry> unfiltered;

    protected MixedListAdapter(Activity activity, int rowLayout, String host, List<ListEntry> mixed) {
        this.activity = activity;
        this.rowLayout = rowLayout;
        // A null host becomes "", so fullUrl then leaves relative paths unchanged.
        this.host = host == null ? "" : host;
        this.mixed = mixed;
    }

    protected abstract String title(T item);

    protected String info(T item) {
        return "";
    }

    protected String image(T item) {
        return null;
    }

    /** A full URL as given, a path under the server after the server's address. */
    public static String fullUrl(String host, String image) {
        // Null and empty images come back unchanged, and any string starting with http passes
        // through as is. For example, host "H/" and image "img/a.png" give "H/img/a.png".
        return image == null || image.isEmpty() || image.startsWith("http") ? image : host + image;
    }

    protected String imageUrl(T item) {
        return fullUrl(host, image(item));
    }

    /** Whether a content row stays under the filter's text (not empty): its title or info holds it. */
    protected boolean matches(T item, String text) {
        // Title and info are joined with a space and both sides are lowered in the default locale,
        // so "Oats" matches "oat".
        String words = (title(item) + " " + info(item)).toLowerCase(Locale.getDefault());
        return words.contains(text.toLowerCase(Locale.getDefault()));
    }

    public void filter(String text) {
        // The snapshot is taken only once, so typing further letters always filters from the full
        // list, not from the previous result.
        if (unfiltered == null) unfiltered = new ArrayList<>(mixed);
        mixed.clear();
        String query = text == null ? "" : text;
        for (ListEntry entry : unfiltered) {
            // An empty query restores every entry, ads included, in the original order.
            if (query.isEmpty()) {
                mixed.add(entry);
            } else if (!entry.isAd()) {
                @SuppressWarnings("unchecked") T item = (T) entry.getContent();
                if (matches(item, query)) mixed.add(entry);
            }
        }
        // Dropping the snapshot makes the next filter copy mixed afresh, so it picks up rows the
        // screen added while no filter was active.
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
        // Two view types make ListView recycle ad rows only into ad rows and content rows only
        // into content rows, which the NativeAdView cast in getView relies on.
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
            // The ad is bound again each time the row is shown, because a recycled ad view may
            // have held another ad.
            GoogleAdsHelper.NativeAdBinderList.bind((NativeAd) entry.getContent(), (NativeAdView) row);
            return row;
        }
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        @SuppressWarnings("unchecked") T item = (T) entry.getContent();
        bind(row, item);
        return row;
    }

    /** Fills a content row: the title, the info (hidden when empty) and the image. */
    protected void bind(View row, T item) {
        ((TextView) row.findViewById(R.id.txt_row_title)).setText(title(item));
        String info = info(item);
        TextView infoView = row.findViewById(R.id.txt_row_info);
        infoView.setText(info);
        // Visibility is set on every bind, so a recycled row that hid its info shows it again for
        // an item that has info.
        infoView.setVisibility(info == null || info.isEmpty() ? View.GONE : View.VISIBLE);
        // imageUrl resolves the image path against host before it is loaded into img_row.
        ImageUtils.loadImageSmart(imageUrl(item), (ImageView) row.findViewById(R.id.img_row), R.drawable.top_background);
    }
}
