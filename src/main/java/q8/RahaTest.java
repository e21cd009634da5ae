/*
 * Holds one parsed test as public fields that TestParser.fill writes directly. Its three lists
 * start empty and are only appended to, so filling the same object twice would add every question,
 * option and level again.
 */
package q8;

import java.util.ArrayList;
import java.util.List;

/**
 * A Raha psychological test as the server sends it (get_test.php, test): its questions, the
 * options they share, and the score ranges of its levels.
 */
public class RahaTest {

    /** A score range [min, max] and what it means. */
    public static class Level {
        public final String key, label, color, summary;
        /**
         * Both bounds are inclusive: TestScoring takes the first level in list order whose min is
         * at most the sum and whose max is at least it, so overlapping ranges resolve to the
         * earlier level.
         */
        public final int min, max;

        public Level(String key, String label, String color, String summary, int min, int max) {
            this.key = key;
            this.label = label;
            this.color = color;
            this.summary = summary;
            this.min = min;
            this.max = max;
        }
    }

    public String key, title, icon, description, note, instruction;
    /**
     * Stays false unless the test object carries start_dialog as true.
     */
    public boolean startDialog;
    public final List<RahaQuestion> questions = new ArrayList<>();
    public final List<RahaQuestion.QuestionOption> defaultOptions = new ArrayList<>();
    public final List<Level> levels = new ArrayList<>();

    public String getKey() { return key; }
    public String getTitle() { return title; }
    public String getIcon() { return icon; }
    public String getDescription() { return description; }
    public String getNote() { return note; }
    public String getInstruction() { return instruction; }
    public List<RahaQuestion> getQuestions() { return questions; }
    public List<RahaQuestion.QuestionOption> getDefaultOptions() { return defaultOptions; }
    public boolean requiresStartDialog() { return startDialog; }
}
