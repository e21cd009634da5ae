/*
 * Extends the stored favourite record with one reels value, which is set only through the full
 * constructor and is only ever read back.
 */
package favorites;

import database.VideoItem;

/**
 * A favourite as the Quran, podcast and Pro screens build it: the main app's favourite record
 * (database.VideoItem, same columns in the same order) plus the category's reels flag.
 */
public class FavoriteItem extends VideoItem {

    private String reels;

    /**
     * Leaves reels null, and with no setter such an item never gains one.
     */
    public FavoriteItem(String key) {
        super(key);
    }

    public FavoriteItem(String key, String id, String name, String imageUrl, String imageLink, String constantLink,
                        String type, int typeIndex, String enable, String infoKey, String reels) {
        super(key, id, name, imageUrl, imageLink, constantLink, type, typeIndex, enable, infoKey);
        this.reels = reels;
    }

    public String getReels() {
        return reels;
    }
}
