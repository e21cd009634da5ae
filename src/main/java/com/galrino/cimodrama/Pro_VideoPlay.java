/*
 * Shows one movie or one series episode and sends the user from it to a player, a PDF viewer or a
 * download screen. The launch extras are read first, the video's JSON is fetched in the
 * background, and then the allowed-server list is loaded, plus the server-method text when the
 * intent did not carry it, before links are parsed into ServerItems. Stored scores from
 * ServerScoreDb rank those servers; the play and download buttons show them in a list, or act at
 * once when there is one link. arrayOfServers, VideoUrl, urlNum and allEpisodesServers are filled
 * by parsing and read later by click handlers and player intents. Movies also get a favourite
 * toggle, and both modes get a problem-report email dialog.
 */
package com.galrino.cimodrama;

import app.util.AppConfig;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.ImageUtils;
import com.example.util.JsonUtils;
import com.example.util.NewManager;
import com.example.util.PhoneticMapper;
import com.example.util.ServerScoreDb;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import adapters.ServersAdapter;
import favorites.DataHelper;
import favorites.FavoriteItem;
import model.ServerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * صفحة عرض وتشغيل الفيديو (الأفلام والمسلسلات)
 * - تحمل بيانات الفيديو والسيرفرات من الـ API
 * - تعرض قائمة السيرفرات مع الجودة والنظام الذكي للتصنيف
 * - تدعم التحميل والتشغيل من خلال Pro_PlayerActivity
 * - نظام رصد الجودة والأداء للسيرفرات (ServerScoreDb)
 * - دعم المفضلة للأفلام
 * - واجهة Material Design مع CardViews
 */
public class Pro_VideoPlay extends AppCompatActivity {
    /**
     * Base URL taken from Main0Activity.baseUrl; it prefixes the API request, the fallback image
     * path and the favourite keys.
     */
    String main_link;
    /**
     * Raw API response, kept from the background fetch until the server callbacks parse it; the
     * method named resultJson below is a separate member.
     */
    String resultJson;
    /**
     * Comma-separated substrings: parseEpisodeServers keeps a link only if it contains one of
     * them. It stays empty until getServersOK succeeds and is also forwarded to the player.
     */
    String servers_ok = "";
    /**
     * Smart-sort notice, shown only in play mode once a stored score is known for at least one
     * listed server.
     */
    TextView note;

    /**
     * hasServer is true when the intent carried no "serverMethod" extra, which makes getServersOK
     * fetch that text through getServerMethod. isMov switches every movie/series branch in this
     * class.
     */
    private boolean hasServer, isMov;
    /**
     * Index of the single character of type that becomes target_int.
     */
    private int num_int;
    /**
     * target_int is a one-character mode: "P" opens the PDF viewer, "L" hides download, "Y" and
     * "Z" pick alternate series players, and series default to "X".
     */
    private String type, ingo_key, videoName, videoCatName, serverMethod, Videocat, Videoeps, target_int;
    /**
     * Set only by sortServersBySmartScore when the top server passes every trust threshold, and
     * handed to ServersAdapter.
     */
    private String bestTrustedServerHost = "";
    private boolean hasTrustedBestServer = false;
    /**
     * decode is forwarded unchanged to players and intent_to_other. VideoPlayId is the response's
     * video_id; play goes ahead only when it contains "00".
     */
    private String decode = "", section, VideoPlayId;
    private ImageView catimage;
    private Toolbar toolbar;
    private TextView titleText, listTitle;
    /**
     * Number of parsed links. When it is exactly 1, the floating buttons skip the list and act on
     * VideoUrl.get(0).
     */
    private int urlNum = 0;
    /**
     * Link strings kept in the same order as arrayOfServers after sorting, so index 0 is the
     * top-ranked server.
     */
    private final ArrayList<String> VideoUrl = new ArrayList<String>();
    private final Context context = this;
    private Menu menu_2;
    private ProgressBar pBar;
    private AlertHelper alert;
    private ListView listView;
    /**
     * Backing list for the server ListView; the item-click position indexes straight into it.
     */
    private final List<ServerItem> arrayOfServers = new ArrayList<>();
    private ServersAdapter objAdapter;
    private ServerItem itemServers;
    /**
     * Sent as vid_id for movies: 0 for movie sections in categories below 3, otherwise the
     * position (see readIntent).
     */
    int vid_id_value = 0;
    private int position;
    private DataHelper db;
    private AlertDialog alertDialog;
    private String vid_img_url, video_thumbnail, cat_title;
    private String vid;
    private FloatingActionButton fab, fab_down;
    
    private GoogleAdsHelper adsHelper;

    /**
     * Neighbour-episode data read from the intent and echoed into the player intent; nothing here
     * changes it.
     */
    private boolean hasPrevEpisode = false;
    private boolean hasNextEpisode = false;
    private int prevPosition = 0;
    private String prevVideoName = "", videodesc;
    private int nextPosition = 0;
    private String nextVideoName = "";
    /**
     * Server lists per episode as built by parseResultAndPopulate, with the current episode at
     * index 1; passed whole to the player.
     */
    ArrayList<ArrayList<ServerItem>> allEpisodesServers;
    private FrameLayout frameimage;
    private View scrimView;
    private Button sendButton;
    private LinearLayout urlLayout;
    private CardView sendCard, urlDescCard;
    private NestedScrollView nestedScroll;
    private ViewGroup nativeContainer;

    private String bestServerHost = "";
    private boolean bestServerReallyStrong = false;
    /**
     * Set true by updateSmartSortNoteVisibility; nothing shown here resets it, so it stays true
     * for the rest of the activity's life.
     */
    boolean hasScoreForCurrentServers = false;

    /**
     * Lifecycle entry: steps run in dependency order, because bindViews needs the layout and
     * readIntent must set isMov before any mode-dependent step.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplay);
        // Process-wide flags in Constant; CHOICE is set back to 1 before every launch below as
        // well.
        Constant.TRYAGAIN = true;
        Constant.CHOICE = 1;

        readIntent();

        bindViews();

        setupToolbar();

        applyLayoutForMode();

        // Category 2 movies hide download and problem reporting; parseResultAndPopulate repeats
        // this after loading.
        if (isMov) {
            if (Constant.CATEGORY_ID == 2) {
                fab_down.setVisibility(View.GONE);
                sendCard.setVisibility(View.GONE);
            }
        }

        setupAds();

        // Depends on ingo_key from readIntent and on sendButton from bindViews.
        setupIngoButton();

        //================== طلب معلومات الفيديو ====================
        loadVideoData();

        if (isMov && "fab".equals(target_int)) {
            fab.setImageResource(android.R.drawable.ic_media_pause);
        }

        // Handlers are attached before the data arrives, but they read VideoUrl and urlNum only
        // when clicked, so they see the parsed links.
        setupFabClicks();

        setupBackPressForSeries();
    }

    /**
     * Looks up every view once and creates the favourites database and alert helper; later methods
     * use these fields without null checks.
     */
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        pBar = (ProgressBar) findViewById(R.id.progressBar1);
        listView = (ListView) findViewById(R.id.list_servers);
        listTitle = (TextView) findViewById(R.id.listtitle);
        titleText = (TextView) findViewById(R.id.titletext);
        frameimage = (FrameLayout) findViewById(R.id.frameimage);
        note = (TextView) findViewById(R.id.note);
        catimage = (ImageView) findViewById(R.id.epsimg);
        scrimView = findViewById(R.id.scrim_view);
        sendCard = (CardView) findViewById(R.id.send_card);
        urlDescCard = (CardView) findViewById(R.id.url_desc_card);
        urlLayout = (LinearLayout) findViewById(R.id.url_layout);
        nestedScroll = (NestedScrollView) findViewById(R.id.nestedScroll);
        sendButton = (Button) findViewById(R.id.send_prob);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab_down = (FloatingActionButton) findViewById(R.id.fabDown);
        nativeContainer = (ViewGroup) findViewById(R.id.nativeContainer);
        // Favourites store queried and written by FirstFav, AddtoFav, RemoveFav and the favourite
        // menu item.
        db = new DataHelper(this);
        alert = new AlertHelper();

        try {
            nestedScroll.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {}
    }

