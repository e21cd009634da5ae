/*
 * Holds one channel as strings plus an aggregate flag. A new channel is enabled ("1") and of type
 * "server" until set otherwise. categoryId and aggregate are stored with no getter here.
 */
package models;

/**
 * One channel of a news category: a server channel (type "server", articles from the server) or
 * an RSS channel (type "client_rss", its feed read on the device).
 */
public class NewsChannel {

    private String id = "";
    private String name = "";
    private String image = "";
    /**
     * The enabled flag is a string, "1" by default, not a boolean.
     */
    private String enabled = "1";
    /**
     * With this default, a channel whose type is never set reads as a server channel, and its
     * rssUrl stays "".
     */
    private String type = "server";
    private String rssUrl = "";
    private String categoryId = "";
    private boolean aggregate;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRssUrl() {
        return rssUrl;
    }

    public void setRssUrl(String rssUrl) {
        this.rssUrl = rssUrl;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setAggregate(boolean aggregate) {
        this.aggregate = aggregate;
    }
}
