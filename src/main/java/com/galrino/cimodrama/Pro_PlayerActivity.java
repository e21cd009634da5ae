/*
 * Plays one video link from the intent: direct .mp4/.m3u8/.mp3/.wav links go straight to
 * ExoPlayer, while other links are matched in the server-method JSON, rewritten, and loaded in a
 * WebView whose extraction client hands the real stream URL to initializePlayer. Failures funnel
 * into error_faild, which tries an untried server first, then one same-URL restart when try-again
 * is on, then a failure dialog. Server switches, episode changes and restarts finish this instance
 * and relaunch an edited copy of the intent, so only extras and static fields carry state across.
 * While stopped, async results are parked in pending* fields that onResume replays.
 */
package com.galrino.cimodrama;

import app.util.AppConfig;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ads.AdsLoader;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.example.util.NewManager;
import com.example.util.OkGoValid;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import episodes.EpisodeLoader;
import helpers.AppUtils;
import model.ServerItem;
import playback.ErrorClassifier;
import playback.MediaSourceBuilder;
import playback.QualityManager;
import playerui.PlayerDialogs;
import playerui.ServersAdapter;
import playerui.SwitchingOverlay;
import stats.EpisodeReporter;
import stats.ServerScoringManager;
import webextract.HeadersStore;
import webextract.WebExtractionClient;
import webextract.WebViewCleaner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nothing here switches content in place. Retry, refresh, server switch, episode change and error
 * restart each call finish() and then startActivity with the current intent, so every instance
 * field starts fresh and state moves only through intent extras and the static fields declared
 * further down.
 */
public class Pro_PlayerActivity extends AppCompatActivity {
/**
 * Holds whichever dialog error_faild or install_cast opened last, so onDestroy can dismiss it
 * while it is still showing.
 */
private AlertDialog alertDialog_faild;
  /**
   * Guards openSheet and closeSheet so a second call during an animation does nothing; both back
   * handlers also read it to decide whether back closes the sheet or goes on.
   */
  private boolean isSheetOpen = false;
  /**
   * Filled only by setupServersList, which puts untried hosts first in score order and tried hosts
   * after them. trySwitchToNextUntriedServer walks this order, so the position in the list sets
   * which server is tried next.
   */
  private final List<ServersAdapter.ServerEntry> serversList = new ArrayList<>();
  /**
   * Position in serversList whose url equals VideoUrl. It falls back to 0 when no entry matches,
   * for example after tasksmanifest has rewritten VideoUrl.
   */
  private int currentServerIndex = 0;

  // أزرار الحلقات مضمنة داخل الشيت
  private boolean hasPrevEpisode = false;
  /**
   * Both flags come from intent extras and decide whether the prev/next buttons show and whether
   * the sheet button has a reason to appear with only one server.
   */
  private boolean hasNextEpisode = false;
  /**
   * Finds this URL's server entry in serverMethod, reads its options, rewrites VideoUrl and starts
   * web extraction. The server name is searched as a quoted string, and the cut starts 20
   * characters before it so the entry's opening brace is inside the window; the object then runs
   * from the first "{" after that point to the first "}". Example: name found at index 35, cut
   * starts at 15. The entry must be a flat object with its brace within those 20 characters. A
   * missing name or a parse failure marks isErrorMethode and calls error_faild.
   */
  @SuppressLint("RestrictedApi")
  private void tasksmanifest() {
      try {
          serverName = NewManager.extractServerName(VideoUrl);
          // The quotes make the match hit a whole JSON string value, so a short name cannot match
          // inside a longer server name.
          FullNameServer = "\"" + serverName + "\"";
          if (serverMethod != null && serverMethod.contains(FullNameServer)) {
              String afterScheme = VideoUrl.substring(VideoUrl.indexOf("//") + 2);
              int slashIndex = afterScheme.indexOf("/");
              serverId = slashIndex > 0 ? afterScheme.substring(slashIndex + 1) : "";
              String resultArray = serverMethod.substring(serverMethod.indexOf(FullNameServer) < 20 ? 0 : serverMethod.indexOf(FullNameServer) - 20);
              String codeServer = resultArray.substring(resultArray.indexOf("{"));
              codeServer = codeServer.substring(0, codeServer.indexOf("}") + 1);
              JSONObject obj = new JSONObject(codeServer);
              // Each key is read in its own try, so a missing key only falls back to its own
              // default and the other options still load.
              try {
                  MethodString = obj.getString("MethodString");
              } catch (Exception e) {
                  MethodString = "";
              }
              try {
                  DownloadOn = obj.getString("Download");
              } catch (Exception e) {
                  DownloadOn = "no";
              }
              try {
                  Embed_on = obj.getString("embed");
              } catch (Exception e) {
                  Embed_on = "no";
              }
              try {
                  https = obj.getString("https");
              } catch (Exception e) {
                  https = "no";
              }
              try {
                  RefMethode = obj.getString("Referer");
              } catch (Exception e) {
                  // "0" is a sentinel. In initializePlayer it matches neither "no", "id" nor an
                  // http value, so playback gets no fixed Referer and autoheader is turned on.
                  RefMethode = "0";
              }
              try {
                  replacement = obj.getString("replacement");
              } catch (Exception e) {
                  replacement = "";
              }


              try {
                  if (MethodString==null) MethodString="";
                  // replacement has the form "#str1#A#str2#B#str3#C#str4#...": every A in the URL
                  // becomes B, then every C is removed. Example: "#str1#/v/#str2#/e/#str3#?x=1"
                  // turns ".../v/abc?x=1" into ".../e/abc". If #str2# or #str3# is missing, the
                  // substring call throws, the empty catch swallows it and the URL stays as it
                  // was.
                  if (replacement != null && !replacement.isEmpty() && replacement.contains("#str1#")) {
                      String str1 = replacement.substring(replacement.indexOf("#str1#")+6, replacement.indexOf("#str2#"));
                      String str2 = replacement.substring(replacement.indexOf("#str2#")+6, replacement.indexOf("#str3#"));
                      String str3 = replacement.substring(replacement.indexOf("#str3#")+6);
                      if (str3.contains("#str4#")) str3 = str3.substring(0,str3.indexOf("#str4#"));

                      if (VideoUrl.contains(str1)) {
                          VideoUrl = VideoUrl.replace(str1, str2);
                      }

                      if (!str3.isEmpty() && VideoUrl.contains(str3)) {
                          VideoUrl = VideoUrl.replace(str3, "");
                      }
                  }
              } catch (Exception ignored) {}
              // On a try-again launch the embed text is kept. Otherwise the "embed" value is
              // removed from the URL; "1" acts as a flag and the default "no" means none, so
              // neither is ever removed.
              if (!Constant.TRYAGAIN && !Embed_on.equals("1") && !Embed_on.equals("no") && VideoUrl.contains(Embed_on)) {
                  VideoUrl = VideoUrl.replace(Embed_on, "");
              }
              if ("yes".equals(https) && VideoUrl != null && VideoUrl.startsWith("http://")) {
                  VideoUrl = VideoUrl.replace("http://", "https://");
              }
              // Runs after all rewrites so that extraction loads the final URL. VideoUrl is now
              // what setupServersList and the switch logic compare against server urls.
              myTaskWebServer(VideoUrl);
          } else {
              isErrorMethode = true;
              error_faild();
          }
      } catch (JSONException e) {
          e.printStackTrace();
          isErrorMethode = true;
          error_faild();
      } catch (Exception e) {
          e.printStackTrace();
          isErrorMethode = true;
          error_faild();
      }
  }
  /**
   * Hands the current episode, category, URL, locale, server name and version to PlayerDialogs,
   * which reports a removed video.
   */
  private void error_delete(){
    PlayerDialogs.reportDeletedVideo(this, progressBar, please, eps, cat, VideoUrl, locale1, serverName, app_version, mFirebaseAnalytics);
    return;
  }
/**
 * Handles a hardware BACK on ACTION_DOWN with the same priority as the back callback: a visible
 * switching overlay is hidden and auto-switching cancelled, otherwise an open sheet is closed.
 * Returning true consumes the key, so the press never reaches the back dispatcher and cannot also
 * close the player.
 */
@Override public boolean dispatchKeyEvent(KeyEvent event) {
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
          if (overlayController != null && overlayController.isShowing()) {
              isAutoSwitching = false;
              overlayController.hide();
              return true;
          }
          if (isSheetOpen) {
              closeSheet();
              return true;
          }
      }
    return super.dispatchKeyEvent(event);
    }

  @Override
  @SuppressLint("NewApi")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      // A false result closes the player before any view is built. An exception thrown by the
      // check is ignored and startup goes on.
      if (!OkGoValid.isAppSignedWithOriginalKey(getPackageManager(), getPackageName())) {
        finish();
        return;
      }
    } catch (Exception ignored) {}
    try {
      forcePortrait = getIntent().getBooleanExtra("force_portrait", false);
    } catch (Exception e) {
      forcePortrait = false;
    }
    try {
      isReverseLandscape = getIntent().getBooleanExtra(EXTRA_REVERSE_LANDSCAPE, false);
    } catch (Exception e) {
      isReverseLandscape = false;
    }
    // Orientation is chosen before setContentView. The reverse-landscape extra is written back by
    // the reverse button, so relaunches keep the side the user chose.
    if (forcePortrait) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(isReverseLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    setContentView(R.layout.pro_player_activity);
    AppUtils.applyImmersiveMode(this);
    // main_link is the API base for episode loading and the prefix of the watched-episode
    // preference key.
    main_link = Main0Activity.baseUrl;
    initViews();
    initSheetViews();
    loadIntentData();
    clearStaticStateIfSessionChanged();
    setupPlayer();
    setupClickListeners();
    setupGlobalPrefs();
    setupOverlayController();
    setupSheet();
    setupInterstitial();
    startPlaybackFlow();
    // Registered last so that every field it reads already exists. It handles the back gesture and
    // back button presses that dispatchKeyEvent did not consume.
    getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        try {
          if (overlayController != null && overlayController.isShowing()) {
            isAutoSwitching = false;
            overlayController.hide();
            return;
          }
          if (isSheetOpen) {
            closeSheet();
            return;
          }
          // In web mode with ads on, a loaded but unshown interstitial makes back set
          // closePlayerWhenExitAdShows and show the ad. The ad callbacks in setupInterstitial finish the
          // activity once that flag is set.
          if (isViewWebMode && !noAds) {
            // Setting this first stops deferred retries, server switches and the failure dialog
            // from acting on an activity that is about to close.
            isFinishingByUser = true;
            if (mInterstitialAd != null && !showAds) {
              closePlayerWhenExitAdShows = true;
              showInterstitial();
              return;
            }
            setEnabled(false);
            finish();
            return;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Turning this callback off before re-dispatching hands the event to the next handler,
        // which by default finishes the activity. While the callback is enabled, re-dispatching
        // would only call it again.
        isFinishingByUser = true;
        setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
      }
    });
  }

  private SharedPreferences sharedPreferences;
  private ImageView fwd, rew, back_button, play_pause_Button, Speed;
  private ImageView setting, resize, pinp, cast;
  private ImageView reverse;
  private ImageView upd_vid;
public static String refrer="no";
  private String locale1, app_version;
  /**
   * Failure handling runs in three steps. Without an alternative server or a restart it opens a
   * failure dialog, and errorfaild_on then stays false so later errors do not stack more dialogs.
   * While stopped, the call is only recorded and onResume runs it again.
   */
  private void error_faild() {
    if (!errorfaild_on || isFinishing() || isFinishingByUser) return;
    if (activityStopped) {
      pendingErrorAfterResume = true;
      return;
    }
    pendingErrorAfterResume = false;

    // حاول السيرفرات البديلة قبل إظهار رسالة الخطأ
    if (trySwitchToNextUntriedServer()) {
      return; // تم الانتقال لسيرفر بديل - لا نظهر رسالة خطأ
    }

    // The dialog shows when try-again is off, when there is no URL, or when this URL already had
    // its one restart. lastTryAgainUrl is static and survives the relaunch. Example: the first
    // failure of URL X relaunches and stores X, a second failure of X opens the dialog, and a
    // successful start in markPlayerAsReady clears the stored URL.
    if (!Constant.TRYAGAIN
        || VideoUrl == null
        || VideoUrl.equals(lastTryAgainUrl)) {
      errorfaild_on = false;
      try { progressBar.setVisibility(View.GONE); } catch (Exception ignored) {}
      alertDialog_faild = PlayerDialogs.showFailureDialog(
          this,
          progressBar,
          please,
          new PlayerDialogs.FailureListener() {
            @Override
            public void onRetry() {
              // Ignored while stopped or closing, so a late tap cannot relaunch a player that is
              // going away. errorfaild_on is re-armed before the relaunch.
              if (activityStopped || isFinishing() || isFinishingByUser) return;
              errorfaild_on = true;
              Intent intent = getIntent();
              // FLAG_ACTIVITY_NO_ANIMATION together with overridePendingTransition(0, 0) on both
              // sides of the restart makes the relaunch look like an in-place reload. The same
              // pattern appears in every relaunch in this class.
              intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
              finish();
              overridePendingTransition(0, 0);
              startActivity(intent);
              overridePendingTransition(0, 0);
            }

            @Override
            public void onCancel() {
              isFinishingByUser = true;
              finish();
            }

            @Override
            public void onSendReport() {
              try {
                // With chat turned on and a real prefix, the report is a single underscore-joined
                // string of prefix, episode, category, URL and locale. Otherwise a plain-text
                // share chooser carries the report body that episodeReporter builds from the
                // session it recorded.
                if (AppConfig.chatEnabled && !AppConfig.reportPrefix.equals("no")) {
                  JsonUtils.open_cht_pr(Pro_PlayerActivity.this, AppConfig.reportPrefix + eps + "_" + cat + "_" + VideoUrl + "_" + locale1);
                } else {
                  Intent sendIntent = new Intent(Intent.ACTION_SEND);
                  sendIntent.setType("text/plain");
                  sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
                  sendIntent.putExtra(
                      Intent.EXTRA_SUBJECT,
                      "تقرير مشكلة - " + AppUtils.nullToEmpty(cat)
                  );
                  sendIntent.putExtra(
                      Intent.EXTRA_TEXT,
                      episodeReporter.buildReport(
                          eps,
                          cat,
                          vid_id,
                          section,
                          cat_id,
                          locale1,
                          app_version
                      )
                  );
                  startActivity(Intent.createChooser(sendIntent, "ارسال تقرير المشكلة"));
                  finish();
                }
              } catch (Exception exception) {
                exception.printStackTrace();
              }
            }
          }
      );
      return;
    }

    // Remembered before the relaunch so that the next failure of this same URL takes the dialog
    // branch. ErrorRestart is also what onDestroy checks before its own restart.
    lastTryAgainUrl = VideoUrl;
    ErrorRestart = true;

    Intent intent = getIntent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    finish();
    overridePendingTransition(0, 0);
    startActivity(intent);
    overridePendingTransition(0, 0);
  }

  /**
   * Called when the external casting app is missing or cannot take the intent.
   */
  private void install_cast() {
    alertDialog_faild = PlayerDialogs.showInstallCastDialog(this);
    return;
  }

  private FirebaseAnalytics mFirebaseAnalytics;
  private String FullNameServer;
  private String serverName;
  private String serverId;
  private Intent intent2;
  private String id;
  private String vid_id;
  private String cat;

    /**
     * Portrait mode also sets the player to repeat one item and hides the reverse-orientation
     * button.
     */
    boolean forcePortrait = false;

  private String eps;

  /**
   * These defaults only matter when tasksmanifest never runs, for example on direct links.
   * RefMethode "0" then makes initializePlayer send no fixed Referer and turn on autoheader.
   */
  private String MethodString, DownloadOn, Embed_on, https, RefMethode = "0", replacement, decode = "";

  /**
   * Set by the isLive extra or by vid_id "0". Live playback skips score sorting, saved positions
   * and retries before the stream is ready, and it switches servers round-robin.
   */
  boolean isLive = false;
