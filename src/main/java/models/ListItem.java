/*
 * Each subclass returns its fixed type constant, and getViewType and getType both pass that value
 * through unchanged.
 */
package models;

/**
 * One row of a sports list: a league/date header (LeagueItem, type 0) or a match (MatchItem,
 * type 1). The adapters read the type under three names.
 */
public abstract class ListItem {

    public static final int TYPE_LEAGUE = 0;
    public static final int TYPE_MATCH = 1;

    public abstract int getItemType();

    public int getViewType() { return getItemType(); }

    public int getType() { return getItemType(); }
}
