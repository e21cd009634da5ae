/*
 * Walks the personality tests and the compass through their screens. The list() helper starts the
 * tests list and waits for its three rows. Each test then taps a row and follows every started
 * intent with next() through the intro, runner and result screens, answering each question by
 * option index. Both tests end by reading the stats from data.ResultDatabase, so they pass only if
 * finishing the run stored its result.
 */
package com.example.raha;

import static com.example.raha.RahaScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.raha.ui.RahaCompassIntroActivity;
import com.example.raha.ui.RahaCompassResultActivity;
import com.example.raha.ui.RahaCompassRunnerActivity;
import com.example.raha.ui.RahaPersonalityTestIntroActivity;
import com.example.raha.ui.RahaPersonalityTestResultActivity;
import com.example.raha.ui.RahaPersonalityTestRunnerActivity;
import com.example.raha.ui.RahaPersonalityTestsListActivity;
import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.ResultDatabase;

/** Personality tests and the compass: the list, intro, run, and the saved result. */
@RunWith(RobolectricTestRunner.class)
public class RahaPersonalityTest {

    /**
     * The server address must exist before the list starts, since the list loads from it. The row
     * count of 3 stops every test early if the list's shape changes.
     */
    private static RahaPersonalityTestsListActivity list() {
        serverAsTheAppBuildsIt();
        RahaPersonalityTestsListActivity a = start(RahaPersonalityTestsListActivity.class, "section", "/raha");
        assertEquals(3, RahaScreens.<ListView>loaded(a, R.id.raha_pers_list_lv).getCount());
        return a;
    }

    @Test
    public void runsAClassicTestAndSavesAndShowsItsType() {
        RahaPersonalityTestsListActivity l = list();
        tap(l.findViewById(R.id.raha_pers_list_lv), 0);
        RahaPersonalityTestIntroActivity intro = next(l, RahaPersonalityTestIntroActivity.class);
        // Waits for the start button to become enabled before clicking it, so that next() finds
        // the runner's intent already started.
        waitUntil(() -> intro.findViewById(R.id.raha_pers_intro_btn_start).isEnabled());
        assertEquals("3 سؤال  •  ~2 دقائق", text(intro, R.id.raha_pers_intro_meta));
        click(intro, R.id.raha_pers_intro_btn_start);
        RahaPersonalityTestRunnerActivity run = next(intro, RahaPersonalityTestRunnerActivity.class);
        // One option index per question, in order. The three answers are expected to produce the
        // type code and name checked on the result screen.
        int[] picks = {2, 0, 1};
        for (int p : picks) answer(run, R.id.raha_pers_runner_options, p, R.id.raha_pers_runner_btn_next);

        RahaPersonalityTestResultActivity r = next(run, RahaPersonalityTestResultActivity.class);
        assertEquals("words", text(r, R.id.raha_pers_result_code));
        assertEquals("كلمات التقدير", text(r, R.id.raha_pers_result_name));
        // Reads the count from the database rather than the screen, so it confirms that the run
        // was saved and not only displayed.
        assertEquals(1, new ResultDatabase(RuntimeEnvironment.getApplication()).getStats().personalityCount);
    }

    @Test
    public void runsTheCompassAndShowsPerAxisBarsAndRetakes() {
        RahaPersonalityTestsListActivity l = list();
        tap(l.findViewById(R.id.raha_pers_list_lv), 2);
        RahaCompassIntroActivity intro = next(l, RahaCompassIntroActivity.class);
        waitUntil(() -> intro.findViewById(R.id.raha_compass_intro_btn_start).isEnabled());
        click(intro, R.id.raha_compass_intro_btn_start);
        RahaCompassRunnerActivity run = next(intro, RahaCompassRunnerActivity.class);
        // Four answers, one per compass question. The result is expected to draw one bar per axis,
        // three children in the chart container.
        int[] picks = {2, 0, 1, 0};
        for (int p : picks) answer(run, R.id.raha_compass_runner_options, p, R.id.raha_compass_runner_btn_next);

        RahaCompassResultActivity r = next(run, RahaCompassResultActivity.class);
        assertEquals(3, ((LinearLayout) r.findViewById(R.id.raha_compass_chart_container)).getChildCount());
        assertEquals("مستكشف مبدع", text(r, R.id.raha_compass_dominant_label));
        assertEquals(1, new ResultDatabase(RuntimeEnvironment.getApplication()).getStats().compassCount);
        // Retake is expected to start the runner directly, skipping the intro screen.
        click(r, R.id.raha_compass_btn_retake);
        assertEquals(RahaCompassRunnerActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }
}
