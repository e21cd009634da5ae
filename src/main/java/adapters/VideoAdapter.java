package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.util.Gaddds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.galrino.cimodrama.R;

import java.util.List;
import java.util.Locale;

import listing.ListEntry;
import models.VideoItem;

/**
 * The Quran video list (QU_CategoryItem): the screen's mixed list of entries (videos and native
 * ads; the screen indexes its taps by it) drawn as rows with the title and the watched mark.
 * filter() rebuilds the entries from the screen's full video list: the videos whose title holds
 * the text, all of them for an empty text.
 */
public class VideoAdapter extends BaseAdapter {

    private final Activity activity;
    private final int layout;
    private final List<VideoItem> videos;
    private final List<ListEntry> entries;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public VideoAdapter(Activity activity, int layout, List videos, List entries) {
        this.activity = activity;
        this.layout = layout;
        this.videos = videos;
        this.entries = entries;
    }

    public void filter(String text) {
        String query = text == null ? "" : text.toLowerCase(Locale.getDefault());
        entries.clear();
        for (VideoItem v : videos) {
            if (query.isEmpty() || v.getTitle().toLowerCase(Locale.getDefault()).contains(query)) entries.add(ListEntry.ofContent(v));
        }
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
            View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.item_native_ad, parent, false);
            Gaddds.NativeAdBinderList.bind((NativeAd) entry.getContent(), (NativeAdView) row);
            return row;
        }
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(layout, parent, false);
        VideoItem video = (VideoItem) entry.getContent();
        ((TextView) row.findViewById(R.id.text)).setText(video.getTitle());
        row.findViewById(R.id.img_show).setVisibility(video.isWatched() ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
