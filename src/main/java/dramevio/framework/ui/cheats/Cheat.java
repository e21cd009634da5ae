/*
 * A mutable record that CheatsActivity edits in place and stores as JSON under the keys name,
 * description and enabled.
 */
package dramevio.framework.ui.cheats;

/** One cheat of a game: its code (name), what it does (description) and whether it is on. */
public class Cheat {
    public String name = "";
    public String description = "";
    public boolean enabled;

    public Cheat(String name, String description, boolean enabled) {
        this.name = name;
        this.description = description;
        this.enabled = enabled;
    }
}
