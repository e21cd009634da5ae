/*
 * Turns the compass JSON object into a CompassResult. Axes, questions, answer options, level
 * ranges and the per-axis, per-level details are each read into the result's lists and map, and
 * entries that are not objects are skipped. A missing optional array leaves its list empty.
 * ScoreUtils later reads these lists to score answers.
 */
package helper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.CompassResult;

/** Reads the Raha compass (get_compass.php, compass). */
public class CompassParser {

    /** Null for a missing compass or one without axes. */
    public static CompassResult parse(JSONObject o) {
        // The axes check runs first, so a compass without an axes array yields null before any
        // other field is read.
        if (o == null || o.optJSONArray("axes") == null) return null;
        CompassResult c = new CompassResult();
        c.title = o.optString("title", "");
        c.icon = o.optString("icon", "🧭");
        c.description = o.optString("description", "");
        c.disclaimer = o.optString("disclaimer", "");
        JSONArray axes = o.optJSONArray("axes");
        for (int i = 0; i < axes.length(); i++) {
            JSONObject a = axes.optJSONObject(i);
            if (a != null) c.axes.add(new CompassResult.AxisItem(a.optString("key"), a.optString("label", ""),
                    a.optString("icon", ""), a.optString("color", "#9C27B0")));
        }
        JSONArray qs = o.optJSONArray("questions");
        for (int i = 0; qs != null && i < qs.length(); i++) {
            JSONObject q = qs.optJSONObject(i);
            // A question without an id takes its one-based position: the third entry with no id
            // gets 3.
            if (q != null) c.questions.add(new CompassResult.Question(q.optInt("id", i + 1), q.optString("text", ""),
                    q.optString("axis"), q.optBoolean("reverse", false)));
        }
        JSONArray opts = o.optJSONArray("options");
        for (int i = 0; opts != null && i < opts.length(); i++) {
            JSONObject op = opts.optJSONObject(i);
            // Text and value are added together, so optionTexts and optionValues stay the same
            // length and index i of each describes one option. A missing value reads as 0.
            if (op == null) continue;
            c.optionTexts.add(op.optString("text", ""));
            c.optionValues.add(op.optInt("value"));
        }
        JSONArray levels = o.optJSONArray("levels");
        for (int i = 0; levels != null && i < levels.length(); i++) {
            JSONObject l = levels.optJSONObject(i);
            if (l == null) continue;
            c.levelKeys.add(l.optString("key"));
            // Keys and maxima are added in step in the same way. A level without a max covers up
            // to 100 percent.
            c.levelMax.add(l.optInt("max", 100));
        }
        JSONObject details = o.optJSONObject("details");
        for (Iterator<String> it = details == null ? null : details.keys(); it != null && it.hasNext(); ) {
            String axis = it.next();
            JSONObject byLevel = details.optJSONObject(axis);
            for (Iterator<String> lt = byLevel == null ? null : byLevel.keys(); lt != null && lt.hasNext(); ) {
                String level = lt.next();
                JSONObject d = byLevel.optJSONObject(level);
                // Details are flattened to keys of the form axis/level, which is the form
                // CompassResult.findDetail looks up. Non-object entries at either depth are
                // skipped.
                if (d != null) c.details.put(axis + "/" + level, new CompassResult.AxisDetail(d.optString("title", ""),
                        d.optString("description", ""), strings(d.optJSONArray("strengths")),
                        strings(d.optJSONArray("opportunities"))));
            }
        }
        return c;
    }

    /**
     * Reads each element as a string. A missing array gives an empty list rather than null.
     */
    private static List<String> strings(JSONArray arr) {
        List<String> list = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) list.add(arr.optString(i));
        return list;
    }
}
