/*
 * Draws English lesson rows through MixedListAdapter and adds an opened mark read from
 * ProgressStore. The base getView builds each row from title(), info() and image(). This class
 * then sets the mark on content rows only, and refresh() redraws the rows once the store has
 * changed.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrino.cimodrama.R;

import java.util.List;

import listing.ListEntry;
import models.VideoItem;
import storage.ProgressStore;

/**
 * The English lessons of EnglishVideosActivity: title, then level, duration and accent, the
 * lesson's picture, and a mark on the lessons already opened (storage.ProgressStore). The rows are
 * the screen's mixed list of lessons and native ads, which filter() narrows in place.
 */
public class VideoListAdapter extends MixedListAdapter<VideoItem> {

    private final ProgressStore progress;

    public VideoListAdapter(Context context, int rowLayout, List<VideoItem> videos, List<ListEntry> visibleEntries) {
        // The context is cast to Activity, so a caller must pass an Activity or construction
        // throws ClassCastException.
        super((Activity) context, rowLayout, "", visibleEntries);
        // The store is built once per adapter and asked again on every row bind, so the marks
        // follow whatever it holds at the time of drawing.
        progress = new ProgressStore(context);
    }

    @Override
    protected String title(VideoItem item) {
        return item.getTitle();
    }

    @Override
    protected String info(VideoItem item) {
        StringBuilder info = new StringBuilder();
        // Level, duration and accent are joined with " · ", and null or empty parts are skipped so
        // no separator dangles. For example, "B1", "" and "US" give "B1 · US", and three empty
        // parts give "".
        for (String part : new String[]{item.getLevel(), item.getTime(), item.getAccent()}) {
            if (part == null || part.isEmpty()) continue;
            if (info.length() > 0) info.append(" · ");
            info.append(part);
        }
        return info.toString();
    }

    @Override
    protected String image(VideoItem item) {
        return item.getImage();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class binds title, info and image first. Only the opened mark is set
        // afterwards.
        View row = super.getView(position, convertView, parent);
        ListEntry entry = (ListEntry) getItem(position);
        // Ad entries carry no VideoItem, so their rows keep whatever the base class drew.
        if (!entry.isAd()) {
            boolean opened = progress.isOpened(((VideoItem) entry.getContent()).getId());
            // The mark is set on every bind, both ways, because a recycled row may still show the
            // previous lesson's mark. GONE frees its space on unopened rows.
            row.findViewById(R.id.img_opened).setVisibility(opened ? View.VISIBLE : View.GONE);
        }
        return row;
    }

    /** Redraws the rows, e.g. after a lesson was opened. */
    public void refresh() {
        notifyDataSetChanged();
    }
}
