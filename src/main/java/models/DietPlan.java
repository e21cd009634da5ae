/*
 * Holds one diet plan as string fields plus three string lists for the meal plan, tips and
 * warnings. Setters store what they are given and getters return it unchanged; enabled is the only
 * field without a getter.
 */
package models;

import java.util.ArrayList;

/**
 * A diet plan of get_diet_plans.php (DietPlansActivity, DietPlanAdapter).
 */
public class DietPlan {

    /**
     * The id starts at 0 and every string and list at null, so a field that is never set reads as
     * null.
     */
    private int id;
    private String name;
    private String description;
    private String image;
    private String category;
    private String goal;
    private String duration;
    /**
     * Calories and the three macronutrient amounts are strings as given, so any number or unit in
     * them stays text and is never parsed here.
     */
    private String calories;
    private String protein;
    private String carbs;
    private String fat;
    private String difficulty;
    /**
     * Stored as a string and never read back through this class.
     */
    private String enabled;
    /**
     * The lists are kept by reference: a setter stores the caller's own list and the getter hands
     * back that same list, so changing it from outside changes the plan.
     */
    private ArrayList<String> mealPlan;
    private ArrayList<String> tips;
    private ArrayList<String> warnings;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getProtein() {
        return protein;
    }

    public void setProtein(String protein) {
        this.protein = protein;
    }

    public String getCarbs() {
        return carbs;
    }

    public void setCarbs(String carbs) {
        this.carbs = carbs;
    }

    public String getFat() {
        return fat;
    }

    public void setFat(String fat) {
        this.fat = fat;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns null if no list was ever set, so a caller must check before iterating.
     */
    public ArrayList<String> getMealPlan() {
        return mealPlan;
    }

    public void setMealPlan(ArrayList<String> mealPlan) {
        this.mealPlan = mealPlan;
    }

    public ArrayList<String> getTips() {
        return tips;
    }

    public void setTips(ArrayList<String> tips) {
        this.tips = tips;
    }

    public ArrayList<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(ArrayList<String> warnings) {
        this.warnings = warnings;
    }
}
