/*
 * Holds one playback server's link and display values. getFullName and getPromo derive the two
 * texts the player's sheet shows from nickname, name and quality, and every other getter returns
 * its field as stored.
 */
package model;

/**
 * One playback server of an episode: the link to open and the name shown in the server list
 * (ServerAdapter's row). Q_VideoPlay and X_VideoPlay build one per "video_url_N" of the item.
 * Pro_VideoPlay also fills label ("سرفر N"), quality, vpn (countries that need a VPN), download and
 * nickname from the host's block of the servers list; its lists travel to Pro_PlayerActivity in the
 * intent, hence Serializable.
 */
public class ServerItem implements java.io.Serializable {

    /**
     * All fields are Strings and start null; since String is serializable, the object can go into
     * an intent with no extra code.
     */
    private String url, name, label, quality, vpn, download, nickname;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public void setQuality(String quality) { this.quality = quality; }
    public String getVpn() { return vpn; }
    public void setVpn(String vpn) { this.vpn = vpn; }
    public void setDownload(String download) { this.download = download; }
    public void setNickname(String nickname) { this.nickname = nickname; }

    /** The name the player's sheet shows: the nickname, else the name ("" when neither is set). */
    public String getFullName() {
        // For example, nickname "" and name "A" give "A", and nickname null with name null give
        // "". A non-empty nickname always wins over the name.
        return nickname != null && !nickname.isEmpty() ? nickname : (name == null ? "" : name);
    }

    /** The small text under the name in the player's sheet: the quality. */
    public String getPromo() { return quality; }
}
