/*
 * Plays a stream or audio file in a media3 ExoPlayer, either straight from a direct media link in
 * the launching intent or after opening the source page in a WebView and watching its resource
 * loads for the media link. onCreate reads the extras and picks the path; resolveVideoUrl applies
 * per-host rules from the serverMethod text and hands the rewritten link to loadInWebView, whose
 * PlayerWebViewClient passes a matched link to initializePlayer and buildMediaSource. Page
 * timeouts and player failures end in error_faild, and releasePlayer stores the position that
 * PlaybackListener later offers to resume.
 */
package com.example.podcast;

import app.util.AppConfig;
import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.ui.PlayerView;

import okhttp3.OkHttpClient;

import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.ImageUtils;
import com.example.util.JsonUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrino.cimodrama.R;
import com.galrino.cimodrama.Request;

import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.preference.PreferenceManager;
import com.github.ybq.android.spinkit.style.ThreeBounce;

import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the player, the page WebView and the rule strings in shared fields; methodString,
 * referFlag and videoUrl are written during resolution and read later by the WebView callbacks and
 * initializePlayer, so resolution must run before those callbacks fire.
 */
public class P_PlayerActivity extends AppCompatActivity {
    /**
     * Receives whatever follows the first '$' in the incoming id, split off in resolveVideoUrl;
     * being static, a value stays in place for later instances until another id carrying '$'
     * replaces it.
     */
    public static String extraData = "no";
    /**
     * Cookie store whose policy accepts only cookies whose domain matches the host that sent them.
     */
    private final static CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    ImageView playPauseButton;
    private TextView subtitleView1;
    ImageView resizeButton;
    private ImageView podcastBackButton, podcastShareButton;
    ImageView pipBtn;
    ImageView speedButton;
    /**
     * Set by showInterstitial after the first show, so one instance displays at most one
     * interstitial.
     */
    boolean adShown;
    private Intent stopServiceIntent;
    ImageView backButton;
    String decodeMethod;
    ImageView forwardBtn;
    ImageView rewindBtn;
    FirebaseAnalytics mFirebaseAnalytics;
    TextView titleView;
    String country;
    /**
     * When true, showQualityDialog returns without showing a list.
     */
    private boolean qualitySelectionDisabled;
    PlayerView playerView;
    ExoPlayer player;
    /**
     * Snapshot filled by updateStartPosition when the player is released and reset by
     * clearStartPosition on a new intent.
     */
    private boolean startAutoPlay;
    private int startWindowIndex;
    private long startPositionMs;
    Intent nextIntent;
    private SharedPreferences prefs;
    InterstitialAd interstitialAd;
    String referer;
    /**
     * Quality labels such as "720p", one per distinct height; once showQualityDialog runs, index 0
     * holds "Auto" and every later label sits one place after its Format in resolutionList.
     */
    List qualityLabels;
    Uri videoUrl;
    /**
     * Host name wrapped in double quotes, the form in which resolveVideoUrl looks it up inside
     * serverMethodData; empty when the host cannot be derived, which skips every rule.
     */
    String hostKey;
    Handler reloadHandler;
    Handler mainHandler;
    Handler tryAgain;
    Handler jsScript;
    Handler clickHandler;
    String videoIDVal;
    String positionKey;
    String sourceHost;
    /**
     * Rule text from the serverMethod extra; resultJson cuts one flat JSON object out of it near
     * the quoted host key.
     */
    String serverMethodData;
    /**
     * Kept as a field so releasePlayer can remove the same listener instance before releasing the
     * player.
     */
    private PlaybackListener playerListener;
    AlertDialog alertDialog;
    String eID;
    String categoryVal;
    String host;
    String episodeKey;
    WebView webViewWebClient;
    String serverNameAvailable;
    String elementId;
    private String videoID;
    TextView updateVid;
    String decodeOption;
    private ImageView pipOverlayImage;
    AlertHelper alertManager;
    private RelativeLayout pipOverlay;
    ProgressBar loadingSpinner;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackParams;
    String videoId;
    String appVersion;
    String replacement;
    /**
     * Formats behind the labels, appended in the same step as each label, so resolutionList.get(i
     * - 1) matches qualityLabels.get(i) once "Auto" is inserted.
     */
    List resolutionList;
    ImageView castButton;
    String methodString;
    String downloadFlag;
    String embedFlag;
    private ImageView episodeImageView;
    String httpsFlag;
    private TextView episodeTitleView;
    ImageView openTracksButton;
    String userAgent;
    private TextView episodeDetailsView;
    /**
     * Error retries in the current run; onPlayerError allows maxRetries of them and the ready
     * state sets the count back to zero.
     */
    int retryCount = 0;
    final int maxRetries = 3;
    /**
     * Set once destroyWebViewSafely runs; runJavascript checks it so delayed click scripts do
     * nothing after teardown.
     */
    private boolean destroyed = false;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    boolean uiHidden = false;
    /**
     * Position in the four-step resize cycle, starting at 0, so the first tap picks the first mode
     * of that cycle.
     */
    int resizeModeIndex = 0;
    private boolean resumePending = false; // استئناف تلقائي عند العودة
    boolean finishedFlag = false;
    /**
     * True when initializePlayer decided the stream should reuse headers captured from the WebView
     * rather than the fixed Referer and User-Agent.
     */
    boolean useSavedHeaders = false;
    /**
     * Referer rule from the host entry: "no" sends none, "id" sends the page link, a value
     * containing "http" is sent as is, and anything else, including this default "0", switches to
     * captured headers.
     */
    String referFlag = "0";
    String collectiveData = "", uploadStatus = "", forWebs = "";
    boolean pageLoading = false;
    boolean webLoaded = false;
    /**
     * Text of the failure cause placed into the emailed report; onPlayerError puts the HTTP status
     * code here when one is known.
     */
    String errorReason = " مشكلة غير محددة ";
    /**
     * Cleared after the first resume prompt, so a later buffering state in the same instance does
     * not ask again.
     */
    boolean autoResume = true;
    /**
     * Set when playback ends or finally fails; releasePlayer then skips saving the position.
     */
    boolean playbackError = false;
    /**
     * True while the resume prompt waits for an answer; onResume and onStart then leave playback
     * paused so the chosen position applies first.
     */
    boolean resumeDialogShown = false;
    Handler delayHandler = new Handler(Looper.getMainLooper());
    boolean adForcePush = false;
    boolean adLoaded = false;
    boolean adReady = false;
    long videoResumePosition = 0L;
    /**
     * Boolean.TRUE only while the player reports the ready state; onStop and onStart pause and
     * resume only when it is set.
     */
    Boolean isReady = Boolean.FALSE;
    /**
     * Maps each request URL seen by the WebView to a copy of its request headers; getHeadersForUrl
     * reads it to rebuild headers for the stream.
     */
    private final Map headerCache = new HashMap<>();
    boolean movieBool = true;
    Boolean isPlay = Boolean.FALSE;
    Boolean enable_sugg = Boolean.TRUE;
    String valueTyped = "";
    String typed = "";
    /**
     * Set when the category extra equals "Quran".
     */
    boolean isQuran = false;
    boolean decodeNeeded = false;
    /**
     * Makes error_faild act only on its first call in an instance; later calls only log the
     * analytics event.
     */
    boolean checkWebCast = true;
    boolean restartOnDestroy = false;
    /**
     * True for links played directly and for a vid_id of 0; such items skip saving and offering a
     * resume position.
     */
    boolean isLocalVideo = false;
    String filesPath = "";
    /**
     * Chosen from the is_podcast extra; selects the podcast layout and the episode fields below,
     * and skips full-screen mode.
     */
    private boolean isPodcastPlaceholder = false;
    private String episodeImage = "";
    private String episodeTitle = "";
    private String episodeDetails = "";
    private String episodeTime = "";
    private String podcastName = "";
    private String coverImage = "";

    /**
     * Needs methodString to be non-null, because the non-YouTube path calls contains on it;
     * resolveVideoUrl sets it to "" before calling here. The YouTube path returns early and never
     * installs PlayerWebViewClient or sets webLoaded.
     */
    public void loadInWebView(String url) {
        // Shows the spinner while the page works toward a media link; the ready state or the error
        // path hides it later.
        loadingSpinner = playerView.findViewById(R.id.spin_kit);
        loadingSpinner.setVisibility(View.VISIBLE);
        webViewWebClient = findViewById(R.id.web1);
        WebSettings webSettings = webViewWebClient.getSettings();
        // روابط يوتيوب تُعرض داخل إطار مضمّن في WebView
        if (url.contains("youtube.com")) {
            // A YouTube link is not scraped: its id becomes an embed address shown in an iframe
            // inside the visible WebView, with media allowed to start without a tap.
            pageLoading = true;
            webViewWebClient.setVisibility(View.VISIBLE);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            String html = "<!doctype html><html><head><meta charset='utf-8' /><meta name='viewport' content='width=device-width,initial-scale=1' /><style>html,body{margin:0;height:100%;background:#000}iframe{width:100%;height:100%;border:0}</style></head><body><iframe allow='accelerometer; autoplay; clipboard-write; encrypted-media; gyroscope; picture-in-picture; web-share' allowfullscreen src='"
                    + buildEmbedUrl(url) + "'></iframe></body></html>";
            // Loading the HTML with a base URL gives the page an https origin rather than the
            // opaque origin of plain data content.
            webViewWebClient.loadDataWithBaseURL("https://imo.com/", html, "text/html", "UTF-8", null);
            tryAgain = new Handler();
            tryAgain.postDelayed(new Runnable() {
                @Override
                public void run() {

                }
            }, 100000);
            return;
        }
        // وضع عادي لروابط غير يوتيوب
        pageLoading = true;
        // Private app directory named "database", used as the WebView database path; getDir
        // creates it when absent.
        final String binPath = webViewWebClient
                .getContext()
                .getApplicationContext()
                .getDir("database", MODE_PRIVATE)
                .getPath();

        webViewWebClient.getSettings().setJavaScriptEnabled(true);
        webViewWebClient.getSettings().setLoadsImagesAutomatically(true);
        webViewWebClient.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewWebClient.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webViewWebClient.getSettings().setDatabaseEnabled(true);
        webViewWebClient.getSettings().setDatabasePath(binPath);
        webViewWebClient.getSettings().setSupportMultipleWindows(false);
        webViewWebClient.getSettings().setLoadWithOverviewMode(true);
        webViewWebClient.getSettings().setDomStorageEnabled(true);
        webViewWebClient.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewWebClient.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Presents a desktop browser User-Agent to the source pages.
        webViewWebClient.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.0.0 Safari/537.36");
        // Installs the client whose callbacks read methodString; it is set before loadUrl so the
        // first page load already runs through it.
        webViewWebClient.setWebViewClient(new P_PlayerActivity.PlayerWebViewClient());
        // Request.webReferer pulls the Referer out of the rule text; the value "id" means the page
        // link itself, and any exception falls back to loading without extra headers.
        if (methodString.contains("%referer%")) {
            try {
                String refText = Request.webReferer(methodString);
                if (refText.equals("id")) {
                    refText = url;
                }
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", refText);
                webViewWebClient.loadUrl(url, headers);
            } catch (Exception e) {
                webViewWebClient.loadUrl(url);
            }
        } else {
            webViewWebClient.loadUrl(url);
        }
        // Marked right after loadUrl is issued, not when the page finishes loading.
        webLoaded = true;
    }

