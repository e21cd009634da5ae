/*
 * Builds ServerSelectDialog on a started Main0Activity and taps a server button. It then checks
 * the X_PlayerActivity intent that the button starts. The server method config is taken from the
 * intent that XPlayerTest.caller builds. It must come back unchanged in the player's extras.
 */
package com.galrino.cimodrama;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.ServerSelectDialog;

/** The match's server dialog, built as S_DetailsActivity builds it: each button opens the X player with its link. */
@RunWith(RobolectricTestRunner.class)
public class ServerSelectDialogTest {

    @Test
    public void serverButtonOpensTheXPlayerWithItsLink() throws Exception {
        Main0Activity host = ProgramStart.run().get();
        String page = "http://v.method@127.0.0.1:8765/players/hosts/method";
        String config = XPlayerTest.caller(page, 0).getStringExtra("serverMethod");
        ServerSelectDialog d = new ServerSelectDialog(host, "المباراة", "رياضة", config, "", XPlayerTest.HOSTS + "plain", page, "", "", "", 0);
        d.show();
        // Tapping server2 starts the player with the page link as "id" and vid_id 0.
        d.findViewById(R.id.server2).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(X_PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page, next.getStringExtra("id"));
        assertEquals(0, next.getIntExtra("vid_id", -1));
        assertEquals(config, next.getStringExtra("serverMethod"));
    }
}
