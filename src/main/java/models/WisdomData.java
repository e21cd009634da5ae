/*
 * An immutable holder whose three strings are fixed by the constructor and only read afterwards;
 * parsers.ResponseParser builds it after checking that content is not empty.
 */
package models;

/** The "wisdom of the day" card of the Raha home (get_home.php, wisdom_today). */
public class WisdomData {

    private final String typeLabel, content, source;

    public WisdomData(String typeLabel, String content, String source) {
        this.typeLabel = typeLabel;
        this.content = content;
        this.source = source;
    }

    public String getTypeLabel() { return typeLabel; }
    public String getContent() { return content; }
    public String getSource() { return source; }
}
