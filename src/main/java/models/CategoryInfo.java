/*
 * Holds one news category's values. The Strings start as "" and enabled starts as "1", so an entry
 * whose setters never run reads as enabled with empty text.
 */
package models;

/** One news category (get_news.php?action=list). */
public class CategoryInfo {

    private String id = "";
    private String name = "";
    private String icon = "";
    private String image = "";
    /**
     * The "1" default means an entry counts as enabled unless a setter writes another value.
     */
    private String enabled = "1";
    /**
     * Starts at 0 until setCacheMinutes runs.
     */
    private int cacheMinutes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getEnabled() {
        return enabled;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public void setCacheMinutes(int cacheMinutes) {
        this.cacheMinutes = cacheMinutes;
    }
}
