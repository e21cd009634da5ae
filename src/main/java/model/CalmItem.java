/*
 * Holds one calm case as constructed. The fields have no setters, but they are package-private and
 * not final, so code in the model package can still change them.
 */
package model;

import java.util.List;

/** One "calm me now" case of the Raha calm list (get_calm.php, cases). */
public class CalmItem {

    int id;
    String key, title, icon, whatHappens, support, seekHelp;
    boolean breathing;
    List<String> steps;

    public int getId() { return id; }
    public String getKey() { return key; }
    public String getTitle() { return title; }
    public String getIcon() { return icon; }
    public String getWhatHappens() { return whatHappens; }
    public String getSupport() { return support; }
    public String getSeekHelp() { return seekHelp; }
    public boolean hasBreathing() { return breathing; }
    public List<String> getSteps() { return steps; }

    public CalmItem(int id, String key, String title, String icon, String whatHappens, String support,
                    String seekHelp, boolean breathing, List<String> steps) {
        this.id = id;
        this.key = key;
        this.title = title;
        this.icon = icon;
        this.whatHappens = whatHappens;
        this.support = support;
        this.seekHelp = seekHelp;
        this.breathing = breathing;
        // The steps list is stored as given, not copied, so changes to the caller's list show
        // through getSteps.
        this.steps = steps;
    }
}
