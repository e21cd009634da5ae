/*
 * Binds VideoItem rows of a mixed list and rebuilds that list in place when the user searches. The
 * adapter and the screen hold the same entries object, so the positions the screen uses for taps
 * always match the rows drawn.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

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
public class VideoAdapter extends MixedListAdapter<VideoItem> {

    private final List<VideoItem> videos;
    private final List<ListEntry> entries;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public VideoAdapter(Activity activity, int layout, List videos, List entries) {
        // The host is an empty string. entries is the same list object the base class draws, and
        // filter() later changes it in place.
        super(activity, layout, "", entries);
        this.videos = videos;
        this.entries = entries;
    }

    @Override
    public void filter(String text) {
        // Null text is treated as empty, and both sides are lowercased with the default locale so
        // the match ignores case. For example, "FAT" matches the title "Al-Fatiha".
        String query = text == null ? "" : text.toLowerCase(Locale.getDefault());
        // Clearing and refilling the shared list, rather than replacing it, keeps the base class
        // and the screen on one object. Only content entries are added back, so a rebuilt list
        // holds videos and no ads.
        entries.clear();
        for (VideoItem v : videos) {
            if (query.isEmpty() || v.getTitle().toLowerCase(Locale.getDefault()).contains(query)) entries.add(ListEntry.ofContent(v));
        }
        // Without this the list view would keep drawing stale rows from the changed list.
        notifyDataSetChanged();
    }

    @Override
    protected String title(VideoItem video) {
        return video.getTitle();
    }

    @Override
    protected void bind(View row, VideoItem video) {
        ((TextView) row.findViewById(R.id.text)).setText(video.getTitle());
        // INVISIBLE, not GONE, keeps the mark's space, so titles line up the same whether a video
        // was watched or not.
        row.findViewById(R.id.img_show).setVisibility(video.isWatched() ? View.VISIBLE : View.INVISIBLE);
    }
}
