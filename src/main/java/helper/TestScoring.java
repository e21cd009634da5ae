/*
 * Looks the level up in the test's advice map. It returns null for a null test, a null level or a
 * level with no entry.
 */
package helper;

import model.RahaTest;

/** The advice a Raha test gives for a level; null when it gives none. */
public class TestScoring {

    public static RahaTest.Advice getAdviceFor(RahaTest test, String level) {
        return test == null || level == null ? null : test.advice.get(level);
    }
}
