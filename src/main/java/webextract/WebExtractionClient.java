/*
 * Watches a WebView's navigation and requests to catch a media link, and reports the result to the
 * Listener exactly once, guarded by the done flag. The first onPageStarted arms the timeout.
 * Intercepted requests, and a background fetch of each finished page, go through found(), which
 * wins the flag, cancels the timeout and posts onLinkFound to the main thread. stop() sets the
 * flag so later events are ignored; apkCount and httpCount only feed the timeout report.
 */
package webextract;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.videolist.LinkParser;

/**
 * Finds the media link of a hoster page loaded in a WebView. Rules come from the host's
 * MethodString (grammar in app.videolist.LinkParser): a resource the page requests is the media
 * when it holds a %media% part (default .m3u8/.mp4); a finished page's HTML is also searched for
 * such a link. Requests to %block% parts and .apk downloads are answered empty. The found link
 * passes the decode key's replacements, its request headers are kept in the HeadersStore, and the
 * listener hears of it once. With no link within the timeout the listener hears onTimeout.
 */
public class WebExtractionClient extends WebViewClient {

    public interface Listener {
        void onLinkFound(String url, String referer);
        void onNavigationStarted();
        void onOverlayPersisting();
        void onTimeout(String url, int apkCount, int httpCount);
        void onApkBlocked(String reason, String pageUrl);
        void onTabOpenRequested();
    }

    /**
     * Counted from the first page start, not restarted by later navigations.
     */
    private static final long TIMEOUT_MS = 25000;
    /**
     * Matches http(s) links in page text, including ones whose slashes are escaped with
     * backslashes as in JSON; findInPage unescapes them.
     */
    private static final Pattern LINK = Pattern.compile("https?:(?:\\\\?/){2}[^\"'\\s<>]+");

    private final String methodString;
    private final String decode;
    private final HeadersStore headersStore;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by whichever comes first of found, the timeout or stop; once set, no other outcome is
     * reported.
     */
    private final AtomicBoolean done = new AtomicBoolean(false);
    private String pageUrl = "";
    /**
     * Totals since construction, passed to onTimeout to describe what the page requested.
     */
    private int apkCount, httpCount;
    private final Runnable timeout = () -> {
        if (done.compareAndSet(false, true)) listenerTimeout();
    };

    public WebExtractionClient(String methodString, String decode, HeadersStore headersStore, Listener listener) {
        this.methodString = methodString == null ? "" : methodString;
        this.decode = decode;
        this.headersStore = headersStore;
        this.listener = listener;
    }

    /** JavaScript and storage on, autoplay allowed, the given User-Agent. */
    public static void configureSettings(Activity activity, WebSettings settings, String methodString, String userAgent) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Pages can't open windows by themselves and multiple windows are off, so popups stay
        // inside this WebView.
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(false);
        if (userAgent != null && !userAgent.isEmpty()) settings.setUserAgentString(userAgent);
    }

    /** No callbacks after this. */
    public void stop() {
        done.set(true);
        handler.removeCallbacks(timeout);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (done.get()) return;
        // An empty pageUrl marks the very first start, which arms the timeout; every later start
        // is a navigation that the listener hears of.
        if (pageUrl.isEmpty()) {
            handler.postDelayed(timeout, TIMEOUT_MS);
        } else {
            listener.onNavigationStarted();
        }
        pageUrl = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // An .apk navigation is counted and cancelled; a subframe navigation is cancelled and
        // reported as a tab request; main-frame loads go ahead.
        if (isApk(url)) {
            apkCount++;
            listener.onApkBlocked("apk", pageUrl);
            return true;
        }
        if (!request.isForMainFrame()) {
            listener.onTabOpenRequested();
            return true;
        }
        return false;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // Runs off the main thread for every resource. A matching media request calls found with a
        // copy of its headers and still loads normally, because null is returned.
        if (url.startsWith("http")) httpCount++;
        if (isApk(url) || isBlocked(url)) {
            if (isApk(url)) apkCount++;
            // Blocked and .apk resources get an empty text/plain response instead of loading.
            return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
        }
        if (LinkParser.matchesLinkRule(url, methodString)) {
            Map<String, String> headers = new HashMap<>(request.getRequestHeaders());
            found(url, headers);
        }
        return null;
    }

    /** The page's own HTML is searched for a media link, once the page has loaded. */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (done.get() || url == null || !url.startsWith("http")) return;
        // The HTML is fetched again through LinkParser.fetchPage on its own thread so no network
        // work runs on the main thread; element 1 of the result is searched, and the page URL
        // becomes the Referer.
        new Thread(() -> {
            String[] page = LinkParser.fetchPage(url, "", "", "", "", false, "", "");
            String link = findInPage(page[1]);
            if (link != null) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", url);
                found(link, headers);
            }
        }).start();
    }

    /** The first link in html that is the media by the host's rules; null when there is none. */
    String findInPage(String html) {
        if (html == null) return null;
        Matcher m = LINK.matcher(html);
        while (m.find()) {
            // Escaped slashes are undone first so that link rules and blocked parts match the
            // plain link.
            String link = m.group().replace("\\/", "/");
            if (LinkParser.matchesLinkRule(link, methodString) && !isBlocked(link)) return link;
        }
        return null;
    }

    private void found(String url, Map<String, String> headers) {
        // Only the first caller gets past this; a later match, even from another thread, is
        // dropped.
        if (!done.compareAndSet(false, true)) return;
        handler.removeCallbacks(timeout);
        // With a decode key the link is rewritten by LinkParser.buildLinkUrl, and the headers are
        // stored under the rewritten link, so lookups must use that form.
        String link = decode == null || decode.isEmpty() ? url : LinkParser.buildLinkUrl(url, decode, "");
        String referer = headers.get("Referer");
        // A request without a Referer header gets the current page URL instead.
        if (referer == null) referer = pageUrl;
        headersStore.put(link, headers);
        final String ref = referer;
        // Posted because found may run on the request or fetch thread, and this way the listener
        // runs on the main thread.
        handler.post(() -> listener.onLinkFound(link, ref));
    }

    private void listenerTimeout() {
        listener.onTimeout(pageUrl, apkCount, httpCount);
    }

    private boolean isBlocked(String url) {
        for (String part : LinkParser.getBlockedHosts(methodString)) {
            if (url.contains(part)) return true;
        }
        return false;
    }

    private static boolean isApk(String url) {
        // Query and fragment are cut off and case is ignored, so a.APK?x=1 counts as an apk.
        String path = url.split("[?#]")[0].toLowerCase();
        return path.endsWith(".apk");
    }
}
