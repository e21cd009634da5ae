/*
 * Part of the app's server stand-in: the endpoints of the poems (qsaid), cooking and news parts,
 * answered from the data store (qsaid/qsaid.json, cooking/recipes.json, news/news.json and
 * news/articles.json), and the servers list of the com.example parts (v7/upd/servers.json), whose
 * "qsaedmethod" and "cookmethod" entries hold the rules the app reads these pages by:
 * - v7/upd/servers.php?upd_cnt=  the servers list; "ok" when upd_cnt is already its version;
 * - qsaid/get_poets.php?cat_id=  the poets of a category; qsaid/poet.php?id= a poet's page (HTML,
 *   its poems); qsaid/poem.php?id= a poem's page (HTML, its verses); qsaid/get_audio.php the
 *   recited poems with their recordings (files under qsaid/audio);
 * - cooking/recipes.php?cat_id=&type=  a category's video or written recipes; cooking/recipe.php?id=
 *   a recipe's page (HTML: time, servings, ingredients, steps, the video's embed);
 * - news/get_news.php?action=list  categories and channels; ?action=articles&category=&channel=
 *   a channel's articles (time_ago from the article's date); news/rss.php?channel= a channel's
 *   articles as an RSS feed (for the "client_rss" channels).
 * cooking/main.json is a plain file of the data store.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PoemsCookingNewsEndpoints {

    private PoemsCookingNewsEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> m) {
        m.put("v7/upd/servers.php", PoemsCookingNewsEndpoints::servers);
        m.put("qsaid/get_poets.php", PoemsCookingNewsEndpoints::poets);
        m.put("qsaid/poet.php", PoemsCookingNewsEndpoints::poetPage);
        m.put("qsaid/poem.php", PoemsCookingNewsEndpoints::poemPage);
        m.put("qsaid/get_audio.php", PoemsCookingNewsEndpoints::recited);
        m.put("cooking/recipes.php", PoemsCookingNewsEndpoints::recipes);
        m.put("cooking/recipe.php", PoemsCookingNewsEndpoints::recipePage);
        m.put("news/get_news.php", PoemsCookingNewsEndpoints::news);
        m.put("news/rss.php", PoemsCookingNewsEndpoints::rss);
    }

    static String servers(File data, Map<String, String> p) throws IOException {
        return PlayersEndpoints.versioned(new File(data, "v7/upd/servers.json"), "servers_ver", p);
    }

    // ---- poems

    private static List<Map<?, ?>> list(File data, String file, String key) throws IOException {
        List<Map<?, ?>> out = new ArrayList<>();
        for (Object o : (List<?>) ((Map<?, ?>) Json.read(new File(data, file))).get(key)) out.add((Map<?, ?>) o);
        return out;
    }

    private static Map<?, ?> byId(List<Map<?, ?>> items, String id) {
        for (Map<?, ?> item : items) if (String.valueOf(item.get("id")).equals(id)) return item;
        return null;
    }

    static String poets(File data, Map<String, String> p) throws IOException {
        List<Object> found = new ArrayList<>();
        for (Map<?, ?> poet : list(data, "qsaid/qsaid.json", "poets")) {
            if (!String.valueOf(poet.get("cat_id")).equals(p.get("cat_id"))) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", poet.get("id"));
            row.put("name", poet.get("name"));
            row.put("link", StubServer.BASE + "qsaid/poet.php?id=" + poet.get("id"));
            found.add(row);
        }
        return Json.write(Map.of("data", found));
    }

    static String poetPage(File data, Map<String, String> p) throws IOException {
        Map<?, ?> poet = byId(list(data, "qsaid/qsaid.json", "poets"), p.get("id"));
        if (poet == null) return null;
        StringBuilder html = new StringBuilder("<html><body><h1>" + poet.get("name") + "</h1>\n<ul>\n");
        for (Map<?, ?> poem : list(data, "qsaid/qsaid.json", "poems")) {
            if (!String.valueOf(poem.get("poet_id")).equals(p.get("id"))) continue;
            html.append("<li class=\"poem\"><a href=\"").append(StubServer.BASE).append("qsaid/poem.php?id=")
                    .append(poem.get("id")).append("\">").append(poem.get("title")).append("</a></li>\n");
        }
        return html.append("</ul></body></html>").toString();
    }

    static String poemPage(File data, Map<String, String> p) throws IOException {
        Map<?, ?> poem = byId(list(data, "qsaid/qsaid.json", "poems"), p.get("id"));
        if (poem == null) return null;
        StringBuilder html = new StringBuilder("<html><body><h1>" + poem.get("title") + "</h1>\n<div class=\"poem\">\n");
        for (Object verse : (List<?>) poem.get("verses")) {
            List<?> halves = (List<?>) verse;
            html.append("<div class=\"bayt\"><span class=\"s1\">").append(halves.get(0)).append("</span>");
            if (halves.size() > 1) html.append("<span class=\"s2\">").append(halves.get(1)).append("</span>");
            html.append("</div>\n");
        }
        return html.append("</div></body></html>").toString();
    }

    static String recited(File data, Map<String, String> p) throws IOException {
        List<Map<?, ?>> poets = list(data, "qsaid/qsaid.json", "poets");
        List<Object> found = new ArrayList<>();
        for (Map<?, ?> poem : list(data, "qsaid/qsaid.json", "poems")) {
            if (poem.get("audio") == null) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", poem.get("title"));
            row.put("poet", byId(poets, String.valueOf(poem.get("poet_id"))).get("name"));
            row.put("link", StubServer.BASE + "qsaid/poem.php?id=" + poem.get("id"));
            row.put("audio_url", StubServer.BASE + poem.get("audio"));
            found.add(row);
        }
        return Json.write(Map.of("data", found));
    }

    // ---- cooking

    static String recipes(File data, Map<String, String> p) throws IOException {
        List<Object> found = new ArrayList<>();
        for (Map<?, ?> r : list(data, "cooking/recipes.json", "recipes")) {
            if (!String.valueOf(r.get("cat_id")).equals(p.get("cat_id")) || !r.get("type").equals(p.get("type"))) continue;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", r.get("id"));
            row.put("name", r.get("name"));
            row.put("img", r.get("img"));
            row.put("link", "cooking/recipe.php?id=" + r.get("id"));
            found.add(row);
        }
        return Json.write(found);
    }

    static String recipePage(File data, Map<String, String> p) throws IOException {
        Map<?, ?> r = byId(list(data, "cooking/recipes.json", "recipes"), p.get("id"));
        if (r == null) return null;
        StringBuilder html = new StringBuilder("<html><body><h1>" + r.get("name") + "</h1>\n");
        html.append("<span class=\"time\">").append(r.get("time")).append("</span>\n");
        html.append("<span class=\"serves\">").append(r.get("serves")).append("</span>\n");
        html.append("<ul class=\"ingredients\">");
        for (Object line : (List<?>) r.get("ingredients")) html.append("<li>").append(line).append("</li>");
        html.append("</ul>\n<ol class=\"steps\">");
        for (Object line : (List<?>) r.get("steps")) html.append("<li>").append(line).append("</li>");
        html.append("</ol>\n");
        if (r.get("video") != null) {
            html.append("<iframe src=\"https://www.youtube.com/embed/").append(r.get("video")).append("\"></iframe>\n");
        }
        return html.append("</body></html>").toString();
    }

    // ---- news

    static String news(File data, Map<String, String> p) throws IOException {
        Map<?, ?> all = (Map<?, ?>) Json.read(new File(data, "news/news.json"));
        if ("list".equals(p.get("action"))) {
            // a feed of this server is named by its path in the data store
            String categories = Json.write(all.get("categories")).replace("\"rss_url\":\"news/", "\"rss_url\":\"" + StubServer.BASE + "news/");
            return "{\"success\":true,\"categories\":" + categories + "}";
        }
        if (!"articles".equals(p.get("action"))) return Json.write(Map.of("success", false));
        // Map.of promises no iteration order, so success and data may be written in either order,
        // unlike the LinkedHashMap replies elsewhere in this server; readers that look keys up by
        // name see no difference.
        return Json.write(Map.of("success", true, "data", articles(data, all, p.get("category"), p.get("channel"))));
    }

    /** The articles of a channel of a category, newest first, with the channel's name and logo. */
    private static List<Object> articles(File data, Map<?, ?> all, String category, String channel) throws IOException {
        Map<?, ?> source = null;
        for (Object c : (List<?>) all.get("categories")) {
            if (!String.valueOf(((Map<?, ?>) c).get("id")).equals(category)) continue;
            for (Object ch : (List<?>) ((Map<?, ?>) c).get("channels")) {
                if (String.valueOf(((Map<?, ?>) ch).get("id")).equals(channel)) source = (Map<?, ?>) ch;
            }
        }
        List<Object> found = new ArrayList<>();
        if (source == null) return found;
        for (Map<?, ?> a : list(data, "news/articles.json", "articles")) {
            if (!String.valueOf(a.get("channel")).equals(channel)) continue;
            Map<Object, Object> row = new LinkedHashMap<>(a);
            row.put("category", category);
            row.put("channel_name", source.get("name"));
            row.put("channel_image", source.get("image"));
            row.put("time_ago", timeAgo(String.valueOf(a.get("datetime"))));
            found.add(0, row);
        }
        return found;
    }

    private static String timeAgo(String datetime) {
        LocalDateTime then = LocalDateTime.parse(datetime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        long minutes = Math.max(0, Duration.between(then, LocalDateTime.now(ZoneOffset.UTC)).toMinutes());
        if (minutes < 60) return "منذ " + minutes + " دقيقة";
        if (minutes < 60 * 24) return "منذ " + minutes / 60 + " ساعة";
        return "منذ " + minutes / (60 * 24) + " يوم";
    }

    static String rss(File data, Map<String, String> p) throws IOException {
        Map<?, ?> all = (Map<?, ?>) Json.read(new File(data, "news/news.json"));
        for (Object c : (List<?>) all.get("categories")) {
            for (Object ch : (List<?>) ((Map<?, ?>) c).get("channels")) {
                Map<?, ?> channel = (Map<?, ?>) ch;
                if (!String.valueOf(channel.get("id")).equals(p.get("channel"))) continue;
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n");
                xml.append("<title>").append(channel.get("name")).append("</title>\n<image><url>")
                        .append(channel.get("image")).append("</url></image>\n");
                DateTimeFormatter rfc = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
                for (Map<?, ?> a : list(data, "news/articles.json", "articles")) {
                    if (!String.valueOf(a.get("channel")).equals(p.get("channel"))) continue;
                    LocalDateTime date = LocalDateTime.parse(String.valueOf(a.get("datetime")),
                            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                    xml.append("<item><title>").append(a.get("title")).append("</title><guid>").append(a.get("id"))
                            .append("</guid><description><![CDATA[<p>").append(a.get("content"))
                            .append("</p>]]></description><pubDate>").append(date.format(rfc))
                            .append("</pubDate>");
                    if (!"".equals(a.get("image"))) {
                        // The enclosure carries url and type only, with type always image/png
                        // whatever the image is, whereas RSS 2.0 also lists length among an
                        // enclosure's required attributes.
                        xml.append("<enclosure url=\"").append(a.get("image")).append("\" type=\"image/png\"/>");
                    }
                    xml.append("</item>\n");
                }
                return xml.append("</channel></rss>").toString();
            }
        }
        return null;
    }
}
