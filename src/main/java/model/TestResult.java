/*
 * Holds a finished test's key, score and level texts, all set by the constructor. The class only
 * reads them afterwards, and the fields are protected so subclasses can reach them.
 */
package model;

/** The outcome of a Raha test: its score and the level the score falls in. */
public class TestResult {

    protected String testKey, level, levelLabel, levelColor, summary;
    protected int score;

    /**
     * The score comes second, before level, unlike the field order. All the other arguments are
     * Strings, so swapping two of them still compiles.
     */
    public TestResult(String testKey, int score, String level, String levelLabel, String levelColor, String summary) {
        this.testKey = testKey;
        this.score = score;
        this.level = level;
        this.levelLabel = levelLabel;
        this.levelColor = levelColor;
        this.summary = summary;
    }

    public String getTestKey() { return testKey; }
    public int getScore() { return score; }
    public String getLevel() { return level; }
    public String getLevelLabel() { return levelLabel; }
    public String getLevelColor() { return levelColor; }
    public String getSummary() { return summary; }
}
