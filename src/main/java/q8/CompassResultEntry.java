/*
 * Adds an immutable record id and creation time to the inherited compass run; getDominantTrait
 * returns the inherited dominantKey as it stands.
 */
package q8;

/** A saved run of the Raha compass (s8.ResultDatabase): the run, its record id and time. */
public class CompassResultEntry extends model.CompassResultEntry {

    private final long id, createdAt;

    public CompassResultEntry(long id, long createdAt) {
        this.id = id;
        this.createdAt = createdAt;
    }

    public long getId() { return id; }
    public long getCreatedAt() { return createdAt; }
    public String getDominantTrait() { return dominantKey; }
}
