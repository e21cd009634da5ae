/*
 * Drives the main screen through the program's normal start and checks where each of its controls
 * leads: the grid sections, the social buttons, the chat section, search, the favourites button
 * with back, and the slider. Every test calls start first, which fills main and grid. tapSection,
 * shown and tapSlide all read those two fields, so none of them may run before start. Started
 * activities come from the activity's shadow queue, where each read takes the oldest unread
 * intent, so every tap that starts something must be paired with its read.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.example.apppo.NesGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.AdDialog;
import app.videolist.AllVideosFragment;

/** The main screen's jobs: sections, search, favourites and back, the slider. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Set by start to the activity handed back by the program's start-up; every helper and check
     * reads it.
     */
    private Main0Activity main;
    private GridView grid;

    /**
     * Starts with the controls text left unchanged.
     */
    private void start() throws Exception {
        start(controls -> controls);
    }

    /**
     * controls rewrites the server's controls text before the app reads it. Tests flip flags with
     * String.replace, and a replace whose target text is absent silently changes nothing.
     */
    private void start(java.util.function.UnaryOperator<String> controls) throws Exception {
        main = ProgramStart.run(controls).get();
        grid = main.findViewById(R.id.main_list);
        // Waits until the adapter holds at least one section, because tapSection reads the
        // adapter's count and views directly and would find nothing before the sections load.
        ProgramStart.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
    }

    /** Taps the grid's section with this name and returns what it started. */
    private Intent tapSection(String name) {
        // Rows are built from the adapter rather than read from the grid's children. The first
        // exact label match is clicked, with its position passed as both the position and the id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) row.findViewById(R.id.txt_main)).getText().toString())) {
                grid.performItemClick(row, i, i);
                // This is null when the click started no activity, as with the chat section, which
                // shows a dialog while the partner app is missing.
                return shadowOf(main).getNextStartedActivity();
            }
        }
        // Reached only when no row's label equals name exactly.
        throw new AssertionError("no section " + name);
    }

    private Fragment shown() {
        // Runs pending main-looper work first, so a fragment transaction queued by search or the
        // favourites button is committed before the container is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    @Test
    public void eachSectionTypeOpensItsScreen() throws Exception {
        start();
        Intent a = tapSection("مسلسلات"); // A, latest 1
        assertEquals(AllActivity.class.getName(), a.getComponent().getClassName());
        assertEquals("drama", a.getStringExtra("dev_link"));
        assertEquals("AE", a.getStringExtra("type"));
        assertEquals(Q_AllVideos.class.getName(), tapSection("أفلام").getComponent().getClassName()); // A, latest 0
        Intent g = tapSection("برامج");
        assertEquals(Q_Grid.class.getName(), g.getComponent().getClassName());
        assertEquals("programs", g.getStringExtra("section"));
        Intent s = tapSection("رياضة");
        assertEquals(AllSport.class.getName(), s.getComponent().getClassName());
        assertEquals("4,1,2,3", s.getStringExtra("sort_section"));
        assertEquals("2", s.getStringExtra("sport_type"));
        Intent p = tapSection("كتب");
        assertEquals(PdfViewer.class.getName(), p.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/.pdf/book.pdf", p.getStringExtra("id"));
        assertEquals("https://live.example/", tapSection("بث مباشر").getDataString()); // h: the type is the link
        assertEquals(NesGalleryActivity.class.getName(), tapSection("ألعاب").getComponent().getClassName()); // N
    }

    @Test
    public void serversLocksSendGamesToThePartnerAppAndTurnOnTheChatButton() throws Exception {
        // Four flags are flipped in the controls text: the game lock, the partner lock, the games
        // package name and the chat-button switch. Each replace must match the text exactly,
        // spacing included.
        start(controls -> controls.replace("\"game_lock\": 0", "\"game_lock\": 1").replace("\"p_lock\": 0", "\"p_lock\": 1")
                .replace("\"package\": \"com.galrino.cimodrama\"", "\"package\": \"com.example.games\"")
                .replace("\"ingo_en\": 0", "\"ingo_en\": 1"));
        Intent games = tapSection("ألعاب");
        // With the locks on, the games section targets the partner package under the same activity
        // name instead of the in-app NesGalleryActivity.
        assertEquals("com.example.games", games.getComponent().getPackageName());
        assertEquals("com.example.games.NesGalleryActivity", games.getComponent().getClassName());

        View chat = main.findViewById(R.id.top_sitting);
        assertEquals(View.VISIBLE, chat.getVisibility());
        // The chat button is visible only because ingo_en was set to 1 above.
        chat.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog); // the partner app is not installed
    }

    @Test
    public void socialButtonsOpenTheirLinksAndFacebookOffersPageOrGroup() throws Exception {
        start();
        main.findViewById(R.id.bottom_twitter).performClick();
        assertEquals("https://twitter.com/examplebrand", shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.bottom_facebook).performClick();
        // The Facebook button asks before leaving the app. The negative button picks the group
        // link, and the positive button is not exercised here.
        AlertDialog facebook = Main0ActivityTest.dialogTitled("الفيسبوك");
        facebook.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog button clicks are delivered through a handler message, so the looper is
        // idled before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("https://www.facebook.com/groups/examplegroup", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void chatSectionOpensThePartnerAppOrOffersIt() throws Exception {
        start();
        tapSection("الدردشة"); // C, the partner app is not installed
        assertTrue(ShadowDialog.getLatestDialog() instanceof AdDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.example.chat";
        // After the partner package is installed in the shadow package manager, the same tap
        // starts a wrapper intent instead of showing the offer dialog. The real intent sits in its
        // EXTRA_INTENT.
        shadowOf(main.getPackageManager()).installPackage(partner);
        Intent open = tapSection("الدردشة").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.chat", open.getPackage());
        assertEquals("https://chat.example/download", open.getDataString());
    }

    @Test
    public void searchOfThreeLettersOpensTheResults() throws Exception {
        start();
        SearchView search = main.findViewById(R.id.search_view);
        // The true second argument submits the query, which fires the submit listener. Three
        // letters is the shortest query accepted, as the next test's two-letter query shows.
        search.setQuery("حلم", true);
        Fragment results = shown();
        assertTrue(results instanceof SearchResultsFragment);
        assertEquals("حلم", results.getArguments().getString("search_text"));
    }

    @Test
    public void shorterSearchIsRefused() throws Exception {
        start();
        SearchView search = main.findViewById(R.id.search_view);
        search.setQuery("حل", true);
        assertEquals("يجب ادخال ثلاث أحرف على الأقل", ShadowToast.getTextOfLatestToast());
        // The refusal is only a toast, and the home fragment stays in the container.
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void favouritesButtonOpensFavouritesAndBackReturnsHome() throws Exception {
        start();
        main.findViewById(R.id.top_fav_btn).performClick();
        assertTrue(shown() instanceof AllVideosFragment);
        // Back is sent as a down event and then an up event, so a handler tied to either phase
        // sees a complete press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shown() instanceof HomeFragment);
        assertEquals("no", Main0Activity.backState);
    }

    @Test
    public void sliderTapsOpenCategoryVideoOrTheMessagesLink() throws Exception {
        start();
        ViewGroup slider = main.findViewById(R.id.adsSlider);
        // The slides load after the grid, so the test waits until the second slide's title exists
        // somewhere in the slider's tree.
        ProgramStart.idleUntil(() -> find(slider, "فيلم جديد") != null);

        tapSlide(slider, 0, "مسلسل الأسبوع");
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(Q_CategoryItem.class.getName(), category.getComponent().getClassName());
        assertEquals(12, category.getIntExtra("POSITION", 0));
        assertEquals("http://127.0.0.1:8765/.drama", category.getStringExtra("CONSTANT_LINK"));

        tapSlide(slider, 1, "فيلم جديد");
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(X_VideoPlay.class.getName(), video.getComponent().getClassName());
        assertEquals(7, video.getIntExtra("POSITION", 0));

        tapSlide(slider, 2, "تطبيقنا الرياضي");
        // A message slide opens an appcompat dialog rather than the framework one used elsewhere,
        // hence this cast. Its positive button leads to the store link.
        androidx.appcompat.app.AlertDialog message = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.sport",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Moves the slider to page (by its indicator dot) and taps the slide with this title. */
    private void tapSlide(ViewGroup slider, int page, String title) {
        ((ViewGroup) slider.getChildAt(1)).getChildAt(page).performClick();
        // Lets the page change triggered by the dot finish before the title is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // find returns null when the title is absent, which would make the loop below fail. The
        // title's TextView has no listener of its own, so the loop climbs to the nearest ancestor
        // that has one.
        View v = find(slider, title);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Depth-first search that checks the view, then its children in index order. It returns the
     * first TextView whose text equals text exactly, or null when none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
