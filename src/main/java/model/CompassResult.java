/*
 * Filled by CompassParser and read by ScoreUtils and the result screens. The collections are
 * final, so they are only added to or cleared, never replaced.
 */
package model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Raha personality compass as the server sends it (get_compass.php, compass): its axes, its
 * questions (each on one axis, some reversed), the options they share, the percent ranges of the
 * levels, and for each axis and level what it means.
 */
public class CompassResult {

    public static class AxisItem {
        private final String key, label, icon, color;

        public AxisItem(String key, String label, String icon, String color) {
            this.key = key;
            this.label = label;
            this.icon = icon;
            this.color = color;
        }

        public String getKey() { return key; }
        public String getLabel() { return label; }
        public String getIcon() { return icon; }
        public String getColor() { return color; }
    }

    public static class AxisDetail {
        private final String title, description;
        /**
         * The lists are kept as passed in. CompassParser always passes non-null ones.
         */
        private final List<String> strengths, opportunities;

        public AxisDetail(String title, String description, List<String> strengths, List<String> opportunities) {
            this.title = title;
            this.description = description;
            this.strengths = strengths;
            this.opportunities = opportunities;
        }

        public String getTitle() { return title; }
        public String getDescription() { return description; }
        public List<String> getStrengths() { return strengths; }
        public List<String> getOpportunities() { return opportunities; }
    }

    public static class Question {
        public final int id;
        public final String text, axis;
        /**
         * When reverse is true, ScoreUtils turns the normalised answer round, so the highest
         * option counts as 0 on this axis.
         */
        public final boolean reverse;

        public Question(int id, String text, String axis, boolean reverse) {
            this.id = id;
            this.text = text;
            this.axis = axis;
            this.reverse = reverse;
        }
    }

    public String title, icon, description, disclaimer;
    public final List<AxisItem> axes = new ArrayList<>();
    public final List<Question> questions = new ArrayList<>();
    /** Option text and value, in order. */
    public final List<String> optionTexts = new ArrayList<>();
    /**
     * Has the same length and order as optionTexts. ScoreUtils takes the lowest and highest of
     * these values as the scoring range.
     */
    public final List<Integer> optionValues = new ArrayList<>();
    /** Level keys with the highest percent each covers, ascending. */
    public final List<String> levelKeys = new ArrayList<>();
    /**
     * Parallel to levelKeys: levelMax.get(i) is the highest whole percent that still falls into
     * levelKeys.get(i).
     */
    public final List<Integer> levelMax = new ArrayList<>();
    /**
     * Keyed by the axis key and level key joined with a slash: axis calm and level high give
     * calm/high.
     */
    public final Map<String, AxisDetail> details = new HashMap<>();

    public String getDisclaimer() { return disclaimer; }
    public List<AxisItem> getAxes() { return axes; }

    public AxisItem findAxis(String key) {
        // A linear scan in axis order. It returns null when no axis has the key.
        for (AxisItem a : axes) if (a.getKey().equals(key)) return a;
        return null;
    }

    public AxisDetail findDetail(String key, String level) {
        // Builds the same slash key that CompassParser stores, so it returns null for any pair the
        // server did not describe.
        return details.get(key + "/" + level);
    }
}