private String userAgent;
private String ref;
  private RecyclerView sheet_servers_recycler;

  private ServerScoringManager scoringManager;
  private final EpisodeReporter episodeReporter = new EpisodeReporter();
  private final List<String> smartUrlAlternatives = new ArrayList<>();
  /**
   * Taken when initializePlayer starts and passed with the host to recordSuccess, which lets the
   * scoring manager see the startup time. scoreRecordedThisSession makes that happen once per
   * initializePlayer call.
   */
  private long playbackStartTimeMs = 0;
  private boolean scoreRecordedThisSession = false;
  /**
   * HTTP status of the last player error, 0 when there was none. A 403, 404 or 410 before the
   * first ready state means no retries and an immediate switch.
   */
  private int lastHttpCode = 0;

  // =================================================================
  // باراميترات الحلقة الكاملة (السيرفرات لكل حلقات القسم + المكان)
  // =================================================================
  private ArrayList<ArrayList<ServerItem>> allEpisodesServers = new ArrayList<>();
  private int currentPosition = 0;
  private String currentVideoName = "";

  /**
   * A position of 0 means that neighbour does not exist; goToEpisode refuses targets <= 0 even
   * when the has-flag is set.
   */
  private int prevPosition = 0;
  private String prevVideoName = "";
  private int nextPosition = 0;
  private String nextVideoName = "";
  /**
   * Stays true from the load request until success, error or exception, so repeated taps cannot
   * start parallel episode loads.
   */
  private boolean isLoadingEpisode = false;

  /**
   * A value of 0 or more replaces the saved resume position; initializePlayer seeks only when it
   * is above 0 and the item is not live.
   */
  private long switchResumeMs = -1; // سيرفر: الاستكمال من نفس المكان
  private boolean isServerSwitchLaunch = false; // تمييز launch السيرفر عن launch الحلقة

  /**
   * This travels as the "AD_SHOWN" extra on server switches and retries, and openLoadedEpisode
   * removes it, so only a new episode can show an interstitial again.
   */
  private boolean adAlreadyShownThisEpisode = false; // منع إظهار الإعلان أكثر من مرة لنفس الحلقة

private boolean isMov = false;
  private String type = "";
  private int num_int = 0;
  private String ingo_key = "";
  private String section = "";
  private String target_int = "";
/**
 * Key for the saved playback position, built in loadIntentData as vid_id + "_" + eps + "_" + cat,
 * for example "12_3_X". releasePlayer writes it and the resume logic reads it.
 */
private String saveVidSharePref;
  private boolean   firstPlay = true;
  private boolean   EndPlayVid = false;
  private boolean   showDialogResume = false;
  private Boolean onplay = false;
  private boolean   isReady = false;
  private long getCurrentClose = 0;
  private int retryCount = 0;
  /**
   * Only changed to 0 for live content; the retry limits actually used come from
   * handleTransientError.
   */
  int MAX_RETRY = 2;
  /**
   * VideoUrl starts as the cleaned id and may be rewritten by tasksmanifest. Server matching,
   * tried-host tracking and reports all use the current value.
   */
  private String idWithEmbed = "", VideoUrl;
  /**
   * serverMethod is the raw text that holds one JSON object per server name. servers_ok is only
   * passed to EpisodeLoader.
   */
  private String serverMethod, servers_ok="";
  private int cat_id = 0;
  private boolean isErrorMethode = false;
  private boolean vidIsDirect = false;
private boolean autoheader=false;
  private boolean webState = false;
  /**
   * Checked inside the extraction callbacks posted to mainHandler, so a link or timeout that
   * arrives after destroyWebViewSafely is dropped.
   */
  private volatile boolean isWebViewDestroyed = false;
  private boolean   isLoadAd = false;
  /**
   * Forced true for the "Quran" category in loadIntentData; setupInterstitial and the back
   * callback both skip ads when it is set.
   */
  private boolean   noAds = false;
  private boolean   intertestAd = false;
  private FrameLayout btn_open_sheet;
  private TextView btn_open_sheet_badge, btn_open_sheet_text;
  private FrameLayout sheet_overlay;
  private LinearLayout sheet_container;
  private View sheet_handle;
  private TextView sheet_current_episode, sheet_servers_count;

  private LinearLayout btn_prev_episode, btn_next_episode;
  private InterstitialAd mInterstitialAd;
  private AdsLoader adsLoader;
  private String idCut;
  private TextView please;
  private Uri pResult;
  private FrameLayout switching_overlay;
  private TextView switching_title;
  private TextView switching_message;
  private TextView switching_btn_cancel, switching_btn_manual;
  /**
   * True while the web page itself is the player (the %viewweb% or %youtube% methods). It keeps
   * the sheet button hidden, makes onTimeout do nothing, and sends back through the exit-ad path.
   */
  private volatile boolean isViewWebMode = false;
  /**
   * Becomes true once an interstitial has been shown, and starts out equal to
   * adAlreadyShownThisEpisode, so showInterstitial shows at most one ad per episode.
   */
  private boolean showAds = false;

  private WebExtractionClient webExtractionClient;
  /**
   * Shared by the extraction client, MediaSourceBuilder and castDirectVideo, so headers captured
   * while extracting are sent again on playback and on casting.
   */
  private final HeadersStore headersStore = new HeadersStore();
  private WebView webView;
  private ProgressBar progressBar;
  private PlayerView playerView;
  private ExoPlayer player;
  private DefaultTrackSelector trackSelector;
  private DefaultTrackSelector.Parameters trackSelectorParameters;
  private QualityManager qualityManager;

  /**
   * isSheetOpen is cleared before the animation, so calls during the slide do nothing. The overlay
   * is set to GONE only in the end action, which keeps the fade visible and then stops the
   * invisible overlay from catching touches.
   */
  private void closeSheet() {
    if (!isSheetOpen) return;
    isSheetOpen = false;
    sheet_container.animate().translationY(sheet_container.getHeight())
        .setDuration(250)
        .setInterpolator(new AccelerateDecelerateInterpolator())
        .start();
    sheet_overlay.animate().alpha(0f).setDuration(250)
        .withEndAction(() -> sheet_overlay.setVisibility(View.GONE))
        .start();
  }

  /**
   * The watched key joins main_link, section, the integer form of vid_id and eps with " - "
   * separators. vid_id "0" (live or direct content) and an empty eps are never marked. Failures
   * here are ignored so the sheet still gets built.
   */
  private void setupSheet() {
    // Mark episode as watched when sheet is set up
    try {
      if (sharedPreferences != null && vid_id != null && !vid_id.equals("0") && eps != null && !eps.isEmpty()) {
        int episodeNum = AppUtils.toInt(vid_id);
        String watchedKey = main_link + section + " - " + episodeNum + " - " + eps;
        sharedPreferences.edit().putBoolean(watchedKey, true).apply();
      }
    } catch (Exception e) {
    }

    // زر الفتح
    btn_open_sheet.setOnClickListener(v -> openSheet());

    // شفافية - click to close
    sheet_overlay.setOnClickListener(v -> closeSheet());

    // الحاوية تستهلك النقرات حتى لا تصل للأوفرلاي، والسحب للأسفل يغلقها
    sheet_container.setOnClickListener(v -> { });
    // The swipe listener is attached after the empty click listener; touches go to the swipe
    // handler, and the click listener keeps taps from reaching the overlay behind, which would
    // close the sheet.
    setupSheetSwipeToClose();

    // إعداد أزرار الحلقات
    setupEpisodeNavButtons();

    // The title prefers the eps extra and falls back to the current video name; with both empty it
    // keeps the layout's text.
    if (eps != null && !eps.isEmpty()) {
      sheet_current_episode.setText(eps);
    } else if (currentVideoName != null && !currentVideoName.isEmpty()) {
      sheet_current_episode.setText(currentVideoName);
    }

    setupServersList();
  }

  /** إعداد أزرار الحلقات في الشيت */
  private void setupEpisodeNavButtons() {
    try {
      if (btn_prev_episode != null) {
        btn_prev_episode.setVisibility(hasPrevEpisode ? View.VISIBLE : View.GONE);
        btn_prev_episode.setOnClickListener(v -> goToEpisode(false));
      }
      if (btn_next_episode != null) {
        btn_next_episode.setVisibility(hasNextEpisode ? View.VISIBLE : View.GONE);
        btn_next_episode.setOnClickListener(v -> goToEpisode(true));
      }
    } catch (Exception ignored) {}
  }
  /**
   * Rebuilds serversList from the current episode's servers. For VOD, entries whose host is in the
   * static tried list move to the end and the rest are sorted by score; live keeps the received
   * order. Null entries and entries without a URL are skipped. currentServerIndex is the exact URL
   * match, or 0 when none matches.
   */
  private void setupServersList() {
    serversList.clear();

    // بناء قائمة السيرفرات المرتبة بالنقاط
    // ترتيب: السيرفرات غير المجرّبة أولاً، ثم المجرّبة في الأخير
    ArrayList<ServerItem> currentServersList = new ArrayList<>();
    if (allEpisodesServers != null
        && allEpisodesServers.size() >= 2) {
      currentServersList = allEpisodesServers.get(1);
    }

    java.util.List<ServersAdapter.ServerEntry> freshEntries = new java.util.ArrayList<>();
    java.util.List<ServersAdapter.ServerEntry> triedEntries = new java.util.ArrayList<>();

    for (ServerItem server : currentServersList) {
      if (server == null) continue;
      String serverUrl = server.getUrl();
      if (serverUrl == null || serverUrl.isEmpty()) continue;

      String serverFullName = server.getFullName();
      // Name fallback chain: full name, then name, then label, then a fixed default, so every
      // entry has something to show.
      if (serverFullName == null || serverFullName.isEmpty()) serverFullName = server.getName();
      if (serverFullName == null || serverFullName.isEmpty()) serverFullName = server.getLabel();
      if (serverFullName == null || serverFullName.isEmpty()) serverFullName = "سرفر";

      String serverPromo = server.getPromo() != null ? server.getPromo() : "";

      // The host is the key for tried-server tracking and scoring, so two URLs on the same host
      // count as one server.
      String serverHost = AppUtils.getHost(serverUrl);
      ServersAdapter.ServerEntry entry = new ServersAdapter.ServerEntry(serverFullName, serverUrl, serverPromo);
      entry.host = serverHost;
      entry.item = server;

      if (isLive) {
        // لـ LIVE: كل السيرفرات في القائمة الجديدة (محايدة)
        freshEntries.add(entry);
      } else if (triedServersHostnames.contains(serverHost)) {
        // سيرفر جرّبناه قبل
        triedEntries.add(entry);
      } else {
        // سيرفر جديد (لم نجربه)
        freshEntries.add(entry);
      }
    }

    // ترتيب القائمة الجديدة بالنقاط (الأفضل أولاً) - فقط لـ VOD
    if (!isLive) {
      // Ranking is left to ServerScoringManager. It gets the host of each entry and the last host
      // that played successfully in this session.
      scoringManager.sortByScore(freshEntries, lastSuccessfulServerName, entry -> entry.host);
    }
    serversList.addAll(freshEntries);
    serversList.addAll(triedEntries);

    // تحديد السيرفر الحالي
    currentServerIndex = -1;
    if (VideoUrl != null
        && !VideoUrl.isEmpty()) {
      for (int i = 0; i
          < serversList.size(); i++) {
        if (VideoUrl.equals(serversList.get(i).url)) {
          currentServerIndex = i;
          break;
        }
      }
    }
    if (currentServerIndex < 0) {
      currentServerIndex = 0;
    }

    updateSheetServersUI();
  }
  /**
   * The sheet button shows when there is more than one server or any neighbouring episode, and its
   * label says which of the two it holds. The badge and the servers section appear only with
   * multiple servers. The adapter is built once; later calls only move the selection and refresh
   * the list.
   */
  private void updateSheetServersUI() {
    int serversCount = serversList.size();

    // أظهر الزر مع الـ BottomSheet لو فيه سيرفرات متعددة أو أزرار حلقات
    boolean hasMultipleServers = serversCount
        > 1;
    boolean hasEpisodes = hasPrevEpisode
        || hasNextEpisode;
    sheetButtonAvailable = hasMultipleServers || hasEpisodes;

    if (!sheetButtonAvailable) {
      if (btn_open_sheet != null) btn_open_sheet.setVisibility(View.GONE);
    } else {
      // عدّل نص الزر بشكل ديناميكي
      if (btn_open_sheet_text != null) {
        if (hasMultipleServers && hasEpisodes) {
          btn_open_sheet_text.setText("الحلقات والسرفرات");
        } else if (hasMultipleServers) {
          btn_open_sheet_text.setText("السرفرات");
        } else {
          btn_open_sheet_text.setText("الحلقات");
        }
      }
      // لا نُظهر الزر في وضع الويب
      if (btn_open_sheet != null && !isViewWebMode) {
        btn_open_sheet.setVisibility(View.VISIBLE);
      }
    }

    // نص العداد
    btn_open_sheet_badge.setText(String.valueOf(serversCount));
    sheet_servers_count.setText("(" + serversCount
        + ")");

    // أظهر/خفي الـ badge
    btn_open_sheet_badge.setVisibility(hasMultipleServers ? View.VISIBLE : View.GONE);

    // أظهر/خفي قسم سيرفرات
    try {
      // The count text's parent view serves as the servers section header and is hidden together
      // with the list when there is only one server.
      View serversLabel = (View) sheet_servers_count.getParent();
      if (hasMultipleServers) {
        serversLabel.setVisibility(View.VISIBLE);
        sheet_servers_recycler.setVisibility(View.VISIBLE);
      } else {
        serversLabel.setVisibility(View.GONE);
        sheet_servers_recycler.setVisibility(View.GONE);
      }
    } catch (Exception ignored) {}

    if (serversAdapter == null) {
      // A tap closes the sheet and calls switchToServer, which relaunches the activity; the
      // adapter's selection is not changed here.
      serversAdapter = new ServersAdapter(serversList, (server, position) -> {
        closeSheet();
        switchToServer(server);
      });

      serversAdapter.setSelectedIndex(currentServerIndex);

      LinearLayoutManager layoutManager = new LinearLayoutManager(
          this, LinearLayoutManager.HORIZONTAL, false);
      // With a horizontal layout, reverse order puts item 0, the best-ranked server, at the right
      // edge.
      layoutManager.setReverseLayout(true); // RTL - السيرفرات تظهر من اليمين
      sheet_servers_recycler.setLayoutManager(layoutManager);
      sheet_servers_recycler.setAdapter(serversAdapter);
    } else {
      serversAdapter.setSelectedIndex(currentServerIndex);
      serversAdapter.notifyDataSetChanged();
    }

    // scroll to current server
    if (currentServerIndex
        >= 0 && currentServerIndex < serversCount) {
      sheet_servers_recycler.scrollToPosition(currentServerIndex);
    }
  }
  // =============================================================
  @SuppressLint("ClickableViewAccessibility")
  private void setupSheetSwipeToClose() {
    sheet_container.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, android.view.MotionEvent event) {
        switch (event.getAction()) {
          case android.view.MotionEvent.ACTION_DOWN:
            sheetStartY = event.getRawY();
            sheetCurrentTranslation
                = sheet_container.getTranslationY();
            return true;

          case android.view.MotionEvent.ACTION_MOVE:
            float deltaY
                = event.getRawY() - sheetStartY;
            if (deltaY > 0) {
              sheet_container.setTranslationY(sheetCurrentTranslation
                  + deltaY);
            }
            return true;

          case android.view.MotionEvent.ACTION_UP:
          case android.view.MotionEvent.ACTION_CANCEL:
            float swipeDistance = event.getRawY()
                - sheetStartY;
            int sheetHeight = sheet_container.getHeight();
            if (swipeDistance > (sheetHeight * 0.3f)) {
              closeSheet();
            } else {
              sheet_container.animate().translationY(0).setDuration(200).start();
            }
            return true;
        }
        return false;
      }
    });
  }
  /**
   * Loads the neighbouring episode and relaunches into it. It stops when the activity is closing,
   * a load is running, the neighbour is missing or its position is not positive. EpisodeLoader is
   * given the API base and query parts; on success the best server URL of the episode's index-1
   * list is picked and passed to openLoadedEpisode. Every exit path resets isLoadingEpisode.
   */
  private void goToEpisode(boolean next) {
    if (activityStopped || isFinishing() || isFinishingByUser) return;
    if (isLoadingEpisode) return;
    boolean hasEpisode = next ? hasNextEpisode : hasPrevEpisode;
    if (!hasEpisode) {
      toastEpisode(next);
      return;
    }
    int targetPosition = next ? nextPosition : prevPosition;
    if (targetPosition <= 0) {
      try {
        Toast.makeText(this, "تعذّر فتح الحلقة", Toast.LENGTH_SHORT).show();
      } catch (Exception ignored) {}
      return;
    }

    isLoadingEpisode = true;
    try { Toast.makeText(this, "جاري فتح الحلقة...", Toast.LENGTH_SHORT).show(); } catch (Exception ignored) {}
    try { closeSheet(); } catch (Exception ignored) {}

    try {
      episodeLoader.load(
          main_link,
          "v7/upd/api.php?id=",
          String.valueOf(targetPosition),
          "&cat_id=",
          cat_id,
          "&section=",
          section,
          servers_ok,
          serverMethod,
          new EpisodeLoader.Callback() {
            @Override
            public void onSuccess(EpisodeLoader.EpisodeData data) {
              isLoadingEpisode = false;
              // The loader answers asynchronously, so the activity may have started closing in the
              // meantime; then the result is dropped.
              if (isFinishing() || isFinishingByUser) return;

              ArrayList<ServerItem> servers = null;
              if (data != null
                  && data.servers != null
                  && data.servers.size() >= 2) {
                servers = data.servers.get(1);
              }
              // An empty string means no server in the loaded episode had a URL, and the player
              // stays on the current episode.
              String url = pickBestCurrentUrl(servers);
              if (url.isEmpty()) {
                try { Toast.makeText(Pro_PlayerActivity.this, "تعذّر فتح الحلقة", Toast.LENGTH_SHORT).show(); } catch (Exception ignored) {}
                return;
              }
              openLoadedEpisode(targetPosition, url, data);
            }

            @Override
            public void onError(String message) {
              isLoadingEpisode = false;
              try { Toast.makeText(Pro_PlayerActivity.this, "تعذّر فتح الحلقة", Toast.LENGTH_SHORT).show(); } catch (Exception ignored) {}
            }
          }
      );
    } catch (Exception e) {
      isLoadingEpisode = false;
      try { Toast.makeText(this, "تعذّر فتح الحلقة", Toast.LENGTH_SHORT).show(); } catch (Exception ignored) {}
    }
  }

  /**
   * Shown when the user asks for a neighbour that the intent flags say does not exist.
   */
  private void toastEpisode(boolean next) {
    try {
      Toast.makeText(
          this,
          next ? "لا توجد حلقة تالية" : "لا توجد حلقة سابقة",
          Toast.LENGTH_SHORT
      ).show();
    } catch (Exception ignored) {}
  }
