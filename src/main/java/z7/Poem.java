/*
 * Immutable value for one poem, set once in the constructor and read by PoemsAdapter for the row
 * title, the number under it and the title filter.
 */
package z7;

/** One poem of a poet's list: its number in the list, its title and the link of its page. */
public class Poem {

    private final int number;
    private final String name;
    private final String link;

    public Poem(int number, String name, String link) {
        this.number = number;
        this.name = name;
        this.link = link;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
