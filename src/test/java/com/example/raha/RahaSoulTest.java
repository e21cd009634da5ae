/*
 * Opens one soul-section item through the hub, its content list and the detail screen, then checks
 * how the detail screen lays out that item's type. openItemOf starts the hub, expects six
 * sections, taps the chosen one and then the first item of that list, following each started
 * intent into the next screen. The audio test registers the file with ShadowMediaPlayer before
 * opening the screen, so the shadow player knows the source once the screen sets it.
 */
package com.example.raha;

import static com.example.raha.RahaScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.example.raha.ui.RahaSoulContentListActivity;
import com.example.raha.ui.RahaSoulDetailActivity;
import com.example.raha.ui.RahaSoulHubActivity;
import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Food for the soul: the sections, a type's items, an item's page by its type, the audio player. */
@RunWith(RobolectricTestRunner.class)
public class RahaSoulTest {

    /**
     * section is the hub row index. Row 3 is expected to lead to a verse item and row 5 to an
     * audio item, as the tests below check.
     */
    private static RahaSoulDetailActivity openItemOf(int section) {
        serverAsTheAppBuildsIt();
        RahaSoulHubActivity hub = start(RahaSoulHubActivity.class, "section", "/raha");
        ListView sections = loaded(hub, R.id.raha_soul_hub_list);
        assertEquals(6, sections.getCount());
        tap(sections, section);
        RahaSoulContentListActivity items = next(hub, RahaSoulContentListActivity.class);
        tap(loaded(items, R.id.raha_soul_content_list), 0);
        return next(items, RahaSoulDetailActivity.class);
    }

    @Test
    public void showsAVerseAsAQuranPage() {
        RahaSoulDetailActivity d = openItemOf(3);
        assertEquals("فَإِنَّ مَعَ الْعُسْرِ يُسْرًا", text(d, R.id.raha_soul_detail_main_text));
        assertEquals("— الشرح: 5", text(d, R.id.raha_soul_detail_source));
        assertEquals("مع كل ضيق فرج.", text(d, R.id.raha_soul_detail_secondary_text));
        // A verse page hides the title and the audio player, showing only the text, its source and
        // its explanation.
        assertEquals(View.GONE, d.findViewById(R.id.raha_soul_detail_title).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.raha_soul_detail_audio_player).getVisibility());
    }

    @Test
    public void playsAndPausesAnAudio() {
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay, so the player is
        // ready as soon as it is prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stubserver.StubServer.BASE + "raha/audio/relax.wav"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        RahaSoulDetailActivity d = openItemOf(5);
        assertEquals(View.VISIBLE, d.findViewById(R.id.raha_soul_detail_audio_player).getVisibility());
        assertEquals("🎙️  راحة", text(d, R.id.raha_soul_detail_meta));
        // Waits until the play button is enabled before pressing it.
        waitUntil(() -> d.findViewById(R.id.raha_soul_audio_btn_play).isEnabled());
        click(d, R.id.raha_soul_audio_btn_play);
        // The same button toggles: one click changes its label to pause, and a second brings play
        // back. It stays enabled throughout.
        assertEquals("⏸ إيقاف", text(d, R.id.raha_soul_audio_btn_play));
        click(d, R.id.raha_soul_audio_btn_play);
        assertEquals("▶ تشغيل", text(d, R.id.raha_soul_audio_btn_play));
        assertTrue(d.findViewById(R.id.raha_soul_audio_btn_play).isEnabled());
    }
}
