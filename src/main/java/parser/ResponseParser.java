/*
 * Turns the cases array into CalmItem objects in array order, using defaults for missing keys:
 * empty strings, false for has_breathing and an empty step list.
 */
package parser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import model.CalmItem;

/** Reads the Raha calm cases (get_calm.php, cases). */
public class ResponseParser {

    /** An empty list for a null array; entries that are not objects are skipped. */
    public static List<CalmItem> parseList(JSONArray arr) {
        List<CalmItem> list = new ArrayList<>();
        if (arr == null) return list;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            List<String> steps = new ArrayList<>();
            JSONArray s = o.optJSONArray("steps");
            // The loop condition checks s first, so a missing or non-array steps gives an empty
            // list instead of an exception.
            for (int j = 0; s != null && j < s.length(); j++) steps.add(s.optString(j));
            // optInt with no default gives 0 for a missing or unreadable id.
            list.add(new CalmItem(o.optInt("id"), o.optString("key", ""), o.optString("title", ""),
                    o.optString("icon", ""), o.optString("what_happens", ""), o.optString("support", ""),
                    o.optString("seek_help", ""), o.optBoolean("has_breathing", false), steps));
        }
        return list;
    }
}
