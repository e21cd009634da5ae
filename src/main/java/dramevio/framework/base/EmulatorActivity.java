/*
 * Sets the screen up once in onCreate. It reads the game from the intent, makes a core from the
 * registered class, loads the game file and draws a single frame into the image view. Subclasses
 * supply the view size and the shader through the two abstract methods.
 */
package dramevio.framework.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrino.cimodrama.R;

import java.io.File;

import dramevio.framework.ui.gamegallery.GameDescription;
import emulator.Emulator;
import emulator.ViewConfig;

/**
 * Runs the game the gallery sends (extra EXTRA_GAME, a GameDescription) on the core the application
 * registered in EmulatorHolder, and shows the core's picture at the size of getViewConfig(), drawn
 * with getFragmentShader(). A file the core can't load closes the screen with a message.
 */
public abstract class EmulatorActivity extends Activity {

    public static final String EXTRA_GAME = "game";

    protected Emulator emulator;
    protected GameDescription game;

    public abstract ViewConfig getViewConfig();

    public abstract String getFragmentShader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nes_emulator);
        // getSerializableExtra gives null when the extra is missing, and the check below turns
        // that into the error path.
        game = (GameDescription) getIntent().getSerializableExtra(EXTRA_GAME);
        try {
            // Any exception while the instance is created leaves emulator null, which sends the
            // screen down the error path instead of crashing.
            emulator = (Emulator) EmulatorHolder.getEmulatorClass().newInstance();
        } catch (Exception e) {
            emulator = null;
        }
        // The checks short-circuit, so loadGame runs only once a game and a core exist. The return
        // is needed because finish() does not stop onCreate, and without it the views would be
        // filled from a null game or core.
        if (game == null || emulator == null || !emulator.loadGame(new File(game.path))) {
            Toast.makeText(this, R.string.nes_game_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        ((TextView) findViewById(R.id.emulator_title)).setText(game.getCleanName());
        ((ImageView) findViewById(R.id.emulator_screen)).setImageBitmap(
                emulator.renderFrame(getViewConfig(), getFragmentShader()));
    }
}
