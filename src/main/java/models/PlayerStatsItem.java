/*
 * Holds one stats row as eight strings. setValue1 to setValue6 store the columns in feed order,
 * and each getter name carries both readings of its column, so the caller picks the meaning by the
 * kind of player.
 */
package models;

/**
 * One row of a player's statistics table: row type ("top" header, "total", "" for a competition),
 * competition name and six values in the feed's column order. Outfield players read them as
 * played, line-ups, goals, assists, yellow cards, red cards; goalkeepers as played, clean sheets,
 * saves, goals conceded, goals, red cards.
 */
public class PlayerStatsItem {

    /**
     * The row type and title start as "", so a plain competition row needs no type set.
     */
    private String rowType = "";
    private String champName = "";
    /**
     * Example: a goalkeeper row set with the values 10, 4, 30, 8, 0 and 1 reads back as 10 played,
     * 4 clean sheets, 30 saves, 8 conceded, 0 goals and 1 red card.
     */
    private String value1 = "";
    private String value2 = "";
    private String value3 = "";
    private String value4 = "";
    private String value5 = "";
    private String value6 = "";

    public String getRowType() { return rowType; }
    public void setType(String type) { this.rowType = type; }

    public String getChampName() { return champName; }
    public void setTitle(String title) { this.champName = title; }

    public String getPlayed() { return value1; }
    public void setValue1(String value) { this.value1 = value; }

    public String getLineupOrCleanSheet() { return value2; }
    public void setValue2(String value) { this.value2 = value; }

    public String getGoalsOrSaves() { return value3; }
    public void setValue3(String value) { this.value3 = value; }

    public String getAssistOrGoals() { return value4; }
    public void setValue4(String value) { this.value4 = value; }

    public String getYellowCardOrGoalsIn() { return value5; }
    public void setValue5(String value) { this.value5 = value; }

    /**
     * Red cards are column six for both kinds of player, so this getter has only one name.
     */
    public String getRedCard() { return value6; }
    public void setValue6(String value) { this.value6 = value; }
}
