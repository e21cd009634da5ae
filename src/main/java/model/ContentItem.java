/*
 * A mutable bean filled through setters. Several getters read under different names, and any field
 * never set stays null or 0.
 */
package model;

/**
 * One story, quote, dua, verse, article or audio of the Raha "soul" section (RahaSoulParser).
 * The list screen reads text as main, body as secondary, reciter as author.
 */
public class ContentItem {

    /**
     * Both numbers are returned exactly as set: getReading returns readingMin and getDuration
     * returns durationSec, with no unit conversion.
     */
    private int id, readingMin, durationSec;
    private String type, category, title, icon, text, body, takeaway, source, reciter, audioUrl;

    public void setId(int id) { this.id = id; }
    public void setType(String type) { this.type = type; }
    public void setCategory(String category) { this.category = category; }
    public void setTitle(String title) { this.title = title; }
    public void setIcon(String icon) { this.icon = icon; }
    public void setText(String text) { this.text = text; }
    public void setBody(String body) { this.body = body; }
    public void setTakeaway(String takeaway) { this.takeaway = takeaway; }
    public void setSource(String source) { this.source = source; }
    public void setReciter(String reciter) { this.reciter = reciter; }
    public void setAudioUrl(String audioUrl) { this.audioUrl = audioUrl; }
    public void setReadingMin(int readingMin) { this.readingMin = readingMin; }
    public void setDurationSec(int durationSec) { this.durationSec = durationSec; }

    public String getType() { return type; }
    public String getTitle() { return title; }
    public String getIcon() { return icon; }
    public String getMain() { return text; }
    public String getSecondary() { return body; }
    public String getSource() { return source; }
    public String getTakeaway() { return takeaway; }
    /**
     * Returns the reciter field; there is no separate author field.
     */
    public String getAuthor() { return reciter; }
    public String getAudioUrl() { return audioUrl; }
    public int getDuration() { return durationSec; }
    public int getReading() { return readingMin; }
}
