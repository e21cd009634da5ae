/*
 * Holds the ten fields of one favourite for FavoritesDatabase. The database writes each getter to
 * its own column and rebuilds items through the full constructor. Values are set only in the
 * constructors, and getTitle and getThumbnail are second names for existing fields.
 */
package database;

/**
 * One favourite: a category, series, film or book the user starred. The key is the item id
 * followed by its constant link (e.g. "12" + link, or "1_42" + link), so the same id under two
 * servers gives two favourites.
 */
public class VideoItem {

    /**
     * This is the table's primary key: insert replaces by this value and delete removes by it
     * alone.
     */
    private String key;
    private String id;
    private String name;
    private String imageUrl;
    private String imageLink;
    /**
     * It is part of the key, and FavoritesDatabase.query also matches it together with id.
     */
    private String constantLink;
    private String type;
    private int typeIndex;
    private String detailsLink;
    private String infoKey;

    /** A record that carries only its key, enough to delete it. */
    public VideoItem(String key) {
        // Every other field stays null and typeIndex stays 0, so inserting such an item would
        // store a row with only its key.
        this.key = key;
    }

    /**
     * @param imageUrl  the thumbnail name (extra CAT_IMAGE_URL / video_thumbnail)
     * @param imageLink the full image URL (extra CAT_IMAGE_Link / vid_img_url)
     * @param typeIndex 1-based index of the item's letter in type (extra num_int)
     */
    public VideoItem(String key, String id, String name, String imageUrl, String imageLink, String constantLink,
                     String type, int typeIndex, String detailsLink, String infoKey) {
        this.key = key;
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.imageLink = imageLink;
        this.constantLink = constantLink;
        this.type = type;
        this.typeIndex = typeIndex;
        this.detailsLink = detailsLink;
        this.infoKey = infoKey;
    }

    public String getKey() {
        return key;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same field as getName.
     */
    public String getTitle() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Returns the same field as getImageUrl, the thumbnail name.
     */
    public String getThumbnail() {
        return imageUrl;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getConstantLink() {
        return constantLink;
    }

    public String getType() {
        return type;
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    public String getDetailsLink() {
        return detailsLink;
    }

    public String getInfoKey() {
        return infoKey;
    }
}
