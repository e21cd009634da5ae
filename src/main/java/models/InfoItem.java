/*
 * Keeps one profile line as a key and a value, both starting as ""; setTitle writes the key.
 */
package models;

/** One key/value line of a player's profile (nationality, club, age, ...). */
public class InfoItem {

    private String key = "";
    private String value = "";

    public String getKey() { return key; }
    public void setTitle(String title) { this.key = title; }

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
