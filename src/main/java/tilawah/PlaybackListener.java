/*
 * Callbacks through which the recitation reports ayah changes, playing, pausing, completion,
 * loading and errors back to the screen.
 */
package tilawah;

/** What the recitation reports; called on the main thread. */
public interface PlaybackListener {
    void onAyahChanged(int surah, int ayah);
    void onPlaying(int surah, int ayah);
    /** The word of the ayah being recited, estimated from the position in the ayah's audio. */
    void onPlayingRange(int surah, int ayah, int highlightWordIndex);
    void onPause();
    void onComplete();
    /** The audio of an ayah is being loaded. */
    void onStopped();
    void onError(String message);
}
