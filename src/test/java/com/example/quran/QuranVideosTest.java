/*
 * Robolectric tests for the video tab: from the home screen into a category's video list, then
 * into one video's server list and on to a player or download screen. Two private helpers chain
 * the steps, and each waits for its list's adapter before returning, so callers always get a
 * filled screen. The tests check search, the favourite toggle, the watched mark, the extras each
 * tap passes on, and the VPN warning for one server.
 */
package com.example.quran;

import static com.example.quran.QuranScreens.*;
import static com.example.util.MiniScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.example.quran.ui.QU_CategoryItem;
import com.example.quran.ui.QU_VideoPlay;
import com.galrino.cimodrama.Download_newdirect;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.Pro_PlayerActivity;
import com.galrino.cimodrama.ProgramStart;
import com.galrino.cimodrama.R;
import com.galrino.cimodrama.X_PlayerActivity;

import favorites.DataHelper;
import fragments.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The video tab's categories, a category's videos, and a video's servers, player and download. */
@RunWith(RobolectricTestRunner.class)
public class QuranVideosTest {

    /** The category at this row of the video tab, its list loaded with the servers it passes on. */
    private static QU_CategoryItem category(Quran_Main main, int n) {
        // Takes the video tab's list once it has loaded, then opens row n as a category screen
        // from the intent that tap produced.
        ListView categories = loaded(tab(main, VideoFragment.class));
        QU_CategoryItem c = start(QU_CategoryItem.class, tap(main, categories, n));
        ListView videos = c.findViewById(R.id.lsv_cat_item);
        // Both conditions must hold, so callers read rows only after the list has an adapter and
        // is shown.
        waitUntil(() -> videos.getAdapter() != null && videos.getVisibility() == View.VISIBLE);
        return c;
    }

    /**
     * Opens row n of the category's list as a video screen and returns only after its server list
     * has an adapter.
     */
    private static QU_VideoPlay video(QU_CategoryItem c, int n) {
        QU_VideoPlay v = start(QU_VideoPlay.class, tap(c, c.findViewById(R.id.lsv_cat_item), n));
        ListView servers = v.findViewById(R.id.list_servers);
        waitUntil(() -> servers.getAdapter() != null);
        return v;
    }

    @Test
    public void categoryListsItsVideosWithSearchFavouriteAndWatchedMarks() {
        Quran_Main main = home();
        QU_CategoryItem c = category(main, 0);
        ListView videos = c.findViewById(R.id.lsv_cat_item);
        // rows joins the row texts with "|" and leaves no trailing separator.
        assertEquals("سورة الملك 1|سورة يس 2|سورة الرحمن 13", rows(videos, R.id.text));
        search(c, "13");
        // "13" matches only the third title; clearing the query brings all three rows back.
        assertEquals("سورة الرحمن 13", rows(videos, R.id.text));
        search(c, "");
        assertEquals(3, videos.getAdapter().getCount());

        Toolbar toolbar = c.findViewById(R.id.toolbar);
        // The first selection adds category "61" under Main0Activity.baseUrl, and the second
        // removes it, so the menu item toggles.
        c.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menu_fav));
        assertEquals("تم الاضافة للمفضلة", ShadowToast.getTextOfLatestToast());
        // DataHelper reads the stored favourites directly, so the check proves the change was
        // saved and not only announced.
        assertEquals(1, new DataHelper(c).findFavorites("61", Main0Activity.baseUrl).size());
        c.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menu_fav));
        assertEquals(0, new DataHelper(c).findFavorites("61", Main0Activity.baseUrl).size());

        // Tapping the third row passes its id, 613, as "POSITION" and 1 as "num_int" to the video
        // screen.
        Intent open = tap(c, videos, 2);
        assertEquals(QU_VideoPlay.class.getName(), open.getComponent().getClassName());
        assertEquals(613, open.getIntExtra("POSITION", 0));
        assertEquals(1, open.getIntExtra("num_int", 0));
        // Checked after row 2 was tapped: its mark is visible while the untouched row 0 stays
        // invisible.
        assertEquals(View.VISIBLE, videos.getAdapter().getView(2, null, videos).findViewById(R.id.img_show).getVisibility());
        assertEquals(View.INVISIBLE, videos.getAdapter().getView(0, null, videos).findViewById(R.id.img_show).getVisibility());
    }

    @Test
    public void videoServersWarnOfVpnPlayInTheConfiguredPlayerAndDownload() {
        Quran_Main main = home();
        // Sets the network country before the video opens, so choosing the second server raises
        // the VPN dialog checked below.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("eg");
        QU_VideoPlay v = video(category(main, 0), 0);
        ListView servers = v.findViewById(R.id.list_servers);
        assertEquals("سرفر 1 - فيد فاست (1080p)|سرفر 2 - سيني (720p)", rows(servers, R.id.txt_srv));
        assertEquals("تلاوة سورة الملك كاملة.", text(v, R.id.text_desc));

        // The fab sets the screen to play, and the next server click decides the player.
        v.findViewById(R.id.fab).performClick();
        servers.performItemClick(null, 1, 1);
        AlertDialog vpn = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("بحاجة vpn", shadowOf(vpn).getTitle().toString());
        vpn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the start posted by the button's click run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(v).getNextStartedActivity();
        assertEquals(Pro_PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The part before "@" is URL userinfo, so the link still points at localhost:8765 while
        // carrying the server's host name.
        assertEquals("http://cinehd.com@localhost:8765/pro/embed.php?v=bahr1", play.getStringExtra("id"));
        assertEquals(611, play.getIntExtra("vid_id", 0));

        // fabDown switches the next server click from playing to downloading.
        v.findViewById(R.id.fabDown).performClick();
        servers.performItemClick(null, 0, 0);
        Intent down = shadowOf(v).getNextStartedActivity();
        assertEquals(Download_newdirect.class.getName(), down.getComponent().getClassName());
        assertEquals("http://vidfast.com@localhost:8765/pro/embed.php?v=bahr1", down.getStringExtra("id"));
        // The download screen receives the video's title as "eps".
        assertEquals("سورة الملك 1", down.getStringExtra("eps"));
    }

    @Test
    public void aYTypeVideoPlaysInTheXPlayerWithItsPosition() {
        Quran_Main main = home();
        // In the second category, pressing the fab alone starts X_PlayerActivity, with no server
        // pick or dialog.
        QU_VideoPlay v = video(category(main, 1), 0);
        v.findViewById(R.id.fab).performClick();
        Intent play = shadowOf(v).getNextStartedActivity();
        assertEquals(X_PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(621, play.getIntExtra("vid_id", 0));
        assertEquals("http://vidfast.com@localhost:8765/pro/embed.php?v=bahr1", play.getStringExtra("id"));
    }

    @Test
    public void aVideoOpenedWithoutServerDataNamesItsServersOnceItIsFetched() throws Exception {
        QU_CategoryItem c = category(home(), 0);
        Intent open = tap(c, c.findViewById(R.id.lsv_cat_item), 0);
        // Without "serverMethod" the video screen must fetch its server data itself, so the wait
        // below runs until a server name appears.
        open.removeExtra("serverMethod");
        ListView servers = start(QU_VideoPlay.class, open).findViewById(R.id.list_servers);
        ProgramStart.idleUntil(() -> servers.getAdapter() != null && rows(servers, R.id.txt_srv).contains("فيد فاست"));
        assertEquals("سرفر 1 - فيد فاست (1080p)|سرفر 2 - سيني (720p)", rows(servers, R.id.txt_srv));
    }
}
