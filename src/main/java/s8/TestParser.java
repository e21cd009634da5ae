/*
 * Builds RahaTest objects from JSON. The list parser runs the single-test parser on each element
 * and drops what it rejects, and both go through fill, which writes into a caller-supplied object
 * so subclasses can be filled the same way.
 */
package s8;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import q8.RahaQuestion;
import q8.RahaTest;

/** Reads Raha tests: the list (get_tests_list.php, tests) and one test (get_test.php, test). */
public class TestParser {

    public static List<RahaTest> parseTests(JSONArray arr) {
        List<RahaTest> list = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            RahaTest t = parseTest(arr.optJSONObject(i));
            if (t != null) list.add(t);
        }
        return list;
    }

    /** Null for a missing object or one without a key. */
    public static RahaTest parseTest(JSONObject o) {
        return fill(new RahaTest(), o);
    }

    /** Fills t from o (also used for helper.TestParser's model.RahaTest). */
    public static <T extends RahaTest> T fill(T t, JSONObject o) {
        // On rejection t is left untouched and null is returned, so callers must use the return
        // value rather than the object they passed in.
        if (o == null || o.optString("key", "").isEmpty()) return null;
        t.key = o.optString("key");
        t.title = o.optString("title", "");
        t.icon = o.optString("icon", "📋");
        t.description = o.optString("description", "");
        t.note = o.optString("note", "");
        t.instruction = o.optString("instruction", "");
        t.startDialog = o.optBoolean("start_dialog", false);
        // Options given at test level become the defaults for every question without its own.
        t.defaultOptions.addAll(options(o.optJSONArray("options")));
        JSONArray qs = o.optJSONArray("questions");
        for (int i = 0; qs != null && i < qs.length(); i++) {
            JSONObject q = qs.optJSONObject(i);
            if (q == null) continue;
            // Ids default to the position counting from 1, as text, and these strings are the keys
            // TestScoring looks answers up by; a missing safety_min gives -1.
            t.questions.add(new RahaQuestion(q.optString("id", String.valueOf(i + 1)), q.optString("text", ""),
                    options(q.optJSONArray("options")), q.optInt("safety_min", -1)));
        }
        JSONArray ls = o.optJSONArray("levels");
        for (int i = 0; ls != null && i < ls.length(); i++) {
            JSONObject l = ls.optJSONObject(i);
            if (l == null) continue;
            t.levels.add(new RahaTest.Level(l.optString("key"), l.optString("label", ""), l.optString("color", ""),
                    l.optString("summary", ""), l.optInt("min"), l.optInt("max")));
        }
        return t;
    }

    private static List<RahaQuestion.QuestionOption> options(JSONArray arr) {
        List<RahaQuestion.QuestionOption> list = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null) list.add(new RahaQuestion.QuestionOption(o.optString("label", ""), o.optInt("value")));
        }
        return list;
    }
}
