/*
 * Acts as the user on list screens: waits for a list to fill, reads the row labels, taps a row by
 * position and returns the intent it started, and opens that intent's activity. section chains
 * these steps: it finds a label's index on the home grid and taps that row. The tap must come
 * before the started intent is read, because Robolectric records started intents on the activity
 * that started them.
 */
package com.galrino.cimodrama;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Taps through the lists as the user does: the home screen's sections, list rows, started screens. */
final class Taps {

    private Taps() {
    }

    /** Runs the program's start and taps the home screen's section with that name; the intent it sends. */
    static Intent section(String name) throws InterruptedException {
        return section(ProgramStart.run().get(), name);
    }

    static Intent section(Main0Activity main, String name) throws InterruptedException {
        AdapterView<?> grid = main.findViewById(R.id.main_list);
        ProgramStart.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // indexOf takes the first row whose label matches exactly; an absent name fails with the
        // labels that were shown, rather than tapping position -1.
        int at = texts(grid, R.id.txt_main).indexOf(name);
        if (at < 0) throw new AssertionError(name + " not in " + texts(grid, R.id.txt_main));
        return row(main, grid, at);
    }

    /** Waits until the list shows rows, then returns each row's text of the view textId. */
    static List<String> shown(AdapterView<?> list, int textId) throws InterruptedException {
        ProgramStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return texts(list, textId);
    }

    static List<String> texts(AdapterView<?> list, int textId) {
        List<String> out = new ArrayList<>();
        // A null adapter ends the loop at once, so the result is an empty list instead of an
        // exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Taps row at of the list; the intent of the screen it started (null if none). */
    static Intent row(Activity shown, AdapterView<?> list, int at) {
        // The clicked view comes fresh from the adapter, and the row id passed is the position
        // itself, so listeners that read either one see the tapped row.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        // Robolectric returns the oldest started intent not yet taken and removes it, so a second
        // call returns the next intent or null.
        return shadowOf(shown).getNextStartedActivity();
    }

    /** Opens the screen the intent names, as Android does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component. Its class is loaded by name, and setup runs
        // create, start and resume before the activity is returned.
        Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }
}
