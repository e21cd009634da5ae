/*
 * Holds one saved diary row as plain fields with paired getters and setters and no logic of its
 * own. Id and timestamp are longs, intensity is an int and the rest are strings.
 */
package models;

/** One saved entry of the Raha diary (core.ResultDatabase, table raha_diary). */
public class DiaryEntry {

    /**
     * Unlike the strings below, which start as null, these start at 0 when they are not set.
     */
    private long id, timestamp;
    /**
     * The emotion's key, icon and name are stored side by side in the entry itself; any string
     * left unset reads as null.
     */
    private String emotionKey, emotionIcon, emotionName, badge, userNote, responseText;
    /**
     * Stored as given; no range is checked here.
     */
    private int intensity;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getEmotionKey() { return emotionKey; }
    public void setEmotionKey(String emotionKey) { this.emotionKey = emotionKey; }
    public String getEmotionIcon() { return emotionIcon; }
    public void setEmotionIcon(String emotionIcon) { this.emotionIcon = emotionIcon; }
    public String getEmotionName() { return emotionName; }
    public void setEmotionName(String emotionName) { this.emotionName = emotionName; }
    public int getIntensity() { return intensity; }
    public void setIntensity(int intensity) { this.intensity = intensity; }
    public String getBadge() { return badge; }
    public void setBadge(String badge) { this.badge = badge; }
    public String getUserNote() { return userNote; }
    public void setUserNote(String userNote) { this.userNote = userNote; }
    public String getResponseText() { return responseText; }
    public void setResponseText(String responseText) { this.responseText = responseText; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
