// Stand-in for the YouTube Android Player API (never on Maven Central): why a player failed to initialize.
// The stand-in player always initializes, so it never produces one; the type exists for the listener.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
