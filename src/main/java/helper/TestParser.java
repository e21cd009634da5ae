/*
 * Starts from the test fields filled by s8.TestParser.fill, then adds the disclaimer and an advice
 * map keyed by level. Each level's entry is read from an object holding an advice array, a summary
 * and a specialist note.
 */
package helper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.RahaTest;

/** Reads a Raha test for its result screen: the test (s8.TestParser), its disclaimer and advice by level. */
public class TestParser {

    public static RahaTest parse(JSONObject o) {
        RahaTest t = s8.TestParser.fill(new RahaTest(), o);
        if (t == null) return null;
        t.disclaimer = o.optString("disclaimer", "");
        JSONObject advice = o.optJSONObject("advice");
        if (advice != null) {
            for (Iterator<String> it = advice.keys(); it.hasNext(); ) {
                String level = it.next();
                JSONObject a = advice.optJSONObject(level);
                // Non-object level entries are skipped, and a missing advice array gives an empty
                // list.
                if (a == null) continue;
                List<String> list = new ArrayList<>();
                JSONArray arr = a.optJSONArray("advice");
                for (int i = 0; arr != null && i < arr.length(); i++) list.add(arr.optString(i));
                t.advice.put(level, new RahaTest.Advice(list, a.optString("summary", ""), a.optString("specialist_note", "")));
            }
        }
        return t;
    }
}
