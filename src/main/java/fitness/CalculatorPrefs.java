/*
 * Stores every calculator value in one private preferences file, where each double is kept as the
 * long that holds its bits, so get and put must be used as a pair for those keys. saveInputs,
 * saveMeasurements and saveResults each write their own group of keys in one apply. The getters
 * read single keys back, and goal weight and protein are derived from two of them.
 */
package fitness;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The calculator's saved inputs and results (CalculatorActivity writes them; the results,
 * progress and health screens read them). Nothing saved reads as 0, and gender and goal as "".
 */
public final class CalculatorPrefs {

    private CalculatorPrefs() {
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("gym_calculator", Context.MODE_PRIVATE);
    }

    private static double get(Context ctx, String key) {
        // SharedPreferences has no double type and a float would lose precision, so the raw bits
        // are stored and come back exactly; the default bits decode to 0.0.
        return Double.longBitsToDouble(prefs(ctx).getLong(key, Double.doubleToLongBits(0)));
    }

    private static void put(SharedPreferences.Editor e, String key, double value) {
        e.putLong(key, Double.doubleToLongBits(value));
    }

    public static boolean hasSavedInputs(Context ctx) {
        // Only saveInputs writes "age", so saved measurements or results alone do not count as
        // saved inputs.
        return prefs(ctx).contains("age");
    }

    public static void saveInputs(Context ctx, int age, double height, double weight, String gender,
                                  double activity, String goal) {
        // The int and the strings are chained on the editor and the doubles are added through put,
        // and one apply commits them all together.
        SharedPreferences.Editor e = prefs(ctx).edit().putInt("age", age)
                .putString("gender", gender).putString("goal", goal);
        put(e, "height", height);
        put(e, "weight", weight);
        put(e, "activity", activity);
        e.apply();
    }

    public static void saveMeasurements(Context ctx, double waist, double neck, double hip) {
        SharedPreferences.Editor e = prefs(ctx).edit();
        put(e, "waist", waist);
        put(e, "neck", neck);
        put(e, "hip", hip);
        e.apply();
    }

    public static void saveResults(Context ctx, double bmi, double bmr, double tdee, double target,
                                   double weightDiff, double water, double idealWeight, double bodyFat) {
        SharedPreferences.Editor e = prefs(ctx).edit();
        put(e, "bmi", bmi);
        put(e, "bmr", bmr);
        put(e, "tdee", tdee);
        put(e, "target", target);
        put(e, "weight_diff", weightDiff);
        put(e, "water", water);
        put(e, "ideal_weight", idealWeight);
        put(e, "body_fat", bodyFat);
        e.apply();
    }

    public static int getAge(Context ctx) {
        // Reads 0 before saveInputs has run; hasSavedInputs tells that case apart from a real 0.
        return prefs(ctx).getInt("age", 0);
    }

    public static String getGender(Context ctx) {
        return prefs(ctx).getString("gender", "");
    }

    public static String getGoal(Context ctx) {
        return prefs(ctx).getString("goal", "");
    }

    public static double getHeight(Context ctx) {
        return get(ctx, "height");
    }

    public static double getWeight(Context ctx) {
        return get(ctx, "weight");
    }

    public static double getWaist(Context ctx) {
        return get(ctx, "waist");
    }

    public static double getNeck(Context ctx) {
        return get(ctx, "neck");
    }

    public static double getHip(Context ctx) {
        return get(ctx, "hip");
    }

    public static double getActivityMultiplier(Context ctx) {
        return get(ctx, "activity");
    }

    public static double getBmi(Context ctx) {
        return get(ctx, "bmi");
    }

    /** The target calories for the goal. */
    public static double getDailyCalories(Context ctx) {
        return get(ctx, "target");
    }

    public static double getWaterLiters(Context ctx) {
        return get(ctx, "water");
    }

    public static double getIdealWeight(Context ctx) {
        return get(ctx, "ideal_weight");
    }

    public static double getBodyFat(Context ctx) {
        return get(ctx, "body_fat");
    }

    /** The weight the goal aims at: the saved weight plus the goal's change. */
    public static double getGoalWeight(Context ctx) {
        // weight_diff comes from saveResults and may be negative: 80 kg with a -8 kg change gives
        // 72 kg.
        return getWeight(ctx) + get(ctx, "weight_diff");
    }

    /**
     * Daily protein in grams: per kg of body weight, 2.2 when cutting, 2.0 when losing weight or
     * bulking, 1.8 when gaining and 1.6 to maintain.
     */
    public static double getProtein(Context ctx) {
        double perKg;
        // A goal that was never saved is "", which takes the default 1.6 like any unlisted goal.
        switch (getGoal(ctx)) {
            case "cut": perKg = 2.2; break;
            case "lose":
            case "bulk": perKg = 2.0; break;
            case "gain": perKg = 1.8; break;
            default: perKg = 1.6; break;
        }
        // 80 kg while cutting gives 80 x 2.2 = 176 g, and with no weight saved the result is 0.
        return getWeight(ctx) * perKg;
    }
}