    /**
     * Lets the PlayerView see key presses first so remote or D-pad keys reach the player controls;
     * only keys it leaves unhandled go to the activity.
     */
    @Override
    public boolean dispatchKeyEvent(
            KeyEvent event) {
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Handles a failed load: with a pending retry (Constant.TRYAGAIN) it relaunches the same
     * intent once, otherwise it shows a dialog offering retry, cancel and report.
     */
    public void error_faild() {

        if (checkWebCast) {
            checkWebCast = false;

            // Finishing and starting the same intent with zero animations swaps in a fresh
            // instance; clearing the shared flag afterwards makes the next failure show the dialog
            // instead of relaunching again.
            if (Constant.TRYAGAIN) {
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Constant.TRYAGAIN = false;
            } else {
                loadingSpinner.setVisibility(View.GONE);
                // Fills country before the report text below is built.
                getLocal();
                AlertDialog.Builder materialAlertDialogBuilder = new AlertDialog.Builder(P_PlayerActivity.this, R.style.AppTheme_Dark_Dialog);
                materialAlertDialogBuilder.setTitle("مشكلة بالسرفر");
                materialAlertDialogBuilder.setMessage("حصلت مشكلة في تشغيل هذا السرفر بالبداية " +
                        "ربما يكون سبب ذلك مشكلة بجودة الانترنيت لديدك فحاول الضغط على زر - محاولة تشغيل مرة أخرى -" +
                        " أو عليك تجربة سرفر آخر ان وجد وان لم يكن هناك سرفر آخر يعمل يرجى ارسال التقرير الينا لمعرفة المشكلة وحلها")
                        .setCancelable(false)
                        .setPositiveButton("محاولة تشغيل مرة أخرى", (dialog, id) ->
                        {
                            Intent intent = getIntent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            P_PlayerActivity.this.finish();
                            overridePendingTransition(0, 0);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        })
                        .setNeutralButton("الغاء الأمر", (dialog, id) ->
                        {
                            dialog.cancel();
                            finish();
                        })
                        .setNegativeButton("ارسال تقرير بالمشكلة", (dialog, id) ->
                        {
                            // With chat enabled and a report prefix set, the report goes to the
                            // in-app chat with episode, category, link and country joined by
                            // underscores; otherwise an email chooser opens and the activity
                            // finishes.
                            if (AppConfig.chatEnabled && !AppConfig.reportPrefix.equals("no")) {

                                JsonUtils.open_cht_pr(this, (AppConfig.reportPrefix + episodeKey
                                        + "_" + categoryVal + "_" + videoId + "_" + country));
                            } else {
                                String to = "contact@app.example";
                                String subject = "مشكلة في تشغيل " + serverNameAvailable;
                                String message = " نوع المشكلة هي: " + errorReason + " من الرابط " + videoId
                                        + " الاسم : " + episodeKey + " من " + categoryVal +
                                        " من نسخة التطبيق " + appVersion + " حيث انا مقيم حالياً في " + country;
                                Intent email = new Intent(Intent.ACTION_SEND);
                                email.setData(Uri.parse("mailto:"));
                                email.setType("text/plain");
                                email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                                email.putExtra(Intent.EXTRA_SUBJECT, subject);
                                email.putExtra(Intent.EXTRA_TEXT, message);
                                startActivity(Intent.createChooser(email, "ارسال تقرير المشكلة"));
                                finish();
                            }
                        });

                alertDialog = materialAlertDialogBuilder.create();
                alertDialog.setIcon(R.drawable.image_vid);
                // show throws BadTokenException when the activity window is already gone; the
                // dialog is then dropped.
                try {
                    alertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    String d = e.toString();
                }
            }
        }
        // The Error event is logged on every call, including those the checkWebCast guard turns
        // away.
        Bundle itemsCont = new Bundle();
        itemsCont.putString("content", episodeKey + " - " + categoryVal);
        mFirebaseAnalytics.logEvent("Error", itemsCont);
    }

    /**
     * Turns the network's ISO country code into a country name in the device language, for example
     * "eg" gives "Egypt" under an English locale; a missing telephony service or a null code falls
     * back to the Arabic word for unknown.
     */
    public void getLocal() {
        try {

            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String countrycode = tm.getNetworkCountryIso();
            if (countrycode != null) {
                Locale loc = new Locale("", countrycode);
                country = loc.getDisplayCountry();
            } else {
                country = "غير معروفة";
            }
        } catch (Exception ex) {
            country = "غير معروفة";
        }


    }

    /**
     * Asks the user to install the casting app; the positive choice opens its store page and
     * closes the player, the negative one only closes the dialog.
     */
    public void install_cast() {
        AlertDialog.Builder materialAlertDialogBuilder = new AlertDialog.Builder(P_PlayerActivity.this, R.style.AppTheme_Dark_Dialog);
        materialAlertDialogBuilder.setTitle("web video caster");
        materialAlertDialogBuilder.setMessage("يجب عليك تحميل هذا التطبيق على جهازك "
                + "لكي تحصل على خدمة عرض هذا الفيديو على الشاشة الذكية .. ونحن غير مسؤولون عن أي مشكلة " +
                "تخص تشغيل هذا التطبيق على جهاز هاتفك")
                .setCancelable(false)
                .setPositiveButton("تحميل التطبيق", (dialog, id) ->
                {
                    Intent viewIntent = new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=com.instantbits.cast.webvideo"));
                    startActivity(viewIntent);
                    finish();
                })
                .setNegativeButton("الغاء الأمر", (dialog, id) ->
                {
                    dialog.cancel();
                });


        alertDialog = materialAlertDialogBuilder.create();
        alertDialog.setIcon(R.drawable.image_vid);
        try {
            alertDialog.show();
        } catch (WindowManager.BadTokenException e) {
            String d = e.toString();
        }
    }

    /**
     * Reads the host's rule fields from one JSON object in getM; getString throws on the first
     * missing key, so fields read before it keep their new values and the rest keep the values
     * resolveVideoUrl set.
     */
    public void resultJson(String getM, String host) {

        JSONObject jj;

        // The search starts 20 characters before the host key, or at the start of getM when the
        // key is nearer the start than that. Only JSONException is caught here.
        String str3 = getM.substring(Math.max(0, getM.indexOf(host) - 20));
        // The object runs from the first '{' after the start point to the first '}' after that, so
        // a host entry must be flat; with no '{' or '}' the substring call throws, and that
        // exception reaches the caller.
        String str5 = str3.substring(str3.indexOf("{"));
        String str6 = str5.substring(0, str5.indexOf("}") + 1);

        try {
            jj = new JSONObject(str6);
            methodString = jj.getString("MethodString");
            httpsFlag = jj.getString("https");
            replacement = jj.getString("replacement");
            downloadFlag = jj.getString("Download");
            embedFlag = jj.getString("embed");
            referFlag = jj.getString("Referer");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Derives the host name and file id from videoID, applies the matching host rules to rewrite
     * the link, and finishes by loading the link in the WebView.
     */
    void resolveVideoUrl() {
        host = videoID.substring(videoID.indexOf("://") + 3);
        host = videoID.substring(0, videoID.indexOf("/"));

        // Reset before any rule is read, so a host without an entry runs the WebView with empty
        // rules and loadInWebView's contains check has a string to work on.
        methodString = "";
        downloadFlag = "";
        httpsFlag = "";
        decodeOption = "no";

        // Text after the first '$' is kept in extraData and cut from the link: "link$abc" becomes
        // "link" with extraData "abc".
        if (videoID.contains("$")) {
            extraData = videoID.substring(videoID.indexOf("$") + 1);
            videoID = videoID.substring(0, videoID.indexOf("$"));
        }
        sourceHost = videoID;
        try {
            if (sourceHost.contains("://www.")) {
                sourceHost = sourceHost.replace("://www.", "://");
            }
            if (sourceHost.contains("://embed.")) {
                sourceHost = sourceHost.replace("://embed.", "://");
            }
            sourceHost = sourceHost.substring(sourceHost.indexOf("//") + 2);
            if (sourceHost.contains(".htm")) {
                sourceHost = sourceHost.substring(0, sourceHost.indexOf(".htm"));
            }
            if (sourceHost.contains("/")) {
                sourceHost = sourceHost.substring(0, sourceHost.indexOf("/"));
            }
            sourceHost = sourceHost.substring(0, sourceHost.lastIndexOf("."));
            if (sourceHost.contains(".")) {
                sourceHost = sourceHost.substring(sourceHost.indexOf(".") + 1);
            }
            hostKey = "\"" + sourceHost + "\"";
            serverNameAvailable = sourceHost.substring(sourceHost.indexOf(sourceHost) + 2);

        } catch (Exception e) {
            hostKey = "";
            serverNameAvailable = "server";
        }
        try {

            // Takes the file id from the path: for .../v/abc.html the last segment gives "abc"; a
            // single segment such as embed-xyz.html gives "xyz"; any other shape leaves eID
            // unchanged.
            String str1 = videoID;
            str1 = str1.substring(str1.indexOf("//") + 2);
            if (str1.contains("/")) {
                str1 = str1.substring(str1.indexOf("/") + 1);
            }
            if (str1.contains("/")) {
                eID = str1.substring(str1.lastIndexOf("/") + 1);
                if (eID.contains(".htm")) {
                    eID = eID.substring(0, eID.lastIndexOf(".htm"));
                }
            } else if (str1.contains("embed-")) {
                eID = str1.substring(str1.lastIndexOf("embed-") + 6);
                if (eID.contains(".htm")) {
                    eID = eID.substring(0, eID.lastIndexOf(".htm"));
                }
            }
        } catch (Exception ignored) {
        }
        // For links carrying both markers, the page segment is swapped for the play path before
        // the rules run.
        if (videoID.contains("shahidlive") && videoID.contains("vidpage")) {
            videoID = videoID.replace("vidpage_", "Play/");
        }


        // Rules apply only when the rule text contains the quoted host key.
        if (serverMethodData != null && !serverMethodData.isEmpty() && !hostKey.isEmpty() && serverMethodData.contains(hostKey)) {
            resultJson(serverMethodData, hostKey);
            // The https flag "1" forces the secure scheme; any other value forces plain http.
            if ("1".equals(httpsFlag)) {

                if (videoID.contains("http://")) {
                    videoID = videoID.replace("http", "https");
                }

            } else {

                if (videoID.contains("https://")) {
                    videoID = videoID.replace("https", "http");
                }
            }
            // An embed value other than "1" is a fragment to delete from the link, so "embed-"
            // turns /embed-xyz into /xyz; during a retry (Constant.TRYAGAIN) the fragment is kept.
            if (!Constant.TRYAGAIN && !embedFlag.equals("1") && videoID.contains(embedFlag)) {
                videoID = videoID.replace(embedFlag, "");
            }
            // Links with this marker lose their query string.
            if (videoID.contains("vidlo") && videoID.contains("?")) {
                videoID = videoID.substring(0, videoID.indexOf("?"));
            }
            // The replacement rule has the form #str1#A#str2#B#: A becomes B unless the link
            // already contains B, which keeps the rewrite from applying twice, and an empty B just
            // deletes A. Example: #str1#/e/#str2#/v/# turns .../e/xyz into .../v/xyz. A malformed
            // rule is ignored.
            if (replacement != null && replacement.contains("#str1#")) {

                try {
                    String getStr1 = replacement.substring(replacement.indexOf("#str1#") + 6);
                    String replaceStr1 = getStr1.substring(0, getStr1.indexOf("#"));

                    String getStr2 = replacement.substring(replacement.indexOf("#str2#") + 6);
                    String replaceStr2 = getStr2.substring(0, getStr2.indexOf("#"));
                    if (!replaceStr2.equals("")) {
                        if (!videoID.contains(replaceStr2)) {
                            if (videoID.contains(replaceStr1)) {
                                videoID = videoID.replace(replaceStr1, replaceStr2);

                            }
                        }
                    } else {

                        if (videoID.contains(replaceStr1)) {
                            videoID = videoID.replace(replaceStr1, replaceStr2);
                        }
                    }


                } catch (Exception ignored) {
                }

                // The optional #str3#C#str4#D# pair works the same way and runs after the first
                // pair, on the already rewritten link.
                if (replacement.contains("#str3#")) {
                    try {
                        //#str3#
                        String getStr3 = replacement.substring(replacement.indexOf("#str3#") + 6);
                        String replaceStr3 = getStr3.substring(0, getStr3.indexOf("#"));
                        //#str4#
                        String getStr4 = replacement.substring(replacement.indexOf("#str4#") + 6);
                        String replaceStr4 = getStr4.substring(0, getStr4.indexOf("#"));
                        if (!replaceStr4.equals("")) {
                            if (!videoID.contains(replaceStr4)) {
                                if (videoID.contains(replaceStr3)) {
                                    videoID = videoID.replace(replaceStr3, replaceStr4);

                                }
                            }
                        } else {

                            if (videoID.contains(replaceStr3)) {
                                videoID = videoID.replace(replaceStr3, replaceStr4);
                            }
                        }


                    } catch (Exception ignored) {
                    }
                }
            }

        }
        // The final link also serves as the Referer when referFlag is "id" and as the link quoted
        // in error reports.
        videoId = videoID;
        loadInWebView(videoId);
    }

    // بناء رابط تضمين يوتيوب من أي شكل معروف
    private String buildEmbedUrl(String anyUrl) {
        String id = extractYoutubeId(anyUrl);
        if (id == null) return "about:blank";
        // نفضّل youtube-nocookie مع modestbranding
        return "https://www.youtube-nocookie.com/embed/" + id +
                "?rel=0&modestbranding=1";
    }

    // يستخرج 11 محرف لمعرّف فيديو يوتيوب من كل الأشكال الشائعة
    private String extractYoutubeId(String u) {
        if (u == null) return null;
        u = u.trim();

        // لو وصلنا 11 محرف مباشرة
        if (u.matches("^[a-zA-Z0-9_-]{11}$")) return u;

        Matcher m;

        // /embed/ID
        m = Pattern.compile("youtube\\.com\\/embed\\/([a-zA-Z0-9_-]{11})").matcher(u);
        if (m.find()) return m.group(1);

        // watch?v=ID   (يشمل m.youtube.com/watch?v=ID)
        m = Pattern.compile("[?&]v=([a-zA-Z0-9_-]{11})").matcher(u);
        if (m.find()) return m.group(1);

        // youtu.be/ID
        m = Pattern.compile("youtu\\.be\\/([a-zA-Z0-9_-]{11})").matcher(u);
        if (m.find()) return m.group(1);

        // shorts|live/ID
        m = Pattern.compile("youtube\\.com\\/(shorts|live)\\/([a-zA-Z0-9_-]{11})").matcher(u);
        if (m.find()) return m.group(2);

        // أي تسلسل 11 محرف موجود في الرابط
        m = Pattern.compile("([a-zA-Z0-9_-]{11})").matcher(u);
        if (m.find()) return m.group(1);

        return null;
    }

    private void showToast(String envelope) {
        Toast.makeText(getApplicationContext(), envelope, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the player and its controls, reads the extras, then starts playback directly or
     * through resolveVideoUrl; the layout is set first because every findViewById below depends on
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isPodcastPlaceholder = intent.getBooleanExtra("is_podcast", false);

        if (isPodcastPlaceholder) {
            episodeImage = intent.getStringExtra("podcast_episode_image");
            episodeTitle = intent.getStringExtra("podcast_episode_title");
            episodeDetails = intent.getStringExtra("podcast_episode_details");
            episodeTime = intent.getStringExtra("podcast_episode_time");
            podcastName = intent.getStringExtra("podcast_name");
            coverImage = intent.getStringExtra("podcast_cover_image");
            // Missing extras become empty strings so later setText and isEmpty calls never meet
            // null.
            if (episodeImage == null) episodeImage = "";
            if (episodeTitle == null) episodeTitle = "";
            if (episodeDetails == null) episodeDetails = "";
            if (episodeTime == null) episodeTime = "";
            if (podcastName == null) podcastName = "";
            if (coverImage == null) coverImage = "";

            setContentView(R.layout.player_activity_podcast);
        } else {
            setContentView(R.layout.player_activity);
            enableFullscreenMode();
        }


        Typeface tf = Typeface.createFromAsset(getAssets(), "cairo.ttf");

        qualityLabels = new ArrayList<>();
        resolutionList = new ArrayList<>();


        // The track selector is created before the player so quality limits set through it apply
        // to this player.
        trackSelector = new DefaultTrackSelector(this);

        if (isPodcastPlaceholder) {
            playerView = findViewById(R.id.player_view);
        } else {
            playerView = findViewById(R.id.PlayerView);
            // The video layout is shared with X_PlayerActivity, where this view stays hidden.
            playerView.setVisibility(View.VISIBLE);
        }
        player = new ExoPlayer.Builder(this)
                .setTrackSelector(trackSelector).build();


        // Set the player instance to the PlayerView
        playerView.setPlayer(player);


        playerListener = new PlaybackListener();

        player.addListener(playerListener);

        // The spinner, seek buttons, title and most controls live in the PlayerView's controller
        // layout, so they are looked up on playerView rather than the activity.
        loadingSpinner = playerView.findViewById(R.id.spin_kit);
        loadingSpinner.setIndeterminateDrawable(new ThreeBounce());


        forwardBtn = playerView.findViewById(R.id.fwd);
        rewindBtn = playerView.findViewById(R.id.rew);


        forwardBtn.setOnClickListener(v -> fastForward());
        rewindBtn.setOnClickListener(v -> rewind());

        backButton = playerView.findViewById(R.id.back_button);
        titleView = playerView.findViewById(R.id.exo_title);
        titleView.setText("تطبيق ميديا فيو");
        titleView.setTypeface(tf);
        playPauseButton = playerView.findViewById(R.id.button_play_pause);
        playPauseButton.setOnClickListener(v -> onPlayPauseClicked());

        backButton.setOnClickListener(v -> finish());

        speedButton = playerView.findViewById(R.id.exo_speed);
        speedButton.setOnClickListener(new SpeedClickListener(this));


        // The numbers are the player's state constants, so idle (1) and ended (4) fall into the
        // last branch; while buffering the play button is made invisible so it cannot be tapped
        // under the spinner.
        player.addListener(new Player.Listener() {

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // 3 = جاهز، 2 = تحميل مؤقت
                if (playbackState == 3) {
                    loadingSpinner.setVisibility(View.GONE);
                    playPauseButton.setVisibility(View.VISIBLE);
                } else if (playbackState == 2) {
                    loadingSpinner.setVisibility(View.VISIBLE);
                    playPauseButton.setVisibility(View.INVISIBLE);
                } else {
                    loadingSpinner.setVisibility(View.GONE);
                    playPauseButton.setVisibility(View.VISIBLE);
                }
            }
        });


        // Reapplies the immersive flags whenever the controller shows or hides, but only once
        // uiHidden is true.
        playerView.setControllerVisibilityListener(new PlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (uiHidden) {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    );
                    uiHidden = true;
                }
            }
        });

        openTracksButton = playerView.findViewById(R.id.select_tracks_button);
        openTracksButton.setOnClickListener(v -> showQualityDialog());

        resizeButton = playerView.findViewById(R.id.exo_resize);
        pipBtn = playerView.findViewById(R.id.exo_pinp);


        resizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // تبديل وضع التحجيم: ملء ← ارتفاع ثابت ← تكبير ← ملاءمة
                if (resizeModeIndex == 0) {
                    playerView.setResizeMode(3);
                    resizeModeIndex = 1;
                } else if (resizeModeIndex == 1) {
                    playerView.setResizeMode(2);
                    resizeModeIndex = 2;
                } else if (resizeModeIndex == 2) {
                    playerView.setResizeMode(4);
                    resizeModeIndex = 3;
                } else if (resizeModeIndex == 3) {
                    playerView.setResizeMode(0);
                    resizeModeIndex = 0;
                }
            }
        });


        // Picture-in-picture needs API 26, so on older versions the button does nothing; the 16:9
        // ratio is fixed whatever the video's shape.
        pipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PictureInPictureParams pictureInPictureParams = new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9)).build();
                    enterPictureInPictureMode(pictureInPictureParams);
                }

            }
        });
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        filesPath = getFilesDir().getAbsolutePath();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Fixed version text quoted in error reports.
        appVersion = "7.1 - Mob";
        adShown = false;
        alertManager = new AlertHelper();
        updateVid = findViewById(R.id.upd_vid);


        // Loads one interstitial in the background; a load failure or a failed show leaves
        // interstitialAd null, which makes showInterstitial do nothing, and any exception from the
        // ads library is swallowed.
        if (!isQuran) {
            try {
                AdRequest adRequest = GoogleAdsHelper.getAdRequest(this);
                InterstitialAd.load(this, Constant.DIDN, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        adLoaded = true;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }

                        });
                    }
                });
            } catch (Exception e) {
            }
        }


        castButton = playerView.findViewById(R.id.cast);
        // Desktop User-Agent used for stream requests on the fixed-header path of
        // buildMediaSource.
        userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/144.0.0.0 Safari/537.36";

        // The id and cat extras are required; a missing bundle, id or cat throws here.
        Bundle bundle = this.getIntent().getExtras();

        videoID = (String) bundle.get("id");
        // Quality and start markers are cut together with everything after them:
        // ".../a.m3u8?qual=720" becomes ".../a.m3u8".
        if (videoID.contains("?qual=")) {
            videoID = videoID.substring(0, videoID.indexOf("?qual="));
        }
        if (videoID.contains("&qual=")) {
            videoID = videoID.substring(0, videoID.indexOf("&qual="));
        }
        if (videoID.contains("?st=")) {
            videoID = videoID.substring(0, videoID.indexOf("?st="));
        }

        episodeKey = (String) bundle.get("eps");
        categoryVal = (String) bundle.get("cat");
        if (categoryVal.equals("Quran")) {
            isQuran = true;
        }
        // vid_id must be an Integer; when it is absent or of another type the cast throws and the
        // id becomes "0", the same as an explicit 0.
        try {
            videoIDVal = String.valueOf((int) bundle.get("vid_id"));
        } catch (Exception e) {
            videoIDVal = "0";
        }

        // A zero id marks the item as not resumable and hides the reload button. With vid_id 42,
        // eps "5" and cat "Drama" the resume key below is "42_5_Drama".
        if (videoIDVal.equals("0")) {
            isLocalVideo = true;
            try {
                updateVid.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }
        }
        // مفتاح حفظ موضع التشغيل: معرف الفيديو_الحلقة_التصنيف
        positionKey = videoIDVal + "_" + episodeKey + "_" + categoryVal;
        // The serverMethod and decode extras both feed the WebView path; if either is missing,
        // decodeNeeded is set.
        try {
            serverMethodData = (String) bundle.get("serverMethod");
            decodeMethod = (String) bundle.get("decode");
            if (serverMethodData == null || decodeMethod == null) {
                decodeNeeded = true;
            }
        } catch (Exception e) {
            decodeNeeded = true;
        }

        // An id containing "Error:" goes straight to error_faild; a link naming a media file plays
        // at once on the captured-header path with an empty cache, unless it carries the marker
        // that routes it through the page; every other link is resolved through the WebView.
        videoId = videoID;
        if (videoId.contains("Error:")) {
            error_faild();
        } else {
            if (videoId.contains(".mp4") || videoId.contains(".m3u8") ||
                    videoId.contains(".mp3") || videoId.contains(".wav")) {
                if (videoId.contains("wintv")) {
                    resolveVideoUrl();
                } else {
                    isLocalVideo = true;
                    videoUrl = Uri.parse(videoId);
                    initializePlayer();
                }
            } else {
                resolveVideoUrl();
            }
        }


        try {
            // The reload button relaunches the same intent without animation, so resolution starts
            // again from scratch.
            updateVid.setOnClickListener(v -> {
                Intent restartIntent = getIntent();
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(restartIntent);
                overridePendingTransition(0, 0);
            });
        } catch (Exception ignored) {
        }

        // Podcast views are bound last, after the player and the extras are in place.
        if (isPodcastPlaceholder) bindPodcastViews();

    }

    /**
     * Fills the podcast screen; each view may be absent from the layout, and the artwork uses the
     * episode image or else the cover, with ic_radio as the placeholder.
     */
    private void bindPodcastViews() {
        try {
            episodeImageView = findViewById(R.id.podcast_album_art);
            episodeTitleView = findViewById(R.id.podcast_episode_title_view);
            episodeDetailsView = findViewById(R.id.podcast_story_name);
            subtitleView1 = findViewById(R.id.podcast_top_subtitle);
            podcastBackButton = findViewById(R.id.podcast_btn_back);
            podcastShareButton = findViewById(R.id.podcast_btn_share);
            pipOverlayImage = findViewById(R.id.pip_overlay_image);
            pipOverlay = findViewById(R.id.pip_overlay);

            if (episodeTitleView != null) episodeTitleView.setText(episodeTitle);
            if (episodeDetailsView != null) episodeDetailsView.setText(episodeDetails);
            if (subtitleView1 != null)
                subtitleView1.setText(podcastName);

            String imgUrl = (episodeImage != null && !episodeImage.isEmpty())
                    ? episodeImage
                    : coverImage;

            if (episodeImageView != null && imgUrl != null && !imgUrl.isEmpty()) {
                try {
                    ImageUtils.loadImageSmart(imgUrl, episodeImageView, R.drawable.ic_radio);
                } catch (Exception ignored) {
                }
            }

            if (podcastBackButton != null) {
                podcastBackButton.setOnClickListener(v -> finish());
            }
            if (podcastShareButton != null) {
                podcastShareButton.setOnClickListener(v -> shareEpisode());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shares a text naming the episode, adding a line with the podcast name only when that name is
     * known.
     */
    private void shareEpisode() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            String text = "استمع إلى: " + episodeTitle + (podcastName != null && !podcastName.isEmpty() ? "\nمن بودكاست: " + podcastName : "") + "\n\nعبر تطبيق ميديا فيو.";
            share.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(share, "مشاركة البودكاست"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Flips playWhenReady and then picks the icon from the new value: pause while playing is
     * requested, play otherwise.
     */
    private void onPlayPauseClicked() {
        player.setPlayWhenReady(!player.getPlayWhenReady());
        playPauseButton.setImageResource(Boolean.TRUE.equals(player.getPlayWhenReady()) ? R.drawable.pause : R.drawable.play);
    }

    /**
     * Adds "Auto" at the front the first time, then lists every label; a tap goes to
     * onQualitySelected with the tapped index.
     */
    private void showQualityDialog() {
        try {
            if (!qualitySelectionDisabled) {
                if (!qualityLabels.contains("Auto")) {
                    qualityLabels.add(0, "Auto");
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dark_Dialog);
                builder.setTitle("حدد الجودة")
                        .setItems((CharSequence[]) qualityLabels.toArray(new String[0]), (dialog, which) -> onQualitySelected(which));
                builder.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Auto clears the size limits so adaptive selection is free again; any other label caps the
     * video size at its Format. Example: with labels Auto, 720p, 1080p, a tap on index 2 reads
     * resolutionList index 1, the 1080-high format, and caps width and height at its values.
     */
    private void onQualitySelected(int which) {
        String label = (String) qualityLabels.get(which);
        if ("Auto".equals(label)) {
            trackSelector.setParameters(trackSelector.buildUponParameters().clearVideoSizeConstraints());
            Toast.makeText(this, "تم اختيار الجودة Auto", Toast.LENGTH_SHORT).show();
            return;
        }
        // العنصر الأول في القائمة هو "Auto" لذا نطرح واحداً
        Format format = (Format) resolutionList.get(which - 1);
        // format.height is the number shown in the chosen label.
        trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSize(format.width, format.height));
        Toast.makeText(this, "تم تبديل الجودة الى : " + label, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds quality labels from the tracks the selector has mapped; returns early while no
     * track info exists. Labels are keyed by height, so two formats of the same height keep only
     * the first, and repeat calls add nothing already listed.
     */
    private void updateButtonVisibilities() {
        if (player == null || trackSelector == null) {
            return;
        }
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }

        List<String> audioTrackNames = new ArrayList<>();
        List<Format> audioTrackFormats = new ArrayList<>();
        List<String> subtitleTrackNames = new ArrayList<>();
        List<Format> subtitleTrackFormats = new ArrayList<>();

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            TrackGroupArray availableTracks =
                    mappedTrackInfo.getTrackGroups(i);
            if (availableTracks.length != 0) {
                // Renderer types follow the media library's track-type numbers: 1 audio, 2 video,
                // 3 text.
                int trackType = player.getRendererType(i);
                switch (trackType) {
                    case 2: // فيديو
                        for (int j = 0; j < availableTracks.length; j++) {
                            TrackGroup trackGroupArray =
                                    availableTracks.get(j);
                            for (int k = 0; k < trackGroupArray.length; k++) {
                                Format format = trackGroupArray.getFormat(k);
                                String resolution = format.height + "p";
                                if (!qualityLabels.contains(resolution)) {
                                    qualityLabels.add(resolution);
                                    resolutionList.add(format);
                                }
                            }
                        }
                        break;
                    case 1: // صوت
                        for (int j = 0; j < availableTracks.length; j++) {
                            TrackGroup trackGroupArray =
                                    availableTracks.get(j);
                            for (int k = 0; k < trackGroupArray.length; k++) {
                                Format format = trackGroupArray.getFormat(k);
                                String language = format.language != null ? format.language : "Unknown";
                                if (!audioTrackNames.contains(language)) {
                                    audioTrackNames.add(language);
                                    audioTrackFormats.add(format);
                                }
                            }
                        }
                        break;
                    case 3: // ترجمة
                        for (int j = 0; j < availableTracks.length; j++) {
                            TrackGroup trackGroupArray =
                                    availableTracks.get(j);
                            for (int k = 0; k < trackGroupArray.length; k++) {
                                Format format = trackGroupArray.getFormat(k);
                                String language = format.language != null ? format.language : "Unknown";
                                if (!subtitleTrackNames.contains(language)) {
                                    subtitleTrackNames.add(language);
                                    subtitleTrackFormats.add(format);
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Drives the page scrape from the rules in methodString: it blocks listed requests, records
     * request headers, runs scroll and click scripts after each page load, and watches resource
     * loads for the media link. A found link stops the page, tears the WebView down and starts the
     * player, while favicon loads arm the timeout that reports failure.
     */
    public class PlayerWebViewClient extends WebViewClient {
        private WebViewClient delegate;
        /**
         * Set when a media link is found; the timeout tasks read it to decide whether to report
         * failure.
         */
        boolean mediaFound = false;
        ArrayList pageList = new ArrayList<>();
        private Map mediaMap = new HashMap<>();

        /**
         * Navigations whose URL contains any %block% entry are cancelled, keeping the WebView on
         * the current page; an error while reading the rules lets the navigation proceed.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            try {
                if (methodString.contains("%block%")) {
                    ArrayList<String> urlBlocking = Request.webBlock(methodString);
                    for (String item : urlBlocking) {
                        if (url.contains(item)) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Sub-requests matching a block entry get an empty text/plain body instead of reaching the
         * network; the rest have their headers recorded and load normally.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            try {
                ByteArrayInputStream EMPTY = new ByteArrayInputStream("".getBytes());
                if (methodString.contains("%block%")) {
                    ArrayList<String> urlBlocking = new ArrayList<>();
                    urlBlocking = Request.webBlock(methodString);
                    for (int i = 0; i < urlBlocking.size(); i++) {
                        if (request.getUrl().toString().contains(urlBlocking.get(i))) {
                            // Return an empty response for blocked URLs
                            return new WebResourceResponse("text/plain", "utf-8", EMPTY);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            // استخراج الهيدرز من الطلب وتخزينها
            try {
                // Headers are copied per URL, so a later request to the same URL replaces the
                // earlier entry.
                String urlKey = request.getUrl().toString();
                Map<String, String> headers = request.getRequestHeaders();
                if (headers != null && !headers.isEmpty()) {
                    headerCache.put(urlKey, new HashMap<>(headers));
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        String k = entry.getKey();
                        String v = entry.getValue();

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Continue with default behavior
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * After each page load, runs the custom script and then the clicks named by Request.webJs,
         * whose first slot is an element id and second a class name.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            String[] fromWeb = {"", ""};

            try {
                // %viewweb% shows the page so the user can interact with it; that visibility also
                // selects the timeout branch in onLoadResource.
                if (methodString.contains("%viewweb%")) {
                    webViewWebClient.setVisibility(View.VISIBLE);
                }
                String javaScriptFunc = Request.customJs(methodString);
                if (!javaScriptFunc.equals("")) {
                    // scrollEnd scrolls by 3 px every 10 ms until the bottom is reached; any other
                    // text is wrapped in a function and run as is.
                    if (javaScriptFunc.equals("scrollEnd")) {
                        runJavascript(view, "javascript:(function(){" +
                                "let scrollStep = 3;" +
                                "let scrollDelay = 10;" +
                                "let timer = setInterval(function(){" +
                                "window.scrollBy(0, scrollStep);" +
                                "if((window.innerHeight + window.scrollY) >= document.body.scrollHeight){" +
                                "clearInterval(timer);" +
                                "}" +
                                "}, scrollDelay);" +
                                "})()");
                    } else {
                        String execJs = "javascript:(function(){" + javaScriptFunc + "})()";
                        runJavascript(view, execJs);
                    }
                }
                fromWeb = Request.webJs(methodString);
                // A click on the element with this id is sent once, right after the load.
                if (!fromWeb[0].equals("")) {
                    elementId = fromWeb[0];
                    runJavascript(view, "javascript:(function(){" +
                            "l=document.getElementById('" + elementId + "');" +
                            "e=document.createEvent('HTMLEvents');" +
                            "e.initEvent('click',true,true);" +
                            "l.dispatchEvent(e);" +
                            "})()");
                }
                // A class name overwrites elementId, so the delayed clicks always target the
                // class: the first element with it is clicked now, three more times after 7 s, and
                // again after 15 s. Both timers sit on handlers that destroyWebViewSafely cancels.
                if (!fromWeb[1].equals("")) {
                    elementId = fromWeb[1];
                    runJavascript(view, "javascript:(function(){" +
                            "l=document.getElementsByClassName('" + elementId + "')[0];" +
                            "e=document.createEvent('HTMLEvents');" +
                            "e.initEvent('click',true,true);" +
                            "l.dispatchEvent(e);" +
                            "})()");
                    jsScript = new Handler();
                    jsScript.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            runJavascript(view, "javascript:(function(){" +
                                    "l=document.getElementsByClassName('" + elementId + "')[0];" +
                                    "e=document.createEvent('HTMLEvents');" +
                                    "e.initEvent('click',true,true);" +
                                    "l.dispatchEvent(e);" +
                                    "})()");
                            runJavascript(view, "javascript:(function(){" +
                                    "l=document.getElementsByClassName('" + elementId + "')[0];" +
                                    "e=document.createEvent('HTMLEvents');" +
                                    "e.initEvent('click',true,true);" +
                                    "l.dispatchEvent(e);" +
                                    "})()");
                            runJavascript(view, "javascript:document.getElementsByClassName('" + elementId + "')[0].click()");

                        }
                    }, 7000);
                    clickHandler = new Handler();
                    clickHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runJavascript(view, "javascript:(function(){" +
                                    "l=document.getElementsByClassName('" + elementId + "')[0];" +
                                    "e=document.createEvent('HTMLEvents');" +
                                    "e.initEvent('click',true,true);" +
                                    "l.dispatchEvent(e);" +
                                    "})()");
                        }
                    }, 15000);
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Every loaded resource is checked against the media rule through Request.webMethode;
         * links containing .mp3 always count.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            try {
                // عند العثور على رابط الوسائط المباشر يبدأ التشغيل في المشغل
                if (Request.webMethode(url, methodString) || url.contains(".mp3")) {
                    mediaFound = true;
                    loadingSpinner.setVisibility(View.GONE);
                    webViewWebClient.setVisibility(View.GONE);
                    // @F0@ hands the rule text from that marker on, together with decodeMethod, to
                    // Request.newMethode1, whose result becomes the playable link; otherwise the
                    // local rewrites below apply.
                    if (methodString.contains("@F0@")) {
                        String newMethod = methodString.substring(methodString.indexOf("@F0@"));
                        String newVideoUrl = Request.newMethode1(url, decodeMethod, newMethod);
                        url = newVideoUrl;
                    } else {
                        // Rewrites run in the order rep1, rep2, add. With
                        // %rep1%#rs1#/hls/#rs2#/mp4/# the link .../hls/a becomes .../mp4/a; %add%
                        // with #add#?x=1# then appends ?x=1.
                        if (methodString.contains("%rep1%")) {
                            //replaceStr1
                            String tempStr = methodString.substring(methodString.indexOf("#rs1#") + 5);
                            String replaceStr1 = tempStr.substring(0, tempStr.indexOf("#"));
                            //replaceStr2
                            String tempStr2 = methodString.substring(methodString.indexOf("#rs2#") + 5);
                            String replaceStr2 = tempStr2.substring(0, tempStr2.indexOf("#"));
                            //Replacement
                            if (replaceStr1 != null) {
                                url = url.replace(replaceStr1, replaceStr2);
                            }
                        }
                        if (methodString.contains("%rep2%")) {
                            //replaceStr3
                            String tempStr3 = methodString.substring(methodString.indexOf("#rs3#") + 5);
                            String replaceStr3 = tempStr3.substring(0, tempStr3.indexOf("#"));
                            //replaceStr4
                            String tempStr4 = methodString.substring(methodString.indexOf("#rs4#") + 5);
                            String replaceStr4 = tempStr4.substring(0, tempStr4.indexOf("#"));
                            //Replacement
                            if (replaceStr3 != null) {
                                url = url.replace(replaceStr3, replaceStr4);
                            }
                        }
                        if (methodString.contains("%add%")) {
                            //addto url
                            String tempStr5 = methodString.substring(methodString.indexOf("#add#") + 5);
                            String addedStr5 = tempStr5.substring(0, tempStr5.indexOf("#"));
                            if (addedStr5 != null) {
                                url = url + addedStr5;
                            }
                        }
                    }
                    videoUrl = Uri.parse(url);
                    // Stops the failure timer so a late timeout cannot report an error for a link
                    // that was found.
                    if (tryAgain != null) {
                        tryAgain.removeCallbacksAndMessages(null);
                    }
                    // Teardown is posted rather than run here, so the WebView is not destroyed
                    // inside its own callback.
                    try {
                        if (webViewWebClient != null) {
                            view.stopLoading();
                            view.post(() -> {
                                destroyWebViewSafely();
                                webViewWebClient = null;
                                pageLoading = false;
                            });
                        }
                    } catch (Exception ignored) {
                    }
                    // Starts the player with the rewritten link and closes any dialog already
                    // shown.
                    initializePlayer();
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }


                // A favicon load is taken as the page having settled; it cancels the previous
                // timer before a new one is armed.
                if (url.contains(".ico") && tryAgain != null) {
                    tryAgain.removeCallbacksAndMessages(null);
                }
                // Hidden page: during a retry the WebTimeoutTask waits 25 s, otherwise an inline
                // task waits 10 s, and either reports failure only if no media was found and no
                // dialog has been created.
                if (url.contains(".ico") && webViewWebClient.getVisibility() == View.GONE) {
                    if (Constant.TRYAGAIN) {
                        tryAgain = new Handler();
                        tryAgain.postDelayed(new WebTimeoutTask(this, view), 25000);
                    } else {
                        tryAgain = new Handler();
                        tryAgain.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!mediaFound) {
                                    if (alertDialog == null) {
                                        try {
                                            if (webViewWebClient != null) {
                                                destroyWebViewSafely();
                                                pageLoading = false;
                                            }
                                        } catch (Exception e) {
                                        }

                                        errorReason = " فشل في الويب ";
                                        error_faild();
                                    }
                                }
                            }
                        }, 10000);
                    }
                } else if (url.contains(".ico") && webViewWebClient.getVisibility() == View.VISIBLE) {
                    // Visible page: without %webstyle% the user gets 100 s to reach the media
                    // before the same failure report, and any pending retry flag is cleared; with
                    // %webstyle% the posted task is empty, so no failure is reported.
                    if (!methodString.contains("%webstyle%")) {
                        Constant.TRYAGAIN = false;
                        tryAgain = new Handler();
                        tryAgain.postDelayed(new Runnable() {
                            @Override
                            public void run() {


                                if (!mediaFound) {
                                    if (alertDialog == null) {

                                        try {
                                            if (webViewWebClient != null) {
                                                destroyWebViewSafely();
                                                pageLoading = false;
                                            }
                                        } catch (Exception e) {
                                        }
                                        pageLoading = false;
                                        errorReason = " فشل في الويب ";
                                        error_faild();
                                    }
                                }

                            }
                        }, 100000);
                    } else {
                        tryAgain = new Handler();
                        tryAgain.postDelayed(new Runnable() {
                            @Override
                            public void run() {


                            }
                        }, 100000);
                    }
                }
            } catch (Exception ignored) {
            }


            super.onLoadResource(view, url);
        }

        /**
         * Each of these overrides forwards to delegate when it is set and otherwise uses the
         * default handling; an exception from delegate also falls back to the default.
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            try {
                if (delegate != null) {
                    delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
                    return;
                }
            } catch (Exception ignored) {
            }
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            try {
                if (delegate != null) {
                    delegate.onReceivedLoginRequest(view, realm, account, args);
                    return;
                }
            } catch (Exception ignored) {
            }
            super.onReceivedLoginRequest(view, realm, account, args);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            try {
                if (delegate != null) {
                    delegate.onScaleChanged(view, oldScale, newScale);
                    return;
                }
            } catch (Exception ignored) {
            }
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            try {
                if (delegate != null) {
                    delegate.onUnhandledKeyEvent(view, event);
                    return;
                }
            } catch (Exception ignored) {
            }
            super.onUnhandledKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            try {
                if (delegate != null) {
                    return delegate.shouldOverrideKeyEvent(view, event);
                }
            } catch (Exception ignored) {
            }
            return super.shouldOverrideKeyEvent(view, event);
        }
    }

    /**
     * Timeout for the retry path: it reports failure only when the client found no media and no
     * dialog has been created.
     */
    public class WebTimeoutTask implements Runnable {
        P_PlayerActivity.PlayerWebViewClient client = null;
        WebView view = null;

        public WebTimeoutTask(P_PlayerActivity.PlayerWebViewClient client, WebView view) {
            this.client = client;
            this.view = view;
        }

        @Override
        public void run() {
            if (!client.mediaFound) {
                if (alertDialog == null) {
                    try {
                        if (webViewWebClient != null) {
                            destroyWebViewSafely();
                            pageLoading = false;
                        }
                    } catch (Exception e) {
                    }

                    errorReason = " فشل في الويب ";
                    error_faild();
                }
            }
        }
    }

    /**
     * The flag is set first so scripts and timers firing during teardown do nothing; the WebView
     * is removed from its parent before destroy, as WebView requires, and the field is cleared so
     * later callers skip it.
     */
    private void destroyWebViewSafely() {
        try {
            destroyed = true; // منع أي إعادة تحميل لاحقة
            pageLoading = false;

            // ألغِ كل المؤقتات فوراً لضمان عدم إعادة التحميل بعد الإغلاق
            try { if (reloadHandler != null) reloadHandler.removeCallbacksAndMessages(null); } catch (Exception ignored) {}
            try { if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null); } catch (Exception ignored) {}
            try { if (tryAgain != null) tryAgain.removeCallbacksAndMessages(null); } catch (Exception ignored) {}
            try { if (jsScript != null) jsScript.removeCallbacksAndMessages(null); } catch (Exception ignored) {}
            try { if (clickHandler != null) clickHandler.removeCallbacksAndMessages(null); } catch (Exception ignored) {}
            try { uiHandler.removeCallbacksAndMessages(null); } catch (Exception ignored) {}

            if (webViewWebClient != null) {
                try { webViewWebClient.stopLoading(); } catch (Exception ignored) {}
                try { webViewWebClient.loadUrl("about:blank"); } catch (Exception ignored) {}
                try { webViewWebClient.setWebViewClient(null); webViewWebClient.setWebChromeClient(null); } catch (Exception ignored) {}
                try {
                    ViewParent parent = webViewWebClient.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(webViewWebClient);
                    }
                } catch (Exception ignored) {}
                try { webViewWebClient.removeAllViews(); } catch (Exception ignored) {}
                try { webViewWebClient.destroy(); } catch (Exception ignored) {}
                webViewWebClient = null;
            }
        } catch (Exception ignored) {}
    }

    /**
     * API 30 and up hide the system bars through the insets controller and let a swipe show them
     * briefly; older versions use the legacy immersive flags.
     */
    private void enableFullscreenMode() {
        // وضع ملء الشاشة مع إخفاء أشرطة النظام
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getWindow().setDecorFitsSystemWindows(false);
                WindowInsetsController controller = getWindow().getInsetsController();
                if (controller != null) {
                    controller.hide(WindowInsets.Type.systemBars());
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                );
            }
        } catch (Exception ignored) {}

    }

    /**
     * Maps referFlag to headers, builds a media source for videoUrl and starts playback; a null
     * link shows the source error toast. Example: a direct link keeps the default "0", so referer
     * is null and the captured-header path is used.
     */
    private void initializePlayer() {

        if (player == null) {
            player = new ExoPlayer.Builder(this).build();
        }
        Uri uri;
        uri = videoUrl;

        if (referFlag.equals("no")) {
            referer = "";
            useSavedHeaders = false;
        } else if ("id".equals(referFlag))
            referer = videoId;
        else {
            if (referFlag.contains("http")) referer = referFlag;
            else {
                useSavedHeaders = true;
                referer = null;
            }
        }
        MediaSource mediaSource = buildMediaSource(uri);


        if (mediaSource != null) {
            // إعداد المصدر للمشغل
            player.setMediaSource(mediaSource);
            player.prepare();
            player.setPlayWhenReady(true);
        } else {

            showToast(getString(R.string.source_error));
        }


    }

    /**
     * Shows the loaded interstitial once and pauses playback, marking resumePending so onStart
     * resumes it after the ad.
     */
    private void showInterstitial() {
        try {
            if (interstitialAd != null && !adShown) {
                interstitialAd.show(this);
                adShown = true;
                if (playerView != null) {
                    resumePending = true;

                    playerView.onPause();

                    if (player != null) {
                        player.setPlayWhenReady(false);
                        player.getPlaybackState();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resumes playback on return unless the resume prompt is waiting; this runs before
     * super.onResume.
     */
    @Override
    protected void onResume() {
        if (player != null && !resumeDialogShown) {
            player.setPlayWhenReady(true);
            showControls();
        }
        super.onResume();
    }

    /**
     * Seeks back 10 s, clamped at the start: from 4 s it goes to 0.
     */
    private void rewind() {
        long currentPosition = player.getCurrentPosition();
        player.seekTo(Math.max(currentPosition - 10_000, 0));
    }

    /**
     * Seeks ahead 10 s from the current position.
     */
    private void fastForward() {
        long currentPosition = player.getCurrentPosition();
        player.seekTo(currentPosition + 10_000);
    }

    private void showControls() {
        if (playerView != null) {
            playerView.showController();
        }
    }

    /**
     * Title, cast, speed and quality buttons are shown or hidden together.
     */
    private void showTopControl(boolean show) {
        if (show) {
            titleView.setVisibility(View.VISIBLE);
            castButton.setVisibility(View.VISIBLE);
            speedButton.setVisibility(View.VISIBLE);
            openTracksButton.setVisibility(View.VISIBLE);
            return;
        }
        titleView.setVisibility(View.GONE);
        castButton.setVisibility(View.GONE);
        speedButton.setVisibility(View.GONE);
        openTracksButton.setVisibility(View.GONE);
    }

    /**
     * Resumes only when the player reached ready and something paused it with resumePending; the
     * flag is then cleared.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isReady && resumePending && !resumeDialogShown) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
            resumePending = false;
        }
    }

    /**
     * Before the first ready state nothing is paused, so resumePending stays false and onStart has
     * nothing to resume.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!isReady) return; // لا تنفذ إذا لم يبدأ التشغيل
        if (playerView != null) {
            resumePending = true;
            playerView.onPause();
            if (player != null) {
                player.setPlayWhenReady(false);
                player.getPlaybackState();
            }
        }
    }

    /**
     * Releases the player, saving its position, and resets the start snapshot; the new intent
     * becomes the one that later relaunches reuse.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        releasePlayer();
        releaseAdsLoader();
        clearStartPosition();
        setIntent(intent);
    }

    private void releaseAdsLoader() {
    }

    /**
     * In picture-in-picture the artwork gives way to the overlay and the controller is hidden;
     * leaving it restores both and shows the controls.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        if (isInPictureInPictureMode) {
            // Hide UI elements when in PiP
            if (episodeImageView != null) episodeImageView.setVisibility(View.GONE);
            if (pipOverlayImage != null) pipOverlayImage.setVisibility(View.VISIBLE);
            if (pipOverlay != null) pipOverlay.setVisibility(View.VISIBLE);
            stopPlayerView();
        } else {
            if (episodeImageView != null) episodeImageView.setVisibility(View.VISIBLE);
            if (pipOverlay != null) pipOverlay.setVisibility(View.GONE);
            if (pipOverlayImage != null) pipOverlayImage.setVisibility(View.GONE);
            showControls();
        }
    }


    private void stopPlayerView() {
        if (playerView != null) {
            playerView.hideController();

        }
    }

    /**
     * Keeps the selector's current parameters before the player and selector are released.
     */
    private void updateTrackSelectorParameters() {
        if (trackSelector != null) {
            trackParams = trackSelector.getParameters();
        }
    }


    private void updateStartPosition() {
        // A negative value from player.getContentPosition() is stored as 0.
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindowIndex = player.getCurrentMediaItemIndex();
            // احفظ آخر موضع صالح لإعادة استكمال المصدر
            startPositionMs = Math.max(0L, player.getContentPosition());
        }
    }

    /**
     * Unset markers: index -1 and the media library's TIME_UNSET position, Long.MIN_VALUE + 1.
     */
    private void clearStartPosition() {
        startAutoPlay = true;
        startWindowIndex = -1;
        startPositionMs = -9223372036854775807L;
    }


    /**
     * Teardown order: stop the podcast service, cancel every timer so none fires on a dead
     * activity, release the player so its position is saved, optionally relaunch, then destroy the
     * WebView before super.
     */
    @Override
    protected void onDestroy() {
        if (isPodcastPlaceholder) {
            if (stopServiceIntent != null) {
                try {
                    stopService(stopServiceIntent);
                } catch (Exception ignored) {}
            }
        }

        try { if (delayHandler != null) delayHandler.removeCallbacksAndMessages(null); } catch (Exception ignored) {}
        try { if (reloadHandler != null) reloadHandler.removeCallbacksAndMessages(null); } catch (Exception ignored) {}
        try { if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null); } catch (Exception ignored) {}
        try { if (tryAgain != null) tryAgain.removeCallbacksAndMessages(null); } catch (Exception ignored) {}
        try { if (jsScript != null) jsScript.removeCallbacksAndMessages(null); } catch (Exception ignored) {}
        try { if (clickHandler != null) clickHandler.removeCallbacksAndMessages(null); } catch (Exception ignored) {}

        releasePlayer();


        // With restartOnDestroy, a pending retry relaunches the same intent once; otherwise
        // nextIntent starts with the id prefixed by "Error:", which sends the new instance
        // straight to error_faild.
        if (restartOnDestroy) {
            if (Constant.TRYAGAIN) {
                Intent intent = getIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                finish();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Constant.TRYAGAIN = false;
            } else {
                nextIntent.putExtra("id", "Error:" + videoID);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
            }
        }

        try { destroyWebViewSafely(); } catch (Exception ignored) {}
        super.onDestroy();

    }

    /**
     * Saves the position, snapshots parameters and start position, then releases. A position is
     * stored only for resumable items that have not ended or failed and are past 10 s: 95,000 ms
     * goes under positionKey, 8,000 ms is not stored. videoResumePosition is updated whenever the
     * first two checks pass.
     */
    private void releasePlayer() {
        if (player != null) {
            try {
                // حفظ موضع التشغيل إذا تجاوز 10 ثوانٍ
                if (!isLocalVideo && !playbackError && (videoResumePosition = player.getCurrentPosition()) > 10000L) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putLong(positionKey, videoResumePosition);
                    editor.apply();
                }
                updateTrackSelectorParameters();
                updateStartPosition();

                // The listener is handed back before player.release(). player and trackSelector are
                // nulled even if this block throws.
                if (playerListener != null) {
                    player.removeListener(playerListener);
                }
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            player = null; // Set to null after release
            trackSelector = null; // Set to null after release
        }
    }

    /**
     * Maps player states to control visibility and the resume prompt, and retries errors before
     * reporting them.
     */
    class PlaybackListener implements Player.Listener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case 1: // idle
                    isReady = Boolean.FALSE;
                    forwardBtn.setVisibility(View.GONE);
                    rewindBtn.setVisibility(View.GONE);
                    loadingSpinner.setVisibility(View.VISIBLE);
                    showTopControl(false);
                    break;

                case 2: // buffering
                    showTopControl(true);
                    // عرض خيار استئناف التشغيل من الموضع المحفوظ
                    if (autoResume && !isLocalVideo && prefs.contains(positionKey)) {
                        // Playback is paused while the prompt waits, and resumeDialogShown keeps
                        // onResume and onStart from restarting it.
                        final long savedPosition = prefs.getLong(positionKey, 0L);
                        try {
                            if (playerView != null) {
                                resumePending = true;
                                playerView.onPause();
                                if (player != null) {
                                    player.setPlayWhenReady(false);
                                    player.getPlaybackState();
                                }
                            }
                            resumeDialogShown = true;
                            AlertDialog.Builder builder = new AlertDialog.Builder(P_PlayerActivity.this, R.style.AppTheme_Dark_Dialog);
                            builder.setTitle("استئناف التشغيل");
                            builder.setMessage("هل تريد استئناف التشغيل من حيث توقفت آخر مرة شغلت فيها هذا الفيديو")
                                    .setCancelable(true)
                                    .setPositiveButton("استئناف التشغيل", (dialog, which) -> {
                                        // Resuming starts 3 s early when past 10 s: a saved 95,000
                                        // ms seeks to 92,000 ms, while 8,000 ms seeks to 8,000 ms.
                                        if (savedPosition > 10000L) {
                                            player.seekTo(savedPosition - 3000L);
                                        } else {
                                            player.seekTo(savedPosition);
                                        }
                                        if (player != null) {
                                            player.setPlayWhenReady(true);
                                            showControls();
                                        }
                                        resumeDialogShown = false;
                                    })
                                    .setNegativeButton("العودة من البداية", (dialog, which) -> {
                                        dialog.cancel();
                                        if (player != null) {
                                            player.setPlayWhenReady(true);
                                            showControls();
                                        }
                                        resumeDialogShown = false;
                                    });
                            builder.create().show();
                            // autoResume is cleared only after the dialog shows, so an exception
                            // before that allows another prompt at the next buffering state.
                            autoResume = false;
                        } catch (Exception ignored) {
                        }
                    }
                    isReady = Boolean.FALSE;
                    loadingSpinner.setVisibility(View.VISIBLE);
                    forwardBtn.setVisibility(View.VISIBLE);
                    rewindBtn.setVisibility(View.VISIBLE);
                    break;

                case 3: // ready
                    // A ready state ends the error run, so the next failure gets the full retry
                    // count again.
                    retryCount = 0;
                    showTopControl(true);
                    showControls();
                    isReady = Boolean.TRUE;
                    finishedFlag = true;
                    adForcePush = true;

                    loadingSpinner.setVisibility(View.GONE);
                    forwardBtn.setVisibility(View.VISIBLE);
                    rewindBtn.setVisibility(View.VISIBLE);

                    // Cast hands videoUrl to the casting app when getPackageInfo finds it, then
                    // closes the player screen; any failure opens the install prompt instead.
                    castButton.setOnClickListener(v -> {
                        try {
                            getPackageManager().getPackageInfo("com.instantbits.cast.webvideo", 0);
                            Intent castVid = new Intent(Intent.ACTION_VIEW, videoUrl);
                            castVid.setPackage("com.instantbits.cast.webvideo");
                            castVid.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            castVid.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent intentLoad = Intent.createChooser(castVid, "التشغيل عن طريق");
                            startActivity(intentLoad);
                            finish();
                        } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
                            install_cast();
                        } catch (Exception e) {
                            install_cast();
                        }
                    });
                    // Tracks are mapped by the time the player is ready, so quality labels are
                    // refreshed here.
                    updateButtonVisibilities();
                    break;

                case 4: // ended
                    // Marking an ended item as failed keeps releasePlayer from saving its
                    // position, so it starts from the beginning next time.
                    playbackError = true;
                    isReady = Boolean.FALSE;
                    loadingSpinner.setVisibility(View.GONE);
                    showControls();
                    break;

                case 10:
                    playbackError = true;
                    isReady = Boolean.FALSE;
                    loadingSpinner.setVisibility(View.GONE);
                    errorReason = " خطأ بالاتصال النهائي لرابط الفيديو المباشر ";
                    error_faild();
                    break;

                default:
                    break;

            }
        }

        /**
         * The first three errors of a run each retry after 2 s, and only while the activity is
         * alive. The fourth runs the error path. When the cause is an
         * HttpDataSource.InvalidResponseCodeException, its responseCode goes into the report text.
         */
        @Override
        public void onPlayerError(PlaybackException error) {
            // إعادة المحاولة حتى maxRetries مرات قبل إظهار الخطأ
            if (retryCount < maxRetries) {
                retryCount++;
                // After 2 s the same source is prepared again, unless the player was released or
                // the activity is closing.
                delayHandler.postDelayed(() -> {
                    if (player != null && !isFinishing() && !isDestroyed()) {
                        try {
                            player.prepare();
                            player.setPlayWhenReady(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 2000);
                return;
            }
            // Only an HTTP status failure changes errorReason; other causes keep the previous
            // text.
            Throwable cause = error.getCause();
            try {
                if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                    HttpDataSource.InvalidResponseCodeException httpError = (HttpDataSource.InvalidResponseCodeException) cause;
                    int headerCode = httpError.responseCode;
                    errorReason = " خطأ  " + headerCode;
                }
            } catch (Exception ignore) {}

            playbackError = true;
            isReady = Boolean.FALSE;
            loadingSpinner.setVisibility(View.GONE);
            error_faild();
        }
    }

    /**
     * Chooses the source type by searching the whole lowercased link, not just its scheme, in a
     * fixed order: HLS, DASH, Ogg or Opus, MP3, MP4, then a progressive source that detects the
     * format itself. The first match wins, so .../a.mp4/index.m3u8 becomes HLS.
     */
    private MediaSource buildMediaSource(Uri videoUri) {
        if (videoUri == null) {
            return null;
        }

        String scheme = String.valueOf(videoUri).toLowerCase();

        Map<String, String> defaultHeaders = new HashMap<>();
        if (referer != null && !referer.isEmpty()) defaultHeaders.put("Referer", referer);
        if (userAgent != null && !userAgent.isEmpty()) defaultHeaders.put("User-Agent", userAgent);

        // A new OkHttp client per source follows redirects, including those switching between http
        // and https, and gives up on connect or read after 15 s.
        OkHttpClient client = new OkHttpClient.Builder()
                .followRedirects(true)
                .followSslRedirects(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();

        OkHttpDataSource.Factory dsHttpFactory;

        // The saved-headers path never calls setUserAgent(userAgent). The User-Agent comes only from the
        // captured headers, which keep it.
        if (useSavedHeaders) {
            // Use headers saved from the webview (with cookies etc.)
            Map<String, String> hdrs = getHeadersForUrl(String.valueOf(videoUri));
            dsHttpFactory = new OkHttpDataSource.Factory(client).setDefaultRequestProperties(hdrs);
        } else {
            // Use the user agent plus the default Referer/User-Agent headers
            dsHttpFactory = new OkHttpDataSource.Factory(client).setUserAgent(userAgent).setDefaultRequestProperties(defaultHeaders);
        }


        if (scheme.contains(".m3u8") || scheme.contains("application/vnd.apple.mpegurl")) {
            MediaItem m3u8MediaItem =
                    new MediaItem.Builder()
                            .setUri(videoUri)
                            .setMimeType("application/x-mpegURL")
                            .build();

            // Chunkless preparation lets HLS start from the playlist data without first loading
            // segments when the playlist lists its codecs.
            return new HlsMediaSource.Factory(dsHttpFactory)
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(m3u8MediaItem);
        } else if (scheme.contains(".mpd") || scheme.contains("application/dash+xml")) {

            MediaItem mpdMediaItem =
                    new MediaItem.Builder()
                            .setUri(videoUri)
                            .setMimeType("application/dash+xml")
                            .build();

            return new DashMediaSource.Factory(dsHttpFactory)
                    .createMediaSource(mpdMediaItem);
        } else if (scheme.contains(".ogg") || scheme.contains(".opus") || scheme.contains("audio/ogg") || scheme.contains("audio/opus")) {
            MediaItem oggMediaItem =
                    new MediaItem.Builder()
                            .setUri(videoUri)
                            .setMimeType("audio/ogg")
                            .build();

            return new ProgressiveMediaSource.Factory(dsHttpFactory)
                    .createMediaSource(oggMediaItem);

        } else if (scheme.contains(".mp3")
                || scheme.contains("audio/mpeg")) {

            MediaItem mediaItemQ =
                    new MediaItem.Builder()
                            .setUri(videoUri)
                            .setMimeType("audio/mpeg")
                            .build();

            return new ProgressiveMediaSource.Factory(dsHttpFactory)
                    .createMediaSource(mediaItemQ);

        } else if (scheme.contains(".mp4") || scheme.contains("video/mp4")) {

            MediaItem mp4MediaItem =
                    new MediaItem.Builder()
                            .setUri(videoUri)
                            .setMimeType("video/mp4")
                            .build();

            return new ProgressiveMediaSource.Factory(dsHttpFactory)
                    .createMediaSource(mp4MediaItem);

        } else {
            MediaItem mediaItemQ = MediaItem.fromUri(videoUri);

            return new ProgressiveMediaSource.Factory(dsHttpFactory)
                    .createMediaSource(mediaItemQ);

        }


    }

    /**
     * Looks up captured headers for the link, first by exact key, then by the first cache entry
     * met whose key equals it ignoring case, contains it, or is contained in it. Example:
     * .../index.m3u8 matches a cached .../index.m3u8?t=1. With an empty cache the result holds
     * only Accept, Accept-Language and any WebView cookie.
     */
    private Map getHeadersForUrl(String url) {
        Map headers = new HashMap<>();
        try {
            if (url == null) return headers;
            Map found = null;
            try { found = (Map) headerCache.get(url); } catch (Exception ignored) {}
            if (found == null || found.isEmpty()) {
                Set entries = headerCache.entrySet();
                for (Iterator it = entries.iterator(); it.hasNext();) {
                    Map.Entry me = (Map.Entry) it.next();
                    String k = String.valueOf(me.getKey());
                    if (k.equalsIgnoreCase(url) || k.contains(url) || url.contains(k)) {
                        found = (Map) me.getValue();
                        break;
                    }
                }
            }
            if (found != null) {
                Set<String> keys = found.keySet();
                for (String hk : keys) {
                    String hv = (String) found.get(hk);
                    if (hk == null || hv == null) continue;
                    // Lower-casing lets the skip list match header names written in any case.
                    String hkLower = hk.toLowerCase(Locale.US);
                    // Exclude heavy/stateful/client-platform headers except UA
                    if (hkLower.equals("cookie")
                            || hkLower.equals("range")
                            || hkLower.equals("accept")
                            || hkLower.equals("accept-encoding")
                            || hkLower.equals("host")
                            || hkLower.equals("connection")
                            || hkLower.equals("content-length")
                            || hkLower.startsWith("sec-ch-ua")
                            || hkLower.startsWith("sec-fetch")
                            || hkLower.equals("if-none-match")
                            || hkLower.equals("if-modified-since")
                            || hkLower.equals("cache-control")) {
                        continue;
                    }
                    headers.put(hk, hv);
                }
            }
            if (!hasHeader(headers, "Accept")) {
                headers.put("Accept", "*/*");
            }
            if (!hasHeader(headers, "Accept-Language")) {
                headers.put("Accept-Language", "en-GB,en;q=0.9,ar-SY;q=0.8,ar;q=0.7,en-US;q=0.6");
            }
            // The cookie is read fresh from the WebView cookie store for this link, taking the
            // place of the captured Cookie header that was skipped.
            try {
                android.webkit.CookieManager cm = android.webkit.CookieManager.getInstance();
                String cookie = cm.getCookie(url);
                if (cookie != null && !cookie.trim().isEmpty()) {
                    headers.put("Cookie", cookie);
                }
            } catch (Exception ce) {
                ce.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        headers.toString();
        return headers;
    }

    /**
     * Case-insensitive check for a header name; null keys are ignored.
     */
    private boolean hasHeader(Map headers, String name) {
        if (headers == null || name == null) return false;
        String target = name.toLowerCase();
        for (Object k : headers.keySet()) {
            if (k == null) continue;
            if (k.toString().toLowerCase().equals(target)) return true;
        }
        return false;
    }

    /**
     * Runs a javascript: link in the page only while the activity and WebView are alive and not
     * torn down; errors are swallowed.
     */
    private void runJavascript(WebView view, String js) {
        try {
            if (!isFinishing() && !isDestroyed() && !destroyed && view != null && webViewWebClient != null) {
                view.loadUrl(js);
            }
        } catch (Exception ignored) {}
    }

}
