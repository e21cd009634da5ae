/*
 * Holds one hub section's display values, each written by its setter. The key given to setKey is
 * what getType returns, so the key and the type are the same string.
 */
package model;

/** A section of the Raha "soul" hub, as RahaSoulParser reads it; the hub reads its key as the type. */
public class ContentSection {

    /**
     * Text fields stay null and count stays 0 until their setters run.
     */
    private String key, title, subtitle, icon, endpoint;
    private int count;

    public void setKey(String key) { this.key = key; }
    public void setTitle(String title) { this.title = title; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public void setIcon(String icon) { this.icon = icon; }
    public void setCount(int count) { this.count = count; }
    public void setEndpoint(String endpoint) { this.endpoint = endpoint; }

    public String getType() { return key; }
    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public String getIcon() { return icon; }
}
