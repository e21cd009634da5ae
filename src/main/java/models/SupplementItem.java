/*
 * A mutable record for one supplement, filled field by field through setters and read through
 * getters of the same name. It has no defaults and no checking: unset strings and the two lists
 * stay null and the id stays 0, so readers must allow for null.
 */
package models;

import java.util.ArrayList;

/**
 * A supplement of foods/get_supplements.php (SupplementsListActivity, SupplementsAdapter).
 */
public class SupplementItem {

    private int id;
    private String name;
    private String nameEn;
    private String image;
    private String category;
    private String type;
    private String description;
    private String howItWorks;
    private String benefits;
    private String dosage;
    private String bestTime;
    private String suitableFor;
    /**
     * priority and evidenceLevel are free strings; this class neither orders nor checks them.
     */
    private String priority;
    private String evidenceLevel;
    private String warnings;
    /**
     * enable has a setter but no getter, so this class never hands it back once stored.
     */
    private String enable;
    /**
     * sideEffects and tips store the list reference passed to the setter, not a copy, and the
     * getters return that same reference, so a change made through either the caller's list or a
     * getter's result shows on both sides.
     */
    private ArrayList<String> sideEffects;
    private ArrayList<String> tips;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHowItWorks() {
        return howItWorks;
    }

    public void setHowItWorks(String howItWorks) {
        this.howItWorks = howItWorks;
    }

    public String getBenefits() {
        return benefits;
    }

    public void setBenefits(String benefits) {
        this.benefits = benefits;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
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

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getEvidenceLevel() {
        return evidenceLevel;
    }

    public void setEvidenceLevel(String evidenceLevel) {
        this.evidenceLevel = evidenceLevel;
    }

    public String getWarnings() {
        return warnings;
    }

    public void setWarnings(String warnings) {
        this.warnings = warnings;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public ArrayList<String> getSideEffects() {
        return sideEffects;
    }

    public void setSideEffects(ArrayList<String> sideEffects) {
        this.sideEffects = sideEffects;
    }

    public ArrayList<String> getTips() {
        return tips;
    }

    public void setTips(ArrayList<String> tips) {
        this.tips = tips;
    }
}