/**
 * There are three ways to open the URL. %youtube% builds an iframe page and plays inside the
 * WebView with no ExoPlayer. %viewweb% keeps the page as the player but hidden until the
 * extraction client reports activity. Any other method loads the page invisibly so the extraction
 * client can report a stream URL. A %referer% marker adds a Referer header: "%referer%R%more"
 * gives "R".
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
private void myTaskWebServer(String etUrl) {
    if (MethodString != null && MethodString.contains("%youtube%")) {
      try {
        idWithEmbed = AppUtils.toYoutubeEmbedUrl(etUrl);

        isViewWebMode = true;
        isWebPlayerMode = true;
        webView = findViewById(R.id.web1);
        webView.setVisibility(View.VISIBLE);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        final String embedHtml = "<!doctype html><html><head>"
            + "<meta charset='utf-8' />"
            + "<meta name='viewport' content='width=device-width,initial-scale=1' />"
            + "<style>html,body{margin:0;height:100%;background:#000}"
            + "iframe{width:100%;height:100%;border:0}</style>"
            + "</head><body>"
            + "<iframe allow='accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture; web-share' allowfullscreen"
            + " src='" + idWithEmbed + "'>"
            + "</iframe>"
            + "</body></html>";

        // Loading with an https base URL instead of a bare data URL gives the iframe page a normal
        // web origin.
        webView.loadDataWithBaseURL("https://imo.com/", embedHtml, "text/html", "UTF-8", null);
      } catch (Exception ex) {
        error_faild();
      }
      return;
    }

    try {
      webView = findViewById(R.id.web1);

      // The WebView stays INVISIBLE until a navigation, persisting overlay, blocked download or
      // new-tab request makes showWebIfViewMode bring it to the front.
      if (MethodString.contains("%viewweb%")) {
        isViewWebMode = true;
        isWebPlayerMode = true;
        webView.setVisibility(View.INVISIBLE);
      }

      // Reset before a new client is attached, because an earlier destroy would otherwise keep
      // every callback from this extraction being dropped.
      isWebViewDestroyed = false;
      WebExtractionClient.configureSettings(this, webView.getSettings(),
          MethodString, userAgent);

      Map<String, String> headers = new HashMap<>();
      if (MethodString.contains("%referer%")) {
        try {
          String[] refSplit = MethodString.split("%referer%");
          if (refSplit.length >= 2) {
            headers.put("Referer", refSplit[1].split("%")[0]);
          }
        } catch (Exception ignored) {}
      }

      // decode and headersStore go to the client. The listener moves every result onto the main
      // thread with mainHandler before touching views or the player.
      webExtractionClient = new WebExtractionClient(
          MethodString,
          decode,
          headersStore,
          new WebExtractionClient.Listener() {

            @Override
            public void onLinkFound(
                String extractedUrl,
                String r3
            ) {
              mainHandler.post(() -> {
                if (isFinishing() || isFinishingByUser || isWebViewDestroyed) return;

                // An empty extraction result is treated as a failure with a fixed description
                // stored in dd, so the failure report and recordFailure receive it.
                if (extractedUrl
                    == null
                    || extractedUrl.isEmpty()) {
                  dd
                      = "تعذر استخراج رابط الفيديو";
                  error_faild();
                  return;
                }

                // The WebView is destroyed before playback starts, so extraction stops and no
                // later callback from this page reaches the player. When stopped, the URL is
                // parked and onResume parses it and starts the player.
                destroyWebViewSafely();
                if (activityStopped) {
                  pendingExtractedUrlAfterResume = extractedUrl;
                  return;
                }
                pResult = Uri.parse(extractedUrl);
                initializePlayer();
              });
            }

            @Override
            public void onNavigationStarted() {
              showWebIfViewMode();
            }

            @Override
            public void onOverlayPersisting() {
              showWebIfViewMode();
            }

            @Override
            public void onTimeout(
                String timeoutUrl,
                int apkCount,
                int httpCount
            ) {
              // A timeout is ignored in view-web mode, where the user watches the page itself, and
              // after the WebView is gone. While stopped it is dropped, not deferred.
              mainHandler.post(() -> {
                if (activityStopped
                    || isWebViewDestroyed
                    || isViewWebMode) return;
                error_faild();
              });
            }

            @Override
            public void onApkBlocked(
                String reason,
                String pageUrl
            ) {
              showWebIfViewMode();
            }

            @Override
            public void onTabOpenRequested() {
              showWebIfViewMode();
            }

            private void showWebIfViewMode() {
              mainHandler.post(() -> {
                if (isViewWebMode) {
                  hideEverythingAboveWebView();
                }
              });
            }
          }
      );

      webView.setWebViewClient(webExtractionClient);

      // The overload with headers is used only when a Referer was parsed; otherwise the page loads
      // with the WebView's defaults.
      if (headers.isEmpty()) {
        webView.loadUrl(VideoUrl);
      } else {
        webView.loadUrl(VideoUrl, headers);
      }

    } catch (Exception e) {
      e.printStackTrace();
      error_faild();
    }
  }

  /**
   * True while the WebView is the player. Lifecycle methods then pause and resume the page instead
   * of ExoPlayer, and destroyWebViewSafely clears it.
   */
  private boolean isWebPlayerMode = false;
  /**
   * Captured in onPause, or in showInterstitial before an ad, and read on resume so playback
   * restarts only if it was playing before.
   */
  private boolean wasPlayerPlayingBeforePause = false;
  private boolean shouldRestoreViewWebOnResume = false;
  private boolean adIsShowing = false;
  /**
   * The pending fields below are filled while activityStopped is true. onResume handles them in a
   * fixed order (server switch, extracted URL, server-method start, error, retry), and each
   * earlier one clears the later ones.
   */
  private boolean pendingRetryAfterResume = false;
  private long pendingRetryPosition = 0;
  private ServersAdapter.ServerEntry pendingServerSwitchAfterResume = null;
  private boolean pendingErrorAfterResume = false;
  private boolean pendingStartAfterServerMethodLoad = false;
  private String pendingExtractedUrlAfterResume = null;
  private volatile boolean isLoadingForNavigation = false;
  private boolean navigationIsForward = true;

  /**
   * Makes the web page the visible player: sets view-web mode, brings the WebView to the front,
   * and hides the spinner, message, refresh button, sheet and switching overlay. Every step has
   * its own try, so one missing view does not stop the rest.
   */
  private void hideEverythingAboveWebView() {
    isViewWebMode = true;

    // 1) نظهر الويب نفسه
    try {
      if (webView != null
          && !isWebViewDestroyed) {
        webView.setVisibility(View.VISIBLE);
        webView.bringToFront();
        webView.requestFocus();
      }
    } catch (Exception ignored) {}

    // 2) نخفي مؤشر التحميل والرسالة وزر التحديث
    try { progressBar.setVisibility(View.GONE); } catch (Exception ignored) {}
    try { please.setVisibility(View.GONE); } catch (Exception ignored) {}
    try { upd_vid.setVisibility(View.GONE); } catch (Exception ignored) {}

    // 3) نخفي زر الشيت + نقفل الشيت المفتوح إن وجد
    try {
      if (btn_open_sheet != null) btn_open_sheet.setVisibility(View.GONE);
    } catch (Exception ignored) {}
    try {
      if (isSheetOpen) {
        closeSheet();
      } else if (sheet_overlay != null) {
        sheet_overlay.setVisibility(View.GONE);
      }
    } catch (Exception ignored) {}

    // 4) نخفي أوفرلاي "جاري التبديل"
    try {
      isAutoSwitching = false;
      if (overlayController != null) overlayController.hide();
      if (switching_overlay != null) switching_overlay.setVisibility(View.GONE);
    } catch (Exception ignored) {}
  }

  /**
   * Safe to call more than once because the flag returns early. It stops the extraction client
   * first so no more links are reported, then blanks and clears the page before WebViewCleaner
   * destroys it. Resetting the web-mode flags afterwards makes the lifecycle methods and back
   * handling treat ExoPlayer as the player again.
   */
  private void destroyWebViewSafely() {
    if (isWebViewDestroyed) return;
    try {
      if (webExtractionClient != null) webExtractionClient.stop();
    } catch (Exception ignored) {}
    try {
      if (webView != null) {
        webView.onPause();
        webView.stopLoading();
        webView.loadUrl("about:blank");
        webView.clearHistory();
      }
    } catch (Exception ignored) {}
    WebViewCleaner.destroy(webView);
    webView = null;
    webExtractionClient = null;
    isWebViewDestroyed = true;
    isViewWebMode = false;
    isWebPlayerMode = false;
    shouldRestoreViewWebOnResume = false;
  }

  /** إزالة موضع التشغيل المحفوظ */
  private void clearStartPosition() {
    try {
      if (sharedPreferences != null
          && saveVidSharePref != null) {
        sharedPreferences.edit().remove(saveVidSharePref).apply();
      }
    } catch (Exception ignored) {}
  }

  /**
   * Shows or hides the title and back button together with the controller; each view is checked
   * for null on its own.
   */
  private void showTopControl(boolean visible) {
    try { if (ExoTitle != null) ExoTitle.setVisibility(visible ? View.VISIBLE : View.GONE); } catch (Exception ignored) {}
    try { if (back_button != null) back_button.setVisibility(visible ?View.VISIBLE: View.GONE); } catch (Exception ignored) {}
  }

  private void showControls() {
    if (playerView != null) {
      playerView.setUseController(true);
      playerView.showController();
    }
    showTopControl(true);
  }

  /**
   * Chooses a start position in priority order: live items (vid_id "0") start at 0 with no dialog,
   * a server-switch resume point wins next, and otherwise the saved position is used, with the
   * resume dialog enabled only above 5000 ms.
   */
  private void updateStartPosition() {
    try {
      if (vid_id != null && vid_id.equals("0")) {
        showDialogResume = false;
        getCurrentClose = 0;
        return;
      }
      if (switchResumeMs >= 0) {
        showDialogResume = false;
        getCurrentClose = switchResumeMs;
        return;
      }
      if (sharedPreferences != null && saveVidSharePref != null) {
        long savedPosition = sharedPreferences.getLong(saveVidSharePref, 0);
        if (savedPosition > 5000) {
          showDialogResume = true;
        }
        getCurrentClose = savedPosition;
      }
    } catch (Exception ignored) {}
  }

  private void releaseAdsLoader() {
  }

  private TextView ExoTitle;

  /**
   * Describes the latest failure and is overwritten on every classified player error or extraction
   * failure; trySwitchToNextUntriedServer passes it to recordFailure.
   */
  private String dd = " مشكلة غير محددة ";
  /**
   * errorfaild_on turns false once the failure dialog is shown, so error_faild stops acting.
   * ErrorRestart asks onDestroy to relaunch the same intent.
   */
  private boolean errorfaild_on = true, ErrorRestart = false;
  private boolean   isFinishingByUser = false;
  /**
   * Marks the time between onStop and onStart. It is volatile because posted callbacks read it to
   * decide whether to act now or park the work in a pending field.
   */
  private volatile boolean activityStopped = false;
  private boolean exitAfterInterstitial = false;
  private boolean closePlayerWhenExitAdShows = false;
  /**
   * Set before enterPictureInPictureMode so onPause, which runs during the transition, does not
   * pause playback. It is cleared when the mode change arrives or when entering fails.
   */
  private boolean enteringPictureInPicture = false;

  /**
   * Resumes ExoPlayer only when onStop paused it, and only restarts playback if it was playing
   * before. Pending work and web-player mode are left to onResume.
   */
  @Override
  protected void onStart() {
    super.onStart();

    activityStopped = false;

    // ما نكملش لو في وضعية انتظار (سيرفر/رابط/خطأ) - onResume يتكفل بها
    if (pendingServerSwitchAfterResume != null
        || pendingExtractedUrlAfterResume != null
        || pendingStartAfterServerMethodLoad
        || pendingErrorAfterResume
        || pendingRetryAfterResume) return;

    // في وضع مشغّل الويب لا نستأنف ExoPlayer
    if (isWebPlayerMode) return;

    if (player != null && pausedInOnStop) {
      try {
        if (playerView != null) {
          playerView.onResume();
        }
        if (wasPlayerPlayingBeforePause) player.setPlayWhenReady(true);
        pausedInOnStop = false;
      } catch (Exception e) {
      }
    }
  }

  private boolean pausedInOnStop = false;

  /**
   * Reapplies immersive mode, then replays at most one deferred action. A parked server switch
   * goes first and clears the other pending fields, because the relaunch replaces them. A parked
   * retry seeks back when the player was ready, or prepares again when it was not.
   */
  @Override
  protected void onResume() {
    super.onResume();

    AppUtils.applyImmersiveMode(this);

    // استكمال العمليات المعلّقة بعد العودة
    if (pendingServerSwitchAfterResume != null) {
      ServersAdapter.ServerEntry target = pendingServerSwitchAfterResume;
      pendingServerSwitchAfterResume = null;
      pendingExtractedUrlAfterResume = null;
      pendingStartAfterServerMethodLoad = false;
      pendingErrorAfterResume = false;
      pendingRetryAfterResume = false;
      switchToServer(target);
      return;
    }
    if (pendingExtractedUrlAfterResume != null) {
      String pendingUrl = pendingExtractedUrlAfterResume;
      pendingExtractedUrlAfterResume = null;
      pendingStartAfterServerMethodLoad = false;
      pendingErrorAfterResume = false;
      pendingRetryAfterResume = false;
      pendingRetryPosition = 0;
      try {
        pResult = Uri.parse(pendingUrl);
        isErrorMethode = false;
        initializePlayer();
      } catch (Exception e) {
        dd = "فشل تشغيل الرابط المستخرج بعد العودة";
        error_faild();
      }
      return;
    }
    if (pendingStartAfterServerMethodLoad) {
      pendingStartAfterServerMethodLoad = false;
      pendingErrorAfterResume = false;
      pendingRetryAfterResume = false;
      tasksmanifest();
      return;
    }
    if (pendingErrorAfterResume) {
      pendingErrorAfterResume = false;
      pendingRetryAfterResume = false;
      error_faild();
      return;
    }
    // A retry and the web-player resume below cannot both run, since one needs web-player mode off
    // and the other needs it on.
    if (pendingRetryAfterResume && !isWebPlayerMode) {
      pendingRetryAfterResume = false;
      try {
        if (player != null) {
          if (isReady) {
            player.setPlayWhenReady(false);
            player.seekTo(Math.max(pendingRetryPosition, 0));
            player.setPlayWhenReady(true);
          } else {
            player.prepare();
            player.setPlayWhenReady(true);
          }
        }
      } catch (Exception e) {
        error_faild();
      }
    }

    // استئناف مشغّل الويب
    if (isWebPlayerMode
        && webView != null
        && !isWebViewDestroyed) {
      try {
        // Only set when onPause paused the page. JS_PLAY_MEDIA calls play() on the page's media
        // elements after the WebView resumes.
        if (shouldRestoreViewWebOnResume) {
          shouldRestoreViewWebOnResume = false;
          webView.onResume();
          webView.setVisibility(View.VISIBLE);
          webView.bringToFront();
          webView.requestFocus();
webView.evaluateJavascript(JS_PLAY_MEDIA, null);
        }
      } catch (Exception ignored) {}
    }
  }

  /**
   * Picture-in-picture counts as still visible, so nothing is paused while in it. Otherwise the
   * player pauses and activityStopped makes callbacks defer. pausedInOnStop tells onStart to
   * resume later. ErrorRestart is cleared unless the activity is finishing, so a system teardown
   * does not relaunch it.
   */
  @Override
  protected void onStop() {
    super.onStop();
boolean inPip=false;
if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
  try {
    inPip = isInPictureInPictureMode();
  } catch (Exception ignored) {}
}
if (!inPip) {
  activityStopped = true;
  if (player != null) {
    try {
      pausedInOnStop = true;
      player.pause();
      player.setPlayWhenReady(false);
    } catch (Exception e) {
      // ignore player pause errors
    }
  }
  if (playerView != null) {
    try {
      playerView.onPause();
    } catch (Exception e) {
    }
  }
  if (!isFinishing()) {
    ErrorRestart = false;
  }
}

  }

  // مؤقتات Handler - تُلغى عند التدمير
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private SwitchingOverlay overlayController;
  private final Handler handler = new Handler(Looper.getMainLooper());

