/*
 * Drives the sports screens the way a user reaches them. openAllSport runs ProgramStart, taps the
 * sports row of the home grid and builds AllSport from the intent that tap started; open repeats
 * that hand-off for every later screen. Views are found only among VISIBLE views, either by id and
 * contained text or by exact text. waitUntil is the shared loop: it idles the main looper, lays
 * the window out tall enough for every list row, collects texts and retries for about 5 s. tab and
 * calendar wait for a page fragment's view before reading it.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The sports screens as the program reaches them: the main screen's type-S section, then taps. */
final class SportScreens {

    private SportScreens() {
    }

    /** Runs the program's start, taps the main screen's sports section and opens AllSport with its intent. */
    static AllSport openAllSport() throws InterruptedException {
        // The identity edit keeps the controls as restoreData put them back.
        return openAllSport(controls -> controls);
    }

    /** The same, with the server's main controls edited. */
    static AllSport openAllSport(java.util.function.UnaryOperator<String> controls) throws InterruptedException {
        Main0Activity main = ProgramStart.run(controls).get();
        GridView grid = main.findViewById(R.id.main_list);
        // Waits again for rows before reading them, since the grid's adapter is filled after a
        // fetch.
        ProgramStart.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        int pos = -1;
        // Each row's view is built from the adapter. The last row whose txt_main reads the sports
        // label sets pos.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            if ("رياضة".equals(((TextView) row.findViewById(R.id.txt_main)).getText().toString())) pos = i;
        }
        // performItemClick runs the grid's item listener as a tap on that row would, passing pos
        // as both position and id.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        AllSport sport = open(main, AllSport.class);
        ViewPager pager = sport.findViewById(R.id.container_pager);
        // Waiting for the pager's adapter lets calendar and tab switch pages straight away.
        ProgramStart.idleUntil(() -> pager.getAdapter() != null);
        return sport;
    }

    /** The screen that the last tap in the given screen started, built with that intent. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Takes and removes the next started intent, so each call uses up one tap's intent. A
        // second open for the same tap finds nothing and fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from the intent itself, so it gets exactly the extras its caller put
        // there.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Lets fetches finish and lays out the screen until its texts hold all the given ones. */
    static List<String> waitForTexts(Activity a, String... wanted) throws InterruptedException {
        return waitUntil(a, seen -> seen.containsAll(List.of(wanted)));
    }

    /** Lets fetches finish and lays out the screen until its texts pass the check (5 s at most). */
    static List<String> waitUntil(Activity a, Predicate<List<String>> done) throws InterruptedException {
        return waitUntil(a, a.getWindow().getDecorView(), done);
    }

    /** The same, for the texts under one part of the screen (a tab's view). */
    static List<String> waitUntil(Activity a, View part, Predicate<List<String>> done) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        // Up to 100 rounds; each idles, lays out, collects and checks, then sleeps 50 ms, about 5
        // s in all. On timeout it returns the last texts without failing.
        for (int n = 0; n < 100; n++) {
            idle();
            // a tall window, so that every row of a list is laid out
            View root = a.getWindow().getDecorView();
            // 1080 by 20000 pixels, both EXACTLY, so a list gets room for all its rows and creates
            // them. Rows below a normal screen height would otherwise never exist to be read.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 20000);
            // Layout is always done on the whole window, while texts are read only from part,
            // which may be one tab's view.
            seen = texts(part);
            if (done.test(seen)) break;
            Thread.sleep(50);
        }
        return seen;
    }


    /** Runs what is due on the main looper. */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Texts of the shown views under v. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // INVISIBLE and GONE views are skipped together with everything under them.
        if (v.getVisibility() != View.VISIBLE) return;
        // A view's own text comes before its children's, in child order, so the list follows the
        // screen's view order.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The shown view with this text. */
    static View withText(View v, String text) {
        // Depth-first; the first match in child order wins. Text must be equal, unlike find, which
        // accepts the text anywhere under a view with the id.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown view with this id whose texts hold the given one (a card, a row's part). */
    static void tap(Activity a, int id, String text) {
        View v = find(a.getWindow().getDecorView(), id, text);
        assertNotNull("no view " + id + " with " + text, v);
        v.performClick();
    }

    private static View find(View v, int id, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // Returns the view with the id itself, not the text view inside it, so the tap goes to the
        // card or the row part.
        if (v.getId() == id && texts(v).contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the row of a list or grid that shows the given text. */
    static void tapRow(AbsListView list, String text) {
        // Rows are built fresh from the adapter rather than taken from the list's children, so
        // rows that were never laid out can still be matched and tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Taps the shown text, or the nearest part around it that answers taps. */
    static void tapText(View root, String text) {
        View v = withText(root, text);
        assertNotNull("no text " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    /** The calendar tab of AllSport, with today's matches shown. */
    static View calendar(AllSport sport) throws InterruptedException {
        ((ViewPager) sport.findViewById(R.id.container_pager)).setCurrentItem(1);
        // A one-element array, so the lambda can store the fragment it finds.
        androidx.fragment.app.Fragment[] tab = new androidx.fragment.app.Fragment[1];
        ProgramStart.idleUntil(() -> {
            for (androidx.fragment.app.Fragment f : sport.getSupportFragmentManager().getFragments()) {
                // The calendar is page 1 of the pager. Its fragment is picked by class, and only
                // once it has a view.
                if (f instanceof app.videolist.CalendarFragment && f.getView() != null) tab[0] = f;
            }
            return tab[0] != null;
        });
        View calendar = tab[0].getView();
        // Waits for a known team's name, which marks today's matches as shown. Like every wait
        // here, it ends without failing after about 5 s.
        waitUntil(sport, calendar, s -> s.contains("الأهلي"));
        return calendar;
    }

    /** A tab of a screen's pager, shown, with its texts holding the given ones. */
    static View tab(androidx.fragment.app.FragmentActivity a, int page, String... wanted) throws InterruptedException {
        ViewPager pager = a.findViewById(R.id.container_pager);
        ProgramStart.idleUntil(() -> pager.getAdapter() != null);
        pager.setCurrentItem(page);
        // This is the tag that FragmentPagerAdapter gives a page's fragment: "android:switcher:",
        // the pager's id, a colon and the page index. Page 2 gets a tag ending in ":2".
        String tag = "android:switcher:" + pager.getId() + ":" + page;
        ProgramStart.idleUntil(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        View view = a.getSupportFragmentManager().findFragmentByTag(tag).getView();
        // Follows waitUntil's timeout rule: the view is returned even if the wanted texts never
        // appeared.
        waitUntil(a, view, s -> s.containsAll(List.of(wanted)));
        return view;
    }
}
