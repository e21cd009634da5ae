/*
 * Opens the reader from the home's tabs and checks several behaviours: where it lands, how the
 * text size is clamped, how recitation drives the play icon and the highlighting, the ayah options
 * dialog and the saved place. The helpers share one rule: the main looper is idled before views
 * are read, so scrolls, rebinds and dialogs posted by the last action have run. Each recycler row
 * is itself a TextView. In surah 1, rows 3 and 4 hold its first two ayat. Recitation and tafsir
 * hosts are pointed at the stub server through preferences before the reader is opened.
 */
package com.example.quran;

import static com.example.quran.QuranScreens.*;
import static com.example.radio.PlayerClock.runUntil;
import static com.example.util.MiniScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.quran.ui.QuranReadActivity;
import com.galrino.cimodrama.R;

import fragments.JuzListFragment;
import fragments.PageListFragment;
import fragments.SurahListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prefs.PrefsHelper;
import stubserver.StubServer;

/** The reader as the home's tabs open it: its place, text size, recitation, an ayah's options, and saving the place. */
@RunWith(RobolectricTestRunner.class)
public class QuranReadTest {

    /**
     * Idles after the start so the scroll to the requested place is applied before firstRow is
     * asked.
     */
    private static QuranReadActivity reader(Intent open) {
        QuranReadActivity r = start(QuranReadActivity.class, open);
        shadowOf(Looper.getMainLooper()).idle();
        return r;
    }

    private static RecyclerView rows(QuranReadActivity r) {
        return r.findViewById(R.id.recycler_quran);
    }

    private static int firstRow(QuranReadActivity r) {
        // Index of the first row at least partly on screen, or RecyclerView.NO_POSITION (-1) when
        // there is none.
        return ((LinearLayoutManager) rows(r).getLayoutManager()).findFirstVisibleItemPosition();
    }