/**
 * The new intent becomes getIntent, so the next relaunch (retry, switch, refresh) copies these
 * extras instead of the old ones.
 */
@Override protected void onNewIntent(Intent intent){
  super.onNewIntent(intent);
  setIntent(intent);
}

/**
 * Posted callbacks are cleared and pending work dropped before teardown. The WebView goes before
 * the player, and releasePlayer saves the position. A relaunch happens only when an error asked
 * for it, the user did not close the player, and the activity was not stopped.
 */
@Override
  protected void onDestroy() {
    super.onDestroy();


try { handler.removeCallbacksAndMessages(null); mainHandler.removeCallbacksAndMessages(null); } catch (Exception ignored) {}
    pendingRetryAfterResume = false;
    pendingRetryPosition = 0;
    pendingServerSwitchAfterResume = null;
    pendingErrorAfterResume = false;
    pendingStartAfterServerMethodLoad = false;
    pendingExtractedUrlAfterResume = null;
    try { episodeLoader.cancel(); } catch (Exception ignored) {}
    try { headersStore.clear(); } catch (Exception ignored) {}

    destroyWebViewSafely();
    releasePlayer();

    // restart if an error requested it and the user didn't close the player
    if (ErrorRestart && !isFinishingByUser && !activityStopped) {
      try {
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
      } catch (Exception ignored) {}
    }

    // Dismiss old dialogs to prevent window leaks
    try {
      if (alertDialog_faild != null && alertDialog_faild.isShowing()) {
        alertDialog_faild.dismiss();
      }
    } catch (Exception ignored) {}
  }

  /**
   * Saves the position on release for items whose vid_id is not "0". Positions up to 5000 ms
   * remove the key instead. Example: 3200 ms clears it so the next open starts at 0; 65000 ms is
   * saved and offered in the resume dialog. The track selector's parameters are kept in
   * trackSelectorParameters.
   */
  private void releasePlayer() {
    if (player != null) {
      try {
        if ((vid_id == null || !vid_id.equals("0")) && saveVidSharePref != null && sharedPreferences != null) {
          long position = player.getCurrentPosition();
          if (position > 5000) {
            sharedPreferences.edit().putLong(saveVidSharePref, position).apply();
          } else {
            sharedPreferences.edit().remove(saveVidSharePref).apply();
          }
        }
      } catch (Exception ignored) {}
      try {
        player.release();
      } catch (Exception ignored) {}
      player = null;
    }
    if (trackSelector != null) {
      try {
        trackSelectorParameters = trackSelector.getParameters();
      } catch (Exception ignored) {}
      trackSelector = null;
    }
    releaseAdsLoader();
  }

  /**
   * Does nothing in picture-in-picture, including while entering it. Otherwise it pauses ExoPlayer
   * and a web-player page. While an ad is showing, the playing state captured by showInterstitial
   * is kept, because the player is already paused by then and would read as stopped.
   */
  @Override
  protected void onPause() {
    super.onPause();

    // أثناء PIP لا نوقف التشغيل
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      try {
        if (enteringPictureInPicture || isInPictureInPictureMode()) {
          return;
        }
      } catch (Exception ignored) {}
    }

    if (player != null) {
      try {
        if (!adIsShowing) {
          wasPlayerPlayingBeforePause = player.getPlayWhenReady();
        }
        player.pause();
        player.setPlayWhenReady(false);
      } catch (Exception e) {
      }
    }
    if (playerView != null) {
      try {
        playerView.onPause();
      } catch (Exception e) {
      }
    }
    // إيقاف مشغّل الويب مؤقتاً
    try {
      if (webView != null && isWebPlayerMode) {
        webView.onPause();
        shouldRestoreViewWebOnResume = true;
      }
    } catch (Exception ignored) {}

    // When closing, the WebView is torn down here instead of waiting for onDestroy, so the page
    // stops as soon as the player leaves the screen.
    if (isFinishing() || isFinishingByUser) {
      try { destroyWebViewSafely(); } catch (Exception ignored) {}
    }
  }

  @Override
  public void onPictureInPictureModeChanged(
      boolean isInPictureInPictureMode,
      Configuration newConfig
  ) {
    super.onPictureInPictureModeChanged(
        isInPictureInPictureMode,
        newConfig
    );

    // The transition is over whichever way it went. In PiP the controller is hidden and ExoPlayer
    // keeps playing; on return the player view resumes.
    enteringPictureInPicture = false;

    try {
      if (isInPictureInPictureMode) {
        if (playerView != null) {
          playerView.hideController();
        }
        if (!isWebPlayerMode && player != null) {
          player.setPlayWhenReady(true);
        }
      } else if (playerView != null && !isWebPlayerMode) {
        playerView.onResume();
      }
    } catch (Exception ignored) {}
  }

  /**
   * Called when an interstitial fails to show. A live web player resumes its page and plays its
   * media; otherwise ExoPlayer resumes only if it was playing before the ad. Nothing happens while
   * stopped or finishing.
   */
  private void resumePlaybackAfterAd() {
    adIsShowing = false;
    try {
      if (activityStopped || isFinishing()) return;
      if (isWebPlayerMode && webView != null && !isWebViewDestroyed) {
        shouldRestoreViewWebOnResume = false;
        webView.onResume();
        webView.setVisibility(View.VISIBLE);
        webView.bringToFront();
        webView.requestFocus();
        webView.evaluateJavascript(JS_PLAY_MEDIA, null);
        return;
      }
      if (player != null) {
        if (playerView != null) {
          try {
            playerView.onResume();
          } catch (Exception ignored) {}
        }
        if (wasPlayerPlayingBeforePause) {
          player.setPlayWhenReady(true);
        }
        pausedInOnStop = false;
      }
    } catch (Exception ignored) {}
  }

  /**
   * Loads one interstitial unless ads are off or one was already shown for this episode. If
   * showing fails, playback resumes, unless the user was exiting, in which case the activity
   * finishes. Once the ad shows, the episode is marked, and if back requested the exit ad the
   * activity finishes right away, leaving the ad on screen.
   */
  private void setupInterstitial() {
    if (noAds || adAlreadyShownThisEpisode) return;
    try {
      AdRequest adRequest = GoogleAdsHelper.getAdRequest(this);
      InterstitialAd.load(this, Constant.DIDN, adRequest, new InterstitialAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
          mInterstitialAd = null;
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
          mInterstitialAd = interstitialAd;
          isLoadAd = true;
          mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {}

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              mInterstitialAd = null;
              if (!closePlayerWhenExitAdShows && !isFinishingByUser) {
                resumePlaybackAfterAd();
                return;
              }
              closePlayerWhenExitAdShows = false;
              finish();
            }

            @Override
            public void onAdShowedFullScreenContent() {
              adAlreadyShownThisEpisode = true;
              if (closePlayerWhenExitAdShows) {
                closePlayerWhenExitAdShows = false;
                isFinishingByUser = true;
                finish();
              }
            }
          });
        }
      });
    } catch (Exception ignored) {}
  }

  /**
   * The playing state is captured before the ad, and adIsShowing is set so onPause keeps that
   * value. showAds blocks a second ad. pausedInOnStop lets onStart resume playback when the user
   * returns from the ad.
   */
  private void showInterstitial() {
    try {
      if (mInterstitialAd != null && !showAds) {
        if (player != null) {
          try {
            wasPlayerPlayingBeforePause = player.getPlayWhenReady();
          } catch (Exception ignored) {}
        }
        adIsShowing = true;
        mInterstitialAd.show(this);
        showAds = true;
        if (playerView != null) {
          pausedInOnStop = true;
          playerView.onPause();
          if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
          }
        }
      }
    } catch (Exception ignored) {}
  }

  /**
   * Sets how many retries a VOD stream gets before its first ready state. Live gets none. So do
   * dead links, decoder errors and HTTP 403/404/410. Otherwise: more than 7 servers gives 0, 5 to
   * 7 gives 1, fewer gives 2, so the more alternatives exist the sooner it switches. Example: 6
   * servers and a timeout give one retry.
   */
  private int getSmartMaxRetryBeforeReady(ErrorClassifier.ErrorType errorType) {
    int serversCount = 0;
    try {
      if (serversList != null
          && !serversList.isEmpty()) {
        serversCount
            = serversList.size();
      } else if (allEpisodesServers != null
          && allEpisodesServers.size()
          >= 2 && allEpisodesServers.get(1)
          != null) {
        serversCount
            = allEpisodesServers.get(1)
            .size();
      }
    } catch (Exception ignored) {}

    if (isLive) {
      return 0;
    }

    if (errorType == ErrorClassifier.ErrorType.HTTP_DEAD_LINK
        || errorType == ErrorClassifier.ErrorType.DECODER
        || lastHttpCode == 403
        || lastHttpCode == 404
        || lastHttpCode == 410) {
      return 0;
    }

    if (serversCount
        > 7) return 0;
    if (serversCount
        > 4) return 1;
    return 2;
  }

  /**
   * A live stream that has not started switches servers on any error except falling behind the
   * live window, which onPlayerError handles by seeking to the live edge.
   */
  private boolean shouldSwitchLiveImmediately(ErrorClassifier.ErrorType errorType) {
    if (!isLive) return false;
    if (isReady) return false;

    switch (errorType) {
      case BEHIND_LIVE_WINDOW:
        return false;
      default:
        return true;
    }
  }

  /**
   * Sets the retry limit: live gets 1 when ready and 0 before, VOD gets 5 once ready and the smart
   * limit before. A limit of 0 switches at once. At the limit, live with several servers switches
   * round-robin, live with one server offers connection options, VOD before ready switches, and
   * VOD after ready offers options. Otherwise, after 2 s, a ready player seeks back to where it
   * was and an unready one prepares again. Example: the sixth error on a ready VOD opens the
   * options.
   */
  private void handleTransientError(ErrorClassifier.ErrorType errorType) {
    int retryLimit;

    if (isLive) retryLimit = isReady ? 1 : 0;
    else if (isReady) {
      retryLimit = 5;
    } else {
      retryLimit = getSmartMaxRetryBeforeReady(errorType);
    }

    if (retryLimit
        <= 0) {
      error_faild();
      return;
    }

    // وصلنا للحد: بدّل السيرفر أو اعرض خيارات الاتصال
    if (retryCount
        >= retryLimit) {
      if (isLive
          && serversList != null
          && serversList.size()
          > 1) {
        error_faild();
        return;
      }
      if (isLive) {
        try {
          if (overlayController != null) overlayController.showConnectionOptions();
        } catch (Exception ignored) {}
        return;
      }
      if (!isReady) {
        error_faild();
        return;
      }
      try {
        if (overlayController != null) overlayController.showConnectionOptions();
      } catch (Exception ignored) {}
      return;
    }

    retryCount++;

    long pos = 0;
    try {
      if (player != null) {
        pos = Math.max(player.getCurrentPosition(), 0);
      }
    } catch (Exception ex) {
      error_faild();
      return;
    }

    // The retrying notice appears only from the third attempt on a stream that was already
    // playing, so short hiccups stay silent.
    if (isReady && retryCount >= 3) {
      try {
        if (overlayController != null) {
          overlayController.showRetrying(retryCount, retryLimit);
        }
      } catch (Exception ignored) {}
    }

    final long retryPosition = pos;
    mainHandler.postDelayed(() -> {
      try {
        if (isFinishing()
            || isFinishingByUser
            || player == null) {
          return;
        }
        // While stopped the retry is parked with its position and onResume runs it.
        if (activityStopped) {
          pendingRetryAfterResume = true;
          pendingRetryPosition = retryPosition;
          return;
        }
        if (isReady) {
          player.setPlayWhenReady(false);
          player.seekTo(retryPosition);
          player.setPlayWhenReady(true);
        } else {
          player.prepare();
          player.setPlayWhenReady(true);
        }
      } catch (Exception ex) {
        error_faild();
      }
    }, 2000);
  }

  /**
   * Builds entries like setupServersList but without moving tried hosts to the end, then returns
   * the URL of the top-scored entry. If scoring throws, the list keeps its original order. Any
   * other exception falls back to the first non-empty URL. Returns "" when no server has a URL.
   */
  private String pickBestCurrentUrl(ArrayList<ServerItem> servers) {
    if (servers == null
        || servers.isEmpty()) {
      return "";
    }

    try {
      List<ServersAdapter.ServerEntry> list = new ArrayList<>();

      for (ServerItem server : servers) {
        if (server == null
            || server.getUrl() == null
            || server.getUrl().isEmpty()) {
          continue;
        }

        String serverName = server.getFullName();
        if (serverName == null
            || serverName.isEmpty()
        ) {
          serverName = server.getName();
        }
        if (serverName == null
            || serverName.isEmpty()
        ) {
          serverName = server.getLabel();
        }
        if (serverName == null
            || serverName.isEmpty()
        ) {
          serverName = "سرفر";
        }

        String promo = server.getPromo() != null ? server.getPromo() : "";
        ServersAdapter.ServerEntry entry = new ServersAdapter.ServerEntry(serverName, server.getUrl(), promo);
        entry.host = AppUtils.getHost(server.getUrl());
        list.add(entry);
      }

      if (list.isEmpty()) {
        return "";
      }

      try {
        scoringManager.sortByScore(
            list,
            lastSuccessfulServerName,
            entry -> entry.host
        );
      } catch (Exception ignored) {}

      return list.get(0).url != null ? list.get(0).url : "";

    } catch (Exception e) {
      for (ServerItem server : servers) {
        if (server == null
            || server.getUrl() == null
            || server.getUrl().isEmpty()) {
          continue;
        }
        return server.getUrl();
      }

      return "";
    }
  }

  /**
   * Moves to the next live server, treating serversList as a circle. The current index is the
   * entry matching VideoUrl, or the static last index when the URL was rewritten. Example: 4
   * servers, current 2: candidates are 3, 0, 1, 2, and entries equal to VideoUrl are skipped. The
   * switch runs after 1200 ms unless the overlay was cancelled, and it is parked while stopped.
   * Returns false with one server or no other usable URL.
   */
  private boolean trySwitchToNextLiveServerRoundRobin() {
    try {
      if (!isLive
          || serversList == null
          || serversList.size()
          <= 1) {
        return false;
      }

      int total = serversList.size();
      int currentIndex = -1;

      for (int i = 0; i
          < total; i++) {
        ServersAdapter.ServerEntry e = serversList.get(i);
        if (e != null
            && e.url != null
            && e.url.equals(VideoUrl)) {
          currentIndex = i;
          break;
        }
      }

      if (currentIndex
          < 0) {
        currentIndex = liveRoundRobinIndex;
      }

      ServersAdapter.ServerEntry next = null;
      int nextIndex = -1;

      for (int step = 1; step <= total; step++) {
        int candidateIndex = (currentIndex + step) % total;
        ServersAdapter.ServerEntry candidate = serversList.get(candidateIndex);
        if (candidate != null
            && candidate.url != null
            && !candidate.url.isEmpty()
            && !candidate.url.equals(VideoUrl)) {

          next = candidate;
          nextIndex = candidateIndex;
          break;
        }
      }

      if (next == null) {
        return false;
      }
      liveRoundRobinIndex = nextIndex;

      overlayController.reset();
      overlayController.showSwitchingTo(next.name);
      isAutoSwitching = true;

      final ServersAdapter.ServerEntry targetServer = next;
      mainHandler.postDelayed(() -> {
        if (overlayController.isCancelled()) {
          isAutoSwitching = false;
          return;
        }
        if (isFinishing()
            || isFinishingByUser) return;

        if (activityStopped) {
          pendingServerSwitchAfterResume = targetServer;
          return;
        }
        lastLiveSwitchedUrl = AppUtils.nullToEmpty(targetServer.url);
        switchToServer(targetServer);
      }, 1200);

      return true;

    } catch (Exception ignored) {}

    return false;
  }

  /**
   * Live content uses round-robin. For VOD, the current host is marked tried and its failure
   * recorded once per host per session. The first entry with a different URL and an untried host
   * is then chosen; because of the list's order that is the best-scored untried one. Entries with
   * no host are never chosen. The overlay announces the switch and it runs after 1500 ms unless
   * cancelled.
   */
  private boolean trySwitchToNextUntriedServer() {
    if (isLive) {
      return trySwitchToNextLiveServerRoundRobin();
    }
    if (serversList.isEmpty()) return false;
    // ابحث عن أول سيرفر لم نجربه (host مش في القائمة)
    String currentHost = AppUtils.getHost(
        VideoUrl);
if (currentHost != null && !currentHost.isEmpty() && !triedServersHostnames.contains(currentHost)) {
  triedServersHostnames.add(currentHost);

  // تسجيل فشل السيرفر الحالي
  scoringManager.recordFailure(currentHost, locale1, cat, dd);
}
ServersAdapter.ServerEntry nextServer = null;
for (ServersAdapter.ServerEntry server : serversList) {
  if (server.url == null) continue;
  if (server.url.equals(VideoUrl)) continue;
  if (server.host != null && !triedServersHostnames.contains(server.host)) {
    nextServer = server;
    break;
  }
}
if (nextServer == null) return false;

    overlayController.reset();
    overlayController.showSwitchingTo(
        nextServer.name
    );
    isAutoSwitching = true;
    final ServersAdapter.ServerEntry targetServer = nextServer;
    mainHandler.postDelayed(() -> {
      if (overlayController.isCancelled()) {

        isAutoSwitching = false;
        return;
      }
      if (isFinishing()
          || isFinishingByUser) return;
      if (activityStopped) {
        pendingServerSwitchAfterResume = targetServer;
        return;
      }
      switchToServer(targetServer);
    }, 1500);
    return true;
  }

  /**
   * Relaunches on another server, keeping the position. isFinishingByUser keeps this instance's
   * teardown from relaunching it too and stops its pending work. The new instance gets the URL,
   * resume point, ad flag, a display name (server name, then known name, then host) and the switch
   * flags. Example: leaving at 754000 ms makes the new instance seek there with no resume dialog.
   */
  private void switchToServer(ServersAdapter.ServerEntry server) {
    if (server == null
        || server.url == null
        || server.url.isEmpty()) {
      return;
    }

    // حفظ موضع التشغيل الحالي ثم إعادة فتح المشغّل بالرابط الجديد
    long currentPos = 0;
    try {
      if (player != null) {
        currentPos = player.getCurrentPosition();
        player.stop();
      }
    } catch (Exception ignored) {}

    isFinishingByUser = true;

    Intent intent = getIntent();

    // نغير بس الرابط والموضع
    intent.putExtra("id", server.url);
    intent.putExtra("SWITCH_RESUME_MS", Math.max(currentPos, 0));
    intent.putExtra("AD_SHOWN", adAlreadyShownThisEpisode); // لمنع إظهار الإعلان أكثر من مرة لنفس الحلقة
    // اسم السيرفر الذي سيظهر في الأوفرلاي
    String switchServerName = AppUtils.nullToEmpty(server.name);
    if (switchServerName.isEmpty()) {
      switchServerName = getDisplayNameForUrl(server.url);
    }
    intent.putExtra("PENDING_SERVER_NAME",
        switchServerName.isEmpty() ? AppUtils.getHost(server.url) : switchServerName);
    intent.putExtra("WAS_AUTO_SWITCHED", true);
    intent.putExtra("IS_SERVER_SWITCH", true);

    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

    // Reset retry counters for new server attempt
    retryCount = 0;
    isReady = false;

    finish();
    overridePendingTransition(0, 0);
    startActivity(intent);
    overridePendingTransition(0, 0);
  }

  /**
   * Looks the name up in serversList first, then in the raw index-1 servers using full name, name
   * and label in turn. Returns "" when the URL is unknown or null.
   */
  private String getDisplayNameForUrl(String url) {
    if (url == null || url.isEmpty()) return "";
    try {
      for (ServersAdapter.ServerEntry server :
          serversList) {
        if (server != null
            && url.equals(server.url)) {
          if (server.name != null && !server.name.isEmpty()) {
            return server.name;
          }
        }
      }

      if (allEpisodesServers != null
          && allEpisodesServers.size()
          >= 2) {
        ArrayList<ServerItem> initialServers
            = allEpisodesServers.get(1);
        for (ServerItem server : initialServers) {
          if (server == null
              || !url.equals(server.getUrl())) {
            continue;
          }
          String name = server.getFullName();
          if (name != null && !name.isEmpty()) return name;
          name = server.getName();
          if (name != null && !name.isEmpty()) return name;
          name = server.getLabel();
          if (name != null && !name.isEmpty()) return name;
        }
      }
    } catch (Exception ignored) {}
    return "";
  }

  // حالة ثابتة تبقى بين نسخ الـ Activity
  private static final java.util.List<String> triedServersHostnames = new java.util.ArrayList<>();
  private static String lastSuccessfulServerName = "";
  private static String currentSessionKey = "";
  private static String lastTryAgainUrl = "";
  /**
   * -1 until the first live round-robin switch. It is only read when VideoUrl matches no list
   * entry.
   */
  private static int liveRoundRobinIndex = -1;
  private static String lastLiveSwitchedUrl = "";
  /**
   * Calls play() on every video and audio element in the page and swallows rejected promises and
   * exceptions, so the script never fails.
   */
  private static final String JS_PLAY_MEDIA =
      "(function(){try{"
          + "var m=document.querySelectorAll('video,audio');"
          + "for(var i=0;i<m.length;i++){"
          + "m[i].play().catch(function(){});"
          + "}"
          + "}catch(e){}})();";

  /**
   * Clears static error tracking when session video changes
   */
  private void clearStaticStateIfSessionChanged() {
    try {
      String newSessionKey = AppUtils.nullToEmpty(cat) +
          "|" + AppUtils.nullToEmpty(section);
      if (!newSessionKey.equals(currentSessionKey)) {
        triedServersHostnames.clear();
        lastSuccessfulServerName = "";
        lastTryAgainUrl = "";
        episodeReporter.reset();
        currentSessionKey = newSessionKey;
      }
    } catch (Exception ignored) {}
  }

  /**
   * Must run before setupSheet, which uses sharedPreferences and scoringManager. showAds takes the
   * ad flag from the intent so a relaunch on the same episode shows no second ad.
   */
  private void setupGlobalPrefs() {
    sharedPreferences = getSharedPreferences("cimodrama", MODE_PRIVATE);
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    scoringManager = new ServerScoringManager(this, mFirebaseAnalytics);
    locale1 = AppUtils.getLocale(this);
    app_version = "7.1 - Mob";
    showAds = adAlreadyShownThisEpisode;
    userAgent
        = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/144.0.0.0 Safari/537.36";
  }

  private void setupOverlayController() {
    overlayController = new SwitchingOverlay(
        switching_overlay, switching_title, switching_message,
        switching_btn_cancel, switching_btn_manual, mainHandler,
        new SwitchingOverlay.Listener() {
          @Override
          public void onSkipToNextServer() {
            // A retry count of 999 exceeds every retry limit, so handleTransientError skips
            // retries for this instance. error_faild then moves to the next server.
            retryCount = 999;
            EndPlayVid = true;
            onplay = false;
            error_faild();
          }

          @Override
          public void onRetryConnection() {
            // A manual retry starts the count again; a ready player seeks back to its position and
            // an unready one prepares again.
            retryCount = 0;
            try {
              if (player != null) {
                if (isReady) {
                  long pos = Math.max(player.getCurrentPosition(), 0);
                  player.setPlayWhenReady(false);
                  player.seekTo(pos);
                  player.setPlayWhenReady(true);
                } else {
                  player.prepare();
                  player.setPlayWhenReady(true);
                }
              }
            } catch (Exception ignored) {}
          }

          @Override
          public void onChooseManually() {
            try { openSheet(); } catch (Exception ignored) {}
          }

          @Override
          public void onCancel() {
            isAutoSwitching = false;
          }

          @Override
          public boolean isPlayerReady() { return isReady; }
        }
    );
  }

  /**
   * The loading overlay is posted 100 ms later and skipped if playback or web mode has already
   * started. On auto-switched launches it announces the new server. Routing: a missing server
   * method loads methods first; "Error:" in the id fails at once; ids without a direct media
   * extension, or containing "wintv", go through tasksmanifest; the rest play directly. Example:
   * ".../a.m3u8" plays directly and ".../embed/x" goes to extraction.
   */
  private void startPlaybackFlow() {
    // عرض حالة التحميل في الأوفرلاي
    mainHandler.postDelayed(() -> {
      if (isReady || isViewWebMode) return;
      if (pendingNextServerName != null && !pendingNextServerName.isEmpty()) {
        overlayController.showTrying(pendingNextServerName);
        overlayController.setCurrentServer(serverName);
        return;
      }
      int serversCount = allEpisodesServers != null && allEpisodesServers.size() >= 2
          ? allEpisodesServers.get(1).size()
          : serversList.size();
      String displayName = getDisplayNameForUrl(id);
      overlayController.showLoading(displayName.isEmpty() ? AppUtils.getHost(id) : displayName, serversCount);
    }, 100);

    if (isErrorMethode) {
      try {
        getServerMethod();
      } catch (Exception ignored) {}
      return;
    }
    if (id.contains("Error:")) {
      error_faild();
      return;
    }
    if ((!id.contains(".mp4") && !id.contains(".m3u8") && !id.contains(".mp3") && !id.contains(".wav"))
        || id.contains("wintv")) {
      tasksmanifest();
      return;
    }
    vidIsDirect = true;
    pResult = Uri.parse(id);
    initializePlayer();
  }

  /**
   * Fetches the server-method text when the intent had none. Success starts tasksmanifest, or
   * parks it if stopped; an empty result or an error fails with a description in dd.
   */
  private void getServerMethod() {
    NewManager.loadServers(this, progressBar, new NewManager.ServersCallback() {
      @Override
      public void onError(String message) {
        dd = "تعذر تحميل بيانات السرفرات";
        error_faild();
      }

      @Override
      public void onSuccess(String result) {
        if (isFinishing() || isFinishingByUser) return;
        serverMethod = result;
        if (serverMethod != null && !serverMethod.isEmpty()) {
          isErrorMethode = false;
          if (activityStopped) {
            pendingStartAfterServerMethodLoad = true;
            return;
          }
          tasksmanifest();
          return;
        }
        dd = "تعذر تحميل طريقة تشغيل السرفر";
        error_faild();
      }
    });
  }

  /**
   * Must run before loadIntentData, which sets upd_vid's visibility. The cast button stays hidden
   * until the player reaches STATE_READY. The reverse button is hidden in portrait mode.
   */
  private void initViews() {
    Typeface tf = Typeface.createFromAsset(getAssets(), "cairo.ttf");
    progressBar = findViewById(R.id.spin_kit);
    progressBar.setIndeterminateDrawable(new ThreeBounce());

    playerView = findViewById(R.id.PlayerView); // Find the PlayerView from the layout

    fwd = playerView.findViewById(R.id.fwd);
    rew = playerView.findViewById(R.id.rew);
    back_button = playerView.findViewById(R.id.back_button);
    play_pause_Button = playerView.findViewById(R.id.button_play_pause);

    Speed = playerView.findViewById(R.id.exo_speed);
    setting = playerView.findViewById(R.id.select_tracks_button);
    resize = playerView.findViewById(R.id.exo_resize);
    pinp = playerView.findViewById(R.id.exo_pinp);
    cast = playerView.findViewById(R.id.cast);
    cast.setVisibility(View.GONE);
    reverse = playerView.findViewById(R.id.reverse);
        if (forcePortrait){
            reverse.setVisibility(View.GONE);
        }else{
            reverse.setVisibility(View.VISIBLE);
        }
    upd_vid = playerView.findViewById(R.id.upd_vid);

    ExoTitle = playerView.findViewById(R.id.exo_title);
    ExoTitle.setText("تطبيق ميديا بلس");
    ExoTitle.setTypeface(tf);
    please = findViewById(R.id.please_direct);
    please.setTypeface(tf);
  }

  private void initSheetViews() {
    btn_open_sheet = findViewById(R.id.btn_open_sheet);
    btn_open_sheet_badge = findViewById(R.id.btn_open_sheet_badge);
    btn_open_sheet_text = findViewById(R.id.btn_open_sheet_text);
    sheet_overlay = findViewById(R.id.sheet_overlay);
    sheet_container = findViewById(R.id.sheet_container);
    sheet_handle = findViewById(R.id.sheet_handle);
    sheet_current_episode = findViewById(R.id.sheet_current_episode);
    sheet_servers_count = findViewById(R.id.sheet_servers_count);
    sheet_servers_recycler = findViewById(R.id.sheet_servers_recycler);
    btn_prev_episode = findViewById(R.id.btn_prev_episode);
    btn_next_episode = findViewById(R.id.btn_next_episode);
    switching_overlay = findViewById(R.id.switching_overlay);
    switching_title = findViewById(R.id.switching_title);
    switching_message = findViewById(R.id.switching_message);
    switching_btn_cancel = findViewById(R.id.switching_btn_cancel);
    switching_btn_manual = findViewById(R.id.switching_btn_manual);
  }

  /**
   * Reads every extra, each in its own try with a default, so one bad value cannot stop playback.
   * Without any extras, only isErrorMethode is set and all fields keep their defaults. The two
   * switch-only extras are removed from the intent once read.
   */
  @SuppressLint("RestrictedApi")
  private void loadIntentData() {
    Bundle extras = getIntent().getExtras();
    if (extras == null) {
      isErrorMethode = true;
      return;
    }

    try { isReverseLandscape = extras.getBoolean(EXTRA_REVERSE_LANDSCAPE, false); } catch (Exception e) { isReverseLandscape = false; }
    // is_live
    try { isLive = extras.getBoolean("isLive", false); } catch (Exception e) { isLive = false; }
    // LIVE: بدون إعادة محاولة
    if (isLive) {
      MAX_RETRY = 0;
    }

    // 1) التحقق من البيانات الجوهرية
    try {
      // String.valueOf turns a missing id into the text "null" instead of null; eps and cat are
      // normalised below, id is not.
      id = String.valueOf(extras.get("id"));
    } catch (Exception e) {
      id = "";
    }
    if (id == null) {
      id = "";
    }

    // الرابط نظيف: إزالة باراميترات الجودة التي قد تأتي مع الرابط
    if (id.contains("?qual=")) id = id.substring(0, id.indexOf("?qual="));
    if (id.contains("&qual=")) id = id.substring(0, id.indexOf("&qual="));
    if (id.contains("?st=")) id = id.substring(0, id.indexOf("?st="));

    // 2) Optional strings
    try {
      eps = String.valueOf(extras.get("eps"));
    } catch (Exception e) {
      eps = "";
    }

    try {
      cat = String.valueOf(extras.get("cat"));
    } catch (Exception e) {
      cat = "";
    }

if (eps == null
    || eps.equals("null")) {
  eps = "";
}

if (cat == null
    || cat.equals("null")) {
  cat = "";
}
if (cat.equals("Quran")) noAds=true;
    // 3) vid_id
    try {
      // openLoadedEpisode stores vid_id as an int, so the Integer cast handles the normal case and
      // String.valueOf covers any other type.
      vid_id = String.valueOf(((Integer) extras.get("vid_id")).intValue());
    } catch (Exception e) {
      try {
        vid_id = String.valueOf(extras.get("vid_id"));
      } catch (Exception ignored) {
        vid_id = "0";
      }
    }
    if (vid_id == null
        || vid_id.equals("null")) {
      vid_id = "0";
    }
    // vid_id "0" marks live or direct content: no resume positions, live retry and switch rules,
    // and the refresh button is shown.
    if (vid_id.equals("0")) {
      isLive = true;
      vidIsDirect = true;
      // Show upd_vid button only for direct content
      try {
        upd_vid.setVisibility(View.VISIBLE);
      } catch (Exception ignored) {}
    }

    // Built after eps and cat are normalised, so a missing episode or category gives a stable key
    // like "12__".
    saveVidSharePref = vid_id + "_" + eps + "_" + cat;

    // 4) Optional values

    try {
      serverMethod = extras.getString("serverMethod", "");
      servers_ok = extras.getString("servers_ok", "");
      cat_id = extras.getInt("cat_id", 0);
      decode = extras.getString("decode", "");
      if (serverMethod == null
          || serverMethod.isEmpty()) {
        isErrorMethode = true;
      }
    } catch (Exception e) {
      isErrorMethode = true;
    }

    // =============================================================
    // تحميل باراميترات الحلقة الكاملة
    // =============================================================
    try {
      // The servers list arrives as a serialized nested ArrayList; anything else leaves the empty
      // default.
      Object serializable = extras.getSerializable(EXTRA_ALL_EPISODES_SERVERS);
      if (serializable instanceof ArrayList) {
        allEpisodesServers = (ArrayList<ArrayList<ServerItem>>) serializable;
      }
    } catch (Exception e) {
      allEpisodesServers = new ArrayList<>();
    }
    if (allEpisodesServers == null) {
      allEpisodesServers = new ArrayList<>();
    }

    try {
      currentPosition = extras.getInt(EXTRA_CURRENT_POSITION, 0);
    } catch (Exception e) {
      currentPosition = 0;
    }

    try {
      currentVideoName = extras.getString(EXTRA_CURRENT_VIDEO_NAME, "");
    } catch (Exception e) {
      currentVideoName = "";
    }

    try {
      isMov = extras.getBoolean("isMov", false);
    } catch (Exception e) {
      isMov = false;
    }

    try {
      type = extras.getString("type", "");
    } catch (Exception e) {
      type = "";
    }

    try {
      num_int = extras.getInt("num_int", 0);
    } catch (Exception e) {
      num_int = 0;
    }

    try {
      ingo_key = extras.getString("ingo_key", "");
    } catch (Exception e) {
      ingo_key = "";
    }

    try {
      section = extras.getString("section", "");
    } catch (Exception e) {
      section = "";
    }

    try {
      target_int = extras.getString("target_int", "");
    } catch (Exception e) {
      target_int = "";
    }

    // باراميترات أزرار الحلقات
    try {
      hasPrevEpisode = extras.getBoolean(EXTRA_HAS_PREV_EPISODE, false);
    } catch (Exception e) {
      hasPrevEpisode = false;
    }
    try {
      hasNextEpisode = extras.getBoolean(EXTRA_HAS_NEXT_EPISODE, false);
    } catch (Exception e) {
      hasNextEpisode = false;
    }

    try {
      prevPosition = extras.getInt(EXTRA_PREV_POSITION, 0);
    } catch (Exception e) {
      prevPosition = 0;
    }
    try {
      prevVideoName = extras.getString(EXTRA_PREV_VIDEO_NAME, "");
    } catch (Exception e) {
      prevVideoName = "";
    }
    try {
      nextPosition = extras.getInt(EXTRA_NEXT_POSITION, 0);
    } catch (Exception e) {
      nextPosition = 0;
    }
    try {
      nextVideoName = extras.getString(EXTRA_NEXT_VIDEO_NAME, "");
    } catch (Exception e) {
      nextVideoName = "";
    }

    if (prevVideoName == null) prevVideoName = "";
    if (nextVideoName == null) nextVideoName = "";

    // switch resume (الاستكمال من نفس المكان عند تغيير السيرفر)
    try {
      switchResumeMs = extras.getLong("SWITCH_RESUME_MS", -1);
    } catch (Exception e) {
      switchResumeMs = -1;
    }
    // Removed right after reading so a later relaunch of this same intent (retry, refresh, error
    // restart) does not seek again or skip the resume dialog as if it were a server switch.
    try { getIntent().removeExtra("SWITCH_RESUME_MS"); } catch (Exception ignored) {}

    // server switch launch (تمييزه عن فتح حلقة جديدة)
    try {
      isServerSwitchLaunch = extras.getBoolean(EXTRA_IS_SERVER_SWITCH, false);
    } catch (Exception e) {
      isServerSwitchLaunch = false;
    }
    try { getIntent().removeExtra(EXTRA_IS_SERVER_SWITCH); } catch (Exception ignored) {}

    // ad already shown this episode (منع إظهار الإعلان أكثر من مرة لنفس الحلقة)
    try {
      adAlreadyShownThisEpisode = extras.getBoolean("AD_SHOWN", false);
    } catch (Exception e) {
      adAlreadyShownThisEpisode = false;
    }

    // Null safety
    if (currentVideoName == null) {
      currentVideoName = "";
    }
    if (type == null) {
      type = "";
    }
    if (ingo_key == null) {
      ingo_key = "";
    }
    if (section == null) {
      section = "";
    }
    if (target_int == null) {
      target_int = "";
    }

    // VideoUrl begins as the cleaned id; tasksmanifest may rewrite it, while id keeps the launch
    // value used for routing and the loading overlay.
    VideoUrl = id;

    try {
      // The pending server name is read only on auto-switched launches, where startPlaybackFlow
      // shows a "trying" overlay for it.
      boolean wasAutoSwitched = extras.getBoolean("WAS_AUTO_SWITCHED", false);
      if (wasAutoSwitched) {
        pendingNextServerName = extras.getString("PENDING_SERVER_NAME", "");
      }
    } catch (Exception ignored) {}
  }

  private String main_link;

  /**
   * Runs once per instance, because both the isPlaying listener and STATE_READY call it. It resets
   * retries, hides loading, refreshes qualities, and shows success on the overlay for 600 ms. The
   * first run records the host's success, makes it the last good host, and adds it to the tried
   * list, so a later failure switches elsewhere. Clearing lastTryAgainUrl allows this URL one
   * restart again.
   */
  private void markPlayerAsReady() {
    if (isReady) return;
    isReady = true;
    retryCount = 0;
    EndPlayVid = false;
    onplay = true;
    showDialogResume = false;

    try { progressBar.setVisibility(View.GONE); } catch (Exception ignored) {}
    try { please.setVisibility(View.GONE); } catch (Exception ignored) {}
    try { qualityManager.refresh(); } catch (Exception ignored) {}
    // إظهار اسم السيرفر في الأوفرلاي عند نجاح التشغيل
    try {
      if (overlayController != null) {
        String readyName = getDisplayNameForUrl(VideoUrl);
        if (readyName == null || readyName.isEmpty()) readyName = serverName != null ? serverName : "";
        overlayController.showSuccess(readyName);
        isAutoSwitching = false;
        // إخفاء الأوفرلاي بعد نجاح التشغيل بقليل
        mainHandler.postDelayed(() -> {
          if (overlayController != null && overlayController.isShowing()) {
            overlayController.hide();
          }
        }, 600);
      }
    } catch (Exception ignored) {}

    try {
      if (!scoreRecordedThisSession) {
        scoreRecordedThisSession = true;
        String serverHost = AppUtils.getHost(VideoUrl);
        scoringManager.recordSuccess(serverHost, playbackStartTimeMs, locale1, cat);
        if (serverHost != null && !serverHost.isEmpty()) {
          lastSuccessfulServerName = serverHost;
          if (!triedServersHostnames.contains(serverHost)) {
            triedServersHostnames.add(serverHost);
          }
        }
        lastTryAgainUrl = "";
      }
    } catch (Exception ignored) {}

    try { episodeReporter.markStarted(); } catch (Exception ignored) {}

    try {
      if (playerView != null) {
        playerView.setUseController(true);
        playerView.showController();
      }
      showTopControl(true);
    } catch (Exception ignored) {}
    if (firstPlay) {
      firstPlay = false;
      if (isLoadAd) {
      }
    }
  }

  /**
   * Live items never resume. A saved position above 5000 ms holds playback and posts the resume
   * dialog; anything else plays from the start. Example: 4000 ms starts at 0, 90000 ms asks first.
   */
  private void maybeShowResumeThenPlay(boolean isLive) {
    long savedPosition = 0;
    if (!isLive) {
      try {
        if (sharedPreferences != null && saveVidSharePref != null) {
          savedPosition = sharedPreferences.getLong(saveVidSharePref, 0);
        }
      } catch (Exception ignored) {}
    }

    if (savedPosition > 5000) {
      try {
        if (player != null) {
          player.setPlayWhenReady(false);
        }
      } catch (Exception ignored) {}

      final long finalPosition = savedPosition;
      mainHandler.post(() -> showResumeDialog(finalPosition));
    } else {
      try {
        if (player != null) {
          player.setPlayWhenReady(true);
        }
      } catch (Exception ignored) {}
    }
  }

  /**
   * Resume seeks to the saved point; start over clears it and seeks to 0. If the dialog cannot be
   * shown, playback just starts where the player is.
   */
  private void showResumeDialog(long position) {
    if (isFinishing() || isFinishingByUser || activityStopped) return;
    try {
      PlayerDialogs.showResumeDialog(this, position, new PlayerDialogs.ResumeListener() {
        @Override
        public void onResumeChosen() {
          try {
            if (player != null) {
              player.seekTo(position);
              player.setPlayWhenReady(true);
            }
          } catch (Exception ignored) {}
        }

        @Override
        public void onStartOverChosen() {
          clearStartPosition();
          try {
            if (player != null) {
              player.seekTo(0);
              player.setPlayWhenReady(true);
            }
          } catch (Exception ignored) {}
        }
      });
    } catch (Exception e) {
      try {
        if (player != null) {
          player.setPlayWhenReady(true);
        }
      } catch (Exception ignored) {}
    }
  }

