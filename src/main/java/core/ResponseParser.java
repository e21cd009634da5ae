/*
 * Turns the server's JSON answers into Emotion lists and DiaryResponse objects, dropping entries
 * that lack their key text.
 */
package core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import models.DiaryResponse;
import models.Emotion;

/** Reads the Raha diary's answers: the emotions (get_emotions.php) and a reply (get_diary_response.php). */
public class ResponseParser {

    public static List<Emotion> parseEmotions(JSONArray arr) {
        List<Emotion> list = new ArrayList<>();
        // A null array gives an empty list rather than an exception.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            // Items that aren't objects, and emotions with a missing or empty key, are skipped. A
            // missing icon or name becomes empty text.
            if (o == null || o.optString("key", "").isEmpty()) continue;
            list.add(new Emotion(o.optString("key"), o.optString("icon", ""), o.optString("name", "")));
        }
        return list;
    }

    /** Null when the reply has no text. */
    public static DiaryResponse parseDiaryResponse(JSONObject o) {
        // A missing doctor_note or badge becomes empty text, not null.
        if (o == null || o.optString("response", "").isEmpty()) return null;
        return new DiaryResponse(o.optString("response"), o.optString("doctor_note", ""), o.optString("badge", ""));
    }
}
