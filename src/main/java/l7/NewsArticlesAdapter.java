/*
 * Supplies the per-row title, info and image text that MixedListAdapter shows for each news
 * article.
 */
package l7;

import android.app.Activity;

import adapters.MixedListAdapter;

import java.util.List;

import models.NewsArticle;

/**
 * The articles of a channel (NewsArticlesActivity): title, time and source, and image per row,
 * native ads between them; the search matches the title, time and source.
 */
public class NewsArticlesAdapter extends MixedListAdapter<NewsArticle> {

    public NewsArticlesAdapter(Activity activity, int layout, List articles, List entries) {
        super(activity, layout, "", entries);
    }

    @Override
    protected String title(NewsArticle item) {
        return item.getTitle();
    }

    @Override
    protected String info(NewsArticle item) {
        // Joins the time and the channel name with a dash: time 10:30 and channel News give "10:30
        // - News".
        return item.getTime() + " - " + item.getChannelName();
    }

    @Override
    protected String image(NewsArticle item) {
        return item.getImageUrl();
    }
}
