/*
 * Holds one game or one stream-list entry in plain string and boolean fields. Many getter and
 * setter names read and write the same field, so each feed parser and adapter can use its own
 * names. Every string starts as "" except the six score fields, which start as "-1", so a value
 * the feed never sets is still non-null. Whichever name was used, the last setter called on a
 * field wins.
 */
package app.models;

/**
 * One game, or one entry of a stream list. The feeds and screens name the same values in several
 * ways (home/team1/teamA, competition/league/category, ...); each value is one field here.
 * Scores, extra time and penalties default to "-1", which the adapters read as "none".
 */
public class Match {

    /**
     * The numeric game id. setMatchId and setId(int) write it, and getMatchId and getId read it.
     * setId(String) writes videoId instead, so the argument type decides which field changes.
     */
    private int id;
    /**
     * The stream entry's id. getVideoId and getMainLink both read it.
     */
    private String videoId = "";
    /**
     * The one title field, read by getMatchName, getName and getEpisode and also used by getStatus
     * when no state is set.
     */
    private String title = "";
    /**
     * One value written by every link, channel, stream and commentator setter below and read by
     * getFindVideo and getMatchType. Setting any of them overwrites what the others wrote.
     */
    private String linkType = "";
    /**
     * Five links of a stream entry. Each getLinkN and getExtraLinkN pair reads the same field.
     */
    private String link1 = "", link2 = "", link3 = "", link4 = "", link5 = "";
    /**
     * The competition id (or the category of a stream entry), read by getRankUrl and
     * getCompetitionId.
     */
    private String leagueId = "";
    private String leagueName = "";
    private String leagueLogo = "";
    private String dateTime = "";
    private String state = "";
    private String gameTime = "";
    /**
     * The under-way flag, written by setLive(boolean) and setActive. setLive(String) is a
     * different overload that writes liveLabel instead.
     */
    private boolean active;
    /**
     * The label text of a stream entry, read by getType and getTypeText.
     */
    private String liveLabel = "";
    private String favorite = "";
    private String quarter = "";
    private boolean visible, enabled, finished;
    /**
     * Home side: id, name, logo URL, goals, extra value and penalties. The scores are strings, so
     * a check for the "-1" default must use equals, not ==.
     */
    private String teamAId = "", teamAName = "", teamALogo = "", teamAResult = "-1", teamAExtra = "-1", teamAPenalty = "-1";
    /**
     * Away side, with the same fields and the same "-1" defaults as the home side.
     */
    private String teamBId = "", teamBName = "", teamBLogo = "", teamBResult = "-1", teamBExtra = "-1", teamBPenalty = "-1";

    // game id (also the fifth link of the server chooser)
    public int getMatchId() { return id; }
    public int getId() { return id; }
    public void setMatchId(int id) { this.id = id; }
    public void setId(int id) { this.id = id; }

    // stream entries: video id, title, links
    public String getVideoId() { return videoId; }
    /**
     * Returns the same videoId as getVideoId.
     */
    public String getMainLink() { return videoId; }
    /**
     * Fills videoId, not the numeric id. An int argument goes to setId(int) instead.
     */
    public void setId(String videoId) { this.videoId = videoId; }

    public String getMatchName() { return title; }
    public String getName() { return title; }
    public String getEpisode() { return title; }
    /**
     * The only setter of the title, so the three title getters always agree.
     */
    public void setTitle(String title) { this.title = title; }

    /** The game's state text; a stream entry has none and gives its title ("A#B"). */
    public String getStatus() { return state.isEmpty() ? title : state; }

    public String getLink1() { return link1; }
    public String getExtraLink1() { return link1; }
    public void setLink1(String link) { this.link1 = link; }
    public String getLink2() { return link2; }
    public String getExtraLink2() { return link2; }
    public void setLink2(String link) { this.link2 = link; }
    public String getLink3() { return link3; }
    public String getExtraLink3() { return link3; }
    public void setLink3(String link) { this.link3 = link; }
    public String getLink4() { return link4; }
    public String getExtraLink4() { return link4; }
    public void setLink4(String link) { this.link4 = link; }
    public String getLink5() { return link5; }
    public void setLink5(String link) { this.link5 = link; }

