/*
 * Part of the app's server stand-in: the endpoints of the Raha (wellbeing) mini-app, answered from
 * the data store under raha/. The app calls them as Main0Activity.baseUrl + "/raha" + "/get_x.php",
 * which reaches this server as "/./raha/get_x.php"; after StubServer drops the leading "/." the
 * path is "/raha/get_x.php", the key used here.
 * - get_home.php: the wisdom of the day (one of raha/home.json's, by the day of the year) and the sections;
 * - get_calm.php: the calm cases; get_emotions.php: the emotions (without their replies);
 * - get_diary_response.php?emotion=&intensity=: the emotion's reply for the intensity (1-3, 4-7, 8-10),
 *   with its doctor's note from the emotion's doctor_from intensity on;
 * - get_tests_list.php, get_test.php?key=: the tests (raha/tests.json);
 * - get_personality_tests_list.php, get_personality_test.php?key=: the personality tests and the
 *   compass entry (raha/personality.json); get_compass.php: the compass (raha/compass.json);
 * - get_soul_sections.php (with each section's item count), get_soul_content.php?type=: raha/soul.json
 *   (an audio's file, under raha/audio, is given as this server's address).
 * An unknown key or emotion answers {"status":"error"}.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RahaEndpoints {

    private RahaEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> m) {
        m.put("/raha/get_home.php", RahaEndpoints::home);
        m.put("/raha/get_calm.php", (d, p) -> Json.write(read(d, "calm")));
        m.put("/raha/get_emotions.php", RahaEndpoints::emotions);
        m.put("/raha/get_diary_response.php", RahaEndpoints::diaryResponse);
        m.put("/raha/get_tests_list.php", (d, p) -> list(read(d, "tests"), "tests", "key", "title", "icon", "description"));
        m.put("/raha/get_test.php", (d, p) -> byKey(read(d, "tests"), p.get("key"), "test"));
        m.put("/raha/get_personality_tests_list.php", RahaEndpoints::personalityList);
        m.put("/raha/get_personality_test.php", (d, p) -> byKey(read(d, "personality"), p.get("key"), "test"));
        m.put("/raha/get_compass.php", (d, p) -> Json.write(ok("compass", read(d, "compass"))));
        m.put("/raha/get_soul_sections.php", RahaEndpoints::soulSections);
        m.put("/raha/get_soul_content.php", RahaEndpoints::soulContent);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> read(File data, String name) throws IOException {
        return (Map<String, Object>) Json.read(new File(data, "raha/" + name + ".json"));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> o, String key) {
        return (List<Map<String, Object>>) o.get(key);
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", "success");
        out.put(key, value);
        return out;
    }

    private static final String ERROR = "{\"status\":\"error\"}";

    static String home(File data, Map<String, String> params) throws IOException {
        Map<String, Object> home = read(data, "home");
        List<Map<String, Object>> wisdoms = items(home, "wisdoms");
        Map<String, Object> out = ok("wisdom_today", wisdoms.get(LocalDate.now().getDayOfYear() % wisdoms.size()));
        out.put("sections", home.get("sections"));
        return Json.write(out);
    }

    static String emotions(File data, Map<String, String> params) throws IOException {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> e : items(read(data, "emotions"), "emotions")) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("key", e.get("key"));
            o.put("icon", e.get("icon"));
            o.put("name", e.get("name"));
            list.add(o);
        }
        return Json.write(ok("emotions", list));
    }

    @SuppressWarnings("unchecked")
    static String diaryResponse(File data, Map<String, String> params) throws IOException {
        int intensity;
        try {
            intensity = Integer.parseInt(params.getOrDefault("intensity", ""));
        } catch (NumberFormatException e) {
            return ERROR;
        }
        for (Map<String, Object> e : items(read(data, "emotions"), "emotions")) {
            if (!e.get("key").equals(params.get("emotion"))) continue;
            String band = intensity <= 3 ? "low" : intensity <= 7 ? "mid" : "high";
            Map<String, Object> out = ok("response", ((Map<String, Object>) e.get("responses")).get(band));
            out.put("badge", e.get("badge"));
            if (intensity >= ((Number) e.get("doctor_from")).intValue()) out.put("doctor_note", e.get("doctor_note"));
            return Json.write(out);
        }
        return ERROR;
    }

    static String list(Map<String, Object> all, String key, String... fields) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : items(all, key)) {
            Map<String, Object> o = new LinkedHashMap<>();
            for (String f : fields) o.put(f, t.get(f));
            list.add(o);
        }
        return Json.write(ok(key, list));
    }

    static String byKey(Map<String, Object> all, String key, String as) {
        for (Map<String, Object> t : items(all, "tests")) {
            if (t.get("key").equals(key)) return Json.write(ok(as, t));
        }
        return ERROR;
    }

    static String personalityList(File data, Map<String, String> params) throws IOException {
        Map<String, Object> all = read(data, "personality");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : items(all, "tests")) {
            Map<String, Object> o = new LinkedHashMap<>();
            for (String f : new String[]{"id", "title", "subtitle", "icon", "estimated_min", "based_on", "scoring_type"}) o.put(f, t.get(f));
            o.put("test_key", t.get("key"));
            o.put("questions_count", ((List<?>) t.get("questions")).size());
            o.put("is_compass", false);
            list.add(o);
        }
        list.add(all.get("compass_entry"));
        return Json.write(ok("tests", list));
    }

    @SuppressWarnings("unchecked")
    static String soulSections(File data, Map<String, String> params) throws IOException {
        Map<String, Object> soul = read(data, "soul");
        Map<String, Object> content = (Map<String, Object>) soul.get("content");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> s : items(soul, "sections")) {
            Map<String, Object> o = new LinkedHashMap<>(s);
            Object its = content.get(arrayKey((String) s.get("key")));
            o.put("count", its == null ? 0 : ((List<?>) its).size());
            list.add(o);
        }
        return Json.write(ok("sections", list));
    }

    @SuppressWarnings("unchecked")
    static String soulContent(File data, Map<String, String> params) throws IOException {
        String type = params.getOrDefault("type", "");
        Object its = ((Map<String, Object>) read(data, "soul").get("content")).get(arrayKey(type));
        if (its == null) return ERROR;
        for (Object item : (List<?>) its) {
            Map<String, Object> m = (Map<String, Object>) item;
            if (m.get("audio_url") != null) m.put("audio_url", StubServer.BASE + m.get("audio_url"));
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put(arrayKey(type), its);
        return Json.write(ok("content", content));
    }

    /** The "quran" type's items are its verses. */
    private static String arrayKey(String type) {
        return "quran".equals(type) ? "verses" : type;
    }
}
