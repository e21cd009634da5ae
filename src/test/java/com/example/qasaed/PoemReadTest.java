/*
 * Drives the poem reader against the stub server in two ways. The first test opens it by tapping
 * the first row of the main screen's listen tab. The second starts it from an intent whose id
 * yields no lines. The private line helper idles the main looper before each lookup, so any rebind
 * a click triggered has run before a row's text or size is read. The first test's steps share one
 * activity and depend on order: the size change, the diacritics toggle and the share each see the
 * state the previous click left.
 */
package com.example.qasaed;

import static com.example.util.MiniScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.qasaed.ui.PoemReadActivity;
import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A poem page as the listen tab opens it: its lines, text size, diacritics, share and recording. */
@RunWith(RobolectricTestRunner.class)
public class PoemReadTest {

    /**
     * Returns the text of one view inside the row bound at the given adapter position. It throws a
     * NullPointerException when that position has no view holder, for example before the adapter
     * has loaded.
     */
    private static String line(RecyclerView lines, int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) lines.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void poemPageReadsTheLinesAndTheirControls() {
        serverAsTheAppBuildsIt();
        Qsaed_Main main = QasaedTest.qsaedMain();
        ListView recited = loaded((ListView) QasaedTest.tabs(main).get(1).requireView().findViewById(R.id.lsv_pcn));
        PoemReadActivity a = start(PoemReadActivity.class, tap(main, recited, 0));
        RecyclerView lines = a.findViewById(R.id.rvPoemContent);
        // The stub poem yields two rows: a heading row at position 0 and one verse at position 1.
        waitUntil(() -> lines.getAdapter().getItemCount() == 2);
        assertEquals("قفا نبك", text(a, R.id.tvPoemTitle));
        assertEquals("امرؤ القيس", text(a, R.id.tvPoetName));
        assertEquals("من المعلقة", line(lines, 0, R.id.txt_poem_first));
        // A heading row shows only its first text view; the second half is hidden, not left blank.
        assertEquals(View.GONE, lines.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_poem_second).getVisibility());
        assertEquals("بِسِقْطِ اللِّوَى بَيْنَ الدَّخُولِ فَحَوْمَلِ", line(lines, 1, R.id.txt_poem_second));

        a.findViewById(R.id.btnIncreaseText).performClick();
        assertEquals(21f, a.getSharedPreferences("poem_settings", Context.MODE_PRIVATE).getFloat("poem_text_size", 0), 0);
        // Called only for its idle, so row 1 is rebound with the new size before getTextSize is
        // read.
        line(lines, 1, R.id.txt_poem_first);
        // getTextSize is in pixels, and it matches the stored 21 here because the test display has
        // a scale of one.
        assertEquals(21f, ((TextView) lines.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_poem_first)).getTextSize(), 0.01);

        a.findViewById(R.id.btnRemoveHarakat).performClick();
        assertEquals("قفا نبك من ذكرى حبيب ومنزل", line(lines, 1, R.id.txt_poem_first));
        assertEquals("إرجاع التشكيل", text(a, R.id.btnRemoveHarakat));
        // Share runs while diacritics are stripped. The shared text therefore carries the stripped
        // verse, its two halves joined by five spaces, under the title, the poet and a blank line.
        a.findViewById(R.id.btnSharePoem).performClick();
        // The started activity is a chooser, and the share intent itself sits in its EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "قفا نبك\nامرؤ القيس\n\nمن المعلقة\nقفا نبك من ذكرى حبيب ومنزل     بسقط اللوى بين الدخول فحومل\n"));
        // A second click brings back the diacritized text and the original button label, so
        // stripping can be undone within one visit.
        a.findViewById(R.id.btnRemoveHarakat).performClick();
        assertEquals("قِفَا نَبْكِ مِنْ ذِكْرَى حَبِيبٍ وَمَنْزِلِ", line(lines, 1, R.id.txt_poem_first));

        // The listen tab's intent carries an audio_url, and with it the sound bar is shown. Each
        // tap on the sound button flips its label between stop and listen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.soundBar).getVisibility());
        a.findViewById(R.id.btnSoundPoem).performClick();
        assertEquals("إيقاف", text(a, R.id.btnSoundPoem));
        a.findViewById(R.id.btnSoundPoem).performClick();
        assertEquals("استماع", text(a, R.id.btnSoundPoem));
    }

    @Test
    public void poemPageThatReadsNoLinesSaysSoAndHidesTheSoundBar() {
        serverAsTheAppBuildsIt();
        // Starts the reader directly, with an id the stub serves no lines for and no audio_url
        // extra.
        PoemReadActivity a = start(PoemReadActivity.class, intent(PoemReadActivity.class,
                "poem_url", StubServer.BASE + "qsaid/poem.php?id=999", "poem_method", "<div class=\"bayt\">|(*)",
                "poem_title", "قصيدة مفقودة", "poet_name", "أحمد شوقي"));
        // The load is asynchronous, so the checks wait until a toast has appeared. The reader then
        // reports the failure, keeps an empty list and hides the sound bar.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("لم يتم تحميل القصيدة", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.rvPoemContent)).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.soundBar).getVisibility());
    }
}
