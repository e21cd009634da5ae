/*
 * Static helpers for ROM files: a content hash that identifies a file, and a display name cleaned
 * up from its file name. Neither keeps any state.
 */
package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** File helpers of the game gallery: a ROM's checksum and its name without file-name clutter. */
public class DeviceCheck {

    /** MD5 of the file's bytes as lowercase hex; "" when the file can't be read. */
    public static String computeChecksum(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) md.update(buf, 0, n);
            StringBuilder sb = new StringBuilder();
            // %02x pads each byte to two digits, so a readable file always gives 32 characters.
            for (byte b : md.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** "Contra (U) [!].nes" becomes "Contra": drops the extension, (..) and [..] tags, underscores and extra spaces. */
    public static String normalizeName(String name) {
        String n = name;
        int slash = n.lastIndexOf('/');
        int dot = n.lastIndexOf('.');
        // The dot must come after the character that follows the last slash, so "dir/.hidden"
        // keeps its name and a dot in a folder name alone is ignored.
        if (dot > slash + 1) n = n.substring(0, dot);
        // Tags are removed before spaces are collapsed: "Contra (U) [!]" first leaves "Contra  ",
        // which the next line trims to "Contra".
        n = n.replaceAll("\\([^)]*\\)|\\[[^\\]]*\\]", "").replace('_', ' ');
        return n.replaceAll("\\s+", " ").trim();
    }
}
