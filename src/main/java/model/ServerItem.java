package model;

/**
 * One playback server of an episode: the link to open and the name shown in the server list
 * (ServerAdapter's row). Q_VideoPlay and X_VideoPlay build one per "video_url_N" of the item.
 */
public class ServerItem {

    private String url, name;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
