/*
 * Tests each part Pro_PlayerActivity is built from, against the stub server and with the values
 * the activity hands them. NewManager and EpisodeLoader supply server lists and episode
 * neighbours, and ServerScoringManager orders servers. WebExtractionClient finds streams in hoster
 * pages and MediaSourceBuilder sends headers. ErrorClassifier drives failover, QualityManager
 * picks variants and SwitchingOverlay prompts server switches. Async results land in one-element
 * arrays polled with ProgramStart.idleUntil, and error callbacks throw AssertionError so a wrong
 * path fails at once.
 */
package com.galrino.cimodrama.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.example.util.NewManager;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.ProgramStart;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import episodes.EpisodeLoader;
import helpers.AppUtils;
import playback.ErrorClassifier;
import playback.MediaSourceBuilder;
import playback.QualityManager;
import playerui.ServersAdapter;
import playerui.SwitchingOverlay;
import stats.ServerScoringManager;
import stubserver.StubServer;
import webextract.HeadersStore;
import webextract.WebExtractionClient;

/**
 * Pro_PlayerActivity closes at once on this build (its signature check, ProVideoPlayTest), so its
 * jobs are tested behind the check: each part through the calls the activity makes, against
 * stubs/server, with the values the activity hands them.
 */
@RunWith(RobolectricTestRunner.class)
@UnstableApi
public class ProPlayerPartsTest {

