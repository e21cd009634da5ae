/*
 * Plain holder for up to five stream links plus the game ids and the live value that pair them
 * with a game. Every field starts as "", so unset values are never null. Each setter stores its
 * argument as given, and each getter returns the field unchanged; nothing is parsed or checked
 * here.
 */
package app.models;

/** Stream links the app's own server pairs with a game ("Links" of api2.php?date=). */
public class MatchLinks {

    private String link1 = "", link2 = "", link3 = "", link4 = "", link5 = "";
    private String matchId = "", matchIdOther = "", live = "";

    public String getLink1() { return link1; }
    public void setLink1(String link1) { this.link1 = link1; }
    public String getLink2() { return link2; }
    public void setLink2(String link2) { this.link2 = link2; }
    public String getLink3() { return link3; }
    public void setLink3(String link3) { this.link3 = link3; }
    public String getLink4() { return link4; }
    public void setLink4(String link4) { this.link4 = link4; }
    public String getLink5() { return link5; }
    public void setLink5(String link5) { this.link5 = link5; }
    public String getMatchId() { return matchId; }
    public void setMatchId(String matchId) { this.matchId = matchId; }
    public String getMatchIdOther() { return matchIdOther; }
    public void setMatchIdOther(String matchIdOther) { this.matchIdOther = matchIdOther; }
    public String getLive() { return live; }
    public void setLive(String live) { this.live = live; }
}
