/*
 * Holds one squad or line-up player as strings. Feed-named setters (setId, setImageUrl,
 * setJerseyNumber, setPosition) write the same fields the getters read, so getPhoto and
 * getPhotoUrl return the one photo value.
 */
package models;

/**
 * One player row: a squad member (TeamPlayersFragment) or a line-up entry (LineupFragment, where
 * type is "coach", "sub", "starting", "missing" for section headers or "" for a player). A photo
 * of "0" means none was given.
 */
public class Player {

    private String playerKey = "";
    private String name = "";
    /**
     * Defaults to "0", the no-photo value, so a player whose photo is never set counts as having
     * none.
     */
    private String photo = "0";
    private String number = "";
    /**
     * One field serves both uses: setType for line-up rows and setPosition for squad rows, so the
     * last call wins.
     */
    private String type = "";
    private String age = "";
    /**
     * Written only by setNationality; this class has no getter for it.
     */
    private String nationality = "";

    public String getPlayerKey() { return playerKey; }
    public void setPlayerKey(String playerKey) { this.playerKey = playerKey; }
    /** The feed's athlete id is the key that opens the player's page. */
    public void setId(String id) { this.playerKey = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getPhoto() { return photo; }
    public String getPhotoUrl() { return photo; }
    public void setImageUrl(String imageUrl) { this.photo = imageUrl; }

    public String getNumber() { return number; }
    public void setJerseyNumber(String number) { this.number = number; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    /** A squad player's position group is shown where a line-up row keeps its type. */
    public void setPosition(String position) { this.type = position; }

    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }

    public void setNationality(String nationality) { this.nationality = nationality; }
}
