/*
 * A string-only transfer record where every field starts as "", so an unset fee or date reads as
 * empty.
 */
package models;

/** One transfer of a player: team, team logo link, transfer kind, date and fee ("" if none). */
public class TransferItem {

    private String teamName = "";
    private String teamLogo = "";
    private String type = "";
    private String date = "";
    private String value = "";

    public String getTeamName() { return teamName; }
    public void setTeamName(String teamName) { this.teamName = teamName; }

    public String getTeamLogo() { return teamLogo; }
    /**
     * Setters and getters pair under different names: setCompetitorLink fills teamLogo,
     * setTransferTitle fills type and setPrice fills value.
     */
    public void setCompetitorLink(String competitorLink) { this.teamLogo = competitorLink; }

    public String getType() { return type; }
    public void setTransferTitle(String transferTitle) { this.type = transferTitle; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }

    public String getValue() { return value; }
    public void setPrice(String price) { this.value = price; }
}
