/*
 * Holds one statistics line. setType, setFirstValue and setSecondValue feed getTitle, getValueA
 * and getValueB, and all three fields start as "" rather than null.
 */
package app.models;

/** One statistics line of a game: its type and the two teams' values. */
public class StatItem {

    private String title = "";
    private String valueA = "";
    private String valueB = "";

    public String getTitle() { return title; }
    public void setType(String type) { this.title = type; }

    public String getValueA() { return valueA; }
    public void setFirstValue(String value) { this.valueA = value; }

    public String getValueB() { return valueB; }
    public void setSecondValue(String value) { this.valueB = value; }
}
