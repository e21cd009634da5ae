/*
 * Carries one home-grid section from the server's list. Every field is a nullable string until
 * prepare() turns nulls into "". The grid reads the name and image link through the getTitle and
 * getIconUrl aliases as well as through their own getters, so each pair returns the same field.
 */
package models;

/**
 * One section of the home grid, as the server's main_controls list gives it: name, icon link,
 * "latest" flag, type code (its first letter picks the screen), section path, category id and
 * chat ("ingo") key.
 */
public class ControlItem {

    /**
     * No field has a default, so until prepare() runs, any field the server left out reads as
     * null.
     */
    private String name;
    private String imgLink;
    private String latest;
    private String type;
    private String section;
    private String catId;
    private String ingo;

    public ControlItem() {
    }

    /** Makes the item ready for a tap: a field the server left out reads as "". */
    public void prepare() {
        // Each field is checked on its own, so a value that is present is kept as it is, and a
        // second call to prepare changes nothing.
        if (name == null) name = "";
        if (imgLink == null) imgLink = "";
        if (latest == null) latest = "";
        if (type == null) type = "";
        if (section == null) section = "";
        if (catId == null) catId = "";
        if (ingo == null) ingo = "";
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    /** The grid shows the name as the title. */
    public String getTitle() { return name; }

    public String getImgLink() { return imgLink; }
    public void setImgLink(String imgLink) { this.imgLink = imgLink; }

    /** The grid's icon is the image link. */
    public String getIconUrl() { return imgLink; }

    public String getLatest() { return latest; }
    public void setLatest(String latest) { this.latest = latest; }

    /**
     * The type code is kept as a bare string; after prepare() a missing code is "", which has no
     * first letter to pick a screen.
     */
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getSection() { return section; }
    public void setSection(String section) { this.section = section; }

    public String getCatId() { return catId; }
    public void setCatId(String catId) { this.catId = catId; }

    public String getIngo() { return ingo; }
    public void setIngo(String ingo) { this.ingo = ingo; }
}
