/*
 * A plain mutable holder for a category's id, name, image and type. Each field keeps its Java
 * default (0 or null) until its setter is called.
 */
package m8;

/** A radio category of get_radio_api.php?action=categories: its type picks stations or programs. */
public class RadioCategory {

    private int id;
    private String name;
    private String img;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
