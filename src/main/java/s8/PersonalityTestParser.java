/*
 * Copies the test object's fields into a new PersonalityTest, with defaults for absent ones, and
 * appends its tips, pairs, options, questions and types in JSON order. Array entries that are not
 * objects are skipped.
 */
package s8;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import q8.PersonalityQuestion;
import q8.PersonalityTest;

/** Reads a Raha personality test (get_personality_test.php: the root's "test"). */
public class PersonalityTestParser {

    /** Null when the answer holds no test with a key. */
    public static PersonalityTest parse(JSONObject root) {
        JSONObject o = root == null ? null : root.optJSONObject("test");
        if (o == null || o.optString("key", "").isEmpty()) return null;
        PersonalityTest t = new PersonalityTest();
        t.key = o.optString("key");
        t.title = o.optString("title", "");
        t.icon = o.optString("icon", "🎭");
        t.subtitle = o.optString("subtitle", "");
        t.description = o.optString("description", "");
        t.privacyText = o.optString("privacy", "");
        t.disclaimer = o.optString("disclaimer", "");
        t.instruction = o.optString("instruction", "");
        // PersonalityScorer scores every type other than pairs by the largest sum, so max here and
        // any unknown value behave alike.
        t.scoringType = o.optString("scoring_type", "max");
        t.estimatedMinutes = o.optInt("estimated_min", 5);
        JSONArray arr = o.optJSONArray("tips");
        for (int i = 0; arr != null && i < arr.length(); i++) t.tips.add(arr.optString(i));
        arr = o.optJSONArray("pairs");
        for (int i = 0; arr != null && i < arr.length(); i++) t.pairs.add(arr.optString(i));
        arr = o.optJSONArray("options");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject op = arr.optJSONObject(i);
            // An option without a value gets 0.
            if (op != null) t.options.add(new PersonalityTest.Option(op.optString("text", ""), op.optInt("value")));
        }
        arr = o.optJSONArray("questions");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject q = arr.optJSONObject(i);
            // A question without an id takes its position counting from 1, and answers must be
            // keyed the same way for PersonalityScorer to find them.
            if (q != null) t.questions.add(new PersonalityQuestion(q.optInt("id", i + 1), q.optString("text", ""), q.optString("dim", "")));
        }
        JSONObject types = o.optJSONObject("types");
        for (Iterator<String> it = types == null ? null : types.keys(); it != null && it.hasNext(); ) {
            String code = it.next();
            JSONObject ty = types.optJSONObject(code);
            // Each type is stored as name, icon and description in that order, the layout
            // PersonalityScorer reads by index.
            if (ty != null) t.types.put(code, new String[]{ty.optString("name", ""), ty.optString("icon", ""), ty.optString("description", "")});
        }
        return t;
    }
}
