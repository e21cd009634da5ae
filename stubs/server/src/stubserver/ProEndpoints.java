/*
 * Part of the app's server stand-in: what the Pro detail page (Pro_VideoPlay) and its player
 * (Pro_PlayerActivity) fetch, answered from pro/api.json:
 * - v7/upd/api.php?id=&section=[&cat_id=]  the item at position id of a section: for a series
 *   {"current", "previous", "next"} (each with its "id" position; {} at either end), for a movie the
 *   flat item, for a "hd" section {"HDvideo": [the item]}. Unknown id or section: 404.
 * - v7/upd/get_servers_ok.php  {"servers_ver", "Servers"}: the version and the comma list of link
 *   parts a server link must hold to be listed.
 * - pro/embed.php?v=  a hoster's page: an HTML player whose script names the stream
 *   pro/stream.m3u8?v=; 404 when pro/media/<v>.m3u8 does not exist.
 * - pro/stream.m3u8?v=  the stream's playlist, only to requests that send the hoster page as
 *   Referer (hotlink protection); others get 404.
 * The per-host fields of the servers (name, nikename, quality, vpn, and the download screen's type,
 * property1/2, cookies1/2, MethodString, https, Download, embed, Referer, Referer_Site, replacement)
 * are entries of v7/upd/servers.json. Server links name their host in
 * the user part of the address (http://vidfast.com@localhost:8765/...), so that each host has its
 * own name while all of them are this server.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

final class ProEndpoints {

    private ProEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> m) {
        m.put("v7/upd/api.php", ProEndpoints::item);
        m.put("v7/upd/get_servers_ok.php", ProEndpoints::serversOk);
        m.put("pro/embed.php", ProEndpoints::embed);
        m.put("pro/stream.m3u8", ProEndpoints::stream);
    }

    private static Map<?, ?> api(File data) throws IOException {
        return (Map<?, ?>) Json.read(new File(data, "pro/api.json"));
    }

    static String item(File data, Map<String, String> p) throws IOException {
        Map<?, ?> section = (Map<?, ?>) ((Map<?, ?>) api(data).get("sections")).get(p.get("section"));
        if (section == null) return null;
        List<?> items = (List<?>) section.get("items");
        for (int i = 0; i < items.size(); i++) {
            Map<?, ?> it = (Map<?, ?>) items.get(i);
            if (!String.valueOf(it.get("id")).equals(p.get("id"))) continue;
            switch (String.valueOf(section.get("shape"))) {
                case "series":
                    return Json.write(Map.of("current", it,
                            "previous", i > 0 ? items.get(i - 1) : Map.of(),
                            "next", i + 1 < items.size() ? items.get(i + 1) : Map.of()));
                case "hd":
                    return Json.write(Map.of("HDvideo", List.of(it)));
                default:
                    return Json.write(it);
            }
        }
        return null;
    }

    static String serversOk(File data, Map<String, String> p) throws IOException {
        Map<?, ?> api = api(data);
        return Json.write(Map.of("servers_ver", api.get("servers_ok_ver"), "Servers", api.get("servers_ok")));
    }

    static String embed(File data, Map<String, String> p) {
        String v = p.getOrDefault("v", "");
        if (!v.matches("\\w+") || !new File(data, "pro/media/" + v + ".m3u8").isFile()) return null;
        return "<html><body><div id=\"player\"></div><script>var player = new Player('#player', "
                + "{file: \"" + StubServer.BASE.replace("/", "\\/") + "pro\\/stream.m3u8?v=" + v + "\"});</script></body></html>";
    }

    static String stream(File data, Map<String, String> p) throws IOException {
        String v = p.getOrDefault("v", "");
        String referer = p.getOrDefault("header:referer", "");
        File f = new File(data, "pro/media/" + v + ".m3u8");
        if (!v.matches("\\w+") || !f.isFile() || !referer.contains("/pro/embed.php")) return null;
        return new String(StubServer.read(f), StandardCharsets.UTF_8);
    }
}
