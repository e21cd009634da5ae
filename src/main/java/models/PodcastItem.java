/*
 * A plain holder of one podcast's id, title and image, filled through setters and read back
 * through getters; it does no checking, so unset strings stay null and the id stays 0.
 */
package models;

/** A podcast of the podcast main list (main_list.json). */
public class PodcastItem {

    private int id;
    private String title;
    private String image;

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

}