    // "live", "goal" or "no": whether the app's server has a stream or goals for the game
    public String getFindVideo() { return linkType; }
    /**
     * Reads the same linkType as getFindVideo.
     */
    public String getMatchType() { return linkType; }
    public void setLinkType(String type) { this.linkType = type; }
    public void setVideoAvailable(String type) { this.linkType = type; }
    public void setStreamAvailable(String type) { this.linkType = type; }
    public void setChannel(String type) { this.linkType = type; }
    public void setCommentator(String type) { this.linkType = type; }
    public void setStreamLink(String type) { this.linkType = type; }
    public void setVideoLink(String type) { this.linkType = type; }

    // competition (or the stream entry's category)
    public String getRankUrl() { return leagueId; }
    /**
     * Reads the same leagueId as getRankUrl, written by setLeagueId or setCompetitionId.
     */
    public String getCompetitionId() { return leagueId; }
    public void setLeagueId(String id) { this.leagueId = id; }
    public void setCompetitionId(String id) { this.leagueId = id; }

    /**
     * Competition name and category name are one field, so for a stream entry these getters return
     * its category.
     */
    public String getLeagueName() { return leagueName; }
    public String getCompetitionName() { return leagueName; }
    public String getCategory() { return leagueName; }
    public String getCategoryName() { return leagueName; }
    public void setLeagueName(String name) { this.leagueName = name; }
    public void setCompetitionName(String name) { this.leagueName = name; }
    public void setCategoryName(String name) { this.leagueName = name; }

    /**
     * Four getters and three setters share the one logo URL field.
     */
    public String getLeagueImage() { return leagueLogo; }
    public String getCompetitionLogo() { return leagueLogo; }
    public String getCategoryLogo() { return leagueLogo; }
    public String getLink() { return leagueLogo; }
    public void setLeagueLogo(String url) { this.leagueLogo = url; }
    public void setCompetitionLogo(String url) { this.leagueLogo = url; }
    public void setCatImgUrl(String url) { this.leagueLogo = url; }

    // local date and time of the game ("yyyy-MM-dd HH:mm"), or the stream entry's date
    public String getDateTime() { return dateTime; }
    /**
     * Every date and time getter returns the one dateTime string unchanged; nothing here parses or
     * reformats it.
     */
    public String getTimeText() { return dateTime; }
    public String getStartTime() { return dateTime; }
    public String getDate() { return dateTime; }
    public void setMatchDate(String date) { this.dateTime = date; }
    public void setStartTime(String date) { this.dateTime = date; }
    public void setDateMatch(String date) { this.dateTime = date; }

    /**
     * The raw state, "" when unset. getStatus is the variant that falls back to the title.
     */
    public String getState() { return state; }
    public String getStateText() { return state; }
    public void setMatchStatus(String state) { this.state = state; }
    public void setStatus(String state) { this.state = state; }

    // minute of play
    public String getTime() { return gameTime; }
    public String getResultText() { return gameTime; }
    public void setMatchTime(String time) { this.gameTime = time; }
    public void setGameTime(String time) { this.gameTime = time; }

    // under way now
    public boolean isStarted() { return active; }
    public boolean isFinished() { return active; }
    public boolean isLive() { return active; }
    /**
     * setLive has two overloads: a boolean writes the flag above, a String writes the label below.
     */
    public void setLive(boolean active) { this.active = active; }
    public void setActive(boolean active) { this.active = active; }

    // stream entry label ("مباشر"/"أهداف")
    public String getType() { return liveLabel; }
    public String getTypeText() { return liveLabel; }
    public void setLive(String label) { this.liveLabel = label; }
    public void setLiveLabel(String label) { this.liveLabel = label; }

