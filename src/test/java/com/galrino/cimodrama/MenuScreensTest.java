/*
 * Opens AskFragment and ProblemFragment, which are built as activities, from Main0Activity's menu
 * and exercises their forms. openFromMenu starts the program with an optional rewrite of the
 * controls text, clicks the menu item, and builds the screen from the intent the click started.
 * Each spinner choice is followed by a looper idle so its selection callback runs before the next
 * step.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import database.FavoritesDatabase;
import database.VideoItem;

/** The screens of Main0Activity's menu: the request form (AskFragment) and problems and fixes (ProblemFragment). */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Opens the screen with the controls text left unchanged.
     */
    private static <T extends android.app.Activity> T openFromMenu(int item, Class<T> screen) throws Exception {
        return openFromMenu(item, screen, controls -> controls);
    }

    private static <T extends android.app.Activity> T openFromMenu(int item, Class<T> screen,
            java.util.function.UnaryOperator<String> controls) throws Exception {
        Main0Activity main = ProgramStart.run(controls).get();
        shadowOf(main).clickMenuItem(item);
        // The screen is built from the exact intent the menu click started, so it sees the same
        // extras.
        T opened = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets anything posted while the screen was being created run before the test reads its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    private static void choose(Spinner spinner, int position) {
        // A spinner may deliver its item-selected callback through the looper, so idling here
        // makes views that depend on the choice update.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void askFormRefusesAnEmptyChoiceThenMailsTheRequest() throws Exception {
        AskFragment ask = openFromMenu(R.id.menu_ask, AskFragment.class);
        // Pressing send with no section chosen shows the required note instead of sending mail.
        ask.findViewById(R.id.send_ask).performClick();
        TextView sectionRequired = ask.findViewById(R.id.required_sec);
        assertEquals(View.VISIBLE, sectionRequired.getVisibility());
        assertEquals("يجب اختيار القسم", sectionRequired.getText().toString());

        choose(ask.findViewById(R.id.spinner_section), 1); // دراما opens its own list
        assertEquals(View.VISIBLE, ask.findViewById(R.id.card_series).getVisibility());
        // The choice in the list revealed by the drama section picks the subject that the mail
        // carries.
        choose(ask.findViewById(R.id.spinner_main), 1);
        ((EditText) ask.findViewById(R.id.input_ask)).setText("الموسم الثاني");
        ask.findViewById(R.id.send_ask).performClick();

        Intent mail = shadowOf(ask).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("طلب مسلسلات تركية", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("الموسم الثاني"));
    }

    @Test
    public void askFormGoesThroughTheChatAppWhenTheServerTurnsItOn() throws Exception {
        // ingo_en turns on the chat route, and ingo_order supplies the query prefix the request
        // text is attached to. With the route on, the mail send button is hidden.
        AskFragment ask = openFromMenu(R.id.menu_ask, AskFragment.class, controls -> controls
                .replace("\"ingo_en\": 0", "\"ingo_en\": 1").replace("\"ingo_order\": \"no\"", "\"ingo_order\": \"?order=\""));
        assertEquals(View.GONE, ask.findViewById(R.id.send_ask).getVisibility());
        choose(ask.findViewById(R.id.spinner_section), 1);
        choose(ask.findViewById(R.id.spinner_main), 1);
        ((EditText) ask.findViewById(R.id.input_ask)).setText("الموسم الثاني");

        PackageInfo partner = new PackageInfo();
        partner.packageName = "com.example.chat";
        // The partner app is installed before the press, so the chat intent is started inside a
        // wrapper rather than an offer dialog being shown.
        shadowOf(ask.getPackageManager()).installPackage(partner);
        ask.findViewById(R.id.send_ask_ingo).performClick();
        Intent chat = shadowOf(ask).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.chat", chat.getPackage());
        // The typed request ends up inside the order query parameter of the chat link. The data
        // string serves as the failure message.
        assertTrue(chat.getDataString(), chat.getData().getQueryParameter("order").contains("الموسم الثاني"));
    }

    @Test
    public void problemScreenResetsFavouritesAndClearsData() throws Exception {
        ProblemFragment problem = openFromMenu(R.id.menu_prob, ProblemFragment.class);
        // A second handle on the favourites database adds one entry, so the first fix can be seen
        // to empty it.
        FavoritesDatabase favourites = new FavoritesDatabase(problem);
        favourites.addFavorite(new VideoItem("drama - 12"));
        problem.findViewById(R.id.fix_button_1).performClick();
        assertEquals(0, favourites.getAllVideos().size());
        assertTrue(Main0ActivityTest.dialogTitled("تم حل مشكلة قسم المفضلة").isShowing());

        problem.findViewById(R.id.fix_button_2).performClick();
        // Clearing data asks for confirmation first. After the positive button's posted click
        // runs, the shadow activity manager reports that user data was cleared.
        Main0ActivityTest.dialogTitled("مسح بيانات التطبيق").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityManager am = (ActivityManager) problem.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }
}
