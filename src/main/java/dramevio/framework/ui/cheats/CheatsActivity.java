/*
 * Loads the game's cheats from a private preferences file into a list that the adapter shares.
 * Every edit, delete or toggle changes that list and then calls onCheatsChanged, which rewrites
 * the whole list as one JSON string. The list is changed before notifyDataSetChanged and before
 * the save, so the rows and the stored text both match what the user sees.
 */
package dramevio.framework.ui.cheats;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrino.cimodrama.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import dramevio.framework.base.EmulatorActivity;
import dramevio.framework.ui.gamegallery.GameDescription;

/**
 * The cheats of one game (extra EmulatorActivity.EXTRA_GAME, a GameDescription), listed through
 * CheatAdapter: a row's box turns its cheat on or off, its first button edits the cheat, its second
 * deletes it; the add button writes a new one. The list is stored per game (by checksum) on every change.
 */
public class CheatsActivity extends Activity {

    /**
     * One preferences file holds every game, and each game's list is a JSON array string keyed by
     * its checksum.
     */
    static final String PREFS = "nes_cheats";

    List<Cheat> cheats = new ArrayList<>();
    CheatAdapter adapter;
    String gameKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nes_cheats);
        GameDescription game = (GameDescription) getIntent().getSerializableExtra(EmulatorActivity.EXTRA_GAME);
        gameKey = game == null ? "" : game.checksum;
        setTitle(game == null ? "" : game.getCleanName());
        try {
            // A game with nothing stored reads as the empty array, so its list starts empty.
            JSONArray stored = new JSONArray(prefs().getString(gameKey, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject c = stored.getJSONObject(i);
                cheats.add(new Cheat(c.getString("name"), c.getString("description"), c.getBoolean("enabled")));
            }
        } catch (Exception e) {
            // Unreadable stored data drops any cheats already read, so a half-loaded list never
            // shows, and the next change overwrites the stored text.
            cheats.clear();
        }
        adapter = new CheatAdapter(this, cheats);
        ((ListView) findViewById(R.id.cheats_list)).setAdapter(adapter);
        findViewById(R.id.cheats_add).setOnClickListener(v -> edit(null));
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }

    /** First row button: edit the cheat. */
    public void onFirstAction(int position) {
        edit(cheats.get(position));
    }

    /** Second row button: delete the cheat. */
    public void onSecondAction(int position) {
        // The position is the row's index in this same list, because the adapter shows the list
        // unchanged.
        cheats.remove(position);
        adapter.notifyDataSetChanged();
        onCheatsChanged();
    }

    /** Stores the game's list as it stands. */
    public void onCheatsChanged() {
        JSONArray out = new JSONArray();
        try {
            for (Cheat c : cheats) {
                out.put(new JSONObject().put("name", c.name).put("description", c.description).put("enabled", c.enabled));
            }
        } catch (Exception e) {
            // If any cheat fails to convert, nothing is written and the list stored before stays
            // as it was.
            return;
        }
        // apply() updates the preferences in memory at once and writes the file in the background.
        prefs().edit().putString(gameKey, out.toString()).apply();
    }

    /** The code and description of a cheat; a new one (cheat null) is added switched on. */
    private void edit(Cheat cheat) {
        EditText code = new EditText(this);
        EditText description = new EditText(this);
        code.setHint(R.string.nes_cheat_code);
        description.setHint(R.string.nes_cheat_description);
        if (cheat != null) {
            code.setText(cheat.name);
            description.setText(cheat.description);
        }
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(code);
        fields.addView(description);
        new AlertDialog.Builder(this)
                .setView(fields)
                .setPositiveButton(R.string.nes_cheat_save, (d, w) -> {
                    // An existing cheat is the same object the list holds, so setting its fields
                    // edits the list entry without adding a new one.
                    Cheat c = cheat != null ? cheat : new Cheat("", "", true);
                    c.name = code.getText().toString().trim();
                    c.description = description.getText().toString().trim();
                    // Only a saved new cheat is added; Cancel leaves the list untouched and
                    // nothing is stored.
                    if (cheat == null) cheats.add(c);
                    adapter.notifyDataSetChanged();
                    onCheatsChanged();
                })
                .setNegativeButton(R.string.nes_cheat_cancel, null)
                .show();
    }
}
