/*
 * Covers the calm part's screens, each started on its own. The case list comes from the server as
 * the app builds it. A tapped case opens its detail with one step view per step. The breathing
 * screen runs a timed cycle on the main looper's clock. The safety screen starts a dial, a share
 * chooser and the breathing screen.
 */
package com.example.raha;

import static com.example.raha.RahaScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.raha.ui.RahaBreathingActivity;
import com.example.raha.ui.RahaCalmActivity;
import com.example.raha.ui.RahaCalmDetailActivity;
import com.example.raha.ui.RahaSafetyActivity;
import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Calm me now: the cases, a case's steps, the breathing exercise, and the safety screen. */
@RunWith(RobolectricTestRunner.class)
public class RahaCalmTest {

    @Test
    public void listsTheCasesAndShowsACaseWithItsStepsAndBreathing() {
        // Only the case list needs the server; the breathing and safety tests run without it.
        serverAsTheAppBuildsIt();
        RahaCalmActivity a = start(RahaCalmActivity.class, "section", "/raha");
        ListView list = loaded(a, R.id.raha_calm_list);
        assertEquals(2, list.getAdapter().getCount());
        tap(list, 0);
        RahaCalmDetailActivity d = next(a, RahaCalmDetailActivity.class);
        assertEquals("نوبة هلع", text(d, R.id.raha_detail_title));
        // The steps container holds one child per step, three for the first case.
        assertEquals(3, ((LinearLayout) d.findViewById(R.id.raha_detail_steps_container)).getChildCount());
        click(d, R.id.raha_detail_breathing_btn);
        assertEquals(RahaBreathingActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void breathingRunsThe478PhasesAndStops() {
        RahaBreathingActivity a = start(RahaBreathingActivity.class);
        a.findViewById(R.id.raha_breathing_btn_start).performClick();
        assertEquals("شهيق من الأنف", text(a, R.id.raha_breathing_phase));
        assertEquals("4", text(a, R.id.raha_breathing_counter));
        // The phase timer runs on the main looper, so idleFor moves it: 4.5 s passes the 4 s
        // inhale, 7 s more passes the hold, and 8 s more passes the exhale.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals("احبس النفس", text(a, R.id.raha_breathing_phase));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("زفير من الفم", text(a, R.id.raha_breathing_phase));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // After 4.5 + 7 + 8 = 19.5 s, the first 19 s cycle is over and the info shows the second
        // of four.
        assertEquals("الدورة 2 من 4", text(a, R.id.raha_breathing_cycle_info));
        // Stop resets the phase text and swaps which button is enabled.
        click(a, R.id.raha_breathing_btn_stop);
        assertEquals("اضغط ابدأ", text(a, R.id.raha_breathing_phase));
        assertTrue(a.findViewById(R.id.raha_breathing_btn_start).isEnabled());
        assertFalse(a.findViewById(R.id.raha_breathing_btn_stop).isEnabled());
    }

    @Test
    public void safetyDialsSharesTheHelpTextAndOpensBreathing() {
        RahaSafetyActivity a = start(RahaSafetyActivity.class, "safety_source", "help_button");
        click(a, R.id.raha_safety_btn_emergency);
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
        click(a, R.id.raha_safety_btn_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Share starts a chooser whose EXTRA_INTENT is the send intent carrying the help text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("لا أريد أن أكون وحدي"));
        click(a, R.id.raha_safety_btn_breathing);
        assertEquals(RahaBreathingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
