// Stand-in for the YouTube Android Player API (never on Maven Central): the Activity base that hosts YouTubePlayerViews.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
