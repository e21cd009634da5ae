/*
 * Holds one poet's values. Every String field starts as "" rather than null, so the getters return
 * null only when a setter was handed null.
 */
package model;

/** One poet of a poetry category (qsaid/get_poets.php). */
public class Poet {

    /**
     * Reads 0 until setId runs.
     */
    private int id;
    /**
     * The "" defaults let readers join or match these strings without a null check.
     */
    private String name = "";
    private String otherName = "";
    private String link = "";
    private String info = "";
    private String type = "";

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name as the search box writes it (alef forms joined, lower case). */
    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setType(String type) {
        this.type = type;
    }
}
