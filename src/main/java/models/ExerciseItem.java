/*
 * Holds one exercise as text fields and four string lists, all stored and returned as given. The
 * lists are kept by reference, and enable is the only field with a setter but no getter.
 */
package models;

import java.util.ArrayList;

/**
 * An exercise of get_exercises.php (ExercisesListActivity, ExerciseAdapter).
 */
public class ExerciseItem {

    /**
     * The id starts at 0 and everything else at null until it is set.
     */
    private int id;
    /**
     * The Arabic and English names are separate fields, and neither falls back to the other when
     * missing.
     */
    private String nameAr;
    private String nameEn;
    private String category;
    private String level;
    private String place;
    private String equipment;
    /**
     * Each muscle group is one string, unlike steps and tips, which are lists.
     */
    private String primaryMuscles;
    private String secondaryMuscles;
    /**
     * Sets, reps, rest and calories are strings, so they stay as written and no arithmetic is done
     * on them here.
     */
    private String sets;
    private String reps;
    private String rest;
    private String calories;
    private String image;
    private String description;
    /**
     * Written only by its setter; nothing in this class reads it.
     */
    private String enable;
    /**
     * Each list is the caller's own object: the setter keeps the reference and the getter returns
     * it, so an edit made through either side shows in both.
     */
    private ArrayList<String> steps;
    private ArrayList<String> tips;
    private ArrayList<String> mistakes;
    private ArrayList<String> warnings;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNameAr() {
        return nameAr;
    }

    public void setNameAr(String nameAr) {
        this.nameAr = nameAr;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    public String getPrimaryMuscles() {
        return primaryMuscles;
    }

    public void setPrimaryMuscles(String primaryMuscles) {
        this.primaryMuscles = primaryMuscles;
    }

    public String getSecondaryMuscles() {
        return secondaryMuscles;
    }

    public void setSecondaryMuscles(String secondaryMuscles) {
        this.secondaryMuscles = secondaryMuscles;
    }

    public String getSets() {
        return sets;
    }

    public void setSets(String sets) {
        this.sets = sets;
    }

    public String getReps() {
        return reps;
    }

    public void setReps(String reps) {
        this.reps = reps;
    }

    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    /**
     * Null until setSteps runs, so callers that iterate it must check first.
     */
    public ArrayList<String> getSteps() {
        return steps;
    }

    public void setSteps(ArrayList<String> steps) {
        this.steps = steps;
    }

    public ArrayList<String> getTips() {
        return tips;
    }

    public void setTips(ArrayList<String> tips) {
        this.tips = tips;
    }

    public ArrayList<String> getMistakes() {
        return mistakes;
    }

    public void setMistakes(ArrayList<String> mistakes) {
        this.mistakes = mistakes;
    }

    public ArrayList<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(ArrayList<String> warnings) {
        this.warnings = warnings;
    }
}