/**
 * Starts a scoring and report session, chooses the Referer rule and builds the media source from
 * pResult. "no" sends no Referer and turns autoheader off. "id" uses the page URL, and a value
 * containing "http" is used as given; these two keep the earlier autoheader value. Anything else,
 * such as the default "0", sends none and turns autoheader on. A null source fails. Server-switch
 * launches seek to the carried position; other launches go through the resume check.
 */
private void initializePlayer() {
    try {
      playbackStartTimeMs = System.currentTimeMillis();
      scoreRecordedThisSession = false;
      retryCount = 0;
      isReady = false;
      String selectedServerName = "";
      for (ServersAdapter.ServerEntry server : serversList) {
        if (VideoUrl != null && VideoUrl.equals(server.url)) {
          selectedServerName = server.name;
          break;
        }
      }
      if (selectedServerName.isEmpty()) {
        selectedServerName = serverName != null ? serverName : "";
      }
      episodeReporter.startSession(
          section,
          vid_id,
          VideoUrl,
          selectedServerName
      );

      if (RefMethode.equals("no")) {
        ref = "";
        autoheader = false;
      } else if ("id".equals(RefMethode)) {
        ref = VideoUrl;
      } else if (RefMethode != null && RefMethode.contains("http")) {
        ref = RefMethode;
      } else {
        ref = null;
        autoheader = true;
      }

        MediaSource source =
            MediaSourceBuilder.build(
                pResult,
                userAgent,
                ref,
                autoheader,
                headersStore
            );

      if (source == null) {
        dd = "فشل بناء مصدر الفيديو";
        error_faild();
        return;
      }

      player.setMediaSource(source);
      player.prepare();

      boolean vid_is_live = (vid_id != null && vid_id.equals("0"));
      if (isServerSwitchLaunch) {
        // تبديل سيرفر: الاستكمال من نفس المكان بدون نافذة الاستئناف
        if (!vid_is_live && switchResumeMs > 0) {
          try { player.seekTo(switchResumeMs); } catch (Exception ignored) {}
        }
        player.setPlayWhenReady(true);
      } else {
        // حلقة جديدة: show resume logic
        maybeShowResumeThenPlay(vid_is_live);
      }
    } catch (Exception e) {
      e.printStackTrace();
      dd = "فشل تهيئة المشغّل: " + e.getMessage();
      error_faild();
    }
  }

  /**
   * Prefers H.264 video and AAC audio up to 1280x720 but may go above that size if no track fits,
   * and decoder fallback lets another decoder try when the first one fails. PlayerEventListener
   * handles states and errors; the second listener only updates buttons and the spinner. Portrait
   * mode repeats the item.
   */
  private void setupPlayer() {
    // 1. إعداد خيارات اختيار المسارات
    trackSelector = new DefaultTrackSelector(this);
    DefaultTrackSelector.Parameters.Builder baseParams = trackSelector.buildUponParameters();
    baseParams.setPreferredVideoMimeType("video/avc") // H.264
        .setPreferredAudioMimeType("audio/mp4a-latm") // AAC
        .setMaxVideoSize(1280, 720)
        .setExceedVideoConstraintsIfNecessary(true)
        .setForceLowestBitrate(false);
    trackSelector.setParameters(baseParams);

    // 2. بناء المشغّل
    player = new ExoPlayer.Builder(this, new DefaultRenderersFactory(this).setEnableDecoderFallback(true))
        .setTrackSelector(trackSelector)

        .build();
    // 3. ربط الـ PlayerView بالـ ExoPlayer
    playerView.setPlayer(player);
    if (forcePortrait){
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
    }else{
        player.setRepeatMode(Player.REPEAT_MODE_OFF);

    }
    // 4. إعداد QualityManager
    qualityManager = new QualityManager(this, player, trackSelector);

    // 5. إضافة مستمع لأحداث المشغّل (PlayerEventListener)
    player.addListener(new PlayerEventListener());
    player.addListener(new Player.Listener() {

      @Override
      public void onIsPlayingChanged(boolean isPlaying) {
        try {
          if (play_pause_Button != null) {
            play_pause_Button.setImageResource(isPlaying ? R.drawable.pause : R.drawable.play);
          }
          // أول تشغيل فعلي يعني أن المشغّل جاهز
          if (isPlaying && !isReady) {
            markPlayerAsReady();
          }
        } catch (Exception ignored) {}
      }

      @Override public void onTracksChanged(Tracks tracks) {
        try {
          for (Tracks.Group trackGroup : tracks.getGroups()) {
            for (int i = 0; i < trackGroup.length; i++) {
              Format fmt = trackGroup.getTrackFormat(i);
              trackGroup.isTrackSelected(i);
              String mime = fmt.sampleMimeType;
            }
          }
        } catch (Exception ignored) {}
      }

      // The play/pause button is hidden only while buffering, so the spinner and the button never
      // show together.
      @Override public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_READY) {
          progressBar.setVisibility(View.GONE);
          play_pause_Button.setVisibility(View.VISIBLE);
        } else if (state == Player.STATE_BUFFERING) {
          progressBar.setVisibility(View.VISIBLE);
          play_pause_Button.setVisibility(View.INVISIBLE);
        } else if (state == Player.STATE_ENDED) {
          progressBar.setVisibility(View.GONE);
          play_pause_Button.setVisibility(View.VISIBLE);
        } else {
          progressBar.setVisibility(View.GONE);
          play_pause_Button.setVisibility(View.VISIBLE);
        }
      }

      @Override public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        try {
          if (play_pause_Button != null) {
            play_pause_Button.setImageResource(playWhenReady ? R.drawable.pause : R.drawable.play);
          }
        } catch (Exception ignored) {}
      }

      @Override public void onPlayerError(PlaybackException error) {
        int errorCode = error.errorCode;
        error.getErrorCodeName();
        error.getMessage();
        for (Throwable cause = error.getCause(); cause != null; cause = cause.getCause()) {
          cause.getMessage();
        }
      }

      @Override public void onRenderedFirstFrame() {
        try {
          if (progressBar != null && player != null && player.getPlaybackState() == Player.STATE_READY) {
            progressBar.setVisibility(View.GONE);
          }
        } catch (Exception ignored) {}
      }
    });

    // 6. إضافة مستمع لظهور كنترول الـ PlayerView
    playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
      @Override
      public void onVisibilityChanged(int visibility) {
        if (isFullScreen) {
          getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        if (isReady && btn_open_sheet != null && sheetButtonAvailable && !isViewWebMode) {
          btn_open_sheet.setVisibility(visibility);
        }
      }
    });
  }

  /**
   * The slide-in is posted so the container has been measured; if it still has no height, 600 px
   * is used as the start offset. The controller is hidden so it does not sit on top of the sheet.
   */
  private void openSheet() {
    if (isSheetOpen) return;
    isSheetOpen = true;
    sheet_overlay.setVisibility(View.VISIBLE);
    sheet_overlay.setAlpha(0f);
    // إخفاء كنترول البلاير عند فتح الشيت
    if (playerView != null) {
      playerView.hideController();
    }
    sheet_overlay.animate().alpha(1f).setDuration(200).start();
    sheet_container.post(() -> {
      int targetHeight = sheet_container.getHeight();
      if (targetHeight <= 0) targetHeight = 600;
      sheet_container.setTranslationY(targetHeight);
      sheet_container.animate().translationY(0).setDuration(300)
          .setInterpolator(new AccelerateDecelerateInterpolator()).start();
    });
  }

  private void setupClickListeners() {
    // Forward 10 seconds
    fwd.setOnClickListener(v -> {
      // Seeks 10000 ms ahead. Rewind clamps at 0, so pressing it at 6000 ms returns to the start.
      long currentPosition = player.getCurrentPosition();
      player.seekTo(currentPosition + 10_000); // Add 10 seconds (10,000 ms)
    });

    // Rewind 10 seconds
    rew.setOnClickListener(v -> {
      long currentPosition = player.getCurrentPosition();
      player.seekTo(Math.max(currentPosition - 10_000, 0)); // Subtract 10 seconds, minimum 0 ms
    });
    back_button.setOnClickListener(v -> {
      isFinishingByUser = true;
      finish();
    });

    play_pause_Button.setOnClickListener(v -> player.setPlayWhenReady(!player.getPlayWhenReady()));
    Speed.setOnClickListener(v -> PlayerDialogs.showSpeedDialog(this,
        speed -> player.setPlaybackParameters(new PlaybackParameters(speed))));
    setting.setOnClickListener(v -> {
      try {
        if (isShowingTrackSelectionDialog) return;
        if (!qualityManager.hasQualities()) {
          Toast.makeText(this, "لا تتوفر خيارات جودة لهذا الفيديو", Toast.LENGTH_SHORT).show();
          return;
        }
        // Index 0 of the labels is Auto, so every other choice is shifted down by one: picking
        // index 2 selects quality 1.
        PlayerDialogs.showQualityDialog(this, qualityManager.getQualityLabels(), (int qualityIndex) -> {
          if (qualityIndex == 0) {
            qualityManager.setAuto();
          } else {
            qualityManager.selectQuality(qualityIndex - 1);
          }
        });
      } catch (Exception ignored) {}
    });
    // Cycles FIT, FILL, FIXED_HEIGHT, ZOOM and back to FIT. RESIZE_MODE stores the next step, not
    // the current mode.
    resize.setOnClickListener(v -> {
      if (RESIZE_MODE == 0) {
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        RESIZE_MODE = 1;
      } else if (RESIZE_MODE == 1) {
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        RESIZE_MODE = 2;
      } else if (RESIZE_MODE == 2) {
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        RESIZE_MODE = 3;
      } else {
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        RESIZE_MODE = 0;
      }
    });
    cast.setOnClickListener(v -> castDirectVideo());
    reverse.setOnClickListener(v -> {
    try {
    if (forcePortrait) return;
    // Written back into the intent so every relaunch (server switch, retry, episode) starts on the
    // same landscape side.
    isReverseLandscape = !isReverseLandscape;
    getIntent().putExtra(EXTRA_REVERSE_LANDSCAPE, isReverseLandscape);
    setRequestedOrientation(isReverseLandscape ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } catch (Exception ignored) {}
    });
    pinp.setOnClickListener(v -> {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
          enteringPictureInPicture = true;
          PictureInPictureParams params = new PictureInPictureParams.Builder()
              .setAspectRatio(new Rational(16, 9))
              .build();
          // The attempt fails when the call throws or returns false, and the flag is cleared so
          // onPause pauses normally again.
          boolean entered = enterPictureInPictureMode(params);

          if (!entered) {
            enteringPictureInPicture = false;
          }
        } catch (Exception ignored) {
          enteringPictureInPicture = false;
        }
      }
    });
    try {
      // إعادة فتح المشغّل لتحديث الرابط
      upd_vid.setOnClickListener(v -> {
        if (activityStopped || isFinishing() || isFinishingByUser) return;
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
      });
    } catch (Exception ignored) {}
  }

  /**
   * Sends the current stream URI to one specific external casting app. getPackageInfo throws when
   * that app is missing, which opens the install dialog. Stored extraction headers for this URL go
   * in a "headers" bundle, and the player's Referer and User-Agent overwrite entries of the same
   * name. Empty names or values are skipped.
   */
  private void castDirectVideo() {
    if (pResult == null
        || pResult.toString().trim().isEmpty()) {
      Toast.makeText(this, "رابط الفيديو غير جاهز للإرسال", Toast.LENGTH_SHORT).show();
      return;
    }

    try {
      // إرسال الرابط الأصلي مباشرة
      getPackageManager().getPackageInfo("com.instantbits.cast.webvideo", 0);

      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(pResult, "video/*");
      intent.setPackage("com.instantbits.cast.webvideo");
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

      // الهيدرز
      try {
        Bundle header_infor = new Bundle();
        Map<String, String> storedHeaders =
            headersStore.getHeaders(
                pResult.toString()
            );
        if (storedHeaders
            != null
            && !storedHeaders.isEmpty()) {
          for (Map.Entry<String, String> entry : storedHeaders.entrySet()) {
            String headerName = entry.getKey();
            String headerValue = entry.getValue();
            if (headerName != null
                && headerValue != null
                && !headerName.trim().isEmpty()
                && !headerValue.trim().isEmpty()) {
              header_infor.putString(headerName, headerValue);
            }
          }
        }
        if (ref != null
            && !ref.trim().isEmpty()) {
          header_infor.putString("Referer", ref);
        }
        if (userAgent != null
            && !userAgent.trim().isEmpty()) {
          header_infor.putString("User-Agent", userAgent);
        }
        if (!header_infor.isEmpty()) {
          intent.putExtra("headers", header_infor);
        }


        pResult.toString();
        for (String key : header_infor.keySet()) {
          String value = header_infor.getString(key);
        }
      } catch (Exception ignored) {}

      try {
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
        install_cast();
      }

    } catch (Exception e) {
      install_cast();
    }
  }

  private boolean isFullScreen = false;

  /**
   * Handles state changes and playback errors, while the anonymous listener in setupPlayer handles
   * UI details. The app's own PlayerEventListener interface is satisfied by the empty
   * onPlayerStateChanged.
   */
  private class PlayerEventListener implements Player.Listener, com.galrino.cimodrama.PlayerEventListener {
    @Override
    public void onPlaybackStateChanged(int state) {
      switch (state) {

        case Player.STATE_BUFFERING:
          progressBar.setVisibility(View.VISIBLE);
          break;

        // Casting becomes available only here, once pResult has loaded far enough to play.
        case Player.STATE_READY:
          markPlayerAsReady();
          cast.setVisibility(View.VISIBLE);
          break;

        // A finished item clears its saved position, so the next open starts from the beginning
        // without a dialog.
        case Player.STATE_ENDED:
          EndPlayVid = true;
          onplay = false;
          clearStartPosition();
          break;

        default:
          break;
      }
    }

    /**
     * Classifies the error, records it and writes dd, for example "HTTP_DEAD_LINK / HTTP 404". A
     * live stream not yet ready switches at once. Dead links and decoder errors switch, falling
     * behind the live window jumps back to the live edge, and every other type goes through the
     * retry logic.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
      try {
        ErrorClassifier.ErrorType errorType = ErrorClassifier.classify(error);
        lastHttpCode = ErrorClassifier.getHttpCode(error);

        dd = errorType.name() + (lastHttpCode > 0 ? " / HTTP " + lastHttpCode : "");

        episodeReporter.recordError(
            errorType.name(),
            lastHttpCode,
            isReady,
            retryCount
        );

        if (shouldSwitchLiveImmediately(errorType)) {
          error_faild();
          return;
        }

        switch (errorType) {
          case HTTP_DEAD_LINK:
          case DECODER:
            error_faild();
            return;

          case MEDIA_CORRUPT:
            handleTransientError(errorType);
            return;

          case BEHIND_LIVE_WINDOW:
            break;

          default:
            handleTransientError(errorType);
            return;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        error_faild();
        return;
      }

      // خلف نافذة البث المباشر: العودة للموضع الافتراضي
      try {
        if (player != null) {
          player.seekToDefaultPosition();
          player.prepare();
          player.setPlayWhenReady(true);
        }
      } catch (Exception ignored) {}
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

  }

  private ServersAdapter serversAdapter;

  /**
   * Relaunches into the loaded episode with fresh episode extras: URL, int vid_id, name, servers
   * and neighbours. Switch-only extras and the ad flag are removed, so the new episode gets the
   * resume dialog and can show an ad. If building the intent fails, isFinishingByUser is reset so
   * this instance keeps handling errors.
   */
  private void openLoadedEpisode(int targetPosition, String targetUrl, EpisodeLoader.EpisodeData data) {
    if (isFinishing() || isFinishingByUser || activityStopped) return;

    if (player != null) {
      try { player.stop(); } catch (Exception ignored) {}
    }

    isFinishingByUser = true;
    try {
      Intent intent = getIntent();
      String targetEps = data != null ? AppUtils.nullToEmpty(data.name) : "";

      intent.putExtra("id", targetUrl);
      intent.putExtra("vid_id", targetPosition);
      intent.putExtra("eps", targetEps);
      intent.putExtra(EXTRA_CURRENT_POSITION, targetPosition);
      intent.putExtra(EXTRA_CURRENT_VIDEO_NAME, targetEps);
      intent.putExtra(EXTRA_REVERSE_LANDSCAPE, isReverseLandscape);

      if (data != null && data.servers != null) {
        intent.putExtra(EXTRA_ALL_EPISODES_SERVERS, data.servers);
      }

      // A neighbour counts only when its position is above 0, matching the check in goToEpisode.
      boolean hasPrev = data != null && data.prevPosition > 0;
      boolean hasNext = data != null && data.nextPosition > 0;
      intent.putExtra(EXTRA_HAS_PREV_EPISODE, hasPrev);
      intent.putExtra(EXTRA_HAS_NEXT_EPISODE, hasNext);
      intent.putExtra(EXTRA_PREV_POSITION, data != null ? data.prevPosition : 0);
      intent.putExtra(EXTRA_NEXT_POSITION, data != null ? data.nextPosition : 0);
      intent.putExtra(EXTRA_PREV_VIDEO_NAME, data != null ? AppUtils.nullToEmpty(data.prevName) : "");
      intent.putExtra(EXTRA_NEXT_VIDEO_NAME, data != null ? AppUtils.nullToEmpty(data.nextName) : "");

      intent.removeExtra("WAS_AUTO_SWITCHED");
      intent.removeExtra("PENDING_SERVER_NAME");
      intent.removeExtra("SWITCH_RESUME_MS");
      intent.removeExtra(EXTRA_IS_SERVER_SWITCH);
      intent.removeExtra("AD_SHOWN");
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

      finish();
      overridePendingTransition(0, 0);
      startActivity(intent);
      overridePendingTransition(0, 0);
    } catch (Exception e) {
      isFinishingByUser = false;
      try {
        Toast.makeText(this, "تعذّر فتح الحلقة", Toast.LENGTH_SHORT).show();
      } catch (Exception ignored) {}
    }
  }

  /**
   * Written back into the intent extras by the reverse button and by openLoadedEpisode, so every
   * relaunch keeps the chosen landscape side.
   */
  private boolean isReverseLandscape = false;

  // الزر متاح: سيرفرات متعددة أو حلقات
  private boolean sheetButtonAvailable = false;

  // سحب الشيت
  private float sheetStartY = 0;
  /**
   * The touch Y and the sheet offset captured at ACTION_DOWN; every ACTION_MOVE measures its drag
   * from these values.
   */
  private float sheetCurrentTranslation = 0;

  // =============================================================
  private boolean isAutoSwitching = false;
  /**
   * Empty unless this launch came from an auto-switch; startPlaybackFlow uses it to show which
   * server is being tried.
   */
  private String pendingNextServerName = "";

  private boolean isShowingTrackSelectionDialog;
  /**
   * 0 to 3, the position in the resize cycle that the next tap applies.
   */
  private int RESIZE_MODE = 0;
  /**
   * Intent extra keys shared by openLoadedEpisode, which writes them, and loadIntentData, which
   * reads them on the next launch.
   */
  private static final String EXTRA_REVERSE_LANDSCAPE     = "REVERSE_LANDSCAPE";

  private static final String EXTRA_ALL_EPISODES_SERVERS  = "allEpisodesServers";
  private static final String EXTRA_CURRENT_POSITION      = "CURRENT_POSITION";
  private static final String EXTRA_CURRENT_VIDEO_NAME    = "CURRENT_VIDEO_NAME";

  // =============================================================
  // أزرار الحلقة السابقة والتالية داخل المشغّل
  // =============================================================
  private static final String EXTRA_HAS_PREV_EPISODE      = "HAS_PREV_EPISODE";
  private static final String EXTRA_HAS_NEXT_EPISODE      = "HAS_NEXT_EPISODE";
  private static final String EXTRA_PREV_POSITION         = "PREV_POSITION";
  private static final String EXTRA_NEXT_POSITION         = "NEXT_POSITION";
  private static final String EXTRA_PREV_VIDEO_NAME       = "PREV_VIDEO_NAME";
  private static final String EXTRA_NEXT_VIDEO_NAME       = "NEXT_VIDEO_NAME";
  private static final String EXTRA_IS_SERVER_SWITCH = "IS_SERVER_SWITCH";

  // =============================================================
  private final EpisodeLoader episodeLoader = new EpisodeLoader();

}
