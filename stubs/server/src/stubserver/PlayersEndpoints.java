/*
 * Part of the app's server stand-in: what the players and downloads fetch.
 * - upd/newupd2/servers2.php?version=&for_tv=&upd_cnt=  the server config: per hoster, its resolver
 *   type and rules (upd/newupd2/servers2_v<version>.json); "ok" when upd_cnt is already the data's
 *   servers version, so that the app uses its saved copy. upd/newupd/decode.php is a plain file.
 * - players/resolve.php?url=  the resolver service: reads the hoster page that url names from the
 *   data store and answers the first media link (.mp4/.m3u8/.mp3) in it.
 * - players/token.php?id=  the token of a two-pass hoster: "token=" and a value made from the id.
 * The hoster pages are files under players/hosts/. Each hoster is told apart by the name in the
 * user part of its address (http://v.method@127.0.0.1:8765/...), which the app's host rule reads as
 * "method@127.0.0", the key of its entry in the server config.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PlayersEndpoints {

    private static final Pattern MEDIA = Pattern.compile("https?://[^\"'<>\\s]+\\.(mp4|m3u8|mp3)[^\"'<>\\s]*");

    private PlayersEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> endpoints) {
        endpoints.put("upd/newupd2/servers2.php", PlayersEndpoints::servers);
        endpoints.put("players/resolve.php", PlayersEndpoints::resolve);
        endpoints.put("players/token.php", PlayersEndpoints::token);
    }

    static String servers(File data, Map<String, String> params) throws IOException {
        String version = params.getOrDefault("version", "");
        if (!version.matches("\\d+")) return null;
        return versioned(new File(data, "upd/newupd2/servers2_v" + version + ".json"), "servers_ver", params);
    }

    /** A versioned servers list: "ok" when upd_cnt is already the servers1 of its first verKey entry, else the whole file. */
    static String versioned(File file, String verKey, Map<String, String> params) throws IOException {
        Object servers = Json.read(file);
        if (!(servers instanceof Map)) return null;
        Object ver = ((List<?>) ((Map<?, ?>) servers).get(verKey)).get(0);
        if (String.valueOf(((Map<?, ?>) ver).get("servers1")).equals(params.get("upd_cnt"))) return "ok";
        return Json.write(servers);
    }

    static String resolve(File data, Map<String, String> params) throws IOException {
        String url = params.get("url");
        if (url == null) return null;
        String path;
        try {
            path = URI.create(url).getPath();
        } catch (IllegalArgumentException e) {
            return null;
        }
        File page = new File(data, path).getCanonicalFile();
        if (!page.toPath().startsWith(data.getCanonicalFile().toPath()) || !page.isFile()) return null;
        Matcher m = MEDIA.matcher(new String(StubServer.read(page), StandardCharsets.UTF_8));
        return m.find() ? m.group() : "video_null";
    }

    static String token(File data, Map<String, String> params) {
        String id = params.get("id");
        if (id == null || id.isEmpty()) return null;
        return "token=" + Integer.toHexString(id.hashCode());
    }
}
