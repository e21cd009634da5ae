package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppConfig;
import app.util.AppLauncher;
import prefs.PrefsHelper;

/**
 * X_PlayerActivity started as the detail pages and ServerSelectDialog start it: the page link, eps,
 * cat, vid_id, and the server config and decode key the caller fetched from servers2.php/decode.php.
 */
@RunWith(RobolectricTestRunner.class)
public class XPlayerTest {

    static final String HOSTS = "http://127.0.0.1:8765/players/hosts/";
    static final String MEDIA = "http://127.0.0.1:8765/players/media/";

    @Before
    public void start() throws Exception {
        ProgramStart.run();
        // The activity reads AppConfig and Main0Activity.baseUrl, which start-up loads
        // asynchronously; a filled yDriveServer shows the config has arrived before any test
        // builds a player.
        ProgramStart.idleUntil(() -> !AppConfig.yDriveServer.isEmpty());
    }

    /** The intent of X_VideoPlay's play button: the config text and key as the caller loaded them. */
    static Intent caller(String id, int vidId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), X_PlayerActivity.class);
        i.putExtra("id", id);
        i.putExtra("eps", "الحلقة 1");
        i.putExtra("cat", "مسلسل");
        i.putExtra("vid_id", vidId);
        // loadWithMirrorFallback returns the body text, so these extras carry the config and key
        // contents, not their URLs.
        i.putExtra("serverMethod", AppLauncher.loadWithMirrorFallback(Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=0"));
        i.putExtra("decode", AppLauncher.loadWithMirrorFallback(Main0Activity.baseUrl + "upd/newupd/decode.php"));
        return i;
    }

    static String playing(X_PlayerActivity x) throws InterruptedException {
        PlayerView view = x.findViewById(R.id.player_view);
        // Resolving a host takes network round trips off the main thread, so the test waits until
        // a player exists and holds a current media item.
        ProgramStart.idleUntil(() -> view.getPlayer() != null && view.getPlayer().getCurrentMediaItem() != null);
        Player p = view.getPlayer();
        assertNotNull("no player was prepared", p);
        return p.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void methodHostIsResolvedByItsRuleAndPlayed() throws Exception {
        X_PlayerActivity x = Robolectric.buildActivity(X_PlayerActivity.class, caller("http://v.method@127.0.0.1:8765/players/hosts/method", 3)).setup().get();
        assertEquals(MEDIA + "clip.mp4", playing(x));
    }

    @Test
    public void directFileFromTheDownloadScreenPlaysAtOnce() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), X_PlayerActivity.class);
        i.putExtra("id", MEDIA + "clip.mp4");
        // Only create runs, yet the player already holds the media item, so a direct file link is
        // set during onCreate with no resolving and no server config extras.
        X_PlayerActivity x = Robolectric.buildActivity(X_PlayerActivity.class, i).create().get();
        PlayerView view = x.findViewById(R.id.player_view);
        assertEquals(MEDIA + "clip.mp4", view.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

        // an HLS playlist goes through MyApplication's download tracker for its offline stream keys
        i.putExtra("id", MEDIA + "show/master.m3u8");
        x = Robolectric.buildActivity(X_PlayerActivity.class, i).create().get();
        MediaItem hls = ((PlayerView) x.findViewById(R.id.player_view)).getPlayer().getCurrentMediaItem();
        assertEquals(MimeTypes.APPLICATION_M3U8, hls.localConfiguration.mimeType);
        // No offline download exists for this playlist, so the tracker yields no stream keys.
        assertTrue(hls.localConfiguration.streamKeys.isEmpty());
    }

    @Test
    public void withoutServerConfigItFetchesConfigAndKeyFirst() throws Exception {
        Intent i = caller("http://v.method@127.0.0.1:8765/players/hosts/method", 3);
        // Without these extras the activity fetches the config and key itself; afterwards the
        // prefs hold the key version 2 and the key text it stored.
        i.removeExtra("serverMethod");
        i.removeExtra("decode");
        X_PlayerActivity x = Robolectric.buildActivity(X_PlayerActivity.class, i).setup().get();
        assertEquals(MEDIA + "clip.mp4", playing(x));
        SharedPreferences prefs = PrefsHelper.getPrefs(x);
        assertEquals("2", prefs.getString("decodeupd", ""));
        assertEquals("/hide/=>/media/", prefs.getString("decode", ""));
    }

    @Test
    public void unknownHostGoesThroughTheResolverService() throws Exception {
        X_PlayerActivity x = Robolectric.buildActivity(X_PlayerActivity.class, caller(HOSTS + "plain", 3)).setup().get();
        assertEquals(MEDIA + "clip.mp4", playing(x));
    }

    @Test
    public void twoPassTokenHostBuildsTheLinkWithItsToken() throws Exception {
        X_PlayerActivity x = Robolectric.buildActivity(X_PlayerActivity.class, caller("http://v.token@127.0.0.1:8765/players/hosts/token", 3)).setup().get();
        // The expected token is the hex of "clip".hashCode(): that hash is 3056464, which is
        // 2ea350 in hex, so the link must end with pk=2ea350.
        assertEquals(MEDIA + "clip.mp4?id=clip&pk=" + Integer.toHexString("clip".hashCode()), playing(x));
    }

    @Test
    public void packedScriptHostBuildsTheStreamFromItsWordList() throws Exception {
        String page = "http://v.packed@127.0.0.1:8765/players/hosts/packed";
        X_PlayerActivity x = Robolectric.buildActivity(X_PlayerActivity.class, caller(page, 3)).setup().get();
        // The expected stream embeds the whole page link between the fixed prefix and .m3u8,
        // followed by the query values the packed script carries.
        assertEquals("https://ul.cdn212.net:8443/hls/" + page + ".m3u8?s=AbCdEfGhIjKlMnOpQrStUv&e=1577836800", playing(x));
    }

    @Test
    public void webViewHostPlaysTheMediaThePageLoads() throws Exception {
        assertEquals(MEDIA + "clip.mp4", playing(webPage("web")));
    }

    @Test
    public void decodeKeyRebuildsTheLinkTheWebViewFound() throws Exception {
        assertEquals(MEDIA + "clip.mp4", playing(webPage("hidden")));
    }

    static X_PlayerActivity webPage(String host) {
        String page = "http://v." + host + "@127.0.0.1:8765/players/hosts/" + host;
        X_PlayerActivity x = Robolectric.buildActivity(X_PlayerActivity.class, caller(page, 3)).setup().get();
        android.webkit.WebView web = x.findViewById(R.id.web1);
        // The activity must load the page link into web1 itself before any of the page's resources
        // are fed to its client.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Robolectric has no browser engine: the test loads the page's resources as one would
        java.util.regex.Matcher src = java.util.regex.Pattern.compile("src=\"([^\"]+)\"").matcher(AppLauncher.loadWithMirrorFallback(HOSTS + host));
        while (src.find()) shadowOf(web).getWebViewClient().onLoadResource(web, src.group(1));
        return x;
    }

    @Test
    public void flvLinkGoesToVideoViewBuffer() throws Exception {
        X_PlayerActivity x = Robolectric.buildActivity(X_PlayerActivity.class, caller("http://v.method@127.0.0.1:8765/players/hosts/flv", 3)).setup().get();
        // The hand-off to VideoViewBuffer happens after resolving, and the activity then finishes
        // itself, so the test waits for finishing before it reads the started intent.
        ProgramStart.idleUntil(x::isFinishing);
        Intent next = shadowOf(x).getNextStartedActivity();
        assertEquals(VideoViewBuffer.class.getName(), next.getComponent().getClassName());
        assertEquals(MEDIA + "clip.flv", next.getStringExtra("id"));
    }

    @Test
    public void youtubeLinkGoesToYoutubePlay() throws Exception {
        // The hand-off is asserted right after setup with no waiting, so it happens during
        // creation; the id extra is the value of the v= parameter.
        X_PlayerActivity x = Robolectric.buildActivity(X_PlayerActivity.class, caller("https://www.youtube.com/watch?v=aBc123", 0)).setup().get();
        Intent next = shadowOf(x).getNextStartedActivity();
        assertEquals(com.example.play_ut.YoutubePlay.class.getName(), next.getComponent().getClassName());
        assertEquals("aBc123", next.getStringExtra("id"));
    }

    @Test
    public void hostWithoutTheFileShowsRetryCancelReport() throws Exception {
        X_PlayerActivity x = Robolectric.buildActivity(X_PlayerActivity.class, caller("http://v.method@127.0.0.1:8765/players/hosts/empty", 3)).setup().get();
        // The error dialog appears only after resolution fails, so the test polls until any
        // AlertDialog has been shown.
        ProgramStart.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("محاولة تشغيل مرة أخرى", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("الغاء الأمر", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("ارسال تقرير بالمشكلة", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void positionIsSavedAndOfferedAgain() throws Exception {
        Intent i = caller("http://v.method@127.0.0.1:8765/players/hosts/method", 9);
        ActivityController<X_PlayerActivity> first = Robolectric.buildActivity(X_PlayerActivity.class, i).setup();
        playing(first.get());
        ((PlayerView) first.get().findViewById(R.id.player_view)).getPlayer().seekTo(25000);
        first.pause().stop().destroy();
        // The key joins vid_id, eps and cat with underscores: vid_id 9 gives 9_ followed by the
        // episode label, another underscore and the category.
        assertEquals(25000, PrefsHelper.getPrefs(first.get()).getLong("9_الحلقة 1_مسلسل", 0));

        X_PlayerActivity again = Robolectric.buildActivity(X_PlayerActivity.class, caller("http://v.method@127.0.0.1:8765/players/hosts/method", 9)).setup().get();
        // Relaunching with the same vid_id, eps and cat finds the saved position, so the test
        // waits for the resume dialog.
        ProgramStart.idleUntil(() -> resumeOffer() != null);
        assertTrue(resumeOffer().isShowing());
    }

    static Dialog resumeOffer() {
        // Scans every dialog shown so far and returns the first AlertDialog with the resume title;
        // null means none has shown yet, and idleUntil keeps polling on that.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "استئناف التشغيل".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return d;
        }
        return null;
    }
}
