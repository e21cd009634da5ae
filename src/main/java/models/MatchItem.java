/*
 * Wraps one Match as a list row of the match type; the match is null until setMatch runs.
 */
package models;

import app.models.Match;

/** Match row of a match list. */
public class MatchItem extends ListItem {

    private Match match;

    @Override
    public int getItemType() { return TYPE_MATCH; }

    public Match getMatch() { return match; }
    public void setMatch(Match match) { this.match = match; }
}
