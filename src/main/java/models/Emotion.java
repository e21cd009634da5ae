/*
 * Holds one emotion of the diary grid as key, icon and name, fixed at construction and read only
 * through getters.
 */
package models;

/** One emotion of the Raha diary grid (get_emotions.php, emotions). */
public class Emotion {

    private final String key, icon, name;

    public Emotion(String key, String icon, String name) {
        this.key = key;
        this.icon = icon;
        this.name = name;
    }

    public String getKey() { return key; }
    public String getIcon() { return icon; }
    public String getName() { return name; }
}
