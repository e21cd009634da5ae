/*
 * Robolectric tests that open Pro_VideoPlay the way the host does and follow each screen it
 * starts. open() fills the item's extras, builds the activity and waits until its title has
 * loaded. Each test then presses a button or menu item, reads the server list through its adapter,
 * and checks the intent that was started: the player, the download screen, the mail chooser or the
 * share target. The static Constant fields and the stores behind ServerScoreDb and DataHelper are
 * filled before or read after the page, so the order of steps inside each test matters.
 */
package com.galrino.cimodrama.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.util.Constant;
import com.example.util.ServerScoreDb;
import com.galrino.cimodrama.Download_newdirect;
import com.galrino.cimodrama.DownloadsTest;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.ProgramStart;
import com.galrino.cimodrama.Pro_PlayerActivity;
import com.galrino.cimodrama.Pro_VideoPlay;
import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.AppLauncher;

import favorites.DataHelper;
import model.ServerItem;

/**
 * Pro_VideoPlay, a host entry: the host sets the category (Constant.CATEGORY_ID/TITLE) and starts it
 * with the item's extras, after the program's start, against stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProVideoPlayTest {

    /**
     * isMov picks the extras: a movie gets cat_title and a thumbnail, an episode gets the
     * next-episode trio, which the player intent must carry on unchanged.
     */
    private static Pro_VideoPlay open(boolean isMov, int position, String section) throws Exception {
        // The program's start runs before the activity is built, so the page sees that state from
        // its first create.
        ProgramStart.run();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Pro_VideoPlay.class)
                .putExtra("isMov", isMov).putExtra("POSITION", position).putExtra("section", section)
                .putExtra("type", "S").putExtra("num_int", 0).putExtra("ingo_key", "no");
        if (isMov) i.putExtra("cat_title", "أفلام أكشن").putExtra("video_thumbnail", "long.jpg");
        else i.putExtra("HAS_NEXT_EPISODE", true).putExtra("NEXT_POSITION", 12).putExtra("NEXT_VIDEO_NAME", "الحلقة 2");
        // setup() takes the page through create, start and resume, so its loading has begun by the
        // time the wait below runs.
        Pro_VideoPlay page = Robolectric.buildActivity(Pro_VideoPlay.class, i).setup().get();
        TextView title = page.findViewById(R.id.titletext);
        // The title is filled only once the page's data arrives, not during create, so open()
        // returns only after the item has loaded; the tests' text checks rely on this wait.
        ProgramStart.idleUntil(() -> title.getText().length() > 0);
        return page;
    }

    /**
     * Either button fills the same list_servers view: R.id.fab lists the play servers and
     * R.id.fabDown the download servers, as the listtitle check in the movie test shows.
     */
    private static ListView servers(Pro_VideoPlay page, int fab) {
        page.findViewById(fab).performClick();
        return page.findViewById(R.id.list_servers);
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so the text comes from the
     * adapter's data even though Robolectric lays nothing out on screen.
     */
    private static String row(ListView list, int n) {
        return ((TextView) list.getAdapter().getView(n, null, list).findViewById(R.id.txt_srv)).getText().toString();
    }

    @Test
    public void episodeShowsItsTextAndScoredServersAndPlaysThroughTheVpnWarningIntoThePlayer() throws Exception {
        // Set before open() because the page reads these statics while loading; the title then
        // reads category title, " - ", episode name.
        Constant.CATEGORY_ID = 5;
        Constant.CATEGORY_TITLE = "البحر";
        ServerScoreDb scores = ServerScoreDb.getInstance(RuntimeEnvironment.getApplication());
        // Eight successful records for cinehd in EG give it the score that sorts it first and
        // marks it trusted below.
        for (int n = 0; n < 8; n++) scores.recordSuccess("cinehd", 900, "EG");
        // The country is set to eg so that the page treats the user as being in Egypt, which is
        // what brings up the VPN warning for cinehd.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkCountryIso("eg");
        Pro_VideoPlay page = open(false, 11, "series/bahr");

        assertEquals("البحر - الحلقة 1", ((TextView) page.findViewById(R.id.titletext)).getText().toString());
        assertEquals("البحر", ((TextView) page.findViewById(R.id.text_category)).getText().toString());
        assertEquals("يعود سالم إلى قريته بعد غياب طويل.", ((TextView) page.findViewById(R.id.text_desc)).getText().toString());
        ListView list = servers(page, R.id.fab);
        // the unlisted host is filtered out by get_servers_ok; cinehd's record puts it first, trusted
        assertEquals(2, list.getAdapter().getCount());
        // The label keeps the server's own number (سرفر 2), so the first place comes from the
        // score and not from the numbering.
        assertEquals("سرفر 2 - سيني (720p)", row(list, 0));
        assertEquals("سرفر 1 - فيد فاست (1080p)", row(list, 1));
        // A freshly built row is used again, because only the adapter's own view shows whether
        // txt_trusted is visible.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.txt_trusted).getVisibility());

        // cinehd needs a VPN in Egypt: the warning comes first, "play anyway" opens the player
        shadowOf(list).performItemClick(0);
        // The warning is the latest dialog, and no activity has been started yet.
        AlertDialog vpn = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(vpn.isShowing());
        vpn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the start posted by "play anyway" runs before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(Pro_PlayerActivity.class.getName(), play.getComponent().getClassName());
        // In URL syntax the part before @ is user info, so this link names cinehd.com but its
        // requests go to localhost port 8765.
        assertEquals("http://cinehd.com@localhost:8765/pro/embed.php?v=bahr1", play.getStringExtra("id"));
        // The list holds the servers of each episode, in their own order: slot 0 is empty, slot 2
        // has three servers, and in slot 1 cinehd is at index 1, after the server that the scored
        // list placed second.
        ArrayList<?> episodes = (ArrayList<?>) play.getSerializableExtra("allEpisodesServers");
        assertEquals(3, episodes.size());
        assertEquals(0, ((ArrayList<?>) episodes.get(0)).size());
        assertEquals(3, ((ArrayList<?>) episodes.get(2)).size());
        assertEquals("cinehd", ((ServerItem) ((ArrayList<?>) episodes.get(1)).get(1)).getName());
        // The next-episode extras pass from the page's intent into the player's intent unchanged
        // (true and 12).
        assertTrue(play.getBooleanExtra("HAS_NEXT_EPISODE", false));
        assertEquals(12, play.getIntExtra("NEXT_POSITION", 0));

        // the player's signature check fails on this build: it closes at once
        Activity player = Robolectric.buildActivity(Pro_PlayerActivity.class, play).create().get();
        assertTrue(player.isFinishing());
    }

    @Test
    public void movieShowsItsPosterDownloadsAndTogglesItsFavourite() throws Exception {
        // The favourite key below is built from this ID and the position: 4 and 7 give "4_7".
        Constant.CATEGORY_ID = 4;
        Constant.CATEGORY_TITLE = "أفلام";
        Pro_VideoPlay page = open(true, 7, "movies/action");
        assertEquals("الطريق الطويل", ((TextView) page.findViewById(R.id.titletext)).getText().toString());
        // For a movie, text_category shows the cat_title extra ("أفلام أكشن") and not
        // Constant.CATEGORY_TITLE ("أفلام").
        assertEquals("أفلام أكشن", ((TextView) page.findViewById(R.id.text_category)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.epsimg).getVisibility());

        ListView list = servers(page, R.id.fabDown);
        assertEquals("سرفرات التحميل", ((TextView) page.findViewById(R.id.listtitle)).getText().toString());
        // Unlike the episode, this download row starts Download_newdirect at once, with no dialog
        // in between.
        shadowOf(list).performItemClick(0);
        Intent down = shadowOf(page).getNextStartedActivity();
        assertEquals(Download_newdirect.class.getName(), down.getComponent().getClassName());
        assertTrue(down.getStringExtra("id").contains("@localhost:8765/pro/embed.php"));
        // The eps extra carries the movie's title, which is what the download screen is told to
        // name.
        assertEquals("الطريق الطويل", down.getStringExtra("eps"));
        // the download screen loads the hoster page and downloads the stream its player loads (Robolectric has
        // no browser engine: the test loads the stream the page names, as the page would)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String hoster = down.getStringExtra("id");
        Download_newdirect d = Robolectric.buildActivity(Download_newdirect.class, down).setup().get();
        WebView web = d.findViewById(R.id.web1);
        // The download screen's WebView loads exactly the hoster link that it was given.
        assertEquals(hoster, shadowOf(web).getLastLoadedUrl());
        // Fetches the hoster page and takes the first file: "..." value, the stream URL that the
        // page's player would load.
        Matcher file = Pattern.compile("file: \"([^\"]+)\"").matcher(AppLauncher.loadWithMirrorFallback(hoster));
        assertTrue(file.find());
        // The value is written with JSON-style escaped slashes, so \/ becomes / to give a usable
        // URL.
        String stream = file.group(1).replace("\\/", "/");
        // Hands the stream URL to the screen's WebViewClient as the browser would while loading
        // the page; this load is what starts the download.
        shadowOf(web).getWebViewClient().onLoadResource(web, stream);
        ShadowDownloadManager.ShadowRequest r = DownloadsTest.started(d);
        assertEquals(stream, r.getUri().toString());
        // The request carries the hoster page as its Referer, alongside the stream URL it
        // downloads.
        assertTrue(r.getRequestHeaders().contains(Pair.create("Referer", hoster)));
        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // A DataHelper on the page's context reads the same favourites store that the menu item
        // writes.
        DataHelper favourites = new DataHelper(page);
        // The link is baseUrl plus the section extra, and the key is "4_7" from the ID and
        // position set above.
        String key = "4_7", link = Main0Activity.baseUrl + "movies/action";
        // The favourite item toggles: the first press adds one entry, the second press removes it
        // again.
        shadowOf(page).clickMenuItem(R.id.menu_fav);
        assertEquals(1, favourites.findFavorites(key, link).size());
        shadowOf(page).clickMenuItem(R.id.menu_fav);
        assertEquals(0, favourites.findFavorites(key, link).size());
        favourites.close();
    }

    @Test
    public void anHdVideoItemPlaysAtOnceWithItsServersAsTheCurrentEpisode() throws Exception {
        // With a single server there is no list to choose from: the fab press starts the player
        // directly.
        Pro_VideoPlay page = open(false, 3, "clips");
        // a single server: play starts without the list
        page.findViewById(R.id.fab).performClick();
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals(Pro_PlayerActivity.class.getName(), play.getComponent().getClassName());
        ArrayList<?> episodes = (ArrayList<?>) play.getSerializableExtra("allEpisodesServers");
        // The played link is the first server of slot 1, so here too slot 1 holds the episode
        // being played.
        assertEquals(play.getStringExtra("id"), ((ServerItem) ((ArrayList<?>) episodes.get(1)).get(0)).getUrl());
    }

    @Test
    public void reportProblemAndShareSendTheEpisode() throws Exception {
        // Only the title is set here; with position 12, the subject names "البحر - الحلقة 2".
        Constant.CATEGORY_TITLE = "البحر";
        Pro_VideoPlay page = open(false, 12, "series/bahr");
        page.findViewById(R.id.send_prob).performClick();
        // The looper is idled after each click so the dialog appears and the mail intent gets
        // started before either is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(page).getNextStartedActivity();
        // The started intent is a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent sent = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(sent);
        // The subject is passed as the failure message, so a mismatch shows the text that was
        // actually sent.
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT), sent.getStringExtra(Intent.EXTRA_SUBJECT).contains("البحر - الحلقة 2"));

        // An activity with an ACTION_SEND text/plain filter is registered, so the share intent has
        // something to resolve to.
        ComponentName sharer = new ComponentName("com.example.share", "com.example.share.Share");
        ShadowPackageManager pm = shadowOf(page.getPackageManager());
        pm.addActivityIfNotPresent(sharer);
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
        text.addCategory(Intent.CATEGORY_DEFAULT);
        text.addDataType("text/plain");
        pm.addIntentFilterForActivity(sharer, text);
        shadowOf(page).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(page).getNextStartedActivity();
        // The share text names the series through the category title, as "حلقات المسلسل البحر".
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("حلقات المسلسل البحر"));
    }
}
