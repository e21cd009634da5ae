/*
 * Keeps one trophy line as three strings, written through feed-named setters (type, name, count)
 * and read back as category, key and value.
 */
package models;

/**
 * One trophy line of a player's profile: name and count. The category code is "0" for a plain
 * line, or "1" (club), "2" (national team), "3" (other) on the first line of a category.
 */
public class ChampInfoItem {

    /**
     * Starts as "0", so a line whose type is never set reads as a plain line.
     */
    private String category = "0";
    private String key = "";
    private String value = "";

    public String getCategory() { return category; }
    public void setType(String type) { this.category = type; }

    public String getKey() { return key; }
    public void setName(String name) { this.key = name; }

    public String getValue() { return value; }
    public void setCount(String count) { this.value = count; }
}
