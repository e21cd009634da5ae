/*
 * Defines the fixed achievement list, unlocks water achievements through AchievementTracker, and
 * maps total points to a level name and a percentage.
 */
package fitness;

import android.content.Context;

import java.util.ArrayList;

/**
 * The achievements the progress screen can unlock, and the levels that points give (one level
 * per 100 points).
 */
public final class AchievementCatalog {

    public static class Achievement {
        public final String id;
        public final String icon;
        public final String title;
        public final String description;
        public final int points;

        Achievement(String id, String icon, String title, String description, int points) {
            this.id = id;
            this.icon = icon;
            this.title = title;
            this.description = description;
            this.points = points;
        }
    }

    /**
     * The index is points / 100, so each name covers 100 points and the last one covers everything
     * from 500 up.
     */
    private static final String[] LEVELS = {"مبتدئ", "متدرب", "نشيط", "محترف", "بطل", "أسطورة"};

    /** Cups of water a day that count as the daily goal. */
    private static final int WATER_GOAL_CUPS = 8;

    private AchievementCatalog() {
    }

    /**
     * Builds a fresh list on every call, so callers may change it freely.
     */
    public static ArrayList<Achievement> getAll() {
        ArrayList<Achievement> all = new ArrayList<>();
        all.add(new Achievement("weight_first_log", "⚖️", "متتبع التقدم", "سجل وزنك لأول مرة", 10));
        all.add(new Achievement("water_first_cup", "💧", "البداية المنعشة", "اشرب أول كوب ماء", 5));
        all.add(new Achievement("water_daily_goal", "🌊", "مرتوٍ", "اشرب " + WATER_GOAL_CUPS + " أكواب ماء في يوم", 15));
        return all;
    }

    /** Unlocks the water achievement that this count of cups reaches; its message, or "". */
    public static String checkWaterAchievements(Context context, int cups) {
        // Only the exact counts 1 and 8 unlock anything; any other count, 9 included, returns "".
        String id = cups == 1 ? "water_first_cup" : cups == WATER_GOAL_CUPS ? "water_daily_goal" : null;
        if (id == null) return "";
        AchievementTracker tracker = new AchievementTracker(context);
        // Checked here as well as in unlockAchievement, so that an achievement already held yields
        // no message.
        if (tracker.getUnlockedIds().contains(id)) return "";
        for (Achievement a : getAll()) {
            if (a.id.equals(id)) {
                tracker.unlockAchievement(a.id, a.title, a.points);
                return "🏆 إنجاز جديد: " + a.title + " (+" + a.points + " نقطة)";
            }
        }
        return "";
    }

    public static String getLevelName(int points) {
        // Negative points count as 0; 250 points gives index 2, and 900 is clamped to the last
        // index, 5.
        return LEVELS[Math.min(Math.max(points, 0) / 100, LEVELS.length - 1)];
    }

    /** Percent of the way to the next level; 100 at the top level. */
    public static int getLevelProgress(int points) {
        // From 500 points on the bar stays full; 250 gives 50 and 199 gives 99.
        if (Math.max(points, 0) / 100 >= LEVELS.length - 1) return 100;
        return Math.max(points, 0) % 100;
    }
}
