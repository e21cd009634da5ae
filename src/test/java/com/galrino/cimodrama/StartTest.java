/*
 * Starts the program through ProgramStart and waits for the home grid to fill. It then reads what
 * the main screen shows: the grid's section labels and the text of every slide in the slider. Both
 * lists are printed and checked against the stub server's content. baseUrl is checked to point at
 * the local server on port 8765.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.SliderViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: SplashActivity opens Main0Activity, which builds baseUrl from the FIRST_UR
 * setting and shows HomeFragment with the server's sections and slider. Also the README's start
 * command: it prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheMainScreenWithTheServersSectionsAndSlider() throws Exception {
        Main0Activity main = ProgramStart.run().get();
        GridView grid = main.findViewById(R.id.main_list);
        // The grid fills asynchronously after the server answers, so the test waits for a non-null
        // adapter with at least one row; reading earlier would find a null adapter or an empty
        // list.
        ProgramStart.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals("http://127.0.0.1:8765/.", Main0Activity.baseUrl);

        List<String> sections = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each row is built straight from the adapter with no recycled view, so every position
            // is read even if the grid has not laid out all its children.
            View row = grid.getAdapter().getView(i, null, grid);
            sections.add(((TextView) row.findViewById(R.id.txt_main)).getText().toString());
        }
        // every slide, from the slider's adapter (the pager builds only the pages beside the shown one)
        ViewGroup slider = main.findViewById(R.id.adsSlider);
        // The slider's first child is its ViewPager; its adapter is cast back to SliderViewAdapter
        // so a slide can be built for any index.
        SliderViewAdapter adapter = (SliderViewAdapter) ((ViewPager) slider.getChildAt(0)).getAdapter();
        List<String> slides = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh holder is created and bound for each index, so every slide's views exist
            // even though the pager keeps only the neighbouring pages.
            SliderViewAdapter.ViewHolder slide = adapter.onCreateViewHolder(slider);
            adapter.onBindViewHolder(slide, i);
            texts(slide.itemView, slides);
        }
        System.out.println("Main screen sections: " + sections);
        System.out.println("Main screen slider: " + slides);

        assertTrue(sections.toString(), sections.contains("مسلسلات") && sections.contains("رياضة"));
        // Each slide must add exactly one TextView text: with 3 slides, texts must collect 3
        // strings, no more and no fewer.
        assertEquals(adapter.getCount(), slides.size());
        assertTrue(slides.toString(), slides.contains("مسلسل الأسبوع"));
    }

    private static void texts(View v, List<String> out) {
        // Walks the view tree depth-first and collects each TextView's text in child order; a view
        // that is neither kind adds nothing.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
