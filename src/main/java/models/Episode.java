/*
 * Holds one podcast episode as plain fields with getters and setters. getVideoId returns the same
 * id under the name the player uses, so both methods read the one field.
 */
package models;

/** An episode of a podcast show (get_gallery.php). */
public class Episode {

    private int id;
    /**
     * The category id is an int, kept apart from the episode's own id.
     */
    private int catId;
    private String title;
    private String url;
    private String details;
    private String image;
    /**
     * The time is kept as text, as given, and is never parsed here.
     */
    private String time;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** The episode's id, as the player's resume key (vid_id). */
    public int getVideoId() {
        return id;
    }
}
