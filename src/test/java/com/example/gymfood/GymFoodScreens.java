/*
 * Helpers shared by the gym and food tests: start, intent, waitUntil and serverAsTheAppBuildsIt
 * pass straight to MiniScreens, while the rest read and drive list screens. loadedList must come
 * before rowTitles or tap, since both read the adapter, which stays null or empty until the
 * server's answer is shown. tap finds a row by its title, clicks it and hands back the intent it
 * started, so the caller can start the next screen with it.
 */
package com.example.gymfood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.example.util.MiniScreens;
import com.galrino.cimodrama.R;


import java.util.function.BooleanSupplier;


/**
 * Starts the gym and food screens as their callers do, against stubs/server, after the program's
 * start (Splash -> Main0Activity), which builds the server address the screens read.
 */
final class GymFoodScreens {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private GymFoodScreens() {
    }

    static void serverAsTheAppBuildsIt() {
        MiniScreens.serverAsTheAppBuildsIt();
    }

    static Intent intent(Class<? extends Activity> screen, String... extras) {
        // The cast passes the extras through as the varargs array itself, in name, value, name,
        // value order.
        return MiniScreens.intent(screen, (Object[]) extras);
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return MiniScreens.start(screen, intent);
    }

    static void waitUntil(BooleanSupplier done) {
        MiniScreens.waitUntil(done);
    }

    /** The list of a list screen, once the server's answer is shown. */
    static ListView loadedList(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        // Waits for an adapter holding at least one row, so an empty answer never counts as
        // loaded.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The title text of each row, as the rows are drawn. */
    static String rowTitles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            // A null convertView makes the adapter build a fresh row for every position, so titles
            // are read even for rows not on screen.
            View row = list.getAdapter().getView(n, null, list);
            // Every title is followed by a bar, so two rows give "A|B|" and an empty list gives
            // "".
            titles.append(((TextView) row.findViewById(R.id.txt_row_title)).getText()).append('|');
        }
        return titles.toString();
    }

    /** Taps the row with this title and returns the screen it started. */
    static Intent tap(Activity a, ListView list, String title) {
        // split drops the trailing empty string, so "A|B|" gives two titles whose indexes match
        // the adapter positions.
        String[] titles = rowTitles(list).split("\\|");
        for (int n = 0; n < titles.length; n++) {
            if (titles[n].equals(title)) {
                // Clicks by position, with the row id also set to the position and no view.
                list.performItemClick(null, n, n);
                // Returns the next activity the screen asked to start; it is null if the click
                // started nothing.
                return shadowOf(a).getNextStartedActivity();
            }
        }
        // An unknown title fails the test and lists the titles that were present.
        throw new AssertionError("no row " + title + " in " + rowTitles(list));
    }

    /** Types into the toolbar's search box, as the user does. */
    static void search(Activity a, String text) {
        // Idling first lets the toolbar's options menu be created, so the search item exists to
        // look up.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        SearchView box = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // Only sets the text without submitting, so the list is filtered by the box's text-change
        // handling.
        box.setQuery(text, false);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
