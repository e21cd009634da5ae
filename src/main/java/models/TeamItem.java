/*
 * A mutable team record whose setters are named setId, setName and setImageUrl, while the getters
 * say teamId, teamName and logoUrl.
 */
package models;

/** One team of a league's team grid: id, name, logo link and the league it was listed under. */
public class TeamItem {

    private int teamId;
    private String teamName = "";
    private String logoUrl = "";
    /**
     * Until set, leagueId reads "0" and teamId 0, and name and logo read "" rather than null.
     */
    private String leagueId = "0";

    public int getTeamId() { return teamId; }
    public void setId(int id) { this.teamId = id; }

    public String getTeamName() { return teamName; }
    public void setName(String name) { this.teamName = name; }

    public String getLogoUrl() { return logoUrl; }
    public void setImageUrl(String imageUrl) { this.logoUrl = imageUrl; }

    public String getLeagueId() { return leagueId; }
    public void setLeagueId(String leagueId) { this.leagueId = leagueId; }
}
