/*
 * Immutable value set once in the constructor, with plain getters and no setters. Besides the
 * result type's code, name, icon and description, it carries the key and title of the test that
 * produced it.
 */
package q8;

/** The outcome of a Raha personality test: the result type's code, name, icon and description. */
public class PersonalityResult {

    private final String testKey, testTitle, code, name, icon, description;

    public PersonalityResult(String testKey, String testTitle, String code, String name, String icon, String description) {
        this.testKey = testKey;
        this.testTitle = testTitle;
        this.code = code;
        this.name = name;
        this.icon = icon;
        this.description = description;
    }

    public String getTestKey() { return testKey; }
    public String getTestTitle() { return testTitle; }
    public String getCode() { return code; }
    public String getName() { return name; }
    public String getIcon() { return icon; }
    public String getDescription() { return description; }
}
