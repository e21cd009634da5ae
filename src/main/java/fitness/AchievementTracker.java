/*
 * Wraps one private preferences file. Each per-day counter keeps a date stamp next to its value,
 * every logging call also records today in a set of active days, and points and unlocked ids live
 * under their own keys. AchievementCatalog reads the unlocked ids and calls unlockAchievement,
 * which adds the points.
 */
package fitness;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The progress the user logs, kept in preferences: weights (newest first), today's water cups,
 * today's exercises and their calories, points, unlocked achievements, and the days with any
 * activity, from which the streak is counted.
 */
public class AchievementTracker {

    public static class WeightEntry {
        public String date;
        public double weight;
    }

    private final SharedPreferences prefs;

    public AchievementTracker(Context context) {
        prefs = context.getSharedPreferences("gym_progress", Context.MODE_PRIVATE);
    }

    private static String day(Date date) {
        // Days are keyed as yyyy-MM-dd in the device's time zone, and Locale.US keeps the digits
        // Western so that keys compare equal in any locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    private static String today() {
        return day(new Date());
    }

    /** A per-day counter: reads 0 once its day has passed. */
    private int todayCount(String key) {
        // A value stamped with an earlier day reads as 0, so the counters reset at midnight
        // without any write.
        return today().equals(prefs.getString(key + "_day", "")) ? prefs.getInt(key, 0) : 0;
    }

    private void addToday(String key, int amount) {
        // todayCount runs before the new stamp is written, so the first add of a new day starts
        // from 0: yesterday's 5 cups plus one stores 1.
        prefs.edit().putString(key + "_day", today()).putInt(key, todayCount(key) + amount).apply();
        markActive();
    }

    private void markActive() {
        // The set is copied first because the set returned by getStringSet must not be modified,
        // and storing that same instance might not be saved.
        Set<String> days = new HashSet<>(prefs.getStringSet("active_days", new HashSet<>()));
        days.add(today());
        prefs.edit().putStringSet("active_days", days).apply();
    }

    public void addWaterCup() {
        addToday("water", 1);
    }

    public void resetWater() {
        // Only the count is cleared and the day stamp stays, so getWaterCups reads 0 for the rest
        // of today.
        prefs.edit().putInt("water", 0).apply();
    }

    public int getWaterCups() {
        return todayCount("water");
    }

    /** A finished exercise; its calories are the number in the given text ("50" or "50 kcal"). */
    public void addExercise(String calories) {
        addToday("exercises", 1);
        // Every non-digit is dropped, and a value longer than six digits counts as 0, so parseInt
        // cannot overflow.
        String digits = calories == null ? "" : calories.replaceAll("[^0-9]", "");
        addToday("calories", digits.isEmpty() || digits.length() > 6 ? 0 : Integer.parseInt(digits));
    }

    public int getExercisesToday() {
        return todayCount("exercises");
    }

    public int getCaloriesBurned() {
        return todayCount("calories");
    }

    public void addPoints(String reason, int points) {
        prefs.edit().putInt("points", getTotalPoints() + points).apply();
        markActive();
    }

    public int getTotalPoints() {
        return prefs.getInt("points", 0);
    }

    /** Days in a row with any activity, up to today (or up to yesterday while today has none). */
    public int getStreakDays() {
        Set<String> days = prefs.getStringSet("active_days", new HashSet<>());
        Calendar c = Calendar.getInstance();
        // With today inactive, counting starts at yesterday, so a streak does not break before the
        // day's first activity: active yesterday and the day before gives 2.
        if (!days.contains(day(c.getTime()))) c.add(Calendar.DAY_OF_YEAR, -1);
        int streak = 0;
        while (days.contains(day(c.getTime()))) {
            streak++;
            c.add(Calendar.DAY_OF_YEAR, -1);
        }
        return streak;
    }

    private JSONArray weights() {
        try {
            return new JSONArray(prefs.getString("weights", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void addWeight(double weight, String note) {
        JSONArray list = new JSONArray();
        try {
            list.put(new JSONObject().put("date", today()).put("weight", weight).put("note", note));
            JSONArray old = weights();
            // The new entry goes in first and the old ones after it, which keeps index 0 the
            // latest entry for getCurrentWeight.
            for (int i = 0; i < old.length(); i++) list.put(old.get(i));
        } catch (JSONException ignored) {
        }
        prefs.edit().putString("weights", list.toString()).apply();
        markActive();
    }

    /** The latest logged weight; 0 when none is logged. */
    public double getCurrentWeight() {
        JSONArray list = weights();
        return list.length() == 0 ? 0 : list.optJSONObject(0).optDouble("weight", 0);
    }

    public ArrayList<WeightEntry> getWeightHistory() {
        ArrayList<WeightEntry> history = new ArrayList<>();
        JSONArray list = weights();
        for (int i = 0; i < list.length(); i++) {
            WeightEntry entry = new WeightEntry();
            // The note is stored but not read back here.
            entry.date = list.optJSONObject(i).optString("date");
            entry.weight = list.optJSONObject(i).optDouble("weight", 0);
            history.add(entry);
        }
        return history;
    }

    /** Unlocks once: a repeated unlock adds no points. */
    public void unlockAchievement(String id, String title, int points) {
        ArrayList<String> ids = getUnlockedIds();
        if (ids.contains(id)) return;
        ids.add(id);
        // The whole id list is rewritten as a JSON array string, and addPoints then also marks
        // today as active.
        prefs.edit().putString("unlocked", new JSONArray(ids).toString()).apply();
        addPoints(title, points);
    }

    public ArrayList<String> getUnlockedIds() {
        ArrayList<String> ids = new ArrayList<>();
        try {
            JSONArray list = new JSONArray(prefs.getString("unlocked", "[]"));
            // Unreadable stored text gives an empty list instead of an error.
            for (int i = 0; i < list.length(); i++) ids.add(list.getString(i));
        } catch (JSONException ignored) {
        }
        return ids;
    }
}
