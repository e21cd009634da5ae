/*
 * Part of the app's server stand-in: the endpoints of the radio and podcast parts, answered from
 * the data store (radio/radio.json, podcast/podcast.json); the audio they point at (radio/audio,
 * podcast/episode.mp3, the HLS playlist radio/live/station.m3u8) and podcast/main_list.json are
 * plain files of the data store:
 * - radio/get_radio_api.php?action=categories  the categories; ?action=stations&cat_id= the
 *   stations (or programs) of a category;
 * - radio/get_bbc_learning_api.php?feed=&limit=  the episodes of the program whose url is feed;
 * - podcast/get_cat_api.php?m_cat=  the shows of a podcast;
 * - podcast/get_gallery.php?cat_id=  the episodes of a show;
 * - podcast/page.php?id=  an episode's web page, whose player loads the episode's media.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RadioPodcastEndpoints {

    private RadioPodcastEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> m) {
        m.put("radio/get_radio_api.php", RadioPodcastEndpoints::radio);
        m.put("radio/get_bbc_learning_api.php", RadioPodcastEndpoints::episodes);
        m.put("podcast/get_cat_api.php", RadioPodcastEndpoints::shows);
        m.put("podcast/get_gallery.php", RadioPodcastEndpoints::gallery);
        m.put("podcast/page.php", RadioPodcastEndpoints::page);
    }

    private static List<?> list(File data, String file, String key) throws IOException {
        return (List<?>) ((Map<?, ?>) Json.read(new File(data, file))).get(key);
    }

    /** The items whose field equals value, each without the fields named in drop. */
    private static List<Object> select(List<?> items, String field, String value, String... drop) {
        List<Object> found = new ArrayList<>();
        for (Object o : items) {
            Map<?, ?> item = (Map<?, ?>) o;
            if (!String.valueOf(item.get(field)).equals(value)) continue;
            Map<Object, Object> row = new LinkedHashMap<>(item);
            for (String d : drop) row.remove(d);
            found.add(row);
        }
        return found;
    }

    static String radio(File data, Map<String, String> p) throws IOException {
        if ("categories".equals(p.get("action"))) return Json.write(list(data, "radio/radio.json", "categories"));
        if ("stations".equals(p.get("action"))) {
            return Json.write(select(list(data, "radio/radio.json", "stations"), "cat_id", p.get("cat_id"), "episodes"));
        }
        return null;
    }

    static String episodes(File data, Map<String, String> p) throws IOException {
        List<Object> program = select(list(data, "radio/radio.json", "stations"), "url", p.get("feed"));
        if (program.isEmpty()) return "[]";
        List<?> all = (List<?>) ((Map<?, ?>) program.get(0)).get("episodes");
        int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : all.size();
        return Json.write(all.subList(0, Math.min(limit, all.size())));
    }

    static String shows(File data, Map<String, String> p) throws IOException {
        return Json.write(select(list(data, "podcast/podcast.json", "shows"), "m_cat", p.get("m_cat"), "m_cat"));
    }

    static String gallery(File data, Map<String, String> p) throws IOException {
        return Json.write(Map.of("data", select(list(data, "podcast/podcast.json", "episodes"), "cat_id", p.get("cat_id"), "media")));
    }

    static String page(File data, Map<String, String> p) throws IOException {
        List<Object> found = select(list(data, "podcast/podcast.json", "episodes"), "id", p.get("id"));
        if (found.isEmpty() || ((Map<?, ?>) found.get(0)).get("media") == null) return null;
        Map<?, ?> episode = (Map<?, ?>) found.get(0);
        return "<html><body><h1>" + episode.get("title") + "</h1>\n<audio controls autoplay src=\""
                + StubServer.BASE + episode.get("media") + "\"></audio></body></html>";
    }
}
