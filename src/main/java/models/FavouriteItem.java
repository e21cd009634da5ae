/*
 * Holds one episode or song row with an id, a title, a URL and two flags. The watched flag is
 * written by setWatched and read by isChecked, so the two names cover one field.
 */
package models;

/**
 * One row of an episode or song list: its id and title, the song's file URL, whether the episode
 * was watched (shown as a check mark) and whether the song is saved (the heart icon).
 */
public class FavouriteItem {

    private int id;
    private String title;
    private String url;
    /**
     * Both flags default to false, so a row shows unchecked and unsaved until they are set.
     */
    private boolean watched;
    private boolean favourite;

    public FavouriteItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isChecked() {
        return watched;
    }

    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
