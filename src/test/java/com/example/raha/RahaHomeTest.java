/*
 * Drives the Raha home screen end to end. It builds the server address, starts Q_RahaActivity with
 * a section extra and waits for the main list to fill. It then checks the wisdom card and the six
 * rows, and taps rows 1 to 4 in order, expecting each to start its own screen with the same
 * section. Row 5 should start nothing and show a dialog instead, and the SOS menu item should
 * start the safety screen.
 */
package com.example.raha;

import static com.example.raha.RahaScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.raha.ui.RahaCalmActivity;
import com.example.raha.ui.RahaDiaryActivity;
import com.example.raha.ui.RahaSafetyActivity;
import com.example.raha.ui.RahaSoulHubActivity;
import com.example.raha.ui.RahaUnderstandSelfActivity;
import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Raha home, started by the host with its section. */
@RunWith(RobolectricTestRunner.class)
public class RahaHomeTest {

    @Test
    public void showsTheWisdomAndSectionsAndOpensEachSectionsScreen() {
        serverAsTheAppBuildsIt();
        // The section value given here is what every opened screen is expected to receive back, as
        // the loop below checks.
        Q_RahaActivity a = start(Q_RahaActivity.class, "section", "/raha");
        ListView list = loaded(a, R.id.raha_main_list);
        assertEquals(View.VISIBLE, a.findViewById(R.id.raha_wisdom_card).getVisibility());
        assertTrue(text(a, R.id.raha_wisdom_content).length() > 0);
        // One leading row plus five section rows; row 0 is never tapped, which is why the taps
        // below start at index 1.
        assertEquals(1 + 5, list.getAdapter().getCount());

        Class<?>[] screens = {RahaDiaryActivity.class, RahaCalmActivity.class, RahaUnderstandSelfActivity.class, RahaSoulHubActivity.class};
        for (int n = 0; n < screens.length; n++) {
            tap(list, 1 + n);
            // getNextStartedActivity removes the intent it returns, so each tap is checked against
            // its own start only and the next iteration sees just the next one.
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[n].getName(), i.getComponent().getClassName());
            assertEquals("/raha", i.getStringExtra("section"));
        }

        tap(list, 5);
        // Null shows that the fifth row opened a dialog rather than a screen.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        AlertDialog soon = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("قريباً", shadowOf(soon).getTitle().toString());

        shadowOf(a).clickMenuItem(R.id.raha_action_sos);
        assertEquals(RahaSafetyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
