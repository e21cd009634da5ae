/*
 * One mutable record reused by three lists: latest episodes use the id, category, title, image and
 * enable fields, English lessons use title, url, page, level and the other lesson fields, and
 * Quran videos add the watched flag. Each list fills only its own fields and the rest stay at
 * their defaults.
 */
package models;

/**
 * One episode of the "latest" list (VideoListFragment2, shown by EpisodeAdapter): an HDvideo entry
 * of api2.php?latest=40.
 */
public class VideoItem {

    private int id;
    private int catId;
    /**
     * videoTitle and title are separate fields: getEpisodeName reads videoTitle, while getTitle
     * reads the lesson title set through setTitle.
     */
    private String videoTitle = "";
    private String categoryName = "";
    /**
     * Each image field has two getters: getCategoryImage and getThumbName return the same file
     * name, and getCatImageUrl and getImageUrl return the same full URL.
     */
    private String categoryImage = "";
    private String catImageUrl = "";
    private String enable = "";

    public VideoItem() {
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

    /** The episode's title. */
    public String getEpisodeName() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /** The image file name under the list's "/images/thumbs/". */
    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getThumbName() {
        return categoryImage;
    }

    /** The full image URL. */
    public String getCatImageUrl() {
        return catImageUrl;
    }

    public void setCatImageUrl(String catImageUrl) {
        this.catImageUrl = catImageUrl;
    }

    public String getImageUrl() {
        return catImageUrl;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    // An English lesson of EnglishVideosActivity's list (get_videos.php).
    private String title = "";
    /**
     * Unlike the episode fields these lesson strings start as null, and url, page, grammar and
     * description have setters only, so this class never hands them back.
     */
    private String url, page, level, time, accent, grammar, description, image;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setUrl(String url) { this.url = url; }
    public void setPage(String page) { this.page = page; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getAccent() { return accent; }
    public void setAccent(String accent) { this.accent = accent; }
    public void setGrammar(String grammar) { this.grammar = grammar; }
    public void setDescription(String description) { this.description = description; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    // A Quran video of QU_CategoryItem's list: whether it was opened before.
    private boolean watched;

    /**
     * false by default, so an item counts as unwatched until setWatched(true) is called.
     */
    public boolean isWatched() { return watched; }
    public void setWatched(boolean watched) { this.watched = watched; }
}
