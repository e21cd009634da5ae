/*
 * Holds a song's four fields. They are set only by the constructors and read through the getters.
 */
package database;

/**
 * One saved song: its id on the server, its title, the singer/category it was saved under and its
 * file URL.
 */
public class FavouriteRecord {

    private int id;
    private String name;
    private String category;
    private String url;

    /** A record that carries only its id, enough to remove it. */
    public FavouriteRecord(int id) {
        this.id = id;
    }

    /**
     * The argument order is name, category, id, url, with the id third.
     */
    public FavouriteRecord(String name, String category, int id, String url) {
        this.name = name;
        this.category = category;
        this.id = id;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }
}
