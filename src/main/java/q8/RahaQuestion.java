/*
 * Carries one question's id, text, optional own answer options and safety threshold, all fixed at
 * construction; TestParser builds it and TestScoring reads the threshold.
 */
package q8;

import java.util.List;

/**
 * One question of a Raha test. It answers with the test's options unless it brings its own
 * (a branch); an answer at or above its safety threshold opens the safety gate (-1: never).
 */
public class RahaQuestion {

    public static class QuestionOption {
        private final String label;
        private final int value;

        public QuestionOption(String label, int value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() { return label; }
        public int getValue() { return value; }
    }

    private final String id, text;
    private final List<QuestionOption> branchOptions;
    /**
     * TestParser gives -1 when the question has no safety_min, and requiresAdvice treats that as
     * never reached.
     */
    private final int safetyMin;

    public RahaQuestion(String id, String text, List<QuestionOption> branchOptions, int safetyMin) {
        this.id = id;
        this.text = text;
        this.branchOptions = branchOptions;
        this.safetyMin = safetyMin;
    }

    public String getId() { return id; }
    public String getText() { return text; }
    /**
     * A null list and an empty one both count as no branch, so a question parsed without options
     * falls back to the test's default options.
     */
    public boolean hasBranch() { return branchOptions != null && !branchOptions.isEmpty(); }
    public List<QuestionOption> getBranchOptions() { return branchOptions; }
    public int getSafetyMin() { return safetyMin; }
}
