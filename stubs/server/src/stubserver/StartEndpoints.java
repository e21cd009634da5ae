/*
 * Part of the app's server stand-in: the endpoints the app's start calls (SplashActivity ->
 * Main0Activity -> HomeFragment), answered from the data store under upd/:
 * - upd/newupd2/main_control2.php?version=&for_tv=&upd_cnt=  the home screen's sections, slider,
 *   social links and settings (upd/newupd2/main_control_v<version>.json); "ok" when upd_cnt is
 *   already the data's control version, so that the app uses its saved copy;
 * - upd/newupd/new_upd.php?id=  the news panel's HTML (upd/newupd/new_upd.json, by id);
 * - upd/newupd/manage.php?appname=&version=  the start-up notice for that app and version
 *   (upd/newupd/manage.json: per app, the first entry whose below_version is above the version).
 * ping.txt is a plain file of the data store.
 */
package stubserver;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StartEndpoints {

    private StartEndpoints() {
    }

    static void register(Map<String, StubServer.Endpoint> endpoints) {
        endpoints.put("upd/newupd2/main_control2.php", StartEndpoints::mainControl);
        endpoints.put("upd/newupd/new_upd.php", StartEndpoints::news);
        endpoints.put("upd/newupd/manage.php", StartEndpoints::manage);
    }

    static String mainControl(File data, Map<String, String> params) throws java.io.IOException {
        String version = params.getOrDefault("version", "");
        if (!version.matches("\\d+")) return null;
        Object control = Json.read(new File(data, "upd/newupd2/main_control_v" + version + ".json"));
        if (!(control instanceof Map)) return null;
        Object ver = ((List<?>) ((Map<?, ?>) control).get("controls_ver")).get(0);
        String current = String.valueOf(((Map<?, ?>) ver).get("control"));
        if (current.equals(params.get("upd_cnt"))) return "ok";
        return Json.write(control);
    }

    static String news(File data, Map<String, String> params) throws java.io.IOException {
        Object all = Json.read(new File(data, "upd/newupd/new_upd.json"));
        if (!(all instanceof Map)) return null;
        Object item = ((Map<?, ?>) all).get(params.get("id"));
        return item == null ? null : Json.write(item);
    }

    static String manage(File data, Map<String, String> params) throws java.io.IOException {
        Object all = Json.read(new File(data, "upd/newupd/manage.json"));
        if (!(all instanceof Map)) return null;
        Object entries = ((Map<?, ?>) all).get(params.get("appname"));
        if (!(entries instanceof List)) return null;
        long version;
        try {
            version = Long.parseLong(params.getOrDefault("version", ""));
        } catch (NumberFormatException e) {
            return null;
        }
        for (Object o : (List<?>) entries) {
            Map<?, ?> entry = (Map<?, ?>) o;
            if (version < ((Number) entry.get("below_version")).longValue()) {
                Map<Object, Object> reply = new LinkedHashMap<>(entry);
                reply.remove("below_version");
                return Json.write(reply);
            }
        }
        return "{}";
    }
}
