/*
 * A header row whose title field also holds the day in the month views and whose league id is also
 * written by setRankUrl. Several setters write each field, so the last one called wins.
 */
package models;

/**
 * Header row of a match list: a league (name, logo, id) or, in the month views, a day
 * ("dd-MM-yyyy", kept in the title).
 */
public class LeagueItem extends ListItem {

    private String title = "";
    private String logoUrl = "";
    private String leagueId = "";

    @Override
    public int getItemType() { return TYPE_LEAGUE; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setLeagueName(String name) { this.title = name; }
    public void setName(String name) { this.title = name; }
    /**
     * The date is the title under another name, so setDate and setTitle overwrite each other.
     */
    public String getDate() { return title; }
    public void setDate(String date) { this.title = date; }

    public String getLogoUrl() { return logoUrl; }
    public void setImageUrl(String url) { this.logoUrl = url; }
    public void setLogo(String url) { this.logoUrl = url; }

    public String getLeagueId() { return leagueId; }
    public void setRankUrl(String id) { this.leagueId = id; }
    public void setId(String id) { this.leagueId = id; }
}
