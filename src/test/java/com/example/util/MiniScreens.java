/*
 * Starts and drives screens under Robolectric. ProgramStart.run builds the server address, intent
 * turns name, value pairs into extras, and start sets up an activity fully. waitUntil idles the
 * program until a condition holds. The list, tap, search and text helpers read from or act on a
 * screen once it is started. Interruptions while waiting become AssertionErrors, so test methods
 * need not declare them.
 */
package com.example.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.galrino.cimodrama.ProgramStart;
import com.galrino.cimodrama.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;


/**
 * Starts the mini-apps' screens as their callers do, against stubs/server, after the program's
 * start (Splash -> Main0Activity), which builds the server address the screens read.
 */
public final class MiniScreens {

    private MiniScreens() {
    }

    public static void serverAsTheAppBuildsIt() {
        try {
            ProgramStart.run();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static Intent intent(Class<? extends Activity> screen, Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras alternate name and value, so the array must have even length. An Integer value
        // becomes an int extra; any other value is cast to String and throws ClassCastException if
        // it is not one.
        for (int n = 0; n < extras.length; n += 2) {
            // The unboxing cast selects putExtra(String, int), so the screen must read it with
            // getIntExtra.
            if (extras[n + 1] instanceof Integer) i.putExtra((String) extras[n], (int) (Integer) extras[n + 1]);
            else i.putExtra((String) extras[n], (String) extras[n + 1]);
        }
        return i;
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void waitUntil(BooleanSupplier done) {
        try {
            ProgramStart.idleUntil(done);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Checks the condition once more after idling, so returning without it met fails with
        // "timed out" instead of letting the test go on.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The list once the server's answer is shown in it. */
    public static <L extends AbsListView> L loaded(L list) {
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The text of the view textId in each row, as the rows are drawn, joined by "|". */
    public static String rows(AbsListView list, int textId) {
        StringBuilder texts = new StringBuilder();
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            // Asks the adapter for each row with no recycled view, so the text follows the
            // adapter's data even if the list was never laid out.
            View row = list.getAdapter().getView(n, null, list);
            texts.append(n == 0 ? "" : "|").append(((TextView) row.findViewById(textId)).getText());
        }
        return texts.toString();
    }

    /** Taps row n and returns the screen it started. */
    public static Intent tap(Activity a, AbsListView list, int n) {
        // Does not idle the looper, so only a screen the click started synchronously is seen;
        // otherwise the result is null.
        list.performItemClick(null, n, n);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Types into the toolbar's search box, as the user does. */
    public static void search(Activity a, String text) {
        // Idles first so pending work on the main thread, such as menu setup, has run before the
        // search item is looked up. setQuery with false fills the box without submitting it.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(text, false);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
