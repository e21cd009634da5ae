/*
 * Holds one shared server address and builds the relative path that asks for one channel's
 * articles.
 */
package config;

/** The news section's address on the server ({server}{section}), set by each news screen. */
public class ApiConfig {
    public static String baseUrl = "";

    /** The articles of one channel of a category, as a path after {@link #baseUrl}. */
    public static String buildArticlesUrl(String categoryId, String channelId) {
        // Both ids are URI-encoded, so a space or an ampersand in an id can't break the query
        // string.
        return "/get_news.php?action=articles&category=" + android.net.Uri.encode(categoryId)
                + "&channel=" + android.net.Uri.encode(channelId);
    }
}
