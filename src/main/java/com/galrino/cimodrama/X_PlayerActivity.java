/*
 * Plays a video after turning a page link into a stream URL. onCreate does one of three things: it
 * plays a direct media file, it fetches the server rules first (ServerInfoTask, then
 * DecodeUpdateTask when the stored decode key is outdated), or it calls resolveVideoUrl.
 * resolveVideoUrl applies the host's JSON rule and starts MethodTask, StreamUrlTask,
 * PageFetchTask, LinkRequestTask, the WebView path or a YouTube activity, and every path ends by
 * setting videoUri and calling initializePlayer. The steps share state through activity fields
 * that each chained request reads and rewrites. Progress is stored per episode, one interstitial
 * is shown once playback is ready, and failures open dialogs that relaunch the same intent.
 */
package com.galrino.cimodrama;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppConfig;
import app.util.AppLauncher;
import app.videolist.DialogHelper;
import app.videolist.LinkParser;

import com.example.play_ut.YoutubePlay;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.spherical.SphericalGLSurfaceView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.PrefsHelper;

/**
 * Receives root-view clicks and PlayerView controller visibility changes. onClick has an empty
 * body, so a click on the root view has no effect.
 */
public class X_PlayerActivity extends Activity implements View.OnClickListener,
        PlayerControlView.VisibilityListener {
    /**
     * Process-wide cookie store that initializePlayer installs as the default CookieHandler.
     * Because it is static, cookies set during one player instance are still there for the next.
     */
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * Holds the text after a "$" in the incoming link and is sent as the Referer header by
     * PageFetchTask. It is static and only overwritten when a new link contains "$", so a value
     * from an earlier link survives into later instances.
     */
    public static String urlSuffix;
    String category;
    private DefaultTrackSelector trackSelector;
    String episode;
    private DefaultTrackSelector.Parameters trackParameters;
    String serverName;
    private Tracks lastTrackGroups;
    private boolean autoPlay;
    /**
     * Set to -1 when there is no saved position, which tells initializePlayer not to seek. Any
     * other value is a media item index from savePlayerState or the saved instance state.
     */
    private int resumeWindow;
    private long resumePosition;
    private String videoUrl;
    Intent retryIntent;
    /**
     * Number of parsed levels of a ^*6*^ rule; MethodTask sets it equal to levels.size() and uses
     * it as the bound when building the request templates.
     */
    int linkCount;
    private LinkRequestTask linkRequestTask;
    private LinkResolveTask linkResolveTask;
    private ServerInfoTask serverInfoTask;
    private StreamUrlTask streamUrlTask;
    DialogHelper messageHelper;
    String linkPart;
    String contentId;
    /**
     * Count of "#SLevel" markers in a ^*6*^ rule. The chain ends when adIndex, the number of
     * finished levels, reaches this value.
     */
    int levelCount;
    /**
     * URL from the second LinkRequestTask reply that still contains a "|||" slot; LinkResolveTask
     * fills that slot with a token.
     */
    String directLink;
    ProgressBar progressBar;
    TextView messageView;
    InterstitialAd adLoader;
    /**
     * The cleaned link as resolution started. It is written into problem reports, substituted for
     * ÷id÷ in ^*6*^ templates and fetched again in the ^*5*^ cookie round.
     */
    String originalUrl;
    private PageFetchTask pageFetchTask;
    private AdsLoader adOverlay;
    String appVersion;
    String replacement;
    /**
     * sessionKey, cdnExpiry and cdnHost are picked out of the "|"-separated script words by
     * PageFetchTask and joined into an HLS URL.
     */
    String sessionKey;
    String hostKey;
    String cdnExpiry;
    String cdnHost;
    String streamId;
    Boolean decodeFlag;
    private MethodTask methodTask;
    /**
     * Rule text of each level of a ^*6*^ chain, filled only on the first reply while firstLoad is
     * true.
     */
    ArrayList<String> levels;
    ArrayList<String> links;
    String cookieKey;
    /**
     * Request template of each level, in the same order as levels.
     */
    ArrayList<String> requests;
    String cookieSpec;
    /**
     * Values extracted by every level's link rules. They are appended in order and never cleared,
     * so "LinkN" in any later template indexes across all earlier levels.
     */
    ArrayList<String> resolvedLinks;
    ImageView castIcon;
    /**
     * Rule string for the current host. Its markers (^*n*^, #LinkN#, %flag%) choose the extraction
     * path, and MethodTask and LinkRequestTask rewrite it between rounds, so its content depends
     * on how many replies have been handled.
     */
    String methodString;
    String embedFlag;
    /**
     * Type field of the host rule. resolveVideoUrl dispatches on the first of 1, 2, 0, 3, 4, 5, 6
     * that the string contains, tested in that order.
     */
    String serverType;
    String decodeVersion;
    String primaryProperty;
    String vidId;
    String secondaryProperty;
    /**
     * Key of the form vidId_episode_category. releasePlayer saves the last position under it, and
     * the buffering handler reads it back to offer a resume.
     */
    String progressKey;
    String primaryCookies;
    String hostName;
    String secondaryCookies;
    String httpsFlag;
    /**
     * Full server rule list, either from the intent extra or from ServerInfoTask. Each host's JSON
     * object is located by the quoted host name.
     */
    String serverMethod;
    String link2;
    String link1;
    String fileId;
    boolean playing;
    /**
     * Starts as a desktop browser string in onCreate. The request tasks replace it with the agent
     * returned by LinkParser.buildRequest, and createDataSourceFactory reads it when the player is
     * built.
     */
    String userAgent;
    private SharedPreferences prefs;
    boolean linkDirectFlag;
    String referer;
    boolean adLoaded;
    WebView webView;
    /**
     * Stream URL that every resolution path sets before calling initializePlayer; the cast button
     * also sends it to the external app.
     */
    Uri videoUri;
    /**
     * Set once the interstitial has been shown and never reset, so the ad appears at most once per
     * activity.
     */
    boolean adShown;
    String clickTarget;
    String tokenValue;
    String decodeKey;
    TextView updateText;
    Handler handler;
    Handler handler2;
    Handler handler3;
    Handler handler4;
    Handler handler5;
    DecodeUpdateTask decodeTask;
    FirebaseAnalytics analytics;
    PlayerControlView controlView;
    String country;
    RelativeLayout fullscreenLayout;
    ImageButton fullscreenButton;
    String link3;
    private PlayerView playerView;
    private DataSource.Factory dataSourceFactory;
    AlertDialog dialog;
    private ExoPlayer player;
    private MediaSource mediaSource;
    /**
     * True when playback was paused by something onStart should undo: leaving the screen, the ad,
     * or the resume dialog.
     */
    private boolean pendingResume = false;
    // "1" means the page url itself is sent as referer
    String refererMode = "0";
    /**
     * Used as the Referer only when refererMode is not "1" and the value contains "http";
     * otherwise an empty referer is passed to the data source factory.
     */
    String refererSite = "";
    /**
     * True while the WebView path holds a live WebView; onDestroy destroys the view only in that
     * case.
     */
    boolean webLoading = false;
    /**
     * Problem text placed into emailed reports. It starts as a fixed localized default and is
     * replaced by exception text or a decoder message when a step fails.
     */
    String errorMessage = " \u0645\u0634\u0643\u0644\u0629 \u063a\u064a\u0631 \u0645\u062d\u062f\u062f\u0629 ";
    /**
     * Cleared after the resume dialog has been shown, so the dialog appears at most once per
     * activity.
     */
    boolean resumeAllowed = true;
    /**
     * Set on STATE_ENDED so that releasePlayer does not store the end position as resume progress.
     */
    boolean playbackEnded = false;
    /**
     * True while the resume dialog waits for an answer; onResume and onStart then leave playback
     * paused.
     */
    boolean paused = false;
    boolean firstLoad = true;
    /**
     * Index of the next ^*6*^ level to run. It is incremented after each level's request has been
     * built.
     */
    int adIndex = 0;
    /**
     * Becomes true at the first STATE_READY. From then on, the ad load callbacks show the ad at
     * once instead of waiting for playback to become ready.
     */
    boolean activityVisible = false;
    long positionSnapshot = 0L;
    /**
     * True only while the player is ready. It gates onVisibilityChange, the pause in onStop and
     * the resume in onStart.
     */
    Boolean visibleFlag = Boolean.FALSE;
    boolean restartOnDestroy = false;
    /**
     * Stage flag of LinkRequestTask: true for the first reply, which yields the URL of the second
     * request.
     */
    Boolean isFirstLink = Boolean.TRUE;
    /**
     * Cleared when a choice alternative switches to the WebView, so that MethodTask skips its
     * marker handling.
     */
    boolean linkOneFlag = true;
    /**
     * linkTwoFlag and linkThreeFlag are set after a ^*2*^ or ^*3*^ round. The next MethodTask
     * reply is then read with the part of methodString after #Link2# or #Link3#.
     */
    Boolean linkTwoFlag = Boolean.FALSE;
    Boolean linkThreeFlag = Boolean.FALSE;
    /**
     * Tells LinkParser.buildRequest to send cookieKey and cookieSpec with the request.
     */
    Boolean cookieFlag = Boolean.FALSE;
    /**
     * True when the current reply should have produced the final URL, so the end of MethodTask and
     * LinkRequestTask validates videoUri. Chained rounds clear it to skip that check.
     */
    Boolean finalUrlFlag = Boolean.TRUE;
    String resolvedUrl = "";
    String methodIndex = "";
    String cookieCode = "";
    String cookieValue = "";
    /**
     * Set when the intent lacks the server rules or the decode key; onCreate then downloads them
     * through ServerInfoTask before resolving.
     */
    boolean needsDecode = false;
    /**
     * Lets showRetryDialog act only on its first call.
     */
    boolean firstStart = true;
    /**
     * Marks the first reply of the ^*5*^ flow, which yields a URL to fetch; the second reply
     * yields cookies.
     */
    boolean firstAttempt = true;
    /**
     * True for direct media files and for links without a vid_id. Progress is then neither saved
     * nor offered for resume.
     */
    boolean isDirect = false;

    static {
        // Keeps only cookies whose domain matches the server that sent them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        urlSuffix = "no";
    }

    /**
     * Builds the data source from the current userAgent and referer, so both must hold their final
     * values before initializePlayer calls this.
     */
    private DataSource.Factory createDataSourceFactory() {
        return ((MyApplication) getApplication()).createDataSourceFactory(this.userAgent, this.referer);
    }

    /**
     * Chooses the source type inferred from the URI. For example, a path ending in .m3u8 gives
     * HLS, and one ending in .mp4 gives CONTENT_TYPE_OTHER, which plays as a progressive file.
     * DASH, SmoothStreaming and HLS get explicit MIME types plus the stream keys recorded for the
     * URI; any other inferred type throws IllegalStateException.
     */
    private MediaSource createMediaSource(Uri uri, String overrideExtension) {
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.CONTENT_TYPE_DASH:
                return new DefaultMediaSourceFactory(this.dataSourceFactory).createMediaSource(new MediaItem.Builder().setUri(uri).setMimeType(MimeTypes.APPLICATION_MPD).setStreamKeys(buildStreamKeys(uri)).build());
            case C.CONTENT_TYPE_SS:
                return new DefaultMediaSourceFactory(this.dataSourceFactory).createMediaSource(new MediaItem.Builder().setUri(uri).setMimeType(MimeTypes.APPLICATION_SS).setStreamKeys(buildStreamKeys(uri)).build());
            case C.CONTENT_TYPE_HLS:
                return new DefaultMediaSourceFactory(this.dataSourceFactory).createMediaSource(new MediaItem.Builder().setUri(uri).setMimeType(MimeTypes.APPLICATION_M3U8).setStreamKeys(buildStreamKeys(uri)).build());
            case C.CONTENT_TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(this.dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            default:
                StringBuilder sb = new StringBuilder();
                sb.append("Unsupported type: ");
                sb.append(type);
                throw new IllegalStateException(sb.toString());
        }
    }

    /**
     * Clears the resume point: autoPlay on, no window (-1) and C.TIME_UNSET as the position, so
     * the next prepare starts from the default position.
     */
    private void resetPosition() {
        this.autoPlay = true;
        this.resumeWindow = -1;
        this.resumePosition = -9223372036854775807L;
    }

    /**
     * Asks the application object for the stream keys recorded for this URI and limits the media
     * item to them.
     */
    private List<StreamKey> buildStreamKeys(Uri uri) {
        return ((MyApplication) getApplication()).getTrackedActions(this.userAgent, this.referer).getDownloadsForUri(uri);
    }

    /**
     * Builds the player only when none exists. Later calls reuse the existing player and media
     * source, so a changed videoUri takes effect only after releasePlayer has set player to null.
     * Every call then seeks to the saved window and position when one exists, and prepares.
     */
    private void initializePlayer() {
        if (this.player == null) {
            Uri uri = this.videoUri;
            // The referer is chosen before the data source factory is created because the factory
            // receives it. For example, refererMode "0" with refererSite "none" yields an empty
            // referer.
            this.referer = this.refererMode.equals("1") ? this.videoUrl
                    : this.refererSite.contains("http") ? this.refererSite : "";
            this.fullscreenButton.setOnClickListener(view -> toggleResizeMode(view));
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            this.dataSourceFactory = createDataSourceFactory();
            // Installs the shared cookie store once, so later HTTP connections that consult the
            // default CookieHandler use it.
            if (CookieHandler.getDefault() != cookieManager) {
                CookieHandler.setDefault(cookieManager);
            }
            // Extension renderers are switched on (1) only in the application's test mode and are
            // off (0) otherwise.
            int extensionRendererMode = ((MyApplication) getApplication()).isTestMode() ? 1 : 0;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(extensionRendererMode);
            this.trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);
            // Caps adaptive selection at 426 by 240, so larger renditions are avoided when a
            // smaller one exists.
            this.trackSelector.setParameters(this.trackSelector.buildUponParameters().setMaxVideoSize(426, 240));
            // Reset so that the first onTracksChanged sees a new track set and runs its support
            // checks.
            this.lastTrackGroups = null;
            this.player = new ExoPlayer.Builder(this, renderersFactory).setTrackSelector(this.trackSelector).build();
            this.player.addListener(new PlayerEventListener());
            this.player.setPlayWhenReady(this.autoPlay);
            this.player.addAnalyticsListener(new EventLogger(this.trackSelector));
            this.playerView.setPlayer(this.player);
            MediaSource[] mediaSources = new MediaSource[]{createMediaSource(uri, null)};
            this.mediaSource = mediaSources[0];
        }
        // resumeWindow is -1 after resetPosition. A real index comes from savePlayerState or the
        // saved instance state, and only then is there a seek.
        boolean haveResumePosition = this.resumeWindow != -1;
        if (haveResumePosition) {
            this.player.seekTo(this.resumeWindow, this.resumePosition);
        }
        // The second argument resets the position only when no resume point exists, so a seek made
        // just above is not undone.
        this.player.prepare(this.mediaSource, !haveResumePosition, false);
        refreshTrackButtons();
    }

    /**
     * Returns true only for a source error whose cause chain contains BehindLiveWindowException.
     * onPlayerError then re-prepares from the default position instead of just saving state.
     */
    private static boolean isBehindLiveWindow(PlaybackException e) {
        if (!(e instanceof ExoPlaybackException) || ((ExoPlaybackException) e).type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = ((ExoPlaybackException) e).getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Switches the view between fill (3) and fit (0); any mode other than 3 goes to fill.
     */
    private void toggleResizeMode(View v) {
        if (this.playerView.getResizeMode() == 3) {
            this.playerView.setResizeMode(0);
        } else {
            this.playerView.setResizeMode(3);
        }
        // The scaling mode is set to fit on every toggle; the visible change comes from the resize
        // mode.
        this.player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
    }

    /**
     * Relaunches this activity with the same intent and without transition animations: finish
     * first, then startActivity, with overridePendingTransition(0, 0) on both sides.
     * showRetryDialog, onDestroy and PlaybackErrorProvider repeat the same pattern.
     */
    private void restartActivity(View v) {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Does nothing when no overlay is held. Otherwise it releases the overlay and empties the
     * overlay frame, so a repeated call is a no-op.
     */
    private void releaseOverlay() {
        AdsLoader overlay = this.adOverlay;
        if (overlay != null) {
            overlay.release();
            this.adOverlay = null;
            this.playerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    private void onPlayerReleased() {
    }

    /**
     * Stores the resume position, then captures track parameters and player state, and releases
     * the player last, because those reads need a live player. The position goes to prefs only for
     * unfinished, non-direct videos past 10 seconds: 9500 ms is skipped, 10001 ms is stored.
     * positionSnapshot is updated only when the first two checks pass.
     */
    private void releasePlayer() {
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            if (!this.isDirect && !this.playbackEnded
                    && (this.positionSnapshot = exoPlayer.getCurrentPosition()) > 10000L) {
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putLong(this.progressKey, this.positionSnapshot);
                editor.apply();
            }
            saveTrackParameters();
            savePlayerState();
            this.player.release();
            this.player = null;
            this.mediaSource = null;
            this.trackSelector = null;
        }
        onPlayerReleased();
    }

    /**
     * Hides the separate PlayerControlView; the PlayerView's own controller is hidden through
     * hideController elsewhere.
     */
    private void hideControls() {
        this.controlView.setVisibility(View.GONE);
    }

    /**
     * Shows the loaded interstitial at most once, then pauses playback and sets pendingResume so
     * onStart can resume it later. It does nothing while no ad is loaded, and any exception is
     * ignored.
     */
    private void showInterstitialAd() {
        try {
            if (adLoader != null && !adShown) {
                adLoader.show(this);
                adShown = true;
                if (playerView != null) {
                    pendingResume = true;
                    playerView.hideController();
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        player.getPlaybackState();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void showStringResource(int i) {
        showToast(getString(i));
    }

    private void showToast(String s) {
        Toast.makeText(getApplicationContext(), s, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns early without a player, or before the selector has mapped any tracks.
     */
    private void refreshTrackButtons() {
        if (this.player == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo info = this.trackSelector.getCurrentMappedTrackInfo();
        if (info == null) {
            return;
        }
        for (int i = 0; i < info.getRendererCount(); i++) {
            if (info.getTrackGroups(i).length != 0) {
                new Button(this);
                this.player.getRendererType(i);
            }
        }
    }

    /**
     * Copies play-when-ready, the item index and the content position (clamped to at least 0) so
     * that initializePlayer or onSaveInstanceState can restore them.
     */
    private void savePlayerState() {
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            this.autoPlay = exoPlayer.getPlayWhenReady();
            this.resumeWindow = this.player.getCurrentMediaItemIndex();
            this.resumePosition = Math.max(0L, this.player.getContentPosition());
        }
    }

    /**
     * Keeps the selector's current parameters for onSaveInstanceState. It does nothing once the
     * selector has been released.
     */
    private void saveTrackParameters() {
        DefaultTrackSelector defaultTrackSelector = this.trackSelector;
        if (defaultTrackSelector != null) {
            this.trackParameters = defaultTrackSelector.getParameters();
        }
    }

    /**
     * Shows a non-cancelable dialog for a removed video with report and cancel buttons, and always
     * logs an "Error" analytics event with "episode - category". The country in the report is the
     * display name of the network ISO code, for example "fr" gives France in an English locale; a
     * null code uses fixed text. Cancel and the email report finish the activity; the in-app
     * report does not.
     */
    public void showCountryErrorDialog() {
        TelephonyManager tel = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountryIso = tel.getNetworkCountryIso();
        if (networkCountryIso != null) {
            this.country = new Locale("", networkCountryIso).getDisplayCountry();
        } else {
            this.country = "\u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641\u0629";
        }
        this.progressBar.setVisibility(View.GONE);
        this.messageView.setVisibility(View.GONE);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.AppTheme_Dark_Dialog);
        builder1.setTitle("\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0641\u064a\u062f\u064a\u0648");
        builder1.setMessage("\u0647\u0646\u0627\u0643 \u0645\u0634\u0643\u0644\u0629 - \u0631\u0627\u0628\u0637 \u0647\u0630\u0627 \u0627\u0644\u0641\u064a\u062f\u064a\u0648 \u0645\u062d\u0630\u0648\u0641 \u064a\u0631\u062c\u0649 \u062a\u062c\u0631\u0628\u0629 \u0633\u0631\u0641\u0631 \u0623\u062e\u0631 \u0627\u0646 \u0648\u062c\u062f \u0648\u0627\u0646 \u0644\u0645 \u064a\u0648\u062c\u062f \u0633\u0631\u0641\u0631 \u0622\u062e\u0631 \u064a\u0639\u0645\u0644 \u064a\u0631\u062c\u0649 \u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0644\u0646\u0627 \u0644\u0643\u064a \u064a\u062a\u0645 \u062d\u0644 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0648\u062a\u0639\u062f\u064a\u0644 \u0627\u0644\u0631\u0627\u0628\u0637")
                .setCancelable(false)
                .setPositiveButton("\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0628\u0627\u0644\u0645\u0634\u0643\u0644\u0629", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // An email report is used when chat is off or the report prefix is "no". Otherwise
                // the whole report is handed to AppLauncher as a single string.
                if (!AppConfig.chatEnabled || AppConfig.reportPrefix.equals("no")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null));
                    StringBuilder sb = new StringBuilder();
                    sb.append("\u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u062a\u0634\u063a\u064a\u0644 ");
                    sb.append(serverName);
                    intent.putExtra(Intent.EXTRA_SUBJECT, sb.toString());
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(" \u0646\u0648\u0639 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0647\u064a:  \u062d\u0630\u0641 \u0631\u0627\u0628\u0637 \u0641\u064a\u062f\u064a\u0648 ");
                    sb2.append(originalUrl);
                    sb2.append(" \u0627\u0644\u0627\u0633\u0645 : ");
                    sb2.append(episode);
                    sb2.append(" \u0645\u0646 ");
                    sb2.append(category);
                    sb2.append(" \u0645\u0646 \u0646\u0633\u062e\u0629 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 ");
                    sb2.append(appVersion);
                    sb2.append(" \u062d\u064a\u062b \u0627\u0646\u0627 \u0645\u0642\u064a\u0645 \u062d\u0627\u0644\u064a\u0627\u064b \u0641\u064a ");
                    sb2.append(country);
                    intent.putExtra(Intent.EXTRA_TEXT, sb2.toString());
                    startActivity(Intent.createChooser(intent, "\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0627\u0644\u0645\u0634\u0643\u0644\u0629"));
                    finish();
                    return;
                }

                // The report string is the prefix followed by episode, category, originalUrl and
                // country joined with "_", for example prefix + "E3_Drama_" + link + "_France".
                StringBuilder sb3 = new StringBuilder();
                sb3.append(AppConfig.reportPrefix);
                sb3.append(episode);
                sb3.append("_");
                sb3.append(category);
                sb3.append("_");
                sb3.append(originalUrl);
                sb3.append("_");
                sb3.append(country);
                AppLauncher.openAppInStoreWithFallback(X_PlayerActivity.this, sb3.toString());
            }
        }).setNegativeButton("\u0627\u0644\u063a\u0627\u0621 \u0627\u0644\u0623\u0645\u0631", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        AlertDialog alert11 = builder1.create();
        alert11.setIcon(R.drawable.ic_launcher);
        alert11.show();
        // Logged every time this dialog is shown.
        Bundle params = new Bundle();
        StringBuilder sb = new StringBuilder();
        sb.append(this.episode);
        sb.append(" - ");
        sb.append(this.category);
        params.putString("content", sb.toString());
        this.analytics.logEvent("Error", params);
    }

    /**
     * Acts only on its first call per activity. If a rule alternative is pending
     * (AppConfig.restartPending), it relaunches silently and clears that flag so the next
     * alternative gets its turn. Otherwise it shows a three-button dialog: retry by relaunching,
     * cancel, or report. The "Error" analytics event is logged on every call, including repeated
     * ones.
     */
    public void showRetryDialog() {
        if (firstStart) {
            firstStart = false;
            if (AppConfig.restartPending) {
                Intent intent2 = getIntent();
                intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                AppConfig.restartPending = false;
            } else {
                this.progressBar.setVisibility(View.GONE);
                this.messageView.setVisibility(View.GONE);
                TelephonyManager tel = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                String networkCountryIso = tel.getNetworkCountryIso();
                if (networkCountryIso != null) {
                    this.country = new Locale("", networkCountryIso).getDisplayCountry();
                } else {
                    this.country = "\u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641\u0629";
                }
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this, R.style.AppTheme_Dark_Dialog);
                builder1.setTitle("\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0633\u0631\u0641\u0631");
                builder1.setMessage("\u062d\u0635\u0644\u062a \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u062a\u0634\u063a\u064a\u0644 \u0647\u0630\u0627 \u0627\u0644\u0633\u0631\u0641\u0631 \u0628\u0627\u0644\u0628\u062f\u0627\u064a\u0629 \u0631\u0628\u0645\u0627 \u064a\u0643\u0648\u0646 \u0633\u0628\u0628 \u0630\u0644\u0643 \u0645\u0634\u0643\u0644\u0629 \u0628\u062c\u0648\u062f\u0629 \u0627\u0644\u0627\u0646\u062a\u0631\u0646\u064a\u062a \u0644\u062f\u064a\u062f\u0643 \u0641\u062d\u0627\u0648\u0644 \u0627\u0644\u0636\u063a\u0637 \u0639\u0644\u0649 \u0632\u0631 - \u0645\u062d\u0627\u0648\u0644\u0629 \u062a\u0634\u063a\u064a\u0644 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649 - \u0623\u0648 \u0639\u0644\u064a\u0643 \u062a\u062c\u0631\u0628\u0629 \u0633\u0631\u0641\u0631 \u0622\u062e\u0631 \u0627\u0646 \u0648\u062c\u062f \u0648\u0627\u0646 \u0644\u0645 \u064a\u0643\u0646 \u0647\u0646\u0627\u0643 \u0633\u0631\u0641\u0631 \u0622\u062e\u0631 \u064a\u0639\u0645\u0644 \u064a\u0631\u062c\u0649 \u0627\u0631\u0633\u0627\u0644 \u0627\u0644\u062a\u0642\u0631\u064a\u0631 \u0627\u0644\u064a\u0646\u0627 \u0644\u0645\u0639\u0631\u0641\u0629 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0648\u062d\u0644\u0647\u0627")
                        .setCancelable(false)
                        .setPositiveButton("\u0645\u062d\u0627\u0648\u0644\u0629 \u062a\u0634\u063a\u064a\u0644 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = getIntent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }).setNeutralButton("\u0627\u0644\u063a\u0627\u0621 \u0627\u0644\u0623\u0645\u0631", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                }).setNegativeButton("\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0628\u0627\u0644\u0645\u0634\u0643\u0644\u0629", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Same choice between email and in-app report as showCountryErrorDialog,
                        // but this body also includes errorMessage, so the failing step is named.
                        if (!AppConfig.chatEnabled || AppConfig.reportPrefix.equals("no")) {
                            String[] recipients = {"support@app.example"};
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setData(Uri.parse("mailto:"));
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                            StringBuilder sb = new StringBuilder();
                            sb.append("\u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u062a\u0634\u063a\u064a\u0644 ");
                            sb.append(serverName);
                            intent.putExtra(Intent.EXTRA_SUBJECT, sb.toString());
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append(" \u0646\u0648\u0639 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0647\u064a: ");
                            sb2.append(errorMessage);
                            sb2.append(" \u0645\u0646 \u0627\u0644\u0631\u0627\u0628\u0637 ");
                            sb2.append(originalUrl);
                            sb2.append(" \u0627\u0644\u0627\u0633\u0645 : ");
                            sb2.append(episode);
                            sb2.append(" \u0645\u0646 ");
                            sb2.append(category);
                            sb2.append(" \u0645\u0646 \u0646\u0633\u062e\u0629 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 ");
                            sb2.append(appVersion);
                            sb2.append(" \u062d\u064a\u062b \u0627\u0646\u0627 \u0645\u0642\u064a\u0645 \u062d\u0627\u0644\u064a\u0627\u064b \u0641\u064a ");
                            sb2.append(country);
                            intent.putExtra(Intent.EXTRA_TEXT, sb2.toString());
                            startActivity(Intent.createChooser(intent, "\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0627\u0644\u0645\u0634\u0643\u0644\u0629"));
                            finish();
                            return;
                        }

                        StringBuilder sb3 = new StringBuilder();
                        sb3.append(AppConfig.reportPrefix);
                        sb3.append(episode);
                        sb3.append("_");
                        sb3.append(category);
                        sb3.append("_");
                        sb3.append(originalUrl);
                        sb3.append("_");
                        sb3.append(country);
                        AppLauncher.openAppInStoreWithFallback(X_PlayerActivity.this, sb3.toString());
                    }
                });
                // Kept in the dialog field so the WebView timeout runnables and
                // CustomWebViewClient can tell that a dialog is already showing.
                this.dialog = builder1.create();
                this.dialog.setIcon(R.drawable.ic_launcher);
                // show() throws BadTokenException when the window is gone, for example if the
                // activity finished before an async callback arrived; the exception is only
                // logged.
                try {
                    this.dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("WindowManagerBad ", e.toString());
                }
            }
        }
        Bundle params = new Bundle();
        StringBuilder sb2 = new StringBuilder();
        sb2.append(this.episode);
        sb2.append(" - ");
        sb2.append(this.category);
        params.putString("content", sb2.toString());
        this.analytics.logEvent("Error", params);
    }

    /**
     * Asks the user to install the external casting app. The positive button opens its store page
     * and finishes; the negative button only closes the dialog.
     */
    public void showInstallWebVideoDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(X_PlayerActivity.this, R.style.AppTheme_Dark_Dialog);
        builder1.setTitle("web video caster");
        builder1.setMessage("\u064a\u062c\u0628 \u0639\u0644\u064a\u0643 \u062a\u062d\u0645\u064a\u0644 \u0647\u0630\u0627 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0639\u0644\u0649 \u062c\u0647\u0627\u0632\u0643 \u0644\u0643\u064a \u062a\u062d\u0635\u0644 \u0639\u0644\u0649 \u062e\u062f\u0645\u0629 \u0639\u0631\u0636 \u0647\u0630\u0627 \u0627\u0644\u0641\u064a\u062f\u064a\u0648 \u0639\u0644\u0649 \u0627\u0644\u0634\u0627\u0634\u0629 \u0627\u0644\u0630\u0643\u064a\u0629 .. \u0648\u0646\u062d\u0646 \u063a\u064a\u0631 \u0645\u0633\u0624\u0648\u0644\u0648\u0646 \u0639\u0646 \u0623\u064a \u0645\u0634\u0643\u0644\u0629 \u062a\u062e\u0635 \u062a\u0634\u063a\u064a\u0644 \u0647\u0630\u0627 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0639\u0644\u0649 \u062c\u0647\u0627\u0632 \u0647\u0627\u062a\u0641\u0643")
                .setCancelable(false)
                .setPositiveButton("\u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u062a\u0637\u0628\u064a\u0642", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent("android.intent.action.VIEW");
                i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.instantbits.cast.webvideo"));
                startActivity(i);
                finish();
            }
        }).setNegativeButton("\u0627\u0644\u063a\u0627\u0621 \u0627\u0644\u0623\u0645\u0631", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        this.dialog = builder1.create();
        this.dialog.setIcon(R.drawable.ic_launcher);
        try {
            this.dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("WindowManagerBad ", e.toString());
        }
    }

    /**
     * Reads one host's JSON rule out of the serverMethod text. It starts 20 characters before the
     * host key, jumps to the next "{" and stops at the first "}", so the object must be flat and
     * its brace must lie within those 20 characters. A missing field throws JSONException, which
     * is printed; fields read before it keep their new values and later ones keep their old
     * values.
     */
    public void parseMethodConfig(String lLink, String responseCode) {
        lLink = lLink.substring(Math.max(0, lLink.indexOf(responseCode) - 20));
        lLink = lLink.substring(lLink.indexOf("{"));
        lLink = lLink.substring(0, lLink.indexOf("}") + 1);

        try {
            JSONObject jObject = new JSONObject(lLink);
            serverType = jObject.getString("type");
            primaryProperty = jObject.getString("property1");
            secondaryProperty = jObject.getString("property2");
            primaryCookies = jObject.getString("cookies1");
            secondaryCookies = jObject.getString("cookies2");
            methodString = jObject.getString("MethodString");
            httpsFlag = jObject.getString("https");
            replacement = jObject.getString("replacement");
            jObject.getString("Download");
            embedFlag = jObject.getString("embed");
            refererMode = jObject.getString("Referer");
            refererSite = jObject.getString("Referer_Site");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts upd_decode from the JSON object near the marker, using the same 20-character window
     * as parseMethodConfig. When the marker is absent, k is -1, substring(-1) throws and the outer
     * catch sets decodeVersion to "1". When the object exists but lacks the field, decodeVersion
     * is left unchanged.
     */
    public void parseUpdateFlag(String lLink, String responseCode) {
        try {
            int k = lLink.indexOf(responseCode);
            lLink = lLink.substring(k < 0 ? k : Math.max(0, k - 20));
            lLink = lLink.substring(lLink.indexOf("{"));
            lLink = lLink.substring(0, lLink.indexOf("}") + 1);
            try {
                decodeVersion = new JSONObject(lLink).getString("upd_decode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            decodeVersion = "1";
        }
    }

    /**
     * Normalises the incoming link, derives hostName, hostKey, serverName and fileId, then applies
     * this host's rule from serverMethod and starts the path the rule names. A host without a rule
     * is sent to the resolver server through StreamUrlTask. Most rule fields are cleared first so
     * values from an earlier link do not leak into this one.
     */
    void resolveVideoUrl() {
        String tempLink1 = this.videoUrl;
        tempLink1.substring(tempLink1.indexOf("://") + 3);
        String tempLink2 = this.videoUrl;
        tempLink2.substring(0, tempLink2.indexOf("/"));
        this.serverType = "";
        this.primaryProperty = "";
        this.secondaryProperty = "";
        this.primaryCookies = "";
        this.secondaryCookies = "";
        this.methodString = "";
        this.httpsFlag = "";
        // A "$" splits the link: the part after it becomes urlSuffix, which PageFetchTask sends as
        // the Referer, and only the part before it is resolved.
        if (this.videoUrl.contains("$")) {
            urlSuffix = this.videoUrl.substring(this.videoUrl.indexOf("$") + 1);
            this.videoUrl = this.videoUrl.substring(0, this.videoUrl.indexOf("$"));
        }
        this.hostName = this.videoUrl;
        if (this.hostName.contains("://www.")) {
            this.hostName = this.hostName.replace("://www.", "://");
        }
        if (this.hostName.contains("://embed.")) {
            this.hostName = this.hostName.replace("://embed.", "://");
        }
        this.hostName = this.hostName.substring(this.hostName.indexOf("//") + 2);
        if (this.hostName.contains(".htm")) {
            String str = this.hostName;
            this.hostName = str.substring(0, str.indexOf(".htm"));
        }
        if (this.hostName.contains("/")) {
            String str2 = this.hostName;
            this.hostName = str2.substring(0, str2.indexOf("/"));
        }
        String str3 = this.hostName;
        this.hostName = str3.substring(0, str3.lastIndexOf("."));
        if (this.hostName.contains(".")) {
            String str4 = this.hostName;
            this.hostName = str4.substring(str4.indexOf(".") + 1);
        }
        // the server list keys each host as a quoted string
        this.hostKey = "\"" + this.hostName + "\"";
        String str5 = this.hostName;
        // indexOf of a string within itself is 0, so this drops the first two characters: "vhost"
        // gives "host".
        this.serverName = str5.substring(str5.indexOf(str5) + 2);
        // fileId is the last path segment without its ".htm…" ending, for example "abc123" from
        // the link above. A link with a single path segment uses the text after "embed-" instead,
        // and in any other case fileId keeps its previous value.
        String linkNoHttp = this.videoUrl;
        String link0 = linkNoHttp.substring(linkNoHttp.indexOf("//") + 2);
        if (link0.contains("/")) {
            link0 = link0.substring(link0.indexOf("/") + 1);
        }
        if (link0.contains("/")) {
            this.fileId = link0.substring(link0.lastIndexOf("/") + 1);
            if (this.fileId.contains(".htm")) {
                String str6 = this.fileId;
                this.fileId = str6.substring(0, str6.lastIndexOf(".htm"));
            }
        } else if (link0.contains("embed-")) {
            this.fileId = link0.substring(link0.lastIndexOf("embed-") + 6);
            if (this.fileId.contains(".htm")) {
                String str7 = this.fileId;
                this.fileId = str7.substring(0, str7.lastIndexOf(".htm"));
            }
        }
        // One host's page link is rewritten to its play path before the rule is applied.
        if (this.videoUrl.contains("shahidlive") && this.videoUrl.contains("vidpage")) {
            this.videoUrl = this.videoUrl.replace("vidpage_", "Play/");
        }
        // Rule found: it can force https or http, strip an embed marker, trim a query and apply a
        // #str1#/#str2# substitution before dispatching.
        if (this.serverMethod.contains(this.hostKey)) {
            parseMethodConfig(this.serverMethod, this.hostKey);
            if (this.httpsFlag.equals("1")) {
                if (this.videoUrl.contains("http://")) {
                    this.videoUrl = this.videoUrl.replace("http", "https");
                }
            } else if (this.videoUrl.contains("https://")) {
                this.videoUrl = this.videoUrl.replace("https", "http");
            }
            // An embed value of "1" leaves the link as it is; any other value is removed from the
            // link wherever it occurs.
            if (!this.embedFlag.equals("1") && this.videoUrl.contains(this.embedFlag)) {
                this.videoUrl = this.videoUrl.replace(this.embedFlag, "");
            }
            // For one host family, everything from the "?" on is dropped.
            if (this.videoUrl.contains("vidlo") && this.videoUrl.contains("?")) {
                String str9 = this.videoUrl;
                this.videoUrl = str9.substring(0, str9.indexOf("?"));
            }
            // replacement holds "#str1#find#…#str2#with#": find is replaced by with unless with is
            // already in the link, and an empty with deletes find. For example,
            // "#str1#/e/#str2#/d/#" turns ".../e/abc" into ".../d/abc". Parsing errors are ignored
            // and leave the link unchanged.
            if (this.replacement.contains("#str1#")) {
                try {
                    String findString = this.replacement;
                    findString = findString.substring(findString.indexOf("#str1#") + 6);
                    findString = findString.substring(0, findString.indexOf("#"));
                    String replacer = this.replacement;
                    replacer = replacer.substring(replacer.indexOf("#str2#") + 6);
                    replacer = replacer.substring(0, replacer.indexOf("#"));
                    if (!replacer.equals("")) {
                        if (!this.videoUrl.contains(replacer) && this.videoUrl.contains(findString)) {
                            this.videoUrl = this.videoUrl.replace(findString, replacer);
                        }
                    } else if (this.videoUrl.contains(findString)) {
                        this.videoUrl = this.videoUrl.replace(findString, replacer);
                    }
                } catch (Exception e) {
                }
            }
            // Dispatch: 1 runs the MethodTask chain on the cleaned link, 2 asks the resolver
            // server, 0 reports the server as broken, 3 scrapes the page with the "$" suffix as
            // Referer, 4 runs the two-stage LinkRequestTask, 5 loads the page in the WebView, and
            // 6 hands a YouTube id to YoutubePlay. Because contains is used, a type such as "12"
            // takes the 1 branch.
            if (this.serverType.contains("1")) {
                this.originalUrl = this.videoUrl;
                this.methodTask = new MethodTask();
                this.methodTask.execute(new String[]{this.originalUrl});
            } else if (this.serverType.contains("2")) {
                this.videoUrl.contains("https");
                this.streamUrlTask = new StreamUrlTask();
                this.streamUrlTask.execute(new String[]{AppConfig.yDriveServer + this.videoUrl});
            } else if (this.serverType.contains("0")) {
                this.messageHelper.showDialog(this,
                        "\u0647\u0646\u0627\u0643 \u0639\u0637\u0644 \u0641\u064a \u0647\u0630\u0627 \u0627\u0644\u0633\u0631\u0641\u0631",
                        "\u0627\u0630\u0627 \u0643\u0627\u0646 \u0647\u0646\u0627\u0643 \u0633\u0631\u0641\u0631 \u0622\u062e\u0631 \u0644\u0647\u0630\u0627 \u0627\u0644\u0645\u0644\u0641 \u0627\u0641\u062a\u062d \u0639\u0644\u064a\u0647 \u0648\u0627\u0646 \u0644\u0645 \u064a\u0643\u0646 \u0641\u0627\u0646\u062a\u0638\u0631 \u0627\u0635\u0644\u0627\u062d\u0647 \u0642\u0631\u064a\u0628\u0627 \u062c\u062f\u0627\u064b\u064b",
                        Boolean.FALSE);
            } else if (this.serverType.contains("3")) {
                this.pageFetchTask = new PageFetchTask();
                this.pageFetchTask.execute(new String[]{urlSuffix, this.videoUrl});
            } else if (this.serverType.contains("4")) {
                this.pageFetchTask = new PageFetchTask();
                this.linkRequestTask = new LinkRequestTask();
                this.linkRequestTask.execute(new String[]{this.videoUrl});
            } else if (this.serverType.contains("5")) {
                loadWebPage(this.videoUrl);
            } else if (this.serverType.contains("6")) {
                // Only the standard watch-URL prefix is stripped; a link in any other form is
                // passed whole as the id.
                this.videoUrl = this.videoUrl.replace("https://www.youtube.com/watch?v=", "");
                Intent intent = new Intent(this, YoutubePlay.class);
                intent.putExtra("id", this.videoUrl);
                startActivity(intent);
                finish();
            }
        } else {
            // No rule for this host: the resolver server receives AppConfig.yDriveServer followed
            // by the link and answers with text that contains the stream URL.
            this.videoUrl.contains("https");
            this.streamUrlTask = new StreamUrlTask();
            this.streamUrlTask.execute(new String[]{AppConfig.yDriveServer + this.videoUrl});
        }
    }

    /**
     * Before the player is ready, the fullscreen layout stays visible and both the cast icon and
     * the extra control view stay hidden. Once ready, the cast icon and fullscreen layout follow
     * the PlayerView controller, and the extra control view is kept hidden in both cases.
     */
    @Override
    public void onVisibilityChange(int visibility) {
        if (this.visibleFlag) {
            this.castIcon.setVisibility(visibility);
            this.fullscreenLayout.setVisibility(visibility);
            hideControls();
        } else {
            this.fullscreenLayout.setVisibility(View.VISIBLE);
            this.castIcon.setVisibility(View.GONE);
            this.controlView.setVisibility(View.GONE);
        }
    }

    /**
     * Key events go to the PlayerView first, so remote and D-pad keys drive playback; only keys it
     * does not handle reach the activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return this.playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Loads the page in the WebView so that CustomWebViewClient can catch the media request. A
     * %referer% rule adds a Referer header: the value from LinkParser.getReferer, or the page URL
     * itself when that value is "id". If the lookup throws, the page loads without the header.
     * webLoading tells onDestroy that the WebView must be destroyed.
     */
    public void loadWebPage(String webUrl) {
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar_direct);
        this.messageView = (TextView) findViewById(R.id.please_direct);
        this.progressBar.setVisibility(View.VISIBLE);
        this.messageView.setVisibility(View.VISIBLE);
        this.webView = (WebView) findViewById(R.id.web1);
        this.webView.getSettings();
        if (this.methodString.contains("%referer%")) {
            try {
                String linkReferer = LinkParser.getReferer(this.methodString);
                String refererValue = linkReferer.equals("id") ? webUrl : linkReferer;
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", refererValue);
                this.webView.loadUrl(webUrl, extraHeaders);
            } catch (Exception e) {
                this.webView.loadUrl(webUrl);
            }
        } else {
            this.webView.loadUrl(webUrl);
        }
        this.webLoading = true;
        String appCachePath = this.webView.getContext().getApplicationContext().getDir("database", 0).getPath();
        this.webView.getSettings().setJavaScriptEnabled(true);
        // 2 is LOAD_NO_CACHE, so each resolution fetches the page afresh; DOM storage and a
        // database path are also enabled, and a desktop browser user agent is sent.
        this.webView.getSettings().setCacheMode(2);
        this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDatabasePath(appCachePath);
        this.webView.getSettings().setSupportMultipleWindows(false);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        this.webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.149 Safari/537.36");
        this.webView.setWebViewClient(new CustomWebViewClient());
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Order matters: window features and the spherical theme must be set before super.onCreate and
     * setContentView. It then wires the views, starts loading the interstitial, restores or resets
     * the resume point, reads the intent extras and picks the first step. That step is a rules
     * download, the retry dialog for an "Error:" link, resolveVideoUrl, or direct playback. The
     * "id" extra is required; without extras or id this method throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 1 is FEATURE_NO_TITLE.
        requestWindowFeature(1);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String sphericalStereoMode = getIntent().getStringExtra("spherical_stereo_mode");
        if (sphericalStereoMode != null) {
            setTheme(R.style.AppTheme_Spherical);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);

        this.fullscreenLayout = (RelativeLayout) findViewById(R.id.fullscreen_lyt);
        this.fullscreenButton = (ImageButton) findViewById(R.id.fullscreen_btn);
        this.fullscreenLayout.setVisibility(View.GONE);
        this.fullscreenButton.setVisibility(View.GONE);
        this.prefs = PrefsHelper.getPrefs(this);
        getFilesDir().getAbsolutePath();
        this.controlView = (PlayerControlView) findViewById(R.id.player_control_view);
        this.analytics = FirebaseAnalytics.getInstance(this);
        // Version text included in problem reports.
        this.appVersion = "4.0";
        this.adShown = false;
        this.messageHelper = new DialogHelper();
        this.levels = new ArrayList<>();
        this.links = new ArrayList<>();
        this.requests = new ArrayList<>();
        this.resolvedLinks = new ArrayList<>();
        this.updateText = (TextView) findViewById(R.id.upd_vid);
        // The ad result arrives asynchronously. If playback is already ready (activityVisible),
        // the ad is shown at once; otherwise STATE_READY shows it. After a load failure adLoader
        // is null, so the follow-up showInterstitialAd call does nothing.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, AppConfig.interstitialAdUnitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    adLoader = null;
                    if (activityVisible) {
                        showInterstitialAd();
                    }
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    adLoader = interstitialAd;
                    adLoaded = true;
                    if (activityVisible) {
                        showInterstitialAd();
                    }
                    // Clearing adLoader after the ad closes or fails to show leaves
                    // showInterstitialAd nothing to show.
                    adLoader.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            adLoader = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            adLoader = null;
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                        }
                    });
                }
            });
        } catch (Exception e) {
        }
        findViewById(R.id.root).setOnClickListener(this);
        this.playerView = (PlayerView) findViewById(R.id.player_view);
        this.castIcon = (ImageView) findViewById(R.id.cast);
        this.castIcon.setVisibility(View.GONE);
        this.playerView.setControllerVisibilityListener(this);
        // The PlayerView calls this provider for the error text. It also starts the retry or
        // restart flow.
        this.playerView.setErrorMessageProvider(new PlaybackErrorProvider());
        this.playerView.requestFocus();
        userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.149 Safari/537.36";
        // Only mono, top_bottom and left_right (stereo modes 0, 1, 2) are accepted for spherical
        // playback; any other value shows an error and finishes.
        if (sphericalStereoMode != null) {
            int stereoMode;
            if ("mono".equals(sphericalStereoMode)) {
                stereoMode = 0;
            } else if ("top_bottom".equals(sphericalStereoMode)) {
                stereoMode = 1;
            } else if ("left_right".equals(sphericalStereoMode)) {
                stereoMode = 2;
            } else {
                showStringResource(R.string.error_unrecognized_stereo_mode);
                finish();
                return;
            }
            ((SphericalGLSurfaceView) this.playerView.getVideoSurfaceView()).setDefaultStereoMode(stereoMode);
        }
        // A recreated activity restores the selector parameters and resume point saved by
        // onSaveInstanceState under the same four keys; a fresh one starts with defaults and no
        // resume point.
        if (savedInstanceState != null) {
            this.trackParameters = DefaultTrackSelector.Parameters.CREATOR.fromBundle(savedInstanceState.getBundle("track_selector_parameters"));
            this.autoPlay = savedInstanceState.getBoolean("auto_play");
            this.resumeWindow = savedInstanceState.getInt("window");
            this.resumePosition = savedInstanceState.getLong("position");
        } else {
            this.trackParameters = new DefaultTrackSelector.Parameters.Builder(this).build();
            resetPosition();
        }
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar_direct);
        this.messageView = (TextView) findViewById(R.id.please_direct);
        Bundle extras = getIntent().getExtras();
        getIntent();
        this.videoUrl = (String) extras.get("id");
        // A "?st=" query and everything after it is removed from the link.
        if (this.videoUrl.contains("?st=")) {
            this.videoUrl = this.videoUrl.substring(0, this.videoUrl.indexOf("?st="));
        }
        this.episode = (String) extras.get("eps");
        this.category = (String) extras.get("cat");
        // vid_id must be an Integer extra. Anything else, including a missing extra, gives "0",
        // which marks the link as direct: no progress is saved or offered, and the update text is
        // shown.
        try {
            this.vidId = String.valueOf(((Integer) extras.get("vid_id")).intValue());
        } catch (Exception e2) {
            this.vidId = "0";
        }
        if (this.vidId.equals("0")) {
            this.isDirect = true;
            try {
                this.updateText.setVisibility(View.VISIBLE);
            } catch (Exception e3) {
            }
        }
        // For example, vid_id 7, episode "E3" and category "Drama" give "7_E3_Drama".
        this.progressKey = this.vidId + "_" + this.episode + "_" + this.category;
        // Missing server rules or a missing decode key mean both must be downloaded before
        // resolving.
        try {
            this.serverMethod = (String) extras.get("serverMethod");
            this.decodeKey = (String) extras.get("decode");
            if (this.serverMethod == null || this.decodeKey == null) {
                this.needsDecode = true;
            }
        } catch (Exception e4) {
            this.needsDecode = true;
        }
        this.originalUrl = this.videoUrl;
        // A direct file is any link naming .mp4, .m3u8, .mp3 or .wav, except links containing
        // "wintv", which always go through resolution.
        boolean directFile = (this.videoUrl.contains(".mp4") || this.videoUrl.contains(".m3u8") || this.videoUrl.contains(".mp3") || this.videoUrl.contains(".wav")) && !this.videoUrl.contains("wintv");
        // Branch order: rules are fetched only for non-direct links. An "Error:" prefix, which
        // onDestroy's relaunch adds, opens the retry dialog. Other non-direct links are resolved
        // with the rules from the intent, and direct files play at once.
        if (this.needsDecode && !directFile) {
            try {
                this.serverInfoTask = new ServerInfoTask();
                // Exceptions while starting the rules download are ignored.
                this.serverInfoTask.execute(new String[]{Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=0"});
            } catch (Exception e5) {
            }
        } else if (this.videoUrl.contains("Error:")) {
            showRetryDialog();
        } else if (!this.videoUrl.contains(".mp4") && !this.videoUrl.contains(".m3u8") && !this.videoUrl.contains(".mp3")
                && !this.videoUrl.contains(".wav") || this.videoUrl.contains("wintv")) {
            resolveVideoUrl();
        } else {
            this.isDirect = true;
            this.videoUri = Uri.parse(this.videoUrl);
            initializePlayer();
        }
        try {
            // Tapping the update text relaunches the activity with the same intent.
            this.updateText.setOnClickListener(view -> restartActivity(view));
        } catch (Exception e6) {
        }
    }

    /**
     * Cancels pending handler callbacks first, so WebView timeouts and scripted clicks cannot run
     * after teardown. It destroys the WebView only while it is still loading, releases the player
     * (saving progress) and cancels every running task so their onPostExecute is not called. When
     * restartOnDestroy is set, it relaunches either the same intent or retryIntent with "Error:"
     * prepended to the link, which onCreate turns into the retry dialog.
     */
    @Override
    protected void onDestroy() {
        Handler handler6 = this.handler;
        if (handler6 != null) {
            handler6.removeCallbacksAndMessages(null);
        }
        Handler handler7 = this.handler2;
        if (handler7 != null) {
            handler7.removeCallbacksAndMessages(null);
        }
        Handler handler8 = this.handler3;
        if (handler8 != null) {
            handler8.removeCallbacksAndMessages(null);
        }
        Handler handler9 = this.handler4;
        if (handler9 != null) {
            handler9.removeCallbacksAndMessages(null);
        }
        Handler handler10 = this.handler5;
        if (handler10 != null) {
            handler10.removeCallbacksAndMessages(null);
        }
        if (this.webLoading) {
            this.webView.destroy();
        }
        releasePlayer();
        MethodTask methodTask2 = this.methodTask;
        if (methodTask2 != null) {
            methodTask2.cancel(true);
        }
        PageFetchTask pageFetchTask2 = this.pageFetchTask;
        if (pageFetchTask2 != null) {
            pageFetchTask2.cancel(true);
        }
        LinkRequestTask linkRequestTask2 = this.linkRequestTask;
        if (linkRequestTask2 != null) {
            linkRequestTask2.cancel(true);
        }
        if (this.linkResolveTask != null) {
            this.linkResolveTask.cancel(true);
        }
        if (this.serverInfoTask != null) {
            this.serverInfoTask.cancel(true);
        }
        if (this.decodeTask != null) {
            this.decodeTask.cancel(true);
        }
        if (this.streamUrlTask != null) {
            this.streamUrlTask.cancel(true);
        }
        if (this.restartOnDestroy) {
            if (AppConfig.restartPending) {
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
                AppConfig.restartPending = false;
            } else {
                this.retryIntent.putExtra("id", "Error:" + this.videoUrl);
                this.retryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                startActivity(this.retryIntent);
                overridePendingTransition(0, 0);
            }
        }
        super.onDestroy();
    }

    /**
     * Tears down playback and clears the resume point, then stores the new intent so a later
     * relaunch uses it. The shown code does not start resolving the new link here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        releaseOverlay();
        resetPosition();
        setIntent(intent);
    }

    /**
     * Resumes playback on return unless the resume dialog is waiting for an answer.
     */
    @Override
    protected void onResume() {
        if (this.player != null && !this.paused) {
            this.player.setPlayWhenReady(true);
            hideControls();
        }
        super.onResume();
    }

    /**
     * Captures the latest state first, so the bundle holds the live position rather than an
     * earlier snapshot.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveTrackParameters();
        savePlayerState();
        outState.putBundle("track_selector_parameters", this.trackParameters.toBundle());
        outState.putBoolean("auto_play", this.autoPlay);
        outState.putInt("window", this.resumeWindow);
        outState.putLong("position", this.resumePosition);
    }

    /**
     * Undoes the pause from onStop, but only after playback reached ready and no resume dialog is
     * waiting.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.visibleFlag && this.pendingResume && !this.paused) {
            this.player.setPlayWhenReady(true);
            this.player.getPlaybackState();
            this.pendingResume = false;
        }
    }

    /**
     * Pauses only once the player has been ready, and marks pendingResume for onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.visibleFlag && this.playerView != null) {
            this.pendingResume = true;
            this.playerView.hideController();
            ExoPlayer exoPlayer = this.player;
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(false);
                this.player.getPlaybackState();
            }
        }
    }

    /**
     * Loads a new decode key. A non-empty result is stored in prefs together with decodeVersion
     * and becomes decodeKey. A null or empty result keeps the old key and leaves the stored
     * version unchanged, so the next start tries again. Resolution continues in both cases.
     */
    private class DecodeUpdateTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {
            return AppLauncher.loadWithMirrorFallback(uri[0]);
        }

        @Override
        protected void onPostExecute(String loadedDecodeKey) {
            super.onPostExecute(loadedDecodeKey);
            progressBar.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            if (loadedDecodeKey != null && loadedDecodeKey.length() != 0) {
                SharedPreferences.Editor updatePreferenceEditor = prefs.edit();
                updatePreferenceEditor.putString("decodeupd", decodeVersion);
                updatePreferenceEditor.putString("decode", loadedDecodeKey);
                updatePreferenceEditor.apply();
                decodeKey = loadedDecodeKey;
            }
            resolveVideoUrl();
        }

        /**
         * The spinner and waiting text are shown before the request and hidden again in
         * onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the server rule list. A usable body (not null, empty or the text "null") becomes
     * serverMethod, and its upd_decode value is compared with the stored "decodeupd". A different
     * value, or nothing stored yet, fetches a new key through DecodeUpdateTask; an equal one
     * reuses the stored key and resolves at once. A failed load opens the retry dialog.
     */
    private class ServerInfoTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... uri) {
            return AppLauncher.loadWithMirrorFallback(uri[0]);
        }

        @Override
        protected void onPostExecute(String loadedServerMethod) {
            super.onPostExecute(loadedServerMethod);
            progressBar.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            if (loadedServerMethod != null && !loadedServerMethod.isEmpty() && !loadedServerMethod.equals("null") && !loadedServerMethod.equals("")) {
                serverMethod = loadedServerMethod;
                parseUpdateFlag(loadedServerMethod, "decode.com");
                String latestUpdateFlag = prefs.getString("decodeupd", "default value");
                String currentDecodeKey = prefs.getString("decode", "default value");
                if (!latestUpdateFlag.equals(decodeVersion)) {
                    String decodeUrl = Main0Activity.baseUrl + "upd/newupd/decode.php";
                    decodeTask = new DecodeUpdateTask();
                    decodeTask.execute(new String[]{decodeUrl});
                } else {
                    decodeKey = currentDecodeKey;
                    resolveVideoUrl();
                }
            } else {
                showRetryDialog();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the text the PlayerView shows for a playback error and starts recovery. With a rule
     * alternative pending, it relaunches silently. Otherwise it names a decoder problem when a
     * renderer failed to initialise a codec, stores the text in errorMessage for reports and opens
     * the retry dialog. The returned pair always carries 0.
     */
    private class PlaybackErrorProvider implements ErrorMessageProvider<PlaybackException> {
        @Override
        public Pair<Integer, String> getErrorMessage(PlaybackException playbackError) {
            String error = getString(R.string.error_generic);
            if (AppConfig.restartPending) {
                Intent intent51 = getIntent();
                intent51.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent51);
                overridePendingTransition(0, 0);
                AppConfig.restartPending = false;
            } else {
                messageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                if (playbackError instanceof ExoPlaybackException && ((ExoPlaybackException) playbackError).type == ExoPlaybackException.TYPE_RENDERER) {
                    Exception cause = ((ExoPlaybackException) playbackError).getRendererException();
                    if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                        MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                        // No codec name means no decoder was found: the decoder query failed, a
                        // secure decoder was missing, or there was none at all. With a name,
                        // creating that decoder failed.
                        String decoderName = decoderInitializationException.codecInfo != null ? decoderInitializationException.codecInfo.name : null;
                        if (decoderName == null) {
                            if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                                error = getString(R.string.error_querying_decoders);
                            } else if (decoderInitializationException.secureDecoderRequired) {
                                error = getString(R.string.error_no_secure_decoder);
                            } else {
                                error = getString(R.string.error_no_decoder);
                            }
                        } else {
                            error = getString(R.string.error_instantiating_decoder, decoderName);
                        }
                    }
                }
                errorMessage = error;
                showRetryDialog();
            }
            return Pair.create(0, error);
        }
    }

    /**
     * Asks the resolver server for a stream URL. The body must be non-empty, contain "http" and
     * not contain the 503 text. Everything from the first "http" on is played, so "OK http…" plays
     * "http…". Any other body shows the connection dialog.
     */
    private class StreamUrlTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... inputString) {
            return AppLauncher.loadWithMirrorFallback(inputString[0]);
        }

        @Override
        protected void onPostExecute(String lLink) {
            super.onPostExecute(lLink);
            progressBar.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            if (lLink != null && lLink.length() != 0 && !lLink.contains("503 Service Unavailable") && lLink.contains("http")) {
                if (lLink.contains("http")) {
                    videoUri = Uri.parse(lLink.substring(lLink.indexOf("http")));
                    initializePlayer();
                } else {
                    showRetryDialog();
                }
            } else {
                messageHelper.showDialog(X_PlayerActivity.this,
                        "\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0627\u062a\u0635\u0627\u0644",
                        "\u0647\u0646\u0627\u0643 \u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u064a\u0631\u062c\u0649 \u0627\u0644\u062a\u0623\u0643\u062f \u0645\u0646 \u062c\u0648\u062f\u0629 \u0627\u0644\u0627\u0646\u062a\u0631\u0646\u064a\u062a \u0644\u062f\u064a\u0643 \u0648\u0627\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u062c\u062f\u062f\u0627 \u0623\u0648 \u0642\u062f \u064a\u0643\u0648\u0646 \u0627\u0644\u0633\u0628\u0628 \u0627\u0646 \u0647\u0630\u0627 \u0627\u0644\u0645\u0644\u0641 \u0645\u062d\u0630\u0648\u0641 \u0623\u0648 \u0645\u062d\u0638\u0648\u0631 \u0641\u064a \u0628\u0644\u062f\u0643",
                        Boolean.FALSE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    private class PlayerEventListener implements Player.Listener {
        /**
         * Player states: 1 idle, 2 buffering, 3 ready, 4 ended.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == 1) {
                visibleFlag = Boolean.FALSE;
                progressBar.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.VISIBLE);
            } else if (playbackState == 2) {
                // The first buffering of a non-direct video with a saved position pauses playback
                // and asks whether to resume. resumeAllowed then stays false, so later buffering
                // never asks again.
                if (resumeAllowed && !isDirect && prefs.contains(progressKey)) {
                    final long progress = prefs.getLong(progressKey, 0L);
                    try {
                        if (playerView != null) {
                            pendingResume = true;
                            playerView.hideController();
                            if (player != null) {
                                player.setPlayWhenReady(false);
                                player.getPlaybackState();
                            }
                        }
                        paused = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(X_PlayerActivity.this, R.style.AppTheme_Dark_Dialog);
                        builder.setTitle("\u0627\u0633\u062a\u0626\u0646\u0627\u0641 \u0627\u0644\u062a\u0634\u063a\u064a\u0644");
                        builder.setMessage("\u0647\u0644 \u062a\u0631\u064a\u062f \u0627\u0633\u062a\u0626\u0646\u0627\u0641 \u0627\u0644\u062a\u0634\u063a\u064a\u0644 \u0645\u0646 \u062d\u064a\u062b \u062a\u0648\u0642\u0641\u062a \u0622\u062e\u0631 \u0645\u0631\u0629 \u0634\u063a\u0644\u062a \u0641\u064a\u0647\u0627 \u0647\u0630\u0627 \u0627\u0644\u0641\u064a\u062f\u064a\u0648")
                                .setCancelable(true)
                                .setPositiveButton("\u0627\u0633\u062a\u0626\u0646\u0627\u0641 \u0627\u0644\u062a\u0634\u063a\u064a\u0644", new DialogInterface.OnClickListener() {
                            // For example, a saved 125000 ms seeks to 122000 ms, while 8000 ms is
                            // not above 10 s and seeks to 8000 ms unchanged.
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // step back a few seconds when resuming a longer session
                                player.seekTo(progress > 10000L ? progress - 3000L : progress);
                                if (player != null) {
                                    player.setPlayWhenReady(true);
                                    hideControls();
                                }
                                paused = false;
                            }
                        }).setNegativeButton("\u0627\u0644\u0639\u0648\u062f\u0629 \u0645\u0646 \u0627\u0644\u0628\u062f\u0627\u064a\u0629", new DialogInterface.OnClickListener() {
                            // Starting over plays on from the current position without seeking.
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if (player != null) {
                                    player.setPlayWhenReady(true);
                                    hideControls();
                                }
                                paused = false;
                            }
                        });
                        builder.create().show();
                        resumeAllowed = false;
                    } catch (Exception e) {
                    }
                }
                visibleFlag = Boolean.FALSE;
                progressBar.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.VISIBLE);
            } else if (playbackState == 3) {
                hideControls();
                fullscreenButton.setVisibility(View.VISIBLE);
                visibleFlag = Boolean.TRUE;
                playing = true;
                activityVisible = true;
                showInterstitialAd();
                progressBar.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                castIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The package lookup throws NameNotFoundException when the casting app is
                        // absent, which leads to the install dialog. When the app is present, the
                        // stream URI is sent to it and this activity finishes.
                        try {
                            try {
                                getPackageManager().getPackageInfo("com.instantbits.cast.webvideo", 0);
                                Intent webCastIntent = new Intent("android.intent.action.VIEW", videoUri);
                                webCastIntent.setPackage("com.instantbits.cast.webvideo");
                                webCastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                webCastIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Intent chooserIntent = Intent.createChooser(webCastIntent, "\u0627\u0644\u062a\u0634\u063a\u064a\u0644 \u0639\u0646 \u0637\u0631\u064a\u0642");
                                startActivity(chooserIntent);
                                finish();
                            } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
                                showInstallWebVideoDialog();
                            }
                        } catch (Exception e3) {
                            showInstallWebVideoDialog();
                        }
                    }
                });
            } else if (playbackState == 4) {
                playbackEnded = true;
                visibleFlag = Boolean.FALSE;
                messageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                hideControls();
            }
            refreshTrackButtons();
        }

        /**
         * A stream that fell behind the live window is re-prepared from the default position. Any
         * other error only saves state; the message and the retry dialog come from
         * PlaybackErrorProvider.
         */
        @Override
        public void onPlayerError(PlaybackException e) {
            if (X_PlayerActivity.isBehindLiveWindow(e)) {
                resetPosition();
                initializePlayer();
            } else {
                savePlayerState();
                refreshTrackButtons();
                hideControls();
            }
        }

        /**
         * Saves state on a discontinuity only while a player error is pending.
         */
        @Override
        public void onPositionDiscontinuity(int reason) {
            if (player.getPlayerError() != null) {
                savePlayerState();
            }
        }

        /**
         * Warns once per new track set when video or audio tracks exist but none of them can be
         * played on this device.
         */
        @Override
        public void onTracksChanged(Tracks trackGroups) {
            refreshTrackButtons();
            if (trackGroups != lastTrackGroups) {
                MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
                if (info != null) {
                    if (info.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showStringResource(R.string.error_unsupported_video);
                    }
                    if (info.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showStringResource(R.string.error_unsupported_audio);
                    }
                }
                lastTrackGroups = trackGroups;
            }
        }
    }

    /**
     * Fetches the token for directLink. Everything after the first "=" in the reply replaces every
     * "|||" in directLink, and the result is played. For example, reply "k=abc" turns
     * "P?id=42&t=|||&x=1" into "P?id=42&t=abc&x=1". A null reply throws in onPostExecute.
     */
    private class LinkResolveTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... inputString) {
            return AppLauncher.loadWithMirrorFallback(inputString[0]);
        }

        @Override
        protected void onPostExecute(String lLink) {
            super.onPostExecute(lLink);
            tokenValue = lLink.substring(lLink.indexOf("=") + 1);
            directLink = directLink.replace("|||", tokenValue);
            videoUri = Uri.parse(directLink);
            initializePlayer();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Two-stage resolution for type 4 hosts. The first reply yields the next URL (rule after
     * #Link1#) and a code string (rule after #Link3#), and the #Link2# rule becomes methodString
     * for the second reply. That reply yields a number used to delete one character of the code.
     * If the code then holds a "|||" slot, LinkResolveTask fills it.
     */
    private class LinkRequestTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... inputString) {
            // Runs on the background thread. It sends the rule's header properties and cookies and
            // returns the user agent used plus the body.
            String[] result = LinkParser.buildRequest(inputString[0], primaryProperty, secondaryProperty, primaryCookies, secondaryCookies, cookieFlag, cookieKey, cookieSpec);
            userAgent = result[0];
            return result[1];
        }

        @Override
        protected void onPostExecute(String lLink) {
            super.onPostExecute(lLink);
            if (lLink != null && lLink.length() != 0) {
                if (!lLink.contains("video_null") && !lLink.contains("deleted")) {
                    if (isFirstLink) {
                        // Each rule keeps its trailing marker: for "#Link1#a#Link2#b#Link3#c",
                        // link1 is "a#Link2#", link2 is "b#Link3#" and link3 is "c".
                        link1 = methodString.substring(methodString.indexOf("#Link1#") + 7);
                        link1 = link1.substring(0, link1.indexOf("#Link2#") + 7);
                        link2 = methodString.substring(methodString.indexOf("#Link2#") + 7);
                        link2 = link2.substring(0, link2.indexOf("#Link3#") + 7);
                        link3 = methodString.substring(methodString.indexOf("#Link3#") + 7);
                        resolvedUrl = LinkParser.extractValue(lLink, link1);
                        cookieCode = LinkParser.extractValue(lLink, link3);
                        methodString = link2;
                        linkRequestTask = new LinkRequestTask();
                        linkRequestTask.execute(new String[]{resolvedUrl});
                        // Clearing finalUrlFlag skips the URL check at the end of this call,
                        // because the URL only arrives with the next reply.
                        isFirstLink = Boolean.FALSE;
                        finalUrlFlag = Boolean.FALSE;
                    } else {
                        methodIndex = LinkParser.extractValue(lLink, methodString);
                        int counter;
                        try {
                            // A non-numeric value writes the step into errorMessage and opens the
                            // retry dialog.
                            counter = Integer.parseInt(methodIndex);
                        } catch (NumberFormatException e) {
                            errorMessage = e.toString() + " in Request Methode4 ";
                            showRetryDialog();
                            return;
                        }
                        // For example, code "a?pk=XYZW" with counter 2 keeps "a?pk=" and "X",
                        // skips "Y" and keeps "ZW", giving "a?pk=XZW". counter must be at least 1.
                        String extractedStringPart1 = cookieCode.substring(0, cookieCode.indexOf("pk=") + 3);
                        String extractedStringPart2 = cookieCode.substring(cookieCode.indexOf("pk=") + 3);
                        // drop the character at position "counter" after "pk="
                        String linkMethod = extractedStringPart1 + extractedStringPart2.substring(0, counter - 1) + extractedStringPart2.substring(counter);
                        // The layout is head|||part|||tail. directLink is head plus the last "|||"
                        // and tail, linkPart is the text between the first two markers, and
                        // contentId is the id= value up to the next "&". For example,
                        // "P?id=42&t=|||Q|||&x=1" gives directLink "P?id=42&t=|||&x=1", linkPart
                        // "Q" and contentId "42", so "Q42" is fetched.
                        if (linkMethod.contains("|||")) {
                            String head = linkMethod.substring(0, linkMethod.indexOf("|||"));
                            String tail = linkMethod.substring(linkMethod.lastIndexOf("|||"));
                            directLink = head + tail;
                            linkPart = linkMethod.substring(linkMethod.indexOf("|||") + 3);
                            linkPart = linkPart.substring(0, linkPart.indexOf("|||"));
                            contentId = linkMethod.substring(linkMethod.indexOf("id=") + 3);
                            contentId = contentId.substring(0, contentId.indexOf("&"));
                            videoUri = Uri.parse(directLink);
                            finalUrlFlag = Boolean.TRUE;
                            linkResolveTask = new LinkResolveTask();
                            linkResolveTask.execute(new String[]{linkPart + contentId});
                        }
                    }
                } else {
                    showCountryErrorDialog();
                }
                // Only a reply meant to be final reaches this check. A missing URI, one without
                // "http", or one containing angle brackets opens the report dialog.
                if (finalUrlFlag) {
                    if (videoUri == null || !videoUri.toString().contains("http") || videoUri.toString().contains("<") || videoUri.toString().contains(">")) {
                        progressBar.setVisibility(View.GONE);
                        messageView.setVisibility(View.GONE);
                        TelephonyManager tel = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                        String networkCountryIso = tel.getNetworkCountryIso();
                        if (networkCountryIso != null) {
                            country = new Locale("", networkCountryIso).getDisplayCountry();
                        } else {
                            country = "\u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641\u0629";
                        }
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(X_PlayerActivity.this, R.style.AppTheme_Dark_Dialog);
                        builder1.setTitle("\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0641\u064a\u062f\u064a\u0648");
                        builder1.setMessage("\u0647\u0646\u0627\u0643 \u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0641\u064a\u062f\u064a\u0648 \u064a\u0631\u062c\u0649 \u0627\u0631\u0633\u0627\u0644 \u0627\u0644\u062a\u0642\u0631\u064a\u0631 \u0644\u0646\u0639\u0631\u0641 \u0623\u0633\u0628\u0627\u0628 \u0647\u0630\u0647 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0648\u062d\u0644\u0647\u0627")
                                .setCancelable(false)
                                .setPositiveButton("\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0628\u0627\u0644\u0645\u0634\u0643\u0644\u0629", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null));
                                StringBuilder sb = new StringBuilder();
                                sb.append("\u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u062a\u0634\u063a\u064a\u0644 ");
                                sb.append(serverName);
                                intent.putExtra(Intent.EXTRA_SUBJECT, sb.toString());
                                StringBuilder sb2 = new StringBuilder();
                                sb2.append(" \u0646\u0648\u0639 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0647\u064a:  \u0631\u0627\u0628\u0637 ");
                                sb2.append(originalUrl);
                                sb2.append(" \u0627\u0644\u0627\u0633\u0645 : ");
                                sb2.append(episode);
                                sb2.append(" \u0645\u0646 ");
                                sb2.append(category);
                                sb2.append(" \u0645\u0646 \u0646\u0633\u062e\u0629 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 ");
                                sb2.append(appVersion);
                                sb2.append(" \u062d\u064a\u062b \u0627\u0646\u0627 \u0645\u0642\u064a\u0645 \u062d\u0627\u0644\u064a\u0627\u064b \u0641\u064a ");
                                sb2.append(country);
                                sb2.append(" \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0647\u064a :result url is null");
                                intent.putExtra(Intent.EXTRA_TEXT, sb2.toString());
                                startActivity(Intent.createChooser(intent, "\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0627\u0644\u0645\u0634\u0643\u0644\u0629"));
                                finish();
                            }
                        }).setNegativeButton("\u0627\u0644\u063a\u0627\u0621 \u0627\u0644\u0623\u0645\u0631", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
                        AlertDialog alert11 = builder1.create();
                        alert11.setIcon(R.drawable.ic_launcher);
                        alert11.show();
                    }
                }
            } else {
                messageHelper.showDialog(X_PlayerActivity.this,
                        "\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0627\u062a\u0635\u0627\u0644",
                        "\u0647\u0646\u0627\u0643 \u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u064a\u0631\u062c\u0649 \u0627\u0644\u062a\u0623\u0643\u062f \u0645\u0646 \u062c\u0648\u062f\u0629 \u0627\u0644\u0627\u0646\u062a\u0631\u0646\u064a\u062a \u0644\u062f\u064a\u0643 \u0648\u0627\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u062c\u062f\u062f\u0627\u064b",
                        Boolean.FALSE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches a page with a desktop user agent and parameters[0] as the Referer, then builds an
     * HLS URL from words of a script in it. Lines are joined without separators. Any I/O failure
     * returns null, which shows the connection dialog. The connection and the reader are closed in
     * finally on every path.
     */
    private class PageFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... parameters) {
            HttpURLConnection con = null;
            BufferedReader reader = null;
            try {
                String refererUrl = parameters[0];
                con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(parameters[1]).openConnection());
                con.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.77 Safari/537.36");
                con.setRequestProperty("Referer", refererUrl);
                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    buffer.append(line);
                }
                con.getHeaderFields();
                return buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e3) {
                e3.printStackTrace();
                return null;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e5) {
                        e5.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String lLink) {
            super.onPostExecute(lLink);
            if (lLink == null || lLink.length() == 0) {
                messageHelper.showDialog(X_PlayerActivity.this,
                        "\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0627\u062a\u0635\u0627\u0644",
                        "\u0647\u0646\u0627\u0643 \u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0641\u064a\u062f\u064a\u0648 \u0644\u0647\u0630\u0627 \u0627\u0644\u0633\u0631\u0641\u0631  - \u064a\u0631\u062c\u0649 \u0645\u0634\u0627\u0647\u062f\u062a\u0647 \u0639\u0644\u0649 \u0633\u0631\u0641\u0631 \u0622\u062e\u0631",
                        Boolean.FALSE);
                return;
            }
            progressBar.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            // A body reporting video_null or deleted opens the removed-video report dialog and
            // stops here.
            boolean videoNull = lLink.contains("video_null");
            if (videoNull || lLink.contains("deleted")) {
                TelephonyManager tel = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                String networkCountryIso = tel.getNetworkCountryIso();
                if (networkCountryIso != null) {
                    country = new Locale("", networkCountryIso).getDisplayCountry();
                } else {
                    country = "\u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641\u0629";
                }
                AlertDialog.Builder builder1 = new AlertDialog.Builder(X_PlayerActivity.this, R.style.AppTheme_Dark_Dialog);
                builder1.setTitle("\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0641\u064a\u062f\u064a\u0648");
                builder1.setMessage("\u0647\u0646\u0627\u0643 \u0645\u0634\u0643\u0644\u0629 - \u0631\u0627\u0628\u0637 \u0647\u0630\u0627 \u0627\u0644\u0641\u064a\u062f\u064a\u0648 \u0645\u062d\u0630\u0648\u0641 \u064a\u0631\u062c\u0649 \u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0644\u0646\u0627 \u0628\u0630\u0644\u0643 \u0644\u0643\u064a \u064a\u062a\u0645 \u062d\u0644 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0648\u062a\u0639\u062f\u064a\u0644 \u0627\u0644\u0631\u0627\u0628\u0637")
                        .setCancelable(false)
                        .setPositiveButton("\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0628\u0627\u0644\u0645\u0634\u0643\u0644\u0629", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String[] recipients = {"support@app.example"};
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setData(Uri.parse("mailto:"));
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                        StringBuilder sb = new StringBuilder();
                        sb.append("\u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u062a\u0634\u063a\u064a\u0644 ");
                        sb.append(serverName);
                        intent.putExtra(Intent.EXTRA_SUBJECT, sb.toString());
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(" \u0646\u0648\u0639 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0647\u064a:  \u062d\u0630\u0641 \u0631\u0627\u0628\u0637 \u0641\u064a\u062f\u064a\u0648 ");
                        sb2.append(originalUrl);
                        sb2.append(" \u0627\u0644\u0627\u0633\u0645 : ");
                        sb2.append(episode);
                        sb2.append(" \u0645\u0646 ");
                        sb2.append(category);
                        sb2.append(" \u0645\u0646 \u0646\u0633\u062e\u0629 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 ");
                        sb2.append(appVersion);
                        sb2.append(" \u062d\u064a\u062b \u0627\u0646\u0627 \u0645\u0642\u064a\u0645 \u062d\u0627\u0644\u064a\u0627\u064b \u0641\u064a ");
                        sb2.append(country);
                        intent.putExtra(Intent.EXTRA_TEXT, sb2.toString());
                        startActivity(Intent.createChooser(intent, "\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0627\u0644\u0645\u0634\u0643\u0644\u0629"));
                        finish();
                    }
                }).setNegativeButton("\u0627\u0644\u063a\u0627\u0621 \u0627\u0644\u0623\u0645\u0631", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
                AlertDialog alert11 = builder1.create();
                alert11.setIcon(R.drawable.ic_launcher);
                alert11.show();
                return;
            }
            try {
                // streamId is the link with the host's embed prefix removed.
                streamId = videoUrl.replace("https://streamcdn.to/e/", "");
                ArrayList<String> parts = new ArrayList<>();
                // The marker is 22 characters long, so +20 starts at its final "js". The slice
                // ends before "split('|')", leaving the "|"-separated word list.
                String tempVar = lLink.substring(lLink.indexOf("videojs-contrib-hls.js") + 20);
                tempVar = tempVar.substring(0, tempVar.indexOf("split('|')"));
                // Takes at most 99 words. Each pass moves past the next "|" and keeps the text up
                // to the following one, and the last word loses a trailing "'.". The text before
                // the first "|" is never kept, so "x'a|bb|cc'." gives "bb" and "cc".
                for (int i = 0; i < 99; i++) {
                    if (tempVar.contains("|")) {
                        tempVar = tempVar.substring(tempVar.indexOf("|") + 1);
                        String addPart = tempVar.contains("|") ? tempVar.substring(0, tempVar.indexOf("|")) : tempVar.replaceFirst("'\\.$", "");
                        parts.add(addPart);
                    }
                }
                // pick the token, expiry and cdn host out of the packed script words
                for (int i2 = 0; i2 < parts.size(); i2++) {
                    // Words are matched by shape, and the last match wins: 22 characters for the
                    // key, exactly ten digits for the expiry, six characters containing "cdn" for
                    // the host.
                    if (parts.get(i2).length() == 22) {
                        sessionKey = parts.get(i2);
                    }
                    if (parts.get(i2).length() == 10 && parts.get(i2).matches("[0-9]{10}")) {
                        cdnExpiry = parts.get(i2);
                    }
                    if (parts.get(i2).length() == 6 && parts.get(i2).contains("cdn")) {
                        cdnHost = parts.get(i2);
                    }
                }
                // Without a host word a fixed host name is used. A missing key or expiry is still
                // written into the URL as the text "null".
                if (cdnHost == null || cdnHost.isEmpty() || cdnHost.equals("null")) {
                    cdnHost = "cdn946";
                }
                videoUri = Uri.parse("https://ul." + cdnHost + ".net:8443" + "/hls/" + streamId + ".m3u8?s=" + sessionKey + "&e=" + cdnExpiry);
                // The built URL always starts with https, so this check can only reject one
                // containing angle brackets.
                if (videoUri == null || !videoUri.toString().contains("http") || videoUri.toString().contains("<") || videoUri.toString().contains(">")) {
                    progressBar.setVisibility(View.GONE);
                    messageView.setVisibility(View.GONE);
                    showRetryDialog();
                } else {
                    initializePlayer();
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressBar.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                showRetryDialog();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Watches what the hidden page loads. A resource URL matching the host rule is rewritten into
     * the stream URL and played, favicon loads arm or reset failure timers, blocked hosts get
     * empty bodies, and a finished page triggers scripted clicks. The remaining callbacks go to
     * wrappedClient when it is set, and to the default behaviour otherwise.
     */
    public class CustomWebViewClient extends WebViewClient {
        private WebViewClient wrappedClient;
        /**
         * Set once a matching media URL has been found; the timeout runnables fail the page only
         * while it is false.
         */
        boolean pageLoaded = false;

        public CustomWebViewClient() {
            new ArrayList<>();
            new HashMap<>();
        }

        @Override
        public void onLoadResource(WebView view, String urlString) {
            try {
                // A match ends the web path unless the rule has %webstyle%. The WebView is hidden
                // and destroyed, pending timeouts are cancelled, the player starts with the
                // rewritten URL, and any dialog already shown is dismissed.
                if (LinkParser.matchesLinkRule(urlString, methodString) && !methodString.contains("%webstyle%")) {
                    pageLoaded = true;
                    progressBar.setVisibility(View.GONE);
                    messageView.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    // @F0@ hands the rule from that marker on to LinkParser.buildLinkUrl with
                    // decodeKey. Otherwise %rep1% and %rep2% each replace one text with another,
                    // and %add% appends a suffix. For example, "%rep1%#rs1#/v/#rs2#/d/#" turns
                    // "/v/abc" into "/d/abc".
                    if (methodString.contains("@F0@")) {
                        String linkRule = methodString.substring(methodString.indexOf("@F0@"));
                        urlString = LinkParser.buildLinkUrl(urlString, decodeKey, linkRule);
                    } else {
                        if (methodString.contains("%rep1%")) {
                            String target = methodString.substring(methodString.indexOf("#rs1#") + 5);
                            target = target.substring(0, target.indexOf("#"));
                            String target2 = methodString.substring(methodString.indexOf("#rs2#") + 5);
                            target2 = target2.substring(0, target2.indexOf("#"));
                            if (target != null) {
                                urlString = urlString.replace(target, target2);
                            }
                        }
                        if (methodString.contains("%rep2%")) {
                            String target = methodString.substring(methodString.indexOf("#rs3#") + 5);
                            target = target.substring(0, target.indexOf("#"));
                            String target2 = methodString.substring(methodString.indexOf("#rs4#") + 5);
                            target2 = target2.substring(0, target2.indexOf("#"));
                            if (target != null) {
                                urlString = urlString.replace(target, target2);
                            }
                        }
                        if (methodString.contains("%add%")) {
                            String suffix = methodString.substring(methodString.indexOf("#add#") + 5);
                            suffix = suffix.substring(0, suffix.indexOf("#"));
                            if (suffix != null) {
                                urlString = urlString + suffix;
                            }
                        }
                    }
                    videoUri = Uri.parse(urlString);
                    if (handler3 != null) {
                        handler3.removeCallbacksAndMessages(null);
                    }
                    webView.destroy();
                    webLoading = false;
                    initializePlayer();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                // Favicon (.ico) loads serve as a sign of page activity: each one cancels the
                // pending timeout before a new one is armed.
                if (urlString.contains(".ico") && handler3 != null) {
                    handler3.removeCallbacksAndMessages(null);
                }
                // With the WebView hidden, the page fails if no match arrives within 25 s while a
                // rule alternative is pending, otherwise within 10 s. A failure destroys the
                // WebView, sets the web error text and opens the retry dialog, unless a dialog
                // already exists.
                if (urlString.contains(".ico") && webView.getVisibility() == View.GONE) {
                    if (AppConfig.restartPending) {
                        handler3 = new Handler();
                        handler3.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!pageLoaded) {
                                    if (dialog == null) {
                                        webView.destroy();
                                        webLoading = false;
                                        errorMessage = " \u0641\u0634\u0644 \u0641\u064a \u0627\u0644\u0648\u064a\u0628 ";
                                        showRetryDialog();
                                    }
                                }
                            }
                        }, 25000L);
                    } else {
                        handler3 = new Handler();
                        handler3.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!pageLoaded) {
                                    if (dialog == null) {
                                        webView.destroy();
                                        webLoading = false;
                                        errorMessage = " \u0641\u0634\u0644 \u0641\u064a \u0627\u0644\u0648\u064a\u0628 ";
                                        showRetryDialog();
                                    }
                                }
                            }
                        }, 10000L);
                    }
                } else if (urlString.contains(".ico") && webView.getVisibility() == View.VISIBLE) {
                    if (!methodString.contains("%webstyle%")) {
                        AppConfig.restartPending = false;
                        handler3 = new Handler();
                        handler3.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!pageLoaded) {
                                    if (dialog == null) {
                                        webView.destroy();
                                        webLoading = false;
                                        errorMessage = " \u0641\u0634\u0644 \u0641\u064a \u0627\u0644\u0648\u064a\u0628 ";
                                        showRetryDialog();
                                    }
                                }
                            }
                        }, 100000L);
                    } else {
                        handler3 = new Handler();
                        handler3.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showInterstitialAd();
                            }
                        }, 100000L);
                    }
                }
            } catch (Exception e) {
            }
            // The possibly rewritten URL is what the superclass receives.
            super.onLoadResource(view, urlString);
        }

        /**
         * %viewweb% makes the page visible. LinkParser.getTargetIds gives an element id first and
         * a class name second. A non-empty id gets one synthetic click; a non-empty class gets one
         * click now, three more after 7 s and one after 15 s. Exceptions are ignored.
         */
        @Override
        public void onPageFinished(WebView wvView, String urlString) {
            try {
                if (methodString.contains("%viewweb%")) {
                    webView.setVisibility(View.VISIBLE);
                }
                String[] horiTargets = LinkParser.getTargetIds(methodString);
                if (!horiTargets[0].equals("")) {
                    clickTarget = horiTargets[0];
                    wvView.loadUrl("javascript:(function(){l=document.getElementById('" + clickTarget + "');e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                }
                if (!horiTargets[1].equals("")) {
                    clickTarget = horiTargets[1];
                    wvView.loadUrl("javascript:(function(){l=document.getElementsByClassName('" + clickTarget + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                    handler4 = new Handler();
                    handler4.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wvView.loadUrl("javascript:(function(){l=document.getElementsByClassName('" + clickTarget + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                            wvView.loadUrl("javascript:(function(){l=document.getElementsByClassName('" + clickTarget + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                            wvView.loadUrl("javascript:document.getElementsByClassName('" + clickTarget + "')[0].click()");
                        }
                    }, 7000L);
                    handler5 = new Handler();
                    handler5.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wvView.loadUrl("javascript:(function(){l=document.getElementsByClassName('" + clickTarget + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                        }
                    }, 15000L);
                }
            } catch (Exception e) {
            }
        }

        /**
         * This and the following callbacks forward to wrappedClient when it is set, and fall back
         * to WebViewClient's own behaviour when it is null or throws.
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            try {
                WebViewClient webViewClient = wrappedClient;
                if (webViewClient != null) {
                    webViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
                } else {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                }
            } catch (Exception e) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            try {
                WebViewClient webViewClient = wrappedClient;
                if (webViewClient != null) {
                    webViewClient.onReceivedLoginRequest(view, realm, account, args);
                } else {
                    super.onReceivedLoginRequest(view, realm, account, args);
                }
            } catch (Exception e) {
                super.onReceivedLoginRequest(view, realm, account, args);
            }
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            try {
                WebViewClient webViewClient = wrappedClient;
                if (webViewClient != null) {
                    webViewClient.onScaleChanged(view, oldScale, newScale);
                } else {
                    super.onScaleChanged(view, oldScale, newScale);
                }
            } catch (Exception e) {
                super.onScaleChanged(view, oldScale, newScale);
            }
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            try {
                WebViewClient webViewClient = wrappedClient;
                if (webViewClient != null) {
                    webViewClient.onUnhandledKeyEvent(view, event);
                } else {
                    super.onUnhandledKeyEvent(view, event);
                }
            } catch (Exception e) {
                super.onUnhandledKeyEvent(view, event);
            }
        }

        /**
         * With %block%, a request whose URL contains any blocked host string gets an empty
         * text/plain response and never reaches the network. Other requests follow the default
         * path.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            try {
                ByteArrayInputStream EMPTY = new ByteArrayInputStream("".getBytes());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && methodString.contains("%block%")) {
                    new ArrayList<>();
                    ArrayList<String> tempVt = LinkParser.getBlockedHosts(methodString);
                    for (int i = 0; i < tempVt.size(); i++) {
                        if (request.getUrl().toString().contains(tempVt.get(i))) {
                            return new WebResourceResponse("text/plain", "utf-8", EMPTY);
                        }
                    }
                }
            } catch (Exception e) {
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            try {
                WebViewClient webViewClient = wrappedClient;
                if (webViewClient != null) {
                    return webViewClient.shouldOverrideKeyEvent(view, event);
                }
            } catch (Exception e) {
            }
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * In this variant, a URL containing a blocked host string returns false, so the WebView
         * loads it itself; other URLs get the default answer.
         */
        @Override
        @Deprecated
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (methodString.contains("%block%")) {
                    new ArrayList<>();
                    ArrayList<String> tempVt = LinkParser.getBlockedHosts(methodString);
                    int i = 0;
                    while (i < tempVt.size()) {
                        if (url.contains(tempVt.get(i))) {
                            return false;
                        }
                        i++;
                    }
                }
            } catch (Exception e) {
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Request chain driven by the markers in methodString. Each reply yields either the final URL
     * (^*1*^ or the last ^*6*^ level), the next URL to fetch (^*2*^, ^*5*^, other ^*6*^ levels),
     * or cookies for the next request (^*3*^, ^*5*^). Every round creates a new MethodTask and
     * stores it in methodTask, so onDestroy cancels the latest one. Flags such as linkTwoFlag,
     * firstAttempt and adIndex carry the chain position between rounds.
     */
    private class MethodTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... inputString) {
            String str = inputString[0];
            String[] sx = new String[2];
            // On failure sx stays a fresh two-slot array, so null is returned and onPostExecute
            // shows the connection dialog; the pending-alternative flag is cleared as well.
            try {
                sx = LinkParser.buildRequest(str, primaryProperty, secondaryProperty, primaryCookies, secondaryCookies, cookieFlag, cookieKey, cookieSpec);
                userAgent = sx[0];
            } catch (Exception e) {
                errorMessage = e.toString() + " in Request Header ";
                AppConfig.restartPending = false;
            }
            if (sx != null) {
                return sx[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String lLink) {
            super.onPostExecute(lLink);
            if (lLink != null && lLink.length() != 0 && !lLink.contains("503 Service Unavailable")) {
                // The labeled block lets finished branches break out and still reach the
                // finalUrlFlag check below it.
                resolve:
                {
                    if (!lLink.contains("video_null") && !lLink.contains("deleted")) {
                        // #CHOICE1#, #CHOICE2# and #CHOICE3# split the rule into alternatives, and
                        // AppConfig.choiceIndex picks one. Choice 1, and choice 2 when a third
                        // exists, set restartPending and advance the index, so a later failure
                        // relaunches and tries the next alternative. An alternative containing
                        // %Sweb% switches to the WebView and clears linkOneFlag, which skips the
                        // marker handling.
                        if (methodString.contains("#CHOICE1#")) {
                            int choice = AppConfig.choiceIndex;
                            if (choice == 1) {
                                methodString = methodString.substring(methodString.indexOf("#CHOICE1#") + 9);
                                methodString = methodString.substring(0, methodString.indexOf("#CHOICE2#"));
                                if (methodString.contains("%Sweb%")) {
                                    loadWebPage(videoUrl);
                                    finalUrlFlag = Boolean.FALSE;
                                    linkOneFlag = false;
                                }
                                AppConfig.restartPending = true;
                                AppConfig.choiceIndex = 2;
                            } else if (choice == 2) {
                                methodString = methodString.substring(methodString.indexOf("#CHOICE2#") + 9);
                                if (methodString.contains("%Sweb%")) {
                                    loadWebPage(videoUrl);
                                    finalUrlFlag = Boolean.FALSE;
                                    linkOneFlag = false;
                                }
                                if (methodString.contains("#CHOICE3#")) {
                                    methodString = methodString.substring(0, methodString.indexOf("#CHOICE3#"));
                                    AppConfig.restartPending = true;
                                    AppConfig.choiceIndex = 3;
                                }
                            } else if (choice == 3) {
                                methodString = methodString.substring(methodString.indexOf("#CHOICE3#") + 9);
                                if (methodString.contains("%Sweb%")) {
                                    loadWebPage(videoUrl);
                                    finalUrlFlag = Boolean.FALSE;
                                    linkOneFlag = false;
                                }
                            }
                        }
                        // After a ^*2*^ or ^*3*^ round, the text after #Link2# or #Link3# becomes
                        // a ^*1*^ rule, so this reply is read for the final URL.
                        if (linkOneFlag) {
                            if (linkTwoFlag) {
                                link2 = methodString.substring(methodString.indexOf("#Link2#") + 7);
                                methodString = "^*1*^" + link2;
                            }
                            if (linkThreeFlag) {
                                link3 = methodString.substring(methodString.indexOf("#Link3#") + 7);
                                methodString = "^*1*^" + link3;
                            }
                            // Markers are tested in this order, so a rule holding several of them
                            // uses the first one listed here.
                            if (methodString.contains("^*1*^")) {
                                try {
                                    resolvedUrl = LinkParser.extractValue(lLink, methodString);
                                    // Links naming .flv go to VideoViewBuffer instead of this
                                    // player.
                                    if (resolvedUrl.contains(".flv")) {
                                        Intent intent = new Intent(X_PlayerActivity.this, VideoViewBuffer.class);
                                        intent.putExtra("id", resolvedUrl);
                                        startActivity(intent);
                                        finish();
                                        break resolve;
                                    }
                                    finalUrlFlag = Boolean.TRUE;
                                    videoUri = Uri.parse(resolvedUrl);
                                    initializePlayer();
                                    break resolve;
                                } catch (Exception e) {
                                    errorMessage = e.toString() + " in Request Methode 1 ";
                                    AppConfig.restartPending = false;
                                    showRetryDialog();
                                }
                            } else if (methodString.contains("^*2*^")) {
                                try {
                                    methodIndex = LinkParser.extractSuffix(lLink, methodString);
                                    methodTask = new MethodTask();
                                    methodTask.execute(new String[]{methodIndex});
                                    finalUrlFlag = Boolean.FALSE;
                                    linkTwoFlag = Boolean.TRUE;
                                    break resolve;
                                } catch (Exception e2) {
                                    errorMessage = e2.toString() + " in Request Methode2 ";
                                    AppConfig.restartPending = false;
                                    showRetryDialog();
                                }
                            } else if (methodString.contains("^*3*^")) {
                                decodeFlag = Boolean.FALSE;
                                try {
                                    String[] tempStringCookies = LinkParser.splitCookieSpec(lLink, methodString);
                                    cookieCode = tempStringCookies[0];
                                    cookieValue = tempStringCookies[1];
                                    cookieSpec = cookieCode;
                                    methodTask = new MethodTask();
                                    methodTask.execute(new String[]{cookieValue});
                                } catch (Exception e3) {
                                    errorMessage = e3.toString() + " in Request Methode4 ";
                                    AppConfig.restartPending = false;
                                    showRetryDialog();
                                }
                                cookieFlag = Boolean.TRUE;
                                linkThreeFlag = Boolean.TRUE;
                                finalUrlFlag = Boolean.FALSE;
                            } else if (!methodString.contains("^*5*^")) {
                                // ^*6*^: a multi-level rule. The first reply parses the levels,
                                // the links and each level's request template; every reply then
                                // runs the level at adIndex.
                                if (methodString.contains("^*6*^")) {
                                    if (firstLoad) {
                                        firstLoad = false;
                                        // levelCount is the number of "#SLevel" markers. For
                                        // example, "#SLevel0#A#ELevel0#SLevel1#B#ELevel1" gives 2,
                                        // with levels "A" and "B".
                                        levelCount = methodString.split("#SLevel").length - 1;
                                        String levelSource = methodString;
                                        for (int i = 0; i < levelCount; i++) {
                                            String tempLevel = levelSource.substring(levelSource.indexOf("#SLevel" + i) + 1);
                                            tempLevel = tempLevel.substring(0, tempLevel.indexOf("#ELevel" + i));
                                            tempLevel = tempLevel.substring(tempLevel.indexOf("#") + 1);
                                            levels.add(tempLevel);
                                        }
                                        int linkCount2 = methodString.split("#SLink").length - 1;
                                        for (int i2 = 0; i2 < linkCount2; i2++) {
                                            String tempLink = methodString;
                                            tempLink = tempLink.substring(tempLink.indexOf("#SLink" + i2) + 1);
                                            tempLink = tempLink.substring(0, tempLink.indexOf("#ELink"));
                                            tempLink = tempLink.substring(tempLink.indexOf("#") + 1);
                                            links.add(tempLink);
                                        }
                                        linkCount = levels.size();
                                        for (int i3 = 0; i3 < linkCount; i3++) {
                                            // A level's request template is the text between
                                            // "#SReq#" and "#EReq#"; if it contains a "#", only
                                            // the part after the last one is kept.
                                            String reqBuilder = levels.get(i3).substring(levels.get(i3).indexOf("#SReq#"));
                                            reqBuilder = reqBuilder.substring(0, reqBuilder.indexOf("#EReq#"));
                                            reqBuilder = reqBuilder.substring(reqBuilder.lastIndexOf("#") + 1);
                                            requests.add(reqBuilder);
                                        }
                                    }
                                    // Each level's link rules run against this reply, and their
                                    // values are appended to resolvedLinks. If level 0 holds
                                    // #SLink0# and #SLink1# and level 1 holds #SLink2#, then Link2
                                    // in level 1's template refers to the value taken from the
                                    // second reply.
                                    if (adIndex < levelCount) {
                                        int linksCount = levels.get(adIndex).split("#SLink").length;
                                        String level = levels.get(adIndex);
                                        String firstLink = level.substring(level.indexOf("#SLink") + 6);
                                        // The numbers after the first and the last #SLink in the
                                        // level give the inclusive range of link rules to run.
                                        int linkPointer = Integer.parseInt(firstLink.substring(0, firstLink.indexOf("#")));
                                        String lastLink = level.substring(level.lastIndexOf("#SLink") + 6);
                                        int linksCount2 = Integer.parseInt(lastLink.substring(0, lastLink.indexOf("#"))) + 1;
                                        for (; linkPointer < linksCount2; linkPointer++) {
                                            String link = level.substring(level.indexOf("#SLink" + linkPointer) + 1);
                                            link = link.substring(0, link.indexOf("#ELink"));
                                            link = link.substring(link.indexOf("#") + 1);
                                            resolvedLinks.add(LinkParser.buildLinkUrl(lLink, decodeKey, link));
                                        }
                                        // $Slnk$…$Elnk$ is the template of the next URL. ÷id÷
                                        // becomes originalUrl, otherwise ÷cut÷ becomes fileId, and
                                        // the first LinkN with a single digit N becomes
                                        // resolvedLinks[N]. A missing entry stores the error and
                                        // opens the retry dialog, but the round continues.
                                        String tempValue = requests.get(adIndex).substring(requests.get(adIndex).indexOf("$Slnk$"));
                                        tempValue = tempValue.substring(0, tempValue.indexOf("$Elnk$"));
                                        tempValue = tempValue.substring(tempValue.lastIndexOf("$") + 1);
                                        if (tempValue.contains("÷id÷")) {
                                            tempValue = tempValue.replace("÷id÷", originalUrl);
                                        } else if (tempValue.contains("÷cut÷")) {
                                            tempValue = tempValue.replace("÷cut÷", fileId);
                                        }
                                        if (tempValue.contains("Link")) {
                                            int linkID = Integer.parseInt(tempValue.substring(tempValue.indexOf("Link") + 4).substring(0, 1));
                                            try {
                                                tempValue = tempValue.replace("Link" + linkID, resolvedLinks.get(linkID));
                                            } catch (Exception e6) {
                                                errorMessage = e6.toString() + " in Request Methode6 ";
                                                AppConfig.restartPending = false;
                                                showRetryDialog();
                                            }
                                        }
                                        // $Sadd$…$Eadd$ holds an optional suffix, substituted the
                                        // same way and appended.
                                        String tempAdd = requests.get(adIndex).substring(requests.get(adIndex).indexOf("$Sadd$"));
                                        tempAdd = tempAdd.substring(0, tempAdd.indexOf("$Eadd$"));
                                        tempAdd = tempAdd.substring(tempAdd.lastIndexOf("$") + 1);
                                        if (!tempAdd.isEmpty()) {
                                            if (tempAdd.contains("÷id÷")) {
                                                tempAdd = tempAdd.replace("÷id÷", originalUrl);
                                            } else if (tempAdd.contains("÷cut÷")) {
                                                tempAdd = tempAdd.replace("÷cut÷", fileId);
                                            }
                                            if (tempAdd.contains("Link")) {
                                                int linkID2 = Integer.parseInt(tempAdd.substring(tempAdd.indexOf("Link") + 4).substring(0, 1));
                                                try {
                                                    tempAdd = tempAdd.replace("Link" + linkID2, resolvedLinks.get(linkID2));
                                                } catch (Exception e7) {
                                                    errorMessage = e7.toString() + " in Request Methode6 ";
                                                    AppConfig.restartPending = false;
                                                    showRetryDialog();
                                                }
                                            }
                                            tempValue = tempValue + tempAdd;
                                        }
                                        // $Schstr$ inserts a string at the index given by
                                        // $Schnum$, which may be two numbers separated by a space
                                        // that are added. For example, "abcdef" with "XY" at 2
                                        // becomes "abXYcdef", and "1 1" also means 2.
                                        if (requests.get(adIndex).contains("$Schstr$")) {
                                            String firstStr = requests.get(adIndex).substring(requests.get(adIndex).indexOf("$Schstr$"));
                                            String firstStr2 = firstStr.substring(0, firstStr.indexOf("$Echstr$"));
                                            firstStr2 = firstStr2.substring(firstStr2.lastIndexOf("$") + 1);
                                            int firstNumber = 0;
                                            String firstNum = requests.get(adIndex).substring(requests.get(adIndex).indexOf("$Schnum$"));
                                            firstNum = firstNum.substring(0, firstNum.indexOf("$Echnum$"));
                                            firstNum = firstNum.substring(firstNum.lastIndexOf("$") + 1);
                                            if (firstStr2.contains("Link")) {
                                                int linkID3 = Integer.parseInt(firstStr2.substring(firstStr2.indexOf("Link") + 4).substring(0, 1));
                                                try {
                                                    firstStr2 = firstStr2.replace("Link" + linkID3, resolvedLinks.get(linkID3));
                                                } catch (Exception e8) {
                                                    errorMessage = e8.toString() + " in Request Methode6 ";
                                                    AppConfig.restartPending = false;
                                                    showRetryDialog();
                                                }
                                            }
                                            if (firstNum.contains("Link")) {
                                                int linkID4 = Integer.parseInt(firstNum.substring(firstNum.indexOf("Link") + 4).substring(0, 1));
                                                try {
                                                    firstNum = firstNum.replace("Link" + linkID4, resolvedLinks.get(linkID4));
                                                    if (firstNum.contains(" ")) {
                                                        String[] result = firstNum.split(" ");
                                                        firstNumber = Integer.parseInt(result[0]) + Integer.parseInt(result[1]);
                                                    } else {
                                                        firstNumber = Integer.parseInt(firstNum);
                                                    }
                                                } catch (Exception e9) {
                                                    errorMessage = e9.toString() + " in Request Methode6 ";
                                                    AppConfig.restartPending = false;
                                                    showRetryDialog();
                                                    firstNumber = 0;
                                                }
                                            }
                                            try {
                                                tempValue = tempValue.substring(0, firstNumber) + firstStr2 + tempValue.substring(firstNumber);
                                            } catch (Exception e10) {
                                                errorMessage = e10.toString() + " in Request Methode6 ";
                                                AppConfig.restartPending = false;
                                                showRetryDialog();
                                            }
                                        }
                                        // $Schdel$ deletes the character at a 1-based position: 3
                                        // turns "abcdef" into "abdef".
                                        if (requests.get(adIndex).contains("$Schdel$")) {
                                            String schdel = requests.get(adIndex).substring(requests.get(adIndex).indexOf("$Schdel$"));
                                            schdel = schdel.substring(0, schdel.indexOf("$Echdel$"));
                                            schdel = schdel.substring(schdel.lastIndexOf("$") + 1);
                                            int firstNumber2 = 0;
                                            if (schdel.contains("Link")) {
                                                int linkID5 = Integer.parseInt(schdel.substring(schdel.indexOf("Link") + 4).substring(0, 1));
                                                try {
                                                    schdel = schdel.replace("Link" + linkID5, resolvedLinks.get(linkID5));
                                                    if (schdel.contains(" ")) {
                                                        String[] tempArray = schdel.split(" ");
                                                        firstNumber2 = Integer.parseInt(tempArray[0]) + Integer.parseInt(tempArray[1]);
                                                    } else {
                                                        firstNumber2 = Integer.parseInt(schdel);
                                                    }
                                                } catch (Exception e11) {
                                                    errorMessage = e11.toString() + " in Request Methode6 ";
                                                    AppConfig.restartPending = false;
                                                    showRetryDialog();
                                                    firstNumber2 = 0;
                                                }
                                            }
                                            int i5 = firstNumber2 - 1;
                                            try {
                                                tempValue = tempValue.substring(0, i5) + tempValue.substring(firstNumber2);
                                            } catch (Exception e12) {
                                                errorMessage = e12.toString() + " in Request Methode6 ";
                                                AppConfig.restartPending = false;
                                                showRetryDialog();
                                            }
                                        }
                                        // $Schrep1$ and $Schrep2$ give a text and its replacement,
                                        // applied to every occurrence.
                                        if (requests.get(adIndex).contains("$Schrep1$")) {
                                            String rep = requests.get(adIndex).substring(requests.get(adIndex).indexOf("$Schrep1$"));
                                            rep = rep.substring(0, rep.indexOf("$Echrep1$"));
                                            rep = rep.substring(rep.lastIndexOf("$") + 1);
                                            if (rep.contains("Link")) {
                                                int linkID6 = Integer.parseInt(rep.substring(rep.indexOf("Link") + 4).substring(0, 1));
                                                try {
                                                    rep = rep.replace("Link" + linkID6, resolvedLinks.get(linkID6));
                                                } catch (Exception e13) {
                                                    errorMessage = e13.toString() + " in Request Methode6 ";
                                                    AppConfig.restartPending = false;
                                                    showRetryDialog();
                                                }
                                            }
                                            String rep2 = requests.get(adIndex).substring(requests.get(adIndex).indexOf("$Schrep2$"));
                                            rep2 = rep2.substring(0, rep2.indexOf("$Echrep2$"));
                                            rep2 = rep2.substring(rep2.lastIndexOf("$") + 1);
                                            if (rep2.contains("Link")) {
                                                int linkID7 = Integer.parseInt(rep2.substring(rep2.indexOf("Link") + 4).substring(0, 1));
                                                try {
                                                    rep2 = rep2.replace("Link" + linkID7, resolvedLinks.get(linkID7));
                                                } catch (Exception e14) {
                                                    errorMessage = e14.toString() + " in Request Methode6 ";
                                                    AppConfig.restartPending = false;
                                                    showRetryDialog();
                                                }
                                            }
                                            try {
                                                tempValue = tempValue.replace(rep, rep2);
                                            } catch (Exception e15) {
                                                errorMessage = e15.toString() + " in Request Methode6 ";
                                                AppConfig.restartPending = false;
                                                showRetryDialog();
                                            }
                                        }
                                        // $Sk$ and $Sv$ give a header name and value for the next
                                        // request; empty values keep the previous primaryProperty
                                        // and secondaryProperty.
                                        String headerKey = requests.get(adIndex).substring(requests.get(adIndex).indexOf("$Sk$"));
                                        headerKey = headerKey.substring(0, headerKey.indexOf("$Ek$"));
                                        headerKey = headerKey.substring(headerKey.lastIndexOf("$") + 1);
                                        if (!headerKey.isEmpty()) {
                                            primaryProperty = headerKey;
                                        }
                                        String tempV = requests.get(adIndex).substring(requests.get(adIndex).indexOf("$Sv$"));
                                        tempV = tempV.substring(0, tempV.indexOf("$Ev$"));
                                        tempV = tempV.substring(tempV.lastIndexOf("$") + 1);
                                        if (tempV.contains("÷id÷")) {
                                            tempV = tempV.replace("÷id÷", originalUrl);
                                        } else if (tempV.contains("÷cut÷")) {
                                            tempV = tempV.replace("÷cut÷", fileId);
                                        }
                                        if (tempV.contains("Link")) {
                                            int linkID8 = Integer.parseInt(tempV.substring(tempV.indexOf("Link") + 4).substring(0, 1));
                                            try {
                                                tempV = tempV.replace("Link" + linkID8, resolvedLinks.get(linkID8));
                                            } catch (Exception e16) {
                                                errorMessage = e16.toString() + " in Request Methode6 ";
                                                AppConfig.restartPending = false;
                                                showRetryDialog();
                                            }
                                        }
                                        try {
                                            if (!tempV.isEmpty()) {
                                                secondaryProperty = tempV;
                                            }
                                            adIndex++;
                                        } catch (Exception e17) {
                                            errorMessage = e17.toString() + " in Request Methode6 ";
                                            AppConfig.restartPending = false;
                                            showRetryDialog();
                                        }
                                        // last level reached: the built value is the playable url
                                        if (adIndex == levelCount) {
                                            try {
                                                resolvedUrl = tempValue;
                                                // .flv links go to VideoViewBuffer, and anything
                                                // else is played; exceptions here are ignored.
                                                if (tempValue.contains(".flv")) {
                                                    Intent intent2 = new Intent(X_PlayerActivity.this, VideoViewBuffer.class);
                                                    intent2.putExtra("id", resolvedUrl);
                                                    startActivity(intent2);
                                                    finish();
                                                } else {
                                                    finalUrlFlag = Boolean.TRUE;
                                                    videoUri = Uri.parse(resolvedUrl);
                                                    initializePlayer();
                                                }
                                            } catch (Exception e18) {
                                            }
                                        } else {
                                            // Not the last level yet: the built value is fetched,
                                            // and its reply runs the next level.
                                            finalUrlFlag = Boolean.FALSE;
                                            methodTask = new MethodTask();
                                            methodTask.execute(new String[]{tempValue});
                                        }
                                    }
                                }
                            } else {
                                // ^*5*^: the first reply gives, through the rule between #Link0#
                                // and #Link1#, a URL to fetch. The second reply gives cookies,
                                // after which the rule is rewritten and the original link is
                                // fetched again with them.
                                if (firstAttempt) {
                                    String link4 = methodString.substring(methodString.indexOf("#Link0#") + 7);
                                    link4 = link4.substring(0, link4.indexOf("#Link1#"));
                                    firstAttempt = false;
                                    try {
                                        resolvedUrl = LinkParser.extractValue(lLink, link4);
                                        finalUrlFlag = Boolean.FALSE;
                                        methodTask = new MethodTask();
                                        methodTask.execute(new String[]{resolvedUrl});
                                        break resolve;
                                    } catch (Exception e4) {
                                        errorMessage = e4.toString() + " in Request Methode5 ";
                                        AppConfig.restartPending = false;
                                        showRetryDialog();
                                    }
                                } else {
                                    try {
                                        String[] tempStringCookies2 = LinkParser.splitCookieSpec(lLink, methodString);
                                        cookieCode = tempStringCookies2[0];
                                        cookieValue = tempStringCookies2[1];
                                        cookieKey = cookieCode;
                                        cookieSpec = cookieValue;
                                        cookieFlag = Boolean.TRUE;
                                        linkDirectFlag = false;
                                        finalUrlFlag = Boolean.FALSE;
                                        // Rewrite example: "…#Link3#C#Link4#D" becomes
                                        // "^*2*^#Link1#C#Link2#D", and without #Link4#,
                                        // "…#Link3#C" becomes "^*1*^#Link1#C". The next reply then
                                        // follows the ^*2*^ or ^*1*^ path.
                                        if (methodString.contains("#Link4#")) {
                                            methodString = methodString.substring(methodString.indexOf("#Link3#"));
                                            methodString = methodString.replace("#Link3#", "#Link1#");
                                            methodString = methodString.replace("#Link4#", "#Link2#");
                                            methodString = "^*2*^" + methodString;
                                        } else {
                                            methodString = methodString.substring(methodString.indexOf("#Link3#"));
                                            methodString = methodString.replace("#Link3#", "#Link1#");
                                            methodString = "^*1*^" + methodString;
                                        }
                                        methodTask = new MethodTask();
                                        methodTask.execute(new String[]{originalUrl});
                                        break resolve;
                                    } catch (Exception e5) {
                                        errorMessage = e5.toString() + " in Request Methode5 ";
                                        AppConfig.restartPending = false;
                                        showRetryDialog();
                                    }
                                }
                            }
                        }
                    } else {
                        showCountryErrorDialog();
                    }
                }
                // Reached after the labeled block. When this reply was meant to be final, an
                // unusable videoUri opens the retry dialog.
                if (finalUrlFlag) {
                    if (videoUri == null || !videoUri.toString().contains("http") || videoUri.toString().contains("<") || videoUri.toString().contains(">")) {
                        progressBar.setVisibility(View.GONE);
                        messageView.setVisibility(View.GONE);
                        showRetryDialog();
                    }
                }
            } else {
                messageHelper.showDialog(X_PlayerActivity.this,
                        "\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0627\u062a\u0635\u0627\u0644",
                        "\u0647\u0646\u0627\u0643 \u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u064a\u0631\u062c\u0649 \u0627\u0644\u062a\u0623\u0643\u062f \u0645\u0646 \u062c\u0648\u062f\u0629 \u0627\u0644\u0627\u0646\u062a\u0631\u0646\u064a\u062a \u0644\u062f\u064a\u0643 \u0648\u0627\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u062c\u062f\u062f\u0627 \u0623\u0648 \u0642\u062f \u064a\u0643\u0648\u0646 \u0627\u0644\u0633\u0628\u0628 \u0627\u0646 \u0647\u0630\u0627 \u0627\u0644\u0633\u0631\u0641\u0631 \u0645\u062d\u0638\u0648\u0631 \u0641\u064a \u0628\u0644\u062f\u0643 \u0641\u062d\u0627\u0648\u0644 \u0628\u062a\u062c\u0631\u0628\u0629 \u0633\u0631\u0641\u0631 \u0622\u062e\u0631",
                        Boolean.FALSE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
        }
    }
}
