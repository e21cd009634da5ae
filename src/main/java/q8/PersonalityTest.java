/*
 * A mutable holder whose public fields are filled in directly; the getters only expose them. Its
 * lists and map are final but can still be changed, and the getters return them live, so changes
 * made through a getter change the test itself.
 */
package q8;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Raha personality test (get_personality_test.php): its intro texts, questions, shared options,
 * its scoring rule ("max": the dimension with the highest sum; "pairs": one letter per pair of
 * dimensions) and the result types by code (name, icon, description).
 */
public class PersonalityTest {

    /**
     * Immutable pair of the label shown for an answer and the integer value that answer carries.
     */
    public static class Option {
        private final String text;
        private final int value;

        public Option(String text, int value) {
            this.text = text;
            this.value = value;
        }

        public String getText() { return text; }
        public int getValue() { return value; }
    }

    /**
     * instruction starts as an empty string, while the other texts and scoringType start as null.
     */
    public String key, title, icon, subtitle, description, privacyText, disclaimer, instruction = "", scoringType;
    public int estimatedMinutes;
    public final List<String> tips = new ArrayList<>();
    public final List<String> pairs = new ArrayList<>();
    public final List<PersonalityQuestion> questions = new ArrayList<>();
    public final List<Option> options = new ArrayList<>();
    /** code -> {name, icon, description} */
    public final Map<String, String[]> types = new HashMap<>();

    public String getTitle() { return title; }
    public String getIcon() { return icon; }
    public String getSubtitle() { return subtitle; }
    public String getDescription() { return description; }
    public String getPrivacyText() { return privacyText; }
    public String getDisclaimer() { return disclaimer; }
    public String getInstruction() { return instruction; }
    /**
     * Counts the questions currently in the list, so it is 0 until questions are added.
     */
    public int getQuestionCount() { return questions.size(); }
    public int getEstimatedMinutes() { return estimatedMinutes; }
    public List<String> getTips() { return tips; }
    public List<PersonalityQuestion> getQuestions() { return questions; }
    public List<Option> getOptions() { return options; }
}
