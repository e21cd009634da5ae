package nes;

import emulator.ViewConfig;

// Part of the NES core stand-in: the size of the NES picture (256 x 240 pixels).
public class NesViewConfig implements ViewConfig {

    private static final NesViewConfig INSTANCE = new NesViewConfig();

    public static NesViewConfig getInstance() {
        return INSTANCE;
    }

    @Override
    public int getWidth() {
        return 256;
    }

    @Override
    public int getHeight() {
        return 240;
    }
}
