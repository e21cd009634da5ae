/*
 * Maps each link to a copy of its request headers. The object's lock lets the WebView's request
 * thread and the UI share it, and both storing and reading copy the map.
 */
package webextract;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Request headers the hoster page sent with each link it loaded, kept to replay them for playback and cast. */
public class HeadersStore {

    private final Map<String, Map<String, String>> byUrl = new HashMap<>();

    public synchronized void put(String url, Map<String, String> headers) {
        // Null url or headers are ignored; a second put for the same url replaces the first.
        if (url != null && headers != null) byUrl.put(url, new LinkedHashMap<>(headers));
    }

    /** The headers stored for url (empty when none). */
    public synchronized Map<String, String> getHeaders(String url) {
        Map<String, String> h = url == null ? null : byUrl.get(url);
        return h == null ? new LinkedHashMap<>() : new LinkedHashMap<>(h);
    }

    public synchronized void clear() {
        byUrl.clear();
    }
}
