/*
 * Holds one programme's text values and three lists of strings (schedule, tips, warnings), each
 * set by its caller and returned as stored. The list setters keep the caller's ArrayList itself,
 * and the getters hand that same list back. A change made through either side therefore shows on
 * the other. The lists stay null until set.
 */
package model;

import java.util.ArrayList;

/**
 * A training programme of get_programs.php (ProgramsListActivity, ProgramAdapter).
 */
public class Program {

    /**
     * Reads 0 until setId runs.
     */
    private int id;
    private String name;
    private String description;
    private String image;
    private String category;
    private String goal;
    private String duration;
    /**
     * Kept as text, not a number, so it passes on as the source wrote it.
     */
    private String daysPerWeek;
    private String level;
    private String enabled;
    /**
     * null until setSchedule runs; readers must check for null before iterating, and the same
     * holds for tips and warnings.
     */
    private ArrayList<String> schedule;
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

    public String getDaysPerWeek() {
        return daysPerWeek;
    }

    public void setDaysPerWeek(String daysPerWeek) {
        this.daysPerWeek = daysPerWeek;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public ArrayList<String> getSchedule() {
        return schedule;
    }

    public void setSchedule(ArrayList<String> schedule) {
        // Stores the reference, so later changes to the caller's list change this programme's
        // schedule too; setTips and setWarnings behave the same.
        this.schedule = schedule;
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