    /**
     * The category title is put on the toolbar before it becomes the support action bar; the
     * home-as-up arrow is handled in onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar.setTitle(Constant.CATEGORY_TITLE);
        setSupportActionBar(toolbar);
        // =============== لأظهار زر الرجوع على الهيدر ===================
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle("");
    }

    /**
     * For series only, the header is restyled: poster and scrim hidden, header height 120dp, a
     * 32sp title placed below the action bar, and the link list pushed down 150dp. Example: at
     * density 2.0 the header becomes 240px and the list margin 300px.
     */
    private void applyLayoutForMode() {
        if (isMov) return;
        catimage.setVisibility(View.GONE);
        if (scrimView != null) scrimView.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = frameimage.getLayoutParams();
        params.height = dpToPx(120);
        frameimage.setLayoutParams(params);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) titleText.getLayoutParams();
        titleParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        titleParams.bottomMargin = 0;
        titleParams.topMargin = getActionBarHeight();
        titleText.setLayoutParams(titleParams);
        // Colour and margin changes are wrapped in try blocks so a missing card or a different
        // layout-params type does not stop setup.
        try {
            sendCard.setCardBackgroundColor(getResources().getColor(R.color.color_card));
            if (urlDescCard != null) {
                urlDescCard.setCardBackgroundColor(getResources().getColor(R.color.color_card));
            }
        } catch (Exception ignored) {}
        try {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) urlLayout.getLayoutParams();
            lp.topMargin = dpToPx(150);
            urlLayout.setLayoutParams(lp);
        } catch (Exception ignored) {}
    }

    /**
     * Converts dp to pixels by multiplying by display density and truncating. Example: 120dp at
     * density 1.5 is 180px, and 56dp at 2.625 is 147px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Uses the theme's actionBarSize when the attribute resolves, otherwise falls back to 56dp, so
     * the series title sits just below the toolbar.
     */
    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return dpToPx(56);
    }

    /**
     * Starts the only network fetch here; the rest of the page is filled from MyTask1's result and
     * the callbacks it triggers.
     */
    private void loadVideoData() {
        // Example: position 12 with section "series" requests main_link +
        // "v7/upd/api.php?id=12&section=series", and series also append "&cat_id=" with the
        // category id.
        String url = (main_link + "v7/upd/api.php?" + "id=" + position + "&section=" + section);
        if (!isMov) url += "&cat_id=" + Constant.CATEGORY_ID;
        new MyTask1().execute(url);
    }

    /**
     * The chat button pulses forever between full and 60% alpha, reversing every 700ms. It
     * replaces the problem-report button only when chat is enabled and ingo_key is not "no". Its
     * label uses the text before the first "#", so "Drama#5" gives "Drama"; without "#" the
     * category title is used. A null ingo_key throws inside the try, and then neither branch's
     * visibility change runs.
     */
    private void setupIngoButton() {
        try {
            Button ingoBtn = (Button) findViewById(R.id.send_ingo);
            Typeface tf = Typeface.createFromAsset(getAssets(), "notosans.ttf");
            ingoBtn.setTypeface(tf);
            Animation animation = new AlphaAnimation(1, 0.6f);
            animation.setDuration(700);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            ingoBtn.startAnimation(animation);
            if (AppConfig.chatEnabled && !"no".equals(ingo_key)) {
                String mchat;
                if (ingo_key.contains("#")) {
                    mchat = ingo_key.substring(0, ingo_key.indexOf("#"));
                } else {
                    mchat = Constant.CATEGORY_TITLE;
                }
                ingoBtn.setText("دردشة - شات حول " + mchat);
                ingoBtn.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
                ingoBtn.setOnClickListener(v -> JsonUtils.open_cht(Pro_VideoPlay.this, ingo_key));
            } else {
                ingoBtn.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignore) {}
    }

    /**
     * Copies every launch extra into fields; later code reads only the fields. When a
     * "serverMethod" extra is present, that method text is used and the second fetch is skipped.
     */
    private void readIntent() {
        Intent t_1_intent = getIntent();
        isMov = t_1_intent.getBooleanExtra("isMov", false);
        position = t_1_intent.getIntExtra("POSITION", 0);
        type = t_1_intent.getStringExtra("type");
        num_int = t_1_intent.getIntExtra("num_int", 0);
        ingo_key = t_1_intent.getStringExtra("ingo_key");
        if (t_1_intent.hasExtra("serverMethod")) {
            serverMethod = t_1_intent.getStringExtra("serverMethod");
            decode = "";
            hasServer = false;
        } else {
            hasServer = true;
        }
        if (isMov) {
            section = t_1_intent.getStringExtra("section");
            cat_title = t_1_intent.getStringExtra("cat_title");
            video_thumbnail = t_1_intent.getStringExtra("video_thumbnail");
            vid_img_url = t_1_intent.getStringExtra("vid_img_url");
        } else {
            section = t_1_intent.getStringExtra("section");
            target_int = "X";
        }
        // Picks one character of type. Example: type "MPL" with num_int 1 gives "P". This runs
        // only when type is longer than num_int, so a short or missing type keeps the earlier
        // value.
        if (type != null && type.length() > num_int) this.target_int = type.substring(num_int, num_int + 1);
        main_link = Main0Activity.baseUrl;
        // The section may arrive as a full URL; the base prefix is stripped so the section can be
        // appended to main_link without doubling it.
        if (section.contains(main_link)) section = section.replace(main_link, "");
        // Reels sections always use the "Y" player, overriding the character taken from type.
        if (!isMov && section != null && section.equals("reels")) target_int = "Y";
        hasPrevEpisode = t_1_intent.getBooleanExtra("HAS_PREV_EPISODE", false);
        hasNextEpisode = t_1_intent.getBooleanExtra("HAS_NEXT_EPISODE", false);
        if (hasPrevEpisode) {
            prevPosition = t_1_intent.getIntExtra("PREV_POSITION", 0);
            prevVideoName = t_1_intent.getStringExtra("PREV_VIDEO_NAME");
            if (prevVideoName == null) prevVideoName = "";
        }
        if (hasNextEpisode) {
            nextPosition = t_1_intent.getIntExtra("NEXT_POSITION", 0);
            nextVideoName = t_1_intent.getStringExtra("NEXT_VIDEO_NAME");
            if (nextVideoName == null) nextVideoName = "";
        }
        // Example: CATEGORY_ID 1 with section "movies" gives 0; CATEGORY_ID 3, or a section
        // without "movie", gives the position itself.
        vid_id_value = (Constant.CATEGORY_ID < 3 && section.contains("movie")) ? 0 : position;
    }

    /**
     * With exactly one link both buttons act at once: play passes VideoPlayId as the path check,
     * and download uses the same link. Otherwise the server list opens in the matching mode.
     */
    private void setupFabClicks() {
        fab.setOnClickListener(v -> {
            if (urlNum == 1) {
                String url = VideoUrl.get(0);
                String cat = getCatForPlay();
                playCommend(url, VideoPlayId, Videoeps, cat);
                return;
            }
            handleFabClick(true);
        });
        fab_down.setOnClickListener(v -> {
            if (urlNum == 1) {
                String url = VideoUrl.get(0);
                String cat = getCatForPlay();
                downCommend(url, Videoeps, cat);
                return;
            }
            handleFabClick(false);
        });
    }

    /**
     * Shows or toggles the server list for play or download mode. Pressing the same button again
     * while its list is open hides the list and restores the details; pressing the other button
     * switches the title, rebuilds the adapter and fades the list in over 600ms. The click
     * listener is replaced on every call, so it always uses the mode last chosen.
     */
    private void handleFabClick(boolean isPlay) {
        String title = isPlay ? "سرفرات التشغيل" : "سرفرات التحميل";
        if (!isPlay) note.setVisibility(View.GONE);
        else if (hasScoreForCurrentServers) note.setVisibility(View.VISIBLE);
        setAdapterToListview(isPlay);

        // The list's title text is how the current mode is remembered; comparing it tells a repeat
        // press from a mode switch.
        if (urlLayout.getVisibility() == View.VISIBLE && title.equals(listTitle.getText().toString())) {
            nestedScroll.setVisibility(View.VISIBLE);
            urlLayout.setVisibility(View.GONE);
        } else {
            listTitle.setText(title);
            nestedScroll.setVisibility(View.GONE);
            urlLayout.setAlpha(0f);
            urlLayout.setVisibility(View.VISIBLE);
            urlLayout.animate().alpha(1f).setDuration(600).start();
        }
        listView.setOnItemClickListener((parent, view, pos, id) -> {
            itemServers = arrayOfServers.get(pos);
            String urVideo = itemServers.getUrl();
            // getVpn holds country names. If the device's network country name appears in it, the
            // user gets the VPN warning instead of a direct start.
            if (isDialogVpn(itemServers.getVpn()))
                ShowDialogVpn(urVideo, isPlay ? "play" : "down");
            else {
                if (isPlay) playCommend(urVideo, VideoPlayId, Videoeps, getCatForPlay());
                else downCommend(urVideo, Videoeps, getCatForPlay());
            }
        });
    }

    /**
     * Category label passed on with play and download: the movie's cat_title from the intent, or
     * the series category title stored in Videocat after loading.
     */
    private String getCatForPlay() {
        return isMov ? cat_title : Videocat;
    }

    /**
     * For series, back shows an interstitial first. The callback then disables itself and
     * dispatches back again so the default back runs; without setEnabled(false) the second
     * dispatch would reach this callback again.
     */
    private void setupBackPressForSeries() {
        if (isMov) return;
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                try { adsHelper.showInterstitialExtra(Pro_VideoPlay.this); }
                catch (Exception e) { e.printStackTrace(); }
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    /**
     * Banner and native ads load for both modes; the interstitial loads only for series, where the
     * back callback shows it. Any ad failure is swallowed so the page still opens.
     */
    private void setupAds() {
        try {
            adsHelper = new GoogleAdsHelper();
            RelativeLayout app_admob = (RelativeLayout) findViewById(R.id.admob_layout);
            adsHelper.loadBanner(this, app_admob);
            GoogleAdsHelper.loadNativeAd(this, nativeContainer);
            if (!isMov) adsHelper.loadInterstitial(Pro_VideoPlay.this);
        } catch (Exception ignore) {}
    }

    /**
     * Turns the API response into server lists and fills arrayOfServers, VideoUrl, urlNum,
     * videoName, videodesc and VideoPlayId. It must run after servers_ok is loaded, since that
     * filters links, and after serverMethod is known, since it supplies the labels. A null or
     * blank response returns with nothing changed.
     */
    private void parseResultAndPopulate(String resultJson) {

        try {
            if (resultJson == null || resultJson.trim().isEmpty()) return;
            if (isMov && Constant.CATEGORY_ID == 2) {
                fab_down.setVisibility(View.GONE);
                sendCard.setVisibility(View.GONE);
            }
            JSONObject obj = new JSONObject(resultJson);
            ArrayList<ServerItem> mCurrentServerSet;
            mCurrentServerSet = new ArrayList<>();

            allEpisodesServers = new ArrayList<>();

            // An empty servers_ok splits into one empty entry, which parseEpisodeServers skips, so
            // no link passes.
            String[] arrOfFil = servers_ok.split(",");

            // The response comes in three shapes. With "current" there are previous, current and
            // next objects. With "HDvideo" there is an array of videos. Otherwise the object
            // itself is the single episode. allEpisodesServers then holds [previous, current,
            // next] for the first and third shapes; for "HDvideo" an empty previous, then one
            // entry per array element in array order, so the first (shown) video is the current
            // one at index 1, where the player reads it.
            if (obj.has("current")) {
                // optJSONObject gives null for a missing or non-object neighbour, and
                // parseEpisodeServers turns that into an empty list, so index positions stay
                // fixed.
                JSONObject previous = obj.optJSONObject("previous");
                JSONObject current = obj.optJSONObject("current");
                JSONObject next = obj.optJSONObject("next");

                ArrayList<ServerItem> prevServers = parseEpisodeServers(previous, arrOfFil);
                ArrayList<ServerItem> currentServers = parseEpisodeServers(current, arrOfFil);
                ArrayList<ServerItem> nextServers = parseEpisodeServers(next, arrOfFil);
                mCurrentServerSet = currentServers;

                allEpisodesServers.add(prevServers);
                allEpisodesServers.add(currentServers);
                allEpisodesServers.add(nextServers);

                // An empty current object shows the no-links alert and returns before sorting, so
                // the list stays as it was.
                if (current != null && current.length() > 0) {
                    videoName = current.optString("video_title", "");
                    videodesc = current.optString("video_description", "");
                    VideoPlayId = current.optString("video_id", "");
                    arrayOfServers.clear();
                    VideoUrl.clear();

                    // نضيف سيرفرات الحلقة الحالية فقط للقائمة (بالنسبة لأول فتح)
                    for (int j = 0, size = currentServers.size(); j < size; j++) {
                        itemServers = (currentServers.get(j));
                        arrayOfServers.add(itemServers);
                        try { VideoUrl.add(itemServers.getUrl()); } catch (Exception e) {}
                    }

                } else {
                    showNoLinksMessage();
                    return;
                }
            }
            else {
                // The first video is parsed twice, once in the loop and again as the shown set, so
                // mCurrentServerSet is a separate list from allEpisodesServers' entry.
                if (obj.has("HDvideo")) {
                    JSONArray videosArray = obj.getJSONArray("HDvideo");
                    allEpisodesServers.add(new ArrayList<>());
                    for (int i = 0; i < videosArray.length(); i++) {
                        JSONObject videoObj = videosArray.getJSONObject(i);
                        ArrayList<ServerItem> episodeServers = parseEpisodeServers(videoObj, arrOfFil);
                        allEpisodesServers.add(episodeServers);
                    }

                    if (videosArray.length() > 0) {
                        JSONObject firstVideo = videosArray.getJSONObject(0);
                        mCurrentServerSet = parseEpisodeServers(firstVideo, arrOfFil);
                        videoName = firstVideo.optString("video_title", "");
                        videodesc = firstVideo.optString("video_description", "");
                        VideoPlayId = firstVideo.optString("video_id", "");
                        arrayOfServers.clear();
                        VideoUrl.clear();

                        for (int j = 0; j < mCurrentServerSet.size(); j++) {
                            itemServers = (mCurrentServerSet.get(j));
                            arrayOfServers.add(itemServers);
                            try {
                                VideoUrl.add(itemServers.getUrl());
                            } catch (Exception Ignore){

                            }
                        }
                    } else {
                        // An empty HDvideo array returns quietly, with no alert.
                        return;
                    }

                } else {
                    ArrayList<ServerItem> prevEpisodeServers = new ArrayList<>();
                    ArrayList<ServerItem> currentEpisodeServers = parseEpisodeServers(obj, arrOfFil);
                    ArrayList<ServerItem> nextEpisodeServers = new ArrayList<>();
                    mCurrentServerSet = currentEpisodeServers;

                    allEpisodesServers.add(prevEpisodeServers);
                    allEpisodesServers.add(currentEpisodeServers);
                    allEpisodesServers.add(nextEpisodeServers);
                    videoName = obj.optString("video_title", "");
                    videodesc = obj.optString("video_description", "");
                    VideoPlayId = obj.optString("video_id", "");
                    arrayOfServers.clear();
                    VideoUrl.clear();
                    // A plain object counts as the current episode, with empty neighbours on both
                    // sides.
                    for (int i = 0; i < currentEpisodeServers.size(); i++) {
                        itemServers = currentEpisodeServers.get(i);
                        arrayOfServers.add(itemServers);
                        try { VideoUrl.add(itemServers.getUrl()); } catch (Exception e) {}
                    }
                }
            }
            // Links are re-read after sorting, so VideoUrl matches the ranked order the user sees
            // and VideoUrl.get(0) is the top server.
            urlNum = VideoUrl.size();

            sortServersBySmartScore(arrayOfServers);
            // The smart-sort notice is updated here only for responses that have a "current"
            // object.
            if (obj.has("current")) updateSmartSortNoteVisibility();
            VideoUrl.clear();
            for (ServerItem server : arrayOfServers) {
                VideoUrl.add(server.getUrl());
            }
            urlNum = VideoUrl.size();
            // Checked against the current episode's parsed set; if no link passed the filters, the
            // user is told none work.
            if (mCurrentServerSet.isEmpty()) {
                showNoLinksMessage();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // دالة لتحليل سيرفرات الحلقة
    private ArrayList<ServerItem> parseEpisodeServers(JSONObject episodeObj, String[] arrOfFil) {
        // Reads the keys video_url_1 to video_url_30 in order and ignores any higher numbers. A
        // link is kept if it contains "http" and any non-empty entry of the allowed list, and it
        // is added once at most because of the break. Labels count kept links only: if _1 and _3
        // pass but _2 does not, they are numbered 1 and 2. A null or empty object gives an empty
        // list.
        ArrayList<ServerItem> servers = new ArrayList<>();

        if (episodeObj == null || episodeObj.length() == 0) {
            return servers;
        }

        try {
            int numF = 1;
            for (int i = 1; i <= 30; i++) {
                String key = ("video_url_" + i);
                if (episodeObj.has(key)) {
                    String video_url = episodeObj.optString(key, "");
                    if (video_url != null && video_url.contains("http")) {
                        for (String s : arrOfFil) {
                            s = s.trim();
                            if (!s.isEmpty() && video_url.contains(s)) {
                                String name = "سرفر " + (numF);
                                servers.add(resultJson(serverMethod, video_url, name));
                                numF++;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return servers;
    }

    /**
     * Fetches the API text off the main thread and shows the progress bar while it runs.
     */
    private class MyTask1 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread; JsonUtils returns the body as a string.
            return JsonUtils.getJSONString(params[0]);
        }

        @SuppressLint("RestrictedApi")
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. A non-empty result is stored and starts the server-list load;
            // an empty or null one shows a connection toast and nothing else loads.
            super.onPostExecute(result);
            pBar.setVisibility(View.GONE);
            if (result != null && result.length() != 0) {
                resultJson = result;
                getServersOK();
            } else showToast("هناك مشكلة بجودة اتصالك بالانترنيت يرجى التأكد من جودة اتصالك");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Long toast used for the connection error.
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Turns the network country ISO code into a country name in the default locale, for example
     * "iq" into "Iraq" on an English device. It returns "" when the code is unavailable or
     * telephony access throws.
     */
    public String getLocal() {
        String country = "";
        try {
            TelephonyManager tm = (TelephonyManager) this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = tm.getNetworkCountryIso();
            if (countryCode != null) country = new Locale("", countryCode).getDisplayCountry();
        } catch (Exception ignore) {}
        return country;
    }

    /**
     * True only when both the server's vpn text and the device country name are non-empty and the
     * name appears inside the vpn text. Example: vpn "Iraq,Syria" with local "Iraq" gives true.
     */
    public boolean isDialogVpn(String server_url) {
        if (server_url == null || server_url.isEmpty()) return false;
        String local = getLocal();
        if (local.isEmpty()) return false;
        return server_url.contains(local);
    }

    /**
     * Non-cancelable alert saying no working links exist for this item.
     */
    public void showNoLinksMessage() {
        alert.showAlert(this, "هناك مشكلة", "لا يوجد روابط تعمل لهذا الملف سيتم تحديث الروابط بأقرب وقت", Boolean.FALSE);
    }

    /**
     * Warns that the server may be blocked here. The positive button still runs the chosen play or
     * download using Videocat, the neutral button only closes, and the negative button opens a
     * store page. Movies use the dark dialog theme.
     */
    public void ShowDialogVpn(String video_url, String Method) {
        if (isMov)
            alertDialog = new AlertDialog.Builder(this, R.style.AppTheme_Dark_Dialog).create();
        else
            alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("بحاجة vpn");
        alertDialog.setCancelable(true);
        alertDialog.setMessage("قد يكون هذا السرفر محظور في بلدك فهو قد يحتاج تشغيل تطبيق vpn ليعمل لديك .. أو قم بتجربة سرفرات أخرى");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "تشغيل بأي  حال", (dialog, which) -> {
            if ("play".equals(Method)) playCommend(video_url, VideoPlayId, Videoeps, Videocat);
            else downCommend(video_url, Videoeps, Videocat);
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "تجربة سرفرات أخرى", (dialog, which) -> {
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "تحميل تطبيق vpn", (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.free.vpn.super.hotspot.open"));
            startActivity(intent);
        });
        alertDialog.show();
    }

    /**
     * Attached only after loading, so the dialog reads the loaded video name.
     */
    private void wireSendProblemButton() {
        sendButton.setOnClickListener(v -> showVideoProblemDialog());
    }

    /**
     * Fills the title and category label after parsing; reels series use a smaller 20sp title, and
     * any view lookup error is ignored.
     */
    private void populateTitleAndCategory() {
        try {
            TextView catTitle = (TextView) findViewById(R.id.text_category);
            titleText.setText(videoName);
            // إذا كان قسم ريلز
            if (!isMov && section != null && section.contains("reels"))
                titleText.setTextSize(20);
            // videoCatName was never assigned, so the label stayed empty: it is the category the
            // play and download requests name (the movie's cat_title, else the series title).
            videoCatName = getCatForPlay();
            catTitle.setText(videoCatName == null ? "" : videoCatName);
        } catch (Exception ignored) {}
    }

    /**
     * "0" from the API means no description. Series reels get a fixed reels message and others the
     * default notes. Real text is rendered as HTML for movies, using the legacy mode on API 24 and
     * above, and shown as plain text for series.
     */
    private void populateDescription() {
            TextView descrption = (TextView) findViewById(R.id.text_desc);
            if ("0".equals(videodesc)) {

                if (!isMov) {
                    // إذا كان قسم ريلز حط رسالة خاصة بالريلز
                    if (section != null && section.contains("reels")) {
                        descrption.setText("نتمنى لكم مشاهدة ممتعة لأجمل الريلزات والستوريات والحالات\nحملوها الآن وشاركوها مع أصدقاءكم");
                        return;
                    }
                }

                descrption.setText(getDefaultDescription());
            } else {
                if (isMov) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        descrption.setText(Html.fromHtml(videodesc, Html.FROM_HTML_MODE_LEGACY));
                    else
                        descrption.setText(Html.fromHtml(videodesc));
                } else descrption.setText(videodesc);
            }
    }

    /**
     * Default notes describing the smart server ordering and playback tips, shown when the API
     * gives no description.
     */
    private String getDefaultDescription() {
        return "نتمنى لكم مشاهدة ممتعة." +
                "\nملاحظات هامة:" +
                "\n• قمنا بإضافة نظام ذكي للسرفرات، يتعلّم مع الوقت ما هي أكثر السرفرات كفاءة لديك، ثم يقوم بترتيبها في البداية لتصل إلى أفضل تشغيل بشكل أسرع." +
                "\n• داخل المشغل توجد تنقلات ذكية بين السرفرات والحلقات، تساعدك على اختيار الخيارات الأفضل تلقائياً قدر الإمكان." +
                "\n• قد تختلف جودة السرفرات عن بعضها، وقد يحتوي السرفر الواحد على أكثر من جودة. يمكنك معرفة الجودة داخل المشغل واختيار الأنسب لك." +
                "\n• إذا لم يعمل الفيديو فوراً، يرجى الانتظار قليلاً. وفي حال حدوث تقطيع، أوقف الفيديو مؤقتاً حتى يتم تحميل جزء كافٍ ثم تابع المشاهدة." +
                "\n• إذا توقفت جميع السرفرات التي كانت تعمل لديك بشكل مفاجئ، أعد تشغيل الجهاز ثم جرّب مرة أخرى.";
    }

    /**
     * Builds the report dialog in code. Movies use codes 101-109 and series 201-210, and
     * VideoProblem.toString gives the spinner text. Send gets its listener in the show listener,
     * because dialog buttons exist only after show; the selected problem is then mailed and the
     * dialog is dismissed.
     */
    private void showVideoProblemDialog() {

        // Refreshes the names the email uses, in case they changed since loading.
        Videoeps = videoName;
        Videocat = Constant.CATEGORY_TITLE;

        String type = isMov ? "قسم الأفلام" : "مسلسل";

        ArrayList<VideoProblem> problems = new ArrayList<>();

        if (isMov) {
            problems.add(new VideoProblem(101, "الفيلم بدون ترجمة"));
            problems.add(new VideoProblem(102, "الفيلم الموجود لغير فيلم"));
            problems.add(new VideoProblem(103, "مشكلة بالصوت"));
            problems.add(new VideoProblem(104, "الفيلم غير كامل"));
            problems.add(new VideoProblem(105, "جودة الفيلم سيئة"));
            problems.add(new VideoProblem(106, "لا يوجد سيرفرات مشاهدة تعمل"));
            problems.add(new VideoProblem(107, "لا يوجد سيرفرات تحميل تعمل"));
            problems.add(new VideoProblem(108, "مشكلة في الترجمة"));
            problems.add(new VideoProblem(109, "يوجد اعلان الفيلم فقط"));
        } else {
            problems.add(new VideoProblem(201, "هذه الحلقة مكررة"));
            problems.add(new VideoProblem(202, "خطأ بترتيب الحلقات"));
            problems.add(new VideoProblem(203, "الحلقة من مسلسل آخر"));
            problems.add(new VideoProblem(204, "مشكلة صوت في الحلقة"));
            problems.add(new VideoProblem(205, "يوجد اعلان الحلقة فقط"));
            problems.add(new VideoProblem(206, "الحلقة غير كاملة"));
            problems.add(new VideoProblem(207, "لا يوجد سيرفرات مشاهدة تعمل"));
            problems.add(new VideoProblem(208, "لا يوجد سيرفرات تحميل تعمل"));
            problems.add(new VideoProblem(209, "مشكلة في جودة الحلقة"));
            problems.add(new VideoProblem(210, "الصوت غير متزامن مع الصورة"));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dark_Dialog);

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(dp(20), dp(18), dp(20), dp(10));
        container.setBackgroundColor(getColor(R.color.colorPrimaryDark));

        TextView title = new TextView(this);
        title.setText("أخبرنا بمشكلة الفيديو");
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(null, Typeface.BOLD);

        TextView subtitle = new TextView(this);
        subtitle.setText("اختر نوع المشكلة حتى نستطيع حلها بشكل أسرع");
        subtitle.setTextColor(Color.parseColor("#E7B6E8"));
        subtitle.setTextSize(14);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setPadding(0, dp(8), 0, dp(14));

        Spinner spinner = new Spinner(this);

        // Anonymous adapter subclass that only restyles rows: the dropdown rows are right-aligned
        // white on the primary colour, and the closed spinner is centred white text.
        ArrayAdapter<VideoProblem> adapter = new ArrayAdapter<VideoProblem>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                problems
        ) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                int p = dp(12);
                view.setTextColor(Color.WHITE);
                view.setTextSize(14);
                view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                view.setPadding(p, p, p, p);
                view.setBackgroundColor(getColor(R.color.colorPrimary));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(Color.WHITE);
                view.setTextSize(15);
                view.setGravity(Gravity.CENTER);
                return view;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        TextView videoInfo = new TextView(this);
        videoInfo.setText(
                "الفيديو: " + Videoeps +
                        "\nالقسم: " + Videocat
        );
        videoInfo.setTextColor(Color.parseColor("#D9A6DA"));
        videoInfo.setTextSize(13);
        videoInfo.setGravity(Gravity.RIGHT);
        videoInfo.setPadding(0, dp(14), 0, 0);

        container.addView(title);
        container.addView(subtitle);
        container.addView(spinner);
        container.addView(videoInfo);

        builder.setView(container);
        builder.setPositiveButton("إرسال", null);
        builder.setNegativeButton("إلغاء", null);

        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(d -> {
            Button send = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            send.setTextColor(Color.parseColor("#F062D8"));
            cancel.setTextColor(Color.parseColor("#BDBDBD"));

            send.setOnClickListener(v -> {
                VideoProblem selectedProblem = (VideoProblem) spinner.getSelectedItem();
                sendVideoProblemEmail(selectedProblem, type);
                dialog.dismiss();
            });
        });

        dialog.show();
    }

    //============= دالة لتحليل رابط السيرفر فقط وإن كان الرابط خاطئ أو لا يعطي نتائج نرجع نصاً فارغاً؛
    private String extractHostnameSafe(String url) {
        // Host key used to look up scores; an empty or failing URL gives "", which normally
        // matches no stored score.
        if (url == null || url.isEmpty()) return "";
        try {
            return NewManager.extractServerName(url);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Ranks servers by stored smart score, highest first, giving unknown hosts a neutral 50.
     * Collections.sort is stable, so equal scores keep their JSON order. It then marks the top
     * host as trusted only if every threshold below holds. Lists with fewer than two servers are
     * left unchanged, and score or sort errors are swallowed.
     */
    private void sortServersBySmartScore(List<ServerItem> servers) {
        if (servers == null || servers.size() <= 1) return;

        try {
            ServerScoreDb db = ServerScoreDb.getInstance(this);
            Map<String, ServerScoreDb.ServerScore> scoreMap = db.getAllScoresMap();

            // Host names are worked out again on every comparison; scoreMap is read once before
            // sorting.
            Collections.sort(servers, (s1, s2) -> {
                String host1 = extractHostnameSafe(s1.getUrl());
                String host2 = extractHostnameSafe(s2.getUrl());

                double score1 = scoreMap.containsKey(host1) ? scoreMap.get(host1).computeSmartScore() : 50.0;
                double score2 = scoreMap.containsKey(host2) ? scoreMap.get(host2).computeSmartScore() : 50.0;

                return Double.compare(score2, score1);
            });

            bestTrustedServerHost = "";
            hasTrustedBestServer = false;

            // The trust flags are cleared before this check, so a previous result never carries
            // over to a new list.
            if (servers.size() >= 2) {
                ServerItem first = servers.get(0);
                ServerItem second = servers.get(1);

                String firstHost = extractHostnameSafe(first.getUrl());
                String secondHost = extractHostnameSafe(second.getUrl());

                ServerScoreDb.ServerScore firstScore = scoreMap.get(firstHost);
                ServerScoreDb.ServerScore secondScore = scoreMap.get(secondHost);

                if (firstScore != null) {
                    double firstSmartScore = firstScore.computeSmartScore();
                    double secondSmartScore = secondScore != null ? secondScore.computeSmartScore() : 50.0;

                    int successCount = firstScore.getSuccessCount();
                    int failureCount = firstScore.getFailureCount();
                    int totalRatings = successCount + failureCount;

                    // Example: 7 successes and 1 failure give 8 ratings and an 87.5% rate. With a
                    // top score of 82 against a runner-up of 65, the gap is 17, so the top host is
                    // trusted. A 9-point gap, or only 4 successes, would leave it untrusted.
                    boolean hasEnoughRatings = totalRatings >= 8;
                    boolean hasEnoughSuccesses = successCount >= 5;
                    boolean hasHighSmartScore = firstSmartScore >= 70.0;

                    // Zero ratings give a 0% rate instead of dividing by zero.
                    double successRate = totalRatings > 0
                            ? (successCount * 100.0) / totalRatings
                            : 0.0;

                    boolean hasHighSuccessRate = successRate >= 70.0;
                    boolean hasStrongGap = (firstSmartScore - secondSmartScore) >= 12.0;

                    if (hasEnoughRatings
                            && hasEnoughSuccesses
                            && hasHighSmartScore
                            && hasHighSuccessRate
                            && hasStrongGap) {
                        bestTrustedServerHost = firstHost;
                        hasTrustedBestServer = true;
                    }
                }
            }

        } catch (Exception e) {
            // Ignore score loading/sorting errors to keep original behavior stable.
        }
    }

    /**
     * Shows the notice if any listed server's host has a stored score. It stops at the first
     * match, and any error hides the notice.
     */
    private void updateSmartSortNoteVisibility() {
        try {
            ServerScoreDb db = ServerScoreDb.getInstance(this);
            Map<String, ServerScoreDb.ServerScore> scoreMap = db.getAllScoresMap();

            if (scoreMap != null && !scoreMap.isEmpty()
                    && arrayOfServers != null && !arrayOfServers.isEmpty()) {
                for (ServerItem server : arrayOfServers) {
                    if (server != null && server.getUrl() != null) {
                        String host = extractHostnameSafe(server.getUrl());
                        if (host != null && !host.isEmpty() && scoreMap.containsKey(host)) {
                            hasScoreForCurrentServers = true;
                            break;
                        }
                    }
                }
            }
            // لنظهر التنبيه حسب حالة  hasScoreForCurrentServers ؛
            note.setVisibility(hasScoreForCurrentServers ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            note.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the report through an ACTION_SEND text chooser. The subject carries the problem code
     * and video name, plus the category for series, and the body repeats the title, code, category
     * and item type.
     */
    private void sendVideoProblemEmail(VideoProblem problem, String type) {

        String code = String.valueOf(problem.code);

        String subject;
        if (isMov)
            subject = "[مشكلة فيلم #" + code + "] " + Videoeps;
        else
            subject = "[مشكلة مسلسل #" + code + "] " + Videoeps + " - " + Videocat;

        String body =
                "نوع المشكلة: " + problem.title + "\n" +
                        "رقم المشكلة: " + code + "\n\n" +
                        "اسم الفيديو: " + Videoeps + "\n" +
                        "القسم: " + Videocat + "\n" +
                        "النوع: " + type + "\n\n" +
                        "تفاصيل الرسالة:\n" +
                        "هناك مشكلة في تشغيل الملف: " + Videoeps + "\n" +
                        "المشكلة المحددة: " + problem.title + "\n\n" +
                        "من اصدار التطبيق: 7.1 - Mob" + "\n\n" +
                        "يرجى مراجعة المشكلة وحلها بأقرب وقت، وشكراً.";

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        startActivity(Intent.createChooser(intent, "إرسال مشكلة الفيديو"));
    }

    /**
     * Same dp-to-pixel conversion as dpToPx, used by the report dialog.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * One report choice; the code goes into the email subject, and toString gives the spinner row
     * text such as "101 - ...".
     */
    private static class VideoProblem {
        int code;
        String title;

        VideoProblem(int code, String title) {
            this.code = code;
            this.title = title;
        }

        @Override
        public String toString() {
            return code + " - " + title;
        }
    }

    /**
     * A new adapter is built on each call with the current trusted host and mode, so a mode switch
     * changes how rows are drawn; adapter errors are swallowed.
     */
    public void setAdapterToListview(boolean isPlayMode) {
        objAdapter = new ServersAdapter(this, R.layout.servers_lsv_item, arrayOfServers,
                                                            bestTrustedServerHost, hasTrustedBestServer, isPlayMode);
        try {
            listView.setAdapter(objAdapter);
        } catch (Exception e) { e.toString(); }
    }

    /**
     * Sends play to the movie or series path.
     */
    public void playCommend(String play_url, String path, String play_eps, String playCat) {
        if (isMov) {
            playCommendMov(play_url, path, play_eps, playCat);
        } else {
            playCommendSeries(play_url, path, play_eps, playCat);
        }
    }

    /**
     * Sends download to the movie or series path.
     */
    public void downCommend(String down_url, String down_eps, String downCat) {
        if (isMov) {
            downCommendMov(down_url, down_eps, downCat);
        } else {
            downCommendSeries(down_url, down_eps, downCat);
        }
    }

    // ========================================
    // PLAY COMMAND - MOVIES
    // ========================================

    private void playCommendMov(String play_url, String path, String play_eps, String playCat) {
        // The path argument is the video id. Ids without "00", for example "123", stop here; with
        // LOCK_ON they are first passed to intent_to_other with the "bPlay" key. An id such as
        // "1002" goes on.
        if (!path.contains("00")) {
            if (Constant.LOCK_ON) {
                JsonUtils.intent_to_other(Pro_VideoPlay.this, path, play_eps, playCat, serverMethod, decode, "bPlay");
            }
            return;
        }

        if (!play_url.contains("http")) {
            alert.showAlert(Pro_VideoPlay.this,
                    "هناك مشكلة بتشغيل هذه الحلقة",
                    "هذا الرابط لا يعمل أو لا يتوفر نهائياً روابط لهذه الحلقة يرجى ابلاغنا بذلك لنحل المشكلة", false);
        } else {
            // Links marked "?myads" open in an external viewer instead of a player.
            if (play_url.contains("?myads")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(play_url)));
            } else {
                // PDF Viewer
                if ("P".equals(target_int)) {
                    // "P" items open in the PDF viewer, routed through intent_to_other when
                    // LOCK_ON is set.
                    if (Constant.LOCK_ON) {
                        JsonUtils.intent_to_other(Pro_VideoPlay.this, play_url, play_eps, playCat, serverMethod, decode, "PdfViewer");
                    } else {
                        Intent i_p = new Intent(Pro_VideoPlay.this, PdfViewer.class);
                        i_p.putExtra("id", play_url);
                        i_p.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i_p);
                    }
                    return;
                }

                // Player عادي
                Constant.CHOICE = 1;
                if (Constant.LOCK_ON) {
                    JsonUtils.intent_to_other(Pro_VideoPlay.this, play_url, play_eps, playCat, serverMethod, decode, "Pro_PlayerActivity");
                } else {
                    // Movies pass vid_id_value as vid_id, not position.
                    Intent i_r = buildNewPlayerIntent(play_url, Pro_PlayerActivity.class, allEpisodesServers, play_eps, playCat, vid_id_value);
                    i_r.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(i_r);
                }
            }
        }
    }

    // ========================================
    // PLAY COMMAND - SERIES
    // ========================================

    private void playCommendSeries(String play_url, String path, String play_eps, String playCat) {
        // Series ids without "00" are ignored with no message.
        if (!path.contains("00")) return;

        // Pro_PlayerActivity
        if ("Y".equals(target_int)) {
            // The "Y" and "Z" modes choose their player before the link is checked for "http", so
            // any link string reaches them.
            launchAltPlayer(Pro_PlayerActivity.class, play_url, play_eps, playCat,
                    true, "Pro_PlayerActivity");
            return;
        }

        // Z_PlayerActivity
        if ("Z".equals(target_int)) {
            launchAltPlayer(Z_PlayerActivity.class, play_url, play_eps, playCat,
                    true, "Z_PlayerActivity");
            return;
        }

        if (!play_url.contains("http")) {
            alert.showAlert(Pro_VideoPlay.this,
                    "هناك مشكلة بتشغيل هذه الحلقة",
                    "هذا الرابط لا يعمل أو لا يتوفر نهائياً روابط لهذه الحلقة يرجى ابلاغنا بذلك لنحل المشكلة", false);
            return;
        }

        // الكشف عن .mp3
        if (play_url.contains(".mp3")) {
            // Audio links go to the Z player in forced portrait.
            launchAltPlayer(Z_PlayerActivity.class, play_url, play_eps, playCat,
                    true, "Z_PlayerActivity");
            return;
        }

        if (play_url.contains("?myads")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(play_url)));
            return;
        }

        // روابط مقسمة بـ #$
        if (play_url.contains("#$")) {
            // A link holding "#$" is two parts, and the user picks which to play.
            showTwoPartsDialog(play_url, play_eps, playCat, false);
            return;
        }

        // Pro_PlayerActivity افتراضي
        Constant.CHOICE = 1;
        // The default series player gets position as vid_id and the full episode server lists.
        if (Constant.LOCK_ON) {
            JsonUtils.intent_to_other(Pro_VideoPlay.this, play_url, play_eps, playCat, serverMethod, decode, "Pro_PlayerActivity");
        } else {
            Intent intent = buildNewPlayerIntent(play_url, Pro_PlayerActivity.class, allEpisodesServers, play_eps, playCat, position);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    // ========================================
    // DOWNLOAD COMMAND - MOVIES
    // ========================================

    private void downCommendMov(String down_url, String down_eps, String downCat) {

        // Movie download has no video-id gate; only a link without "http" is rejected.
        if (!down_url.contains("http")) {
            alert.showAlert(Pro_VideoPlay.this,
                    "هناك مشكلة", "هذا الرابط لا يعمل أو لا يتوفر نهائياً روابط لهذه الحلقة يرجى ابلاغنا بذلك لنحل المشكلة", false);
            return;
        }

        if (down_url.contains("?myads")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(down_url)));
            return;
        }

        Constant.CHOICE = 1;

        // With LOCK_ON the key is always "Download_newdirect", even for "P" items.
        if (Constant.LOCK_ON) {
            JsonUtils.intent_to_other(this, down_url, down_eps, downCat,
                    serverMethod, decode, "Download_newdirect");
            return;
        }

        // PDF يذهب لـ Download_direct
        Class<?> downloadClass;
        // PDF items download through Download_direct, all others through Download_newdirect.
        if ("P".equals(target_int)) {
            downloadClass = Download_direct.class;
        } else {
            downloadClass = Download_newdirect.class;
        }

        Intent i = buildDownloadIntent(downloadClass, down_url, down_eps, downCat);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    // ========================================
    // DOWNLOAD COMMAND - SERIES
    // ========================================

    private void downCommendSeries(String down_url, String down_eps, String downCat) {
        // Same checks as movie download, plus the two-part split for links holding "#$".
        if (!down_url.contains("http")) {
            alert.showAlert(Pro_VideoPlay.this,
                    "هناك مشكلة", "هذا الرابط لا يعمل أو لا يتوفر نهائياً روابط لهذه الحلقة يرجى ابلاغنا بذلك لنحل المشكلة", false);
            return;
        }

        if (down_url.contains("?myads")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(down_url)));
            return;
        }

        if (down_url.contains("#$")) {
            showTwoPartsDialog(down_url, down_eps, downCat, true);
            return;
        }

        Constant.CHOICE = 1;
        if (Constant.LOCK_ON) {
            JsonUtils.intent_to_other(Pro_VideoPlay.this, down_url, down_eps, downCat, serverMethod, decode, "Download_newdirect");
        } else {
            Intent i = buildDownloadIntent(Download_newdirect.class, down_url, down_eps, downCat);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }

    /**
     * Starts a given player with the basic extras and the portrait flag, or with LOCK_ON hands the
     * link and lockKey to intent_to_other; no episode list is passed.
     */
    private void launchAltPlayer(Class<?> playerClass, String url, String eps, String cat,
                                 boolean forcePortrait, String lockKey) {
        if (Constant.LOCK_ON) {
            JsonUtils.intent_to_other(this, url, eps, cat, serverMethod, decode, lockKey);
        } else {
            Intent i = new Intent(this, playerClass);
            i.putExtra("id", url);
            i.putExtra("eps", eps);
            i.putExtra("cat", cat);
            i.putExtra("serverMethod", serverMethod);
            i.putExtra("decode", decode);
            i.putExtra("force_portrait", forcePortrait);
            startActivity(i);
        }
    }

    /**
     * Splits a two-part link: part 1 ends at the first "#", part 2 starts after "#$". Example:
     * "A#$B" gives "A" and "B". A "#" that appears earlier in the link would cut part 1 there. The
     * positive button launches part 1 and the negative button part 2.
     */
    private void showTwoPartsDialog(String url, String eps, String cat, boolean isDownload) {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("اختار الجزء");
        alertDialog.setMessage(isDownload
                ? "هذا الفيديو مقسم الى جزئين قم بتحميل الجزء الذي تريد مشاهدته"
                : "هذا الفيديو مقسم الى جزئين قم يتشغيل الجزء الذي تريد مشاهدته");

        String part1 = url.substring(0, url.indexOf("#"));
        String part2 = url.substring(url.indexOf("#$") + 2);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "الجزء 1", (dialog, which) ->
                launchPart(part1, eps, cat, isDownload));

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "الجزء 2", (dialog, which) ->
                launchPart(part2, eps, cat, isDownload));

        alertDialog.show();
    }

    /**
     * Launches one chosen part: download through Download_newdirect, or play through
     * Pro_PlayerActivity with position and the episode lists. LOCK_ON routes both through
     * intent_to_other.
     */
    private void launchPart(String url, String eps, String cat, boolean isDownload) {
        Constant.CHOICE = 1;
        if (isDownload) {
            if (Constant.LOCK_ON) {
                JsonUtils.intent_to_other(this, url, eps, cat, serverMethod, decode,
                        "Download_newdirect");
            } else {
                startActivity(buildDownloadIntent(Download_newdirect.class, url, eps, cat));
            }
        } else {
            if (Constant.LOCK_ON) {
                JsonUtils.intent_to_other(this, url, eps, cat, serverMethod, decode,
                        "Pro_PlayerActivity");
            } else {
                Intent i = buildNewPlayerIntent(url, Pro_PlayerActivity.class,
                        allEpisodesServers, eps, cat, position);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
            }
        }
    }

    /**
     * Minimal extras for a download screen: the link, names and server method; decode is always
     * sent empty here.
     */
    private Intent buildDownloadIntent(Class<?> cls, String url, String eps, String cat) {
        Intent i = new Intent(this, cls);
        i.putExtra("id", url);
        i.putExtra("eps", eps);
        i.putExtra("cat", cat);
        i.putExtra("serverMethod", serverMethod);
        i.putExtra("decode", "");
        return i;
    }

    /**
     * Player intent carrying the link, ids, server data and neighbour-episode info, plus the
     * launch extras (type, num_int, ingo_key, section, target_int). The nested list goes through
     * putExtra's Serializable overload, so its ServerItems must be serializable for the launch to
     * work.
     */
    private Intent buildNewPlayerIntent(String play_url, Class<?> cls,
                                        ArrayList<ArrayList<ServerItem>> servers, String eps,
                                        String cat, int playPosition) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("id", play_url);
        intent.putExtra("vid_id", playPosition);
        intent.putExtra("eps", eps);
        intent.putExtra("cat", cat);
        intent.putExtra("cat_id", com.example.util.Constant.CATEGORY_ID);
        intent.putExtra("serverMethod", serverMethod);
        intent.putExtra("servers_ok", servers_ok);
        intent.putExtra("decode", decode);
        intent.putExtra("allEpisodesServers", servers);
        intent.putExtra("HAS_PREV_EPISODE", hasPrevEpisode);
        intent.putExtra("HAS_NEXT_EPISODE", hasNextEpisode);
        intent.putExtra("PREV_POSITION", prevPosition);
        intent.putExtra("PREV_VIDEO_NAME", prevVideoName);
        intent.putExtra("CURRENT_POSITION", position);
        intent.putExtra("CURRENT_VIDEO_NAME", videoName);
        intent.putExtra("NEXT_POSITION", nextPosition);
        intent.putExtra("NEXT_VIDEO_NAME", nextVideoName);
        intent.putExtra("isMov", isMov);
        intent.putExtra("type", type);
        intent.putExtra("num_int", num_int);
        intent.putExtra("ingo_key", ingo_key);
        intent.putExtra("section", section);
        intent.putExtra("target_int", target_int);
        return intent;
    }

    /**
     * Movies get the menu that has a favourite item at index 0, and FirstFav sets its icon once
     * menu_2 holds the menu; series get a menu with no favourite check.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        if (isMov) {
            inflater.inflate(R.menu.video_menu, menu);
            menu_2 = menu;
            FirstFav();
        } else {
            inflater.inflate(R.menu.video_menu2, menu);
            menu_2 = menu;
        }
        return super.onCreateOptionsMenu(menu);
    }

    //= = == المفضلة = = =
    // تفحص حالة المفضلة عند أول فتح لصفحة الفيلم
    public void FirstFav() {
        // The favourite key is CATEGORY_ID, "_", position, then main_link plus section; for
        // example category 4 and position 12 give "4_12" followed by that path. Lookup uses "4_12"
        // and the path, and the filled icon is shown only when the first match's key equals the
        // full key. Errors leave the icon unchanged.
        try {
            String vid = Constant.CATEGORY_ID + "_" + position + main_link + section;
            List data = db.findFavorites(Constant.CATEGORY_ID + "_" + position, main_link + section);
            if (data.size() == 0) {
                menu_2.getItem(0).setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_favourite));
            } else {
                FavoriteItem vid_data = (FavoriteItem) data.get(0);
                if (vid_data.getKey().equals(vid))
                    menu_2.getItem(0).setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_fav_hover));
            }
        } catch (Exception ignore) {
        }
    }

    // حذف الفيديو من المفضلة وتحديث الأيقونة
    public void RemoveFav() {
        // Deletes by the same composed key and resets the icon to the empty heart.
        try {
            vid = Constant.CATEGORY_ID + "_" + position + main_link + section;
            FavoriteItem categoryNewspaper = new FavoriteItem(vid);
            db.removeFavorite(categoryNewspaper);
            menu_2.getItem(0).setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_favourite));
        } catch (Exception ignore) {
        }
    }

    /**
     * Stores the key with the id, title, image names, path and launch data (type, num_int,
     * ingo_key), then shows the filled heart.
     */
    public void AddtoFav() {
        try {
            vid = Constant.CATEGORY_ID + "_" + position + main_link + section;
            FavoriteItem categoryNewspaper = new FavoriteItem(vid,
                    Constant.CATEGORY_ID + "_" + position, Constant.CATEGORY_TITLE,

                    video_thumbnail, vid_img_url, main_link + section, type, num_int, "1", ingo_key, "0");
            db.addFavorite(categoryNewspaper);
            menu_2.getItem(0).setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_fav_hover));
        } catch (Exception ignore) {
        }
    }

    // دالة المشاركة
    private void shareApp() {
        // Movies share the video name and series share the category title. The resolveActivity
        // check avoids an exception when no app can take plain text.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBody;
        if (isMov) {
            shareBody = " يمكنك مشاهدة  " + videoName + " شاهدها الآن من خلال تحميل تطبيق " +
                    getString(R.string.app_name) + " " + getString(R.string.share_text1) +
                    Constant.WEB_SITE + getString(R.string.share_text2) + Constant.FaceLINK;
        } else {
            shareBody = "يمكنك مشاهدة حلقات المسلسل " + Constant.CATEGORY_TITLE + " شاهدها الآن من خلال تحميل تطبيق " +
                    getString(R.string.app_name) + " " + getString(R.string.share_text1) +
                    Constant.WEB_SITE + getString(R.string.share_text2) + Constant.FaceLINK;
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        if (shareIntent.resolveActivity(getPackageManager()) != null) startActivity(shareIntent);
        else
            Toast.makeText(this, "لا يوجد تطبيق يمكنه مشاركة النصوص", Toast.LENGTH_SHORT).show();
    }

    /**
     * Home goes through onBackPressed, and so through the series back callback with its
     * interstitial. Share works in both modes. The favourite toggle acts for movies only, adding
     * when no match exists and removing when the first match's key is this item's.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.menu_share) {
            shareApp();
            return true;
        }

        if (!isMov) return super.onOptionsItemSelected(item);

        if (id == R.id.menu_fav) {
            try {
                vid = Constant.CATEGORY_ID + "_" + position + main_link + section;
                List data = db.findFavorites(Constant.CATEGORY_ID + "_" + position, main_link + section);
                if (data.size() == 0) {
                    AddtoFav();
                } else {
                    FavoriteItem vid_data = (FavoriteItem) data.get(0);
                    if (vid_data.getKey().equals(vid)) RemoveFav();
                }
            } catch (Exception ignore) {
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a ServerItem from a link. The label and URL are set first; name, quality, vpn,
     * download and nickname come from this host's object in the server-method text. If the host is
     * not found, substring gets -1 and throws, and every field stays blank. If any of the five
     * keys is missing, getString throws and all fields are blanked too.
     */
    public ServerItem resultJson(String jsonResult1, String SS_url, String SS_name) {
        String Key_str, try_str, serverName;
        ServerItem item = new ServerItem();

        item.setLabel(SS_name);
        item.setUrl(SS_url);
        try {
            serverName = NewManager.extractServerName(SS_url);
            Key_str = "\"" + serverName + "\"";
            String data6_serv, det_ser1, det_ser;
            data6_serv = Key_str;
            // The quoted host name is searched for in the raw server-method text. The scan starts
            // 20 characters before it (or at the start of the text when the name is nearer than
            // that), and the text from the first "{" after that point up to the
            // first "}" is taken as this server's object. So each object must be flat, with no
            // nested braces, and must open no more than 20 characters before its quoted name;
            // otherwise the next object along is read. Example: the name found at index 100 means
            // the scan starts at index 80.
            int keyIndex = jsonResult1.indexOf(data6_serv);
            // keyIndex below zero is passed through on purpose, so the substring throws and the
            // fallback path runs.
            det_ser1 = jsonResult1.substring(keyIndex < 0 ? keyIndex : Math.max(0, keyIndex - 20));
            det_ser = det_ser1.substring(det_ser1.indexOf("{"));
            try_str = det_ser.substring(0, det_ser.indexOf("}") + 1);
        } catch (Exception E) {
            item.setName("");
            item.setQuality("");
            item.setVpn("");
            item.setDownload("");
            item.setNickname("");
            return item;
        }
        try {
            JSONObject object = new JSONObject(try_str);
            String name = object.getString("name");
            String nikename = object.getString("nikename");
            String quality = object.getString("quality");
            String vpn = object.getString("vpn");
            String Download = object.getString("Download");
            item.setName(name);
            item.setQuality(quality);
            item.setVpn(vpn);
            item.setDownload(Download);
            // An empty nickname is replaced by a phonetic form of the host name.
            if (nikename.isEmpty()) {
                String transformedWord;
                transformedWord = PhoneticMapper.transformWord(serverName);
                item.setNickname(transformedWord);
            } else item.setNickname(nikename);
        } catch (JSONException e) {
            e.printStackTrace();
            item.setName("");
            item.setQuality("");
            item.setVpn("");
            item.setDownload("");
            item.setNickname("");
        } catch (Exception e) {
            clearServerItem(item);
        }
        return item;
    }


    /**
     * First server step after the fetch: it loads the allowed-server list. When the method text is
     * still needed it moves on to getServerMethod; otherwise it parses and fills the page right
     * away. Errors show the internet-error screen, and the page stays empty.
     */
    public void getServersOK() {
        NewManager.loadServers_ok(this, pBar, new NewManager.ServersCallback() {
            @Override
            public void onSuccess(String okServers) {
                servers_ok = okServers;
                if (hasServer) getServerMethod();
                else {
                    parseResultAndPopulate(resultJson);
                    // The names are set after parsing, because parsing is what sets videoName.
                    Videoeps = videoName;
                    Videocat = Constant.CATEGORY_TITLE;
                    populateTitleAndCategory();
                    applyModeSpecificFabsAfterLoad();
                    populateDescription();
                    loadImageIfMovie();
                    wireSendProblemButton();
                }
            }
            @Override
            public void onError(String error) {
                NewManager.showInternetError(Pro_VideoPlay.this);
            }
        }, fab, fab_down);
    }
    /**
     * Second server step: serverMethod must be set before parsing, since resultJson reads it for
     * every link. The fill steps then match getServersOK's.
     */
    public void getServerMethod() {
        NewManager.loadServers(this, pBar, new NewManager.ServersCallback() {
            @Override
            public void onSuccess(String method) {
                serverMethod = method;
                parseResultAndPopulate(resultJson);
                Videoeps = videoName;
                Videocat = Constant.CATEGORY_TITLE;
                populateTitleAndCategory();
                applyModeSpecificFabsAfterLoad();
                populateDescription();
                loadImageIfMovie();
                wireSendProblemButton();
            }
            @Override
            public void onError(String error) {
                NewManager.showInternetError(Pro_VideoPlay.this);
            }
        });
    }

    /**
     * Movie-only button changes that depend on target_int: "P" shows the read icon and hides
     * reporting, "L" hides download and reporting.
     */
    private void applyModeSpecificFabsAfterLoad() {
        if (!isMov) return;
        if ("P".equals(target_int)) {
            fab.setImageResource(R.drawable.ic_reed);
            sendCard.setVisibility(View.GONE);
        }
        if ("L".equals(target_int)) {
            fab_down.setVisibility(View.GONE);
            sendCard.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the full vid_img_url unless it is null, empty or the text "null". Otherwise it
     * builds main_link + section + "/images/" + thumbnail. The orientation check runs only for the
     * full URL.
     */
    private void loadImageIfMovie() {
        if (!isMov) return;
        catimage.setVisibility(View.VISIBLE);
        String url_image = main_link + section + "/images/" + video_thumbnail;
        if (vid_img_url != null && !vid_img_url.isEmpty() && !"null".equals(vid_img_url))
            try {
                checkImageOrientation(vid_img_url);
                ImageUtils.loadImageSmart(vid_img_url, catimage, R.drawable.image_vid);
            } catch (Exception ignore) {
            }
        else ImageUtils.loadImageSmart(url_image, catimage, R.drawable.image_vid);
    }

    /**
     * Loads the image a second time just to read its size, then sets the scale type: "P" items are
     * always cropped, portrait images are fit centred, and landscape ones are stretched to fill.
     */
    private void checkImageOrientation(String imageUrl) {
        try {
            Glide.with(this)
                    .load(imageUrl)
                    .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                int width = resource.getIntrinsicWidth();
                                int height = resource.getIntrinsicHeight();

                                // === لو "P" ← قص كامل دائمًا ===
                                if ("P".equals(target_int)) {
                                    catimage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    return;
                                }

                                // === أفقي/عمودي طبيعي ===
                                if (height > width) {
                                    catimage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                } else {
                                    catimage.setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                            }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {}
                    });
        } catch (Exception ignore) {}
    }

    // ========================================
    // SERVER INFO PARSING
    // ========================================

    private void clearServerItem(ServerItem item) {
        // Blanks every parsed field, for non-JSON errors in resultJson.
        item.setName("");
        item.setQuality("");
        item.setVpn("");
        item.setDownload("");
        item.setNickname("");
    }

}
