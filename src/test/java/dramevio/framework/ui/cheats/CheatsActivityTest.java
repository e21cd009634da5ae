/*
 * Robolectric tests of CheatsActivity for one game, Contra.nes. Each open() builds a new activity
 * for the same game, so whatever a fresh one lists shows what the previous steps stored.
 * fillAndSave completes the latest add or edit dialog, and row() builds a list row straight from
 * the adapter.
 */
package dramevio.framework.ui.cheats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrino.cimodrama.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import dramevio.framework.base.EmulatorActivity;
import dramevio.framework.ui.gamegallery.GameDescription;

/** A game's cheats screen as the host starts it, with the game in EmulatorActivity.EXTRA_GAME. */
@RunWith(RobolectricTestRunner.class)
public class CheatsActivityTest {

    private static CheatsActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CheatsActivity.class);
        i.putExtra(EmulatorActivity.EXTRA_GAME, new GameDescription("Contra.nes", "/games/Contra.nes", "c0ffee"));
        return Robolectric.buildActivity(CheatsActivity.class, i).setup().get();
    }

    private static void fillAndSave(String code, String description) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's custom view is a ViewGroup whose first child is the code field and whose
        // second is the description field; fillAndSave relies on that order.
        android.view.ViewGroup fields = (android.view.ViewGroup) shadowOf(d).getView();
        ((EditText) fields.getChildAt(0)).setText(code);
        ((EditText) fields.getChildAt(1)).setText(description);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the save triggered by the positive button has run before the
        // next open().
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View row(CheatsActivity a, int position) {
        ListView list = a.findViewById(R.id.cheats_list);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void addToggleEditAndDeleteACheatAreStoredForTheGame() {
        CheatsActivity a = open();
        a.findViewById(R.id.cheats_add).performClick();
        fillAndSave("SXIOPO", "infinite lives");
        ((CheckBox) row(a, 0).findViewById(R.id.cheat_enabled)).setChecked(false);

        CheatsActivity again = open();
        View r = row(again, 0);
        assertEquals("SXIOPO", ((TextView) r.findViewById(R.id.cheat_name)).getText().toString());
        assertFalse(((CheckBox) r.findViewById(R.id.cheat_enabled)).isChecked());
        // The first button edits this cheat: after saving, row 0 of a new activity holds the new
        // description, with no second row added.
        r.findViewById(R.id.cheat_first_button).performClick();
        fillAndSave("AEKPPL", "30 lives");
        assertEquals("30 lives", ((TextView) row(open(), 0).findViewById(R.id.cheat_description)).getText().toString());

        // The second button, pressed on a row of the older activity, deletes the cheat from the
        // store, so a new activity lists none.
        row(again, 0).findViewById(R.id.cheat_second_button).performClick();
        assertEquals(0, ((ListView) open().findViewById(R.id.cheats_list)).getAdapter().getCount());
    }

    @Test
    public void aRecycledRowLeavesThePreviousCheatAsItWas() {
        CheatsActivity a = open();
        Cheat on = new Cheat("A", "", true);
        CheatAdapter adapter = new CheatAdapter(a, Arrays.asList(on, new Cheat("B", "", false)));
        // Row 0 is built for the enabled cheat A and then reused for the disabled cheat B, as a
        // ListView would reuse it.
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        // Binding B's unchecked state into the reused checkbox must not write back into A, so A
        // stays enabled.
        assertEquals(true, on.enabled);
    }
}
