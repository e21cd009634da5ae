/*
 * Helpers for the Raha screen tests, imported statically. They start screens with extras, follow
 * the intent one screen started into the next, wait for asynchronous loads, and act like a user on
 * lists, buttons, radio options and dialogs. Starting, building intents and waiting go through
 * MiniScreens. Every action that posts work idles the main looper afterward, so its effects are in
 * place before the next assertion.
 */
package com.example.raha;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.util.MiniScreens;
import com.galrino.cimodrama.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;


/**
 * Starts the Raha screens as their callers do, against stubs/server, after the program's start
 * (Splash -> Main0Activity), which builds the server address the screens read.
 */
final class RahaScreens {

    private RahaScreens() {
    }

    static void serverAsTheAppBuildsIt() {
        MiniScreens.serverAsTheAppBuildsIt();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return MiniScreens.start(screen, intent);
    }

    static <T extends Activity> T start(Class<T> screen, String... extras) {
        // Extras come as name, value pairs. The cast to Object[] passes the array itself as the
        // varargs instead of wrapping it as a single element.
        return start(screen, MiniScreens.intent(screen, (Object[]) extras));
    }

    /** Starts the screen that a started, with the intent a sent. */
    static <T extends Activity> T next(Activity a, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so a second next() for the same
        // start fails the assertion.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertTrue("started " + i, i != null && screen.getName().equals(i.getComponent().getClassName()));
        // Starting from the captured intent gives the new screen exactly the extras the previous
        // one put in.
        return start(screen, i);
    }

    static void waitUntil(BooleanSupplier done) {
        MiniScreens.waitUntil(done);
    }

    static <V extends AdapterView<?>> V loaded(Activity a, int id) {
        V list = a.findViewById(id);
        // A list counts as loaded once it has an adapter with at least one row. An empty answer
        // from the server therefore ends in a timeout here.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static void tap(AdapterView<?> list, int position) {
        // performItemClick calls the item click listener directly with a null view, so the row
        // need not have been drawn. The position also serves as the id.
        list.performItemClick(null, position, position);
        // Idling runs whatever the click posted to the main thread, such as starting a screen or
        // showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the option at index and presses next, as the user answers a question. */
    static void answer(Activity a, int group, int index, int next) {
        RadioGroup options = a.findViewById(group);
        // Checks the option by its child's view id, so the group's children must be the option
        // buttons in display order.
        options.check(options.getChildAt(index).getId());
        click(a, next);
    }

    /** The text box of the dialog on screen. */
    static EditText dialogInput() {
        // Searches the latest dialog's whole view tree, because the input box may sit at any
        // depth.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if there is none.
     */
    private static EditText find(View v) {
        if (v instanceof EditText) return (EditText) v;
        // For a view that is not a group, the instanceof test fails before the count is read, so
        // the loop never runs.
        for (int n = 0; v instanceof ViewGroup && n < ((ViewGroup) v).getChildCount(); n++) {
            EditText e = find(((ViewGroup) v).getChildAt(n));
            if (e != null) return e;
        }
        return null;
    }

    /** Chooses an item of the list dialog on screen. */
    static void chooseItem(int which) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the dialog on screen. */
    static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails with a clear message when no dialog is showing, instead of a NullPointerException
        // further on.
        assertTrue("no dialog", d != null && d.isShowing());
        // Handles both AppCompat and platform dialogs, since the Raha screens show both kinds.
        // which is a DialogInterface button constant.
        if (d instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) d).getButton(which).performClick();
        else ((android.app.AlertDialog) d).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
