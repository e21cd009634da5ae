/*
 * Part of the app's server stand-in: the endpoints of the main app's lists and detail pages,
 * answered from the data store (lists/<section>.json: a section's "categories", "videos" and, for
 * sport, match "links"; lists/grids.json; lists/search.json; lists/articles.json). The servers
 * config and decode key these screens also fetch are the players' (PlayersEndpoints).
 * - <section>/api2.php  the section's categories; ?cat_id= the videos (or match links) of a
 *   category (on movie/, where the search's YouTube results open a channel, a YouTube channel's
 *   videos); ?id= one video's record; ?story= a category's story; ?latest=N the newest N videos
 *   with their category's name and image; ?fav_team= the match links of a team;
 * - arabic/api_txt.php?id=  an article;
 * - upd/newupd2/grid_control2.php?version=&upd_cnt=&section=  a section's sub-section grid, "ok"
 *   when upd_cnt is already its grid version;
 * - upd/newupd/search.php?search=  every result group's rows whose Arabic or other name holds the text.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ListsEndpoints {

    private ListsEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> m) {
        for (String section : new String[]{"drama", "movie", "anime", "cartoon", "songs", "youtube", "programs", "arabic"}) {
            m.putIfAbsent(section + "/api2.php", (data, p) -> api2(data, section, p));
        }
        // sport/api2.php is the sports part's; S_CategoryItem's ?fav_team= and ?cat_id= are answered here
        StubServer.Endpoint sport = m.get("sport/api2.php");
        m.put("sport/api2.php", (data, p) -> p.containsKey("fav_team") || p.containsKey("cat_id") || sport == null
                ? api2(data, "sport", p) : sport.answer(data, p));
        // Q_TxtPlay asks for baseUrl + "/arabic/...", i.e. "/./arabic/..."
        m.put("/arabic/api_txt.php", ListsEndpoints::article);
        m.put("arabic/api_txt.php", ListsEndpoints::article);
        m.put("upd/newupd2/grid_control2.php", ListsEndpoints::grid);
        m.put("upd/newupd/search.php", ListsEndpoints::search);
    }

    private static Map<?, ?> file(File data, String name) throws IOException {
        return (Map<?, ?>) Json.read(new File(data, name));
    }

    private static List<?> list(Map<?, ?> store, String key) {
        Object v = store.get(key);
        return v instanceof List ? (List<?>) v : new ArrayList<>();
    }

    private static Map<?, ?> find(List<?> rows, String field, String value) {
        for (Object o : rows) {
            if (String.valueOf(((Map<?, ?>) o).get(field)).equals(value)) return (Map<?, ?>) o;
        }
        return null;
    }

    private static List<Object> select(List<?> rows, String value, String... fields) {
        List<Object> found = new ArrayList<>();
        for (Object o : rows) {
            for (String f : fields) {
                if (String.valueOf(((Map<?, ?>) o).get(f)).equals(value)) {
                    found.add(o);
                    break;
                }
            }
        }
        return found;
    }

    private static String rows(String key, Object rows) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(key, rows);
        return Json.write(reply);
    }

    static String api2(File data, String section, Map<String, String> p) throws IOException {
        Map<?, ?> store = file(data, "lists/" + section + ".json");
        if (store == null) return null;
        List<?> categories = list(store, "categories");
        List<?> videos = list(store, "videos");
        if (p.containsKey("id")) {
            Map<?, ?> video = find(videos, "id", p.get("id"));
            return video == null ? null : Json.write(video);
        }
        if (p.containsKey("story")) {
            Map<?, ?> cat = find(categories, "cid", p.get("story"));
            if (cat == null) return null;
            Map<String, Object> story = new LinkedHashMap<>();
            story.put("story", cat.get("story"));
            return rows("HDvideo", List.of(story));
        }
        if (p.containsKey("fav_team")) {
            return rows("Links", select(list(store, "links"), p.get("fav_team"), "team_a_id", "team_b_id"));
        }
        if (p.containsKey("cat_id")) {
            if (section.equals("movie") && find(list(file(data, "lists/youtube.json"), "categories"), "cid", p.get("cat_id")) != null) return api2(data, "youtube", p);
            if (store.containsKey("links")) return rows("Links", select(list(store, "links"), p.get("cat_id"), "league_id"));
            return rows("HDvideo", select(videos, p.get("cat_id"), "cat_id"));
        }
        if (p.containsKey("latest")) {
            int n = Integer.parseInt(p.get("latest"));
            List<Object> latest = new ArrayList<>();
            for (int i = videos.size() - 1; i >= 0 && latest.size() < n; i--) {
                Map<Object, Object> row = new LinkedHashMap<>((Map<?, ?>) videos.get(i));
                Map<?, ?> cat = find(categories, "cid", String.valueOf(row.get("cat_id")));
                if (cat == null) continue;
                row.put("category_name", cat.get("category_name"));
                row.put("category_image", cat.get("category_image"));
                row.put("cat_img_url", cat.get("cat_img_url"));
                latest.add(row);
            }
            return rows("HDvideo", latest);
        }
        return rows("HDvideo", categories);
    }

    static String article(File data, Map<String, String> p) throws IOException {
        Map<?, ?> article = find(list(file(data, "lists/articles.json"), "articles"), "id", p.get("id"));
        return article == null ? null : rows("HDvideo", List.of(article));
    }

    static String grid(File data, Map<String, String> p) throws IOException {
        Object grid = file(data, "lists/grids.json").get(p.get("section"));
        if (!(grid instanceof Map)) return null;
        Object ver = ((Map<?, ?>) list((Map<?, ?>) grid, "grid_ver").get(0)).get("grid");
        return String.valueOf(ver).equals(p.get("upd_cnt")) ? "ok" : Json.write(grid);
    }

    static String search(File data, Map<String, String> p) throws IOException {
        String text = p.getOrDefault("search", "");
        Map<Object, Object> reply = new LinkedHashMap<>();
        for (Map.Entry<?, ?> group : file(data, "lists/search.json").entrySet()) {
            List<Object> found = new ArrayList<>();
            for (Object o : (List<?>) group.getValue()) {
                Map<?, ?> row = (Map<?, ?>) o;
                for (String f : new String[]{"category_name", "other_name", "video_title", "other_title", "name_ar", "name_en"}) {
                    if (row.containsKey(f) && String.valueOf(row.get(f)).contains(text)) {
                        found.add(row);
                        break;
                    }
                }
            }
            if (!found.isEmpty()) reply.put(group.getKey(), found);
        }
        return Json.write(reply);
    }
}
