/*
 * Plays a media link passed in the launching Intent, either as full-screen video or, when the
 * is_podcast extra is set, on a podcast-style audio screen. onCreate reads the extras, builds an
 * ExoPlayer on a DefaultTrackSelector, wires the on-screen controls, loads an interstitial ad,
 * cleans the link and hands it to initializePlayer. initializePlayer uses buildMediaSource and
 * getMimeType to pick an HLS, DASH or progressive source fetched over OkHttp. PlayerEventListener
 * drives the controls from playback states, offers resuming from a position saved under resumeKey,
 * retries errors and finally calls error_faild. The lifecycle methods pause and restart playback
 * through the shared isPlaying, resumeOnStart and pendingDialog flags, and releasePlayer saves the
 * position before releasing the player.
 */
package com.example.radio;

import app.util.AppConfig;
import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.preference.PreferenceManager;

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
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.galrino.cimodrama.R;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The static helpers that take the activity as their first argument are what the view listeners
 * and the inner PlayerEventListener call. Each one only forwards to an instance method or reads or
 * writes a field of the activity it is given.
 */
public class R_PlayerActivity extends AppCompatActivity {

    /**
     * Shared by every instance of the activity; the static block below sets it to accept cookies
     * only from the server that sent them.
     */
    private static final CookieManager cookieManager =
            new CookieManager();

    static {

        cookieManager.setCookiePolicy(
                CookiePolicy.ACCEPT_ORIGINAL_SERVER
        );

    }
    public static String defaultFlag = "no";
    ImageView playPauseButton;
    AlertDialog dialog;
    ImageView fastForwardButton, rewindButton, backButton, pipButton, trackSelectButton;

    private DefaultTrackSelector trackSelector;
    TextView titleView;
    ImageView castButton, speedButton, resizeButton;

    String userAgent;

    ExoPlayer player;

    private PlayerEventListener playerListener;
    /**
     * canRetry lets error_faild act only once per instance. restartOnDestroy selects the relaunch
     * branch in onDestroy. skipResume turns off both saving the position in releasePlayer and the
     * resume prompt in the state listener.
     */
    boolean canRetry = true, restartOnDestroy = false, skipResume = false;
    /**
     * errorMessage starts as a generic text. onPlayerError replaces it with text carrying the HTTP
     * status code, and the state listener replaces it with a connection text. It ends up in the
     * emailed problem report.
     */
    String sourceUrl, appName, appVersion, serverMethod, decodeParam, episode, category, country, vidId, resumeKey, filesPath, errorMessage = " مشكلة غير محددة ";

    boolean readyFlag = false, retried = false, adShown;
    String currentQuality = "0";

    PlayerView playerView;
    FirebaseAnalytics analytics;

    /**
     * Cleared right after the resume dialog is shown, so later buffering in the same instance
     * never prompts again.
     */
    boolean autoResume = true;

    ProgressBar loadingProgress;
    /**
     * qualityLabels and qualityFormats are kept in step: each video label added gets its Format
     * appended at the same moment. The "Auto" entry exists only in qualityLabels, at index 0, so
     * label i always matches format i - 1.
     */
    List qualityLabels;
    List qualityFormats;
    Intent errorRetryIntent;
    private boolean startPositionPending; // هل يبدأ التشغيل تلقائياً؟
    private int startWindowIndex;
    private long startPositionMs;

    Uri mediaUri;
    boolean missingParams, isQuran;
    /**
     * Names the resize step the next press applies: 0 sets FILL, 1 sets FIXED_HEIGHT, 2 sets ZOOM,
     * 3 sets FIT and wraps back to 0.
     */
    int resizeModeIndex = 0;
    /**
     * Main-thread handler that onPlayerError uses to post delayed retry attempts.
     */
    Handler retryHandler = new Handler(Looper.getMainLooper());
    /**
     * Set whenever the app itself pauses playback (onStop, the interstitial or the resume dialog),
     * so that onStart knows it should start playback again.
     */
    private boolean resumeOnStart = false;
    AlertHelper alertDialogManager;
    TextView updateView;

    private boolean prepared = false;
    /**
     * Counts consecutive playback errors against maxRetries. It is reset to 0 whenever the player
     * reaches STATE_READY, so each streak of failures gets its own three retries.
     */
    int retryCount = 0;
    final int maxRetries = 3;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    boolean systemUiFlagSet = false;

    String sourceLabel = "", referrer = "", subtitle = "";
    boolean errorShown = false;
    boolean isPodcast = false;


    InterstitialAd interstitialAd;
    /**
     * adReady becomes true on the first STATE_READY, and adLoaded becomes true once the
     * interstitial has finished loading.
     */
    boolean adReady, adLoaded, wasPlaying = false;
    /**
     * The last position in ms read by releasePlayer; it is written to prefs only when above 10000.
     */
    long lastPosition = 0;
    /**
     * True from STATE_READY until IDLE, BUFFERING, ENDED or an error. onStart and onStop act only
     * while it is true.
     */
    Boolean isPlaying = false, lastPlaying = false;
    private SharedPreferences prefs;
    String lastUrl = "", lastStatus = "";
    Boolean autoPlay = true;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private final Map extraHeaders = new HashMap<>();
    boolean adsEnabled = true;

    /**
     * Once playback has ended or failed, releasePlayer stops storing a resume position for this
     * item.
     */
    boolean playbackEnded = false;

    /**
     * True while the resume dialog waits for an answer; onStart and onResume then leave playback
     * paused.
     */
    boolean pendingDialog = false;
    String dialogTitle = "";
    String lastCategory = "";
    private boolean isLocked;
    private TextView episodeTitleView;
    private TextView storyNameView;
    private TextView podcastSubtitleView;
    private ImageView podcastBackButton;
    private ImageView podcastShareButton;
    private ImageView podcastArt;
    private ImageView pipOverlayImage;
    private RelativeLayout pipOverlay;
    private Intent serviceIntent;
    /**
     * The cleaned link from the "id" extra. onDestroy reuses it to build the "Error:" extra for
     * the relaunch.
     */
    private String mediaUrl;
    /**
     * Does nothing while isLocked is set. "Auto" is inserted at the front only if it is absent, so
     * reopening the dialog never adds it twice. The tapped index is passed unchanged to
     * onQualitySelected. Any exception is swallowed, so a tap made before the lists are usable
     * does not crash the player.
     */
    public static void showQualityDialog(R_PlayerActivity activity, View v) {
        try {
            if (!activity.isLocked) {
                if (!activity.qualityLabels.contains("Auto")) {
                    activity.qualityLabels.add(0, "Auto");
                }

                AlertDialog.Builder builder =
                        new AlertDialog.Builder(activity, R.style.AppTheme_Dark_Dialog);

                builder.setTitle("حدد الجودة")
                        .setItems(
                                (String[]) activity.qualityLabels.toArray(new String[0]),
                                (dialogInterface, which) -> onQualitySelected(activity, dialogInterface, which)
                        );

                builder.show();
            }
        } catch (Exception e) {
        }
    }

    public static void onBackClick(R_PlayerActivity activity, View v) {
        activity.finish();
    }

    public static void onFastForwardClick(R_PlayerActivity activity, View v) {
        activity.fastForward();
    }

    public static void onRewindClick(R_PlayerActivity activity, View v) {
        activity.rewind();
    }

