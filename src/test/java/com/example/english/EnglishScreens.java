/*
 * Shared helpers that start the English screens the way their callers do. The program's start must
 * run first, and each test begins with programStart. Screens are then built from intents carrying
 * the /english dev_link. Most helpers pass straight through to MiniScreens. The rest read a view's
 * text, drain the main looper, draw a list's rows to text, and tap a row found by its label,
 * returning the intent that the tap started.
 */
package com.example.english;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.util.MiniScreens;
import com.galrino.cimodrama.ProgramStart;


import java.util.function.BooleanSupplier;

/**
 * Starts the English lessons' screens as their callers do, after the program's start (which builds
 * Main0Activity.baseUrl), against stubs/server. The host opens AllEnglishActivity with the section's
 * dev_link "/english".
 */
final class EnglishScreens {

    static final String DEV_LINK = "/english";

    private EnglishScreens() {
    }

    static void programStart() {
        // The identity edit leaves the server's controls as they are.
        programStart(controls -> controls);
    }

    /** The start with the server's main controls edited. */
    static void programStart(java.util.function.UnaryOperator<String> controls) {
        // An interruption is rethrown as an AssertionError, so tests need not declare
        // InterruptedException.
        try {
            ProgramStart.run(controls);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Intent intent(Class<? extends Activity> screen, Object... extras) {
        return MiniScreens.intent(screen, extras);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return MiniScreens.start(screen, intent);
    }

    /** The lesson page as EnglishVideosActivity opens it, once the lesson is shown. */
    static EnglishLessonActivity lesson(int id) {
        // The title extra is empty, so a non-empty tv_lesson_title shows that the lesson came from
        // the server, not from the extras.
        EnglishLessonActivity a = start(EnglishLessonActivity.class,
                intent(EnglishLessonActivity.class, "lesson_id", id, "lesson_title", "", "dev_link", DEV_LINK));
        waitUntil(() -> text(a, com.galrino.cimodrama.R.id.tv_lesson_title).length() > 0);
        return a;
    }

    static void waitUntil(BooleanSupplier done) {
        MiniScreens.waitUntil(done);
    }

    static void idle() {
        // Runs everything queued on the main looper, including posted callbacks such as spinner
        // selections and menu creation.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of each row's view of this id, as the rows are drawn. */
    static String rows(ListView list, int id) {
        StringBuilder out = new StringBuilder();
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            View row = list.getAdapter().getView(n, null, list);
            // When id is 0 the row itself is the TextView. Every row's text is followed by '|', so
            // rows "a" and "b" give "a|b|", and an empty list gives "".
            out.append(id == 0 ? ((TextView) row).getText() : text(row, id)).append('|');
        }
        return out.toString();
    }

    /** Taps the row whose text (of the view with this id; 0: the row itself) is the given one. */
    static Intent tap(Activity a, ListView list, int id, String label) {
        // String.split drops trailing empty strings, so the final '|' adds no empty label. A label
        // that contains '|' itself can never match.
        String[] labels = rows(list, id).split("\\|");
        for (int n = 0; n < labels.length; n++) {
            if (labels[n].equals(label)) {
                list.performItemClick(null, n, n);
                // Returns the oldest started activity not yet taken from the queue. This can be an
                // earlier start, or null if the tap started nothing.
                return shadowOf(a).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + label + " in " + rows(list, id));
    }
}