    public void setFavorite(String favorite) { this.favorite = favorite; }
    public void setQuarter(String quarter) { this.quarter = quarter; }
    /**
     * setVisible, setScoreVisible, setShowScore and setShowResult all write the one visible flag.
     * The competition setters below all write enabled.
     */
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setScoreVisible(boolean visible) { this.visible = visible; }
    public void setShowScore(boolean visible) { this.visible = visible; }
    public void setShowResult(boolean visible) { this.visible = visible; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setCompetitionVisible(boolean enabled) { this.enabled = enabled; }
    public void setShowCompetition(boolean enabled) { this.enabled = enabled; }
    public void setFinished(boolean finished) { this.finished = finished; }

    // home side
    public String getTeamAId() { return teamAId; }
    public void setHomeTeamId(String id) { this.teamAId = id; }
    public void setHomeId(String id) { this.teamAId = id; }
    public void setTeam1Id(String id) { this.teamAId = id; }
    public String getTeamAName() { return teamAName; }
    public void setHomeTeamName(String name) { this.teamAName = name; }
    public void setHomeName(String name) { this.teamAName = name; }
    public void setTeam1Name(String name) { this.teamAName = name; }
    public void setTeamAName(String name) { this.teamAName = name; }
    public String getTeamALogoUrl() { return teamALogo; }
    public String getTeamALogo() { return teamALogo; }
    public void setHomeTeamBadge(String url) { this.teamALogo = url; }
    public void setHomeTeamLogo(String url) { this.teamALogo = url; }
    public void setHomeLogo(String url) { this.teamALogo = url; }
    public void setTeam1Logo(String url) { this.teamALogo = url; }
    public void setTeamAImg(String url) { this.teamALogo = url; }
    public String getTeamAResult() { return teamAResult; }
    /**
     * Both setters overwrite the "-1" default of the home score.
     */
    public void setHomeScore(String score) { this.teamAResult = score; }
    public void setTeam1Score(String score) { this.teamAResult = score; }
    public String getTeamAExtra() { return teamAExtra; }
    public void setHomeExtraScore(String score) { this.teamAExtra = score; }
    public void setHomeExtraTimeScore(String score) { this.teamAExtra = score; }
    public void setTeam1RedCards(String score) { this.teamAExtra = score; }
    /**
     * Three getters read the one home penalty field.
     */
    public String getTeamAPenalty() { return teamAPenalty; }
    public String getTeamAPal() { return teamAPenalty; }
    public String getTeamAPenalties() { return teamAPenalty; }
    public void setHomePenaltyScore(String score) { this.teamAPenalty = score; }
    public void setTeam1Penalty(String score) { this.teamAPenalty = score; }

    // away side
    public void setAwayTeamId(String id) { this.teamBId = id; }
    public void setAwayId(String id) { this.teamBId = id; }
    public void setTeam2Id(String id) { this.teamBId = id; }
    /**
     * The away side has setters for its id but, unlike the home side, no getter for it.
     */
    public String getTeamBName() { return teamBName; }
    public void setAwayTeamName(String name) { this.teamBName = name; }
    public void setAwayName(String name) { this.teamBName = name; }
    public void setTeam2Name(String name) { this.teamBName = name; }
    public void setTeamBName(String name) { this.teamBName = name; }
    public String getTeamBLogoUrl() { return teamBLogo; }
    public String getTeamBLogo() { return teamBLogo; }
    public void setAwayTeamBadge(String url) { this.teamBLogo = url; }
    public void setAwayTeamLogo(String url) { this.teamBLogo = url; }
    public void setAwayLogo(String url) { this.teamBLogo = url; }
    public void setTeam2Logo(String url) { this.teamBLogo = url; }
    public void setTeamBImg(String url) { this.teamBLogo = url; }
    /**
     * The away score keeps "-1" until one of its setters runs.
     */
    public String getTeamBResult() { return teamBResult; }
    public void setAwayScore(String score) { this.teamBResult = score; }
    public void setTeam2Score(String score) { this.teamBResult = score; }
    public String getTeamBExtra() { return teamBExtra; }
    public void setAwayExtraScore(String score) { this.teamBExtra = score; }
    public void setAwayExtraTimeScore(String score) { this.teamBExtra = score; }
    public void setTeam2RedCards(String score) { this.teamBExtra = score; }
    public String getTeamBPenalty() { return teamBPenalty; }
    public String getTeamBPal() { return teamBPenalty; }
    public String getTeamBPenalties() { return teamBPenalty; }
    public void setAwayPenaltyScore(String score) { this.teamBPenalty = score; }
    public void setTeam2Penalty(String score) { this.teamBPenalty = score; }
}
