/*
 * Fetches pages over HttpURLConnection and pulls values out of them with the text rules of a
 * host's config string. buildRequest sends one GET with a fixed desktop user agent and an optional
 * header and cookie, and returns the body, or null on failure. The extract methods then apply
 * LEFT(*)RIGHT rules, picked from the method string by position or by #LinkN# marker, and the
 * setting readers take %name%value% fields for a WebView. All state is in the arguments, and the
 * one-line methods delegate to a single implementation each.
 */
package app.videolist;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Turns a host's server-config rules ("MethodString" of servers2.php) into requests and links for
 * the players (X_/Z_PlayerActivity) and Download_direct.
 * <p>
 * Rule grammar (the parts that the callers do not cut out themselves):
 * <ul>
 * <li>An extraction rule is {@code LEFT(*)RIGHT}: the text after the first LEFT up to the next
 * RIGHT (to the end when RIGHT is empty). JSON's {@code \/} and HTML's {@code &amp;} are undone.
 * A rule without {@code (*)} is a fixed value. Nothing found gives "".</li>
 * <li>A method string holds its rules after {@code ^*N*^} step markers, separated by
 * {@code #LinkN#} markers: the link of a step is read with its first rule, a ^*2*^ step's next
 * URL with the rule after {@code #Link1#}, a header/cookie pair with the rules after
 * {@code #Link1#} and {@code #Link2#}.</li>
 * <li>WebView settings are {@code %name%value%}: {@code %referer%R%} (R or "id" = the page),
 * {@code %block%a,b%} (URL parts to block), {@code %click%ID,CLASS%} (element id and class to click;
 * either may be empty), {@code %media%a,b%} (URL parts of the media resource; default .m3u8/.mp4).</li>
 * <li>{@code @F0@RULE@} rebuilds a found link with RULE (an extraction rule, or empty for the link
 * itself); the decode key is a table of {@code from=>to} replacements, one a line or split by
 * {@code ;}, applied to the result. Level links of ^*6*^ use the same rule form.</li>
 * </ul>
 */
public class LinkParser {

    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/80.0.3987.149 Safari/537.36";
    private static final String CAPTURE = "(*)";

    /** Fetches url with the host's header (p1: p2) and cookie (c1=c2); with flag, also the
     *  extracted pair (key: value, or value as a cookie when key is empty). {user agent, body}. */
    public static String[] buildRequest(String url, String p1, String p2, String c1, String c2,
                                        boolean flag, String key, String value) {
        // Index 0 always holds the user agent, so a caller can hand the same one to a WebView or
        // player. Index 1 is null only when the request throws.
        String[] result = {USER_AGENT, null};
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read timeouts are 15 s each. This is blocking I/O, and Android forbids
            // it on the main thread.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("User-Agent", USER_AGENT);
            // A header name of null, "", "0" or "no" counts as unset. Its value may be empty but
            // not null.
            if (isSet(p1) && p2 != null) {
                conn.setRequestProperty(p1, p2);
            }
            // The cookie is c1=c2, just c1 when c2 is unset, or nothing. For example, c1 "sid" and
            // c2 "42" give "sid=42".
            String cookie = isSet(c1) ? (isSet(c2) ? c1 + "=" + c2 : c1) : "";
            if (flag && isSet(value)) {
                if (isSet(key)) {
                    conn.setRequestProperty(key, value);
                } else {
                    // With no key, the extracted value is appended as one more cookie, so "sid=42"
                    // and "tok=abc" become "sid=42; tok=abc".
                    cookie = cookie.isEmpty() ? value : cookie + "; " + value;
                }
            }
            if (!cookie.isEmpty()) {
                conn.setRequestProperty("Cookie", cookie);
            }
            // getResponseCode sends the request. For 400 and above the body comes from the error
            // stream, which can be null and then reads as "".
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : read(in);
            if (code >= 400 && body.isEmpty()) {
                // An error with an empty body becomes the status line, such as "403 Forbidden", so
                // the caller gets text rather than "".
                body = code + " " + conn.getResponseMessage();
            }
            result[1] = body;
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime failure, a malformed URL included, leaves the body null. That is
            // how a caller tells a failed fetch from an empty page.
            result[1] = null;
        } finally {
            if (conn != null) {
                // disconnect runs on every path, so the connection is released even when reading
                // failed.
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Same request as buildRequest; fetchPage below is another name for it too.
     */
    public static String[] requestPage(String url, String p1, String p2, String c1, String c2,
                                       boolean flag, String key, String value) {
        return buildRequest(url, p1, p2, c1, c2, flag, key, value);
    }

    public static String[] fetchPage(String url, String p1, String p2, String c1, String c2,
                                     boolean flag, String key, String value) {
        return buildRequest(url, p1, p2, c1, c2, flag, key, value);
    }

    /** The link of a step: the method's first rule applied to body. */
    public static String extractLink(String body, String method) {
        // firstRule drops the ^*N*^ markers and takes the first non-empty piece between #LinkN#
        // markers. A null method gives a null rule, which extract turns into "".
        return extract(body, firstRule(method));
    }

    /** Same as extractLink; for a ^*2*^ method its first rule is the #Link1# one (the next URL). */
    public static String extractValue(String body, String method) {
        return extractLink(body, method);
    }

    /** The next URL of a ^*2*^ step: the rule after #Link1#. */
    public static String extractSuffix(String body, String method) {
        String rule = ruleAfter(method, "#Link1#");
        // Without #Link1# this falls back to the first rule and so returns what extractLink would.
        return extract(body, rule != null ? rule : firstRule(method));
    }

    public static String extractSecondLink(String body, String method) {
        return extractSuffix(body, method);
    }

    /** {first, second}: the values of the rules after #Link1# and #Link2#. */
    public static String[] extractTokens(String body, String method) {
        // A missing marker gives a null rule and so "" on that side. For example, method
        // "^*3*^X#Link1#h:(*);#Link2#c=(*);" over body "h:ab;c=cd;" gives {"ab", "cd"}.
        return new String[]{extract(body, ruleAfter(method, "#Link1#")), extract(body, ruleAfter(method, "#Link2#"))};
    }

    public static String[] splitCookieSpec(String body, String method) {
        return extractTokens(body, method);
    }

    /** Applies rule (after "@F0@" if present) to text, then the decode key's replacements. */
    public static String buildLinkUrl(String text, String decodeKey, String rule) {
        if (text == null) {
            return "";
        }
        String r = rule == null ? "" : rule;
        // The "@F0@" prefix is cut off and the rule ends at the next "@". So "@F0@id=(*)&@"
        // becomes "id=(*)&", and "@F0@@" becomes "", which keeps the text itself.
        if (r.startsWith("@F0@")) {
            r = r.substring(4);
            if (r.contains("@")) {
                r = r.substring(0, r.indexOf("@"));
            }
        }
        // A non-empty rule without (*) returns the rule itself in place of the text.
        String value = r.isEmpty() ? text : extract(text, r);
        if (decodeKey != null) {
            // Pairs are split on ";" or a newline, then trimmed and applied in order over the
            // whole value, so a later pair also rewrites what an earlier one produced. A pair with
            // no "=>", or with nothing before it, is skipped. For example, key "a=>b;b=>c" turns
            // "a" into "c".
            for (String pair : decodeKey.split("[;\\n]")) {
                int sep = pair.indexOf("=>");
                if (sep > 0) {
                    value = value.replace(pair.substring(0, sep).trim(), pair.substring(sep + 2).trim());
                }
            }
        }
        return value;
    }

    public static String decode(String text, String decodeKey, String rule) {
        return buildLinkUrl(text, decodeKey, rule);
    }

    public static String buildUrl(String text, String decodeKey, String rule) {
        return buildLinkUrl(text, decodeKey, rule);
    }

    /** Whether a resource the page loads is the media: it holds a %media% part (default .m3u8/.mp4). */
    public static boolean matchesLinkRule(String url, String method) {
        if (url == null) {
            return false;
        }
        String media = setting(method, "media");
        // A %media% list replaces the defaults entirely. Empty parts, as in "a,,b", are skipped so
        // they do not match every URL.
        String[] parts = media != null ? media.split(",") : new String[]{".m3u8", ".mp4"};
        for (String part : parts) {
            if (!part.isEmpty() && url.contains(part)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesVideo(String url, String method) {
        return matchesLinkRule(url, method);
    }

    public static boolean matchesPattern(String url, String method) {
        return matchesLinkRule(url, method);
    }

    /** The %referer% value ("id" stands for the page URL); "" when there is none. */
    public static String getReferer(String method) {
        // setting returns null for an absent tag, which becomes "" here. Callers resolve the "id"
        // placeholder themselves.
        String referer = setting(method, "referer");
        return referer == null ? "" : referer;
    }

    public static String refererFor(String method) {
        return getReferer(method);
    }

    /** {element id, class name} to click from %click%ID,CLASS%; "" where none. */
    public static String[] getTargetIds(String method) {
        String[] targets = {"", ""};
        String click = setting(method, "click");
        if (click != null) {
            // The -1 limit keeps an empty trailing part, so "%click%btn,%" gives {"btn", ""} and
            // "%click%,play%" gives {"", "play"}.
            String[] parts = click.split(",", -1);
            targets[0] = parts[0].trim();
            targets[1] = parts.length > 1 ? parts[1].trim() : "";
        }
        return targets;
    }

    public static String[] clickTargets(String method) {
        return getTargetIds(method);
    }

    public static String[] getClickTargets(String method) {
        return getTargetIds(method);
    }

    /** The URL parts listed by %block%a,b%. */
    public static ArrayList<String> getBlockedHosts(String method) {
        ArrayList<String> hosts = new ArrayList<>();
        String block = setting(method, "block");
        if (block != null) {
            // Parts are trimmed and blanks dropped, so "%block%ads, track ,%" gives [ads, track].
            for (String part : block.split(",")) {
                if (!part.trim().isEmpty()) {
                    hosts.add(part.trim());
                }
            }
        }
        return hosts;
    }

    public static ArrayList<String> blockList(String method) {
        return getBlockedHosts(method);
    }

    public static ArrayList<String> getBlockList(String method) {
        return getBlockedHosts(method);
    }

    // An extraction rule LEFT(*)RIGHT applied to body; a rule without (*) is its own value.
    public static String extract(String body, String rule) {
        if (rule == null) {
            return "";
        }
        // A rule without (*) comes back as it is, even when body is null, so fixed values survive
        // a failed fetch.
        int cap = rule.indexOf(CAPTURE);
        if (cap < 0) {
            return rule;
        }
        if (body == null) {
            return "";
        }
        String left = rule.substring(0, cap);
        String right = rule.substring(cap + CAPTURE.length());
        // An empty LEFT starts at the beginning of the body. Otherwise only the first occurrence
        // of LEFT counts.
        int start = left.isEmpty() ? 0 : body.indexOf(left);
        if (start < 0) {
            return "";
        }
        start += left.length();
        // RIGHT is searched from the end of LEFT, so any earlier RIGHT is ignored. For example,
        // rule src='(*)' over <a src='x.m3u8'> gives x.m3u8.
        int end = right.isEmpty() ? body.length() : body.indexOf(right, start);
        if (end < 0) {
            return "";
        }
        return body.substring(start, end).trim().replace("\\/", "/").replace("&amp;", "&");
    }

    // The first non-empty rule of a method string, step markers dropped.
    private static String firstRule(String method) {
        if (method == null) {
            return null;
        }
        // The regex removes every ^*digit*^ marker, one digit only, before splitting. So
        // "^*1*^A(*)B#Link1#C" gives "A(*)B".
        for (String rule : method.replaceAll("\\^\\*\\d\\*\\^", "").split("#Link\\d#")) {
            if (!rule.isEmpty()) {
                return rule;
            }
        }
        return null;
    }

    // The rule after marker, up to the next #LinkN# marker; null when the marker is absent.
    private static String ruleAfter(String method, String marker) {
        if (method == null || !method.contains(marker)) {
            return null;
        }
        // The rule runs to the next #LinkN# or to the end. The -1 limit matters when only markers
        // follow: "#Link2#" split without it yields an empty array, and [0] would throw.
        return method.substring(method.indexOf(marker) + marker.length()).split("#Link\\d#", -1)[0];
    }

    // The value of %name%value% in method; null when the setting is absent.
    private static String setting(String method, String name) {
        String tag = "%" + name + "%";
        if (method == null || !method.contains(tag)) {
            return null;
        }
        String rest = method.substring(method.indexOf(tag) + tag.length());
        // Only the first occurrence of the tag is read. Its value runs to the next % or the end,
        // so a value cannot itself contain %.
        return rest.contains("%") ? rest.substring(0, rest.indexOf("%")) : rest;
    }

    private static boolean isSet(String s) {
        // null, "", "0" and "no" all count as unset.
        return s != null && !s.isEmpty() && !s.equals("0") && !s.equals("no");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        // The bytes are collected first and decoded as UTF-8 once, so a multi-byte character split
        // across reads stays whole. The response's declared charset is not consulted.
        return out.toString("UTF-8");
    }
}
