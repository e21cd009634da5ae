/*
 * Holds one radio list entry as plain strings only, id, date and duration included, each set and
 * returned without change. Every field stays null until its setter runs. A caller that fills only
 * some fields therefore leaves the rest null, and readers must allow for that.
 */
package model;

/** A station, program or episode of the radio lists (get_radio_api.php / get_bbc_learning_api.php). */
public class RadioStation {

    /**
     * The id is text, not a number, so it is compared and passed on as a string.
     */
    private String id;
    private String name;
    private String url;
    private String image;
    private String country;
    private String tags;
    /**
     * Kept as the given text; nothing here limits it to a fixed set of values.
     */
    private String type;
    private String description;
    /**
     * date and duration are the given text; nothing here parses them into a time or a length.
     */
    private String date;
    private String duration;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

}
