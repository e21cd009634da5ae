/*
 * Two static readers for parts of get_home.php. parseWisdom builds a WisdomData from the wisdom
 * object, and parseSections builds one SectionItem per object in the sections array, reading
 * missing keys as empty strings.
 */
package parsers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import models.SectionItem;
import models.WisdomData;

/** Reads the Raha home (get_home.php): the wisdom of the day and the sections list. */
public class ResponseParser {

    /** Null when there is no wisdom or it has no text, so that the home hides the card. */
    public static WisdomData parseWisdom(JSONObject o) {
        if (o == null || o.optString("content", "").isEmpty()) return null;
        return new WisdomData(o.optString("type_label", ""), o.optString("content", ""), o.optString("source", ""));
    }

    public static List<SectionItem> parseSections(JSONArray arr) {
        List<SectionItem> list = new ArrayList<>();
        if (arr == null) return list;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            SectionItem s = new SectionItem();
            // The index is the array position and counts skipped non-object entries, so it can
            // differ from the position in the returned list: if entry 1 is not an object, entry 2
            // gets index 2 but lands at list position 1.
            s.setIndex(i);
            s.setKey(o.optString("key", ""));
            s.setName(o.optString("title", ""));
            s.setSubtitle(o.optString("subtitle", ""));
            s.setIcon(o.optString("icon", ""));
            list.add(s);
        }
        return list;
    }
}
