/*
 * Holds one cooking category or recipe as plain fields set one by one. The strings start as "" and
 * the id as 0, so a field the source leaves out never reads as null.
 */
package models;

/**
 * One cooking category (the section's main.json) or one recipe of a category's lists: id, title,
 * image (a full URL or a path under the server) and, for a recipe, the link of its page.
 */
public class CookingItem {

    private int id;
    private String title = "";
    private String image = "";
    private String link = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Stays "" unless it is set, so a caller can test it for emptiness instead of for null.
     */
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
