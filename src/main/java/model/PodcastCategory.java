/*
 * Holds one show's id, names, story text and image link, plus enable, ingo and reels as raw
 * strings. Each value is written by a setter and returned as stored. No parsing or checking
 * happens here, so an unset String field reads as null and cid reads as 0.
 */
package model;

/** A show of a podcast (get_cat_api.php); enable/ingo/reels are passed on as text. */
public class PodcastCategory {

    /**
     * Reads 0 until setCid runs, so an unset show and a show with id 0 look the same.
     */
    private int cid;
    private String categoryName;
    private String otherName;
    private String story;
    private String catImgUrl;
    /**
     * These three stay as text, so any test on their value, such as comparing to "1", is done by
     * the reader on the string.
     */
    private String enable;
    private String ingo;
    private String reels;

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getCatImgUrl() {
        return catImgUrl;
    }

    public void setCatImgUrl(String catImgUrl) {
        this.catImgUrl = catImgUrl;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getIngo() {
        return ingo;
    }

    public void setIngo(String ingo) {
        this.ingo = ingo;
    }

    public String getReels() {
        return reels;
    }

    public void setReels(String reels) {
        this.reels = reels;
    }

}