    /**
     * Relaunches this activity with the same Intent and extras, with the transition animation
     * suppressed on both the finish and the start, so the player is rebuilt from scratch. The
     * update view is wired to it.
     */
    public static void restartActivity(R_PlayerActivity activity, View v) {

        Intent intent = activity.getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        activity.finish();
        activity.overridePendingTransition(0, 0);

        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);

    }

    /**
     * Picking "Auto" clears every maximum video size so the selector can adapt freely. Any other
     * entry caps the selector at the width and height of the matching Format, read at which - 1
     * because of the leading "Auto". Example: labels [Auto, 1080p, 720p] with formats [F1080,
     * F720]; tapping index 2 reads formats[1], so tracks larger than F720 are excluded.
     */
    public static void onQualitySelected(R_PlayerActivity activity, DialogInterface dialog, int which) {

        String selectedLabel = (String) activity.qualityLabels.get(which);

        if ("Auto".equals(selectedLabel)) {

            activity.trackSelector.setParameters(
                    activity.trackSelector.buildUponParameters().clearVideoSizeConstraints()
            );

            Toast.makeText(
                    activity,
                    "تم اختيار الجودة Auto",
                    Toast.LENGTH_SHORT
            ).show();

        } else {

            Format selectedFormat =
                    (Format) activity.qualityFormats.get(which - 1);

            activity.trackSelector.setParameters(
                    activity.trackSelector.buildUponParameters().setMaxVideoSize(
                            selectedFormat.width,
                            selectedFormat.height
                    )
            );

            Toast.makeText(
                    activity,
                    "تم تبديل الجودة الى : " + selectedLabel,
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    static void setResumeOnStart(R_PlayerActivity activity, boolean value) {
        activity.resumeOnStart = value;
    }

    public static void onPlayPauseClick(R_PlayerActivity activity, View v) {

        ExoPlayer playerInstance = activity.player;

        // The icon below is chosen from the value read back from the player after the change, not
        // from newState: it shows pause while playback is requested and play otherwise.
        boolean newState = !playerInstance.getPlayWhenReady();

        playerInstance.setPlayWhenReady(newState);

        activity.playPauseButton.setImageResource(

                Boolean.TRUE.equals(
                        activity.player.getPlayWhenReady()
                ) ?

                        R.drawable.pause :
                        R.drawable.play

        );

    }

    /**
     * Resets the stored start state to unset markers. onNewIntent calls it after releasing the old
     * player, so a new item does not inherit the previous position.
     */
    private void clearStartPosition() {
        startPositionPending = true;
        startWindowIndex = C.INDEX_UNSET;
        startPositionMs = C.TIME_UNSET;
    }

    static void showControlsOf(R_PlayerActivity activity) {
        activity.showControls();
    }

    static void setTopControlsVisible(R_PlayerActivity activity, boolean visible) {
        activity.showTopControl(visible);
    }

    static void updateButtonVisibilitiesOf(R_PlayerActivity activity) {
        activity.updateButtonVisibilities();
    }

    static void onAdReady(R_PlayerActivity activity) {

    }

    /**
     * From Android 11 (API 30), the window stops fitting system windows and the insets controller
     * hides the status and navigation bars; a swipe shows them briefly. Earlier versions get the
     * same effect from the legacy immersive-sticky system UI flags. Any exception is ignored, so
     * the player still opens, just without fullscreen.
     */
    private void enableFullscreenMode() {

        try {

            // Android 11+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                // Lets the content draw under the bars that are hidden next, so the video fills
                // the space they leave.
                getWindow().setDecorFitsSystemWindows(false);

                WindowInsetsController controller =
                        getWindow().getInsetsController();

                if (controller != null) {

                    controller.hide(
                            WindowInsets.Type.systemBars()
                    );

                    controller.setSystemBarsBehavior(
                            WindowInsetsController
                                    .BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    );

                }

            } else {

                getWindow().getDecorView().setSystemUiVisibility(

                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                                | View.SYSTEM_UI_FLAG_FULLSCREEN

                );

            }

        } catch (Exception e) {

            // ignore

        }

    }

    public static void onCloseClick(R_PlayerActivity activity, View v) {
        activity.finish();
    }

    public static void onShareClick(R_PlayerActivity activity, View v) {
        activity.sharePodcast();
    }

    /**
     * Gives the inner listener the default shared preferences, which hold the saved resume
     * positions.
     */
    static SharedPreferences getPreferences(R_PlayerActivity activity) {
        return activity.prefs;
    }

    /**
     * Only the first call per instance does anything visible, because canRetry is cleared at once.
     * If Constant.TRYAGAIN is set, the activity silently relaunches with the same Intent and
     * clears the flag, so the next failure reaches the dialog. Otherwise the spinner is hidden,
     * the country is looked up and a non-cancelable dialog offers retry, close or a report. The
     * Analytics "Error" event is logged on every call, including repeats.
     */
    public void error_faild() {

        if (canRetry) {

            canRetry = false;

            // =========================
            // إعادة تشغيل مباشر
            // =========================
            if (Constant.TRYAGAIN) {

                Intent i = getIntent();

                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                finish();

                overridePendingTransition(0, 0);

                startActivity(i);

                overridePendingTransition(0, 0);

                Constant.TRYAGAIN = false;
            }

            // =========================
            // Dialog الأخطاء
            // =========================
            else {

                loadingProgress.setVisibility(View.GONE);

                // Fills country before the dialog is built, so either report path can include it.
                getLocal();

                AlertDialog.Builder builder = new AlertDialog.Builder(
                        this,
                        R.style.AppTheme_Dark_Dialog
                );

                builder.setTitle("مشكلة بالسرفر");

                builder.setMessage(
                        "حصلت مشكلة في تشغيل هذا السرفر بالبداية ربما يكون سبب ذلك مشكلة بجودة الانترنيت لديدك فحاول الضغط على زر - محاولة تشغيل مرة أخرى - أو عليك تجربة سرفر آخر ان وجد وان لم يكن هناك سرفر آخر يعمل يرجى ارسال التقرير الينا لمعرفة المشكلة وحلها"
                )

                        .setCancelable(false)

                        // إعادة محاولة
                        .setPositiveButton(
                                "محاولة تشغيل مرة أخرى",

                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id
                                    ) {

                                        // Retrying relaunches the activity with the same Intent,
                                        // so playback starts over with a new player.
                                        Intent i = getIntent();

                                        i.addFlags(
                                                Intent.FLAG_ACTIVITY_NO_ANIMATION
                                        );

                                        finish();

                                        overridePendingTransition(0, 0);

                                        startActivity(i);

                                        overridePendingTransition(0, 0);
                                    }
                                }
                        )

                        // إغلاق
                        .setNeutralButton(
                                "الغاء الأمر",

                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id
                                    ) {

                                        dialog.cancel();

                                        finish();
                                    }
                                }
                        )

                        // إرسال تقرير
                        .setNegativeButton(
                                "ارسال تقرير بالمشكلة",

                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id
                                    ) {

                                        // The chat report is used only when chat is enabled and
                                        // reportPrefix is not "no". Its text is the prefix
                                        // followed by the episode, category, link and country,
                                        // with an underscore between each of the last four.
                                        if (
                                                AppConfig.chatEnabled
                                                        && !AppConfig.reportPrefix.equals("no")
                                        ) {

                                            JsonUtils.open_cht_pr(
                                                    R_PlayerActivity.this,

                                                    AppConfig.reportPrefix
                                                            + episode + "_"
                                                            + category + "_"
                                                            + sourceUrl + "_"
                                                            + country
                                            );

                                        } else {

                                            // Otherwise an email is prepared holding the error
                                            // text, link, episode, category, app version and
                                            // country. The chooser lets the user pick a mail app,
                                            // and the player closes.
                                            String email =
                                                    "contact@mail.example";

                                            Intent emailIntent =
                                                    new Intent(
                                                            Intent.ACTION_SEND
                                                    );

                                            emailIntent.setData(
                                                    Uri.parse("mailto:")
                                            );

                                            emailIntent.setType("text/plain");

                                            emailIntent.putExtra(
                                                    Intent.EXTRA_EMAIL,
                                                    new String[]{email}
                                            );

                                            emailIntent.putExtra(
                                                    Intent.EXTRA_SUBJECT,
                                                    "مشكلة في تشغيل "
                                                            + appName
                                            );

                                            emailIntent.putExtra(
                                                    Intent.EXTRA_TEXT,
                                                    " نوع المشكلة هي: "
                                                            + errorMessage
                                                            + " من الرابط "
                                                            + sourceUrl
                                                            + " الاسم : "
                                                            + episode
                                                            + " من "
                                                            + category
                                                            + " من نسخة التطبيق "
                                                            + appVersion
                                                            + " حيث انا مقيم حالياً في "
                                                            + country
                                            );

                                            startActivity(
                                                    Intent.createChooser(
                                                            emailIntent,
                                                            "ارسال تقرير المشكلة"
                                                    )
                                            );

                                            finish();
                                        }
                                    }
                                }
                        );

                // Stored in the dialog field. A BadTokenException, raised when the window is
                // already gone, is swallowed so the crash does not replace the dialog.
                dialog = builder.create();

                dialog.setIcon(R.drawable.image_vid);

                try {

                    dialog.show();

                } catch (WindowManager.BadTokenException e) {

                    e.toString();

                }
            }
        }

        // =========================
        // Analytics
        // =========================
        Bundle params = new Bundle();

        // The event carries the episode and category joined by " - ".
        params.putString(
                "content",
                episode + " - " + category
        );

        analytics.logEvent("Error", params);
    }
    /**
     * Turns the network country ISO code from TelephonyManager into a country name in the device
     * language; for example, "de" gives the local name for Germany. A null code or any exception
     * sets a fixed Arabic "unknown" text instead.
     */
    public void getLocal() {

        try {

            TelephonyManager tm =
                    (TelephonyManager)
                            getApplicationContext().getSystemService(
                                    Context.TELEPHONY_SERVICE
                            );

            String countryCodeValue =
                    tm.getNetworkCountryIso();

            if (countryCodeValue != null) {

                Locale loc =
                        new Locale(
                                "",
                                countryCodeValue
                        );

                country =
                        loc.getDisplayCountry();

            } else {

                country = "غير معروفة";

            }

        } catch (Exception e) {

            country = "غير معروفة";

        }
    }

    /**
     * Shown when the external casting app cannot be opened. The positive button opens that app's
     * store page and closes the player, and the negative button only dismisses the dialog. The
     * dialog is not cancelable, so the user has to choose one of the two buttons.
     */
    public void install_cast() {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                this,
                R.style.AppTheme_Dark_Dialog
        );

        builder.setTitle("web video caster");

        builder.setMessage(
                "يجب عليك تحميل هذا التطبيق على جهازك لكي تحصل على خدمة عرض هذا الفيديو على الشاشة الذكية .. ونحن غير مسؤولون عن أي مشكلة تخص تشغيل هذا التطبيق على جهاز هاتفك"
        )

                .setCancelable(false)

                // تحميل التطبيق
                .setPositiveButton(
                        "تحميل التطبيق",

                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int id
                            ) {

                                Intent intent =
                                        new Intent(
                                                Intent.ACTION_VIEW
                                        );

                                intent.setData(
                                        Uri.parse(
                                                "https://play.google.com/store/apps/details?id=com.instantbits.cast.webvideo"
                                        )
                                );

                                startActivity(intent);

                                finish();
                            }
                        }
                )

                // إلغاء
                .setNegativeButton(
                        "الغاء الأمر",

                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int id
                            ) {

                                dialog.cancel();
                            }
                        }
                );

        dialog = builder.create();

        dialog.setIcon(R.drawable.image_vid);

        try {

            dialog.show();

        } catch (WindowManager.BadTokenException e) {

            e.toString();

        }
    }
    /**
     * The order of steps matters: the layout must be set before any findViewById, the track
     * selector must exist before the ExoPlayer that uses it, and views and player must be ready
     * before initializePlayer starts loading. Missing podcast extras become empty strings, so
     * setupPodcastViews and sharePodcast can use them directly. A link containing "Error:" skips
     * playback and goes straight to error_faild.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // =========================
        // Intent
        // =========================
        Intent intent = getIntent();

        // This flag picks both the layout and the player view id looked up below.
        isPodcastMode =
                intent.getBooleanExtra(
                        "is_podcast",
                        false
                );

        // =========================
        // podcast
        // =========================
        if (isPodcastMode) {

            podcastImage =
                    intent.getStringExtra(
                            "podcast_episode_image"
                    );

            podcastTitle =
                    intent.getStringExtra(
                            "podcast_episode_title"
                    );

            podcastDetails =
                    intent.getStringExtra(
                            "podcast_episode_details"
                    );

            podcastTime =
                    intent.getStringExtra(
                            "podcast_episode_time"
                    );

            podcastName =
                    intent.getStringExtra(
                            "podcast_name"
                    );

            podcastCover =
                    intent.getStringExtra(
                            "podcast_cover_image"
                    );

            // defaults
            if (podcastImage == null)
                podcastImage = "";

            if (podcastTitle == null)
                podcastTitle = "";

            if (podcastDetails == null)
                podcastDetails = "";

            if (podcastTime == null)
                podcastTime = "";

            if (podcastName == null)
                podcastName = "";

            if (podcastCover == null)
                podcastCover = "";

            setContentView(
                    R.layout.player_activity_podcast
            );

        } else {

            setContentView(
                    R.layout.player_activity
            );

            // fullscreen
            enableFullscreenMode();

        }

        // =========================
        // font
        // =========================
        Typeface typeface =
                Typeface.createFromAsset(
                        getAssets(),
                        "cairo.ttf"
                );

        // =========================
        // quality
        // =========================
        qualityLabels = new ArrayList<>();
        qualityFormats = new ArrayList<>();

        // =========================
        // track selector
        // =========================
        trackSelector =
                new DefaultTrackSelector(this);

        // =========================
        // player view
        // =========================
        if (isPodcastMode) {

            playerView =
                    findViewById(
                            R.id.player_view
                    );

        } else {

            playerView =
                    findViewById(
                            R.id.PlayerView
                    );
            // The video layout is shared with X_PlayerActivity, where this view stays hidden.
            playerView.setVisibility(View.VISIBLE);

        }

        // =========================
        // player instance
        // =========================

        player =
                new ExoPlayer.Builder(this)
                        .setTrackSelector(
                                trackSelector
                        )
                        .build();

        // Because the player is attached here, initializePlayer later finds it non-null and reuses
        // it, which keeps the custom track selector that the quality dialog changes.
        playerView.setPlayer(player);

        // =========================
        // listener
        // =========================

        playerListener =
                new PlayerEventListener();

        // PlayerEventListener is registered first. The anonymous listener added below also reacts
        // to state changes, and both of them set the spinner's visibility.
        player.addListener(
                playerListener
        );

        // =========================
        // loading
        // =========================

        loadingProgress =
                playerView.findViewById(
                        R.id.spin_kit
                );

        // Replaces the progress bar's indeterminate drawable with a three-dot bounce animation.
        ThreeBounce spinDrawable =
                new ThreeBounce();

        loadingProgress.setIndeterminateDrawable(
                spinDrawable
        );

        // =========================
        // seek buttons
        // =========================

        fastForwardButton =
                playerView.findViewById(
                        R.id.fwd
                );

        rewindButton =
                playerView.findViewById(
                        R.id.rew
                );

        fastForwardButton.setOnClickListener(
                v -> onFastForwardClick(this, v)
        );

        rewindButton.setOnClickListener(
                v -> onRewindClick(this, v)
        );

        // =========================
        // top controls
        // =========================

        backButton =
                playerView.findViewById(
                        R.id.back_button
                );

        titleView =
                playerView.findViewById(
                        R.id.exo_title
                );

        // The title shows a fixed Arabic app name rather than the episode name.
        titleView.setText(
                "تطبيق سيمودراما"
        );

        titleView.setTypeface(typeface);

        // =========================
        // center controls
        // =========================

        playPauseButton =
                playerView.findViewById(
                        R.id.button_play_pause
                );

        playPauseButton.setOnClickListener(
                v -> onPlayPauseClick(this, v)
        );

        backButton.setOnClickListener(
                v -> onBackClick(this, v)
        );

        speedButton =
                playerView.findViewById(
                        R.id.exo_speed
                );

        // The listener keeps this activity so it can reach player when a speed is picked.
        speedButton.setOnClickListener(
                new SpeedClickListener(this)
        );

        // =========================
        // player listener
        // =========================

        player.addListener(
                new Player.Listener() {

                    // While buffering, the play/pause button is hidden so the spinner takes its
                    // place. Every other state (ready, ended, idle) hides the spinner and shows
                    // the button again.
                    @Override
                    public void onPlaybackStateChanged(
                            int playbackState
                    ) {

                        // buffering
                        if (
                                playbackState
                                        == Player.STATE_BUFFERING
                        ) {

                            loadingProgress.setVisibility(
                                    View.VISIBLE
                            );

                            playPauseButton.setVisibility(
                                    View.INVISIBLE
                            );

                        }

                        // play
                        else if (
                                playbackState
                                        == Player.STATE_READY
                        ) {

                            loadingProgress.setVisibility(
                                    View.GONE
                            );

                            playPauseButton.setVisibility(
                                    View.VISIBLE
                            );

                        }

                        // ended/error
                        else {

                            loadingProgress.setVisibility(
                                    View.GONE
                            );

                            playPauseButton.setVisibility(
                                    View.VISIBLE
                            );

                        }

                    }

                }
        );

        // =========================
        // controller visibility
        // =========================

        playerView.setControllerVisibilityListener(

                new PlayerView.ControllerVisibilityListener() {

                    @Override
                    public void onVisibilityChanged(
                            int visibility
                    ) {

                        if (systemUiFlagSet) {

                            getWindow()
                                    .getDecorView()
                                    .setSystemUiVisibility(

                                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

                                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

                                                    | View.SYSTEM_UI_FLAG_FULLSCREEN

                                    );

                            systemUiFlagSet =
                                    true;
                        }
                    }
                }
        );

        // =========================
        // quality
        // =========================

        trackSelectButton =
                playerView.findViewById(
                        R.id.select_tracks_button
                );

        trackSelectButton.setOnClickListener(

                v -> showQualityDialog(
                        this,
                        v
                )

        );

        // =========================
        // resize
        // =========================

        resizeButton =
                playerView.findViewById(
                        R.id.exo_resize
                );

        pipButton =
                playerView.findViewById(
                        R.id.exo_pinp
                );

        resizeButton.setOnClickListener(

                new View.OnClickListener() {

                    @Override
                    public void onClick(
                            View v
                    ) {

                        // Each branch applies one mode and advances the index, so presses cycle
                        // FILL, FIXED_HEIGHT, ZOOM, FIT and then repeat.
                        if (
                                resizeModeIndex == 0
                        ) {

                            playerView.setResizeMode(
                                    AspectRatioFrameLayout
                                            .RESIZE_MODE_FILL
                            );

                            resizeModeIndex = 1;

                        } else if (
                                resizeModeIndex == 1
                        ) {

                            playerView.setResizeMode(
                                    AspectRatioFrameLayout
                                            .RESIZE_MODE_FIXED_HEIGHT
                            );

                            resizeModeIndex = 2;

                        } else if (
                                resizeModeIndex == 2
                        ) {

                            playerView.setResizeMode(
                                    AspectRatioFrameLayout
                                            .RESIZE_MODE_ZOOM
                            );

                            resizeModeIndex = 3;

                        } else if (
                                resizeModeIndex == 3
                        ) {

                            playerView.setResizeMode(
                                    AspectRatioFrameLayout
                                            .RESIZE_MODE_FIT
                            );

                            resizeModeIndex = 0;

                        }

                    }
                }
        );

        pipButton.setOnClickListener(

                new View.OnClickListener() {

                    @Override
                    public void onClick(
                            View v
                    ) {

                        // Picture-in-picture needs API 26 (O), so on older versions the press does
                        // nothing. The window is requested at a fixed 16:9 ratio whatever the
                        // video's shape.
                        if (
                                Build.VERSION.SDK_INT
                                        >= Build.VERSION_CODES.O
                        ) {

                            PictureInPictureParams pipParams =
                                    new PictureInPictureParams.Builder()
                                            .setAspectRatio(
                                                    new Rational(
                                                            16,
                                                            9
                                                    )
                                            )
                                            .build();

                            enterPictureInPictureMode(
                                    pipParams
                            );

                        }

                    }
                }
        );

        // =========================
        // preferences
        // =========================

        prefs =
                PreferenceManager.getDefaultSharedPreferences(this);

        filesPath =
                getFilesDir().getAbsolutePath();

        // =========================
        // analytics
        // =========================

        analytics =
                FirebaseAnalytics.getInstance(this);

        // =========================
        // version
        // =========================

        appVersion = "7.1 - Mob";

        // =========================
        // ads
        // =========================

        adShown = false;

        alertDialogManager =
                new AlertHelper();

        // =========================
        // update view
        // =========================

        updateView =
                findViewById(
                        R.id.upd_vid
                );

        // =========================
        // interstitial
        // =========================

        if (!isQuran) {

            // A failed load or any exception leaves interstitialAd null, and showInterstitial
            // treats null as nothing to show.
            try {

                AdRequest interstitialRequest =
                        GoogleAdsHelper.getAdRequest(this);

                // Loads with Constant.DIDN as the ad unit id and the request from GoogleAdsHelper;
                // the result arrives later through the callback below.
                InterstitialAd.load(

                        this,

                        Constant.DIDN,

                        interstitialRequest,

                        new InterstitialAdLoadCallback() {


                            @Override
                            public void onAdLoaded(
                                    InterstitialAd ad
                            ) {

                                // Kept for showInterstitial. If STATE_READY already came first,
                                // onAdReady is called here instead of from the state listener.
                                interstitialAd = ad;
                                adLoaded = true;

                                if (adReady)
                                    onAdReady(R_PlayerActivity.this);

                                interstitialAd.setFullScreenContentCallback(
                                        new FullScreenContentCallback() {

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(
                                                    AdError adError
                                            ) {

                                                // Dropped after a failed show, so that
                                                // showInterstitial never tries the same ad again.
                                                interstitialAd = null;
                                            }
                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                            }

                                        });
                            }

                            @Override
                            public void onAdFailedToLoad(
                                    LoadAdError adError
                            ) {

                                interstitialAd = null;
                                if (adReady)
                                    onAdReady(R_PlayerActivity.this);

                            }
                        }
                );
            } catch (Exception ignored) {
            }
        }
        // =========================
        // cast
        // =========================

        castButton =
                playerView.findViewById(
                        R.id.cast
                );

        // =========================
        // user agent
        // =========================

        userAgent =
                "Mozilla/5.0 "
                        + "(Windows NT 10.0; Win64; x64) "
                        + "AppleWebKit/537.36 "
                        + "(KHTML, like Gecko) "
                        + "Chrome/144.0.0.0 Safari/537.36";

        // =========================
        // extras
        // =========================

        Bundle bundle =
                getIntent().getExtras();

        getIntent();

        // The launching Intent must carry a String "id"; there is no fallback when it is absent.
        mediaUrl =
                (String) bundle.get("id");

        // source cleanup
        if (
                mediaUrl.contains(
                        "?qual="
                )
        ) {

            // Everything from the first "?qual=" onward is cut off, and the next two checks do the
            // same for "&qual=" and "?st=". Example: "a/v.mp4?st=5&qual=720" has no "?qual=",
            // loses "&qual=720" in the second check and "?st=5" in the third, and ends as
            // "a/v.mp4".
            mediaUrl =
                    mediaUrl.substring(
                            0,
                            mediaUrl.indexOf(
                                    "?qual="
                            )
                    );

        }

        if (
                mediaUrl.contains(
                        "&qual="
                )
        ) {

            mediaUrl =
                    mediaUrl.substring(
                            0,
                            mediaUrl.indexOf(
                                    "&qual="
                            )
                    );

        }

        if (
                mediaUrl.contains(
                        "?st="
                )
        ) {

            mediaUrl =
                    mediaUrl.substring(
                            0,
                            mediaUrl.indexOf(
                                    "?st="
                            )
                    );

        }

        // The episode and category extras must also be present. A category of exactly "Quran" sets
        // isQuran.
        episode =
                (String) bundle.get("eps");

        category =
                (String) bundle.get("cat");

        if (
                category.equals(
                        "Quran"
                )
        ) {

            isQuran = true;

        }

        // vid id
        try {

            // A missing or non-Integer "vid_id" extra throws, and the catch falls back to "0".
            vidId =
                    String.valueOf(
                            ((Integer)
                                    bundle.get(
                                            "vid_id"
                                    )).intValue()
                    );

        } catch (Exception e) {

            vidId = "0";

        }

        if (
                vidId.equals(
                        "0"
                )
        ) {

            // With no real id there is nothing to key a resume position on, so resuming is turned
            // off and the update view is hidden.
            skipResume = true;

            try {

                updateView.setVisibility(
                        View.GONE
                );

            } catch (Exception ignored) {
            }

        }

        // The key for the saved position; for example, id 42, episode "E1" and category "C" give
        // "42_E1_C".
        resumeKey =
                vidId
                        + "_"
                        + episode
                        + "_"
                        + category;

        // params
        try {

            serverMethod =
                    (String)
                            bundle.get(
                                    "serverMethod"
                            );

            decodeParam =
                    (String)
                            bundle.get(
                                    "decode"
                            );

            // missingParams records whether either server extra is absent; a cast failure counts
            // the same way.
            if (
                    serverMethod == null
                            || decodeParam == null
            ) {

                missingParams = true;

            }

        } catch (Exception e) {

            missingParams = true;

        }

        // start player
        sourceUrl =
                mediaUrl;

        // A link already marked with "Error:", as onDestroy builds it, goes to the error dialog
        // without trying to play.
        if (
                sourceUrl.contains(
                        "Error:"
                )
        ) {

            error_faild();

        } else {

            // Set before playback starts, so this path neither shows the resume prompt nor saves a
            // position.
            skipResume = true;

            mediaUri =
                    Uri.parse(
                            mediaUrl
                    );

            initializePlayer();

        }

        // update listener
        try {

            // Tapping the update view relaunches the activity through restartActivity.
            updateView.setOnClickListener(
                    v -> restartActivity(
                            this,
                            v
                    )
            );

        } catch (Exception ignored) {
        }

        // =========================
        // podcast
        // =========================

        if (isPodcastMode) {

            // Runs after the common setup, so the podcast views are filled from the extras read at
            // the top of onCreate.
            setupPodcastViews();

        }

    }

    /**
     * Each view is optional: a null one is skipped, so a layout without it still works. The art
     * uses the episode image, or the podcast cover when the episode image is empty, with ic_radio
     * as the placeholder passed to loadImageSmart. The whole setup is wrapped in a try, so a
     * failure here leaves playback running.
     */
    private void setupPodcastViews() {

        try {

            podcastArt =
                    findViewById(
                            R.id
                                    .podcast_album_art
                    );

            episodeTitleView =
                    findViewById(
                            R.id
                                    .podcast_episode_title_view
                    );

            storyNameView =
                    findViewById(
                            R.id
                                    .podcast_story_name
                    );

            podcastSubtitleView =
                    findViewById(
                            R.id
                                    .podcast_top_subtitle
                    );

            podcastBackButton =
                    findViewById(
                            R.id
                                    .podcast_btn_back
                    );

            podcastShareButton =
                    findViewById(
                            R.id
                                    .podcast_btn_share
                    );

            pipOverlayImage =
                    findViewById(
                            R.id
                                    .pip_overlay_image
                    );

            pipOverlay =
                    findViewById(
                            R.id
                                    .pip_overlay
                    );

            // texts
            if (episodeTitleView != null)
                episodeTitleView.setText(
                        podcastTitle
                );

            if (storyNameView != null)
                storyNameView.setText(
                        podcastDetails
                );

            if (podcastSubtitleView != null)
                podcastSubtitleView.setText(
                        podcastName
                );

            // image
            String imageToLoad =
                    podcastImage != null
                            && !podcastImage.isEmpty()
                            ?
                            podcastImage
                            :
                            podcastCover;

            if (
                    podcastArt != null
                            && imageToLoad != null
                            && !imageToLoad.isEmpty()
            ) {

                try {

                    ImageUtils.loadImageSmart(
                            imageToLoad,
                            podcastArt,
                            R.drawable.ic_radio
                    );

                } catch (Exception ignored) {
                }

            }

            // back
            if (podcastBackButton != null)
                podcastBackButton
                        .setOnClickListener(
                                v -> onCloseClick(
                                        this,
                                        v
                                )
                        );

            // share
            if (podcastShareButton != null)
                podcastShareButton
                        .setOnClickListener(
                                v -> onShareClick(
                                        this,
                                        v
                                )
                        );

        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a bare player only when none exists; in onCreate, the player already built with the
     * track selector is reused. A valid source is set, prepared and started at once. A null source
     * (a null mediaUri) shows the source_error toast instead.
     */
    private void initializePlayer() {

        if (player == null) {

            ExoPlayer.Builder builder =
                    new ExoPlayer.Builder(this);

            player =
                    builder.build();

            // seek smoothing
            player.setScrubbingModeEnabled(true);

        }

        // =========================
        // media source
        // =========================

        MediaSource mediaSource =
                buildMediaSource(mediaUri);

        if (mediaSource != null) {

            // media source
            player.setMediaSource(mediaSource);

            // prepare
            player.prepare();

            // autoplay
            player.setPlayWhenReady(true);

        } else {

            showToast(
                    getString(R.string.source_error)
            );

        }

    }

    /**
     * Returns null only for a null uri. Each call builds a new OkHttp client that follows plain
     * and HTTP/HTTPS-crossing redirects and waits up to 15 seconds to connect and to read. Every
     * source type shares the data source factory built from that client. The lower-cased text is
     * used only to choose the type; the original uri is what gets loaded.
     */
    private MediaSource buildMediaSource(Uri uri) {

        if (uri == null) return null;

        String name =
                uri.toString().toLowerCase();

        OkHttpClient httpClient =
                new OkHttpClient.Builder()

                        .followRedirects(true)

                        .followSslRedirects(true)

                        .connectTimeout(
                                15,
                                TimeUnit.SECONDS
                        )

                        .readTimeout(
                                15,
                                TimeUnit.SECONDS
                        )

                        .build();

        OkHttpDataSource.Factory factory =
                new OkHttpDataSource.Factory(
                        httpClient
                );

        // Dispatches on the type string from getMimeType. Every branch ends in a return, so no
        // case falls through.
        switch (getMimeType(name)) {

            case "hls":

                MediaItem hlsItem =
                        new MediaItem.Builder()
                                .setUri(uri)
                                .setMimeType(
                                        MimeTypes.APPLICATION_M3U8
                                )
                                .build();

                // Chunkless preparation lets HLS prepare from the formats the playlist declares,
                // without first downloading media segments.
                return
                        new HlsMediaSource.Factory(
                                factory
                        )
                                .setAllowChunklessPreparation(true)
                                .createMediaSource(
                                        hlsItem
                                );

            case "dash":

                MediaItem dashItem =
                        new MediaItem.Builder()
                                .setUri(uri)
                                .setMimeType(
                                        MimeTypes.APPLICATION_MPD
                                )
                                .build();

                return
                        new DashMediaSource.Factory(
                                factory
                        )
                                .createMediaSource(
                                        dashItem
                                );

            case "ogg":

                MediaItem oggItem =
                        new MediaItem.Builder()
                                .setUri(uri)
                                .setMimeType(
                                        MimeTypes.AUDIO_OGG
                                )
                                .build();

                return
                        new ProgressiveMediaSource.Factory(
                                factory
                        )
                                .createMediaSource(
                                        oggItem
                                );

            case "mp3":

                MediaItem mp3Item =
                        new MediaItem.Builder()
                                .setUri(uri)
                                .setMimeType(
                                        MimeTypes.AUDIO_MPEG
                                )
                                .build();

                return
                        new ProgressiveMediaSource.Factory(
                                factory
                        )
                                .createMediaSource(
                                        mp3Item
                                );

            case "mp4":

                MediaItem mp4Item =
                        new MediaItem.Builder()
                                .setUri(uri)
                                .setMimeType(
                                        MimeTypes.VIDEO_MP4
                                )
                                .build();

                return
                        new ProgressiveMediaSource.Factory(
                                factory
                        )
                                .createMediaSource(
                                        mp4Item
                                );

            // For unrecognised links the item carries no MIME type, and the progressive source
            // detects the container from the data.
            default:

                MediaItem item =
                        MediaItem.fromUri(uri);

                return
                        new ProgressiveMediaSource.Factory(
                                factory
                        )
                                .createMediaSource(
                                        item
                                );

        }

    }

    /**
     * Plain substring tests are checked in order, so the first match wins; a link containing both
     * ".m3u8" and ".mp4" is treated as HLS. MIME strings are matched too, for links that carry the
     * type in their query. The input is expected to be lower case, as buildMediaSource passes it.
     * Anything unmatched yields "auto", which goes to the default branch.
     */
    private String getMimeType(String url) {

        if (
                url.contains(".m3u8")
                        ||
                        url.contains(
                                "application/vnd.apple.mpegurl"
                        )
        )
            return "hls";

        if (
                url.contains(".mpd")
                        ||
                        url.contains(
                                "application/dash+xml"
                        )
        )
            return "dash";

        if (
                url.contains(".ogg")
                        ||
                        url.contains(".opus")
                        ||
                        url.contains(
                                "audio/ogg"
                        )
                        ||
                        url.contains(
                                "audio/opus"
                        )
        )
            return "ogg";

        if (
                url.contains(".mp3")
                        ||
                        url.contains(
                                "audio/mpeg"
                        )
        )
            return "mp3";

        if (
                url.contains(".mp4")
                        ||
                        url.contains(
                                "video/mp4"
                        )
        )
            return "mp4";

        return "auto";

    }

    private void showToast(String msg) {

        Toast.makeText(

                getApplicationContext(),

                msg,

                Toast.LENGTH_LONG

        ).show();

    }

    /**
     * Jumps 10000 ms ahead; no upper bound is applied here.
     */
    private void fastForward() {

        long pos =
                player.getCurrentPosition();

        player.seekTo(
                pos + 10000
        );

    }

    /**
     * Jumps 10000 ms back and never below 0; from 4000 ms it seeks to 0.
     */
    private void rewind() {

        long pos =
                player.getCurrentPosition();

        player.seekTo(

                Math.max(
                        pos - 10000,
                        0
                )

        );

    }

    /**
     * Records whether playback was requested, the current item index and the content position,
     * clamped to at least 0. It does nothing when there is no player.
     */
    private void updateStartPosition() {

        if (player != null) {

            startPositionPending =
                    player.getPlayWhenReady();

            startWindowIndex =
                    player.getCurrentMediaItemIndex();

            startPositionMs =
                    Math.max(
                            0,
                            player.getContentPosition()
                    );

        }

    }

    /**
     * Keeps a copy of the selector's current parameters; releasePlayer takes it before it drops
     * the selector.
     */
    private void updateTrackSelectorParameters() {

        if (trackSelector != null) {

            trackSelectorParameters =
                    trackSelector.getParameters();

        }

    }

    // Collects the available qualities (video) and languages (audio, text) of the current tracks
    private void updateButtonVisibilities() {

        if (player != null) {

            DefaultTrackSelector selector =
                    trackSelector;

            if (selector != null) {

                MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                        selector.getCurrentMappedTrackInfo();

                // Null until the selector has mapped tracks for the current item, in which case
                // nothing is collected.
                if (mappedTrackInfo != null) {

                    List audioLabels = new ArrayList<>();
                    List audioFormats = new ArrayList<>();
                    List textLabels = new ArrayList<>();
                    List textFormats = new ArrayList<>();

                    // Walks every renderer that has track groups and sorts its formats by the
                    // renderer's type.
                    for (
                            int rendererIndex = 0;
                            rendererIndex < mappedTrackInfo.getRendererCount();
                            rendererIndex++
                    ) {

                        TrackGroupArray trackGroups =
                                mappedTrackInfo.getTrackGroups(
                                        rendererIndex
                                );

                        if (trackGroups.length > 0) {

                            int rendererType =
                                    player.getRendererType(
                                            rendererIndex
                                    );

                            if (rendererType == C.TRACK_TYPE_AUDIO) {

                                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {

                                    TrackGroup group =
                                            trackGroups.get(groupIndex);

                                    for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {

                                        Format format =
                                                group.getFormat(trackIndex);

                                        // Audio tracks are keyed by language, with "Unknown" when
                                        // none is set; only the first track for each language is
                                        // kept.
                                        String label = format.language;

                                        if (label == null) {
                                            label = "Unknown";
                                        }

                                        if (!audioLabels.contains(label)) {
                                            audioLabels.add(label);
                                            audioFormats.add(format);
                                        }
                                    }
                                }

                            } else if (rendererType == C.TRACK_TYPE_VIDEO) {

                                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {

                                    TrackGroup group =
                                            trackGroups.get(groupIndex);

                                    for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {

                                        Format format =
                                                group.getFormat(trackIndex);

                                        // Video tracks are labelled by height, so a height of 720
                                        // becomes "720p". A second track with the same height (for
                                        // example, another bitrate) is skipped, as are repeats on
                                        // a later STATE_READY, so the two quality lists stay
                                        // aligned.
                                        String label =
                                                format.height + "p";

                                        if (!qualityLabels.contains(label)) {
                                            qualityLabels.add(label);
                                            qualityFormats.add(format);
                                        }
                                    }
                                }

                            } else if (rendererType == C.TRACK_TYPE_TEXT) {

                                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {

                                    TrackGroup group =
                                            trackGroups.get(groupIndex);

                                    for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {

                                        Format format =
                                                group.getFormat(trackIndex);

                                        // Text tracks are grouped by language the same way as
                                        // audio, with "Unknown" for tracks that have no language.
                                        String label = format.language;

                                        if (label == null) {
                                            label = "Unknown";
                                        }

                                        if (!textLabels.contains(label)) {
                                            textLabels.add(label);
                                            textFormats.add(format);
                                        }
                                    }
                                }

                            }

                        }

                    }

                }

            }

        }

    }

    /**
     * Shares plain text made of the episode title, a station line (added only when podcastName is
     * non-empty) and a fixed closing line. Any exception is ignored.
     */
    private void sharePodcast() {

        try {

            Intent shareIntent =
                    new Intent(
                            Intent.ACTION_SEND
                    );

            shareIntent.setType(
                    "text/plain"
            );

            String shareText =

                    "استمع إلى: "
                            + podcastTitle

                            + ((podcastName != null && !podcastName.isEmpty())
                            ?
                            "\nمن اذاعة: "
                                    + podcastName
                            :
                            "")

                            + "\n\n"

                            + "عبر تطبيق سيمودراما.";

            shareIntent.putExtra(

                    Intent.EXTRA_TEXT,

                    shareText

            );

            startActivity(

                    Intent.createChooser(

                            shareIntent,

                            "مشاركة الاذاعة"

                    )

            );

        } catch (Exception ignored) {
        }

    }

    private void hidePlayerControls() {

        if (playerView != null) {

            playerView.hideController();

        }

    }

    private void showControls() {

        if (playerView != null) {

            playerView.showController();

        }

    }

    /**
     * In picture-in-picture, the album art gives way to the overlay image and the controls are
     * hidden. Leaving it restores the art, hides the overlay and shows the controls. Views absent
     * from the current layout are skipped.
     */
    @Override

    public void onPictureInPictureModeChanged(

            boolean isInPictureInPictureMode,

            Configuration newConfig

    ) {

        super
                .onPictureInPictureModeChanged(

                        isInPictureInPictureMode,

                        newConfig

                );

        if (isInPictureInPictureMode) {

            // PIP MODE

            if (podcastArt != null)
                podcastArt.setVisibility(
                        View.GONE
                );

            if (pipOverlayImage != null)
                pipOverlayImage.setVisibility(
                        View.VISIBLE
                );

            if (pipOverlay != null)
                pipOverlay.setVisibility(
                        View.VISIBLE
                );

            hidePlayerControls();

        } else {

            // NORMAL MODE

            if (podcastArt != null)
                podcastArt.setVisibility(
                        View.VISIBLE
                );

            if (pipOverlay != null)
                pipOverlay.setVisibility(
                        View.GONE
                );

            if (pipOverlayImage != null)
                pipOverlayImage.setVisibility(
                        View.GONE
                );

            showControls();

        }

    }

    /**
     * Shows the loaded ad at most once per activity, tracked by adShown. It then pauses playback
     * and sets resumeOnStart, so onStart restarts playback when the activity comes back to the
     * foreground.
     */
    private void showInterstitial() {

        try {

            if (
                    interstitialAd != null
                            && !adShown
            ) {

                interstitialAd.show(this);

                adShown = true;

                // إيقاف الفيديو مؤقتا

                if (playerView != null) {

                    resumeOnStart = true;

                    // This is the view's pause hook; the player itself is paused on the next
                    // lines.
                    playerView.onPause();

                    if (player != null) {

                        player.setPlayWhenReady(false); // pause
                        player.getPlaybackState();

                    }

                }

            }

        } catch (Exception ignored) {
        }

    }

    /**
     * Shows or hides the title, cast, speed and quality buttons together. IDLE hides them, while
     * BUFFERING and READY show them.
     */
    private void showTopControl(
            boolean visible
    ) {

        if (visible) {

            titleView.setVisibility(
                    View.VISIBLE
            );

            castButton.setVisibility(
                    View.VISIBLE
            );

            speedButton.setVisibility(
                    View.VISIBLE
            );

            trackSelectButton.setVisibility(
                    View.VISIBLE
            );

        } else {

            titleView.setVisibility(
                    View.GONE
            );

            castButton.setVisibility(
                    View.GONE
            );

            speedButton.setVisibility(
                    View.GONE
            );

            trackSelectButton.setVisibility(
                    View.GONE
            );

        }

    }

    private void releaseAdsLoader() {

    }

    /**
     * The position must be read before release(), after which the player can no longer report it.
     * Positions of 10000 ms or less are not saved, so leaving near the start does not bring up the
     * resume prompt later. The listener is removed before release. player and trackSelector are
     * nulled even if a step throws, so a second call does nothing.
     */
    private void releasePlayer() {

        if (player != null) {

            try {

                // =========================
                // resume position
                // =========================

                if (
                        !skipResume
                                && !playbackEnded
                ) {

                    lastPosition =
                            player.getCurrentPosition();

                    if (
                            lastPosition > 10000
                    ) {

                        SharedPreferences.Editor editor =
                                prefs.edit();

                        editor.putLong(
                                resumeKey,
                                lastPosition
                        );

                        editor.apply();

                    }

                }

                // =========================
                // save track params
                // =========================

                updateTrackSelectorParameters();

                updateStartPosition();

                // =========================
                // remove listener
                // =========================

                if (playerListener != null) {

                    player.removeListener(
                            playerListener
                    );

                }

                // =========================
                // release player
                // =========================

                player.release();

            } catch (Exception e) {

                e.printStackTrace();

            }

            player = null;

            trackSelector = null;

        }

    }
    /**
     * The player view gets the first chance at each key event, and only events it does not handle
     * reach the activity.
     */
    @Override

    public boolean dispatchKeyEvent(

            KeyEvent event

    ) {

        return

                playerView

                        .dispatchKeyEvent(

                                event

                        )

                        ||

                        super

                                .dispatchKeyEvent(

                                        event

                                );

    }
    /**
     * The podcast fields default to empty strings and are overwritten from the Intent in onCreate
     * when is_podcast is set.
     */
    private boolean isPodcastMode = false;

    private String podcastImage = "";

    private String podcastTitle = "";

    private String podcastDetails = "";

    private String podcastTime = "";

    private String podcastName = "";

    private String podcastCover = "";
    /**
     * An inner class, so it reads and writes the activity's fields directly; getActivity gives the
     * static helper access to the outer instance.
     */
    class PlayerEventListener implements Player.Listener {

        private PlayerEventListener() {
        }

        private R_PlayerActivity getActivity() {

            return R_PlayerActivity.this;

        }

        /**
         * Runs 2 seconds after an error. Its checks keep it away from a player that has since been
         * released and from an activity that is closing. prepare() takes a failed player out of
         * the idle state before playback is requested again.
         */
        public static void resumePlayback(PlayerEventListener adapter) {

            if (
                    adapter.getActivity().player != null &&
                            !adapter.getActivity().isFinishing() &&
                            !adapter.getActivity().isDestroyed()
            ) {

                try {

                    adapter.getActivity().player.prepare();

                    adapter.getActivity().player.setPlayWhenReady(true);

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }
        }

        /**
         * The first maxRetries errors (3) only schedule a retry and show no message. Errors 1 to 3
         * each post resumePlayback 2000 ms later, and a 4th error without a READY in between takes
         * the failure path. An HTTP status failure replaces errorMessage with text ending in the
         * status code, such as 404. The item is then marked ended, so no resume position is saved,
         * and error_faild runs.
         */
        @Override
        public void onPlayerError(PlaybackException error) {

            // =========================
            // retry
            // =========================

            if (
                    retryCount < maxRetries
            ) {

                retryCount++;

                retryHandler.postDelayed(
                        () -> resumePlayback(this),
                        2000
                );

                return;

            }

            // =========================
            // error message
            // =========================

            Throwable cause =
                    error.getCause();

            try {

                if (
                        cause
                                instanceof
                                HttpDataSource.InvalidResponseCodeException
                ) {

                    HttpDataSource.InvalidResponseCodeException httpError =

                            (HttpDataSource.InvalidResponseCodeException)
                                    cause;

                    errorMessage =
                            " خطأ  "
                                    +
                                    httpError.responseCode;

                }

            } catch (Exception ignored) {
            }

            playbackEnded =
                    true;

            isPlaying =
                    false;

            loadingProgress
                    .setVisibility(
                            View.GONE
                    );

            error_faild();

        }

        /**
         * Drives the controls from the playback state. It runs alongside the anonymous listener in
         * onCreate, which also sets the spinner and the play/pause button.
         */
        @Override
        public void onPlayerStateChanged(

                boolean playWhenReady,

                int playbackState

        ) {

            switch (playbackState) {

                // IDLE
                case Player.STATE_IDLE:

                    // While idle, the seek buttons and top controls are hidden and the spinner
                    // stays visible.
                    isPlaying =
                            false;

                    fastForwardButton
                            .setVisibility(
                                    View.GONE
                            );

                    rewindButton
                            .setVisibility(
                                    View.GONE
                            );

                    loadingProgress
                            .setVisibility(
                                    View.VISIBLE
                            );

                    setTopControlsVisible(
                            R_PlayerActivity.this,
                            false
                    );

                    break;


                // BUFFERING
                case Player.STATE_BUFFERING:

                    setTopControlsVisible(
                            R_PlayerActivity.this,
                            true
                    );

                    // =========================
                    // resume dialog
                    // =========================

                    if (

                            autoResume

                                    &&

                                    !skipResume

                                    &&

                                    getPreferences(
                                            R_PlayerActivity.this
                                    )
                                            .contains(
                                                    resumeKey
                                            )

                    ) {

                        // Reached only once per instance, since autoResume is cleared below, and
                        // only when resuming is allowed and a position is stored under resumeKey.
                        // Playback is paused and pendingDialog is set before the dialog appears,
                        // so onResume and onStart do not restart it behind the dialog.
                        long savedPos =

                                getPreferences(
                                        R_PlayerActivity.this
                                )
                                        .getLong(

                                                resumeKey,

                                                0L

                                        );

                        try {

                            // pause main

                            if (
                                    playerView != null
                            ) {

                                setResumeOnStart(

                                        R_PlayerActivity.this,

                                        true

                                );

                                playerView.onPause();

                                if (player != null) {

                                    player.setPlayWhenReady(false);

                                    player.getPlaybackState();

                                }

                            }

                            pendingDialog =
                                    true;

                            AlertDialog.Builder dialogBuilder =

                                    new AlertDialog.Builder(

                                            R_PlayerActivity.this,

                                            R.style.AppTheme_Dark_Dialog

                                    );

                            dialogBuilder

                                    .setTitle(
                                            "استئناف التشغيل"
                                    )

                                    .setMessage(
                                            "هل تريد استئناف التشغيل من حيث توقفت آخر مرة شغلت فيها هذا الفيديو"
                                    )

                                    .setCancelable(true)

                                    .setPositiveButton(

                                            "استئناف التشغيل",

                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(

                                                        DialogInterface dialog,

                                                        int which

                                                ) {

                                                    // Resumes 3000 ms before the saved spot when it is
                                                    // above 10000 ms; for example, 65000 saved seeks to
                                                    // 62000. Smaller positions are used unchanged.
                                                    if (
                                                            savedPos
                                                                    >
                                                                    10000
                                                    ) {

                                                        player.seekTo(

                                                                savedPos - 3000

                                                        );

                                                    } else {

                                                        player.seekTo(

                                                                savedPos

                                                        );

                                                    }

                                                    // start playback

                                                    if (
                                                            player != null
                                                    ) {

                                                        player.setPlayWhenReady(true);

                                                        showControlsOf(
                                                                R_PlayerActivity.this
                                                        );

                                                    }

                                                    pendingDialog =
                                                            false;

                                                }

                                            }

                                    )

                                    .setNegativeButton(

                                            "العودة من البداية",

                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(

                                                        DialogInterface dialog,

                                                        int which

                                                ) {

                                                    // Starting over only resumes playback from where the
                                                    // player already is, without any seek.
                                                    dialog.cancel();

                                                    if (
                                                            player != null
                                                    ) {

                                                        player.setPlayWhenReady(true);

                                                        showControlsOf(
                                                                R_PlayerActivity.this
                                                        );

                                                    }

                                                    pendingDialog =
                                                            false;

                                                }

                                            }

                                    );

                            AlertDialog dialogResume =

                                    dialogBuilder.create();

                            dialogResume.show();

                            autoResume =
                                    false;

                        } catch (Exception ignored) {
                        }

                    }

                    isPlaying =
                            false;

                    loadingProgress
                            .setVisibility(
                                    View.VISIBLE
                            );

                    fastForwardButton
                            .setVisibility(
                                    View.VISIBLE
                            );

                    rewindButton
                            .setVisibility(
                                    View.VISIBLE
                            );

                    break;


                // READY
                case Player.STATE_READY:

                    // Reaching READY clears the error streak, so later failures get their own
                    // retries.
                    retryCount =
                            0;

                    setTopControlsVisible(
                            R_PlayerActivity.this,
                            true
                    );

                    showControlsOf(
                            R_PlayerActivity.this
                    );

                    isPlaying =
                            true;

                    readyFlag =
                            true;

                    adReady =
                            true;

                    onAdReady(R_PlayerActivity.this);

                    loadingProgress
                            .setVisibility(
                                    View.GONE
                            );

                    fastForwardButton
                            .setVisibility(
                                    View.VISIBLE
                            );

                    rewindButton
                            .setVisibility(
                                    View.VISIBLE
                            );

                    // The cast button is rebound on every READY. It first checks that the external
                    // casting app is installed; if it is, the current mediaUri goes to that app
                    // through a chooser and this activity closes. Otherwise, or on any other
                    // failure, install_cast offers to get the app.
                    castButton.setOnClickListener(

                            new View.OnClickListener() {

                                @Override
                                public void onClick(
                                        View v
                                ) {

                                    try {

                                        try {

                                            // Throws NameNotFoundException when that package is
                                            // not installed, which sends control to install_cast.
                                            getPackageManager()
                                                    .getPackageInfo(
                                                            "com.instantbits.cast.webvideo",
                                                            0
                                                    );

                                            Intent castIntent =

                                                    new Intent(

                                                            Intent.ACTION_VIEW,

                                                            mediaUri

                                                    );

                                            castIntent.setPackage(
                                                    "com.instantbits.cast.webvideo"
                                            );

                                            castIntent.addFlags(
                                                    Intent.FLAG_ACTIVITY_NEW_TASK
                                            );

                                            castIntent.addFlags(
                                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            );

                                            Intent chooser =

                                                    Intent.createChooser(

                                                            castIntent,

                                                            "التشغيل عن طريق"

                                                    );

                                            startActivity(chooser);

                                            finish();

                                        } catch (

                                                PackageManager.NameNotFoundException
                                                        |

                                                        ActivityNotFoundException e

                                                ) {

                                            install_cast();

                                        }

                                    } catch (Exception e) {

                                        install_cast();

                                    }

                                }

                            }

                    );

                    // Refreshes the quality lists now that the current tracks are known.
                    updateButtonVisibilitiesOf(
                            R_PlayerActivity.this
                    );

                    break;


                // ENDED
                case Player.STATE_ENDED:

                    // Marks the item finished, so releasePlayer does not store a resume position
                    // for it.
                    playbackEnded =
                            true;

                    isPlaying =
                            false;

                    loadingProgress
                            .setVisibility(
                                    View.GONE
                            );

                    showControlsOf(
                            R_PlayerActivity.this
                    );

                    break;


                // final connection failure of the stream link
                case 10:

                    // Handled like a final error: playback is marked over, the report message is
                    // set and error_faild runs.
                    playbackEnded =
                            true;

                    isPlaying =
                            false;

                    loadingProgress
                            .setVisibility(
                                    View.GONE
                            );

                    errorMessage =
                            " خطأ بالاتصال النهائي لرابط الفيديو المباشر ";

                    error_faild();

                    break;

            }

        }
    }

    /**
     * Restarts playback only when the app paused it itself (resumeOnStart), it was playing, and no
     * resume dialog is waiting. The flag is then cleared, so this happens once per pause.
     */
    @Override

    public void onStart() {

        super.onStart();

        // =========================
        // resume original player
        if (
                isPlaying
                        && resumeOnStart
                        && !pendingDialog
        ) {
            player.setPlayWhenReady(true);
            player.getPlaybackState();
            resumeOnStart = false;
        }
    }

    /**
     * Requests playback whenever a player exists and no resume dialog is pending, then shows the
     * controls.
     */
    @Override

    protected void onResume() {

        if (
                player != null
                        && !pendingDialog
        ) {

            player.setPlayWhenReady(

                    true

            );

            showControls();

        }

        super.onResume();

    }

    /**
     * Tears down the current player, clears the start position and stores the new Intent, so later
     * getIntent calls return it. No new player is built in this method.
     */
    @Override

    public void onNewIntent(Intent intent) {

        super.onNewIntent(
                intent
        );

        // =========================
        // release player

        releasePlayer();

        releaseAdsLoader();

        clearStartPosition();

        // =========================
        // set intent

        setIntent(
                intent
        );

    }

    /**
     * Pauses only while playing. It sets resumeOnStart first, so the next onStart starts playback
     * again.
     */
    @Override

    public void onStop() {

        super.onStop();

        // =========================
        // pause player
        if (isPlaying) {
            if (playerView != null) {
                resumeOnStart = true;
                playerView.onPause();
                if (player != null) {
                    player.setPlayWhenReady(false);
                    player.getPlaybackState();
                }
            }
        }
    }

    /**
     * In podcast mode, a started service is stopped first; then the player is released. With
     * restartOnDestroy set, TRYAGAIN relaunches the same Intent once and clears the flag.
     * Otherwise errorRetryIntent starts with "id" set to "Error:" plus the link, which makes the
     * new instance open directly on the error dialog.
     */
    @Override

    protected void onDestroy() {

        // =========================
        // stop service

        if (
                isPodcastMode
                        && serviceIntent != null
        ) {

            try {

                stopService(
                        serviceIntent
                );

            } catch (Exception ignored) {
            }

        }

        // =========================
        // release

        releasePlayer();

        // =========================
        // restart

        if (restartOnDestroy) {

            if (Constant.TRYAGAIN) {

                Intent intent =
                        getIntent();

                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NO_ANIMATION
                );

                finish();

                overridePendingTransition(
                        0,
                        0
                );

                startActivity(
                        intent
                );

                overridePendingTransition(
                        0,
                        0
                );

                Constant.TRYAGAIN = false;

            } else {

                errorRetryIntent.putExtra(

                        "id",

                        "Error:"
                                + mediaUrl

                );

                errorRetryIntent.addFlags(

                        Intent.FLAG_ACTIVITY_NO_ANIMATION

                );

                overridePendingTransition(

                        0,

                        0

                );

                startActivity(

                        errorRetryIntent

                );

                overridePendingTransition(

                        0,

                        0

                );

            }

        }

        super.onDestroy();

    }
}
