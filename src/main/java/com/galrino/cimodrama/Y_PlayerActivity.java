/*
 * Plays a video whose address arrives in the launching intent, first turning a hosting page into a
 * playable stream address when the address does not already name a media file. onCreate reduces
 * the address to a site name, pulls that site's settings out of the serverMethod text with
 * parseServerConfig, and then, by resolverType, starts one of several AsyncTask chains, loads the
 * page in a WebView watched by DelegatingWebViewClient, or hands off to another activity. A
 * resolving path that succeeds sets videoUri and calls initializePlayer; one that fails ends in
 * one of the error dialogs or a silent relaunch. Many fields, config, urlReady and the link lists
 * above all, are shared and rewritten between these steps, and the static AppConfig.restartFlag
 * and AppConfig.choiceIndex carry retry state across relaunches. The playback position is saved
 * per video in preferences when the player is released, and offered back once when the player
 * first reports state 2.
 */
package com.galrino.cimodrama;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import b5.e_2;

import com.example.play_ut.YoutubePlay;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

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

import m4.d_2;

import n5.c_2;

import org.json.JSONException;
import org.json.JSONObject;

import r4.r_2;

import app.videolist.DialogHelper;
import app.videolist.LinkParser;

import s4.d0_2;

import s5.k0_2;

import app.util.AppConfig;
import app.util.AppLauncher;

import v4.f_2;

import x3.a0_2;
import x3.g_2;
import x3.h_2;
import x3.i0_2;
import x3.y_2;

/**
 * Acts as its own click listener, as the y_2 whose a() playerView calls once it is registered
 * through setPlaybackPreparer, and as the controller visibility listener that keeps castButton and
 * controlView in step. Most fields below are written from several places: onCreate seeds them, and
 * the AsyncTask subclasses and the WebView client advance them after each network step. Those
 * subclasses do this in onPostExecute, which AsyncTask runs on the main thread, and the dialogs
 * read the same fields when they build reports.
 */
