/*
 * Sums answer values per dimension, then builds a type code either pair by pair or from the single
 * largest sum, and looks the code up in the test's types to fill the result.
 */
package s8;

import java.util.LinkedHashMap;
import java.util.Map;

import q8.PersonalityQuestion;
import q8.PersonalityResult;
import q8.PersonalityTest;

/**
 * Scores a Raha personality test by its rule: each answer's value is added to its question's
 * dimension; "pairs" gives one letter per pair (the higher side, the first on a tie), any other
 * rule the dimension with the highest sum (the first reached on a tie).
 */
public class PersonalityScorer {

    /** Null when a question is unanswered. */
    public static PersonalityResult score(PersonalityTest test, Map<Integer, Integer> answers) {
        Map<String, Integer> sums = new LinkedHashMap<>();
        for (PersonalityQuestion q : test.getQuestions()) {
            Integer v = answers.get(q.getId());
            // One missing answer aborts the whole score instead of counting as zero.
            if (v == null) return null;
            sums.merge(q.getDim(), v, Integer::sum);
        }
        StringBuilder code = new StringBuilder();
        if ("pairs".equals(test.scoringType)) {
            for (String pair : test.pairs) {
                String a = pair.substring(0, 1), b = pair.substring(1);
                code.append(sums.getOrDefault(b, 0) > sums.getOrDefault(a, 0) ? b : a);
            }
        } else {
            String best = null;
            for (Map.Entry<String, Integer> e : sums.entrySet()) {
                if (best == null || e.getValue() > sums.get(best)) best = e.getKey();
            }
            if (best != null) code.append(best);
        }
        String[] type = test.types.get(code.toString());
        // A code with no entry in types still yields a result: the code serves as its name, the
        // test's icon as its icon, and the description is empty.
        if (type == null) type = new String[]{code.toString(), test.getIcon(), ""};
        return new PersonalityResult(test.key, test.getTitle(), code.toString(), type[0], type[1], type[2]);
    }
}
