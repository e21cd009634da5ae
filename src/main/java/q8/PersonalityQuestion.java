/*
 * Immutable value: the id, the question text and the dimension key its answer counts toward, all
 * fixed at construction.
 */
package q8;

/** One question of a Raha personality test; its answer counts for one dimension (dim). */
public class PersonalityQuestion {

    private final int id;
    private final String text, dim;

    public PersonalityQuestion(int id, String text, String dim) {
        this.id = id;
        this.text = text;
        this.dim = dim;
    }

    public int getId() { return id; }
    public String getText() { return text; }
    public String getDim() { return dim; }
}
