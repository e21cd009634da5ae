/*
 * Holds one entry of the personality tests list as plain fields set one setter at a time. Only the
 * key, title, subtitle, icon and compass flag have getters here, so those are all the shown code
 * can read back.
 */
package q8;

/** One entry of the Raha personality tests list (get_personality_tests_list.php, tests). */
public class PersonalityTestItem {

    private int id, estimatedMinutes, questionCount;
    private String testKey, title, subtitle, icon, basedOn, scoringType;
    /**
     * Stays false unless setCompass is called.
     */
    private boolean compass;

    public void setId(int id) { this.id = id; }
    public void setTestKey(String testKey) { this.testKey = testKey; }
    public String getTestKey() { return testKey; }
    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getSubtitle() { return subtitle; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getIcon() { return icon; }
    public void setBasedOn(String basedOn) { this.basedOn = basedOn; }
    public void setScoringType(String scoringType) { this.scoringType = scoringType; }
    public void setEstimatedMinutes(int estimatedMinutes) { this.estimatedMinutes = estimatedMinutes; }
    public void setQuestionCount(int questionCount) { this.questionCount = questionCount; }
    public void setCompass(boolean compass) { this.compass = compass; }
    public boolean isCompass() { return compass; }
}
