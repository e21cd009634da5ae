/*
 * Turns a map of question id to chosen option value into per-axis scores and levels, written into
 * the given CompassResultEntry.
 */
package helper;

import java.util.Map;

import model.CompassResult;
import model.CompassResultEntry;

/** Scores the Raha compass by the rules its data carries (axes, reversed questions, level ranges). */
public class ScoreUtils {

    /** A 0..1 score as a whole percent, kept within 0..100. */
    public static int toPercent(double score) {
        // Rounds before clamping: 0.456 gives 46, -0.2 gives 0 and 1.3 gives 100.
        return (int) Math.max(0, Math.min(100, Math.round(score * 100)));
    }

    /**
     * Each answer is placed between the lowest and highest option value (0..1, turned round for a
     * reversed question); an axis scores the mean of its answers and takes the first level whose
     * range reaches its percent. Axes without answers are left out. Null when no option range exists.
     */
    public static CompassResultEntry score(CompassResult c, Map<Integer, Integer> answers, CompassResultEntry into) {
        if (c.optionValues.isEmpty()) return null;
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int v : c.optionValues) { min = Math.min(min, v); max = Math.max(max, v); }
        // If every option has the same value, the range would divide by zero, so that case also
        // yields null.
        if (max == min) return null;
        for (CompassResult.AxisItem axis : c.axes) {
            double sum = 0;
            int n = 0;
            for (CompassResult.Question q : c.questions) {
                Integer v = answers.get(q.id);
                if (v == null || !axis.getKey().equals(q.axis)) continue;
                // With option values 0..4, an answer of 3 gives 0.75, or 0.25 on a reversed
                // question.
                double norm = (v - min) / (double) (max - min);
                sum += q.reverse ? 1 - norm : norm;
                n++;
            }
            if (n == 0) continue;
            double score = sum / n;
            String level = c.levelKeys.isEmpty() ? null : c.levelKeys.get(c.levelKeys.size() - 1);
            for (int i = 0; i < c.levelKeys.size(); i++) {
                // levelMax is ascending, so the first bound at or above the percent wins. With
                // maxima 33, 66 and 100, a score of 0.5 (50) takes the second key. A percent above
                // every bound keeps the last key, and no levels at all gives null.
                if (toPercent(score) <= c.levelMax.get(i)) { level = c.levelKeys.get(i); break; }
            }
            into.put(axis.getKey(), score, level);
        }
        return into;
    }
}