    private static TextView row(QuranReadActivity r, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Throws when the position has no bound view holder, so only rows near the current scroll
        // can be read.
        return (TextView) rows(r).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The highlighted part of a row's text, "" when none. */
    private static String highlighted(QuranReadActivity r, int position) {
        CharSequence text = row(r, position).getText();
        if (!(text instanceof Spanned)) return "";
        Spanned s = (Spanned) text;
        BackgroundColorSpan[] spans = s.getSpans(0, s.length(), BackgroundColorSpan.class);
        // Only the first background span counts; the result is "" for plain text or text without
        // such a span.
        return spans.length == 0 ? "" : s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString();
    }

    private static int icon(QuranReadActivity r) {
        // The drawable's source resource id tells play from pause without comparing images.
        return shadowOf(((ImageView) r.findViewById(R.id.button_play_pause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void readerOpensAtTheSurahJuzOrPageItWasOpenedAt() {
        Quran_Main main = home();
        QuranReadActivity r = reader(tap(main, tab(main, SurahListFragment.class), 1));
        // Surah 2 opens with its header at row 10 on top.
        assertEquals(10, firstRow(r));
        assertEquals("سورة البقرة", row(r, 10).getText().toString());
        r = reader(tap(main, tab(main, JuzListFragment.class), 1));
        // The juz and page lists also land on their own header rows, for tapped positions 1 and 2.
        assertEquals("الجزء 2", row(r, firstRow(r)).getText().toString());
        r = reader(tap(main, tab(main, PageListFragment.class), 2));
        assertEquals("صفحة 3", row(r, firstRow(r)).getText().toString());
    }

    @Test
    public void textSizeStepsByTwoWithinSixteenToForty() {
        Quran_Main main = home();
        QuranReadActivity r = reader(tap(main, tab(main, SurahListFragment.class), 0));
        for (int n = 0; n < 10; n++) r.findViewById(R.id.btn_increase).performClick();
        // The size is saved to quran_text_size and applied to bound rows; the upward run stops at
        // forty.
        assertEquals(40f, PrefsHelper.getPrefs(r).getFloat("quran_text_size", 0), 0);
        assertEquals(40f, row(r, 3).getTextSize(), 0.01);
        // Thirteen steps of two down from forty would reach fourteen, so ending at sixteen shows
        // the lower bound clamps.
        for (int n = 0; n < 13; n++) r.findViewById(R.id.btn_decrease).performClick();
        assertEquals(16f, PrefsHelper.getPrefs(r).getFloat("quran_text_size", 0), 0);
        assertEquals(16f, row(r, 3).getTextSize(), 0.01);
    }

    @Test
    public void recitationPlaysPausesReadsFromAnAyahAndHighlightsTheAyahAndWord() throws InterruptedException {
        Quran_Main main = home();
        // Set before the reader is opened, so recitation audio comes from the stub server.
        PrefsHelper.getPrefs(main).edit().putString("tilawah_host", StubServer.BASE + "tilawah/").apply();
        QuranReadActivity r = reader(tap(main, tab(main, SurahListFragment.class), 0));
        // With nothing playing, play opens the settings sheet instead of starting at once,
        // prefilled with the first ayah of the open surah.
        r.findViewById(R.id.button_play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = r.getSupportFragmentManager().findFragmentByTag("TilawahSettingsBottomSheet").requireView();
        assertEquals("من سورة الفاتحة - الآية 1", ((TextView) sheet.findViewById(R.id.tv_tilawah_from)).getText().toString());
        ((EditText) sheet.findViewById(R.id.et_end_ayah)).setText("1");
        sheet.findViewById(R.id.btn_tilawah_start).performClick();

        // runUntil advances the player until the icon flips. While it plays, the first word of row
        // 3 is highlighted.
        runUntil(() -> icon(r) == R.drawable.pause);
        assertEquals("بِسۡمِ", highlighted(r, 3));
        r.findViewById(R.id.button_play_pause).performClick();
        runUntil(() -> icon(r) == R.drawable.play);
        // Pausing keeps the highlight on the ayah.
        assertFalse(highlighted(r, 3).isEmpty());
        r.findViewById(R.id.btn_tilawah_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While paused, the sheet's toggle offers resume.
        TextView resume = r.getSupportFragmentManager().findFragmentByTag("TilawahSettingsBottomSheet").requireView().findViewById(R.id.btn_tilawah_toggle);
        assertEquals("استئناف", resume.getText().toString());
        resume.performClick();
        // Resuming plays to the end ayah. There the highlight clears and the icon returns to play.
        runUntil(() -> highlighted(r, 3).isEmpty() && icon(r) == R.drawable.play);
        assertEquals("", highlighted(r, 4));

        // The read option on row 4 starts recitation from that ayah, not from the sheet's earlier
        // range.
        row(r, 4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_option_read).performClick();
        runUntil(() -> icon(r) == R.drawable.pause);
        assertFalse(highlighted(r, 4).isEmpty());
        r.findViewById(R.id.btn_tilawah_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stop resets the icon and removes the highlight at once, without the player being
        // advanced.
        r.getSupportFragmentManager().findFragmentByTag("TilawahSettingsBottomSheet").requireView().findViewById(R.id.btn_tilawah_stop).performClick();
        assertEquals(R.drawable.play, icon(r));
        assertEquals("", highlighted(r, 4));
    }

    @Test
    public void ayahOptionsGiveTheTafsirFromTheServerCopyAndShare() {
        Quran_Main main = home();
        // Tafsir is fetched from the stub base set here.
        PrefsHelper.getPrefs(main).edit().putString("tafsir_host", StubServer.BASE).apply();
        QuranReadActivity r = reader(tap(main, tab(main, SurahListFragment.class), 0));
        row(r, 3).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, options.findViewById(R.id.btn_option_read).getVisibility());
        options.findViewById(R.id.btn_option_tafsir).performClick();
        Dialog tafsir = ShadowDialog.getLatestDialog();
        TextView text = tafsir.findViewById(R.id.tv_tafsir_text);
        // The tafsir text arrives asynchronously. The dialog also names the surah and ayah of row
        // 3.
        waitUntil(() -> text.getText().toString().startsWith("تفسير"));
        assertEquals("تفسير الآية الأولى من الفاتحة كما يرويه خادم التجربة.", text.getText().toString());
        assertEquals("سورة الفاتحة - الآية 1", ((TextView) tafsir.findViewById(R.id.tv_tafsir_ayah_info)).getText().toString());

        row(r, 4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_option_copy).performClick();
        ClipboardManager clip = (ClipboardManager) r.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clip.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals("تم نسخ الآية", ShadowToast.getTextOfLatestToast());
        // The copied text wraps the ayah in ornate brackets and puts its surah and ayah number on
        // the next line; a toast confirms the copy.
        assertTrue(copied, copied.startsWith("﴿ ") && copied.contains(" ﴾\nسورة الفاتحة - الآية 2\n"));
        row(r, 4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_option_share).performClick();
        // Share goes through a chooser, and the inner intent's text names the ayah.
        Intent share = shadowOf(r).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("الآية 2"));
    }

    @Test
    public void backSavesThePlaceAndTheHomeContinuesThere() {
        Quran_Main main = home();
        // Before any place is saved, the home hides the continue note.
        assertEquals(View.GONE, main.findViewById(R.id.top_note_frame).getVisibility());
        QuranReadActivity r = reader(tap(main, tab(main, SurahListFragment.class), 1));
        // Back asks before leaving; confirming saves the place and finishes the reader.
        r.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(r.isFinishing());
        // The saved row is 12 and the surah 2, and the continue path below restores row 12 to the
        // top.
        assertEquals(12, PrefsHelper.getPrefs(r).getInt("last_read_position", -1));
        assertEquals(2, PrefsHelper.getPrefs(r).getInt("last_read_surah", -1));

        // A fresh home reads the saved place and shows the note. Tapping it opens the reader with
        // open_type continue.
        Quran_Main again = org.robolectric.Robolectric.buildActivity(Quran_Main.class).setup().get();
        View note = again.findViewById(R.id.top_note_frame);
        assertEquals(View.VISIBLE, note.getVisibility());
        note.performClick();
        Intent open = shadowOf(again).getNextStartedActivity();
        assertEquals("continue", open.getStringExtra("open_type"));
        QuranReadActivity back = reader(open);
        assertEquals(12, firstRow(back));
        assertNotNull(row(back, 12));
    }
}
