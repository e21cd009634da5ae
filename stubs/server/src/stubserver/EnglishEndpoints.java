/*
 * Part of the app's server stand-in: the endpoints of the English lessons (com.example.english),
 * answered from the data store under english/. The app calls them as Main0Activity.baseUrl +
 * dev_link ("/english") + "/get_x.php"; after StubServer drops the leading "/." the path is
 * "/english/get_x.php", the key used here.
 * - get_levels.php, get_topics.php: the levels and the topics (english/sections.json);
 * - get_videos.php?level= or ?image=: the lessons of a level, or of a topic (english/lessons.json);
 * - get_json.php?id=: the lesson in full (english/lesson_<id>.json), 404 for a lesson without one.
 * The lessons' clips are files of the store (english/clip.wav).
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class EnglishEndpoints {

    private EnglishEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> m) {
        m.put("/english/get_levels.php", (d, p) -> ok(read(d, "sections").get("levels")));
        m.put("/english/get_topics.php", (d, p) -> ok(read(d, "sections").get("topics")));
        m.put("/english/get_videos.php", EnglishEndpoints::videos);
        m.put("/english/get_json.php", (d, p) -> {
            Object lesson = Json.read(new File(d, "english/lesson_" + p.getOrDefault("id", "").replaceAll("\\D", "") + ".json"));
            return lesson == null ? null : ok(lesson);
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(File data, String name) throws IOException {
        return (Map<String, Object>) Json.read(new File(data, "english/" + name + ".json"));
    }

    /** The lessons whose level is ?level=, or whose topic is ?image=. */
    @SuppressWarnings("unchecked")
    private static String videos(File data, Map<String, String> params) throws IOException {
        String field = params.containsKey("level") ? "level" : "topic";
        String value = params.containsKey("level") ? params.get("level") : params.get("image");
        List<Object> out = new ArrayList<>();
        for (Object o : (List<Object>) read(data, "lessons").get("lessons")) {
            if (String.valueOf(((Map<String, Object>) o).get(field)).equals(value)) out.add(o);
        }
        return ok(out);
    }

    private static String ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", true);
        reply.put("data", data);
        return Json.write(reply);
    }
}
