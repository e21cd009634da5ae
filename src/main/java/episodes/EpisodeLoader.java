/*
 * Builds the request URL from its parts, fetches the reply on a single background thread, parses
 * it into EpisodeData and posts the outcome to the callback on the main thread. A generation
 * number, shared by load and the posted task, drops replies from earlier loads. cancel silences
 * the pending reply until the next load.
 */
package episodes;

import android.os.Handler;
import android.os.Looper;

import com.example.util.JsonUtils;
import com.example.util.NewManager;
import com.example.util.PhoneticMapper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.ServerItem;

/**
 * Loads one episode for the player's previous/next buttons: the api.php reply
 * ({@code current}/{@code previous}/{@code next}, or one flat episode) becomes the servers of
 * [previous, current, next] (current at index 1), the episode's name and its neighbours'
 * positions ("id") and names. Servers are built as on the detail page: video_url_1..30 that
 * contain a servers_ok fragment, named "سرفر N", with name/quality/vpn/Download/nikename from the
 * host's block in the server-method text (an empty nikename is the host name written in Arabic
 * letters, PhoneticMapper).
 */
public class EpisodeLoader {

    public interface Callback {
        void onSuccess(EpisodeData data);
        void onError(String message);
    }

    public static class EpisodeData {
        public ArrayList<ArrayList<ServerItem>> servers = new ArrayList<>();
        public String name = "";
        public int prevPosition;
        public int nextPosition;
        public String prevName = "";
        public String nextName = "";
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Cleared by every load, so cancel only affects the request in flight when it is called.
     */
    private volatile boolean cancelled;
    private volatile int generation;

    public void load(String mainLink, String api, String id, String catKey, int catId, String sectionKey,
                     String section, String serversOk, String serverMethod, Callback callback) {
        cancelled = false;
        // Each load takes a new number, and a reply whose number is no longer the latest is
        // dropped, so a quick previous-then-next shows only the second episode.
        final int gen = ++generation;
        // The parts are joined as given, with no separators or encoding added, so each key part
        // must bring its own.
        String url = mainLink + api + id + catKey + catId + sectionKey + section;
        executor.execute(() -> {
            EpisodeData data = null;
            // Stays as the error when the reply is null or blank; a thrown exception replaces it
            // with its message, or "null" when the exception has none.
            String error = "empty_result";
            try {
                String json = JsonUtils.getJSONString(url);
                if (json != null && !json.trim().isEmpty()) data = parse(new JSONObject(json), serversOk, serverMethod);
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            final EpisodeData result = data;
            final String message = error;
            main.post(() -> {
                // Checked on the main thread just before the callback, so a cancel or a newer load
                // made after the fetch still wins.
                if (cancelled || gen != generation) return;
                if (result != null) callback.onSuccess(result);
                else callback.onError(message);
            });
        });
    }

    public void cancel() {
        cancelled = true;
    }

    static EpisodeData parse(JSONObject obj, String serversOk, String serverMethod) {
        EpisodeData data = new EpisodeData();
        String[] allowed = (serversOk == null ? "" : serversOk).split(",");
        // A reply without "current" is taken as the episode itself, with no neighbours.
        JSONObject current = obj.has("current") ? obj.optJSONObject("current") : obj;
        JSONObject previous = obj.optJSONObject("previous");
        JSONObject next = obj.optJSONObject("next");
        // The three lists are always added in this order, so index 1 is the current episode even
        // when a neighbour is missing and its list is empty.
        data.servers.add(servers(previous, allowed, serverMethod));
        data.servers.add(servers(current, allowed, serverMethod));
        data.servers.add(servers(next, allowed, serverMethod));
        if (current != null) data.name = current.optString("video_title", "");
        if (previous != null) {
            // A missing neighbour leaves its position at 0 and its name empty.
            data.prevPosition = previous.optInt("id", 0);
            data.prevName = previous.optString("video_title", "");
        }
        if (next != null) {
            data.nextPosition = next.optInt("id", 0);
            data.nextName = next.optString("video_title", "");
        }
        return data;
    }

    private static ArrayList<ServerItem> servers(JSONObject episode, String[] allowed, String serverMethod) {
        ArrayList<ServerItem> list = new ArrayList<>();
        if (episode == null) return list;
        for (int i = 1; i <= 30; i++) {
            String url = episode.optString("video_url_" + i, "");
            if (!url.contains("http")) continue;
            for (String s : allowed) {
                if (!s.trim().isEmpty() && url.contains(s.trim())) {
                    // The label counts only the URLs kept so far: with video_url_1 and video_url_3
                    // allowed and video_url_2 not, the labels end in 1 and 2.
                    list.add(item(url, "سرفر " + (list.size() + 1), serverMethod));
                    break;
                }
            }
        }
        return list;
    }

    private static ServerItem item(String url, String label, String serverMethod) {
        ServerItem item = new ServerItem();
        item.setLabel(label);
        item.setUrl(url);
        try {
            String key = "\"" + NewManager.extractServerName(url) + "\"";
            int at = serverMethod.indexOf(key);
            // A host that is absent from the server-method text keeps only its label and URL, and
            // so does any failure below, such as a null serverMethod.
            if (at < 0) return item;
            String rest = serverMethod.substring(Math.max(at - 20, 0));
            // The object runs from the first '{' found from 20 characters before the quoted host
            // name to the first '}' after that brace, so the block can hold no nested object.
            rest = rest.substring(rest.indexOf("{"));
            JSONObject o = new JSONObject(rest.substring(0, rest.indexOf("}") + 1));
            item.setName(o.optString("name", ""));
            item.setQuality(o.optString("quality", ""));
            item.setVpn(o.optString("vpn", ""));
            item.setDownload(o.optString("Download", ""));
            String nickname = o.optString("nikename", "");
            item.setNickname(nickname.isEmpty() ? PhoneticMapper.transformWord(NewManager.extractServerName(url)) : nickname);
        } catch (Exception ignored) {
        }
        return item;
    }
}
