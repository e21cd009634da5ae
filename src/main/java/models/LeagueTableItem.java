/*
 * Holds one standings row as strings plus two flags. Most fields have several feed-named setters
 * that all write the same field, and goal difference and position change are stored with no
 * getter. A group header uses only the header flag and the group name; its team fields need not be
 * set.
 */
package models;

/**
 * One row of a standings table: either a group header (only its group name shown) or a team's
 * line with position, games, goals and points as the feed gives them.
 */
public class LeagueTableItem {

    /**
     * False by default, so a row is a team line unless a setter marks it as a header.
     */
    private boolean groupHeader;
    private String groupName = "";
    /**
     * Text columns start as "", while league id, goal counts, goal difference and position change
     * start as "0", so no getter returns null unless a setter stores null.
     */
    private String logo = "";
    private String teamName = "";
    private String teamId = "";
    private String leagueId = "0";
    private String order = "";
    private String played = "";
    private String win = "";
    private String draw = "";
    private String lost = "";
    private String goalsFor = "0";
    private String goalsAgainst = "0";
    private String goalDifference = "0";
    private String points = "";
    private String positionChange = "0";
    /**
     * Defaults to false; only setHighlighted changes it.
     */
    private boolean highlighted;

    public boolean isGroupHeader() { return groupHeader; }
    public void setGroupHeader(boolean groupHeader) { this.groupHeader = groupHeader; }
    /**
     * Writes the same field as setGroupHeader, so whichever is called last decides.
     */
    public void setHeader(boolean header) { this.groupHeader = header; }

    public String getGroupName() { return groupName; }
    public void setGroupTitle(String groupTitle) { this.groupName = groupTitle; }
    public void setTitle(String title) { this.groupName = title; }

    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public void setLogoUrl(String logoUrl) { this.logo = logoUrl; }
    public void setTeamLogo(String teamLogo) { this.logo = teamLogo; }

    public String getTeamName() { return teamName; }
    public void setTeamName(String teamName) { this.teamName = teamName; }
    public void setName(String name) { this.teamName = name; }

    public String getTeamId() { return teamId; }
    public void setTeamId(String teamId) { this.teamId = teamId; }
    public void setId(String id) { this.teamId = id; }

    public String getLeagueId() { return leagueId; }
    public void setLeagueId(String leagueId) { this.leagueId = leagueId; }

    public String getOrder() { return order; }
    /**
     * The position is stored in order and read back by getOrder.
     */
    public void setPosition(String position) { this.order = position; }

    public String getPlayed() { return played; }
    public void setPlayed(String played) { this.played = played; }

    public String getWin() { return win; }
    /**
     * Won and drawn are stored as win and draw, and getWin and getDraw read them back.
     */
    public void setWon(String won) { this.win = won; }

    public String getDraw() { return draw; }
    public void setDrawn(String drawn) { this.draw = drawn; }

    public String getLost() { return lost; }
    public void setLost(String lost) { this.lost = lost; }

    public String getGoalsFor() { return goalsFor; }
    public void setGoalsFor(String goalsFor) { this.goalsFor = goalsFor; }

    public String getGoalsAgainst() { return goalsAgainst; }
    public void setGoalsAgainst(String goalsAgainst) { this.goalsAgainst = goalsAgainst; }

    /**
     * Stored, with no getter in this class.
     */
    public void setGoalDifference(String goalDifference) { this.goalDifference = goalDifference; }

    public String getPoints() { return points; }
    public void setPoints(String points) { this.points = points; }

    /**
     * Stored with no getter in this class, like goal difference.
     */
    public void setPositionChange(String positionChange) { this.positionChange = positionChange; }

    public boolean isHighlighted() { return highlighted; }
    public void setHighlighted(boolean highlighted) { this.highlighted = highlighted; }
}
