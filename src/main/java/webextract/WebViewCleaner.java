/*
 * Tears down a WebView: detaches it from its parent, removes its child views and destroys it,
 * swallowing any Exception so teardown doesn't throw.
 */
package webextract;

import android.view.ViewGroup;
import android.webkit.WebView;

/** Takes a WebView out of its parent and destroys it; null is ignored. */
public class WebViewCleaner {

    public static void destroy(WebView webView) {
        if (webView == null) return;
        try {
            if (webView.getParent() instanceof ViewGroup) ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception ignored) {
        }
    }
}
