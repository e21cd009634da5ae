/*
 * Serves many list screens with one row object by putting several setter and getter names on the
 * same field. title, otherTitle, thumbName, imageUrl, ingo, section, catId and itemType each sit
 * behind more than one name, and a write through any of them changes what all the others return.
 * The String fields start as "" and the ints as 0. Setting one field through two names keeps only
 * the last value.
 */
package models;

/**
 * One row of a category or video list (categories, videos, YouTube videos, leagues, teams, search
 * results), shown by ThumbnailSearchAdapter, SearchAdapter and SectionAdapter.
 *
 * The list screens name the same values in their own words; each group of setters and getters
 * below reads and writes one field:
 * - thumbName: the image file name under the list's "/images/thumbs/" (category_image,
 *   video_thumbnail);
 * - imageUrl: the full image URL (cat_img_url, vid_img_url, logo, a YouTube thumbnail), which may
 *   carry a "?myads=" link;
 * - section: the section's path under the server (dev_link), also read as the item's link.
 */
public class CategoryItem {

    /**
     * Every int field starts at 0 until its setter runs.
     */
    private int id;
    private int catId;
    private int keyId;
    private int leagueId;
    private int itemType;
    private String type = "";
    private String title = "";
    private String otherTitle = "";
    private String thumbName = "";
    private String imageUrl = "";
    private String ingo = "";
    private String enable = "";
    private String section = "";
    private String videoId = "";
    private String videoUrl = "";
    private String count = "";

    public CategoryItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    /**
     * getCategoryId and setCategoryId are other names for catId, not a separate field.
     */
    public int getCategoryId() {
        return catId;
    }

    public void setCategoryId(int categoryId) {
        this.catId = categoryId;
    }

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public int getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(int leagueId) {
        this.leagueId = leagueId;
    }

    /** The numeric row type (0 for every list that sets one). */
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * setType(int) writes itemType, while setType(String) writes the type label. The argument's
     * static type decides which runs: setType(0) sets the number and setType("0") sets the label.
     */
    public void setType(int itemType) {
        this.itemType = itemType;
    }

    /** The type label of a search result ("دراما", "team", ...). */
    public String getType() {
        return type;
    }

    /**
     * Returns the same field as getType.
     */
    public String getTypeName() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryName() {
        return title;
    }

    /**
     * setCategoryName and setNameAr both overwrite title, so whichever runs last wins.
     */
    public void setCategoryName(String categoryName) {
        this.title = categoryName;
    }

    public void setNameAr(String nameAr) {
        this.title = nameAr;
    }

    public String getOtherTitle() {
        return otherTitle;
    }

    public void setOtherTitle(String otherTitle) {
        this.otherTitle = otherTitle;
    }

    /**
     * setNameEn writes otherTitle, which getInfo also returns.
     */
    public void setNameEn(String nameEn) {
        this.otherTitle = nameEn;
    }

    public String getInfo() {
        return otherTitle;
    }

    /** The text the list search matches: the title and the other title. */
    public String getSearchTitle() {
        // Joins with one space, so title "A" with the default "" other title gives "A " with a
        // trailing space. A field set to null would appear as "null".
        return title + " " + otherTitle;
    }

    public String getThumbName() {
        return thumbName;
    }

    public String getThumbnail() {
        return thumbName;
    }

    /**
     * setThumbnail and setCategoryImage both write thumbName, which getThumbName, getThumbnail and
     * getCategoryImage all return.
     */
    public void setThumbnail(String thumbnail) {
        this.thumbName = thumbnail;
    }

    public String getCategoryImage() {
        return thumbName;
    }

    public void setCategoryImage(String categoryImage) {
        this.thumbName = categoryImage;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageLink() {
        return imageUrl;
    }

    /**
     * setImageLink, setCategoryLink and setLogo all write imageUrl, so getCategoryLink returns the
     * image URL rather than a separate link.
     */
    public void setImageLink(String imageLink) {
        this.imageUrl = imageLink;
    }

    public String getCategoryLink() {
        return imageUrl;
    }

    public void setCategoryLink(String categoryLink) {
        this.imageUrl = categoryLink;
    }

    public void setLogo(String logo) {
        this.imageUrl = logo;
    }

    public String getIngo() {
        return ingo;
    }

    public void setIngo(String ingo) {
        this.ingo = ingo;
    }

    public String getIngoKey() {
        return ingo;
    }

    /**
     * setIngoKey and setIngo write the same field.
     */
    public void setIngoKey(String ingoKey) {
        this.ingo = ingoKey;
    }

    /**
     * Read under the name getEnabled but written through setEnable; both reach the enable field.
     */
    public String getEnabled() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Returns section, the same value as getSection.
     */
    public String getLink() {
        return section;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /** The number of entries of a category (the poetry categories of qsaid_cat.json). */
    public void setCount(String count) {
        // Stored as text, unlike the int fields above.
        this.count = count;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * videoUrl and videoId are separate fields, each with only its own setter and getter.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
