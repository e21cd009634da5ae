package emulator;

import android.graphics.Bitmap;

import java.io.File;

/** An emulation core as EmulatorActivity runs it; the application registers its class in EmulatorHolder. */
public interface Emulator {

    /** Loads the game file; false when it is no game this core runs. */
    boolean loadGame(File rom);

    /** The current picture at the config's size, drawn with the given fragment shader. */
    Bitmap renderFrame(ViewConfig config, String fragmentShader);
}
