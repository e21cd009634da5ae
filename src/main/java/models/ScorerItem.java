/*
 * A string-only holder for one scorer row; every field starts as "" so a row with missing data
 * reads as blanks rather than null.
 */
package models;

/** One row of a league's scorers list: rank, player, photo, team and goal count. */
public class ScorerItem {

    /**
     * Setter names differ from getter names: setPosition fills order, setName fills playerName and
     * setImageUrl fills photoUrl, so callers must pair them by field, not by name.
     */
    private String order = "";
    private String playerName = "";
    private String photoUrl = "";
    private String playerId = "";
    private String teamName = "";
    private String teamId = "";
    private String goals = "";

    public String getOrder() { return order; }
    public void setPosition(String position) { this.order = position; }

    public String getPlayerName() { return playerName; }
    public void setName(String name) { this.playerName = name; }

    public String getPhotoUrl() { return photoUrl; }
    public void setImageUrl(String imageUrl) { this.photoUrl = imageUrl; }

    public String getPlayerId() { return playerId; }
    public void setPlayerId(String playerId) { this.playerId = playerId; }

    public String getTeamName() { return teamName; }
    public void setTeamName(String teamName) { this.teamName = teamName; }

    /**
     * teamId has a setter but no getter, so this class never hands it back once stored.
     */
    public void setTeamId(String teamId) { this.teamId = teamId; }

    public String getGoals() { return goals; }
    public void setGoals(String goals) { this.goals = goals; }
}
