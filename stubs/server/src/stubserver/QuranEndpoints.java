/*
 * Part of the app's server stand-in: the Quran part's videos (com.example.quran), answered from
 * quran/quran.json, on the shared v7/upd/api.php when section=quran (other sections go on to the
 * handler registered before, ProEndpoints):
 * - ?section=quran  the categories (HDvideo[]: cid, category_name, category_image, cat_img_url, type, ingo);
 * - ?cat_id=&section=quran  a category's videos (HDvideo[]: id, video_title);
 * - ?extra=&section=quran  the category's reels flag and chat key (HDvideo[0]: reels, ingo);
 * - ?id=&section=quran  one video ({"current": the video with its video_url_N});
 * unknown ids: 404. The tafsir (v1/ayah/<surah>:<ayah>/ar.muyassar) and the recitation audio
 * (tilawah/<reciter>/<SSSAAA>.mp3) are plain files of the data store.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class QuranEndpoints {

    private QuranEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> m) {
        StubServer.Endpoint others = m.get("v7/upd/api.php");
        m.put("v7/upd/api.php", (data, p) -> "quran".equals(p.get("section")) ? api(data, p)
                : others == null ? null : others.answer(data, p));
    }

    private static List<Map<?, ?>> list(Map<?, ?> store, String key) {
        List<Map<?, ?>> out = new ArrayList<>();
        for (Object o : (List<?>) store.get(key)) out.add((Map<?, ?>) o);
        return out;
    }

    private static Map<?, ?> find(List<Map<?, ?>> items, String key, String value) {
        for (Map<?, ?> item : items) if (String.valueOf(item.get(key)).equals(value)) return item;
        return null;
    }

    static String api(File data, Map<String, String> p) throws IOException {
        Map<?, ?> store = (Map<?, ?>) Json.read(new File(data, "quran/quran.json"));
        List<Map<?, ?>> categories = list(store, "categories");
        List<Map<?, ?>> videos = list(store, "videos");
        if (p.containsKey("id")) {
            Map<?, ?> video = find(videos, "id", p.get("id"));
            return video == null ? null : Json.write(Map.of("current", video));
        }
        if (p.containsKey("extra")) {
            Map<?, ?> cat = find(categories, "cid", p.get("extra"));
            if (cat == null) return null;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("reels", cat.get("reels"));
            row.put("ingo", cat.get("ingo"));
            return Json.write(Map.of("HDvideo", List.of(row)));
        }
        if (p.containsKey("cat_id")) {
            List<Object> rows = new ArrayList<>();
            for (Map<?, ?> v : videos) {
                if (!String.valueOf(v.get("cat_id")).equals(p.get("cat_id"))) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", v.get("id"));
                row.put("video_title", v.get("video_title"));
                rows.add(row);
            }
            return Json.write(Map.of("HDvideo", rows));
        }
        return Json.write(Map.of("HDvideo", categories));
    }
}
