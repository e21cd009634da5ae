/*
 * Holds one section's values as its caller sets them. getType and getSectionLink return the stored
 * strings unchanged, and the code that reads them picks the screen. Every String field is null
 * until its setter runs, and id is 0.
 */
package model;

/**
 * A section of the gym and food part (get_main_categories.php and the men/women
 * get_categories.php): type and section_link choose the screen it opens.
 */
public class GymFoodCategory {

    private int id;
    private String name;
    private String image;
    /**
     * Stored exactly as given, with no check that it is a path or a URL.
     */
    private String sectionLink;
    private String type;
    private String enable;
    private String description;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSectionLink() {
        return sectionLink;
    }

    public void setSectionLink(String sectionLink) {
        this.sectionLink = sectionLink;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
