/*
 * Carries one food's values as plain fields: the id as an int and every other value, the nutrient
 * figures included, as text. Each value is written by its setter and read back unchanged by its
 * getter. Nothing here derives or checks a value, so a field that is never set stays null and the
 * id stays 0. Turning the nutrient text into numbers is left to whoever reads it.
 */
package model;

/**
 * A food of foods/get_foods.php (FoodsListActivity, FoodsAdapter).
 */
public class FoodItem {

    /**
     * Reads 0 both when unset and when set to 0.
     */
    private int id;
    private String name;
    private String nameEn;
    private String image;
    private String category;
    /**
     * The nutrient values are strings, so a unit, a blank or a non-number passes through exactly
     * as given.
     */
    private String calories;
    private String protein;
    private String carbs;
    private String fat;
    private String fiber;
    /**
     * The descriptive texts from here on are free text with no length or format rule, and each is
     * null until set.
     */
    private String description;
    private String benefits;
    private String bestTime;
    private String suitableFor;
    private String warnings;
    /**
     * Kept as text like the other values rather than as a boolean.
     */
    private String enabled;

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

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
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

    public String getFiber() {
        return fiber;
    }

    public void setFiber(String fiber) {
        this.fiber = fiber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBenefits() {
        return benefits;
    }

    public void setBenefits(String benefits) {
        this.benefits = benefits;
    }

    public String getBestTime() {
        return bestTime;
    }

    public void setBestTime(String bestTime) {
        this.bestTime = bestTime;
    }

    public String getSuitableFor() {
        return suitableFor;
    }

    public void setSuitableFor(String suitableFor) {
        this.suitableFor = suitableFor;
    }

    public String getWarnings() {
        return warnings;
    }

    public void setWarnings(String warnings) {
        this.warnings = warnings;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }
}
