/*
 * Keeps the rows a sports screen parsed, one ArrayList per kind of row, each set and read as a
 * whole by the screen and its adapter. The setters store the reference they are given, so later
 * changes the caller makes to that list show through the getter. A getter returns null until its
 * setter has run. Nothing here copies, filters or sorts, and the lists do not depend on one
 * another.
 */
package app.model;

import java.util.ArrayList;

import app.models.Match;
import app.models.StatItem;
import models.ChampInfoItem;
import models.InfoItem;
import models.LeagueTableItem;
import models.MatchEvent;
import models.Player;
import models.PlayerStatsItem;
import models.ScorerItem;
import models.TeamItem;
import models.TransferItem;

/** Holds the rows a sports screen parsed from its feed, one list per kind, for its adapter. */
public class MatchStore {

    /**
     * Games parsed from the feed. This list is written through setMatches.
     */
    private ArrayList<Match> matches;
    /**
     * Top scorers of a competition, one ScorerItem per player.
     */
    private ArrayList<ScorerItem> scorers;
    private ArrayList<TeamItem> teams;
    private ArrayList<Player> players;
    /**
     * Two lists hold LeagueTableItem rows, tableRows and items. Each has its own setter and
     * getter, so a screen must read back the same one it filled.
     */
    private ArrayList<LeagueTableItem> tableRows;
    private ArrayList<LeagueTableItem> items;
    /**
     * Events of one game, in the order the parser added them.
     */
    private ArrayList<MatchEvent> events;
    private ArrayList<InfoItem> infoItems;
    /**
     * Trophy rows of a competition, held as ChampInfoItem.
     */
    private ArrayList<ChampInfoItem> trophyItems;
    private ArrayList<TransferItem> transferItems;
    /**
     * Four lists share the PlayerStatsItem row type and are told apart only by the field that
     * stores them. Filling season1Stats does not fill leagueStats.
     */
    private ArrayList<PlayerStatsItem> season1Stats, season2Stats, leagueStats, nationalStats;
    /**
     * Statistics lines of one game, each one type with the two sides' values.
     */
    private ArrayList<StatItem> statItems;

    public void setMatches(ArrayList<Match> matches) { this.matches = matches; }

    public ArrayList<ScorerItem> getScorers() { return scorers; }
    public void setScorers(ArrayList<ScorerItem> scorers) { this.scorers = scorers; }

    public ArrayList<TeamItem> getTeams() { return teams; }
    public void setTeams(ArrayList<TeamItem> teams) { this.teams = teams; }

    public ArrayList<Player> getPlayers() { return players; }
    public void setPlayers(ArrayList<Player> players) { this.players = players; }

    public ArrayList<LeagueTableItem> getTableRows() { return tableRows; }
    public void setTableRows(ArrayList<LeagueTableItem> tableRows) { this.tableRows = tableRows; }

    public ArrayList<LeagueTableItem> getItems() { return items; }
    public void setItems(ArrayList<LeagueTableItem> items) { this.items = items; }

    public ArrayList<MatchEvent> getEvents() { return events; }
    public void setEvents(ArrayList<MatchEvent> events) { this.events = events; }

    public ArrayList<InfoItem> getInfoItems() { return infoItems; }
    public void setInfoItems(ArrayList<InfoItem> infoItems) { this.infoItems = infoItems; }

    public ArrayList<ChampInfoItem> getTrophyItems() { return trophyItems; }
    public void setTrophyItems(ArrayList<ChampInfoItem> trophyItems) { this.trophyItems = trophyItems; }

    public ArrayList<TransferItem> getTransferItems() { return transferItems; }
    public void setTransferItems(ArrayList<TransferItem> transferItems) { this.transferItems = transferItems; }

    public ArrayList<PlayerStatsItem> getSeason1Stats() { return season1Stats; }
    public void setSeason1Stats(ArrayList<PlayerStatsItem> stats) { this.season1Stats = stats; }
    public ArrayList<PlayerStatsItem> getSeason2Stats() { return season2Stats; }
    public void setSeason2Stats(ArrayList<PlayerStatsItem> stats) { this.season2Stats = stats; }
    public ArrayList<PlayerStatsItem> getLeagueStats() { return leagueStats; }
    public void setLeagueStats(ArrayList<PlayerStatsItem> stats) { this.leagueStats = stats; }
    public ArrayList<PlayerStatsItem> getNationalStats() { return nationalStats; }
    public void setNationalStats(ArrayList<PlayerStatsItem> stats) { this.nationalStats = stats; }

    public ArrayList<StatItem> getStatItems() { return statItems; }
    public void setStatItems(ArrayList<StatItem> statItems) { this.statItems = statItems; }
}
