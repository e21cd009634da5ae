/*
 * Static helpers with no shared state. The string helpers turn null or blank input into "" or 0
 * instead of throwing.
 */
package helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.example.util.NewManager;

import java.util.Locale;

/** Small helpers of Pro_PlayerActivity: immersive mode, null-safe text, hosts and YouTube links. */
public class AppUtils {

    public static void applyImmersiveMode(Activity activity) {
        try {
            // Sticky immersive mode hides both system bars and lets a swipe show them only
            // briefly. The layout flags keep content laid out as if the bars were gone. Any
            // failure is ignored, leaving the bars as they were.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } catch (Exception ignored) {
        }
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** The digits of s as a number ("Ep 12" gives 12); 0 when there are none. */
    public static int toInt(String s) {
        try {
            // Non-digits are dropped before parsing, so "1.5" gives 15 and "-3" gives 3. An empty
            // or too-long digit string throws, which gives 0.
            return Integer.parseInt(nullToEmpty(s).replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The server key of a link, as the detail page keys its scores (NewManager.extractServerName:
     * "https://www.vid.example.com/e/1" gives the name part of the host); "" for no link.
     */
    public static String getHost(String url) {
        if (url == null || url.trim().isEmpty()) return "";
        return NewManager.extractServerName(url);
    }

    /** A watch, youtu.be or embed link as an autoplaying embed link; other text is kept. */
    public static String toYoutubeEmbedUrl(String url) {
        String s = nullToEmpty(url);
        String id = null;
        // The markers are tried in this order, so any text containing v= is read as a watch link.
        if (s.contains("v=")) {
            id = s.substring(s.indexOf("v=") + 2);
        } else if (s.contains("youtu.be/")) {
            id = s.substring(s.indexOf("youtu.be/") + 9);
        } else if (s.contains("/embed/")) {
            id = s.substring(s.indexOf("/embed/") + 7);
        } else if (!s.contains("/") && !s.isEmpty()) {
            id = s;
        }
        if (id == null) return s;
        // Cuts the id at the first query, fragment or path separator: "youtu.be/abc?t=5" gives
        // abc.
        id = id.split("[&?#/]")[0];
        return "https://www.youtube.com/embed/" + id + "?autoplay=1&playsinline=1";
    }

    /** The device's country code, else its language. */
    public static String getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getCountry();
    }
}
