/*
 * Collects per-axis results in insertion order and keeps the dominant axis up to date as each one
 * is put.
 */
package model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** One run of the Raha compass: each axis's score (0..1) and level, and the dominant axis. */
public class CompassResultEntry {

    public static class Item {
        public final double score;
        public final String level;

        public Item(double score, String level) {
            this.score = score;
            this.level = level;
        }
    }

    protected final Map<String, Item> items = new LinkedHashMap<>();
    protected String dominantKey;

    public void put(String axis, double score, String level) {
        items.put(axis, new Item(score, level));
        // Only the new score is compared with the current dominant's stored score, so ties keep
        // the earlier axis. Putting a at 0.5 and then b at 0.5 leaves a dominant, and putting c at
        // 0.7 afterwards makes c dominant.
        if (dominantKey == null || score > items.get(dominantKey).score) dominantKey = axis;
    }

    public Map<String, Item> getItemMap() { return items; }
    public Collection<Item> getItems() { return items.values(); }
    public String getDominantKey() { return dominantKey; }

    public String getLevel(String axis) {
        Item i = items.get(axis);
        return i == null ? null : i.level;
    }

    /**
     * The result is boxed so that an axis with no score gives null rather than 0.
     */
    public Double getScore(String axis) {
        Item i = items.get(axis);
        return i == null ? null : i.score;
    }
}
