/*
 * Extends q8.RahaTest with what a result screen needs: a disclaimer text and a map from a level
 * string to an Advice. Each Advice holds advice lines, a summary and a specialist note.
 */
package model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A Raha test as its result screen reads it: the test, its disclaimer and the advice for each level. */
public class RahaTest extends q8.RahaTest {

    public static class Advice {
        private final List<String> advice;
        private final String summary, specialistNote;

        /**
         * Keeps the given list itself, not a copy, so later changes to it show through getAdvice.
         */
        public Advice(List<String> advice, String summary, String specialistNote) {
            this.advice = advice;
            this.summary = summary;
            this.specialistNote = specialistNote;
        }

        public List<String> getAdvice() { return advice; }
        public String getSummary() { return summary; }
        public String getSpecialistNote() { return specialistNote; }
    }

    /**
     * Public and null until something assigns it.
     */
    public String disclaimer;
    /**
     * Starts empty. A level with no entry gives null from get, so readers must handle a missing
     * advice.
     */
    public final Map<String, Advice> advice = new HashMap<>();

    public String getDisclaimer() { return disclaimer; }
}
