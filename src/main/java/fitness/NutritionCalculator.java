/*
 * Static functions with no state, whose outputs chain: BMR feeds calculateTdee, TDEE feeds
 * calculateGoalCalories, and those calories with the protein grams feed calculateFat and
 * calculateCarbs. Gender and goal strings are matched exactly, so any other value takes the
 * default branch.
 */
package fitness;

import android.graphics.Color;

import java.util.Locale;

/**
 * The calculator's formulas, with weight in kg, height and girths in cm: BMI, BMR
 * (Mifflin-St Jeor), TDEE (BMR x activity factor), goal calories, ideal weight (Devine), water,
 * macros and body fat (US Navy method).
 */
public final class NutritionCalculator {

    private NutritionCalculator() {
    }

    public static double calculateBmi(double weight, double height) {
        double m = height / 100.0;
        // 70 kg at 175 cm gives 70 / 1.75² = 22.9; a height of 0 divides by zero and gives
        // infinity.
        return weight / (m * m);
    }

    public static double calculateBmr(double weight, double height, int age, String gender) {
        double base = 10 * weight + 6.25 * height - 5 * age;
        // Any gender other than "male", null included, takes the female constant; 70 kg, 175 cm
        // and 30 years give 1643.75 + 5 = 1648.75 for a man.
        return "male".equals(gender) ? base + 5 : base - 161;
    }

    public static double calculateTdee(double bmr, double activity) {
        return bmr * activity;
    }

    /** Losing: 500 kcal below TDEE; cutting: 20% below; gaining: 500 above; bulking: 300 above. */
    public static double calculateGoalCalories(double tdee, String goal) {
        // Switching on a null goal throws NullPointerException, and any other unlisted goal
        // returns TDEE unchanged.
        switch (goal) {
            case "lose": return tdee - 500;
            case "cut": return tdee * 0.8;
            case "gain": return tdee + 500;
            case "bulk": return tdee + 300;
            default: return tdee;
        }
    }

    /** Devine: 50 kg (men) or 45.5 kg (women) plus 2.3 kg per inch above five feet. */
    public static double calculateIdealWeight(double height, String gender) {
        double inchesOver5ft = height / 2.54 - 60;
        // 175 cm is 68.9 inches, 8.9 over five feet, so a man gets 50 + 20.5 = 70.5 kg; below five
        // feet the result drops under the base.
        return ("male".equals(gender) ? 50 : 45.5) + 2.3 * inchesOver5ft;
    }

    /** The change in kg the goal aims at: -10% to lose, -5% to cut, +10% to gain, +5% to bulk. */
    public static double calculateWeightDiff(double weight, String goal) {
        switch (goal) {
            case "lose": return -weight * 0.10;
            case "cut": return -weight * 0.05;
            case "gain": return weight * 0.10;
            case "bulk": return weight * 0.05;
            default: return 0;
        }
    }

    /** Litres a day: 33 ml per kg, plus a litre per activity-factor step above sedentary (1.2). */
    public static double calculateWaterIntake(double weight, double activity) {
        // 70 kg at factor 1.55 gives 2.31 + 0.35 = 2.66 litres, and factors below 1.2 add nothing.
        return weight * 0.033 + Math.max(0, activity - 1.2);
    }

    /** US Navy body-fat percentage; -1 when the girths give none (waist not above neck, no hip). */
    public static double calculateBodyFat(double waist, double neck, double height, String gender, double hip) {
        if ("male".equals(gender)) {
            if (waist <= neck) return -1;
            // Waist 85, neck 38 and height 175 give about 16.9%; the guard above keeps log10 away
            // from zero and negative values.
            return 495 / (1.0324 - 0.19077 * Math.log10(waist - neck) + 0.15456 * Math.log10(height)) - 450;
        }
        if (hip <= 0 || waist + hip <= neck) return -1;
        return 495 / (1.29579 - 0.35004 * Math.log10(waist + hip - neck) + 0.22100 * Math.log10(height)) - 450;
    }

    /** One decimal, without a trailing ".0": 24.66 gives "24.7", 70.0 gives "70". */
    public static String formatNumber(double value) {
        String s = String.format(Locale.US, "%.1f", value);
        // Locale.US keeps the decimal point a dot, so the ".0" test works in every locale.
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    public static int roundToInt(double value) {
        return (int) Math.round(value);
    }

    /** WHO classes: under 18.5, 18.5-25, 25-30, 30 and above. */
    public static String getBmiCategory(double bmi) {
        if (bmi < 18.5) return "نقص في الوزن";
        if (bmi < 25) return "وزن طبيعي";
        if (bmi < 30) return "زيادة في الوزن";
        return "سمنة";
    }

    public static int getBmiColor(double bmi) {
        if (bmi < 18.5) return Color.rgb(0x1E, 0x88, 0xE5);
        if (bmi < 25) return Color.rgb(0x43, 0xA0, 0x47);
        if (bmi < 30) return Color.rgb(0xFB, 0x8C, 0x00);
        return Color.rgb(0xE5, 0x39, 0x35);
    }

    /** Fat grams: 25% of the calories when losing or cutting, 30% otherwise (9 kcal a gram). */
    public static double calculateFat(double calories, String goal) {
        // 2000 kcal while losing gives 500 / 9 = 55.6 g.
        double share = "lose".equals(goal) || "cut".equals(goal) ? 0.25 : 0.30;
        return calories * share / 9;
    }

    /** Carb grams: the calories left after protein (4 kcal/g) and fat (9 kcal/g), 4 kcal a gram. */
    public static double calculateCarbs(double calories, double protein, double fat) {
        // 2000 kcal with 150 g of protein and 55.6 g of fat leaves 900 kcal, which is 225 g; a
        // deficit gives 0, not a negative amount.
        return Math.max(0, (calories - protein * 4 - fat * 9) / 4);
    }

    /** ACE classes: essential fat, athletes, fitness, average, obese. */
    public static String getBodyFatCategory(double bodyFat, String gender) {
        double[] limits = "male".equals(gender) ? new double[]{6, 14, 18, 25} : new double[]{14, 21, 25, 32};
        String[] names = {"دهون أساسية", "رياضي", "لياقة جيدة", "متوسط", "سمنة"};
        int i = 0;
        while (i < limits.length && bodyFat >= limits[i]) i++;
        return names[i];
    }
}
