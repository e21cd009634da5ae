/*
 * start fetches the feed text on a new background thread, converts it with toArticles and posts
 * exactly one callback through the activity's UI thread. cancel only sets a flag that the posted
 * callback checks, so the fetch and parse still run to the end but the listener is not called.
 * toArticles walks the XML with a pull parser, starts each item from the defaults of article,
 * fills it through read and stamps the channel image on every item last. A null or empty feed
 * yields onFailure("empty feed"), and a parse error yields onFailure with the exception's text.
 */
package o7;

import android.app.Activity;
import android.text.Html;
import android.util.Xml;

import com.example.util.JsonUtils;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a "client_rss" news channel on the device: fetches the channel's RSS feed and hands on
 * its items in the shape of the server's articles answer ({"success":true,"data":[...]}), so
 * that the articles screen reads both alike. The listener is called on the UI thread, unless
 * cancelled.
 */
public class ArticlesLoader {

    public interface ArticlesLoadListener {
        void onSuccess(String json);

        void onFailure(String error);
    }

    private final Activity activity;
    private final String rssUrl;
    private final String channelId;
    private final String channelName;
    private final String categoryId;
    /**
     * Set by cancel and read inside the UI-thread callback; nothing resets it, so a later start
     * call also delivers nothing.
     */
    private volatile boolean cancelled;

    public ArticlesLoader(Activity activity, String rssUrl, String channelId, String channelName, String categoryId) {
        this.activity = activity;
        this.rssUrl = rssUrl;
        this.channelId = channelId;
        this.channelName = channelName;
        this.categoryId = categoryId;
    }

    public void start(ArticlesLoadListener listener) {
        new Thread(() -> {
            String feed = JsonUtils.getJSONString(rssUrl);
            String json = null;
            // This default message covers both a null and an empty feed; it is replaced only when
            // parsing throws, and it is ignored when json is built.
            String error = "empty feed";
            if (feed != null && !feed.isEmpty()) {
                try {
                    json = toArticles(feed);
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
            }
            // Copied into new locals because the lambda can capture only effectively final
            // variables, and json and error are reassigned above.
            String result = json;
            String failure = error;
            activity.runOnUiThread(() -> {
                if (cancelled) return;
                if (result != null) listener.onSuccess(result);
                else listener.onFailure(failure);
            });
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }

    /** The feed's items as the server's articles: title, text, image, date, link and source. */
    String toArticles(String feed) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // Namespaces are off, so prefixed tags such as media:content keep their full name in
        // getName and can match the cases in read.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(feed));
        JSONArray data = new JSONArray();
        JSONObject item = null;
        String channelImage = "";
        boolean inImage = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String tag = parser.getName();
            if (event == XmlPullParser.START_TAG) {
                if ("item".equals(tag)) {
                    // The index is the count of items already finished, so ids run channelId-0,
                    // channelId-1 and so on, until a guid tag replaces one.
                    item = article(data.length());
                } else if ("image".equals(tag) && item == null) {
                    inImage = true;
                } else if ("url".equals(tag) && inImage) {
                    // nextText moves the parser to the url end tag; a later url inside the same
                    // image block overwrites this value.
                    channelImage = parser.nextText().trim();
                } else if (item != null) {
                    read(parser, tag, item);
                }
            } else if (event == XmlPullParser.END_TAG) {
                // The null check drops an item end tag that had no matching start.
                if ("item".equals(tag) && item != null) {
                    data.put(item);
                    item = null;
                } else if ("image".equals(tag)) {
                    inImage = false;
                }
            }
        }
        // Done after the loop because the channel image can come after the items in the feed.
        for (int i = 0; i < data.length(); i++) data.getJSONObject(i).put("channel_image", channelImage);
        return new JSONObject().put("success", true).put("data", data).toString();
    }

    private JSONObject article(int index) throws Exception {
        return new JSONObject().put("id", channelId + "-" + index).put("title", "").put("content", "")
                .put("image", "").put("video", "").put("datetime", "").put("time_ago", "")
                .put("message_url", "").put("views", "").put("category", categoryId)
                .put("channel", channelId).put("channel_name", channelName).put("is_breaking", false);
    }

    /**
     * Text fields are trimmed, and description is HTML, so it is rendered to plain text first.
     * Media tags carry their URL in attributes: a video type fills video, with the last one
     * winning, while any other type fills image only while it is still empty, so the first image
     * is kept. A media tag without a url attribute changes nothing.
     */
    private static void read(XmlPullParser parser, String tag, JSONObject item) throws Exception {
        switch (tag) {
            case "title":
                item.put("title", parser.nextText().trim());
                break;
            case "description":
                item.put("content", Html.fromHtml(parser.nextText(), Html.FROM_HTML_MODE_LEGACY).toString().trim());
                break;
            case "link":
                item.put("message_url", parser.nextText().trim());
                break;
            case "guid":
                item.put("id", parser.nextText().trim());
                break;
            case "pubDate":
                item.put("datetime", parser.nextText().trim());
                break;
            case "enclosure":
            case "media:content":
            case "media:thumbnail":
                String url = parser.getAttributeValue(null, "url");
                String type = parser.getAttributeValue(null, "type");
                if (url == null) break;
                if (type != null && type.startsWith("video")) item.put("video", url);
                else if (item.getString("image").isEmpty()) item.put("image", url);
                break;
            default:
                break;
        }
    }
}
