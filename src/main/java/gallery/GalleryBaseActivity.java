/*
 * Scans the app's external Downloads files dir for ROM files each time the screen resumes, and
 * lists them through an inner adapter that reads the shared games list. Subclasses supply the
 * emulator activity to start and the accepted extensions, and a tap puts the chosen
 * GameDescription under EmulatorActivity.EXTRA_GAME. scanGames empties games, walks the tree with
 * collect, sorts the result and then notifies the adapter, so the list shows only the latest scan.
 */
package gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrino.cimodrama.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import dramevio.framework.base.EmulatorActivity;
import dramevio.framework.ui.gamegallery.GameDescription;

/**
 * The game gallery: lists the ROMs (files with one of getRomExtensions()) found under the app's
 * external Downloads files dir, sorted by name, and starts getEmulatorActivityClass() with the game
 * tapped. The list is scanned again each time the screen comes back, and on a tap on the empty
 * message.
 */
public abstract class GalleryBaseActivity extends Activity {

    /**
     * Limits how deep collect goes: the root is depth 0 and folders down to depth 4 are still
     * read, e.g. Downloads/a/b/c/d, but d's subfolders are not.
     */
    private static final int MAX_DEPTH = 4;

    private final List<GameDescription> games = new ArrayList<>();
    private GameAdapter adapter;

    public abstract Class<? extends EmulatorActivity> getEmulatorActivityClass();

    /** Lowercase extensions without the dot. */
    protected abstract Set<String> getRomExtensions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nes_gallery);
        ListView list = findViewById(R.id.gallery_list);
        View empty = findViewById(R.id.gallery_empty);
        // The empty view also works as a retry: tapping it rescans without leaving the screen.
        empty.setOnClickListener(v -> scanGames());
        list.setEmptyView(empty);
        adapter = new GameAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            Intent intent = new Intent(this, getEmulatorActivityClass());
            intent.putExtra(EmulatorActivity.EXTRA_GAME, games.get(position));
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        scanGames();
    }

    private void scanGames() {
        games.clear();
        // getExternalFilesDir returns null when shared storage is unavailable; the list then shows
        // as empty.
        File root = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (root != null) collect(root, 0);
        Collections.sort(games, (a, b) -> a.getSortName().compareTo(b.getSortName()));
        adapter.notifyDataSetChanged();
    }

    private void collect(File dir, int depth) {
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable folder or on an I/O error, and that folder is
        // skipped.
        if (files == null) return;
        Set<String> extensions = getRomExtensions();
        for (File f : files) {
            if (f.isDirectory()) {
                if (depth < MAX_DEPTH) collect(f, depth + 1);
                continue;
            }
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            // The text after the last dot is lowercased before the lookup, so "Game.NES" matches
            // "nes" and "a.tar.nes" matches too, while a name with no dot is skipped.
            if (dot < 0 || !extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) continue;
            GameDescription game = new GameDescription(f);
            // one ROM found at two paths is one game (equal checksums)
            if (!games.contains(game)) games.add(game);
        }
    }

    private class GameAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return games.size();
        }

        @Override
        public GameDescription getItem(int position) {
            return games.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.nes_gallery_item, parent, false);
            GameDescription game = getItem(position);
            String name = game.getCleanName();
            // An icon of 0 means none, and the row falls back to the default drawable; rows are
            // reused through convertView, so both the icon and the name are set on every call.
            int icon = game.getIcon(GalleryBaseActivity.this, name);
            ((ImageView) row.findViewById(R.id.game_icon)).setImageResource(icon != 0 ? icon : R.drawable.game_item_small_bck);
            ((TextView) row.findViewById(R.id.game_name)).setText(name);
            return row;
        }
    }
}
