/*
 * Turns playlist text into absolute URLs. Both methods split on line breaks, trim each line, skip
 * blanks and lines starting with '#', and resolve the rest against baseUrl. The master parser
 * keeps a URI line only when it follows an #EXT-X-STREAM-INF tag, and labels it from that tag.
 */
package com.example.services;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads HLS playlists: the variants of a master playlist and the segments of a media playlist. */
public class M3U8Parser {

    /** Label ("720p", or the bandwidth when no resolution is given) -> absolute variant URL, in playlist order. */
    public static Map<String, String> parseMasterM3U8(String content, String baseUrl) {
        Map<String, String> qualities = new LinkedHashMap<>();
        String label = null;
        for (String line : content.split("\\r?\\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                String resolution = attribute(line, "RESOLUTION");
                // RESOLUTION=1280x720 gives "720p". Without RESOLUTION, the raw BANDWIDTH value
                // becomes the label. Two variants with the same label keep the first one's
                // position but the later URL.
                label = resolution != null ? resolution.substring(resolution.indexOf('x') + 1) + "p"
                        : attribute(line, "BANDWIDTH");
            } else if (label != null && !line.isEmpty() && !line.startsWith("#")) {
                qualities.put(label, resolve(baseUrl, line));
                label = null;
            }
        }
        return qualities;
    }

    /** The absolute URLs of a media playlist's segments, in order. */
    public static List<String> parseTSFiles(String content, String baseUrl) {
        List<String> segments = new ArrayList<>();
        for (String line : content.split("\\r?\\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                segments.add(resolve(baseUrl, line));
            }
        }
        return segments;
    }

    private static String attribute(String line, String name) {
        int at = line.indexOf(name + "=");
        if (at < 0) return null;
        String value = line.substring(at + name.length() + 1);
        // Takes the text after NAME= up to the next comma, or to the line end.
        return value.contains(",") ? value.substring(0, value.indexOf(',')) : value;
    }

    private static String resolve(String baseUrl, String ref) {
        // URI.create throws IllegalArgumentException for a malformed baseUrl.
        return java.net.URI.create(baseUrl).resolve(ref).toString();
    }
}
