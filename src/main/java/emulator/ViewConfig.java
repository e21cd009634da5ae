/*
 * Implementations give the width and height that renderFrame draws at.
 */
package emulator;

/** Size of the picture an emulation core draws, for the screen that shows it. */
public interface ViewConfig {

    int getWidth();

    int getHeight();
}
