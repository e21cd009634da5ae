/*
 * A mutable slide record with only a no-argument constructor: every field is set one by one
 * through a setter named after the server key and read through a getter named after its use, so
 * the two sides never share a name. Fields the server leaves out stay null for the strings and 0
 * for the numbers.
 */
package models;

/**
 * One slide of the home slider, as the server's slider list gives it. HomeFragment fills it under
 * the server's key names; ImageSliderAdapter reads it under the names of what a tap does:
 * adLink = link, imageUrl = img_link, message = dialog, positive/negative text and link =
 * btn_txt1/btn_lnk1 and btn_txt2/btn_lnk2, number = num_int, categoryPosition = cat_id,
 * videoPosition = item_id, linkPath = section.
 */
public class SliderItem {

    private String id;
    private String title;
    private String type;
    private String link;
    /**
     * numInt, catId and itemId are ints, so an unset value reads as 0 through getNumber,
     * getCategoryPosition and getVideoPosition, and cannot be told apart from a real 0.
     */
    private int numInt;
    private String imgLink;
    private String section;
    private int catId;
    private int itemId;
    private String dialog;
    private String btnText1;
    private String btnLink1;
    private String btnText2;
    private String btnLink2;
    /**
     * enable and date keep the same name on both sides and hold the server's strings as given,
     * with no parsing.
     */
    private String enable;
    private String date;

    public SliderItem() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String getAdLink() { return link; }
    public void setLink(String link) { this.link = link; }

    public int getNumber() { return numInt; }
    public void setNumInt(int numInt) { this.numInt = numInt; }

    public String getImageUrl() { return imgLink; }
    public void setImgLink(String imgLink) { this.imgLink = imgLink; }

    public String getLinkPath() { return section; }
    public void setSection(String section) { this.section = section; }

    public int getCategoryPosition() { return catId; }
    public void setCatId(int catId) { this.catId = catId; }

    public int getVideoPosition() { return itemId; }
    public void setItemId(int itemId) { this.itemId = itemId; }

    public String getMessage() { return dialog; }
    public void setDialog(String dialog) { this.dialog = dialog; }

    public String getPositiveText() { return btnText1; }
    public void setBtnText1(String btnText1) { this.btnText1 = btnText1; }

    public String getPositiveLink() { return btnLink1; }
    public void setBtnLink1(String btnLink1) { this.btnLink1 = btnLink1; }

    public String getNegativeText() { return btnText2; }
    public void setBtnText2(String btnText2) { this.btnText2 = btnText2; }

    public String getNegativeLink() { return btnLink2; }
    public void setBtnLink2(String btnLink2) { this.btnLink2 = btnLink2; }

    public String getEnable() { return enable; }
    public void setEnable(String enable) { this.enable = enable; }

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