    /**
     * The part before @ is URI user info, so the page is fetched from localhost:8765; the same
     * string also serves as the Referer the activity would send.
     */
    private static final String PAGE = "http://vidfast.com@localhost:8765/pro/embed.php?v=bahr1";
    private static final String UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64)";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void episodeLoaderLoadsTheNextEpisodesServersAndNeighbours() throws Exception {
        ProgramStart.run();
        // Raising servers1 from 1 to 4 in the stub data shows that loadServers_ok stores the value
        // it fetched, as servers_ok_uv.
        StubServer.editData("pro/api.json", s -> s.replace("\"servers1\": \"1\"", "\"servers1\": \"4\""));
        String[] ok = new String[1], method = new String[1], sport = new String[1], update = new String[1];
        NewManager.loadServers_ok(app(), null, callback(ok));
        NewManager.loadServers(app(), null, callback(method));
        NewManager.loadServers_sport(app(), null, callback(sport));
        NewManager.loadUpdateInfo(app(), null, 2, new NewManager.UpdateInfoCallback() {
            @Override public void onSuccess(String json) { update[0] = json; }
            @Override public void onError(String error) { throw new AssertionError(error); }
        });
        // The four loads run concurrently, and the test waits until all four callbacks have stored
        // a result.
        ProgramStart.idleUntil(() -> ok[0] != null && method[0] != null && sport[0] != null && update[0] != null);
        android.content.SharedPreferences prefs = app().getSharedPreferences("cimodrama_prefs", 0);
        assertEquals("4", prefs.getString("servers_ok_uv", ""));
        // The sport value comes from data the edit did not touch, so it stays 1.
        assertEquals("1", prefs.getString("servers_uv_sport", ""));
        assertEquals(2, com.galrino.cimodrama.update.UpdateJsonParser.parse(update[0]).getLatestVersion());

        EpisodeLoader.EpisodeData[] got = new EpisodeLoader.EpisodeData[1];
        // The request URL is given in pieces: base, API path, episode id 12, cat id 5 and section,
        // together with the ok and method server texts just loaded.
        new EpisodeLoader().load(Main0Activity.baseUrl, "v7/upd/api.php?id=", "12", "&cat_id=", 5, "&section=",
                "series/bahr", ok[0], method[0], new EpisodeLoader.Callback() {
                    @Override public void onSuccess(EpisodeLoader.EpisodeData data) { got[0] = data; }
                    @Override public void onError(String message) { throw new AssertionError(message); }
                });
        ProgramStart.idleUntil(() -> got[0] != null);
        assertEquals("البحر - الحلقة 2", got[0].name);
        // Episode 12 gives neighbours 11 and 13, and the loader also reports the next episode's
        // name.
        assertEquals(11, got[0].prevPosition);
        assertEquals(13, got[0].nextPosition);
        assertEquals("البحر - الحلقة 3", got[0].nextName);
        assertEquals(3, got[0].servers.size());
        List<String> names = new ArrayList<>();
        // Each server is read as its full name and promo joined by |, in the order the loader
        // gives them.
        for (model.ServerItem s : got[0].servers.get(1)) names.add(s.getFullName() + "|" + s.getPromo());
        assertEquals(Arrays.asList("فيد فاست|1080p", "سيني|720p", "ستريمو|480p"), names);
        // the next episode's servers ride along for the player's next button
        assertEquals(1, got[0].servers.get(2).size());
    }

    private static NewManager.ServersCallback callback(String[] into) {
        return new NewManager.ServersCallback() {
            @Override public void onSuccess(String result) { into[0] = result; }
            @Override public void onError(String error) { throw new AssertionError(error); }
        };
    }

    @Test
    public void scoringOrdersServersByRecordedResultsWithTheLastGoodHostFirst() {
        // Scores are kept per host; one failure and one success are recorded before sorting, and
        // cinehd gets neither.
        ServerScoringManager scoring = new ServerScoringManager(app(), FirebaseAnalytics.getInstance(app()));
        List<ServersAdapter.ServerEntry> list = new ArrayList<>();
        for (String host : new String[]{"vidfast", "cinehd", "streamo"}) {
            ServersAdapter.ServerEntry e = new ServersAdapter.ServerEntry(host, "http://" + host + ".com@localhost:8765/x", "");
            e.host = AppUtils.getHost(e.url);
            list.add(e);
        }
        assertEquals("vidfast", list.get(0).host);
        scoring.recordFailure("vidfast", "EG", "البحر", "HTTP_DEAD_LINK / HTTP 404");
        // The success is recorded with a start time 800 ms in the past, so it carries a load time.
        scoring.recordSuccess("streamo", System.currentTimeMillis() - 800, "EG", "البحر");

        scoring.sortByScore(list, "", e -> e.host);
        // With no last good host, the host with a success rises to the top, the untouched host
        // stays in the middle and the failed host sinks: streamo, cinehd, vidfast.
        assertEquals(Arrays.asList("streamo", "cinehd", "vidfast"), hosts(list));
        scoring.sortByScore(list, "vidfast", e -> e.host);
        // Naming vidfast as the last good host puts it first, even though it has a recorded
        // failure.
        assertEquals("vidfast", list.get(0).host);
    }

    private static List<String> hosts(List<ServersAdapter.ServerEntry> list) {
        List<String> out = new ArrayList<>();
        for (ServersAdapter.ServerEntry e : list) out.add(e.host);
        return out;
    }

    @Test
    public void webExtractionFindsTheStreamInTheHosterPageAndKeepsItsReferer() throws Exception {
        StubServer.ensureRunning();
        HeadersStore store = new HeadersStore();
        String[] found = new String[1];
        List<String> blocked = new ArrayList<>();
        // As the asserts show, the rule string makes the client report .m3u8 links and block
        // ads.example; the listener records the found link and the blocked reasons.
        WebExtractionClient client = new WebExtractionClient("%media%.m3u8%%block%ads.example%", "", store,
                new Listener(found, blocked));
        WebView web = new WebView(app());
        // A blocked sub-resource is answered with a non-null replacement response instead of being
        // loaded.
        assertNotNull(client.shouldInterceptRequest(web, request("http://ads.example/pop.js", false)));
        // A main-frame navigation to an .apk on a blocked host is cancelled, and the block is
        // reported with reason apk.
        assertTrue(client.shouldOverrideUrlLoading(web, request("http://ads.example/setup.apk", true)));
        assertEquals(Collections.singletonList("apk"), blocked);

        client.onPageStarted(web, PAGE, null);
        // Robolectric's WebView runs no page, so the client is driven by hand; page start and
        // finish trigger its own work, and the found link arrives later.
        client.onPageFinished(web, PAGE);
        ProgramStart.idleUntil(() -> found[0] != null);
        assertEquals(StubServer.BASE + "pro/stream.m3u8?v=bahr1", found[0]);
        // The found link's headers are stored under that link, with the hoster page as Referer, so
        // the media source can reuse them.
        assertEquals(PAGE, store.getHeaders(found[0]).get("Referer"));
    }

    private static final class Listener implements WebExtractionClient.Listener {
        final String[] found;
        final List<String> blocked;

        Listener(String[] found, List<String> blocked) {
            this.found = found;
            this.blocked = blocked;
        }

        @Override public void onLinkFound(String url, String referer) { found[0] = url; }
        @Override public void onNavigationStarted() { }
        @Override public void onOverlayPersisting() { }
        /**
         * The timeout callback throws, so a stream that is never found fails the test rather than
         * being silently missed.
         */
        @Override public void onTimeout(String url, int apkCount, int httpCount) { throw new AssertionError("timeout"); }
        @Override public void onApkBlocked(String reason, String pageUrl) { blocked.add(reason); }
        @Override public void onTabOpenRequested() { }
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        // A minimal GET request with no headers, no redirect and no gesture; only its URL and
        // main-frame flag vary.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void mediaSourceSendsTheHostsRefererSoTheProtectedStreamLoads() throws Exception {
        StubServer.ensureRunning();
        Uri stream = Uri.parse(StubServer.BASE + "pro/stream.m3u8?v=bahr1");
        // Referer "id": the hoster page itself, as Pro_PlayerActivity passes it
        MediaSource hls = MediaSourceBuilder.build(stream, UA, PAGE, false, new HeadersStore());
        assertTrue(hls instanceof HlsMediaSource);
        assertNotNull(timeline(hls));
        // automatic Referer (the stream's own origin): the hoster refuses the playlist
        assertNull(timeline(MediaSourceBuilder.build(stream, UA, null, true, new HeadersStore())));
        assertTrue(MediaSourceBuilder.build(Uri.parse(StubServer.BASE + "players/media/song1.mp3"), UA, "", false,
                new HeadersStore()) instanceof ProgressiveMediaSource);
        // An empty URI produces no source at all.
        assertNull(MediaSourceBuilder.build(Uri.parse(""), UA, "", false, new HeadersStore()));
    }

    /** The source's timeline once its playlist has loaded; null when loading it fails. */
    private static Timeline timeline(MediaSource source) throws InterruptedException {
        Timeline[] got = new Timeline[1];
        boolean[] failed = new boolean[1];
        // The caller keeps the timeline it receives; no transfer listener is passed.
        source.prepareSource((s, t) -> got[0] = t, null, PlayerId.UNSET);
        ProgramStart.idleUntil(() -> {
            // Each poll advances the main looper by a second so loading and its callbacks run,
            // then checks whether the source has recorded a loading error.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            try {
                // This rethrows a stored loading failure as an IOException; catching it marks the
                // source as failed, so polling stops and the result is a null timeline.
                source.maybeThrowSourceInfoRefreshError();
            } catch (IOException e) {
                failed[0] = true;
            }
            return got[0] != null || failed[0];
        });
        return got[0];
    }

    @Test
    public void errorsAreSortedIntoFailoverRetryOrLiveEdge() {
        // The classifier reads the HTTP status from the exception's cause: 404 counts as a dead
        // link, 503 as a general HTTP error.
        assertEquals(ErrorClassifier.ErrorType.HTTP_DEAD_LINK, ErrorClassifier.classify(http(404)));
        assertEquals(404, ErrorClassifier.getHttpCode(http(404)));
        assertEquals(ErrorClassifier.ErrorType.HTTP_ERROR, ErrorClassifier.classify(http(503)));
        assertEquals(ErrorClassifier.ErrorType.DECODER, ErrorClassifier.classify(
                new PlaybackException("", null, PlaybackException.ERROR_CODE_DECODER_INIT_FAILED)));
        assertEquals(ErrorClassifier.ErrorType.MEDIA_CORRUPT, ErrorClassifier.classify(
                new PlaybackException("", null, PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED)));
        assertEquals(ErrorClassifier.ErrorType.BEHIND_LIVE_WINDOW, ErrorClassifier.classify(
                new PlaybackException("", null, PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW)));
        PlaybackException timeout = new PlaybackException("", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT);
        assertEquals(ErrorClassifier.ErrorType.NETWORK, ErrorClassifier.classify(timeout));
        // When no HTTP cause is present, the reported code is 0.
        assertEquals(0, ErrorClassifier.getHttpCode(timeout));
    }

    private static PlaybackException http(int code) {
        // The status code is wrapped in an InvalidResponseCodeException with an empty body, as the
        // HTTP data source raises it, and set as the cause of a bad-status PlaybackException.
        HttpDataSource.InvalidResponseCodeException cause = new HttpDataSource.InvalidResponseCodeException(
                code, "", null, Collections.emptyMap(), new DataSpec(Uri.parse(PAGE)), new byte[0]);
        return new PlaybackException("", cause, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS);
    }

    @Test
    public void qualityChoicesListTheStreamsVariantsAndSelectOne() throws Exception {
        StubServer.ensureRunning();
        // this device decodes H.264 up to 1080p
        MediaCodecInfo.CodecProfileLevel high = new MediaCodecInfo.CodecProfileLevel();
        high.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        high.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        // Robolectric lists no decoders by default; adding an AVC decoder that handles 1920x1080
        // at High profile, level 5.1 lets the track selector treat the playlist's video variants
        // as playable.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{high})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build()).build());
        DefaultTrackSelector selector = new DefaultTrackSelector(app());
        ExoPlayer player = new ExoPlayer.Builder(app()).setTrackSelector(selector).build();
        player.setMediaSource(MediaSourceBuilder.build(Uri.parse(StubServer.BASE + "pro/media/show/master.m3u8"),
                UA, PAGE, false, new HeadersStore()));
        player.prepare();
        // Tracks are known only after the master playlist loads, so waiting for them ensures
        // refresh sees the variants.
        ProgramStart.idleUntil(() -> !player.getCurrentTracks().isEmpty());

        QualityManager quality = new QualityManager(Robolectric.buildActivity(android.app.Activity.class).get(), player, selector);
        quality.refresh();
        assertTrue(quality.hasQualities());
        // The labels put Auto first, then one entry per variant by height, highest first.
        assertEquals(Arrays.asList("Auto", "720p", "360p"), Arrays.asList(quality.getQualityLabels()));
        quality.selectQuality(1);
        // Picking an entry sets one track-selection override, and setAuto clears it so adaptive
        // selection returns.
        assertEquals(1, selector.getParameters().overrides.size());
        quality.setAuto();
        assertTrue(selector.getParameters().overrides.isEmpty());
        player.release();
    }

    @Test
    public void switchingOverlayCanBeCancelledAndOffersTheNextServerOrARetry() {
        FrameLayout root = new FrameLayout(app());
        TextView title = new TextView(app()), message = new TextView(app());
        TextView cancel = new TextView(app()), manual = new TextView(app());
        List<String> heard = new ArrayList<>();
        SwitchingOverlay overlay = new SwitchingOverlay(root, title, message, cancel, manual, new Handler(Looper.getMainLooper()),
                new SwitchingOverlay.Listener() {
                    @Override public void onSkipToNextServer() { heard.add("next"); }
                    @Override public void onRetryConnection() { heard.add("retry"); }
                    @Override public void onChooseManually() { heard.add("manual"); }
                    @Override public void onCancel() { heard.add("cancel"); }
                    // The listener reports the player as ready and records each callback in order,
                    // so the meaning of each button in each mode can be checked.
                    @Override public boolean isPlayerReady() { return true; }
                });
        overlay.setCurrentServer("فيد فاست");
        overlay.showSwitchingTo("سيني");
        assertTrue(overlay.isShowing());
        // The message shows the current server, an arrow, and the server being switched to.
        assertEquals("فيد فاست ← سيني", message.getText().toString());
        cancel.performClick();
        // Cancel during a switch marks the overlay cancelled, hides it and reports cancel.
        assertTrue(overlay.isCancelled());
        assertFalse(overlay.isShowing());

        // reset clears the cancelled state before the next modes are shown.
        overlay.reset();
        overlay.showConnectionOptions();
        // In connection-options mode the manual button skips to the next server and cancel asks
        // for a retry; in trying mode the manual button asks to choose manually, which gives the
        // order cancel, next, retry, manual.
        manual.performClick();
        overlay.showConnectionOptions();
        cancel.performClick();
        overlay.showTrying("سيني");
        manual.performClick();
        assertFalse(overlay.isCancelled());
        assertEquals(Arrays.asList("cancel", "next", "retry", "manual"), heard);
        // After the last choice, the overlay's root is hidden with GONE.
        assertEquals(View.GONE, root.getVisibility());
    }
}