public class Y_PlayerActivity extends Activity
    implements View.OnClickListener,
    y_2,
    PlayerControlView.VisibilityListener {
    /**
     * One cookie store shared by every instance of this activity in the process. initializePlayer
     * installs it as the JVM-wide default CookieHandler, so HttpURLConnection requests made
     * anywhere in the process use it from then on.
     */
    private static final CookieManager cookieManager = new CookieManager();
    /**
     * Static, so a value parsed in one launch stays visible to later launches in the same process
     * until an address with a "$" part replaces it. HttpFetchTask sends it as the Referer header,
     * and sends the initial "no" as is when no "$" part was ever given.
     */
    public static String referer;

    static {
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the server that set them,
        // so one response cannot place cookies for other hosts in the shared store.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        referer = "no";
    }

    /**
     * episode, category and vidId come from the launching intent. Together with originalUrl,
     * appVersion and countryName they make up the problem reports and the analytics "Error" event.
     */
    String category;
    private c_2 trackSelector;
    String episode;
    private c_2.d_2 trackSelectorParameters;
    String title;
    /**
     * Last track-group object seen by PlayerEventListener.y. Comparing by identity makes the
     * unsupported-track toasts fire once per new object rather than on every callback.
     */
    private d0_2 lastTimeline;
    /**
     * autoPlay, windowIndex and playbackPosition are the start state fed to the player.
     * savePlayerState copies them from the player, onSaveInstanceState writes them to the bundle,
     * and resetPlaybackState returns them to the defaults, where windowIndex -1 means there is no
     * start position.
     */
    private boolean autoPlay;
    private int windowIndex;
    private long playbackPosition;
    private String videoUrl;
    Intent retryIntent;
    /**
     * Used by the ^*6*^ method in LinkResolveTask: levelCount counts the parsed level bodies,
     * levelTotal counts "#SLevel" markers, and levelIndex walks from 0 up to levelTotal as each
     * level's reply is handled.
     */
    int levelCount;
    private RequestTask requestTask;
    private PageFetchTask fetchTask;
    DialogHelper dialogHelper;
    String secondaryUrl;
    String videoId;
    int levelTotal;
    String templateUrl;
    ProgressBar progressBar;
    TextView loadingText;
    e6.a_2 interstitialAd;
    String originalUrl;
    private HttpFetchTask httpTask;
    String appVersion;
    private t4.b_2 adsLoader;
    String replacement;
    String signature;
    String quotedHost;
    String expiry;
    String cdnHost;
    String streamId;
    Boolean linkPending;
    private LinkResolveTask linkTask;
    private ParamFetchTask paramTask;
    /**
     * levelNames holds each level body, and requestRules holds the request rule of the same level
     * at the same index. resolvedLinks holds every link decoded so far across all levels, in
     * order, so a "LinkN" reference in any later rule reads index N of that list.
     */
    ArrayList<String> levelNames;
    ArrayList<String> linkUrls;
    String extraKey;
    ArrayList<String> requestRules;
    String extraValue;
    ArrayList<String> resolvedLinks;
    ImageView castButton;
    /**
     * Starts as the site's MethodString. RequestTask and LinkResolveTask cut it down or rewrite it
     * between steps, so its current value describes how the next reply is parsed; the WebView
     * client reads its % markers.
     */
    String config;
    String embedMarker;
    String resolverType;
    String vidId;
    String firstProperty;
    /**
     * Key of the saved playback position in preferences, built in onCreate as
     * vidId_episode_category.
     */
    String cacheKey;
    String secondProperty;
    String host;
    String cookieOne;
    String serverMethod;
    String cookieTwo;
    String httpsFlag;
    String fileId;
    String linkTwo;
    String linkOne;
    boolean hasSecondaryLink;
    boolean playerReady;
    /**
     * Starts as a desktop browser string set in onCreate and is replaced by the first element that
     * LinkParser.requestPage returns. buildDataSourceFactory and getCacheSources pass whatever
     * value it holds when the player is built.
     */
    String userAgent;
    WebView webView;
    private SharedPreferences preferences;
    String clickClassName;
    String cacheUrl;
    /**
     * The address the player is built from. Each resolving path sets it before calling
     * initializePlayer, and the cast button passes it to the external caster.
     */
    Uri videoUri;
    /**
     * Set once the interstitial has been shown, so showInterstitialIfReady acts at most once per
     * activity instance.
     */
    boolean adShown;
    TextView restartView;
    String sessionToken;
    PlayerControlView controlView;
    String decodeParam;
    /**
     * Handlers for delayed WebView work. onDestroy clears the pending messages of the handler each
     * field holds at that moment, so delayed clicks and timeouts on that handler do not run
     * against a destroyed WebView.
     */
    Handler startHandler;
    Handler stopHandler;
    FirebaseAnalytics analytics;
    Handler errorHandler;
    String countryName;
    Handler clickHandler;
    Handler clickRetryHandler;
    String linkThree;
    private PlayerView playerView;
    private q5.j_2.a_2 dataSourceFactory;
    /**
     * Latest dialog built by showServerErrorDialog or showInstallCastDialog. The WebView timeouts
     * act only while it is still null, and a matched stream resource dismisses it.
     */
    AlertDialog dialog;
    private i0_2 player;
    private s4.m_2 mediaSource;
    /**
     * Set whenever playback is held by onStop, the interstitial or the resume offer. onStart
     * undoes the hold only when this is set, isPlaying is true and no dialog is open, and then
     * clears it.
     */
    private boolean pendingRestore = false;
    /**
     * Filled from the site's "Referer" and "Referer_Site" keys. initializePlayer turns them into
     * cacheUrl, the second argument of the data source factory.
     */
    String refererMode = "0";
    String refererSite = "";
    boolean webLoading = false;
    /**
     * Problem kind placed in the report email of showServerErrorDialog. Failing steps overwrite
     * this default with the exception text plus the step's name before they show the dialog.
     */
    String errorMessage = " \u0645\u0634\u0643\u0644\u0629 \u063a\u064a\u0631 \u0645\u062d\u062f\u062f\u0629 ";
    /**
     * Cleared once the resume dialog has been shown, so the offer appears only on the first
     * state-2 report.
     */
    boolean firstLoad = true;
    /**
     * Set by state 4. releasePlayer then skips writing the position, so the end position of a
     * finished video is not stored.
     */
    boolean playbackEnded = false;
    /**
     * True while the resume dialog is up. onResume and onStart leave playback alone during that
     * time, so only the dialog's buttons restart it.
     */
    boolean dialogOpen = false;
    /**
     * The ^*6*^ configuration is split into levels only on the first reply; later replies reuse
     * the parsed lists.
     */
    boolean firstParse = true;
    int levelIndex = 0;
    /**
     * The interstitial appears once both flags are set, whichever event comes last. State 3 sets
     * canShowAd and shows the ad at once if adLoaded is set, and the load callback sets adLoaded
     * and shows the ad at once if canShowAd is set.
     */
    boolean canShowAd = false;
    boolean adLoaded = false;
    long savedPosition = 0L;
    /**
     * TRUE only from a state-3 report until the next state 1, 2 or 4 report. onStop, onStart and
     * onVisibilityChange branch on it.
     */
    Boolean isPlaying = Boolean.FALSE;
    boolean restartOnDestroy = false;
    /**
     * RequestTask runs twice. With this TRUE it splits config into three link patterns and
     * requests the first link. In the second run, with this FALSE, it decodes the index and builds
     * the stream template.
     */
    Boolean multiLinkMode = Boolean.TRUE;
    /**
     * Cleared when a choice segment hands the page to the WebView with %Sweb%, so the same reply
     * is not also parsed for a link.
     */
    boolean resolveEnabled = true;
    /**
     * useLink2 and useLink3 mark that the next LinkResolveTask reply belongs to the second step of
     * a ^*2*^ or ^*3*^ method. The task then rewrites config to a ^*1*^ pattern taken from after
     * #Link2# or #Link3#.
     */
    Boolean useLink2 = Boolean.FALSE;
    Boolean useLink3 = Boolean.FALSE;
    /**
     * Passed to LinkParser.requestPage with extraKey and extraValue. It is set by the ^*3*^ step
     * and the second ^*5*^ pass before they request again.
     */
    Boolean useSecondaryHeaders = Boolean.FALSE;
    /**
     * When TRUE at the end of a task's onPostExecute, videoUri is checked and a bad value shows an
     * error dialog. Steps that hand off to another request set it FALSE, so an unset videoUri is
     * not taken for a failure.
     */
    Boolean urlReady = Boolean.TRUE;
    String resolvedUrl = "";
    String indexText = "";
    String streamTemplate = "";
    String secondaryHeader = "";
    /**
     * showServerErrorDialog acts only on its first call in an instance, so several failing steps
     * in one reply produce a single relaunch or dialog. The analytics event is still logged on
     * every call.
     */
    boolean hideOnce = true;
    /**
     * The ^*5*^ method runs in two passes over the same config, told apart by this flag.
     */
    boolean firstAttempt = true;
    /**
     * Set when vidId is "0" or when the address plays directly. In both cases no position is saved
     * on release and no resume is offered.
     */
    boolean isLiveStream = false;

    /**
     * Reads userAgent and cacheUrl at call time, so initializePlayer must set cacheUrl before
     * calling this.
     */
    private q5.j_2.a_2 buildDataSourceFactory() {
        return ((MyApplication) getApplication()).createDataSourceFactory(userAgent, cacheUrl);
    }

    /**
     * k0_2.L classifies the uri into a type from 0 to 3; the only caller passes a null extension.
     * Cases 0, 1 and 2 attach the entries from getCacheSources through r4.m_2 or a5.a_2, and case
     * 3 uses the factory alone. Any other value throws IllegalStateException, which
     * initializePlayer does not catch.
     */
    private s4.m_2 buildMediaSource(Uri uri, String extension) {
        int type = k0_2.L(uri, extension);
        switch (type) {
            case 0:
                return new f_2.d_2(dataSourceFactory)
                    .b(new r4.m_2<>(new w4.c_2(), getCacheSources(uri)))
                    .a(uri);
            case 1:
                return new e_2.b_2(dataSourceFactory)
                    .b(new r4.m_2<>(new c5.b_2(), getCacheSources(uri)))
                    .a(uri);
            case 2:
                return new y4.j_2.b_2(dataSourceFactory)
                    .b(new a5.a_2(getCacheSources(uri)))
                    .a(uri);
            case 3:
                return new s4.k_2.b_2(dataSourceFactory).a(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * windowIndex -1 is the value initializePlayer tests to decide there is no start position.
     * -9223372036854775807 is Long.MIN_VALUE + 1 and serves as the unset marker for
     * playbackPosition.
     */
    private void resetPlaybackState() {
        autoPlay = true;
        windowIndex = -1;
        playbackPosition = -9223372036854775807L;
    }

    /**
     * Asks the application object for the entries it keeps for this uri under the current
     * userAgent and cacheUrl. buildMediaSource passes them to the media source factories.
     */
    private List<r_2> getCacheSources(Uri uri) {
        return ((MyApplication) getApplication()).getTrackedActions(userAgent, cacheUrl).getDownloadsForUri(uri);
    }

    /**
     * Builds the player stack only when none exists. When one does, the earlier mediaSource is
     * reused and only the start-position step and the m0 call are repeated. Resolving paths end
     * here after setting videoUri, and a() calls this when playerView asks for a retry.
     */
    private void initializePlayer() {
        if (player == null) {
            Uri uri = this.videoUri;
            // With Referer "1", cacheUrl is the page address. With any other Referer value it is
            // Referer_Site when that holds "http", and an empty string otherwise, for example when
            // Referer_Site is "no".
            cacheUrl = refererMode.equals("1")
                ? videoUrl
                : refererSite.contains("http") ? refererSite : "";
            n5.a_2.a_3 trackSelectionFactory = new n5.a_2.a_3();
            dataSourceFactory = buildDataSourceFactory();
            // Installs the shared store only when another handler is the default, so repeated
            // builds do not replace it needlessly.
            if (CookieHandler.getDefault() != cookieManager) {
                CookieHandler.setDefault(cookieManager);
            }
            // The renderer mode passed to g_2 is 1 in the application's test mode and 0 otherwise.
            int extensionRendererMode = ((MyApplication) getApplication()).isTestMode() ? 1 : 0;
            g_2 renderersFactory = new g_2(this, extensionRendererMode);
            trackSelector = new c_2(trackSelectionFactory);
            trackSelector.L(trackSelector.l().c(426, 240));
            // Cleared so that the first y() callback of this player always differs from it and
            // runs the unsupported-track check.
            lastTimeline = null;
            // The player is built from the renderers factory and trackSelector. It then receives
            // the event listener, the stored autoPlay value and an s5.k_2 wrapping the selector.
            player = x3.j_2.b(this, renderersFactory, trackSelector, null);
            player.q(new PlayerEventListener());
            player.s(autoPlay);
            player.i0(new s5.k_2(trackSelector));
            playerView.setPlayer(player);
            // Registering this activity lets playerView call a(), which runs initializePlayer
            // again.
            playerView.setPlaybackPreparer(this);
            mediaSource = buildMediaSource(uri, null);
        }
        // A start position exists only after savePlayerState or a restored bundle has set
        // windowIndex. In that case g receives it before m0, and m0's second argument is true only
        // when there was no start position.
        boolean haveStartPosition = windowIndex != -1;
        if (haveStartPosition) {
            player.g(windowIndex, playbackPosition);
        }
        player.m0(mediaSource, !haveStartPosition, false);
        updateTrackButtons();
    }

    /**
     * Walks the cause chain from e.e() through getCause until it reaches null. It reports true
     * only when e.k is 0 and some cause is an s4.b_2; f() then starts over without a saved
     * position.
     */
    private static boolean isBehindLiveWindow(h_2 e) {
        if (e.k != 0) {
            return false;
        }
        for (Throwable cause = e.e(); cause != null; cause = cause.getCause()) {
            if (cause instanceof s4.b_2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Relaunches with the same intent: finish, then start, each followed by
     * overridePendingTransition(0, 0), with FLAG_ACTIVITY_NO_ANIMATION set, so the swap shows no
     * transition. Clicking the restart view calls this.
     */
    private void restartActivity(View v) {
        final Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Releases the loader and empties the overlay frame. The null check makes a second call do
     * nothing.
     */
    private void releaseAdsLoader() {
        if (adsLoader != null) {
            adsLoader.a();
            adsLoader = null;
            playerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    private void onPlayerReleased() {
    }

    /**
     * Writes the resume position first, then copies the track parameters and start state, and only
     * then calls n0 and drops the references. In the reverse order, the two save methods would
     * find trackSelector and player already null and keep stale values.
     */
    private void releasePlayer() {
        if (player != null) {
            // Remember where the viewer stopped, unless this is a live stream or it played to the end.
            if (!isLiveStream && !playbackEnded) {
                // Stored under cacheKey. PlayerEventListener reads it back on the first state-2
                // report of a later launch.
                savedPosition = player.getCurrentPosition();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(cacheKey, savedPosition);
                editor.apply();
            }
            saveTrackParameters();
            savePlayerState();
            player.n0();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
        onPlayerReleased();
    }

    private void hideController() {
        controlView.setVisibility(View.GONE);
    }

    /**
     * Shows the ad at most once, then runs the same hold sequence as onStop: pendingRestore true,
     * playerView.z(), player.s(false) and player.x(). onStart later calls s(true) and x() when
     * isPlaying is true. Any exception, including one from d(this), is swallowed, so it does not
     * reach the caller.
     */
    private void showInterstitialIfReady() {
        try {
            if (interstitialAd != null && !adShown) {
                interstitialAd.d(this);
                adShown = true;
                if (playerView != null) {
                    pendingRestore = true;
                    playerView.z();
                    if (player != null) {
                        player.s(false);
                        player.x();
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void showToastResource(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns early when there is no player or no g() result yet. Otherwise it checks every index
     * from 0 up to c() and calls player.N(i) for each one whose f(i).k is non-zero.
     */
    private void updateTrackButtons() {
        if (player == null) {
            return;
        }
        n5.e_2.a_2 mappedTrackInfo = trackSelector.g();
        if (mappedTrackInfo == null) {
            return;
        }
        for (int i = 0; i < mappedTrackInfo.c(); i++) {
            if (mappedTrackInfo.f(i).k != 0) {
                new Button(this);
                player.N(i);
            }
        }
    }

    /**
     * Math.max clamps the position, so a negative v() result is stored as 0.
     */
    private void savePlayerState() {
        if (player != null) {
            autoPlay = player.i();
            windowIndex = player.r();
            playbackPosition = Math.max(0L, player.v());
        }
    }

    /**
     * Keeps the selector's current parameters in trackSelectorParameters so that
     * onSaveInstanceState can put them in the bundle.
     */
    private void saveTrackParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.w();
        }
    }

    /**
     * Reports a dead video link. The dialog cannot be cancelled by the back key or an outside
     * touch, so the user leaves through one of its two buttons. Both buttons finish the activity,
     * except on the chat branch.
     */
    public void showVideoErrorDialog() {
        String countryCode = ((TelephonyManager) getApplicationContext().getSystemService("phone"))
            .getNetworkCountryIso();
        // Locale with an empty language and the ISO code as country gives the country's name in
        // the default locale, for example "fr" gives France when that locale is English. With no
        // code, a fixed text is used instead.
        countryName = countryCode != null
            ? new Locale("", countryCode).getDisplayCountry()
            : "\u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641\u0629";
        progressBar.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dark_Dialog);
        mBuilder.setTitle("\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0641\u064a\u062f\u064a\u0648");
        mBuilder.setMessage("\u0647\u0646\u0627\u0643 \u0645\u0634\u0643\u0644\u0629 - \u0631\u0627\u0628\u0637 \u0647\u0630\u0627 \u0627\u0644\u0641\u064a\u062f\u064a\u0648 \u0645\u062d\u0630\u0648\u0641 \u064a\u0631\u062c\u0649 \u062a\u062c\u0631\u0628\u0629 \u0633\u0631\u0641\u0631 \u0623\u062e\u0631 \u0627\u0646 \u0648\u062c\u062f \u0648\u0627\u0646 \u0644\u0645 \u064a\u0648\u062c\u062f \u0633\u0631\u0641\u0631 \u0622\u062e\u0631 \u064a\u0639\u0645\u0644 \u064a\u0631\u062c\u0649 \u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0644\u0646\u0627 \u0644\u0643\u064a \u064a\u062a\u0645 \u062d\u0644 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0648\u062a\u0639\u062f\u064a\u0644 \u0627\u0644\u0631\u0627\u0628\u0637")
            .setCancelable(false)
            .setPositiveButton("\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0628\u0627\u0644\u0645\u0634\u0643\u0644\u0629",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Chat reporting is used only when it is enabled and reportPrefix is not
                        // "no". The message joins the prefix with episode, category, originalUrl
                        // and the country, separated by underscores, and the activity stays open
                        // on this branch.
                        if (AppConfig.chatEnabled && !AppConfig.reportPrefix.equals("no")) {
                            AppLauncher.openAppInStoreWithFallback(Y_PlayerActivity.this,
                                AppConfig.reportPrefix + episode + "_" + category + "_"
                                    + originalUrl + "_" + countryName);
                        } else {
                            // Otherwise an email draft holding the title, link, episode, category,
                            // appVersion and country is offered through a chooser, and the
                            // activity finishes.
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.fromParts("mailto", "contact@support.example", null));
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                "\u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u062a\u0634\u063a\u064a\u0644 " + title);
                            emailIntent.putExtra(Intent.EXTRA_TEXT,
                                " \u0646\u0648\u0639 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0647\u064a:  \u062d\u0630\u0641 \u0631\u0627\u0628\u0637 \u0641\u064a\u062f\u064a\u0648 "
                                    + originalUrl + " \u0627\u0644\u0627\u0633\u0645 : " + episode
                                    + " \u0645\u0646 " + category
                                    + " \u0645\u0646 \u0646\u0633\u062e\u0629 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 "
                                    + appVersion
                                    + " \u062d\u064a\u062b \u0627\u0646\u0627 \u0645\u0642\u064a\u0645 \u062d\u0627\u0644\u064a\u0627\u064b \u0641\u064a "
                                    + countryName);
                            startActivity(Intent.createChooser(emailIntent,
                                "\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0627\u0644\u0645\u0634\u0643\u0644\u0629"));
                            Y_PlayerActivity.this.finish();
                        }
                    }
                })
            .setNegativeButton("\u0627\u0644\u063a\u0627\u0621 \u0627\u0644\u0623\u0645\u0631",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Y_PlayerActivity.this.finish();
                    }
                });
        AlertDialog errorDialog = mBuilder.create();
        errorDialog.setIcon(R.drawable.ic_launcher);
        errorDialog.show();

        // Logged after the dialog is shown, keyed only by episode and category.
        Bundle params = new Bundle();
        params.putString("content", episode + " - " + category);
        analytics.logEvent("Error", params);
    }

    /**
     * Handles a failure while a server's video is starting. Only the first call in an instance
     * does more than log. With AppConfig.restartFlag set, it relaunches silently and clears the
     * flag, so the next failure, in the new instance, shows the dialog. Otherwise it shows a
     * dialog with retry, cancel and report buttons.
     */
    public void showServerErrorDialog() {
        if (hideOnce) {
            hideOnce = false;
            if (AppConfig.restartFlag) {
                final Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
                AppConfig.restartFlag = false;
            } else {
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                String countryCode = ((TelephonyManager) getApplicationContext().getSystemService("phone"))
                    .getNetworkCountryIso();
                countryName = countryCode != null
                    ? new Locale("", countryCode).getDisplayCountry()
                    : "\u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641\u0629";
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dark_Dialog);
                mBuilder.setTitle("\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0633\u0631\u0641\u0631");
                mBuilder.setMessage("\u062d\u0635\u0644\u062a \u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u062a\u0634\u063a\u064a\u0644 \u0647\u0630\u0627 \u0627\u0644\u0633\u0631\u0641\u0631 \u0628\u0627\u0644\u0628\u062f\u0627\u064a\u0629 \u0631\u0628\u0645\u0627 \u064a\u0643\u0648\u0646 \u0633\u0628\u0628 \u0630\u0644\u0643 \u0645\u0634\u0643\u0644\u0629 \u0628\u062c\u0648\u062f\u0629 \u0627\u0644\u0627\u0646\u062a\u0631\u0646\u064a\u062a \u0644\u062f\u064a\u062f\u0643 \u0641\u062d\u0627\u0648\u0644 \u0627\u0644\u0636\u063a\u0637 \u0639\u0644\u0649 \u0632\u0631 - \u0645\u062d\u0627\u0648\u0644\u0629 \u062a\u0634\u063a\u064a\u0644 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649 - \u0623\u0648 \u0639\u0644\u064a\u0643 \u062a\u062c\u0631\u0628\u0629 \u0633\u0631\u0641\u0631 \u0622\u062e\u0631 \u0627\u0646 \u0648\u062c\u062f \u0648\u0627\u0646 \u0644\u0645 \u064a\u0643\u0646 \u0647\u0646\u0627\u0643 \u0633\u0631\u0641\u0631 \u0622\u062e\u0631 \u064a\u0639\u0645\u0644 \u064a\u0631\u062c\u0649 \u0627\u0631\u0633\u0627\u0644 \u0627\u0644\u062a\u0642\u0631\u064a\u0631 \u0627\u0644\u064a\u0646\u0627 \u0644\u0645\u0639\u0631\u0641\u0629 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0648\u062d\u0644\u0647\u0627")
                    .setCancelable(false)
                    .setPositiveButton("\u0645\u062d\u0627\u0648\u0644\u0629 \u062a\u0634\u063a\u064a\u0644 \u0645\u0631\u0629 \u0623\u062e\u0631\u0649",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry relaunches the same intent without animation. hideOnce
                                // starts true again in the new instance.
                                final Intent intent = getIntent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                finish();
                                overridePendingTransition(0, 0);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                            }
                        })
                    .setNeutralButton("\u0627\u0644\u063a\u0627\u0621 \u0627\u0644\u0623\u0645\u0631",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Y_PlayerActivity.this.finish();
                            }
                        })
                    .setNegativeButton("\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0628\u0627\u0644\u0645\u0634\u0643\u0644\u0629",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same chat-or-email choice as in showVideoErrorDialog, but the
                                // email also carries errorMessage.
                                if (AppConfig.chatEnabled && !AppConfig.reportPrefix.equals("no")) {
                                    AppLauncher.openAppInStoreWithFallback(Y_PlayerActivity.this,
                                        AppConfig.reportPrefix + episode + "_" + category + "_"
                                            + originalUrl + "_" + countryName);
                                } else {
                                    String[] TO = {"contact@support.example"};
                                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                    emailIntent.setData(Uri.parse("mailto:"));
                                    emailIntent.setType("text/plain");
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        "\u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u062a\u0634\u063a\u064a\u0644 " + title);
                                    emailIntent.putExtra(Intent.EXTRA_TEXT,
                                        " \u0646\u0648\u0639 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0647\u064a: "
                                            + errorMessage + " \u0645\u0646 \u0627\u0644\u0631\u0627\u0628\u0637 "
                                            + originalUrl + " \u0627\u0644\u0627\u0633\u0645 : "
                                            + episode + " \u0645\u0646 " + category
                                            + " \u0645\u0646 \u0646\u0633\u062e\u0629 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 "
                                            + appVersion
                                            + " \u062d\u064a\u062b \u0627\u0646\u0627 \u0645\u0642\u064a\u0645 \u062d\u0627\u0644\u064a\u0627\u064b \u0641\u064a "
                                            + countryName);
                                    startActivity(Intent.createChooser(emailIntent,
                                        "\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0627\u0644\u0645\u0634\u0643\u0644\u0629"));
                                    Y_PlayerActivity.this.finish();
                                }
                            }
                        });
                // Stored in dialog, so the WebView timeouts, which act only while dialog is null,
                // stay idle once it exists.
                dialog = mBuilder.create();
                dialog.setIcon(R.drawable.ic_launcher);
                // show() can throw BadTokenException when the window is no longer valid; it is
                // logged instead of ending the activity.
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("WindowManagerBad ", e.toString());
                }
            }
        }

        Bundle params = new Bundle();
        params.putString("content", episode + " - " + category);
        analytics.logEvent("Error", params);
    }

    /**
     * Offers to install the caster app used by the cast button. The positive button opens its
     * store page and finishes; the negative one only closes the dialog.
     */
    public void showInstallCastDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, R.style.AppTheme_Dark_Dialog);
        mBuilder.setTitle("web video caster");
        mBuilder.setMessage("\u064a\u062c\u0628 \u0639\u0644\u064a\u0643 \u062a\u062d\u0645\u064a\u0644 \u0647\u0630\u0627 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0639\u0644\u0649 \u062c\u0647\u0627\u0632\u0643 \u0644\u0643\u064a \u062a\u062d\u0635\u0644 \u0639\u0644\u0649 \u062e\u062f\u0645\u0629 \u0639\u0631\u0636 \u0647\u0630\u0627 \u0627\u0644\u0641\u064a\u062f\u064a\u0648 \u0639\u0644\u0649 \u0627\u0644\u0634\u0627\u0634\u0629 \u0627\u0644\u0630\u0643\u064a\u0629 .. \u0648\u0646\u062d\u0646 \u063a\u064a\u0631 \u0645\u0633\u0624\u0648\u0644\u0648\u0646 \u0639\u0646 \u0623\u064a \u0645\u0634\u0643\u0644\u0629 \u062a\u062e\u0635 \u062a\u0634\u063a\u064a\u0644 \u0647\u0630\u0627 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0639\u0644\u0649 \u062c\u0647\u0627\u0632 \u0647\u0627\u062a\u0641\u0643")
            .setCancelable(false)
            .setPositiveButton("\u062a\u062d\u0645\u064a\u0644 \u0627\u0644\u062a\u0637\u0628\u064a\u0642",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent rateActivity = new Intent(Intent.ACTION_VIEW);
                        rateActivity.setData(Uri.parse(
                            "https://play.google.com/store/apps/details?id=com.instantbits.cast.webvideo"));
                        startActivity(rateActivity);
                        Y_PlayerActivity.this.finish();
                    }
                })
            .setNegativeButton("\u0627\u0644\u063a\u0627\u0621 \u0627\u0644\u0623\u0645\u0631",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        dialog = mBuilder.create();
        dialog.setIcon(R.drawable.ic_launcher);
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            Log.e("WindowManagerBad ", e.toString());
        }
    }

    /**
     * serverMethod holds configuration objects for many hosts. Scanning starts 20 characters
     * before the quoted host, and the object runs from the next "{" to the first "}". The object
     * must therefore be flat. If the host sits at index 100, scanning starts at 80; a host nearer
     * the start than 20 characters is scanned from the start.
     */
    public void parseServerConfig(String serverMethod, String quotedHost) {
        // The server configuration is a JSON object that starts shortly before the quoted host name.
        String from = serverMethod.substring(Math.max(0, serverMethod.indexOf(quotedHost) - 20));
        // A missing "{" makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException, which the JSONException handler below does not catch.
        String objectStart = from.substring(from.indexOf("{"));
        // Example: for serverMethod text ..."ok":{"type":"1","https":"0"},"nx":{... with
        // quotedHost "ok", the first "{" after the scan start opens that site's object and the
        // first "}" closes it, giving {"type":"1","https":"0"}.
        String json = objectStart.substring(0, objectStart.indexOf("}") + 1);
        // getString throws on the first missing key, so every key after it keeps its earlier
        // value. "Download" is read and dropped, so its absence alone stops embed, Referer and
        // Referer_Site from being read.
        try {
            JSONObject object = new JSONObject(json);
            resolverType = object.getString("type");
            firstProperty = object.getString("property1");
            secondProperty = object.getString("property2");
            cookieOne = object.getString("cookies1");
            cookieTwo = object.getString("cookies2");
            config = object.getString("MethodString");
            httpsFlag = object.getString("https");
            replacement = object.getString("replacement");
            object.getString("Download");
            embedMarker = object.getString("embed");
            refererMode = object.getString("Referer");
            refererSite = object.getString("Referer_Site");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a() {
        initializePlayer();
    }

    @Override
    public void onVisibilityChange(int visibility) {
        if (isPlaying) {
            castButton.setVisibility(visibility);
            hideController();
        } else {
            castButton.setVisibility(View.GONE);
            controlView.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the stream by letting the page run in the WebView. DelegatingWebViewClient watches
     * each loaded resource and starts the player when one matches config. webLoading tells
     * onDestroy that the view still needs destroying.
     */
    public void loadInWebView(final String mUrl) {
        progressBar = (ProgressBar) findViewById(R.id.progressBar_direct);
        loadingText = (TextView) findViewById(R.id.please_direct);
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);

        webView = (WebView) findViewById(R.id.web1);
        webView.getSettings();

        // With %referer% in config, LinkParser.getRefererHeader picks the header value, and "id"
        // means the page address itself.
        if (config.contains("%referer%")) {
            String headRef = LinkParser.getRefererHeader(config);
            String headerRefURL = headRef.equals("id") ? mUrl : headRef;
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", headerRefURL);
            webView.loadUrl(mUrl, extraHeaders);
        } else {
            webView.loadUrl(mUrl);
        }
        webLoading = true;
        // getDir with mode 0 (MODE_PRIVATE) returns an app-private directory, used below as both
        // the database path and the app cache path.
        String cacheDirPath = webView.getContext().getApplicationContext().getDir("database", 0).getPath();

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024); // 5 MB
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // A desktop browser user agent, the same string onCreate first gives userAgent.
        webView.getSettings().setUserAgentString(
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.149 Safari/537.36");

        webView.setWebViewClient(new DelegatingWebViewClient());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // playerView gets the first chance at key events. The activity's default handling runs
        // only when playerView does not consume the event.
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Reads the intent, sets up the views and the interstitial load, and then takes one of three
     * routes. It plays the address directly, shows the server error for "Error:" addresses from a
     * failed earlier instance, or starts the resolving path that the site's resolverType chooses.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The title feature must be requested before setContentView, and the theme is set before
        // super.onCreate so that it applies to the inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String sphericalStereoMode = getIntent().getStringExtra("spherical_stereo_mode");
        if (sphericalStereoMode != null) {
            setTheme(R.style.AppTheme_Spherical);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        // preferences hold the resume positions keyed by cacheKey.
        preferences = v0.b_2.a(this);
        getFilesDir().getAbsolutePath();
        controlView = (PlayerControlView) findViewById(R.id.player_control_view);
        analytics = FirebaseAnalytics.getInstance(this);
        // Fixed version text that is included in every report.
        appVersion = "4.0";
        adShown = false;
        dialogHelper = new DialogHelper();
        // Lists used by the multi-level ^*6*^ method; they start empty and are filled on its first
        // reply.
        levelNames = new ArrayList<>();
        linkUrls = new ArrayList<>();
        requestRules = new ArrayList<>();
        resolvedLinks = new ArrayList<>();
        restartView = (TextView) findViewById(R.id.upd_vid);

        try {
            // Starts loading the interstitial at once. Of the two e6.b_2 callbacks, a clears
            // interstitialAd and b stores the ad and sets adLoaded. Both then show the ad
            // immediately if playback has already reached state 3.
            v5.e_2 adRequest = new v5.e_2.a_2().c();
            e6.a_2.a(this, AppConfig.interstitialAdUnitId, adRequest, new e6.b_2() {
                @Override
                public void a(v5.k_2 loadAdError) {
                    interstitialAd = null;
                    if (canShowAd) {
                        showInterstitialIfReady();
                    }
                }

                @Override
                public void b(e6.a_2 ad) {
                    interstitialAd = ad;
                    adLoaded = true;
                    if (canShowAd) {
                        showInterstitialIfReady();
                    }
                    // After b() or c() on this listener the ad reference is dropped, so
                    // showInterstitialIfReady has nothing to show later.
                    interstitialAd.b(new v5.j_2() {
                        @Override
                        public void b() {
                            interstitialAd = null;
                        }

                        @Override
                        public void c(v5.a_2 adError) {
                            interstitialAd = null;
                        }

                        @Override
                        public void e() {
                        }
                    });
                }
            });
        } catch (Exception ignored) {
        }

        findViewById(R.id.root).setOnClickListener(this);
        playerView = (PlayerView) findViewById(R.id.player_view);
        castButton = (ImageView) findViewById(R.id.cast);
        castButton.setVisibility(View.GONE);
        // Controller changes go to onVisibilityChange, and playback errors go to
        // PlaybackErrorMessenger.
        playerView.setControllerVisibilityListener(this);
        playerView.setErrorMessageProvider(new PlaybackErrorMessenger());
        playerView.requestFocus();

        userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.149 Safari/537.36";
        // Maps the stereo extra mono, top_bottom and left_right to 0, 1 and 2. Any other value
        // shows a toast and finishes, and the return skips the rest of onCreate.
        if (sphericalStereoMode != null) {
            int stereoMode;
            if ("mono".equals(sphericalStereoMode)) {
                stereoMode = 0;
            } else if ("top_bottom".equals(sphericalStereoMode)) {
                stereoMode = 1;
            } else if ("left_right".equals(sphericalStereoMode)) {
                stereoMode = 2;
            } else {
                showToastResource(R.string.error_unrecognized_stereo_mode);
                finish();
                return;
            }
            ((p5.h_2) playerView.getVideoSurfaceView()).setDefaultStereoMode(stereoMode);
        }

        // The bundle keys match those written in onSaveInstanceState; with no bundle the defaults
        // apply.
        if (savedInstanceState != null) {
            trackSelectorParameters = (c_2.d_2) savedInstanceState.getParcelable("track_selector_parameters");
            autoPlay = savedInstanceState.getBoolean("auto_play");
            windowIndex = savedInstanceState.getInt("window");
            playbackPosition = savedInstanceState.getLong("position");
        } else {
            trackSelectorParameters = new c_2.e_2().a();
            resetPlaybackState();
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar_direct);
        loadingText = (TextView) findViewById(R.id.please_direct);
        // The intent must carry "id" as a String and "vid_id" as an Integer. A missing extras
        // bundle or a missing vid_id throws below.
        Bundle extras = getIntent().getExtras();

        videoUrl = (String) extras.get("id");
        // Drops everything from "?st=" on, so .../a.mp4?st=x becomes .../a.mp4.
        if (videoUrl.contains("?st=")) {
            videoUrl = videoUrl.substring(0, videoUrl.indexOf("?st="));
        }
        episode = (String) extras.get("eps");
        category = (String) extras.get("cat");
        vidId = String.valueOf(((Integer) extras.get("vid_id")).intValue());
        // vid_id 0 marks a live stream: resume handling is off and the restart view is shown.
        if (vidId.equals("0")) {
            isLiveStream = true;
            restartView.setVisibility(View.VISIBLE);
        }
        // Example: vid_id 12, eps "E3" and cat "C" give 12_E3_C.
        cacheKey = vidId + "_" + episode + "_" + category;
        serverMethod = (String) extras.get("serverMethod");
        decodeParam = (String) extras.get("decode");
        originalUrl = videoUrl;
        // onDestroy's retry path relaunches with "Error:" in front of the address, which lands
        // here and goes straight to the server error dialog.
        if (videoUrl.contains("Error:")) {
            showServerErrorDialog();
        } else if (!videoUrl.contains(".mp4") && !videoUrl.contains(".m3u8") && !videoUrl.contains(".mp3")
            && !videoUrl.contains(".wav") || videoUrl.contains("wintv")) {
            videoUrl.substring(videoUrl.indexOf("://") + 3);
            videoUrl.substring(0, videoUrl.indexOf("/"));
            // These start empty for sites that have no configuration in serverMethod.
            resolverType = "";
            firstProperty = "";
            secondProperty = "";
            cookieOne = "";
            cookieTwo = "";
            config = "";
            httpsFlag = "";
            // Text after "$" becomes the Referer for HttpFetchTask, so "A$B" leaves videoUrl as A
            // and referer as B.
            if (videoUrl.contains("$")) {
                referer = videoUrl.substring(videoUrl.indexOf("$") + 1);
                videoUrl = videoUrl.substring(0, videoUrl.indexOf("$"));
            }

            // Reduce the url to the bare site name, used to look up the server configuration.
            host = videoUrl;
            if (host.contains("://www.")) {
                host = host.replace("://www.", "://");
            }
            if (host.contains("://embed.")) {
                host = host.replace("://embed.", "://");
            }
            host = host.substring(host.indexOf("//") + 2);
            if (host.contains(".htm")) {
                host = host.substring(0, host.indexOf(".htm"));
            }
            if (host.contains("/")) {
                host = host.substring(0, host.indexOf("/"));
            }
            // The site part must contain a dot; otherwise lastIndexOf gives -1 and substring
            // throws.
            host = host.substring(0, host.lastIndexOf("."));
            if (host.contains(".")) {
                host = host.substring(host.indexOf(".") + 1);
            }
            // Quoted, so the lookup in serverMethod matches a whole JSON key and not a longer name
            // that contains the site name.
            quotedHost = "\"" + host + "\"";
            // indexOf(host) on itself is 0, so title is host without its first two characters:
            // sitename gives tename. It appears in report subjects.
            title = host.substring(host.indexOf(host) + 2);

            // fileId example: .../v/abc.html gives abc, and .../embed-xyz.html gives xyz. With
            // neither a second path segment nor "embed-", fileId stays null. It replaces ÷cut÷ in
            // the ^*6*^ rules.
            String fileUrl = videoUrl.substring(videoUrl.indexOf("//") + 2);
            if (fileUrl.contains("/")) {
                fileUrl = fileUrl.substring(fileUrl.indexOf("/") + 1);
            }
            if (fileUrl.contains("/")) {
                fileId = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                if (fileId.contains(".htm")) {
                    fileId = fileId.substring(0, fileId.lastIndexOf(".htm"));
                }
            } else if (fileUrl.contains("embed-")) {
                fileId = fileUrl.substring(fileUrl.lastIndexOf("embed-") + 6);
                if (fileId.contains(".htm")) {
                    fileId = fileId.substring(0, fileId.lastIndexOf(".htm"));
                }
            }

            // One site's page addresses are rewritten from vidpage_ to Play/ before any further
            // handling.
            if (videoUrl.contains("shahidlive") && videoUrl.contains("vidpage")) {
                videoUrl = videoUrl.replace("vidpage_", "Play/");
            }

            // Sites named in serverMethod go through their configuration; all others are fetched
            // through AppConfig.proxyBase.
            if (serverMethod.contains(quotedHost)) {
                parseServerConfig(serverMethod, quotedHost);
                // An https value of "1" switches an http address to https; any other value
                // switches an https address to http.
                if (httpsFlag.equals("1")) {
                    if (videoUrl.contains("http://")) {
                        videoUrl = videoUrl.replace("http", "https");
                    }
                } else if (videoUrl.contains("https://")) {
                    videoUrl = videoUrl.replace("https", "http");
                }
                // An embed value of "1" means nothing is stripped; any other value is removed
                // wherever it occurs in the address.
                if (!embedMarker.equals("1") && videoUrl.contains(embedMarker)) {
                    videoUrl = videoUrl.replace(embedMarker, "");
                }
                // Addresses containing vidlo lose their query string.
                if (videoUrl.contains("vidlo") && videoUrl.contains("?")) {
                    videoUrl = videoUrl.substring(0, videoUrl.indexOf("?"));
                }
                // replacement has the form #str1#A#...#str2#B#, so #str1#/e/#str2#/v/# reads A as
                // /e/ and B as /v/. A non-empty B replaces A only when the address has A and does
                // not yet have B; an empty B deletes A. A malformed string is ignored.
                if (replacement.contains("#str1#")) {
                    try {
                        String str1 = replacement.substring(replacement.indexOf("#str1#") + 6);
                        str1 = str1.substring(0, str1.indexOf("#"));
                        String str2 = replacement.substring(replacement.indexOf("#str2#") + 6);
                        str2 = str2.substring(0, str2.indexOf("#"));
                        if (!str2.equals("")) {
                            if (!videoUrl.contains(str2) && videoUrl.contains(str1)) {
                                videoUrl = videoUrl.replace(str1, str2);
                            }
                        } else if (videoUrl.contains(str1)) {
                            videoUrl = videoUrl.replace(str1, str2);
                        }
                    } catch (Exception ignored) {
                    }
                }
                // resolverType is tested with contains in the order 1, 2, 0, 3, 4, 5, 6. A value
                // holding several digits takes the first branch in that order, so 12 resolves as
                // type 1.
                if (resolverType.contains("1")) {
                    linkTask = new LinkResolveTask();
                    originalUrl = videoUrl;
                    // originalUrl becomes the rewritten address. Reports show it, and the second
                    // ^*5*^ pass and the ^*6*^ ÷id÷ substitutions reuse it.
                    linkTask.execute(new String[]{videoUrl});
                } else if (resolverType.contains("2")) {
                    videoUrl.contains("https");
                    fetchTask = new PageFetchTask();
                    // Type 2 fetches through the proxy, and PageFetchTask plays whatever follows
                    // the first "http" in the reply.
                    fetchTask.execute(new String[]{AppConfig.proxyBase + videoUrl});
                } else if (resolverType.contains("0")) {
                    // Type 0 only shows a notice; nothing is loaded.
                    dialogHelper.showDialog(this,
                        "\u0647\u0646\u0627\u0643 \u0639\u0637\u0644 \u0641\u064a \u0647\u0630\u0627 \u0627\u0644\u0633\u0631\u0641\u0631",
                        "\u0627\u0630\u0627 \u0643\u0627\u0646 \u0647\u0646\u0627\u0643 \u0633\u0631\u0641\u0631 \u0622\u062e\u0631 \u0644\u0647\u0630\u0627 \u0627\u0644\u0645\u0644\u0641 \u0627\u0641\u062a\u062d \u0639\u0644\u064a\u0647 \u0648\u0627\u0646 \u0644\u0645 \u064a\u0643\u0646 \u0641\u0627\u0646\u062a\u0638\u0631 \u0627\u0635\u0644\u0627\u062d\u0647 \u0642\u0631\u064a\u0628\u0627 \u062c\u062f\u0627\u064b\u064b",
                        Boolean.FALSE);
                } else if (resolverType.contains("3")) {
                    httpTask = new HttpFetchTask();
                    // Type 3 passes the static referer and the address to HttpFetchTask, which
                    // builds the stream address from values in the page's script.
                    httpTask.execute(new String[]{referer, videoUrl});
                } else if (resolverType.contains("4")) {
                    httpTask = new HttpFetchTask();
                    requestTask = new RequestTask();
                    // Type 4 runs RequestTask's two-pass resolving.
                    requestTask.execute(new String[]{videoUrl});
                } else if (resolverType.contains("5")) {
                    loadInWebView(videoUrl);
                } else if (resolverType.contains("6")) {
                    // Type 6 strips the watch-page prefix so that only the video id is passed to
                    // YoutubePlay, and this activity finishes.
                    videoUrl = videoUrl.replace("https://www.youtube.com/watch?v=", "");
                    final Intent jntent = new Intent(this, YoutubePlay.class);
                    jntent.putExtra("id", videoUrl);
                    startActivity(jntent);
                    finish();
                }
            } else {
                videoUrl.contains("https");
                fetchTask = new PageFetchTask();
                fetchTask.execute(new String[]{AppConfig.proxyBase + videoUrl});
            }
        } else {
            // Directly playable addresses are marked live too, so they never get a saved or
            // offered resume position.
            isLiveStream = true;
            videoUri = Uri.parse(videoUrl);
            initializePlayer();
        }
        restartView.setOnClickListener(view -> restartActivity(view));
    }

    /**
     * Pending Handler messages are cleared before the WebView is destroyed, so no delayed runnable
     * on those handlers touches it afterwards. releasePlayer saves the position before the tasks
     * are cancelled with interruption allowed.
     */
    @Override
    protected void onDestroy() {
        if (startHandler != null) {
            startHandler.removeCallbacksAndMessages(null);
        }
        if (stopHandler != null) {
            stopHandler.removeCallbacksAndMessages(null);
        }
        if (errorHandler != null) {
            errorHandler.removeCallbacksAndMessages(null);
        }
        if (clickHandler != null) {
            clickHandler.removeCallbacksAndMessages(null);
        }
        if (clickRetryHandler != null) {
            clickRetryHandler.removeCallbacksAndMessages(null);
        }
        // Destroys only a WebView whose load is still running. The resource match and the timeouts
        // destroy it themselves and clear webLoading.
        if (webLoading) {
            webView.destroy();
        }

        releasePlayer();
        if (linkTask != null) {
            linkTask.cancel(true);
        }
        if (httpTask != null) {
            httpTask.cancel(true);
        }
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        if (paramTask != null) {
            paramTask.cancel(true);
        }

        // With restartOnDestroy set, this either relaunches the same intent and clears
        // restartFlag, or starts retryIntent with "Error:" in front of the address, which the new
        // instance turns into the server error dialog.
        if (restartOnDestroy) {
            if (AppConfig.restartFlag) {
                final Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
                AppConfig.restartFlag = false;
            } else {
                retryIntent.putExtra("id", "Error:" + videoUrl);
                retryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                startActivity(retryIntent);
                overridePendingTransition(0, 0);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Tears down the current player and resets the start state before adopting the new intent.
        // Later getIntent calls, such as those on the relaunch paths, then use the new intent.
        releasePlayer();
        releaseAdsLoader();
        resetPlaybackState();
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        // Skipped while the resume dialog is open, so its buttons decide when playback continues.
        if (player != null && !dialogOpen) {
            player.s(true);
            hideController();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Copies the live state first, so the bundle holds current values rather than those of the
        // last release.
        saveTrackParameters();
        savePlayerState();
        outState.putParcelable("track_selector_parameters", trackSelectorParameters);
        outState.putBoolean("auto_play", autoPlay);
        outState.putInt("window", windowIndex);
        outState.putLong("position", playbackPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Undoes the hold set by onStop, the interstitial or the resume offer. It does so only
        // when playback had reached state 3 and no dialog is open.
        if (isPlaying && pendingRestore && !dialogOpen) {
            player.s(true);
            player.x();
            pendingRestore = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The hold happens only while isPlaying is true; pendingRestore tells onStart to undo it.
        if (isPlaying) {
            if (playerView != null) {
                pendingRestore = true;
                playerView.z();
                if (player != null) {
                    player.s(false);
                    player.x();
                }
            }
        }
    }

    /**
     * Builds the error text and also drives recovery. A pending restartFlag relaunches silently
     * once; otherwise the chosen text becomes errorMessage and the server error dialog appears.
     * The returned pair always has 0 first and the chosen text second.
     */
    private class PlaybackErrorMessenger implements s5.h_2<h_2> {
        @Override
        public Pair<Integer, String> a(h_2 e) {
            String errorString = getString(R.string.error_generic);
            if (AppConfig.restartFlag) {
                final Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
                AppConfig.restartFlag = false;
            } else {
                loadingText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // The text is refined only when e.k is 1 and its cause d() is an m4.b_2.a_2. Field
                // m null with a d_2.c_2 cause, m null with flag l set, m null otherwise, and m
                // present each select a different string resource; a present m is inserted into
                // the message.
                if (e.k == 1) {
                    Exception cause = e.d();
                    if (cause instanceof m4.b_2.a_2) {
                        m4.b_2.a_2 decoderInitializationException = (m4.b_2.a_2) cause;
                        if (decoderInitializationException.m == null) {
                            if (decoderInitializationException.getCause() instanceof d_2.c_2) {
                                errorString = getString(R.string.error_querying_decoders);
                            } else if (decoderInitializationException.l) {
                                errorString = getString(R.string.error_no_secure_decoder);
                            } else {
                                errorString = getString(R.string.error_no_decoder);
                            }
                        } else {
                            errorString = getString(R.string.error_instantiating_decoder,
                                decoderInitializationException.m);
                        }
                    }
                }
                errorMessage = errorString;
                showServerErrorDialog();
            }
            return Pair.create(0, errorString);
        }
    }

    /**
     * Fetches AppConfig.proxyBase plus the address and plays the reply text from its first "http"
     * to the end.
     */
    private class PageFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            return AppLauncher.fetchUrl(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            // A reply counts only if it is non-empty, does not contain "503 Service Unavailable"
            // and contains "http". For a reply of "ok " followed by an address, the address alone
            // is played. Anything else shows the connection notice.
            if (result != null && result.length() != 0 && !result.contains("503 Service Unavailable")
                && result.contains("http")) {
                if (result.contains("http")) {
                    String r = result.substring(result.indexOf("http"));
                    videoUri = Uri.parse(r);
                    initializePlayer();
                } else {
                    showServerErrorDialog();
                }
            } else {
                dialogHelper.showDialog(Y_PlayerActivity.this,
                    "\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0627\u062a\u0635\u0627\u0644",
                    "\u0647\u0646\u0627\u0643 \u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u064a\u0631\u062c\u0649 \u0627\u0644\u062a\u0623\u0643\u062f \u0645\u0646 \u062c\u0648\u062f\u0629 \u0627\u0644\u0627\u0646\u062a\u0631\u0646\u064a\u062a \u0644\u062f\u064a\u0643 \u0648\u0627\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u062c\u062f\u062f\u0627 \u0623\u0648 \u0642\u062f \u064a\u0643\u0648\u0646 \u0627\u0644\u0633\u0628\u0628 \u0627\u0646 \u0647\u0630\u0627 \u0627\u0644\u0645\u0644\u0641 \u0645\u062d\u0630\u0648\u0641 \u0623\u0648 \u0645\u062d\u0638\u0648\u0631 \u0641\u064a \u0628\u0644\u062f\u0643",
                    Boolean.FALSE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the player's reports: B gets the numeric state, f an h_2 error, i a reason code and
     * y the track groups. Together they drive the loading views, isPlaying, the resume offer, the
     * ad, the cast button and the saved start state.
     */
    private class PlayerEventListener implements a0_2.a_2 {
        @Override
        public void B(boolean playWhenReady, int playbackState) {
            // States 1 and 2 show the loading views and clear isPlaying. State 3 hides them and
            // enables the ad and the cast button, and state 4 marks the end. Other values only
            // refresh the tracks.
            switch (playbackState) {
                case 1:
                    isPlaying = Boolean.FALSE;
                    progressBar.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.VISIBLE);
                    updateTrackButtons();
                    break;
                case 2:
                    // Offer once to resume from the position saved for this video.
                    if (firstLoad && !isLiveStream && preferences.contains(cacheKey)) {
                        final long resumePosition = preferences.getLong(cacheKey, 0L);
                        // Holds playback with the same sequence as onStop and sets dialogOpen, so
                        // onResume and onStart leave it held until a button is pressed.
                        try {
                            if (playerView != null) {
                                pendingRestore = true;
                                playerView.z();
                                if (player != null) {
                                    player.s(false);
                                    player.x();
                                }
                            }
                            dialogOpen = true;
                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(
                                Y_PlayerActivity.this, R.style.AppTheme_Dark_Dialog);
                            mBuilder.setTitle("\u0627\u0633\u062a\u0626\u0646\u0627\u0641 \u0627\u0644\u062a\u0634\u063a\u064a\u0644");
                            mBuilder.setMessage("\u0647\u0644 \u062a\u0631\u064a\u062f \u0627\u0633\u062a\u0626\u0646\u0627\u0641 \u0627\u0644\u062a\u0634\u063a\u064a\u0644 \u0645\u0646 \u062d\u064a\u062b \u062a\u0648\u0642\u0641\u062a \u0622\u062e\u0631 \u0645\u0631\u0629 \u0634\u063a\u0644\u062a \u0641\u064a\u0647\u0627 \u0647\u0630\u0627 \u0627\u0644\u0641\u064a\u062f\u064a\u0648")
                                .setCancelable(true)
                                .setPositiveButton("\u0627\u0633\u062a\u0626\u0646\u0627\u0641 \u0627\u0644\u062a\u0634\u063a\u064a\u0644",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // A saved position above 10000 resumes 3000 earlier,
                                            // so 25000 resumes at 22000, while 8000 resumes at
                                            // 8000 itself.
                                            player.p0(resumePosition > 10000L
                                                ? resumePosition - 3000L
                                                : resumePosition);
                                            if (player != null) {
                                                player.s(true);
                                                hideController();
                                            }
                                            dialogOpen = false;
                                        }
                                    })
                                .setNegativeButton("\u0627\u0644\u0639\u0648\u062f\u0629 \u0645\u0646 \u0627\u0644\u0628\u062f\u0627\u064a\u0629",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Starting over cancels the dialog and releases the
                                            // hold without any seek.
                                            dialog.cancel();
                                            if (player != null) {
                                                player.s(true);
                                                hideController();
                                            }
                                            dialogOpen = false;
                                        }
                                    });
                            AlertDialog mDialog = mBuilder.create();
                            mDialog.show();
                            // firstLoad clears only after show() returns. An exception before this
                            // point leaves it set, so the offer can come again on the next state-2
                            // report.
                            firstLoad = false;
                        } catch (Exception ignored) {
                        }
                    }
                    isPlaying = Boolean.FALSE;
                    progressBar.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.VISIBLE);
                    updateTrackButtons();
                    break;
                case 3:
                    hideController();
                    isPlaying = Boolean.TRUE;
                    playerReady = true;
                    // Arms the ad for the load callback, and shows it now if it has already
                    // loaded.
                    canShowAd = true;
                    if (adLoaded) {
                        showInterstitialIfReady();
                    }
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                    // getPackageInfo throws NameNotFoundException when the caster is not
                    // installed, which leads to the install dialog. Otherwise videoUri opens in
                    // that package through a chooser with read permission granted, and this
                    // activity finishes.
                    castButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                try {
                                    getPackageManager().getPackageInfo("com.instantbits.cast.webvideo", 0);
                                    final Intent webVideo = new Intent(Intent.ACTION_VIEW, videoUri);
                                    webVideo.setPackage("com.instantbits.cast.webvideo");
                                    webVideo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    webVideo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    final Intent video = Intent.createChooser(webVideo,
                                        "\u0627\u0644\u062a\u0634\u063a\u064a\u0644 \u0639\u0646 \u0637\u0631\u064a\u0642");
                                    startActivity(video);
                                    finish();
                                } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
                                    showInstallCastDialog();
                                }
                            } catch (Exception e) {
                                showInstallCastDialog();
                            }
                        }
                    });
                    updateTrackButtons();
                    break;
                case 4:
                    // Marks a finished video so that releasePlayer does not store its end
                    // position.
                    playbackEnded = true;
                    isPlaying = Boolean.FALSE;
                    loadingText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    hideController();
                    updateTrackButtons();
                    break;
                default:
                    updateTrackButtons();
                    break;
            }
        }

        @Override
        public void f(h_2 error) {
            // An error that isBehindLiveWindow recognises rebuilds from the default start state.
            // Any other error saves the start state and hides the controller.
            if (isBehindLiveWindow(error)) {
                resetPlaybackState();
                initializePlayer();
            } else {
                savePlayerState();
                updateTrackButtons();
                hideController();
            }
        }

        @Override
        public void i(int reason) {
            // Copies the start state whenever player.l() is not null, so a later rebuild or bundle
            // save starts from it.
            if (player.l() != null) {
                savePlayerState();
            }
        }

        @Override
        public void y(d0_2 trackGroups, n5.h_2 trackSelections) {
            updateTrackButtons();
            // Runs once per new track-group object. When h() returns 1 for index 2 or index 1 of
            // mappedTrackInfo, the error_unsupported_video or error_unsupported_audio toast is
            // shown.
            if (trackGroups != lastTimeline) {
                n5.e_2.a_2 mappedTrackInfo = trackSelector.g();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.h(2) == 1) {
                        showToastResource(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.h(1) == 1) {
                        showToastResource(R.string.error_unsupported_audio);
                    }
                }
                lastTimeline = trackGroups;
            }
        }
    }

    /**
     * Last step of RequestTask's resolving: it fetches secondaryUrl plus videoId and puts the
     * reply's value into the stream template.
     */
    private class ParamFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            return AppLauncher.fetchUrl(urls[0]);
        }

        @Override
        protected void onPostExecute(String sessionId) {
            super.onPostExecute(sessionId);
            // Takes everything after the first "=", so "token=abc" gives abc and a reply without
            // "=" is used whole. Every "|||" in templateUrl is then replaced by this value.
            sessionToken = sessionId.substring(sessionId.indexOf("=") + 1);
            templateUrl = templateUrl.replace("|||", sessionToken);
            videoUri = Uri.parse(templateUrl);
            initializePlayer();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Two-pass resolving for type 4. The first reply yields the link patterns and the next
     * address. The second yields an index that edits the stream template before ParamFetchTask
     * completes it.
     */
    private class RequestTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Runs on the background thread and updates userAgent there, before the main thread
            // reads it in onPostExecute or initializePlayer.
            String[] response = LinkParser.requestPage(urls[0], firstProperty, secondProperty,
                cookieOne, cookieTwo, useSecondaryHeaders, extraKey, extraValue);
            userAgent = response[0];
            return response[1];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() != 0) {
                if (!result.contains("video_null") && !result.contains("deleted")) {
                    if (multiLinkMode) {
                        // Each slice keeps the following marker. With config
                        // #Link1#A#Link2#B#Link3#C, linkOne is A#Link2#, linkTwo is B#Link3# and
                        // linkThree is C.
                        linkOne = config.substring(config.indexOf("#Link1#") + 7);
                        linkOne = linkOne.substring(0, linkOne.indexOf("#Link2#") + 7);
                        linkTwo = config.substring(config.indexOf("#Link2#") + 7);
                        linkTwo = linkTwo.substring(0, linkTwo.indexOf("#Link3#") + 7);
                        linkThree = config.substring(config.indexOf("#Link3#") + 7);
                        resolvedUrl = LinkParser.extractLink(result, linkOne);
                        streamTemplate = LinkParser.extractLink(result, linkThree);
                        // linkTwo becomes the pattern for the second reply. Both flags turn FALSE,
                        // so the next run takes the else branch and this run skips the address
                        // check.
                        config = linkTwo;
                        requestTask = new RequestTask();
                        requestTask.execute(new String[]{resolvedUrl});
                        multiLinkMode = urlReady = Boolean.FALSE;
                    } else {
                        // The second reply must give a number s; a non-number shows the server
                        // error and stops here.
                        indexText = LinkParser.extractLink(result, config);
                        int s;
                        try {
                            s = Integer.parseInt(indexText);
                        } catch (NumberFormatException e) {
                            showServerErrorDialog();
                            return;
                        }
                        // Drop the character at position s after "pk=" in the stream template.
                        String linkdelete = streamTemplate.substring(0, streamTemplate.indexOf("pk=") + 3)
                            + streamTemplate.substring(streamTemplate.indexOf("pk=") + 3).substring(0, s - 1)
                            + streamTemplate.substring(streamTemplate.indexOf("pk=") + 3).substring(s);
                        // Deletion example: with abcdef after pk= and s 3, the text becomes abdef,
                        // since s counts from 1. An s of 0, or one beyond the text, throws, and
                        // that exception is not caught. Then, for A|||B|||C, templateUrl is A|||C,
                        // keeping one marker for the token; secondaryUrl is B; and videoId runs
                        // from id= to the next &.
                        if (linkdelete.contains("|||")) {
                            templateUrl = linkdelete.substring(0, linkdelete.indexOf("|||"))
                                + linkdelete.substring(linkdelete.lastIndexOf("|||"));
                            secondaryUrl = linkdelete.substring(linkdelete.indexOf("|||") + 3);
                            secondaryUrl = secondaryUrl.substring(0, secondaryUrl.indexOf("|||"));
                            videoId = linkdelete.substring(linkdelete.indexOf("id=") + 3);
                            videoId = videoId.substring(0, videoId.indexOf("&"));
                            videoUri = Uri.parse(templateUrl);
                            // urlReady TRUE makes the check below run on the template, which still
                            // holds the ||| marker; ParamFetchTask later replaces it and starts
                            // the player.
                            urlReady = Boolean.TRUE;
                            paramTask = new ParamFetchTask();
                            paramTask.execute(new String[]{secondaryUrl + videoId});
                        }
                    }
                } else {
                    showVideoErrorDialog();
                }
                // Rejects a missing address, one without "http", and one containing angle
                // brackets. The dialog offers email reporting or cancel, and both end the
                // activity.
                if (urlReady) {
                    if (videoUri == null || !videoUri.toString().contains("http")
                        || videoUri.toString().contains("<") || videoUri.toString().contains(">")) {
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        String countryCode = ((TelephonyManager) getApplicationContext()
                            .getSystemService("phone")).getNetworkCountryIso();
                        countryName = countryCode != null
                            ? new Locale("", countryCode).getDisplayCountry()
                            : "\u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641\u0629";
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(
                            Y_PlayerActivity.this, R.style.AppTheme_Dark_Dialog);
                        mBuilder.setTitle("\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0641\u064a\u062f\u064a\u0648");
                        mBuilder.setMessage("\u0647\u0646\u0627\u0643 \u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0641\u064a\u062f\u064a\u0648 \u064a\u0631\u062c\u0649 \u0627\u0631\u0633\u0627\u0644 \u0627\u0644\u062a\u0642\u0631\u064a\u0631 \u0644\u0646\u0639\u0631\u0641 \u0623\u0633\u0628\u0627\u0628 \u0647\u0630\u0647 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0648\u062d\u0644\u0647\u0627")
                            .setCancelable(false)
                            .setPositiveButton("\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0628\u0627\u0644\u0645\u0634\u0643\u0644\u0629",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                            Uri.fromParts("mailto", "contact@support.example", null));
                                        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                            "\u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u062a\u0634\u063a\u064a\u0644 " + title);
                                        emailIntent.putExtra(Intent.EXTRA_TEXT,
                                            " \u0646\u0648\u0639 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0647\u064a:  \u0631\u0627\u0628\u0637 "
                                                + originalUrl + " \u0627\u0644\u0627\u0633\u0645 : " + episode
                                                + " \u0645\u0646 " + category
                                                + " \u0645\u0646 \u0646\u0633\u062e\u0629 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 "
                                                + appVersion
                                                + " \u062d\u064a\u062b \u0627\u0646\u0627 \u0645\u0642\u064a\u0645 \u062d\u0627\u0644\u064a\u0627\u064b \u0641\u064a "
                                                + countryName
                                                + " \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0647\u064a :result url is null");
                                        startActivity(Intent.createChooser(emailIntent,
                                            "\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0627\u0644\u0645\u0634\u0643\u0644\u0629"));
                                        Y_PlayerActivity.this.finish();
                                    }
                                })
                            .setNegativeButton("\u0627\u0644\u063a\u0627\u0621 \u0627\u0644\u0623\u0645\u0631",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        Y_PlayerActivity.this.finish();
                                    }
                                });
                        AlertDialog errorDialog = mBuilder.create();
                        errorDialog.setIcon(R.drawable.ic_launcher);
                        errorDialog.show();
                    }
                }
            } else {
                // An empty or missing reply shows the connection notice.
                dialogHelper.showDialog(Y_PlayerActivity.this,
                    "\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0627\u062a\u0635\u0627\u0644",
                    "\u0647\u0646\u0627\u0643 \u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u064a\u0631\u062c\u0649 \u0627\u0644\u062a\u0623\u0643\u062f \u0645\u0646 \u062c\u0648\u062f\u0629 \u0627\u0644\u0627\u0646\u062a\u0631\u0646\u064a\u062a \u0644\u062f\u064a\u0643 \u0648\u0627\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u062c\u062f\u062f\u0627\u064b",
                    Boolean.FALSE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends a GET to params[1] with a desktop user agent and params[0] as the Referer. It returns
     * the body with line breaks removed, or null on a URL or I/O error.
     */
    private class HttpFetchTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String refererHeader = params[0];
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            try {
                // FirebasePerfUrlConnection.instrument wraps the connection for performance
                // monitoring before the cast.
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(
                    new URL(params[1]).openConnection());
                urlConnection.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/70.0.3538.77 Safari/537.36");
                urlConnection.setRequestProperty("Referer", refererHeader);
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                urlConnection.getHeaderFields();
                return buffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every path, including the returns above, so the connection is
                // disconnected and the reader closed.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() != 0) {
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                if (!result.contains("video_null") && !result.contains("deleted")) {
                    try {
                        // streamId is the address without the fixed embed prefix; it names the
                        // playlist in the built address.
                        streamId = videoUrl.replace("https://streamcdn.to/e/", "");
                        List<String> packedValues = new ArrayList<>();
                        // The value list is the script text from 20 characters after the start of
                        // the "videojs-contrib-hls.js" marker up to "split('|')". The marker is 22
                        // characters long, so the text begins with its last two characters.
                        String packed = result.substring(result.indexOf("videojs-contrib-hls.js") + 20);
                        packed = packed.substring(0, packed.indexOf("split('|')"));
                        // In each round, while the text still holds at least two "|", it skips
                        // past the first one and keeps the token before the next, for at most 99
                        // tokens. For x|a|b|c the tokens are a and b, because the part after the
                        // last "|" is never kept.
                        for (int i = 0; i < 99; i++) {
                            if (packed.indexOf("|") != packed.lastIndexOf("|")) {
                                packed = packed.substring(packed.indexOf("|") + 1);
                                packedValues.add(packed.substring(0, packed.indexOf("|")));
                            }
                        }
                        // Pick signature, expiry and cdn host out of the packed script values by their shape.
                        for (int i = 0; i < packedValues.size(); i++) {
                            // A later token of the same shape overwrites an earlier one. The last
                            // 22-character token, the last ten-digit token and the last
                            // six-character token containing "cdn" are the ones used.
                            if (packedValues.get(i).length() == 22) {
                                signature = packedValues.get(i);
                            }
                            if (packedValues.get(i).length() == 10 && packedValues.get(i).matches("[0-9]{10}")) {
                                expiry = packedValues.get(i);
                            }
                            if (packedValues.get(i).length() == 6 && packedValues.get(i).contains("cdn")) {
                                cdnHost = packedValues.get(i);
                            }
                        }
                        // A missing, empty or "null" host falls back to the fixed label.
                        if (cdnHost == null || cdnHost.isEmpty() || cdnHost.equals("null")) {
                            cdnHost = "cdn946";
                        }
                        String strLinkBufferFull = "https://ul." + cdnHost + ".net:8443/hls/" + streamId
                            + ".m3u8?s=" + signature + "&e=" + expiry;
                        videoUri = Uri.parse(strLinkBufferFull);

                        // The player starts only when the built address contains "http" and no
                        // angle brackets; otherwise the server error is shown.
                        if (videoUri != null && videoUri.toString().contains("http")
                            && !videoUri.toString().contains("<") && !videoUri.toString().contains(">")) {
                            initializePlayer();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            loadingText.setVisibility(View.GONE);
                            showServerErrorDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showServerErrorDialog();
                    }
                } else {
                    // A reply marked video_null or deleted leads to the dead-link dialog with
                    // email reporting.
                    String countryCode = ((TelephonyManager) getApplicationContext()
                        .getSystemService("phone")).getNetworkCountryIso();
                    countryName = countryCode != null
                        ? new Locale("", countryCode).getDisplayCountry()
                        : "\u063a\u064a\u0631 \u0645\u0639\u0631\u0648\u0641\u0629";
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(
                        Y_PlayerActivity.this, R.style.AppTheme_Dark_Dialog);
                    mBuilder.setTitle("\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0641\u064a\u062f\u064a\u0648");
                    mBuilder.setMessage("\u0647\u0646\u0627\u0643 \u0645\u0634\u0643\u0644\u0629 - \u0631\u0627\u0628\u0637 \u0647\u0630\u0627 \u0627\u0644\u0641\u064a\u062f\u064a\u0648 \u0645\u062d\u0630\u0648\u0641 \u064a\u0631\u062c\u0649 \u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0644\u0646\u0627 \u0628\u0630\u0644\u0643 \u0644\u0643\u064a \u064a\u062a\u0645 \u062d\u0644 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0648\u062a\u0639\u062f\u064a\u0644 \u0627\u0644\u0631\u0627\u0628\u0637")
                        .setCancelable(false)
                        .setPositiveButton("\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0628\u0627\u0644\u0645\u0634\u0643\u0644\u0629",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String[] TO = {"contact@support.example"};
                                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                    emailIntent.setData(Uri.parse("mailto:"));
                                    emailIntent.setType("text/plain");
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        "\u0645\u0634\u0643\u0644\u0629 \u0641\u064a \u062a\u0634\u063a\u064a\u0644 " + title);
                                    emailIntent.putExtra(Intent.EXTRA_TEXT,
                                        " \u0646\u0648\u0639 \u0627\u0644\u0645\u0634\u0643\u0644\u0629 \u0647\u064a:  \u062d\u0630\u0641 \u0631\u0627\u0628\u0637 \u0641\u064a\u062f\u064a\u0648 "
                                            + originalUrl + " \u0627\u0644\u0627\u0633\u0645 : " + episode
                                            + " \u0645\u0646 " + category
                                            + " \u0645\u0646 \u0646\u0633\u062e\u0629 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 "
                                            + appVersion
                                            + " \u062d\u064a\u062b \u0627\u0646\u0627 \u0645\u0642\u064a\u0645 \u062d\u0627\u0644\u064a\u0627\u064b \u0641\u064a "
                                            + countryName);
                                    startActivity(Intent.createChooser(emailIntent,
                                        "\u0627\u0631\u0633\u0627\u0644 \u062a\u0642\u0631\u064a\u0631 \u0627\u0644\u0645\u0634\u0643\u0644\u0629"));
                                    Y_PlayerActivity.this.finish();
                                }
                            })
                        .setNegativeButton("\u0627\u0644\u063a\u0627\u0621 \u0627\u0644\u0623\u0645\u0631",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    Y_PlayerActivity.this.finish();
                                }
                            });
                    AlertDialog errorDialog = mBuilder.create();
                    errorDialog.setIcon(R.drawable.ic_launcher);
                    errorDialog.show();
                }
            } else {
                // No reply at all shows a notice to try another server.
                dialogHelper.showDialog(Y_PlayerActivity.this,
                    "\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0627\u062a\u0635\u0627\u0644",
                    "\u0647\u0646\u0627\u0643 \u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0641\u064a\u062f\u064a\u0648 \u0644\u0647\u0630\u0627 \u0627\u0644\u0633\u0631\u0641\u0631  - \u064a\u0631\u062c\u0649 \u0645\u0634\u0627\u0647\u062f\u062a\u0647 \u0639\u0644\u0649 \u0633\u0631\u0641\u0631 \u0622\u062e\u0631",
                    Boolean.FALSE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Watches the page loaded by loadInWebView. It starts the player on the first resource
     * matching config, injects clicks after each page load, and blocks listed hosts. It forwards
     * the remaining callbacks to delegate when one is set.
     */
    public class DelegatingWebViewClient extends WebViewClient {
        private WebViewClient delegate;
        boolean resourceMatched = false;

        public DelegatingWebViewClient() {
            new ArrayList<>();
            new HashMap<>();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // A resource counts when LinkParser.matchesResource accepts it for config and config
            // lacks %webstyle%. The WebView is then hidden and destroyed, and its address, after
            // the config edits below, goes to the player.
            if (LinkParser.matchesResource(url, config) && !config.contains("%webstyle%")) {
                resourceMatched = true;
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                if (config.contains("@F0@")) {
                    // With @F0@, the config from that marker on is the pattern given to
                    // LinkParser.decodeLink, and the other edits are skipped.
                    String pattern = config.substring(config.indexOf("@F0@"));
                    url = LinkParser.decodeLink(url, decodeParam, pattern);
                } else {
                    if (config.contains("%rep1%")) {
                        // %rep1% reads #rs1#X# and #rs2#Y# and replaces X with Y, so #rs1#/v/#
                        // with #rs2#/hls/# turns /v/ into /hls/. %rep2% does the same with rs3 and
                        // rs4, and %add% appends the text between #add# and the next #.
                        String rs1Start = config.substring(config.indexOf("#rs1#") + 5);
                        String rs1 = rs1Start.substring(0, rs1Start.indexOf("#"));
                        String rs2Start = config.substring(config.indexOf("#rs2#") + 5);
                        String rs2 = rs2Start.substring(0, rs2Start.indexOf("#"));
                        if (rs1 != null) {
                            url = url.replace(rs1, rs2);
                        }
                    }
                    if (config.contains("%rep2%")) {
                        String rs3Start = config.substring(config.indexOf("#rs3#") + 5);
                        String rs3 = rs3Start.substring(0, rs3Start.indexOf("#"));
                        String rs4Start = config.substring(config.indexOf("#rs4#") + 5);
                        String rs4 = rs4Start.substring(0, rs4Start.indexOf("#"));
                        if (rs3 != null) {
                            url = url.replace(rs3, rs4);
                        }
                    }
                    if (config.contains("%add%")) {
                        String addStart = config.substring(config.indexOf("#add#") + 5);
                        String addition = addStart.substring(0, addStart.indexOf("#"));
                        if (addition != null) {
                            url = url + addition;
                        }
                    }
                }
                videoUri = Uri.parse(url);
                // Cancels the current timeout before destroying the WebView. Dismissing dialog
                // removes any server error already on screen.
                if (errorHandler != null) {
                    errorHandler.removeCallbacksAndMessages(null);
                }
                webView.destroy();
                webLoading = false;
                initializePlayer();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            // A .ico resource starts a timeout. With the WebView hidden it waits 25000 ms if
            // restartFlag is set and 10000 ms otherwise. If it fires with no matched resource and
            // no dialog yet, it destroys the WebView and shows the server error with the
            // web-failure text.
            if (url.contains(".ico") && webView.getVisibility() == View.GONE) {
                if (AppConfig.restartFlag) {
                    // Each .ico replaces errorHandler, so onDestroy and a match clear only the
                    // newest one. Earlier runnables still fire and rely on their resourceMatched
                    // and dialog checks.
                    errorHandler = new Handler();
                    errorHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!resourceMatched && dialog == null) {
                                webView.destroy();
                                webLoading = false;
                                errorMessage = " \u0641\u0634\u0644 \u0641\u064a \u0627\u0644\u0648\u064a\u0628 ";
                                showServerErrorDialog();
                            }
                        }
                    }, 25000L);
                } else {
                    errorHandler = new Handler();
                    errorHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!resourceMatched && dialog == null) {
                                webView.destroy();
                                webLoading = false;
                                errorMessage = " \u0641\u0634\u0644 \u0641\u064a \u0627\u0644\u0648\u064a\u0628 ";
                                showServerErrorDialog();
                            }
                        }
                    }, 10000L);
                }
            } else if (url.contains(".ico") && webView.getVisibility() == View.VISIBLE) {
                // With the WebView shown, the wait is 100000 ms. Without %webstyle%, restartFlag
                // is cleared first so a failure shows the dialog rather than relaunching; with
                // %webstyle%, the timer only offers the interstitial.
                if (!config.contains("%webstyle%")) {
                    AppConfig.restartFlag = false;
                    errorHandler = new Handler();
                    errorHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!resourceMatched && dialog == null) {
                                webView.destroy();
                                webLoading = false;
                                errorMessage = " \u0641\u0634\u0644 \u0641\u064a \u0627\u0644\u0648\u064a\u0628 ";
                                showServerErrorDialog();
                            }
                        }
                    }, 100000L);
                } else {
                    errorHandler = new Handler();
                    errorHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitialIfReady();
                        }
                    }, 100000L);
                }
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // %viewweb% reveals the page, which also switches the .ico timeout to its 100000 ms
            // branch.
            if (config.contains("%viewweb%")) {
                webView.setVisibility(View.VISIBLE);
            }
            final WebView webViewRef = view;
            // Index 0 names an element id to click, index 1 a class name.
            String[] inputs = LinkParser.getClickTargets(config);
            // The element with this id gets one synthetic click event, dispatched by injected
            // script as soon as the page finishes.
            if (!inputs[0].equals("")) {
                clickClassName = inputs[0];
                webViewRef.loadUrl("javascript:(function(){l=document.getElementById('" + clickClassName
                    + "');e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
            }
            // The first element with this class is clicked at once. After 7000 ms it is clicked
            // three more times, with two events and one click() call, and once more after 15000
            // ms.
            if (!inputs[1].equals("")) {
                clickClassName = inputs[1];
                webViewRef.loadUrl("javascript:(function(){l=document.getElementsByClassName('" + clickClassName
                    + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                // Only the latest handlers stay in clickHandler and clickRetryHandler. A later
                // page finish replaces them, and onDestroy clears just those.
                clickHandler = new Handler();
                clickHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webViewRef.loadUrl("javascript:(function(){l=document.getElementsByClassName('"
                            + clickClassName
                            + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                        webViewRef.loadUrl("javascript:(function(){l=document.getElementsByClassName('"
                            + clickClassName
                            + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                        webViewRef.loadUrl("javascript:document.getElementsByClassName('" + clickClassName
                            + "')[0].click()");
                    }
                }, 7000L);
                clickRetryHandler = new Handler();
                clickRetryHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webViewRef.loadUrl("javascript:(function(){l=document.getElementsByClassName('"
                            + clickClassName
                            + "')[0];e=document.createEvent('HTMLEvents');e.initEvent('click',true,true);l.dispatchEvent(e);})()");
                    }
                }, 15000L);
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Forwards to delegate when one is set and otherwise keeps the default behaviour. The
            // login, scale, unhandled-key and key-override callbacks below follow the same
            // pattern.
            if (this.delegate != null) {
                this.delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
                return;
            }
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            if (this.delegate != null) {
                this.delegate.onReceivedLoginRequest(view, realm, account, args);
                return;
            }
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (this.delegate != null) {
                this.delegate.onScaleChanged(view, oldScale, newScale);
                return;
            }
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (this.delegate != null) {
                this.delegate.onUnhandledKeyEvent(view, event);
                return;
            }
            super.onUnhandledKeyEvent(view, event);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            ByteArrayInputStream nothing = new ByteArrayInputStream("".getBytes());
            // With %block% in config on API 21 and later, a request whose address contains any
            // host from LinkParser.getBlockedHosts gets an empty text/plain response instead of
            // network data. Every other request loads normally.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && config.contains("%block%")) {
                ArrayList<String> arrayOfBlockers = new ArrayList<>();
                arrayOfBlockers = LinkParser.getBlockedHosts(config);
                for (int i = 0; i < arrayOfBlockers.size(); i++) {
                    if (request.getUrl().toString().contains(arrayOfBlockers.get(i))) {
                        return new WebResourceResponse("text/plain", "utf-8", nothing);
                    }
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            if (this.delegate != null) {
                return this.delegate.shouldOverrideKeyEvent(view, event);
            }
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Defers to the default for request-based calls; the %block% check exists only in the
            // String variant below.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        @Deprecated
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For an address containing a blocked host it returns false, which lets the WebView
            // load the address itself. Other addresses get the default answer.
            if (config.contains("%block%")) {
                ArrayList<String> arrayOfBlockers = new ArrayList<>();
                arrayOfBlockers = LinkParser.getBlockedHosts(config);
                for (int i = 0; i < arrayOfBlockers.size(); i++) {
                    if (url.contains(arrayOfBlockers.get(i))) {
                        return false;
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Main resolving chain for type 1. Each run requests one address with the current headers and
     * parses the reply by the method marker in config, ^*1*^ to ^*6*^. A step that needs another
     * reply starts a fresh LinkResolveTask, whose onPostExecute continues from the updated fields.
     */
    private class LinkResolveTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            String url = urls[0];
            String[] response = new String[2];
            // On an exception, the text becomes errorMessage and restartFlag is cleared. response
            // is then still the fresh two-element array, so null is returned and the connection
            // notice follows.
            try {
                response = LinkParser.requestPage(url, firstProperty, secondProperty, cookieOne,
                    cookieTwo, useSecondaryHeaders, extraKey, extraValue);
                userAgent = response[0];
            } catch (Exception e) {
                errorMessage = e.toString() + " in Request Header ";
                AppConfig.restartFlag = false;
            }
            if (response != null) {
                return response[1];
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A reply must be non-empty and not a 503 page. A reply containing video_null or
            // deleted shows the dead-link dialog instead.
            if (result != null && result.length() != 0 && !result.contains("503 Service Unavailable")) {
                if (!result.contains("video_null") && !result.contains("deleted")) {
                    // The configuration may hold several alternatives; each retry uses the next one.
                    if (config.contains("#CHOICE1#")) {
                        // AppConfig.choiceIndex is static, so it carries across relaunches. With
                        // config #CHOICE1#A#CHOICE2#B#CHOICE3#C, index 1 keeps A, moves the index
                        // to 2 and sets restartFlag, so the next failure relaunches silently and
                        // tries B. Index 2 keeps B and, when #CHOICE3# is present, moves to 3 and
                        // sets restartFlag too. Index 3 keeps C.
                        int choice = AppConfig.choiceIndex;
                        if (choice == 1) {
                            config = config.substring(config.indexOf("#CHOICE1#") + 9);
                            config = config.substring(0, config.indexOf("#CHOICE2#"));
                            // %Sweb% in the kept segment loads the page in the WebView and stops
                            // this reply from being parsed for a link.
                            if (config.contains("%Sweb%")) {
                                loadInWebView(videoUrl);
                                urlReady = Boolean.FALSE;
                                resolveEnabled = false;
                            }
                            AppConfig.restartFlag = true;
                            AppConfig.choiceIndex = 2;
                        } else if (choice == 2) {
                            config = config.substring(config.indexOf("#CHOICE2#") + 9);
                            // Tested before the #CHOICE3# cut, so %Sweb% anywhere after #CHOICE2#
                            // counts, including inside C.
                            if (config.contains("%Sweb%")) {
                                loadInWebView(videoUrl);
                                urlReady = Boolean.FALSE;
                                resolveEnabled = false;
                            }
                            if (config.contains("#CHOICE3#")) {
                                config = config.substring(0, config.indexOf("#CHOICE3#"));
                                AppConfig.restartFlag = true;
                                AppConfig.choiceIndex = 3;
                            }
                        } else if (choice == 3) {
                            config = config.substring(config.indexOf("#CHOICE3#") + 9);
                            if (config.contains("%Sweb%")) {
                                loadInWebView(videoUrl);
                                urlReady = Boolean.FALSE;
                                resolveEnabled = false;
                            }
                        }
                    }
                    if (resolveEnabled) {
                        // Second step of ^*2*^ or ^*3*^: config becomes ^*1*^ followed by the text
                        // after #Link2# or #Link3#, so this reply is read as a direct link.
                        if (useLink2) {
                            linkTwo = config.substring(config.indexOf("#Link2#") + 7);
                            config = "^*1*^" + linkTwo;
                        }
                        if (useLink3) {
                            linkThree = config.substring(config.indexOf("#Link3#") + 7);
                            config = "^*1*^" + linkThree;
                        }
                        if (config.contains("^*1*^")) {
                            try {
                                resolvedUrl = LinkParser.extractLink(result, config);
                                // .flv results go to VideoViewBuffer instead of this player, and
                                // this activity finishes.
                                if (resolvedUrl.contains(".flv")) {
                                    final Intent intent = new Intent(Y_PlayerActivity.this, VideoViewBuffer.class);
                                    intent.putExtra("id", resolvedUrl);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    urlReady = Boolean.TRUE;
                                    videoUri = Uri.parse(resolvedUrl);
                                    initializePlayer();
                                }
                            } catch (Exception e) {
                                errorMessage = e.toString() + " in Request Methode 1 ";
                                AppConfig.restartFlag = false;
                                showServerErrorDialog();
                            }
                        } else if (config.contains("^*2*^")) {
                            try {
                                // ^*2*^: the reply yields the next address, which is requested
                                // with useLink2 set for its reply.
                                indexText = LinkParser.extractNextUrl(result, config);
                                linkTask = new LinkResolveTask();
                                linkTask.execute(new String[]{indexText});
                                urlReady = Boolean.FALSE;
                                useLink2 = Boolean.TRUE;
                            } catch (Exception e) {
                                errorMessage = e.toString() + " in Request Methode2 ";
                                AppConfig.restartFlag = false;
                                showServerErrorDialog();
                            }
                        } else if (config.contains("^*3*^")) {
                            // ^*3*^: the reply yields a pair. The first value becomes extraValue
                            // for the next request, and the second is the address requested.
                            // useLink3, useSecondaryHeaders and urlReady change after the try
                            // block whatever its outcome.
                            linkPending = Boolean.FALSE;
                            try {
                                String[] st = LinkParser.extractHeaderPair(result, config);
                                streamTemplate = st[0];
                                secondaryHeader = st[1];
                                extraValue = streamTemplate;
                                linkTask = new LinkResolveTask();
                                linkTask.execute(new String[]{secondaryHeader});
                            } catch (Exception e) {
                                errorMessage = e.toString() + " in Request Methode4 ";
                                AppConfig.restartFlag = false;
                                showServerErrorDialog();
                            }
                            useLink3 = useSecondaryHeaders = Boolean.TRUE;
                            urlReady = Boolean.FALSE;
                        } else if (config.contains("^*5*^")) {
                            if (firstAttempt) {
                                // First ^*5*^ pass: reads the pattern between #Link0# and #Link1#
                                // and requests the link it yields.
                                String linkNames = config.substring(config.indexOf("#Link0#") + 7);
                                linkNames = linkNames.substring(0, linkNames.indexOf("#Link1#"));
                                firstAttempt = false;
                                try {
                                    resolvedUrl = LinkParser.extractLink(result, linkNames);
                                    urlReady = Boolean.FALSE;
                                    linkTask = new LinkResolveTask();
                                    linkTask.execute(new String[]{resolvedUrl});
                                } catch (Exception e) {
                                    errorMessage = e.toString() + " in Request Methode5 ";
                                    AppConfig.restartFlag = false;
                                    showServerErrorDialog();
                                }
                            } else {
                                try {
                                    // Second pass: the header pair goes into extraKey and
                                    // extraValue, and the tail of config is renamed.
                                    // ^*5*^...#Link3#P3#Link4#P4 becomes ^*2*^#Link1#P3#Link2#P4,
                                    // and without #Link4# it becomes ^*1*^#Link1#P3. originalUrl
                                    // is then requested again with those headers.
                                    String[] st = LinkParser.extractHeaderPair(result, config);
                                    streamTemplate = st[0];
                                    secondaryHeader = st[1];
                                    extraKey = streamTemplate;
                                    extraValue = secondaryHeader;
                                    useSecondaryHeaders = Boolean.TRUE;
                                    hasSecondaryLink = false;
                                    urlReady = Boolean.FALSE;
                                    if (config.contains("#Link4#")) {
                                        config = config.substring(config.indexOf("#Link3#"));
                                        config = config.replace("#Link3#", "#Link1#");
                                        config = config.replace("#Link4#", "#Link2#");
                                        config = "^*2*^" + config;
                                    } else {
                                        config = config.substring(config.indexOf("#Link3#"));
                                        config = config.replace("#Link3#", "#Link1#");
                                        config = "^*1*^" + config;
                                    }
                                    linkTask = new LinkResolveTask();
                                    linkTask.execute(new String[]{originalUrl});
                                } catch (Exception e) {
                                    errorMessage = e.toString() + " in Request Methode5 ";
                                    AppConfig.restartFlag = false;
                                    showServerErrorDialog();
                                }
                            }
                        } else if (config.contains("^*6*^")) {
                            // Multi-level resolving: each level describes the links to extract and how to build the next request.
                            if (firstParse) {
                                firstParse = false;
                                // levelTotal counts "#SLevel" markers through split. Each body is
                                // found by its own #SLevelN; the +1 drops the leading #, and the
                                // text after the next # is kept, so #SLevel0#BODY#ELevel0 gives
                                // BODY.
                                levelTotal = config.split("#SLevel").length - 1;
                                String levelConfig = config;
                                for (int i = 0; i < levelTotal; i++) {
                                    String levelStart = levelConfig.substring(levelConfig.indexOf("#SLevel" + i) + 1);
                                    String levelBody = levelStart.substring(0, levelStart.indexOf("#ELevel" + i));
                                    String level = levelBody.substring(levelBody.indexOf("#") + 1);
                                    levelNames.add(level);
                                }
                                int linkCount = config.split("#SLink").length - 1;
                                for (int i = 0; i < linkCount; i++) {
                                    String linkStart = config.substring(config.indexOf("#SLink" + i) + 1);
                                    String linkBody = linkStart.substring(0, linkStart.indexOf("#ELink"));
                                    String link = linkBody.substring(linkBody.indexOf("#") + 1);
                                    linkUrls.add(link);
                                }
                                levelCount = levelNames.size();
                                for (int i = 0; i < levelCount; i++) {
                                    // Each level's rule is the text after the last # between
                                    // #SReq# and #EReq#, so a rule must contain no #;
                                    // #SReq#RULE#EReq# gives RULE.
                                    String reqStart = levelNames.get(i).substring(levelNames.get(i).indexOf("#SReq#"));
                                    String reqBody = reqStart.substring(0, reqStart.indexOf("#EReq#"));
                                    String rule = reqBody.substring(reqBody.lastIndexOf("#") + 1);
                                    requestRules.add(rule);
                                }
                            }
                            // One level per reply: levelIndex chooses the level, its links are
                            // decoded from this reply, its rule builds the next address and
                            // headers, and then levelIndex advances.
                            if (levelIndex < levelTotal) {
                                String level = levelNames.get(levelIndex);
                                // The level's links run from the number after its first #SLink to
                                // the number after its last, inclusive. #SLink0#...#SLink2#
                                // decodes links 0, 1 and 2 and appends them to resolvedLinks,
                                // which keeps growing across levels.
                                String firstStart = level.substring(level.indexOf("#SLink") + 6);
                                int linkNumber = Integer.parseInt(firstStart.substring(0, firstStart.indexOf("#")));
                                String lastStart = level.substring(level.lastIndexOf("#SLink") + 6);
                                int linkEnd = Integer.parseInt(lastStart.substring(0, lastStart.indexOf("#"))) + 1;
                                for (; linkNumber < linkEnd; linkNumber++) {
                                    String linkStart = level.substring(level.indexOf("#SLink" + linkNumber) + 1);
                                    String linkBody = linkStart.substring(0, linkStart.indexOf("#ELink"));
                                    String linkPattern = linkBody.substring(linkBody.indexOf("#") + 1);
                                    String link = LinkParser.decodeLink(result, decodeParam, linkPattern);
                                    resolvedLinks.add(link);
                                }

                                // Rule fields sit between $S...$ and $E...$ markers and are read
                                // after the last $ in that span, so $Slnk$X$Elnk$ gives X. $Slnk$,
                                // $Sadd$, $Sk$ and $Sv$ must all be present, since a missing one
                                // makes substring throw outside any catch.
                                String rule = requestRules.get(levelIndex);
                                String lnkStart = rule.substring(rule.indexOf("$Slnk$"));
                                String lnkBody = lnkStart.substring(0, lnkStart.indexOf("$Elnk$"));
                                String nextUrl = lnkBody.substring(lnkBody.lastIndexOf("$") + 1);
                                // ÷id÷ is replaced by originalUrl, or else ÷cut÷ by fileId; only
                                // one of the two is applied.
                                if (nextUrl.contains("\u00f7id\u00f7")) {
                                    nextUrl = nextUrl.replace("\u00f7id\u00f7", originalUrl);
                                } else if (nextUrl.contains("\u00f7cut\u00f7")) {
                                    nextUrl = nextUrl.replace("\u00f7cut\u00f7", fileId);
                                }
                                // LinkN takes a single digit N and puts resolvedLinks entry N
                                // wherever LinkN appears, so Link1 with entry 1 "abc" becomes abc.
                                // An index past the end of the list shows the server error, leaves
                                // LinkN in place and carries on.
                                if (nextUrl.contains("Link")) {
                                    int linkRef = Integer.parseInt(nextUrl.substring(nextUrl.indexOf("Link") + 4)
                                        .substring(0, 1));
                                    try {
                                        String link = resolvedLinks.get(linkRef);
                                        nextUrl = nextUrl.replace("Link" + linkRef, link);
                                    } catch (Exception e) {
                                        errorMessage = e.toString() + " in Request Methode6 ";
                                        AppConfig.restartFlag = false;
                                        showServerErrorDialog();
                                    }
                                }

                                // A non-empty $Sadd$ value gets the same substitutions and is
                                // appended to the next address.
                                String addStart = rule.substring(rule.indexOf("$Sadd$"));
                                String addBody = addStart.substring(0, addStart.indexOf("$Eadd$"));
                                String addition = addBody.substring(addBody.lastIndexOf("$") + 1);
                                if (!addition.isEmpty()) {
                                    if (addition.contains("\u00f7id\u00f7")) {
                                        addition = addition.replace("\u00f7id\u00f7", originalUrl);
                                    } else if (addition.contains("\u00f7cut\u00f7")) {
                                        addition = addition.replace("\u00f7cut\u00f7", fileId);
                                    }
                                    if (addition.contains("Link")) {
                                        int linkRef = Integer.parseInt(addition.substring(addition.indexOf("Link") + 4)
                                            .substring(0, 1));
                                        try {
                                            String link = resolvedLinks.get(linkRef);
                                            addition = addition.replace("Link" + linkRef, link);
                                        } catch (Exception e) {
                                            errorMessage = e.toString() + " in Request Methode6 ";
                                            AppConfig.restartFlag = false;
                                            showServerErrorDialog();
                                        }
                                    }
                                    nextUrl = nextUrl + addition;
                                }

                                // Insert a string at a given position.
                                if (rule.contains("$Schstr$")) {
                                    String strStart = rule.substring(rule.indexOf("$Schstr$"));
                                    String strBody = strStart.substring(0, strStart.indexOf("$Echstr$"));
                                    String insert = strBody.substring(strBody.lastIndexOf("$") + 1);
                                    String numStart = rule.substring(rule.indexOf("$Schnum$"));
                                    String numBody = numStart.substring(0, numStart.indexOf("$Echnum$"));
                                    String number = numBody.substring(numBody.lastIndexOf("$") + 1);
                                    if (insert.contains("Link")) {
                                        int linkRef = Integer.parseInt(insert.substring(insert.indexOf("Link") + 4)
                                            .substring(0, 1));
                                        try {
                                            String link = resolvedLinks.get(linkRef);
                                            insert = insert.replace("Link" + linkRef, link);
                                        } catch (Exception e) {
                                            errorMessage = e.toString() + " in Request Methode6 ";
                                            AppConfig.restartFlag = false;
                                            showServerErrorDialog();
                                        }
                                    }
                                    int position;
                                    // The position comes only from a LinkN value. After
                                    // substitution "12 5" adds up to 17, a single number is used
                                    // as is, and a value without Link gives 0, so the text is
                                    // prepended. Example: inserting X at 3 in abcdef gives
                                    // abcXdef.
                                    if (number.contains("Link")) {
                                        int linkRef = Integer.parseInt(number.substring(number.indexOf("Link") + 4)
                                            .substring(0, 1));
                                        try {
                                            String link = resolvedLinks.get(linkRef);
                                            String value = number.replace("Link" + linkRef, link);
                                            if (value.contains(" ")) {
                                                String[] parts = value.split(" ");
                                                position = Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]);
                                            } else {
                                                position = Integer.parseInt(value);
                                            }
                                        } catch (Exception e) {
                                            errorMessage = e.toString() + " in Request Methode6 ";
                                            AppConfig.restartFlag = false;
                                            showServerErrorDialog();
                                            position = 0;
                                        }
                                    } else {
                                        position = 0;
                                    }
                                    try {
                                        nextUrl = nextUrl.substring(0, position) + insert + nextUrl.substring(position);
                                    } catch (Exception e) {
                                        errorMessage = e.toString() + " in Request Methode6 ";
                                        AppConfig.restartFlag = false;
                                        showServerErrorDialog();
                                    }
                                }

                                // Delete the character before a given position.
                                if (rule.contains("$Schdel$")) {
                                    String delStart = rule.substring(rule.indexOf("$Schdel$"));
                                    String delBody = delStart.substring(0, delStart.indexOf("$Echdel$"));
                                    String number = delBody.substring(delBody.lastIndexOf("$") + 1);
                                    int position;
                                    // The position again comes from LinkN, and 3 in abcdef removes
                                    // the c at index 2, giving abdef. Without a LinkN value the
                                    // position is 0, substring(0, -1) throws, and the catch shows
                                    // the server error.
                                    if (number.contains("Link")) {
                                        int linkRef = Integer.parseInt(number.substring(number.indexOf("Link") + 4)
                                            .substring(0, 1));
                                        try {
                                            String link = resolvedLinks.get(linkRef);
                                            String value = number.replace("Link" + linkRef, link);
                                            if (value.contains(" ")) {
                                                String[] parts = value.split(" ");
                                                position = Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]);
                                            } else {
                                                position = Integer.parseInt(value);
                                            }
                                        } catch (Exception e) {
                                            errorMessage = e.toString() + " in Request Methode6 ";
                                            AppConfig.restartFlag = false;
                                            showServerErrorDialog();
                                            position = 0;
                                        }
                                    } else {
                                        position = 0;
                                    }
                                    int before = position - 1;
                                    try {
                                        nextUrl = nextUrl.substring(0, before) + nextUrl.substring(position);
                                    } catch (Exception e) {
                                        errorMessage = e.toString() + " in Request Methode6 ";
                                        AppConfig.restartFlag = false;
                                        showServerErrorDialog();
                                    }
                                }

                                // Replace one string with another.
                                if (rule.contains("$Schrep1$")) {
                                    String rep1Start = rule.substring(rule.indexOf("$Schrep1$"));
                                    String rep1Body = rep1Start.substring(0, rep1Start.indexOf("$Echrep1$"));
                                    String target = rep1Body.substring(rep1Body.lastIndexOf("$") + 1);
                                    // Both the target and the substitute may contain LinkN. Every
                                    // occurrence of the target in the next address is replaced.
                                    if (target.contains("Link")) {
                                        int linkRef = Integer.parseInt(target.substring(target.indexOf("Link") + 4)
                                            .substring(0, 1));
                                        try {
                                            String link = resolvedLinks.get(linkRef);
                                            target = target.replace("Link" + linkRef, link);
                                        } catch (Exception e) {
                                            errorMessage = e.toString() + " in Request Methode6 ";
                                            AppConfig.restartFlag = false;
                                            showServerErrorDialog();
                                        }
                                    }
                                    String rep2Start = rule.substring(rule.indexOf("$Schrep2$"));
                                    String rep2Body = rep2Start.substring(0, rep2Start.indexOf("$Echrep2$"));
                                    String substitute = rep2Body.substring(rep2Body.lastIndexOf("$") + 1);
                                    if (substitute.contains("Link")) {
                                        int linkRef = Integer.parseInt(substitute.substring(substitute.indexOf("Link") + 4)
                                            .substring(0, 1));
                                        try {
                                            String link = resolvedLinks.get(linkRef);
                                            substitute = substitute.replace("Link" + linkRef, link);
                                        } catch (Exception e) {
                                            errorMessage = e.toString() + " in Request Methode6 ";
                                            AppConfig.restartFlag = false;
                                            showServerErrorDialog();
                                        }
                                    }
                                    try {
                                        nextUrl = nextUrl.replace(target, substitute);
                                    } catch (Exception e) {
                                        errorMessage = e.toString() + " in Request Methode6 ";
                                        AppConfig.restartFlag = false;
                                        showServerErrorDialog();
                                    }
                                }

                                // Non-empty $Sk$ and $Sv$ values become firstProperty and
                                // secondProperty, which are passed with the next request. Empty
                                // values keep the previous pair.
                                String keyStart = rule.substring(rule.indexOf("$Sk$"));
                                String keyBody = keyStart.substring(0, keyStart.indexOf("$Ek$"));
                                String headerKey = keyBody.substring(keyBody.lastIndexOf("$") + 1);
                                if (!headerKey.isEmpty()) {
                                    firstProperty = headerKey;
                                }
                                String valueStart = rule.substring(rule.indexOf("$Sv$"));
                                String valueBody = valueStart.substring(0, valueStart.indexOf("$Ev$"));
                                String headerValue = valueBody.substring(valueBody.lastIndexOf("$") + 1);
                                if (headerValue.contains("\u00f7id\u00f7")) {
                                    headerValue = headerValue.replace("\u00f7id\u00f7", originalUrl);
                                } else if (headerValue.contains("\u00f7cut\u00f7")) {
                                    headerValue = headerValue.replace("\u00f7cut\u00f7", fileId);
                                }
                                if (headerValue.contains("Link")) {
                                    int linkRef = Integer.parseInt(headerValue.substring(headerValue.indexOf("Link") + 4)
                                        .substring(0, 1));
                                    try {
                                        String link = resolvedLinks.get(linkRef);
                                        headerValue = headerValue.replace("Link" + linkRef, link);
                                    } catch (Exception e) {
                                        errorMessage = e.toString() + " in Request Methode6 ";
                                        AppConfig.restartFlag = false;
                                        showServerErrorDialog();
                                    }
                                }
                                try {
                                    if (!headerValue.isEmpty()) {
                                        secondProperty = headerValue;
                                    }
                                    levelIndex++;
                                } catch (Exception e) {
                                    errorMessage = e.toString() + " in Request Methode6 ";
                                    AppConfig.restartFlag = false;
                                    showServerErrorDialog();
                                }

                                // After the last level the built address is final: .flv goes to
                                // VideoViewBuffer, anything else is played, and exceptions here
                                // are ignored. Otherwise the next address is requested, and its
                                // reply re-enters this branch at the following level.
                                if (levelIndex == levelTotal) {
                                    try {
                                        resolvedUrl = nextUrl;
                                        if (nextUrl.contains(".flv")) {
                                            Intent intent = new Intent(Y_PlayerActivity.this, VideoViewBuffer.class);
                                            intent.putExtra("id", resolvedUrl);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            urlReady = Boolean.TRUE;
                                            videoUri = Uri.parse(resolvedUrl);
                                            initializePlayer();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                } else {
                                    urlReady = Boolean.FALSE;
                                    linkTask = new LinkResolveTask();
                                    linkTask.execute(new String[]{nextUrl});
                                }
                            }
                        }
                    }
                } else {
                    showVideoErrorDialog();
                }
                // If urlReady is still TRUE and videoUri was never set, for example because config
                // holds none of the method markers, this shows the server error. The rejection
                // rules are the same as in RequestTask.
                if (urlReady) {
                    if (videoUri == null || !videoUri.toString().contains("http")
                        || videoUri.toString().contains("<") || videoUri.toString().contains(">")) {
                        progressBar.setVisibility(View.GONE);
                        loadingText.setVisibility(View.GONE);
                        showServerErrorDialog();
                    }
                }
            } else {
                // An empty, missing or 503 reply shows the connection notice.
                dialogHelper.showDialog(Y_PlayerActivity.this,
                    "\u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0627\u062a\u0635\u0627\u0644",
                    "\u0647\u0646\u0627\u0643 \u0645\u0634\u0643\u0644\u0629 \u0628\u0627\u0644\u0627\u062a\u0635\u0627\u0644 \u064a\u0631\u062c\u0649 \u0627\u0644\u062a\u0623\u0643\u062f \u0645\u0646 \u062c\u0648\u062f\u0629 \u0627\u0644\u0627\u0646\u062a\u0631\u0646\u064a\u062a \u0644\u062f\u064a\u0643 \u0648\u0627\u0639\u0627\u062f\u0629 \u0627\u0644\u0645\u062d\u0627\u0648\u0644\u0629 \u0645\u062c\u062f\u062f\u0627 \u0623\u0648 \u0642\u062f \u064a\u0643\u0648\u0646 \u0627\u0644\u0633\u0628\u0628 \u0627\u0646 \u0647\u0630\u0627 \u0627\u0644\u0633\u0631\u0641\u0631 \u0645\u062d\u0638\u0648\u0631 \u0641\u064a \u0628\u0644\u062f\u0643 \u0641\u062d\u0627\u0648\u0644 \u0628\u062a\u062c\u0631\u0628\u0629 \u0633\u0631\u0641\u0631 \u0622\u062e\u0631",
                    Boolean.FALSE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading views are shown before each request and stay visible until a later step
            // hides them.
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
        }
    }
}
