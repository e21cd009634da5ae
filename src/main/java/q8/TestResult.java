/*
 * Extends the shared model result with a title, a creation time and a database id, and adds
 * aliases over the inherited level label and colour.
 */
package q8;

/** A Raha test result as it is saved (s8.ResultDatabase): the outcome, the test's title, its record id and time. */
public class TestResult extends model.TestResult {

    private final String testTitle;
    /**
     * Stays -1 until setRecordId is called, which ResultDatabase does when it reads a row, so a
     * freshly scored result has no id.
     */
    private long id = -1;
    private long createdAt;

    public TestResult(String testKey, String testTitle, int score, String level, String levelLabel,
                      String levelColor, String summary, long createdAt) {
        super(testKey, score, level, levelLabel, levelColor, summary);
        this.testTitle = testTitle;
        this.createdAt = createdAt;
    }

    public void setRecordId(long id) { this.id = id; }
    public long getId() { return id; }
    public long getCreatedAt() { return createdAt; }
    public String getTestTitle() { return testTitle; }
    public String getResultLabel() { return levelLabel; }
    public String getColor() { return levelColor; }
}
