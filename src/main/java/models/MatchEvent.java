/*
 * Holds one timeline line as strings that start as "". The player names go into detail and
 * subDetail through setPlayer and setSubstitutedPlayer.
 */
package models;

/**
 * One line of a game's timeline: the side ("a", "b", or "ab" for a score line), the minute, the
 * player and, for a substitution, the player who went off.
 */
public class MatchEvent {

    private String team = "";
    private String time = "";
    private String detail = "";
    private String type = "";
    private String subDetail = "";
    /**
     * No method of this class writes score, so getScore always returns "".
     */
    private String score = "";

    public String getTeam() { return team; }
    public void setTeam(String team) { this.team = team; }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    public String getDetail() { return detail; }
    public void setPlayer(String player) { this.detail = player; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getSubDetail() { return subDetail; }
    public void setSubstitutedPlayer(String player) { this.subDetail = player; }

    public String getScore() { return score; }
}
