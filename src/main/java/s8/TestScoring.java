/*
 * Two static checks over a parsed test: one tells the caller whether a single answer trips the
 * safety gate, the other totals all answers into a TestResult.
 */
package s8;

import java.util.Map;

import q8.RahaQuestion;
import q8.RahaTest;
import q8.TestResult;

/** Scores a Raha test by the rules its data carries: the sum of the answers, read against the levels' ranges. */
public class TestScoring {

    /** True when the answer reaches the question's safety threshold (then the safety gate shows). */
    public static boolean requiresAdvice(RahaQuestion q, int value) {
        // With safetyMin 3, answers 3 and 4 trip the gate and 2 does not; a negative threshold
        // never trips.
        return q != null && q.getSafetyMin() >= 0 && value >= q.getSafetyMin();
    }

    /** Null when a question is unanswered or the sum falls in no level. */
    public static TestResult score(RahaTest test, Map<String, Integer> answers) {
        int sum = 0;
        for (RahaQuestion q : test.getQuestions()) {
            Integer v = answers.get(q.getId());
            if (v == null) return null;
            sum += v;
        }
        for (RahaTest.Level l : test.levels) {
            if (sum >= l.min && sum <= l.max) {
                // The result is timestamped now and has no record id yet.
                return new TestResult(test.getKey(), test.getTitle(), sum, l.key, l.label, l.color, l.summary,
                        System.currentTimeMillis());
            }
        }
        return null;
    }
}
