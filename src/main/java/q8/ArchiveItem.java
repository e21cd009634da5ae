/*
 * A mutable holder filled one setter at a time. Every field has a getter except color and
 * dominantName, which can be set but not read back through this class.
 */
package q8;

/** One row of the Raha archive: a saved test, compass or personality result, known by its type and id. */
public class ArchiveItem {

    /**
     * All fields start at 0 or null, so any field never set reads back that way.
     */
    private long id, createdAt;
    private String type, testKey, title, resultText, color, icon, subjectName, dominantName;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getTestKey() { return testKey; }
    public void setTestKey(String testKey) { this.testKey = testKey; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getResultText() { return resultText; }
    public void setResultText(String resultText) { this.resultText = resultText; }
    public void setColor(String color) { this.color = color; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getSubjectName() { return subjectName; }
    public void setSubjectName(String subjectName) { this.subjectName = subjectName; }
    public void setDominantName(String dominantName) { this.dominantName = dominantName; }
    public long getCreatedAt() { return createdAt; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
}
