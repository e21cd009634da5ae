/*
 * Holds one diet of the famous-diets list as plain fields. Id, name, image and short description
 * have getters. English name, difficulty, expected weight loss and duration are stored by their
 * setters but never read back by this class.
 */
package models;

/**
 * A famous diet of the famous-diets list (FamousDietsListActivity, DietListAdapter).
 */
public class Diet {

    /**
     * Until set, the id is 0 and every string is null.
     */
    private int id;
    private String name;
    private String nameEn;
    private String image;
    private String shortDescription;
    private String difficulty;
    private String expectedWeightLoss;
    private String duration;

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

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public void setExpectedWeightLoss(String expectedWeightLoss) {
        this.expectedWeightLoss = expectedWeightLoss;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
