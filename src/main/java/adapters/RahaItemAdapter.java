/*
 * Draws a list of ListEntry rows, each holding either a SectionItem or a NativeAd, and picks the
 * ad layout or the given section layout per row. updateItems swaps in a new list and redraws. The
 * adapter keeps a reference to the list it is given, so changes the caller makes to that list show
 * after the next notify.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.util.GoogleAdsHelper;
import com.galrino.cimodrama.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

import listing.ListEntry;
import models.SectionItem;

/** The Raha home list: section rows (icon, title, subtitle) and native-ad rows. */
public class RahaItemAdapter extends BaseAdapter {

    private final Context context;
    private final int layout;
    private List<ListEntry> items;

    public RahaItemAdapter(Context context, int layout, List<ListEntry> items) {
        this.context = context;
        this.layout = layout;
        this.items = items;
    }

    public void updateItems(List<ListEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override public int getCount() { return items.size(); }
    @Override public Object getItem(int position) { return items.get(position); }
    @Override public long getItemId(int position) { return position; }
    @Override public int getViewTypeCount() { return 2; }
    /**
     * Type 1 marks ad rows, so ListView hands section rows only recycled section views.
     */
    @Override public int getItemViewType(int position) { return items.get(position).isAd() ? 1 : 0; }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ListEntry entry = items.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (entry.isAd()) {
            // Ad rows are inflated fresh on every call and do not use the recycled view, and the
            // ad is bound into the new NativeAdView.
            NativeAdView adView = (NativeAdView) inflater.inflate(R.layout.item_native_ad, parent, false);
            GoogleAdsHelper.NativeAdBinderList.bind((NativeAd) entry.getContent(), adView);
            return adView;
        }
        if (view == null) view = inflater.inflate(layout, parent, false);
        // A non-ad entry must hold a SectionItem; any other content fails the cast here.
        SectionItem s = (SectionItem) entry.getContent();
        ((TextView) view.findViewById(R.id.raha_item_icon)).setText(s.getIcon());
        ((TextView) view.findViewById(R.id.raha_item_title)).setText(s.getName());
        ((TextView) view.findViewById(R.id.raha_item_subtitle)).setText(s.getSubtitle());
        return view;
    }
}
