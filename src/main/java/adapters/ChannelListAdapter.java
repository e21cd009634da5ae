/*
 * Supplies each NewsChannel's name and image to MixedListAdapter. With an empty host the image
 * string loads as given, and the info line stays hidden because info keeps its empty default.
 */
package adapters;

import android.app.Activity;

import java.util.List;

import models.NewsChannel;

/** The channels of a news category (NewsChannelsActivity): name and logo, native ads between. */
public class ChannelListAdapter extends MixedListAdapter<NewsChannel> {

    public ChannelListAdapter(Activity activity, int layout, List channels, List entries) {
        super(activity, layout, "", entries);
    }

    @Override
    protected String title(NewsChannel item) {
        return item.getName();
    }

    @Override
    protected String image(NewsChannel item) {
        return item.getImage();
    }
}
