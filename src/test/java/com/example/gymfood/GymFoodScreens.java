package com.example.gymfood;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.galrino.cimodrama.ProgramStart;
import com.galrino.cimodrama.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;


/**
 * Starts the gym and food screens as their callers do, against stubs/server, after the program's
 * start (Splash -> Main0Activity), which builds the server address the screens read.
 */
final class GymFoodScreens {

    private GymFoodScreens() {
    }

    static void serverAsTheAppBuildsIt() {
        try {
            ProgramStart.run();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static Intent intent(Class<? extends Activity> screen, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int n = 0; n < extras.length; n += 2) i.putExtra(extras[n], extras[n + 1]);
        return i;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void waitUntil(BooleanSupplier done) {
        for (int n = 0; n < 100 && !done.getAsBoolean(); n++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The list of a list screen, once the server's answer is shown. */
    static ListView loadedList(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The title text of each row, as the rows are drawn. */
    static String rowTitles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int n = 0; n < list.getAdapter().getCount(); n++) {
            View row = list.getAdapter().getView(n, null, list);
            titles.append(((TextView) row.findViewById(R.id.txt_row_title)).getText()).append('|');
        }
        return titles.toString();
    }

    /** Taps the row with this title and returns the screen it started. */
    static Intent tap(Activity a, ListView list, String title) {
        String[] titles = rowTitles(list).split("\\|");
        for (int n = 0; n < titles.length; n++) {
            if (titles[n].equals(title)) {
                list.performItemClick(null, n, n);
                return shadowOf(a).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title + " in " + rowTitles(list));
    }

    /** Types into the toolbar's search box, as the user does. */
    static void search(Activity a, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        SearchView box = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        box.setQuery(text, false);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
