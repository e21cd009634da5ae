/*
 * Checks the scoring and storage rules directly, without screens. Each test parses a small JSON
 * definition with the app's parsers, passes a map of answers to the matching scorer, and asserts
 * the level, code or percent that results. The JSON uses unquoted keys and single quotes, which
 * org.json's lenient parser accepts. The last test saves one test result and one compass result in
 * the same helper.ResultDatabase and checks that neither id reaches the other kind of record.
 */
package com.example.raha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import core.TextSafetyChecker;
import helper.CompassParser;
import helper.ScoreUtils;
import model.CompassResult;
import model.CompassResultEntry;
import q8.PersonalityTest;
import q8.RahaTest;
import s8.PersonalityScorer;
import s8.PersonalityTestParser;
import s8.TestParser;
import s8.TestScoring;

/** The rules the Raha jobs rest on: scoring by the data's levels, axes and pairs, the safety check, the store's ids. */
@RunWith(RobolectricTestRunner.class)
public class RahaRulesTest {

    /**
     * Two questions, each answered 0 or 3, with levels low 0 to 2 and high 3 to 6. Only question b
     * carries a safety_min, of 2.
     */
    private static final String TEST = "{key:'t',options:[{value:0},{value:3}],questions:[{id:'a'},{id:'b',safety_min:2}],"
            + "levels:[{key:'low',min:0,max:2},{key:'high',min:3,max:6}]}";

    /**
     * Leaving b out when it is null lets a test score an incomplete set of answers.
     */
    private static Map<String, Integer> answers(int a, Integer b) {
        Map<String, Integer> m = new HashMap<>();
        m.put("a", a);
        if (b != null) m.put("b", b);
        return m;
    }

    @Test
    public void aTestScoresTheSumIntoItsLevelRangesAndFlagsFromTheThreshold() throws Exception {
        RahaTest t = TestParser.parseTest(new JSONObject(TEST));
        // Trace: 2 + 0 = 2 falls inside low's 0..2, and 0 + 3 = 3 falls inside high's 3..6.
        assertEquals("low", TestScoring.score(t, answers(2, 0)).getLevel());
        assertEquals("high", TestScoring.score(t, answers(0, 3)).getLevel());
        // A missing answer for b yields null. So does 3 + 6 = 9, which lies beyond every level's
        // max.
        assertNull(TestScoring.score(t, answers(3, null)));
        assertNull(TestScoring.score(t, answers(3, 6)));
        // Question a has no safety_min, so even its top value 3 is not flagged. Question b flags
        // from 2 upward, but not at 1.
        assertFalse(TestScoring.requiresAdvice(t.getQuestions().get(0), 3));
        assertFalse(TestScoring.requiresAdvice(t.getQuestions().get(1), 1));
        assertTrue(TestScoring.requiresAdvice(t.getQuestions().get(1), 2));
    }

    @Test
    public void personalityCodesComeFromPairsOrTheHighestDimension() throws Exception {
        // With scoring_type pairs, the code takes one letter from each pair, and types maps a code
        // to its name.
        PersonalityTest pairs = PersonalityTestParser.parse(new JSONObject("{test:{key:'p',scoring_type:'pairs',pairs:['EI','TF'],"
                + "questions:[{id:1,dim:'E'},{id:2,dim:'I'},{id:3,dim:'T'},{id:4,dim:'F'}],types:{IT:{name:'n'}}}}"));
        Map<Integer, Integer> m = new HashMap<>();
        m.put(1, 1); m.put(2, 2); m.put(3, 1); m.put(4, 1);
        assertEquals("IT", PersonalityScorer.score(pairs, m).getCode());
        assertEquals("n", PersonalityScorer.score(pairs, m).getName());
        // Without a scoring_type, the code is the highest-scoring dimension. Here x has 3 and y
        // has 1 + 2 = 3, and x is returned.
        PersonalityTest max = PersonalityTestParser.parse(new JSONObject("{test:{key:'m',questions:[{id:1,dim:'x'},{id:2,dim:'y'},{id:3,dim:'y'}]}}"));
        m.clear();
        m.put(1, 3); m.put(2, 1); m.put(3, 2);
        assertEquals("x", PersonalityScorer.score(max, m).getCode());
        // With question 3 unanswered, the scorer returns null rather than a code.
        m.remove(3);
        assertNull(PersonalityScorer.score(max, m));
    }

    @Test
    public void compassAxesScoreTheirAnswersWithReversedQuestionsIntoLevels() throws Exception {
        // Options run 1 to 5. Low reaches up to 40 and high up to 100. Question 2 is reversed, and
        // axis c has no questions.
        CompassResult c = CompassParser.parse(new JSONObject("{options:[{value:1},{value:5}],levels:[{key:'low',max:40},{key:'high',max:100}],"
                + "axes:[{key:'a'},{key:'b'},{key:'c'}],questions:[{id:1,axis:'a'},{id:2,axis:'a',reverse:true},{id:3,axis:'b'}]}"));
        Map<Integer, Integer> m = new HashMap<>();
        m.put(1, 5); m.put(2, 5); m.put(3, 2);
        // Axis a gets 5 and a reversed 5, landing at 50 percent: above low's max of 40, so high.
        // Axis b gets 2 and stays within low.
        CompassResultEntry e = ScoreUtils.score(c, m, new CompassResultEntry());
        assertEquals(50, ScoreUtils.toPercent(e.getScore("a")));
        assertEquals("high", e.getLevel("a"));
        assertEquals("low", e.getLevel("b"));
        // An axis with no questions gets no score at all rather than zero.
        assertNull(e.getScore("c"));
        assertEquals("a", e.getDominantKey());
        // toPercent caps inputs above 1.0 at 100.
        assertEquals(100, ScoreUtils.toPercent(1.2));
    }

    @Test
    public void theSafetyCheckMatchesPhrasesWhateverTheirSpellingVariants() {
        // The Arabic phrase carries diacritics and the English one is upper case; both are
        // expected to match. The third, ordinary sentence is not.
        assertTrue(TextSafetyChecker.isFlagged(RuntimeEnvironment.getApplication(), "أحياناً أفكر بالإنْتِحار"));
        assertTrue(TextSafetyChecker.isFlagged(RuntimeEnvironment.getApplication(), "I want to KILL MYSELF"));
        assertFalse(TextSafetyChecker.isFlagged(RuntimeEnvironment.getApplication(), "يوم متعب في العمل"));
    }

    @Test
    public void testAndCompassResultsNeverShareAnIdSoNamesFindTheirOwnResult() {
        // This is helper.ResultDatabase, a different class from the data.ResultDatabase used by
        // the personality screen tests.
        helper.ResultDatabase db = new helper.ResultDatabase(RuntimeEnvironment.getApplication());
        long test = db.saveResult(new q8.TestResult("t", "", 1, "low", "", "", "", 1));
        CompassResultEntry entry = new CompassResultEntry();
        entry.put("a", 0.5, "low");
        long compass = db.saveCompassResult(entry);
        // Distinct ids keep a name saved on the compass result from showing up on the test result.
        assertTrue(test != compass);
        db.updateSubjectName(compass, "ليلى");
        assertNull(db.getSubjectName(test));
        assertEquals("ليلى", db.getSubjectName(compass));
        // Each loader returns null when given the other kind's id.
        assertNull(db.loadEntry(test));
        assertNull(db.getTestResult(compass));
    }
}
