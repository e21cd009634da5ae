/*
 * Splits scraped HTML into records by a pipe-separated rule. pieces cuts the text at every
 * occurrence of the rule's first part and extracts one value per remaining part. parse turns those
 * values into name and link maps and cleans the name with plain. All methods are static and keep
 * no state.
 */
package c8;

import app.videolist.LinkParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a poet's page into its poems by the server's list rule (the "#methodPoem#" part of the
 * poems' MethodString). A rule is {@code ITEM|NAME|LINK}: the page is cut at each occurrence of
 * the text ITEM, and NAME and LINK are extraction rules ({@code LEFT(*)RIGHT}, as in
 * {@link LinkParser}) read from each piece. Also used for a poem's lines (parsing.PoemParser2).
 */
public class PoemParser {

    /** One HashMap per poem, with "name" (plain text) and "link". */
    public static List parse(String method, String text) {
        List<HashMap<String, String>> poems = new ArrayList<>();
        for (String[] fields : pieces(method, text)) {
            HashMap<String, String> poem = new HashMap<>();
            poem.put("name", plain(fields[0]));
            poem.put("link", fields.length > 1 ? fields[1] : "");
            poems.add(poem);
        }
        return poems;
    }

    /** For each piece of text after an ITEM marker, the values of the rule's other parts. */
    public static List<String[]> pieces(String method, String text) {
        List<String[]> result = new ArrayList<>();
        if (method == null || text == null) return result;
        String[] parts = method.split("\\|", -1);
        // With no NAME part, or with an empty ITEM, there is nothing to cut by, so the result is
        // empty.
        if (parts.length < 2 || parts[0].isEmpty()) return result;
        int start = text.indexOf(parts[0]);
        while (start >= 0) {
            int from = start + parts[0].length();
            int next = text.indexOf(parts[0], from);
            // Text before the first ITEM is dropped, and the last piece runs to the end: for rule
            // "<li>|N|L" and text "x<li>a<li>b", the pieces are "a" and "b".
            String piece = text.substring(from, next < 0 ? text.length() : next);
            String[] fields = new String[parts.length - 1];
            for (int i = 1; i < parts.length; i++) fields[i - 1] = LinkParser.extract(piece, parts[i]);
            result.add(fields);
            start = next;
        }
        return result;
    }

    /** HTML to plain text: line breaks for br, p and li, no tags, the common entities undone. */
    public static String plain(String html) {
        if (html == null) return "";
        // The case-insensitive flag covers only the break tags. The second pattern strips any
        // remaining tag, and </div> also becomes a line break.
        String s = html.replaceAll("(?i)<br\\s*/?>|</p>|</li>|</div>", "\n").replaceAll("<[^>]*>", "");
        // &amp; is undone last, so "&amp;lt;" becomes "&lt;" rather than "<".
        s = s.replace("&nbsp;", " ").replace("&quot;", "\"").replace("&#39;", "'")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        StringBuilder out = new StringBuilder();
        for (String line : s.split("\n")) {
            // Lines are trimmed and blank ones dropped: "<p> A </p><br/>B" gives A, a newline,
            // then B.
            if (!line.trim().isEmpty()) out.append(out.length() > 0 ? "\n" : "").append(line.trim());
        }
        return out.toString();
    }
}
