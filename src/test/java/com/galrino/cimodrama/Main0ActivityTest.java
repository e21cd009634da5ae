/*
 * Robolectric tests for Main0Activity: the menu items and the intents they start, a push message
 * that leads back through SplashActivity to a link offer, the update notice, and the no-network
 * state. Two helpers find a shown dialog by its title, and press a button and read the link it
 * opens. The last test builds a second home screen, finishes it while its background answers are
 * held, and checks that no extra update notice appears.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;

import com.example.firebase.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Main0Activity's menu, its push-link dialog, the update check's dialog and the no-network state. */
@RunWith(RobolectricTestRunner.class)
public class Main0ActivityTest {

    /** The shown AlertDialog with this title (several may be up: the start shows the server's notices). */
    static AlertDialog dialogTitled(String title) {
        // Returns the first shown AlertDialog whose title matches; String.valueOf turns a null
        // title into "null", so it never equals a real title.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        // Failing with the title here names the missing dialog rather than causing a null error
        // later.
        throw new AssertionError("no dialog " + title);
    }

    private static String clickAndTake(Main0Activity main, AlertDialog dialog, int button) {
        // The idle lets the start posted by the click run; getNextStartedActivity returns null if
        // the button started nothing.
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    @Test
    public void menuOpensAskProblemRateShareAndAbout() throws Exception {
        Main0Activity main = ProgramStart.run().get();
        // clickMenuItem reports whether the menu item was handled; the next started activity then
        // shows where it led.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_ask));
        assertEquals(AskFragment.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_prob));
        assertEquals(ProblemFragment.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.menu_rateapp);
        assertEquals("market://details?id=com.galrino.cimodrama", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.menu_shareapp);
        // Share starts a chooser, and the real share intent is its EXTRA_INTENT; its text joins
        // two string resources with the two links.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_text1) + "https://cimodrama.example/" + main.getString(R.string.share_text2)
                + "https://www.facebook.com/examplepage", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(main).clickMenuItem(R.id.menu_about);
        // The about dialog's positive button starts a mail chooser, and the address is read from
        // the inner intent's mailto part.
        dialogTitled("تواصل مع المطور").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@studio.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void pushMessageOpensTheStartWhichOffersItsLink() throws Exception {
        ProgramStart.run();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        String link = "https://www.youtube.com/watch?v=abc";
        service.onMessageReceived(new RemoteMessage.Builder("cimodrama").addData("title", "حلقة جديدة").addData("link", link).build());

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent opens SplashActivity with the push data.
        Intent tap = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent the splash starts; idling
        // continues until one appears.
        ProgramStart.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The home screen is built from the intent the splash forwarded, so it receives the push's
        // link and title.
        Main0Activity main = Robolectric.buildActivity(Main0Activity.class, next[0]).setup().get();

        AlertDialog offer = dialogTitled("شاهد الفيديو");
        // The offer shows the push title as its message, and its positive button opens the pushed
        // link.
        assertEquals("حلقة جديدة", String.valueOf(shadowOf(offer).getMessage()));
        assertEquals(link, clickAndTake(main, offer, AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void updateCheckShowsTheServersUpdateNotice() throws Exception {
        Main0Activity main = ProgramStart.run().get();
        // The notice appears only once the update check answers, so the test waits for it before
        // pressing its button.
        ProgramStart.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "تحديث التطبيق".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));
        assertEquals("https://cimodrama.example/files/cimodrama-update.apk",
                clickAndTake(main, dialogTitled("تحديث التطبيق"), AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void withoutNetworkItShowsTheNoNetworkStateWhichRestarts() throws Exception {
        // Reuses the intent the splash gave the first home screen, so a second one starts with the
        // same extras.
        Intent fromSplash = ProgramStart.run().get().getIntent();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the new home screen take its no-network path.
        shadowOf(cm).setActiveNetworkInfo(null);
        Main0Activity main = Robolectric.buildActivity(Main0Activity.class, fromSplash).setup().get();

        assertNotNull(dialogTitled("خطأ بالاتصال"));
        View noNet = main.findViewById(R.id.img_no_net);
        assertEquals(View.VISIBLE, noNet.getVisibility());
        // Tapping the no-network image starts SplashActivity again.
        noNet.performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStartLeftBeforeTheUpdateCheckAnswersShowsNoNotice() throws Exception {
        Intent fromSplash = ProgramStart.run().get().getIntent();
        // Counts the shown update notices; the first start's own notice is counted before the
        // second screen is built.
        java.util.function.LongSupplier notices = () -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "تحديث التطبيق".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
        ProgramStart.idleUntil(() -> notices.getAsLong() > 0);
        long shown = notices.getAsLong();
        List<Runnable> answers = new ArrayList<>();
        // Holding the task runnables keeps the second screen's update check unanswered until after
        // it finishes.
        ShadowPausedAsyncTask.overrideExecutor(answers::add);
        Robolectric.buildActivity(Main0Activity.class, fromSplash).setup().get().finish();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held answers run only after the screen has finished and the executor has been reset.
        answers.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        ProgramStart.idleUntil(() -> false, 2);
        // An unchanged count means the finished screen showed no notice of its own.
        assertEquals(shown, notices.getAsLong());
    }
}
