/*
 * Turns a link into a Media3 source whose HTTP requests carry extra headers. It starts from the
 * header map HeadersStore keeps for that link, then sets or derives Referer, applies the user
 * agent and picks HLS or progressive from the link text. Any failure along the way yields null
 * instead of an exception.
 */
package playback;

import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import java.util.Map;

import webextract.HeadersStore;

/**
 * Builds the media source of a link with the host's headers: those the hoster page sent for it,
 * then User-Agent and Referer. With autoHeader and no referer, the link's own origin is the Referer.
 * An .m3u8 link is HLS, anything else progressive.
 */
public class MediaSourceBuilder {

    /** Null when the source cannot be built. */
    public static MediaSource build(Uri uri, String userAgent, String referer, boolean autoHeader, HeadersStore store) {
        try {
            // A null or empty link returns null before any header lookup.
            if (uri == null || uri.toString().isEmpty()) return null;
            Map<String, String> headers = store != null ? store.getHeaders(uri.toString()) : new java.util.HashMap<>();
            // An empty but non-null referer neither sets a Referer nor triggers the derived one;
            // only a null referer with autoHeader does, and the derived value is the scheme,
            // "://", the host and a trailing slash.
            if (referer != null && !referer.isEmpty()) {
                headers.put("Referer", referer);
            } else if (referer == null && autoHeader && uri.getHost() != null) {
                headers.put("Referer", uri.getScheme() + "://" + uri.getHost() + "/");
            }
            // Cross-protocol redirects are allowed, so a link that redirects between http and
            // https still loads. The header map becomes the default for every request made through
            // this factory.
            DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true)
                    .setDefaultRequestProperties(headers);
            if (userAgent != null && !userAgent.isEmpty()) factory.setUserAgent(userAgent);
            MediaItem item = MediaItem.fromUri(uri);
            // This is a substring test, so .m3u8 anywhere in the link, query included, selects
            // HLS.
            if (uri.toString().contains(".m3u8")) {
                return new HlsMediaSource.Factory(factory).createMediaSource(item);
            }
            return new ProgressiveMediaSource.Factory(factory).createMediaSource(item);
        } catch (Exception e) {
            return null;
        }
    }
}
