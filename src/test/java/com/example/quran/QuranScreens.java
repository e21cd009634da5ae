/*
 * Starts the Quran home the way the host does and finds the list inside one of its tabs, for the
 * Quran tests. home prepares the server, builds the activity through its whole lifecycle and waits
 * for four pages, so that tab can then search fragments that already exist.
 */
package com.example.quran;

import static com.example.util.MiniScreens.*;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galrino.cimodrama.R;

import org.robolectric.Robolectric;

/** The Quran home as the host starts it, after the program's start, and its tabs. */
final class QuranScreens {

    private QuranScreens() {
    }

    static Quran_Main home() {
        serverAsTheAppBuildsIt();
        Quran_Main main = Robolectric.buildActivity(Quran_Main.class).setup().get();
        // This waits until all four pages exist, so that tab can find their fragments.
        waitUntil(() -> main.viewPager.getAdapter().getCount() == 4);
        return main;
    }

    /** The list of the tab of this fragment class, once the fragment shows it. */
    static ListView tab(Quran_Main main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // A fragment whose view is still null is skipped, because requireView would throw for
            // it.
            if (type.isInstance(f) && f.getView() != null) return f.requireView().findViewById(R.id.lv_quran);
        }
        // No fragment of this class has a view yet, so the lookup waits on a condition that never
        // holds rather than handing back a list.
        waitUntil(() -> false);
        return null;
    }
}
