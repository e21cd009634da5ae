/*
 * Fetches a lesson's JSON text through JsonUtils and wraps the parsed answer in a Lesson.
 */
package data;

import com.example.util.JsonUtils;

import org.json.JSONObject;

import model.Lesson;

/** Fetches and reads a lesson of the English lessons' server (get_json.php?id=). */
public class LessonParser {

    /** The text at url, or null when it can't be had. Off the main thread. */
    public static String fetchJson(String url) {
        return JsonUtils.getJSONString(url);
    }

    /** The lesson of a get_json.php answer: its "data" object, or the root itself. */
    public static Lesson parseLesson(JSONObject root) {
        // Accepts both answer shapes. {"data":{...}} gives the inner object, while a bare lesson
        // object, or a root whose data is not an object, is used whole.
        JSONObject lesson = root.optJSONObject("data");
        return new Lesson(lesson != null ? lesson : root);
    }
}
