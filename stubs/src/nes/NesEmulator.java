package nes;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import emulator.Emulator;
import emulator.ViewConfig;

// Stand-in for the NES framework's native emulation core and its OpenGL renderer (no native library here);
// registered by MyApplication. It checks that a file is an NES game (iNES or Famicom Disk System image) and
// shows the blank picture of a console that runs no code: it emulates nothing.
public class NesEmulator implements Emulator {

    @Override
    public boolean loadGame(File rom) {
        byte[] header = new byte[16];
        try (InputStream in = new FileInputStream(rom)) {
            int n = 0;
            while (n < header.length) {
                int r = in.read(header, n, header.length - n);
                if (r < 0) break;
                n += r;
            }
            if (n < 16) return false;
        } catch (Exception e) {
            return false;
        }
        String magic = new String(header, 0, 3, java.nio.charset.StandardCharsets.ISO_8859_1);
        boolean ines = magic.equals("NES") && header[3] == 0x1A && header[4] > 0;
        boolean fds = (magic.equals("FDS") && header[3] == 0x1A)
                || new String(header, 1, 14, java.nio.charset.StandardCharsets.ISO_8859_1).equals("*NINTENDO-HVC*");
        return ines || fds;
    }

    @Override
    public Bitmap renderFrame(ViewConfig config, String fragmentShader) {
        Bitmap frame = Bitmap.createBitmap(config.getWidth(), config.getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        return frame;
    }
}
