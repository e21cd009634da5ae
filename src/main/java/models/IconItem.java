/*
 * Holds one grid tile as strings set field by field. Title, dev link, ingo key, image URL and
 * category id have getters; name and section are only written.
 */
package models;

/**
 * One tile of a sub-section grid (Q_Grid, shown by CategoryIconAdapter): a grid_array entry of
 * grid_control2.php.
 */
public class IconItem {

    private String name;
    private String title;
    private String devLink;
    private String ingo;
    private String imgLink;
    private String section;
    private String catId;

    public IconItem() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDevLink() {
        return devLink;
    }

    public void setDevLink(String devLink) {
        this.devLink = devLink;
    }

    /**
     * Reads the ingo field, which setIngo writes; the two method names differ.
     */
    public String getIngoKey() {
        return ingo;
    }

    public void setIngo(String ingo) {
        this.ingo = ingo;
    }

    /** The tile's image URL. */
    public String getIconUrl() {
        return imgLink;
    }

    /**
     * Sets the value that getIconUrl returns.
     */
    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }
}
