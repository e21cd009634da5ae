/*
 * Plays one video full-screen with ExoPlayer after turning the link from the launching intent into
 * a playable stream URI. Links to .mp4, .m3u8, .mp3 or .wav files go straight to startPlayback.
 * For other links the host name is looked up in the "serverMethod" config text, and its "type"
 * picks a resolver: a remote resolver service, page-fetching AsyncTasks that pull links out of
 * responses with patterns kept in methodData, a script-scraping fetch, or a hidden WebView that
 * watches the resources it loads. These tasks share mutable fields such as methodData,
 * property1/property2, the tokens, playPending and linkIndex, and each onPostExecute may start the
 * next task, so a resolution can run as a chain of several requests. Failures end in dialogs that
 * can send a report or relaunch the activity, and when an item finishes the activity relaunches
 * itself for the next playlist entry.
 */
package com.galrino.cimodrama;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AdManager;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.videolist.DialogHelper;
import app.videolist.LinkParser;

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

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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

import pl.droidsonroids.gif.GifImageView;


/**
 * The activity is the click listener for the root view and the visibility listener for the player
 * controller. It also holds every resolver task and handler, so onDestroy can cancel or clear
 * them.
 */
public class Z_PlayerActivity extends Activity
    implements View.OnClickListener, PlayerControlView.VisibilityListener {

  Intent errorIntent;
  InterstitialAd interstitialAd;
  boolean showAds;
  WebView webView;
  ProgressBar loadingBar;
  String videoId, redirectToken, templateUrl;

  GifImageView audioGif;
  DialogHelper dialogHelper;
  AlertDialog dialog;
  /**
   * Static, so the value outlives this instance. It is set from the text after "$" in the video
   * link and is sent as the Referer header of the type-3 fetch.
   */
  public static String sourceSuffix = "no";
  AdManager adHelper;
  private UrlResolveTask urlTask;
  private SourceResolveTask sourceTask;
  private HttpFetchTask httpTask;
  private ParamFetchTask paramTask;
  private RedirectResolveTask redirectTask;


  TextView messageView;
  boolean webLoading = false;
  /**
   * Text put into the body of the server-error report. Failing steps overwrite it with the
   * exception text plus a short tag naming the step.
   */
  String errorMessage = " مشكلة غير محددة ";

  private PlayerView playerView;
  private ExoPlayer player;

  /**
   * One cookie store for the whole process. startPlayback installs it as the default
   * CookieHandler, so HTTP requests from the player share the cookies it keeps.
   */
  private static final CookieManager cookieManager = new CookieManager();

  static {
    // Cookies are accepted only from the server that set them, not from third-party hosts.
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  /**
   * Set whenever playback is paused by onStop or by the interstitial. onStart resumes the player
   * only when this flag and playing are both true, then clears the flag.
   */
  private boolean resumeOnStart = false;
  boolean ready;
  private DefaultTrackSelector trackSelector;
  private DefaultTrackSelector.Parameters trackParams;
  private Tracks lastTrackGroups;

  ImageView castButton;
  /**
   * True only while the player reports STATE_READY (3). onStop and onStart check it before they
   * pause or resume.
   */
  Boolean playing = false;
  /**
   * Read only in onDestroy. When true, onDestroy relaunches this intent or starts errorIntent.
   */
  boolean restartOnError = false;

  FirebaseAnalytics analytics;
  /**
   * Handlers for delayed work. onDestroy clears all their callbacks so nothing runs after the
   * activity is gone.
   */
  Handler startHandler, stopHandler, timeoutHandler;

  String currentUrl;

  private DataSource.Factory dataSourceFactory;
  private MediaSource mediaSource;

  private AdsLoader adOverlay;
  String userAgent;
  private String videoUrl;
  Uri videoUri;
  String type = "";
  String property1 = "";
  String property2 = "";
  String cutId, methodData, link1, link2, link3;
  ArrayList<String> urlList;
  ArrayList<String> requestNames;
  ArrayList<String> linkUrls;
  /**
   * Position of the current item in urlList. The end-of-item handler uses it to pick the next
   * entry.
   */
  int playlistIndex;
  private boolean autoPlay;
  /**
   * Set to -1 by resetPlaybackPosition, which means no saved position. startPlayback seeks only
   * when it is not -1.
   */
  private int windowIndex;
  private long positionMs;
  String category, episode;
  TextView categoryView;

  String cookies1 = "";
  String cookies2 = "";
  /**
   * refererKey "1" makes startPlayback use the video link itself as Referer. Otherwise refererSite
   * is used when it holds "http", else no Referer is sent.
   */
  String serverMethod, referer, refererKey = "0", refererSite = "", replacement, authToken;
  ArrayList<String> levelNames;
  ArrayList<String> linkNames;
  ArrayList<String> nameList;
  String decodeMode;
  String elementId;
  /**
   * Method 6 parses its level, link and request definitions only on the first result, then reuses
   * the lists on later passes.
   */
  boolean firstRun = true;
  /**
   * Method 5 runs in two passes. The first follows the #Link0# pattern, and the second reads
   * tokens and rewrites methodData.
   */
  boolean firstAttempt = true;
  Switch backSwitch;
  String embedToken, hostName, quotedHost, serverName;
  String indexText;
  String secondaryUrlPart;
  /**
   * pendingMode is passed to LinkParser.requestPage as its method4Mode argument. playPending
   * decides whether the final URI check may show an error dialog, and is false while another
   * request is still pending.
   */
  Boolean pendingMode = false, playPending = true;
  String resolvedLink = "";
  String decodedToken = "";
  String primaryToken, secondaryToken;
  Boolean useAltMode;
  boolean altRequest;
  String httpsFlag;
  String appVersion;
  int levelCount, requestCount;
  /**
   * Index of the method-6 level handled by the next result. It goes up by one per pass until it
   * reaches levelCount.
   */
  int linkIndex = 0;
  String userCountry;
  /**
   * True only for the first ParamFetchTask pass, which splits methodData into three link patterns
   * and starts a second pass.
   */
  Boolean multiLinkMode = true;
  /**
   * Cleared when a #CHOICE alternative hands resolution to the WebView, so the pattern methods are
   * skipped for that result.
   */
  boolean linkResolving = true;
  /**
   * These flags turn the next SourceResolveTask result into a method-1 pass using the #Link2# or
   * #Link3# pattern.
   */
  Boolean useSecondary = false, useTertiary = false;

  // method5
  String streamId, tokenS, tokenE, cdnHost;

  // method6

  Handler reloadHandler, clickHandler;
  /**
   * Lets showServerErrorDialog run its body only once per instance, so several failing steps show
   * one dialog and log one event.
   */
  boolean firstStart = true;

// ---------

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Default stereo mode. It matters only when a spherical stereo mode extra is present, and is
    // then replaced by the parsed value.
    int mode = 1;

    // Window features must be requested before setContentView, so this and the fullscreen flag
    // come first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    getWindow()
            .setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

    // The spherical theme has to be set before super.onCreate and setContentView, so the inflated
    // layout uses the spherical surface view that is cast below.
    String sphericalStereoMode = getIntent().getStringExtra("spherical_stereo_mode");
    if (sphericalStereoMode != null) {
      setTheme(R.style.AppTheme_Spherical);
    }

    super.onCreate(savedInstanceState);
    setContentView(R.layout.player_activity_p);


    analytics = FirebaseAnalytics.getInstance(this);
    // Banner loading is wrapped so that any failure in the ad helper leaves the activity running
    // without a banner.
    try {
      adHelper = new AdManager();
      RelativeLayout layout = findViewById(R.id.admob_layout);
      adHelper.loadBanner(this, layout);
    } catch (Exception setad) {

    }


    getFilesDir().getAbsolutePath();

    audioGif = findViewById(R.id.audio_gif);
    backSwitch = findViewById(R.id.switch_back);
    appVersion = "4.0";

    // Starts false and is replaced by the "showads" extra when present. showInterstitial shows an
    // ad only while this is false, and playlist relaunches pass true, so later episodes skip the
    // interstitial.
    showAds = false;
    dialogHelper = new DialogHelper();
    urlList = new ArrayList<String>();
    nameList = new ArrayList<String>();
    levelNames = new ArrayList<>();
    linkNames = new ArrayList<>();
    requestNames = new ArrayList<>();
    linkUrls = new ArrayList<>();
    categoryView = findViewById(R.id.text_category);

    try {


      // Both load callbacks call showInterstitial. After a failed load interstitialAd is null and
      // nothing is shown, and after a successful one the ad shows once the player view exists.
      AdRequest adRequest = new AdRequest.Builder().build();
      InterstitialAd.load(this, AppConfig.interstitialAdUnitId,
              adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                  interstitialAd = null;
                  showInterstitial();
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                  interstitialAd = ad;
                  showInterstitial();
                  // Each end of the full-screen ad, whether dismissed or failed to show, clears
                  // interstitialAd so the same ad object is not shown again.
                  ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {

                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                      interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                      interstitialAd = null;
                    }

                  });
                }
              });

    } catch (Exception showint) {

    }

    findViewById(R.id.root).setOnClickListener(this);

    playerView = findViewById(R.id.player_view);
    castButton = findViewById(R.id.cast);
    castButton.setVisibility(View.GONE);
    playerView.setControllerVisibilityListener(this);

    // A timeout of 0 disables auto-hide, and touches do not hide it either. The controller stays
    // until code calls hideController, as onStop and showInterstitial do.
    playerView.setControllerShowTimeoutMs(0);
    playerView.setControllerHideOnTouch(false);

    playerView.setErrorMessageProvider(new PlaybackErrorMessageProvider());
    playerView.requestFocus();

    // Desktop-browser user agent used for the player's data source. SourceResolveTask and
    // ParamFetchTask replace it with the value LinkParser.requestPage returns.
    userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.149 Safari/537.36";

    // "mono" maps to 0, "top_bottom" to 1 and "left_right" to 2. Any other value shows a toast and
    // closes the activity before any loading starts.
    if (sphericalStereoMode != null) {
      if ("mono".equals(sphericalStereoMode)) {
        mode = 0;
      } else if ("top_bottom".equals(sphericalStereoMode)) {
        mode = 1;
      } else if ("left_right".equals(sphericalStereoMode)) {
        mode = 2;
      } else {
        showToastRes(R.string.error_unrecognized_stereo_mode);
        finish();
        return;
      }
      ((SphericalGLSurfaceView) playerView.getVideoSurfaceView()).setDefaultStereoMode(mode);
    }

    // The keys match those written by onSaveInstanceState, so a recreated activity resumes the
    // same item and position with the same track choices.
    if (savedInstanceState != null) {
      trackParams = DefaultTrackSelector.Parameters.CREATOR.fromBundle(savedInstanceState.getBundle("track_selector_parameters"));
      autoPlay = savedInstanceState.getBoolean("auto_play");
      windowIndex = savedInstanceState.getInt("window");
      positionMs = savedInstanceState.getLong("position");
    } else {
      trackParams = new DefaultTrackSelector.Parameters.Builder(this).build();
      resetPlaybackPosition();
    }

    // set up progressbar
    loadingBar = findViewById(R.id.progressBar_direct);
    messageView = findViewById(R.id.please_direct);
    messageView.setTextColor(Color.WHITE);

    Bundle bundle = getIntent().getExtras();
    getIntent();
    // The extras must exist and carry "id". Without "pos" the item is entry 0; without
    // "array_url"/"array_name" there is no playlist to go on with.
    if (bundle.containsKey("showads")) {
      // With "showads" absent, showAds stays false and the interstitial may still show.
      showAds = (boolean) bundle.get("showads");
    }
    videoUrl = (String)bundle.get("id");
    if (videoUrl.contains("?st=")){
      videoUrl = videoUrl.substring(0, videoUrl.indexOf("?st="));
    }
    episode = (String)bundle.get("eps");
    category = (String)bundle.get("cat");
    serverMethod = (String)bundle.get("serverMethod");
    decodeMode = (String)bundle.get("decode");
    // getInt returns 0 when "pos" is missing, so the item counts as the first playlist entry.
    playlistIndex = bundle.getInt("pos");
    urlList = bundle.getStringArrayList("array_url");
    nameList = bundle.getStringArrayList("array_name");

    // 900000 ms, so each fast-forward or rewind jumps 15 minutes (set on the player's builder).

    resolveVideoSource();
    // The switch only records its state. onStop reads switchChecked to decide whether playback
    // goes on in the background.
    backSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switchChecked = isChecked;

       }
    });

    }

  /**
   * The player and overlay are released and the position reset before the new intent is stored, so
   * later getIntent calls return the new one. Resolution is not started again here.
   */
  @Override
  public void onNewIntent(Intent intent) {
    releasePlayer();
    releaseOverlay();
    resetPlaybackPosition();
    setIntent(intent);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Resumes playback that onStop or the interstitial paused. The flag is cleared so the next
    // onStart does not resume again by itself.
    if (playing && resumeOnStart){
      player.setPlayWhenReady(true);
      player.getPlaybackState();
      resumeOnStart = false;
    }

  }

  @Override
  protected void onResume(){
    super.onResume();
  }

  /**
   * Track parameters and position are read from the live player before being written out. onCreate
   * reads the same four keys back.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    saveTrackParams();
    savePlaybackState();
    outState.putBundle("track_selector_parameters", trackParams.toBundle());
    outState.putBoolean("auto_play", autoPlay);
    outState.putInt("window", windowIndex);
    outState.putLong("position", positionMs);
  }

  /**
   * While playing, a checked background switch keeps the player running when the activity stops.
   * Otherwise the controller is hidden and playback paused. resumeOnStart is set in both cases so
   * onStart can resume.
   */
  @Override
  public void onStop() {
    super.onStop();
    if (playing) {
        if (playerView != null) {

          boolean listenBack = switchChecked;

          resumeOnStart = true;


          if (!listenBack){
            playerView.hideController();
            ExoPlayer localPlayer2 = this.player;
            if (localPlayer2 == null) {
              return;
            }
            localPlayer2.setPlayWhenReady(false);
          }else {
            ExoPlayer localPlayer2 = this.player;
            if (localPlayer2 == null) {
              return;
            }
            localPlayer2.setPlayWhenReady(true);
          }

          ExoPlayer localPlayer = player;
          if (localPlayer != null) {

            localPlayer.getPlaybackState();
          }

        }
    }

  }

  /**
   * Background-playback switch state, written by the switch listener and read by onStop.
   */
  boolean switchChecked = false;
  /**
   * The player is released first so its position is saved. Every handler is then cleared so
   * delayed WebView timeouts or clicks cannot run on a destroyed view, and running tasks are
   * cancelled.
   */
  @Override
  protected void onDestroy(){

    releasePlayer();

    if (startHandler != null){
      startHandler.removeCallbacksAndMessages(null);
    }
    if (stopHandler != null){
      stopHandler.removeCallbacksAndMessages(null);
    }
    if (timeoutHandler != null){
      timeoutHandler.removeCallbacksAndMessages(null);
    }
    if (reloadHandler != null){
      reloadHandler.removeCallbacksAndMessages(null);
    }
    if (clickHandler != null){
      clickHandler.removeCallbacksAndMessages(null);
    }

    // webLoading is true only between loadWebPage and a matched resource or timeout, so the
    // WebView is destroyed here only if no other path destroyed it.
    if (webLoading) {
      webView.destroy();
    }
    if (sourceTask != null) {
      sourceTask.cancel(true);
    }
    if (httpTask != null) {
      httpTask.cancel(true);
    }
    if (paramTask != null) {
      paramTask.cancel(true);
    }
    if (urlTask != null) {
      urlTask.cancel(true);
    }
    if (redirectTask != null) {
      redirectTask.cancel(true);
    }
    // With AppConfig.restartPending set, the same intent is started again without animation and
    // the flag is cleared. Otherwise errorIntent gets an id of "Error:" plus the link, which makes
    // the new instance's resolveVideoSource open the server-error dialog at once.
    if (restartOnError){
      if (AppConfig.restartPending){
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
        AppConfig.restartPending = false;

      }else {
        errorIntent.putExtra("id" , "Error:" + videoUrl);
        errorIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        overridePendingTransition(0, 0);
        startActivity(errorIntent);
        overridePendingTransition(0, 0);
      }

    }
    super.onDestroy();

  }

  // Activity input

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Keys go to the player view first, so its controller handles media keys, and only unhandled
    // keys reach the activity.
    return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
  }



  /**
   * An empty result array means the request was cancelled and nothing changes. A grant starts
   * playback, and a denial shows a toast and closes the activity.
   */
  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    if (grantResults.length == 0) {
      return;
    }
    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      startPlayback();
    } else {
      showToastRes(R.string.storage_permission_denied);
      finish();
    }
  }

  // OnClickListener methods

  @Override
  public void onClick(View view) {

  }

  // PlayerControlView.VisibilityListener implementation

  @Override
  public void onVisibilityChange(int visibility) {
    // The cast button is made visible on every controller visibility change.
    if (playing){
      castButton.setVisibility(View.VISIBLE);
    }else {
      castButton.setVisibility(View.VISIBLE);
    }
  }

  // Internal methods

  private void startPlayback() {

    // The player is built only when none exists. Later calls, such as after a behind-live-window
    // error, reuse the player and mediaSource and only prepare again.
    if (player == null) {
      Uri uri = videoUri;

      if (refererKey.equals("1")){
        referer = videoUrl;
      }else {
        if (refererSite.contains("http")) {
          referer = refererSite;
        }else {
          referer = "";
        }
      }
      AdaptiveTrackSelection.Factory bandwidthMeter = new AdaptiveTrackSelection.Factory();
      dataSourceFactory = createDataSourceFactory();


      // The shared cookie manager is installed as the default handler only if some other handler
      // is current.
      if (CookieHandler.getDefault() != cookieManager) {
        CookieHandler.setDefault(cookieManager);
      }

      // In the application's test mode the extension renderer mode is 1 (extensions on), otherwise
      // 0 (off).
      boolean isRenderTest = ( (MyApplication) getApplication()).isTestMode();

      int renderMode = isRenderTest ? 1 : 0;

      DefaultRenderersFactory renderersFactory =
              new DefaultRenderersFactory(
                      /* context= */ this).setExtensionRendererMode(renderMode);
      // The selector adapts between tracks using the adaptive factory and gets the saved
      // trackParams, so restored track choices apply to the new player.
      trackSelector = new DefaultTrackSelector(this, bandwidthMeter);
      trackSelector.setParameters(trackParams);
      lastTrackGroups = null;
      player = new ExoPlayer.Builder(/* context= */ this, renderersFactory).setTrackSelector(trackSelector)
              .setSeekForwardIncrementMs(900000).setSeekBackIncrementMs(900000).build();
      player.addListener(new PlayerEventListener());
      // autoPlay is true after resetPlaybackPosition and otherwise comes from saved state, so a
      // restored paused player stays paused.
      player.setPlayWhenReady(autoPlay);
      player.addAnalyticsListener(new EventLogger(trackSelector));
      playerView.setPlayer(player);
      playerView.setUseArtwork(false);
      MediaSource[] mediaSources = new MediaSource[1];
      // The media source is built from videoUri, which the resolver paths set before calling
      // startPlayback.
      mediaSources[0] = createMediaSource(uri, null);
      mediaSource = mediaSources[0];
    }
    // A windowIndex of -1 comes from resetPlaybackPosition and means no saved position. This flag
    // is passed to prepare, and seekTo is called only when a position was saved.
    boolean haveStartPosition = windowIndex != -1;
    if (haveStartPosition) {
      player.seekTo(windowIndex, positionMs);
    }
    player.prepare(mediaSource, !haveStartPosition ,false);

    // Runs after prepare. Before track info is mapped it returns at once.
    checkTrackErrors();
  }

  private MediaSource createMediaSource(Uri uri, String vurl) {
    // Only the URI is passed, since vurl is null here. DASH, SmoothStreaming, HLS and other
    // (progressive) pick one of four source builders, and any other type throws
    // IllegalStateException.
    int type = Util.inferContentType(uri, vurl);
    switch (type) {
      case C.CONTENT_TYPE_DASH:
        return new DefaultMediaSourceFactory(dataSourceFactory)
                .createMediaSource(new MediaItem.Builder().setUri(uri).setMimeType(MimeTypes.APPLICATION_MPD)
                .setStreamKeys(getDataSourceList(uri)).build());
      case C.CONTENT_TYPE_SS:
        return new DefaultMediaSourceFactory(dataSourceFactory)
                .createMediaSource(new MediaItem.Builder().setUri(uri).setMimeType(MimeTypes.APPLICATION_SS)
                .setStreamKeys(getDataSourceList(uri)).build());
      case C.CONTENT_TYPE_HLS:
        return new DefaultMediaSourceFactory(dataSourceFactory)
                .createMediaSource(new MediaItem.Builder().setUri(uri).setMimeType(MimeTypes.APPLICATION_M3U8)
                .setStreamKeys(getDataSourceList(uri)).build());
      case C.CONTENT_TYPE_OTHER:
        return new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));

      default:
        {
          throw new IllegalStateException("Unsupported type: " + type);
        }

    }
  }

  /**
   * Stream keys come from the application object for this URI, looked up with the current user
   * agent and Referer. They limit which tracks of a DASH, SmoothStreaming or HLS item are loaded.
   */
  private List<StreamKey> getDataSourceList(Uri uri) {
    return ((MyApplication) getApplication()).getTrackedActions(userAgent, referer).getDownloadsForUri(uri);
  }

  private static boolean isBehindLiveWindow(PlaybackException e) {
    // Only source errors are checked. The whole cause chain is walked, so a wrapped
    // BehindLiveWindowException still counts.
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

  private void onPlayerReleased() {
  }

  private void onPlaybackEnded() {
  }

  /**
   * Position and track parameters are saved before release, so a later startPlayback can seek
   * back. Nulling the player makes startPlayback build a new one.
   */
  private void releasePlayer() {
    if (player != null) {
      saveTrackParams();
      savePlaybackState();
      player.release();
      player = null;
      mediaSource = null;
      trackSelector = null;
    }
    onPlayerReleased();
  }

  /**
   * The ad shows at most once per instance, because showAds is set true after the first show. The
   * player is paused and resumeOnStart set so onStart resumes after the ad. Any exception is
   * swallowed.
   */
  private void showInterstitial() {
    try {
      if (interstitialAd != null && !showAds) {
        interstitialAd.show(this);
        showAds = true;
        if (playerView != null) {

          resumeOnStart = true;

          playerView.hideController();
          ExoPlayer localPlayer = player;
          if (localPlayer != null) {
            localPlayer.setPlayWhenReady(false);
            localPlayer.getPlaybackState();
          }
        }
      }


    } catch (Exception showad) {
    }
  }

  /**
   * Releases the ads loader and clears the overlay views. With no loader nothing happens.
   */
  private void releaseOverlay() {

    if (adOverlay != null) {
      adOverlay.release();
      adOverlay = null;
      playerView.getOverlayFrameLayout().removeAllViews();
    }

  }

  /**
   * With autoPlay true, no saved window and a position of -9223372036854775807 (C.TIME_UNSET), the
   * next startPlayback starts from the default position and plays at once.
   */
  private void resetPlaybackPosition() {
    autoPlay = true;
    windowIndex = -1;
    positionMs = -9223372036854775807L;
  }

  private void showToastRes(int resourceId) {
    showToast(getString(resourceId));
  }

  private void showToast(String message) {
    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
  }

  private void checkTrackErrors() {
    if (player == null) {
      return;
    }
    MappingTrackSelector.MappedTrackInfo trackSelectorInfo = trackSelector.getCurrentMappedTrackInfo();
    if (trackSelectorInfo == null) {
      return;
    }
    for (int periodIndex = 0; periodIndex < trackSelectorInfo.getRendererCount(); periodIndex++) {
      // Every renderer with track groups is passed to player.getRendererType. With null selector
      // info nothing happens.
      if (trackSelectorInfo.getTrackGroups(periodIndex).length != 0) {
        new Button(this);
        final int renderIndex = periodIndex;

        player.getRendererType(renderIndex);
      }

    }
  }

  /**
   * The position is clamped at 0, so a negative content position is saved as 0. With no player the
   * previous values stay.
   */
  private void savePlaybackState() {
    ExoPlayer localPlayer = player;
    if (localPlayer != null) {
      autoPlay = localPlayer.getPlayWhenReady();
      windowIndex = player.getCurrentMediaItemIndex();
      positionMs = Math.max(0, player.getContentPosition());
    }
  }

  /**
   * Keeps the selector's current parameters in trackParams so they outlive releasePlayer and can
   * go into saved state.
   */
  private void saveTrackParams() {
    if (trackSelector != null) {
      trackParams = trackSelector.getParameters();
    }
  }

  /**
   * The factory comes from the application object and is built with the current userAgent and
   * referer. Both must be set before this runs.
   */
  private DataSource.Factory createDataSourceFactory() {
    return ( (MyApplication) getApplication()).createDataSourceFactory( userAgent, referer );
  }

  /**
   * Called by PlayerView when it shows a playback error. Besides building the message it may
   * relaunch the activity or open the server-error dialog, and it always returns the message with
   * code 0.
   */
  private class PlaybackErrorMessageProvider implements ErrorMessageProvider<PlaybackException> {

    @Override
    public Pair<Integer, String> getErrorMessage(PlaybackException e) {
      String errorString = getString(R.string.error_generic);
      // A pending restart relaunches the same intent without animation and clears the flag, so
      // each pending restart is used once.
      if (AppConfig.restartPending) {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
        AppConfig.restartPending = false;

      }else {
        messageView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        // Only renderer errors with a decoder-initialization cause get a specific message. Every
        // other error keeps the generic text.
        if (e instanceof ExoPlaybackException && ((ExoPlaybackException) e).type == ExoPlaybackException.TYPE_RENDERER) {
          Exception cause = ((ExoPlaybackException) e).getRendererException();
          if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
            // Special case for decoder initialization failures.
            MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                    (MediaCodecRenderer.DecoderInitializationException) cause;
            // Without codec info the message tells a failed decoder query apart from a missing
            // secure decoder or a missing decoder. With codec info it names the codec that failed
            // to start.
            if (decoderInitializationException.codecInfo == null) {
              if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                errorString = getString(R.string.error_querying_decoders);
              } else if (decoderInitializationException.secureDecoderRequired) {
                errorString =
                        getString(
                                R.string.error_no_secure_decoder);
              } else {
                errorString = getString(R.string.error_no_decoder);
              }
            } else {
              errorString =
                      getString(
                              R.string.error_instantiating_decoder,
                              decoderInitializationException.codecInfo.name);
            }
          }
        }
        // The message is kept for the report text. showServerErrorDialog acts only on its first
        // call per instance.
        errorMessage = errorString;
        showServerErrorDialog();
      }
      return Pair.create(0, errorString);
    }



  }

  private class PlayerEventListener implements Player.Listener {
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // State 4 is handled as the end of the item: the next playlist entry is launched, or entry 0
      // after the last one. With 3 URLs and playlistIndex 2, 3 > 3 is false, so playback wraps to
      // index 0. nameList must be at least as long as urlList. Without a playlist the screen
      // just closes.
      if (playbackState == 4) {
        playing = false;
        messageView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        onPlaybackEnded();
        if (urlList != null && urlList.size() > (playlistIndex + 1)){
          videoUrl = urlList.get(playlistIndex + 1);
          episode = nameList.get(playlistIndex + 1);
          Intent playIntint = new Intent(Z_PlayerActivity.this, Z_PlayerActivity.class);
          playIntint.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
          playIntint.putExtra("id", videoUrl);
          playIntint.putExtra("eps",episode);
          playIntint.putExtra("cat",category);
          playIntint.putExtra("serverMethod",serverMethod);
          playIntint.putExtra("decode",decodeMode);
          playIntint.putExtra("showads",true);
          playIntint.putExtra("pos",playlistIndex + 1);
          playIntint.putExtra("array_name",nameList);
          playIntint.putExtra("array_url",urlList);
          startActivity(playIntint);
          overridePendingTransition(0, 0);

        }else if (urlList != null && !urlList.isEmpty()) {
          videoUrl = urlList.get(0);
          episode = nameList.get(0);
          Intent playIntint = new Intent(Z_PlayerActivity.this, Z_PlayerActivity.class);
          playIntint.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
          playIntint.putExtra("id", videoUrl);
          playIntint.putExtra("eps",episode);
          playIntint.putExtra("cat",category);
          playIntint.putExtra("serverMethod",serverMethod);
          playIntint.putExtra("decode",decodeMode);
          playIntint.putExtra("pos",0);
          playIntint.putExtra("showads",true);
          playIntint.putExtra("array_name",nameList);
          playIntint.putExtra("array_url",urlList);
          startActivity(playIntint);
          overridePendingTransition(0, 0);
        }
        finish();
      }else if (playbackState == 3){
        // STATE_READY (3) hides the loading views, marks playback active and sets up the cast
        // button. The button sends videoUri to an external casting app through a chooser.
        playing = true;
        ready = true;
        loadingBar.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        audioGif.setVisibility(View.VISIBLE);
        castButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              try {
                // getPackageInfo throws NameNotFoundException when that app is not installed. That
                // case, a missing activity and any other exception all open the install dialog
                // instead.
                Z_PlayerActivity.this.getPackageManager().getPackageInfo("com.instantbits.cast.webvideo",0);
                Intent cast = new Intent(Intent.ACTION_VIEW, videoUri);
                cast.setPackage("com.instantbits.cast.webvideo");
                cast.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cast.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent createChooser = Intent.createChooser(cast, "التشغيل عن طريق");
                startActivity(createChooser);
                finish();

              }catch (PackageManager.NameNotFoundException e){
                showWebVideoCasterDialog();

              }
            }catch (ActivityNotFoundException e){


              showWebVideoCasterDialog();

            }catch (Exception e) {


              showWebVideoCasterDialog();

            }


          }
        });
      } else {
        // Idle (1) and buffering (2) show the loading bar and message and mark playback inactive.
        playing = false;
        loadingBar.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
      }
      checkTrackErrors();
    }

    /**
     * Only a behind-live-window error restarts the stream at the live edge: the position is reset
     * and the existing player is prepared again. Other errors only save the position and check the
     * tracks.
     */
    @Override
    public void onPlayerError(PlaybackException e) {
      if (isBehindLiveWindow(e)) {
        resetPlaybackPosition();
        startPlayback();
      }else {

        savePlaybackState();
        checkTrackErrors();
        onPlaybackEnded();

      }

    }

    @Override
    public void onTracksChanged(Tracks trackGroups) {
      checkTrackErrors();
      // Tracks objects are compared by reference, so the unsupported-track toasts appear once per
      // new Tracks object and not on every call.
      if (trackGroups != lastTrackGroups) {
        MappingTrackSelector.MappedTrackInfo trackSelectorInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackSelectorInfo != null) {
          if (trackSelectorInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
            showToastRes(R.string.error_unsupported_video);
          }
          if (trackSelectorInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
            showToastRes(R.string.error_unsupported_audio);
          }
        }
        lastTrackGroups = trackGroups;
      }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
      // The position is saved only when the player holds an error at the time of the
      // discontinuity.
      if (!(player.getPlayerError() == null)) {
        // Save current position when period transitions
          savePlaybackState();
      }
    }
  }




  /**
   * Logs an "Error" analytics event with episode and category, then shows a dialog that cannot be
   * cancelled. The report button goes to the in-app report link or to a mail chooser, and the
   * cancel button closes the activity.
   */
  public void showVideoErrorDialog(){
    Bundle bundleError = new Bundle();
    bundleError.putString("content" , episode + " - " + category);
    analytics.logEvent("Error", bundleError);
    // The network country ISO code is turned into a country name in the device's default language,
    // for example "fr" gives France's name. A null code uses a fixed Arabic fallback.
    TelephonyManager telephonyManager = ((TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
    String countryCodeValue = telephonyManager.getNetworkCountryIso();

    if (countryCodeValue != null){
      Locale locale = new Locale("", countryCodeValue);
      userCountry = locale.getDisplayCountry();

    }else {
      userCountry = "غير معروفة";
    }

    loadingBar.setVisibility(View.GONE);
    messageView.setVisibility(View.GONE);

    AlertDialog.Builder builder = new AlertDialog.Builder(Z_PlayerActivity.this , R.style.AppTheme_Dark_Dialog);
    builder.setTitle("مشكلة بالفيديو")
    .setMessage("هناك مشكلة - رابط هذا الفيديو محذوف يرجى تجربة سرفر أخر ان وجد وان لم يوجد سرفر آخر يعمل يرجى ارسال تقرير لنا لكي يتم حل المشكلة وتعديل الرابط")
            .setCancelable(false)
            .setPositiveButton("ارسال تقرير بالمشكلة", new DialogInterface.OnClickListener(){
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Reports go through AppLauncher when chat is enabled and the prefix is not "no".
                // The prefix is followed by episode, category, link and country joined by
                // underscores. Otherwise a mail is composed.
                if (AppConfig.chatEnabled && !AppConfig.reportPrefix.equals("no")){
                  AppLauncher.openAppInStoreWithFallback(Z_PlayerActivity.this, AppConfig.reportPrefix + episode + "_" + category + "_" + currentUrl + "_" + userCountry );
                }else {
                  Intent intent = new Intent(Intent.ACTION_SENDTO,
                          Uri.fromParts("mailto", "reports@mail.example", null));
                  intent.putExtra(Intent.EXTRA_SUBJECT, "مشكلة في تشغيل " + serverName );
                  intent.putExtra(Intent.EXTRA_TEXT, " نوع المشكلة هي: " + " حذف رابط فيديو " + currentUrl + " الاسم : " + episode + " من " + category  + " من نسخة التطبيق " + appVersion + " حيث انا مقيم حالياً في " + userCountry );
                  startActivity(Intent.createChooser(intent, "ارسال تقرير المشكلة"));
                  finish();
                }
              }
            }).setNegativeButton("الغاء الأمر", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        finish();
      }
    });
    AlertDialog dialog = builder.create();
    dialog.setIcon(R.drawable.ic_launcher);
    dialog.show();

  }

  /**
   * firstStart makes this run once per instance. A pending restart relaunches the intent instead
   * of showing the dialog, and the analytics event is logged in both cases.
   */
  public void showServerErrorDialog(){
    if (firstStart){
      firstStart = false;
      if (AppConfig.restartPending){
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
        AppConfig.restartPending = false;

      }else {
        loadingBar.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);

        // Same country lookup as in showVideoErrorDialog. The name is added to the report text.
        TelephonyManager telephonyManager = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
        String countryCodeValue = telephonyManager.getNetworkCountryIso();

        if (countryCodeValue != null) {
          Locale locale = new Locale("", countryCodeValue);
          userCountry = locale.getDisplayCountry();

        } else {
          userCountry = "غير معروفة";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Z_PlayerActivity.this, R.style.AppTheme_Dark_Dialog);
        builder.setTitle("مشكلة بالسرفر")
                .setMessage("هناك مشكلة في تشغيل هذا السرفر يرجى تجربة سرفر آخر ان وجد وان لم يكن هناك سرفر آخر يعمل يرجى ارسال التقرير الينا لمعرفة المشكلة وحلها")
                .setCancelable(false)
                .setPositiveButton("ارسال تقرير بالمشكلة", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    if (AppConfig.chatEnabled && !AppConfig.reportPrefix.equals("no")) {
                      AppLauncher.openAppInStoreWithFallback(Z_PlayerActivity.this, AppConfig.reportPrefix + episode + "_" + category + "_" + currentUrl + "_" + userCountry);
                    } else {
                      String[] mailto = {"reports@mail.example"};
                      Intent intent = new Intent(Intent.ACTION_SEND);
                      intent.setData(Uri.parse("mailto:"));
                      intent.setType("text/plain");
                      intent.putExtra(Intent.EXTRA_EMAIL, mailto);
                      intent.putExtra(Intent.EXTRA_SUBJECT, "مشكلة في تشغيل " + serverName);
                      intent.putExtra(Intent.EXTRA_TEXT, " نوع المشكلة هي: " + errorMessage + " من الرابط " + currentUrl + " الاسم : " + episode + " من " + category + " من نسخة التطبيق "
                              + appVersion + " حيث انا مقيم حالياً في " + userCountry);
                      startActivity(Intent.createChooser(intent, "ارسال تقرير المشكلة"));

                      finish();
                    }
                  }
                }).setNegativeButton("الغاء الأمر", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            finish();
          }
        });
        dialog = builder.create();
        dialog.setIcon(R.drawable.ic_launcher);
        // show is guarded because a task may finish after the activity window is gone, which
        // raises BadTokenException. The error is only logged.
        try {
          dialog.show();
        } catch (WindowManager.BadTokenException e) {
          Log.e("WindowManagerBad ", e.toString());
        }
      }
      Bundle bundleError = new Bundle();
      bundleError.putString("content" , episode + " - " + category);
      analytics.logEvent("Error", bundleError);
    }
  }

  /**
   * The install button opens the store page of the casting app and closes the activity. Cancel
   * only dismisses the dialog, so playback stays on screen.
   */
  public void showWebVideoCasterDialog(){
    AlertDialog.Builder builder = new AlertDialog.Builder(Z_PlayerActivity.this , R.style.AppTheme_Dark_Dialog);
    builder.setTitle("web video caster")
            .setMessage("يجب عليك تحميل هذا التطبيق على جهازك" +
                    " لكي تحصل على خدمة عرض هذا الفيديو على الشاشة الذكية .. ونحن غير مسؤولون عن أي مشكلة تخص تشغيل هذا التطبيق على جهاز هاتفك")
            .setCancelable(false)
            .setPositiveButton("تحميل التطبيق", new DialogInterface.OnClickListener(){
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.instantbits.cast.webvideo"));
                startActivity(intent);
                finish();

              }
            }).setNegativeButton("الغاء الأمر", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
    dialog = builder.create();
    dialog.setIcon(R.drawable.ic_launcher);
    try {
      dialog.show();
    } catch (WindowManager.BadTokenException e) {
      Log.e("WindowManagerBad ", e.toString());
    }

          }

  /**
   * Reads the per-host settings object out of serverMethod. The search starts 20 characters before
   * the quoted host name, takes the first "{" from there and ends at the first "}", so the object
   * must be flat. For ...,"\"abc\"":{"type":"1","https":"1",...},... jqu is
   * {"type":"1","https":"1",...}. A host name nearer the start than 20 characters is searched from
   * the start of the text.
   */
  public void parseJsonConfig(String html , String hostName ) {
    String subHtml = html.substring(Math.max(0, html.indexOf(hostName) - 20));
    subHtml = subHtml.substring(subHtml.indexOf("{") );
    String jqu = subHtml.substring(0 , subHtml.indexOf("}") + 1);

    // getString throws JSONException for any missing key. Fields after the first missing key then
    // keep their earlier values, which resolveVideoSource reset to "" (embedToken to "1") before
    // this call.
    try{
      JSONObject obj = new JSONObject(jqu);
      type = obj.getString("type");
      property1 = obj.getString("property1");
      property2 = obj.getString("property2");
      cookies1 = obj.getString("cookies1");
      cookies2 = obj.getString("cookies2");
      methodData = obj.getString("MethodSong");
      httpsFlag = obj.getString("https");
      replacement = obj.getString("replacement");
      // The value is thrown away, but the lookup still makes "Download" a required key for the
      // keys after it.
      obj.getString("Download");
      embedToken = obj.getString("embed");
      refererKey = obj.getString("Referer");
      refererSite = obj.getString("Referer_Site");


    }catch (JSONException obj2){
      obj2.printStackTrace();
    }

  }
  public void resolveVideoSource() {
    // The title is hidden when episode is null, the text "null" or empty. Otherwise it shows
    // "episode | category".
    if (episode == null || episode.equals("null") || episode.equals("")){
      categoryView.setVisibility(View.GONE);
    }else {
      categoryView.setText(episode + " | " + category);
    }
    currentUrl = videoUrl;
    // "Error:" marks the link set by onDestroy's error relaunch, so the dialog opens without any
    // request.
    if (videoUrl.contains("Error:")) {
      showServerErrorDialog();
    } else if ((videoUrl.contains(".mp4") || videoUrl.contains(".m3u8") || videoUrl.contains(".mp3") || videoUrl.contains(".wav")) && !videoUrl.contains("wintv")) {
      videoUri = Uri.parse(videoUrl) ;
      startPlayback();
    } else {
      videoUrl.substring(videoUrl.indexOf("://") + 3);
      videoUrl.substring(0, videoUrl.indexOf("/"));
      // Config fields are reset so values from an earlier host do not leak. An embedToken of "1"
      // means there is nothing to strip from the link.
      type = "";
      property1 = "";
      property2 = "";
      cookies1 = "";
      cookies2 = "";
      methodData = "";
      httpsFlag = "";
      replacement = "";
      embedToken = "1";


      if (videoUrl.contains("$")) {
        sourceSuffix = videoUrl.substring(videoUrl.indexOf("$") + 1);
        videoUrl = videoUrl.substring(0, videoUrl.indexOf("$"));
      }
      hostName = videoUrl;
      if (hostName.contains("://www.")) {
        hostName = hostName.replace("://www.", "://");
      }
      if (hostName.contains("://embed.")) {
        hostName = hostName.replace("://embed.", "://");
      }

          hostName = hostName.substring(hostName.indexOf("//") + 2);
          if (hostName.contains(".htm")) {
            hostName = hostName.substring(0, hostName.indexOf(".htm"));
          }
          if (hostName.contains("/")) {
            hostName = hostName.substring(0, hostName.indexOf("/"));
          }
          hostName = hostName.substring(0, hostName.lastIndexOf("."));

          if (hostName.contains(".")) {
            hostName = hostName.substring(hostName.indexOf(".") + 1);

          }
          quotedHost = "\"" + hostName + "\"";
          serverName = hostName.substring(hostName.indexOf(hostName) + 2);
          String cutMid = videoUrl.substring(videoUrl.indexOf("//") + 2);
          if (cutMid.contains("/")) {
            cutMid = cutMid.substring(cutMid.indexOf("/") + 1);

          }

          if (cutMid.contains("/")) {
            cutId = cutMid.substring(cutMid.lastIndexOf("/") + 1);
            if (cutId.contains(".htm")) {
              cutId = cutId.substring(0, cutId.lastIndexOf(".htm"));
            }
          } else if (cutMid.contains("embed-")) {

            cutId = cutMid.substring(cutMid.lastIndexOf("embed-") + 6);
            if (cutId.contains(".htm")) {
              cutId = cutId.substring(0, cutId.lastIndexOf(".htm"));
            }

          }
           // For links carrying both marker strings, the "vidpage_" path part is rewritten to
           // "Play/".
           if (videoUrl.contains("shahidlive") && videoUrl.contains("vidpage")){
             videoUrl = videoUrl.replace("vidpage_", "Play/");
           }
        // A host found in the config gets its own settings and resolver type. Any other host falls
        // back to the remote resolver service at AppConfig.yDriveServer.
        if (serverMethod.contains(quotedHost)) {
          parseJsonConfig(serverMethod, quotedHost);

          if (httpsFlag.equals("1")) {
            if (videoUrl.contains("http://")) {
              videoUrl = videoUrl.replace("http", "https");
            }
          } else {

            if (videoUrl.contains("https://")) {
              videoUrl = videoUrl.replace("https", "http");
            }
          }

          // Any configured embed token other than "1" is removed from the link wherever it occurs.
          if (!embedToken.equals("1")) {
            if (videoUrl.contains(embedToken)) {
              videoUrl = videoUrl.replace(embedToken, "");
            }
          }
          if (videoUrl.contains("vidlo") && videoUrl.contains("?")){
            videoUrl = videoUrl.substring(0 , videoUrl.indexOf("?"));
          }
          String replaceQ1;
          String replaceQ2;
          // The replacement text has the form "#str1#A#str2#B#". For "#str1#/e/#str2#/d/#", "/e/"
          // becomes "/d/" unless the link already contains "/d/". An empty B, as in
          // "#str1#/e/#str2##", deletes A.
          if (replacement.contains("#str1#")) {
                replaceQ1 = replacement.substring(replacement.indexOf("#str1#") + 6);
                replaceQ1 = replaceQ1.substring(0, replaceQ1.indexOf("#"));

                replaceQ2 = replacement.substring(replacement.indexOf("#str2#") + 6);
                replaceQ2 = replaceQ2.substring(0, replaceQ2.indexOf("#"));
                if (!replaceQ2.equals("") ){
                  if (!videoUrl.contains(replaceQ2)){
                    if (videoUrl.contains(replaceQ1)){
                      videoUrl = videoUrl.replace(replaceQ1, replaceQ2);

                    }
                  }
                }else {
                  if (videoUrl.contains(replaceQ1)){
                      videoUrl = videoUrl.replace(replaceQ1, replaceQ2);
                    }

                }

            }

           // The type is matched with contains, in the order 1, 2, 0, 3, 4, 5, so the first digit
           // found in this order decides. For example, "12" runs type 1.
           if (type.contains("1")) {
            currentUrl = videoUrl;
            sourceTask = new SourceResolveTask();
            sourceTask.execute(videoUrl);

          }
          else if (type.contains("2")) {
             videoUrl.contains("https");
             urlTask =  new UrlResolveTask();
             urlTask.execute(AppConfig.yDriveServer + videoUrl);

          }
          else if (type.contains("0")) {
            // Type 0 marks a server that is out of service. Only the notice dialog is shown and
            // nothing is loaded.
            dialogHelper.showDialog(Z_PlayerActivity.this, "هناك عطل في هذا السرفر",
                "اذا كان هناك سرفر آخر لهذا الفيديو شاهده عليه وان لم يكن فانتظر اصلاحه قريبا جداًً",
            false);

          }
          else if (type.contains("3")) {
            // Type 3 fetches the page directly, with sourceSuffix as the Referer.
            httpTask = new HttpFetchTask();
            httpTask.execute(sourceSuffix , videoUrl);

          }
          else if (type.contains("4")) {
            // Type 4 runs the two-pass ParamFetchTask chain.
            httpTask = new HttpFetchTask();
            paramTask = new ParamFetchTask();
            paramTask.execute(videoUrl);

          }else if (type.contains("5")){

            // Type 5 loads the page in a WebView and waits for a matching resource request.
            loadWebPage(videoUrl);

          }
        } else {
          // Hosts missing from the config go through the remote resolver service, the same as type
          // 2.
          videoUrl.contains("https");
          urlTask =  new UrlResolveTask();
              urlTask.execute(AppConfig.yDriveServer + videoUrl);

            }

        }


      }


      /**
       * Sends the link, prefixed with the resolver service address, through
       * AppLauncher.loadWithMirrorFallback on a background thread. The reply is expected to
       * contain the playable URL.
       */
      private class UrlResolveTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {



          return AppLauncher.loadWithMirrorFallback(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
          super.onPostExecute(result);

          loadingBar.setVisibility(View.GONE);
          messageView.setVisibility(View.GONE);



          // An empty reply, a 503 page or a reply without "http" opens the connection dialog
          // instead of playing.
          if (result != null && result.length() != 0 && !result.contains("503 Service Unavailable") && result.contains("http")) {
            if (result.contains("http")){
              result = result.substring(result.indexOf("http"));
              videoUri = Uri.parse(result);
              startPlayback();
            }else {
              showServerErrorDialog();
            }

          } else {
            dialogHelper.showDialog(Z_PlayerActivity.this, "مشكلة بالاتصال",
                "هناك مشكلة بالاتصال يرجى التأكد من جودة الانترنيت لديك واعادة المحاولة مجددا أو قد يكون السبب "
                    + "ان هذا الملف محذوف أو محظور في بلدك",
                false);
          }

        }


        @Override
        protected void onPreExecute() {
          super.onPreExecute();
          loadingBar.setVisibility(View.VISIBLE);
          messageView.setVisibility(View.VISIBLE);

        }



      }

  /**
   * Runs last in the ParamFetchTask chain, which must set templateUrl first. The reply is fetched,
   * its part after the first "=" becomes the token, and the token replaces "|||" in the template.
   */
  private class RedirectResolveTask extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... strings) {
      return AppLauncher.loadWithMirrorFallback(strings[0]);
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      redirectToken = result.substring(result.indexOf("=") + 1);
      templateUrl = templateUrl.replace("|||" , redirectToken);
      videoUri = Uri.parse(templateUrl);
      startPlayback();

    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

    }

  }

  /**
   * Page-fetch chain for type 4, run twice. The first pass splits methodData and follows link1,
   * and the second pass reads a number, edits authToken and hands off to RedirectResolveTask.
   */
  private class ParamFetchTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... strings) {
          String pageUrl = strings[0];
          String property11 = property1;
          String property22 = property2;
          String cookies11 = cookies1;
          String cookies12 = cookies2;
          boolean method4Mode = pendingMode;
          String primaryTokenLocal = primaryToken;
          String secondaryTokenLocal = secondaryToken;
          String[] pageSource = LinkParser.requestPage(pageUrl , property11,property22,cookies11,cookies12, method4Mode, primaryTokenLocal, secondaryTokenLocal );
          // The user agent reported by LinkParser is kept, so the player's data source, built
          // later in startPlayback, uses the same one.
          userAgent = pageSource[0];

          return pageSource[1];
        }

        @Override
        protected void onPostExecute(String result) {
          super.onPostExecute(result);

        // A reply containing "video_null" or "deleted" means the video is gone and shows the
        // deleted-video dialog.
        if (result != null && result.length() != 0) {
          if (result.contains("video_null") || result.contains("deleted")) {
            showVideoErrorDialog();
          } else {


            // in multi Link Mode
            if (multiLinkMode){
              // The patterns are split at the markers. "#Link1#A#Link2#B#Link3#C" gives link1
              // "A#Link2#", link2 "B#Link3#" and link3 "C". The first two keep the following
              // marker at their end.
              link1 = methodData.substring(methodData.indexOf("#Link1#") + 7 );
              link1 = link1.substring(0 , link1.indexOf("#Link2#") + 7 );

              link2 = methodData.substring(methodData.indexOf("#Link2#") + 7 );
              link2 = link2.substring(0 , link2.indexOf("#Link3#") + 7 );

              link3 = methodData.substring(methodData.indexOf("#Link3#") + 7 );

              // link1 yields the URL for the second pass and link3 yields authToken, which the
              // second pass edits.
              resolvedLink = LinkParser.extractLink(result, link1);
              authToken = LinkParser.extractLink(result, link3);

              // The second pass uses the link2 pattern to read the index number from its reply.
              methodData = link2;

              paramTask = new ParamFetchTask();
              paramTask.execute(resolvedLink);

              // Both flags are cleared, so the next reply takes the second branch and the URI
              // check below is skipped while the second request runs.
              playPending = multiLinkMode = false;
            }

            else  {

              // The extracted text must be a whole number. Otherwise the server-error dialog opens
              // and the pass stops.
              indexText = LinkParser.extractLink(result, methodData);

              int getIndex;
              try {
                getIndex = Integer.parseInt(indexText) ;
              } catch (NumberFormatException ex) {
                errorMessage = ex.toString() + " in Request Methode4 ";
                showServerErrorDialog();
                return;
              }

              // drop the character at the given position after "pk="
              String getElementPre = authToken.substring(0 , authToken.indexOf("pk=") + 3);

              String getIndexVal = authToken.substring(authToken.indexOf("pk=") + 3);

              // With authToken "x?pk=abcdef" and getIndex 3, the prefix is "x?pk=", then "ab",
              // then "def", giving "x?pk=abdef" without the 3rd character. getIndex must be
              // between 1 and the length of the part after "pk=".
              getElementPre = getElementPre + getIndexVal.substring(0 , getIndex - 1);



              getElementPre = getElementPre + getIndexVal.substring((getIndex ));
              String out = getElementPre;

              if (out.contains("|||")){
                templateUrl = out.substring(0 , out.indexOf("|||") ) + out.substring(out.lastIndexOf("|||"));

                secondaryUrlPart = out.substring(out.indexOf("|||") + 3);

                secondaryUrlPart = secondaryUrlPart.substring(0 , secondaryUrlPart.indexOf("|||") );

                // videoId is the text after the first "id=" up to the next "&", "42" in the
                // example, and is appended to secondaryUrlPart for the redirect request.
                videoId = out.substring(out.indexOf("id=") + 3);
                videoId = videoId.substring(0, videoId.indexOf("&"));

                videoUri = Uri.parse(templateUrl);
                // playPending is set so the URI check below runs. videoUri already holds the
                // template, which contains "http", so the check passes while the redirect task
                // runs.
                playPending = true;
                redirectTask = new RedirectResolveTask();
                redirectTask.execute(secondaryUrlPart + videoId);
              }

            }


          }

        // A missing URI, one without "http", or one holding "<" or ">" counts as a failed
        // extraction and opens the report dialog, but only when playPending is true.
        if (playPending && (videoUri == null || !videoUri.toString().contains("http") || videoUri.toString().contains("<") || videoUri.toString().contains(">")) ) {
          loadingBar.setVisibility(View.GONE);
          messageView.setVisibility(View.GONE);

          TelephonyManager telephonyManager = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
          String countryCodeValue = telephonyManager.getNetworkCountryIso();

          if (countryCodeValue != null) {
            Locale locale = new Locale("", countryCodeValue);
            userCountry = locale.getDisplayCountry();

          } else {
            userCountry = "غير معروفة";
          }

          AlertDialog.Builder builder = new AlertDialog.Builder(Z_PlayerActivity.this, R.style.AppTheme_Dark_Dialog);
          builder.setTitle("مشكلة بالفيديو")
                  .setMessage("هناك مشكلة بالفيديو يرجى ارسال التقرير لنعرف أسباب هذه المشكلة وحلها")
                  .setCancelable(false)
                  .setPositiveButton("ارسال تقرير بالمشكلة", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      Intent intent = new Intent(Intent.ACTION_SENDTO,
                              Uri.fromParts("mailto", "reports@mail.example", null));
                      intent.putExtra(Intent.EXTRA_SUBJECT, "مشكلة في تشغيل " + serverName);
                      intent.putExtra(Intent.EXTRA_TEXT, " نوع المشكلة هي:  رابط " + currentUrl + " الاسم : " + episode + " من " + category + " من نسخة التطبيق "
                              + appVersion + " حيث انا مقيم حالياً في " + userCountry + " المشكلة هي :result url is null" );
                      startActivity(Intent.createChooser(intent, "ارسال تقرير المشكلة"));
                      finish();

                    }
                  }).setNegativeButton("الغاء الأمر", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
              finish();
            }
          });
          AlertDialog dialog = builder.create();
          dialog.setIcon(R.drawable.ic_launcher);
          dialog.show();
        }

        }else {
          // An empty or null reply is treated as a connection problem.
          dialogHelper.showDialog(Z_PlayerActivity.this, "مشكلة بالاتصال",
              "هناك مشكلة بالاتصال يرجى التأكد من جودة الانترنيت لديك واعادة المحاولة مجدداً",
              false);
        }
        }

        @Override
        protected void onPreExecute() {
          super.onPreExecute();
          loadingBar.setVisibility(View.VISIBLE);
          messageView.setVisibility(View.VISIBLE);
        }


      }

  /**
   * Plain GET used by type 3. strings[0] is the Referer and strings[1] the URL, sent with a
   * desktop user agent.
   */
  private class HttpFetchTask extends AsyncTask<String, String, String> {


    @Override
    protected String doInBackground(String... strings) {
      HttpURLConnection connection = null;
      BufferedReader reader = null;
      String referer = strings[0];
      try {
        URL url = new URL(strings[1]);
        connection = (HttpURLConnection) url.openConnection();
        String ua = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.77 Safari/537.36";
        connection.setRequestProperty("User-Agent", ua);
        connection.setRequestProperty("Referer", referer);
        // The whole body is read with the line breaks removed. Any IO failure returns null, and
        // the connection and reader are closed in all cases.
        InputStream stream = connection.getInputStream();
        reader = new BufferedReader(new InputStreamReader(stream));
        StringBuffer buffer = new StringBuffer();
        String line = " ";
        while ((line = reader.readLine()) != null) {
          buffer.append(line);
        }
        connection.getHeaderFields();
        return buffer.toString();
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (connection != null) {
          connection.disconnect();
        }
        try {
          if (reader != null) {
            reader.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      if (result != null && result.length() != 0) {
        loadingBar.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);

        // A reply without the deleted markers is searched for stream tokens inside a script. Any
        // exception while cutting the text, such as a missing marker, opens the server-error
        // dialog.
        if (!result.contains("video_null") && !result.contains("deleted") ) {

          try {

            // The fixed embed prefix is removed from the link, so the rest is the stream id used
            // in the built URL.
            String streamlare = videoUrl.replace("https://streamcdn.to/e/" , "");
            streamId = streamlare;

            ArrayList<String> values = new ArrayList<>();

            // The start is 20 characters past the start of the 22-character script marker, and the
            // end is the "split('|')" call, so the text holds the pipe-separated word list.
            String substring = result.substring(result.indexOf("videojs-contrib-hls.js") + 20);
            substring = substring.substring(0 , substring.indexOf("split('|')") );

            // Collects the fields between pipes, with at most 99 steps. For "a|b|c|d" the list is
            // "b" and "c": the part before the first pipe and the part after the last one are
            // skipped.
            for(int v=0; v<99; v++) {
                  if (substring.contains("|")) {
                    substring = substring.substring( substring.indexOf("|")+1 );
                    if (!substring.contains("|")) {
                      break;
                    }
                    String val = substring.substring( 0, substring.indexOf("|") );
                    values.add(val);
                  }
                }


            for(int v=0; v<values.size(); v++) {
              String item = values.get(v);

              // Values are picked by shape: 22 characters for tokenS, 10 digits for tokenE, and 6
              // characters containing "cdn" for cdnHost. A later match overwrites an earlier one.
              if (item.length() == 22 ) {
                tokenS = values.get(v);
              }
              if (item.length() == 10 && item.matches("[0-9]{10}") ) {
                tokenE = values.get(v);
              }
              if (item.length() == 6 && item.contains("cdn")){
                cdnHost = values.get(v);
              }


            }
            // A fixed CDN host is used when none was found or the value is empty or "null".
            if (cdnHost == null || cdnHost.isEmpty() || cdnHost.equals("null")){
              cdnHost = "cdn946";
            }
            // The URL is built even if a token was not found. It then holds the previous value or
            // "null".
            String m3u8UrlString = "https://ul." + cdnHost + ".net:8443/hls/" + streamId + ".m3u8" + "?s=" + tokenS + "&e=" + tokenE;
              videoUri = Uri.parse(m3u8UrlString);

              if (videoUri == null || !videoUri.toString().contains("http") || videoUri.toString().contains("<") || videoUri.toString().contains(">") ) {
                loadingBar.setVisibility(View.GONE);
                messageView.setVisibility(View.GONE);
                showServerErrorDialog();
          }else {
                startPlayback();
              }


       } catch (Exception e) {
            // Any exception in the token search is reported through the server-error dialog.
            e.printStackTrace();
            showServerErrorDialog();
          }

        } else {

        // Deleted-video replies open a dialog that cannot be cancelled. Its report button always
        // composes a mail.
        TelephonyManager telephonyManager = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
        String countryCodeValue = telephonyManager.getNetworkCountryIso();

        if (countryCodeValue != null) {
          Locale locale = new Locale("", countryCodeValue);
          userCountry = locale.getDisplayCountry();

        } else {
          userCountry = "غير معروفة";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Z_PlayerActivity.this, R.style.AppTheme_Dark_Dialog);
        builder.setTitle("مشكلة بالفيديو")
                .setMessage("هناك مشكلة - رابط هذا الفيديو محذوف يرجى ارسال تقرير لنا بذلك لكي يتم حل المشكلة وتعديل الرابط")
                .setCancelable(false)
                .setPositiveButton("ارسال تقرير بالمشكلة", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    String[] mailto = {"reports@mail.example"};
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setData(Uri.parse("mailto:"));
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, mailto);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "مشكلة في تشغيل " + serverName);
                    intent.putExtra(Intent.EXTRA_TEXT, " نوع المشكلة هي:  حذف رابط فيديو " + currentUrl + " الاسم : " + episode + " من " + category + " من نسخة التطبيق "
                            + appVersion + " حيث انا مقيم حالياً في " + userCountry);
                    startActivity(Intent.createChooser(intent, "ارسال تقرير المشكلة"));
                    finish();

                  }
                }).setNegativeButton("الغاء الأمر", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            finish();
          }
        });
        AlertDialog dialog = builder.create();
        dialog.setIcon(R.drawable.ic_launcher);
        dialog.show();
        }

      } else {
        // A null or empty body means the fetch failed, and the dialog suggests another server.
        dialogHelper.showDialog(Z_PlayerActivity.this, "مشكلة بالاتصال",
                "هناك مشكلة بالفيديو لهذا السرفر  - يرجى مشاهدته على سرفر آخر",
                false);
      }

    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      loadingBar.setVisibility(View.VISIBLE);
      messageView.setVisibility(View.VISIBLE);
    }


  }

  /**
   * The page is loaded in the layout's WebView. A "%referer%" marker in methodData adds a Referer
   * header, where "id" stands for the page link itself.
   */
  private void loadWebPage(String videoUrl) {

    loadingBar = (ProgressBar)findViewById(R.id.progressBar_direct);
    messageView = (TextView)findViewById(R.id.please_direct);
    loadingBar.setVisibility(View.VISIBLE);
    messageView.setVisibility(View.VISIBLE);
     webView = findViewById(R.id.web1);
    webView.getSettings();
    String expressPop;
    if (methodData.contains("%referer%")){
      expressPop = LinkParser.refererFor(methodData);
      if (expressPop.equals("id")){
        expressPop = videoUrl;
      }
      Map<String, String> headers = new HashMap<>();
      headers.put("Referer", expressPop);
      webView.loadUrl(videoUrl , headers);
    }else {
      webView.loadUrl(videoUrl);
    }
    // Set so that onDestroy destroys the WebView when the activity closes before a video resource
    // is found.
    webLoading = true;


    final String userAgent  = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.149 Safari/537.36";
    // The WebView database lives in the app-private "database" directory.
    String cacheDirPath = webView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
     webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
    webView.getSettings().setDatabaseEnabled(true);
    webView.getSettings().setDatabasePath(cacheDirPath);
    webView.getSettings().setSupportMultipleWindows(false);
    webView.getSettings().setLoadsImagesAutomatically(true);
   webView.getSettings().setLoadWithOverviewMode(true );
   webView.getSettings().setDomStorageEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    webView.getSettings().setUserAgentString(userAgent);



    // The client watches every resource request for the video pattern, blocks listed URLs and
    // clicks page elements once the page finishes.
    webView.setWebViewClient(new CustomWebViewClient());



  }


  /**
   * The other WebViewClient callbacks pass on to delegate when it is set, and to the default
   * behavior when it is not.
   */
  public class CustomWebViewClient extends WebViewClient {
  /**
   * Read only by the forwarding callbacks. It is null unless something assigns it.
   */
  private WebViewClient delegate;
  boolean loaded = false;

    public CustomWebViewClient() {
    new HashMap<>();

    }

    /**
     * Every resource URL is tested against methodData with LinkParser.matchesVideo. A match hides
     * the WebView, optionally decodes the URL, cancels pending timeouts, destroys the WebView and
     * starts playback.
     */
    @Override
  public void onLoadResource(WebView view, String url) {
      if (LinkParser.matchesVideo(url , methodData)){
        loaded = true;
        loadingBar.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        // An "@F0@" section in methodData means the matched URL is passed through
        // LinkParser.decode with decodeMode before it is played.
        if (methodData.contains("@F0@")) {
          String decodeId = methodData.substring(methodData.indexOf("@F0@"));
          String content = LinkParser.decode(url, decodeMode, decodeId);
          url = content;
        }
        videoUri = Uri.parse(url);

        // Clearing the timeouts and setting loaded both stop a pending timeout from showing the
        // server-error dialog after the video was found.
        if (timeoutHandler != null){
          timeoutHandler.removeCallbacksAndMessages(null);
        }
        webView.destroy();
        webLoading = false;
        startPlayback();

      // Any dialog already opened by this activity is dismissed once the video is found.
      if (dialog != null){
        dialog.dismiss();
      }
      }

      // A ".ico" request is taken as the sign that a page has loaded and starts a timeout. It is
      // 25 s when a restart is pending and 10 s otherwise while the WebView is hidden. Each ".ico"
      // request posts one more timeout.
      if (url.contains(".ico") && webView.getVisibility() == View.GONE) {
        if (AppConfig.restartPending){
          if (timeoutHandler == null) {
            timeoutHandler = new Handler();
          }
          timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (!loaded && (dialog == null)) {
                webView.destroy();
                webLoading = false;
                errorMessage = " فشل في الويب ";
                showServerErrorDialog();
              }
            }
          }, 25000);
        }else {
          if (timeoutHandler == null) {
            timeoutHandler = new Handler();
          }
          timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (!loaded && (dialog == null)) {
                webView.destroy();
                webLoading = false;
                errorMessage = " فشل في الويب ";
                showServerErrorDialog();
              }
            }
          }, 10000);
        }
      } else if (url.contains(".ico") && webView.getVisibility() == View.VISIBLE){
        // With the WebView visible the timeout is 100 s and any pending restart is cancelled, so a
        // timeout shows the dialog instead of relaunching.
        AppConfig.restartPending = false;
        if (timeoutHandler == null) {
          timeoutHandler = new Handler();
        }
        timeoutHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (!loaded && (dialog == null) ) {
              webView.destroy();
              webLoading = false;
              errorMessage = " فشل في الويب ";
              showServerErrorDialog();
            }
          }
        }, 100000);
      }

    // The default handling runs for every resource, matched or not.
    super.onLoadResource(view, url);
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    // "%viewweb%" makes the page visible.
    if (methodData.contains("%viewweb%")){
      webView.setVisibility(View.VISIBLE);
    }

    // clickTargets returns an element id in slot 0 and a class name in slot 1. Either may be
    // empty, and then that click is skipped.
    String[] elements = LinkParser.clickTargets(methodData);

    // A click event is sent to the element with that id through a javascript: URL, once the page
    // has finished loading.
    if (!elements[0].equals("")){
       elementId = elements[0];
        view.loadUrl("javascript:(function(){l=document.getElementById('" + elementId + "');e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
    }
   // The first element with the class gets a click at once, three more attempts at 7 s and one
   // more at 15 s. elementId is shared, so the class name replaces any id set before.
   if (!elements[1].equals("")) {
    elementId = elements[1];
    view.loadUrl("javascript:(function(){l=document.getElementsByClassName('" + elementId + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");

    // The handlers are kept in fields so onDestroy can remove these delayed clicks.
    reloadHandler = new Handler();
    reloadHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        view.loadUrl("javascript:(function(){l=document.getElementsByClassName('" + elementId + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
        view.loadUrl("javascript:(function(){l=document.getElementsByClassName('" + elementId + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
        view.loadUrl("javascript:document.getElementsByClassName('" + elementId + "')[0].click()");

      }
    }, 7000);

    clickHandler = new Handler();
    clickHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        view.loadUrl("javascript:(function(){l=document.getElementsByClassName('" + elementId + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
      }
    }, 15000);
  }

  }

  /**
   * On API 21 and up, any request whose URL contains a fragment from the "%block%" list gets an
   * empty text/plain response, so it never reaches the network.
   */
  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
    ByteArrayInputStream EMPTY = new ByteArrayInputStream("".getBytes());
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
      if (methodData.contains("%block%")){
        ArrayList<String> blockNames = new ArrayList<>();
        blockNames = LinkParser.blockList(methodData);
        for (int i = 0; i < blockNames.size(); i++) {

          if (request.getUrl().toString().contains(blockNames.get(i))) {
            return new WebResourceResponse("text/plain", "utf-8", EMPTY);
          }
        }
      }
    }
    return super.shouldInterceptRequest(view, request);
  }

  /**
   * For a URL that contains a blocked fragment, false is returned, so the WebView loads it itself.
   * Other URLs get the default handling.
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (methodData.contains("%block%")){
      ArrayList<String> blockNames = new ArrayList<>();
      blockNames = LinkParser.blockList(methodData);
      for (int i = 0; i < blockNames.size(); i++) {
        if (url.contains(blockNames.get(i))) {
          return false;

        }
      }
    }
    return super.shouldOverrideUrlLoading(view, url);
  }

  /**
   * The request-based overload keeps the default behavior and does not check the block list.
   */
  @Override
  public boolean shouldOverrideUrlLoading(WebView  view, WebResourceRequest request) {
    return super.shouldOverrideUrlLoading(view, request);
  }



  @Override
  public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
      String realm) {
    if (delegate != null) {
      delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
    } else {
      super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
  }

  @Override
  public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
    if (delegate != null) {
      delegate.onReceivedLoginRequest(view, realm, account, args);
    } else {
      super.onReceivedLoginRequest(view, realm, account, args);
    }
  }

  @Override
  public void onScaleChanged(WebView view, float oldScale, float newScale) {
    if (delegate != null) {
      delegate.onScaleChanged(view, oldScale, newScale);
    } else {
      super.onScaleChanged(view, oldScale, newScale);
    }
  }

  @Override
  public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
    if (delegate != null) {
      delegate.onUnhandledKeyEvent(view, event);
    } else {
      super.onUnhandledKeyEvent(view, event);
    }
  }

  @Override
  public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
    if (delegate != null) {
      return delegate.shouldOverrideKeyEvent(view, event);
    } else {
      return super.shouldOverrideKeyEvent(view, event);
    }
  }



}

  /**
   * Main resolver for type 1, run again for each step of a multi-request method. The method
   * markers in methodData decide how each reply is read and whether another request, a WebView
   * load or playback follows.
   */
  private class SourceResolveTask extends AsyncTask<String, String, String> {



    @Override
    protected String doInBackground(String... strings) {

      String pageUrl = strings[0];
      String[] resultRes = new String[2];
      // Any exception from the request is recorded in errorMessage and clears the pending restart.
      // resultRes is then still a new empty array, so null is returned and the connection dialog
      // follows.
      try {
        String property11 = property1;
        String property22 = property2;
        String cookies11 = cookies1;
        String cookies12 = cookies2;
        boolean method4Mode = pendingMode;
        String primaryTokenLocal = primaryToken;
        String secondaryTokenLocal = secondaryToken;
        resultRes = LinkParser.requestPage(pageUrl, property11,property22,cookies11,cookies12, method4Mode, primaryTokenLocal, secondaryTokenLocal );
        // The user agent from the request is kept for the player's data source, as in
        // ParamFetchTask.
        userAgent = resultRes[0];
      }catch (Exception ex){
        errorMessage = ex.toString() + " in Request Header ";
        AppConfig.restartPending = false;

      }
      if (resultRes != null){

        return resultRes[1];
      }else {

        return null;
      }
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);

      // A null or empty reply, or a 503 page, goes to the connection dialog. Any other reply is
      // first checked for the deleted markers.
      if (result != null && result.length() != 0 && !result.contains("503 Service Unavailable") ) {
        if (result.contains("video_null") || result.contains("deleted")) {
          showVideoErrorDialog();
        } else {


            // for choices

            if (methodData.contains("#CHOICE1#")){


              // With "#CHOICE1#A#CHOICE2#B#CHOICE3#C", choice 1 keeps "A", sets choice 2 and marks
              // a restart pending, so a later failure relaunches and tries "B". Choice 2 keeps "B"
              // and sets choice 3 only when "#CHOICE3#" exists. Choice 3 keeps "C" and sets no
              // restart.
              if (AppConfig.choiceIndex == 1){
                methodData = methodData.substring(methodData.indexOf("#CHOICE1#") + 9);
                methodData = methodData.substring(0, methodData.indexOf("#CHOICE2#"));
                // A chosen part with "%Sweb%" hands the page to the WebView. linkResolving and
                // playPending are cleared so the pattern methods and the final URI check are
                // skipped.
                if (methodData.contains("%Sweb%")) {
                  loadWebPage(videoUrl);
                  playPending = false;
                  linkResolving = false;
                }

                AppConfig.restartPending = true;
                AppConfig.choiceIndex = 2;

              }  else if (AppConfig.choiceIndex == 2){
                methodData = methodData.substring(methodData.indexOf("#CHOICE2#") + 9);
                if (methodData.contains("%Sweb%")) {
                  loadWebPage(videoUrl);
                  playPending = false;
                  linkResolving = false;
                }
                if (methodData.contains("#CHOICE3#")) {
                  methodData = methodData.substring(0, methodData.indexOf("#CHOICE3#"));
                  AppConfig.restartPending = true;
                AppConfig.choiceIndex = 3;
                }
              }else if (AppConfig.choiceIndex == 3){
                methodData = methodData.substring(methodData.indexOf("#CHOICE3#") + 9);
                if (methodData.contains("%Sweb%")) {
                  loadWebPage(videoUrl);
                  playPending = false;
                  linkResolving = false;
                }

              }
            }


          // The method markers are matched in the order 1, 2, 3, 5, 6, so the first marker present
          // decides how this reply is read.
          if (linkResolving){

            // in multiLink Mode choice
            if (useSecondary){
              // After a method-2 pass, methodData becomes "^*1*^" followed by everything after
              // "#Link2#", so this reply is read as method 1 with the second pattern.
              link2 = methodData.substring(methodData.indexOf("#Link2#") + 7 );
              methodData = "^*1*^" + link2;
            }
            // After a method-3 pass the third pattern is used in the same way.
            if (useTertiary){
              link3 = methodData.substring(methodData.indexOf("#Link3#") + 7 );
              methodData = "^*1*^" + link3;
            }

            if (methodData.contains("^*1*^")){

            try {
              // Method 1 takes the final link straight from the reply. Any exception here opens
              // the server-error dialog.
              resolvedLink = LinkParser.extractLink(result, methodData);
              // ".flv" links go to the VideoViewBuffer activity as its "id" extra, and this
              // activity closes.
              if (resolvedLink.contains(".flv")){
                Intent v = new Intent(Z_PlayerActivity.this, VideoViewBuffer.class);
                v.putExtra("id", resolvedLink);
                startActivity(v);
                finish();

              }else {
                playPending = true;
                videoUri = Uri.parse(resolvedLink);
                startPlayback();
              }

            }catch (Exception ex){
              errorMessage = ex.toString() + " in Request Methode 1 ";
              AppConfig.restartPending = false;
              showServerErrorDialog();
            }



          }else if (methodData.contains("^*2*^")){

            // Method 2 extracts a URL and fetches it. useSecondary makes the next reply a method-1
            // pass with the #Link2# pattern.
            try {
              indexText = LinkParser.extractValue(result, methodData);

                sourceTask = new SourceResolveTask();
                sourceTask.execute(indexText);
              playPending = false;
              useSecondary = true;

            }catch (Exception ex){
              errorMessage = ex.toString() + " in Request Methode2 ";
              AppConfig.restartPending = false;
              showServerErrorDialog();


            }

          }else if (methodData.contains("^*3*^")) {

            // Method 3 reads two tokens. The first goes to secondaryToken for the next request,
            // and the second is fetched as the next URL. pendingMode and useTertiary are set even
            // when extraction failed.
            useAltMode = false;
            try{
              String[] pmResults = LinkParser.extractTokens(result, methodData);
              authToken = pmResults[0];
              decodedToken = pmResults[1];
              secondaryToken = authToken;
              sourceTask = new SourceResolveTask();
              sourceTask.execute(decodedToken);
            }catch (Exception secondaryTask){
              errorMessage = secondaryTask.toString() + " in Request Methode4 ";
              AppConfig.restartPending = false;
              showServerErrorDialog();
            }
            useTertiary = pendingMode = true;
            playPending = false;

          }else if (methodData.contains("^*5*^")) {


            // First method-5 pass: the pattern between "#Link0#" and "#Link1#" picks the next URL
            // to fetch, and firstAttempt is cleared so the next reply takes the token branch.
            if (firstAttempt) {

              String firstLink = methodData.substring(methodData.indexOf("#Link0#") + 7);
              firstLink = firstLink.substring(0, firstLink.indexOf("#Link1#"));
              firstAttempt = false;
              try {
                resolvedLink = LinkParser.extractLink(result, firstLink);
                playPending = false;
                sourceTask = new SourceResolveTask();
                sourceTask.execute(resolvedLink);
              } catch (Exception ex) {
                errorMessage = ex.toString() + " in Request Methode5 ";
                AppConfig.restartPending = false;
                showServerErrorDialog();
              }
              } else {


              // Second method-5 pass: the two tokens become primaryToken and secondaryToken, which
              // requestPage receives on the next call together with pendingMode.
              try {
                String[] pmResults = LinkParser.extractTokens(result, methodData);
                authToken = pmResults[0];
                decodedToken = pmResults[1];
                primaryToken = authToken;
                secondaryToken = decodedToken;

                pendingMode = true;
                altRequest = false;
                playPending = false;
                // methodData is cut from "#Link3#" and renumbered. "^*5*^#Link0#a#Link1#b#Link3#c"
                // becomes "^*1*^#Link1#c". When "#Link4#" exists it becomes "#Link2#" and the
                // prefix is "^*2*^".
                if (!methodData.contains("#Link4#")) {
                  methodData = methodData.substring(methodData.indexOf("#Link3#"));
                  methodData = methodData.replace("#Link3#" , "#Link1#");
                  methodData = "^*1*^" + methodData;
                }else {
                  methodData = methodData.substring(methodData.indexOf("#Link3#"));
                  methodData = methodData.replace("#Link3#" , "#Link1#");
                  methodData = methodData.replace("#Link4#" , "#Link2#");
                  methodData = "^*2*^" + methodData;

                }
                // currentUrl is requested again with the tokens, and that reply is read by the
                // rewritten method.
                sourceTask = new SourceResolveTask();
                sourceTask.execute(currentUrl);
              } catch (Exception ex) {
                errorMessage = ex.toString() + " in Request Methode5 ";
                AppConfig.restartPending = false;
                showServerErrorDialog();
              }
        }

    }else if (methodData.contains("^*6*^")) {

          // read the levels, links and requests once
          if (firstRun) {
            // Method 6 builds a chain of requests in levels. Level, link and request definitions
            // are parsed from methodData once, then each reply runs one level.
            firstRun = false;

            // The level count is the number of "#SLevel" marks.
            // "a#SLevel0#x#ELevel0#b#SLevel1#y#ELevel1#" splits into three parts, so levelCount is
            // 2.
            levelCount = methodData.split("#SLevel").length - 1;

            String levelText = methodData;

            // For "#SLevel0#abc#ELevel0#" the text after the mark's "#" is cut at "#ELevel0",
            // giving "SLevel0#abc", and the part after the next "#" is "abc".
            for (int k = 0; k < levelCount; k++) {

                levelText = levelText.substring(levelText.indexOf("#SLevel" + k ) + 1);
                levelText = levelText.substring(0, levelText.indexOf("#ELevel" + k ));
                String val = levelText.substring(levelText.indexOf("#" ) + 1);

               levelNames.add(val);
              levelText = methodData;
            }

            // Each link k is the text after "#SLink"+k and its next "#", up to the first "#ELink"
            // that follows.
            int linkCount = methodData.split("#SLink").length - 1;

            for (int k = 0; k < linkCount; k++) {


              levelText = methodData.substring(methodData.indexOf("#SLink" + k ) + 1);
              levelText = levelText.substring(0, levelText.indexOf("#ELink" ));
              String linkText = levelText.substring(levelText.indexOf("#" ) + 1);


              linkNames.add(linkText);
              levelText = methodData;
            }

            // Each level's request spec is the text from "#SReq#" to "#EReq#" after its last "#".
            // Every level must contain both marks.
            requestCount = levelNames.size();
            for (int k = 0; k < requestCount; k++) {


              levelText = levelNames.get(k).substring(levelNames.get(k).indexOf("#SReq#") );
              levelText = levelText.substring(0, levelText.indexOf("#EReq#") );
              String reqName = levelText.substring(levelText.lastIndexOf("#" ) + 1);


              requestNames.add(reqName);
              levelText = methodData;
            }

          }
          // one level per request
          if (linkIndex < levelCount) {

            // One level is handled per reply, and the current reply is the one this level's links
            // are read from.
            levelNames.get(linkIndex).split("#SLink");

          String infoText2 = levelNames.get(linkIndex);
            String infoLinkInt = infoText2.substring(infoText2.indexOf("#SLink") + 6 );

            // The level's first and last link numbers bound the loop. A level with
            // "#SLink2#p#ELink#SLink3#q#ELink" runs k = 2 and 3, since the last number is 3 and
            // the bound is 4.
            int linkCountDynamic = Integer.parseInt(infoLinkInt.substring(0 , infoLinkInt.indexOf("#" )));
          String infoLinkCount = infoText2.substring(infoText2.lastIndexOf("#SLink") + 6 );

            int howManyLinks = Integer.parseInt(infoLinkCount.substring(0 , infoLinkCount.indexOf("#" ))) + 1;

            for (int k = linkCountDynamic; k < howManyLinks; k++) {

              String levelText = infoText2.substring(infoText2.indexOf("#SLink" + k ) + 1);
              levelText = levelText.substring(0, levelText.indexOf("#ELink"));
              String linkText = levelText.substring(levelText.indexOf("#") + 1);
              // Each link pattern is applied to the current reply through LinkParser.decode and
              // appended to linkUrls. A later "LinkN" means the N-th appended value, which matches
              // the #SLink numbers only when earlier levels number their links from 0 without
              // gaps.
              linkText = LinkParser.decode(result, decodeMode, linkText);


              linkUrls.add(linkText);


            }


              // link request to resolve
              String infoTextX = requestNames.get(linkIndex);


              String partTX = infoTextX.substring(requestNames.get(linkIndex).indexOf("$Slnk$"));
              partTX = partTX.substring(0, partTX.indexOf("$Elnk$"));
              String partX = partTX.substring(partTX.lastIndexOf("$") + 1);
              // Only one placeholder is filled: ÷id÷ wins when both are present.
              if (partX.contains("÷id÷")) {
                partX = partX.replace("÷id÷", currentUrl);
              } else if (partX.contains("÷cut÷")) {
                partX = partX.replace("÷cut÷", cutId);
              }


              // Only the one digit after "Link" is read, so "Link0" to "Link9" can be referenced.
              // Every occurrence of that "LinkN" is replaced with the stored value.
              if (partX.contains("Link")) {
                String infoPart = partX.substring(partX.indexOf("Link") + 4);


                int linkNumberIndex = Integer.parseInt(infoPart.substring(0, 1));

                try {
                  String linkValue = linkUrls.get(linkNumberIndex);
                  partX = partX.replace("Link" + linkNumberIndex, linkValue);
                } catch (Exception exXL) {

                  errorMessage = exXL.toString() + " in Request Methode6 ";
                  AppConfig.restartPending = false;
                  showServerErrorDialog();


                }

              }


              // Additional link request to resolve
              infoTextX = requestNames.get(linkIndex);


              // Each request must contain the $Sadd$/$Eadd$ pair, since a missing mark makes
              // substring throw. A non-empty part gets the same substitutions and is appended to
              // the URL.
              partTX = infoTextX.substring(requestNames.get(linkIndex).indexOf("$Sadd$"));
              partTX = partTX.substring(0, partTX.indexOf("$Eadd$"));
              String partADD = partTX.substring(partTX.lastIndexOf("$") + 1);

              if (!partADD.isEmpty()) {

                if (partADD.contains("÷id÷")) {
                  partADD = partADD.replace("÷id÷", currentUrl);
                } else if (partADD.contains("÷cut÷")) {
                  partADD = partADD.replace("÷cut÷", cutId);
                }

                if (partADD.contains("Link")) {
                  String infoPart = partADD.substring(partADD.indexOf("Link") + 4);


                  int linkNumberIndex = Integer.parseInt(infoPart.substring(0, 1));

                  try {
                    String linkValue = linkUrls.get(linkNumberIndex);
                    partADD = partADD.replace("Link" + linkNumberIndex, linkValue);
                  } catch (Exception exXL) {

                    errorMessage = exXL.toString() + " in Request Methode6 ";
                    AppConfig.restartPending = false;
                    showServerErrorDialog();


                  }

                }

                partX = partX + partADD;

              }


            // check for insert string
              if (requestNames.get(linkIndex).contains("$Schstr$")){


                // insert string to resolve
                infoTextX = requestNames.get(linkIndex);
                // The text between $Schstr$ and $Echstr$ is inserted into the URL at the position
                // given by the $Schnum$ part. Both pairs must be present.
                partTX = infoTextX.substring(requestNames.get(linkIndex).indexOf("$Schstr$"));
                partTX = partTX.substring(0, partTX.indexOf("$Echstr$"));
                String partINT = partTX.substring(partTX.lastIndexOf("$") + 1);

                // number to insert string to resolve
                infoTextX = requestNames.get(linkIndex);
                partTX = infoTextX.substring(requestNames.get(linkIndex).indexOf("$Schnum$"));
                partTX = partTX.substring(0, partTX.indexOf("$Echnum$"));
                String partINTL = partTX.substring(partTX.lastIndexOf("$") + 1);

                // The position is computed only when the $Schnum$ part names a LinkN. Otherwise it
                // stays 0 and the text is put in front of the URL.
                int intNumberIndex = 0;
                int resultPartINTL = 0;

                // insert string link to resolve
                if (partINT.contains("Link")) {
                  String infoPart = partINT.substring(partINT.indexOf("Link") + 4);


                   intNumberIndex = Integer.parseInt(infoPart.substring(0, 1));

                  try {
                    String linkValue = linkUrls.get(intNumberIndex);
                    partINT = partINT.replace("Link" + intNumberIndex, linkValue);
                  } catch (Exception exXL) {

                    errorMessage = exXL.toString() + " in Request Methode6 ";
                    AppConfig.restartPending = false;
                    showServerErrorDialog();


                  }

                }



                // string of number to insert string link resolve
                if (partINTL.contains("Link")) {
                  String infoPart = partINTL.substring(partINTL.indexOf("Link") + 4);


                  intNumberIndex = Integer.parseInt(infoPart.substring(0, 1));

                  try {
                    String linkValue = linkUrls.get(intNumberIndex);
                    partINTL = partINTL.replace("Link" + intNumberIndex, linkValue);

                    // if adding number
                    if (partINTL.contains(" ")){
                      // A value with a space is read as two numbers and added. "5 3" gives
                      // position 8, so "abcdef" with "XY" inserted at 2 would read "abXYdef".
                      String[] numbers = partINTL.split(" ");
                      resultPartINTL = Integer.parseInt(numbers[0]) + Integer.parseInt(numbers[1]);
                    }else {
                      resultPartINTL = Integer.parseInt(partINTL);
                    }
                  } catch (Exception exXL) {

                    errorMessage = exXL.toString() + " in Request Methode6 ";
                    AppConfig.restartPending = false;
                    showServerErrorDialog();
                    resultPartINTL = 0;


                  }

                }




                // A position past the end of the URL throws. The exception is reported and the URL
                // is left unchanged.
                try {
                  partX = partX.substring(0 , resultPartINTL) + partINT + partX.substring(resultPartINTL);
                } catch (Exception exXL) {

                  errorMessage = exXL.toString() + " in Request Methode6 ";
                  AppConfig.restartPending = false;
                  showServerErrorDialog();


                }



              }


            // $Schdel$ removes one character at a 1-based position taken from a LinkN value.
            // "abcdef" with position 3 becomes "abdef". A position of 0 makes substring throw, and
            // that is reported.
            if (requestNames.get(linkIndex).contains("$Schdel$")) {


              infoTextX = requestNames.get(linkIndex);
              partTX = infoTextX.substring(requestNames.get(linkIndex).indexOf("$Schdel$"));
              partTX = partTX.substring(0, partTX.indexOf("$Echdel$"));
              String partDEL = partTX.substring(partTX.lastIndexOf("$") + 1);


              int delNumberIndex = 0;
              int resultPartDEL = 0;
              if (partDEL.contains("Link")) {
                String infoPart = partDEL.substring(partDEL.indexOf("Link") + 4);


                delNumberIndex = Integer.parseInt(infoPart.substring(0, 1));

                try {
                  String linkValue = linkUrls.get(delNumberIndex);
                  partDEL = partDEL.replace("Link" + delNumberIndex, linkValue);

                  // if adding number
                 if (partDEL.contains(" ")){
                   String[] numbers = partDEL.split(" ");
                   resultPartDEL = Integer.parseInt(numbers[0]) + Integer.parseInt(numbers[1]);
                 }else {
                   resultPartDEL = Integer.parseInt(partDEL);
                 }

                } catch (Exception exXD) {

                  errorMessage = exXD.toString() + " in Request Methode6 ";
                  AppConfig.restartPending = false;
                  showServerErrorDialog();
                  resultPartDEL = 0;


                }

              }


              try {

                partX =  partX.substring(0 , resultPartDEL - 1) + partX.substring(resultPartDEL);
              } catch (Exception exXL) {

                errorMessage = exXL.toString() + " in Request Methode6 ";
                AppConfig.restartPending = false;
                showServerErrorDialog();


              }



            }

            // Replace 1 request
            if (requestNames.get(linkIndex).contains("$Schrep1$")) {


              // first Replace 1 element to resolve
              infoTextX = requestNames.get(linkIndex);


              // $Schrep1$ and $Schrep2$ give a search text and its replacement. Both may use LinkN
              // values, and every occurrence in the URL is replaced.
              partTX = infoTextX.substring(requestNames.get(linkIndex).indexOf("$Schrep1$"));
              partTX = partTX.substring(0, partTX.indexOf("$Echrep1$"));
              String partREP1 = partTX.substring(partTX.lastIndexOf("$") + 1);

              if (partREP1.contains("Link")) {
                String infoPart = partREP1.substring(partREP1.indexOf("Link") + 4);


                int linkNumberIndex = Integer.parseInt(infoPart.substring(0, 1));

                try {
                  String linkValue = linkUrls.get(linkNumberIndex);
                  partREP1 = partREP1.replace("Link" + linkNumberIndex, linkValue);
                } catch (Exception exREP1) {

                  errorMessage = exREP1.toString() + " in Request Methode6 ";
                  AppConfig.restartPending = false;
                  showServerErrorDialog();


                }

              }


                     // second Replace 2 element to resolve
                     infoTextX = requestNames.get(linkIndex);


                     partTX = infoTextX.substring(requestNames.get(linkIndex).indexOf("$Schrep2$"));
                     partTX = partTX.substring(0, partTX.indexOf("$Echrep2$"));
                     String partREP2 = partTX.substring(partTX.lastIndexOf("$") + 1);

                     if (partREP2.contains("Link")) {
                       String infoPart = partREP2.substring(partREP2.indexOf("Link") + 4);


                       int linkNumberIndex = Integer.parseInt(infoPart.substring(0, 1));

                       try {
                         String linkValue = linkUrls.get(linkNumberIndex);
                         partREP2 = partREP2.replace("Link" + linkNumberIndex, linkValue);

                       } catch (Exception exREP2) {

                         errorMessage = exREP2.toString() + " in Request Methode6 ";
                         AppConfig.restartPending = false;
                         showServerErrorDialog();


                       }

                     }

                try {
                  partX = partX.replace(partREP1, partREP2);
                } catch (Exception exRep1) {

                  errorMessage = exRep1.toString() + " in Request Methode6 ";
                  AppConfig.restartPending = false;
                  showServerErrorDialog();


                }

            }

            // k
            infoTextX = requestNames.get(linkIndex);


            // A non-empty $Sk$ part replaces property1 for the next requestPage call. An empty
            // part keeps the earlier value.
            partTX = infoTextX.substring(requestNames.get(linkIndex).indexOf("$Sk$"));
            partTX = partTX.substring(0, partTX.indexOf("$Ek$"));
            String partK = partTX.substring(partTX.lastIndexOf("$") + 1);
            if (!partK.isEmpty()) {
              property1 = partK;
            }

            // v
            infoTextX = requestNames.get(linkIndex);


            // A non-empty $Sv$ part, after placeholder and LinkN substitution, replaces property2
            // for the next request.
            partTX = infoTextX.substring(requestNames.get(linkIndex).indexOf("$Sv$"));
            partTX = partTX.substring(0, partTX.indexOf("$Ev$"));
            String partV = partTX.substring(partTX.lastIndexOf("$") + 1);

            if (partV.contains("÷id÷")) {
              partV = partV.replace("÷id÷", currentUrl);
            } else if (partV.contains("÷cut÷")) {
              partV = partV.replace("÷cut÷", cutId);
            }

            if (partV.contains("Link")) {
              String infoPart = partV.substring(partV.indexOf("Link") + 4);



              int linkNumberIndex = Integer.parseInt(infoPart.substring(0, 1));

              try {
                String linkValue = linkUrls.get(linkNumberIndex);
                partV = partV.replace("Link" + linkNumberIndex, linkValue);
              } catch (Exception exXL) {

                errorMessage = exXL.toString() + " in Request Methode6 ";
                AppConfig.restartPending = false;
                showServerErrorDialog();


              }

            }

            try {
              if (!partV.isEmpty()) {
                property2 = partV;
              }
              // Moves to the next level, so the following reply is read with the next level's
              // links and request.
              linkIndex = linkIndex + 1;

            }catch (Exception exxt){
                errorMessage = exxt.toString() + " in Request Methode6 ";
                AppConfig.restartPending = false;
                showServerErrorDialog();


            }


            // When all levels have run, the built URL is final and is either played or, for
            // ".flv", handed to VideoViewBuffer. Otherwise it is fetched and the reply feeds the
            // next level.
            if (linkIndex == levelCount ){
              try{
                resolvedLink = partX;

              if (partX.contains(".flv")){
                Intent v = new Intent(Z_PlayerActivity.this, VideoViewBuffer.class);
                v.putExtra("id", resolvedLink);
                startActivity(v);
                finish();

              }else {
                playPending = true;
                videoUri = Uri.parse(resolvedLink);
                startPlayback();
              }

              }catch (Exception exRND){
              }
            }else {
            // playPending is cleared so the check below does not report the URI that is still
            // unresolved.
            playPending = false;
            sourceTask = new SourceResolveTask();
            sourceTask.execute(partX);
            }

            }

          }


        }

        }

        // After a pass that meant to play, a missing URI, one without "http", or one holding "<"
        // or ">" opens the server-error dialog.
        if (playPending && (videoUri == null || !videoUri.toString().contains("http") || videoUri.toString().contains("<") || videoUri.toString().contains(">") )) {
          loadingBar.setVisibility(View.GONE);
          messageView.setVisibility(View.GONE);
          showServerErrorDialog();
        }

      } else {
        // Null, empty or 503 replies land here and suggest that the server may be blocked in the
        // user's region.
        dialogHelper.showDialog(Z_PlayerActivity.this, "مشكلة بالاتصال",
            "هناك مشكلة بالاتصال يرجى التأكد من جودة الانترنيت لديك واعادة المحاولة مجددا أو قد يكون السبب " +
            "ان هذا السرفر محظور في بلدك فحاول بتجربة سرفر آخر",
            false);
      }


    }





    /**
     * The loading views stay visible from the start of each request until a result hides them.
     */
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      loadingBar.setVisibility(View.VISIBLE);
      messageView.setVisibility(View.VISIBLE);
    }


  }
}
