/*
 * Holds one article as strings and a breaking flag, filled by setters and read by the list and the
 * detail page. getTime picks between the relative time and the full date. Id, message URL,
 * category and channel have no getter here.
 */
package models;

import java.io.Serializable;

/**
 * One news article, as the server's articles list (or an RSS channel read into that shape) gives
 * it; handed from the articles list to the detail page as a Serializable extra.
 */
public class NewsArticle implements Serializable {

    /**
     * Every field is a String or a boolean, which Serializable handles directly. Every string
     * starts as "", so an unset value reads as empty rather than null unless a setter is passed
     * null.
     */
    private String id = "";
    private String title = "";
    private String content = "";
    private String image = "";
    private String video = "";
    private String datetime = "";
    /**
     * getTime prefers this over datetime whenever it holds text.
     */
    private String timeAgo = "";
    private String messageUrl = "";
    private String views = "";
    private String category = "";
    private String channel = "";
    private String channelName = "";
    private String channelImage = "";
    /**
     * False unless setBreaking(true) runs.
     */
    private boolean breaking;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The image and video fields are read under URL names; the getters return the stored text
     * unchanged.
     */
    public String getImageUrl() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideoUrl() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    /** How long ago the article came out, else its date and time. */
    public String getTime() {
        // With timeAgo "" or null and datetime "x", this returns "x"; any non-empty timeAgo wins
        // over datetime.
        return timeAgo == null || timeAgo.isEmpty() ? datetime : timeAgo;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Returns channelImage, the field that setChannelImage writes.
     */
    public String getChannelLogo() {
        return channelImage;
    }

    public void setChannelImage(String channelImage) {
        this.channelImage = channelImage;
    }

    public boolean isBreaking() {
        return breaking;
    }

    public void setBreaking(boolean breaking) {
        this.breaking = breaking;
    }
}
