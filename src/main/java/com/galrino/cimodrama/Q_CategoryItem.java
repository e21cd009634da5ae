/*
 * Shows the videos of one category chosen on an earlier screen. The category position, base link,
 * image and other values come from the launching intent, and the position is copied into
 * AppConfig.categoryPosition. onCreate starts VideoListTask, whose result fills the videos list,
 * the parallel id and title arrays and the CheckableAdapter. When the intent carried no
 * "serverMethod", that task then chains ServerListTask, and DecodeUpdateTask if the stored decode
 * marker differs; these fill serverData and decodeKey. Tapping a row records it as watched in
 * prefs and opens Q_VideoPlay with those values, while the options menu toggles a
 * FavoritesDatabase entry keyed by position plus base link, filters the list by typed numbers and
 * fetches the category story.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.adapters.CheckableAdapter;
import prefs.PrefsHelper;
import database.FavoritesDatabase;
import database.VideoItem;
import models.FavouriteItem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Q_CategoryItem extends AppCompatActivity {
    /**
     * Marker read from the server data by parseDecodeUpdate and compared with the stored
     * "decodeupd" value to decide whether fresh decode text must be downloaded.
     */
    String decodeUpdate;
    /**
     * Server data handed on to Q_VideoPlay; taken from the intent's "serverMethod" extra or from
     * ServerListTask's processed response.
     */
    String serverData;
    String imageUrl;
    String catImageUrl;
    String catImageLink;
    /**
     * Favourite key built as category position followed by constantLink, e.g. position 7 and link
     * "base" give "7base".
     */
    String favouriteKey;
    public FavoritesDatabase favouriteDb;
    /**
     * Rows of the list, filled only by VideoListTask; the adapter and the row click handler both
     * index into it by row position.
     */
    List<FavouriteItem> videos;
    /**
     * Set in onCreateOptionsMenu; the favourite methods change the icon of its first item, and any
     * call made before the menu exists fails inside their try blocks.
     */
    private Menu optionsMenu;
    private FavouriteItem currentVideo;
    ListView videoList;
    ProgressBar progressBar;
    CheckableAdapter videoAdapter;
    ImageView catPic;
    AlertHelper networkDialog;
    private int displayMode;
    CollapsingToolbarLayout collapsingToolbar;
    /**
     * Per-video watched flags, stored under keys of the form constantLink - id - title.
     */
    SharedPreferences prefs;
    Toolbar toolbar;
    int videoNumber;
    TextView storyText;
    AdManager adHelper;
    /**
     * Decode value handed to Q_VideoPlay; comes from the intent, from the stored "decode"
     * preference, or from DecodeUpdateTask.
     */
    String decodeKey;
    String constantLink;
    /**
     * Category position from the intent's "POSITION" extra; also sent as the story request
     * parameter.
     */
    int position;
    String videoType;
    String ingoKey;
    Context context = this;
    String storyLine;
    /**
     * Id and title lists, copied into the two arrays below after each row is added in
     * VideoListTask.
     */
    ArrayList<String> videoIdList;
    String[] videoIds;
    ArrayList<String> videoTitleList;
    String[] videoTitles;
    DecodeUpdateTask decodeTask;
    /**
     * Preferences from PrefsHelper that cache the server list, its version, the decode marker and
     * the decode text.
     */
    SharedPreferences appPrefs;
    /**
     * True when the intent lacked "serverMethod", so server and decode data must be fetched once
     * the list has loaded.
     */
    boolean needsServerFetch;

    /**
     * Stores the current category as a favourite under the position-plus-link key together with
     * its title, images, type, number and ingo key, then shows a toast and switches the first menu
     * icon to the filled one. Any exception, including one from the insert, is swallowed, so the
     * toast and icon change appear only on success.
     */
    public void addFavourite() {
        try {
            String s = AppConfig.categoryPosition + "";
            favouriteKey = s + constantLink;
            VideoItem v = new VideoItem(favouriteKey, AppConfig.categoryPosition + "", AppConfig.selectedTitle, catImageUrl, catImageLink, constantLink, videoType, videoNumber, "1", ingoKey);
            favouriteDb.insert(v);
            Toast.makeText(
                    getApplicationContext(),
                    "تم الاضافة للمفضلة",
                    Toast.LENGTH_SHORT).show();
            optionsMenu.getItem(0).setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_fav_hover));
        } catch (Exception ignored) {

        }
    }

    /**
     * Sets the favourite icon from the database: no row for this position and link gives the empty
     * icon, and a first row whose key equals the computed key gives the filled icon; a first row
     * with another key leaves the icon unchanged.
     */
    public void updateFavouriteIcon() {
        try {
            String catId = AppConfig.categoryPosition + "";

            String favouriteKey = catId + constantLink;

            List<VideoItem> videos = favouriteDb.query(String.valueOf(catId), constantLink);
            if (videos.size() == 0) {


                optionsMenu.getItem(0).setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_favourate));
            } else {

                String favouriteKeyRead = videos.get(0).getKey();
                if (favouriteKeyRead.equals(favouriteKey)) {


                    // fav remove icon
                    optionsMenu.getItem(0).setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_fav_hover));
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Deletes the favourite identified only by its position-plus-link key, then shows a toast and
     * restores the empty icon; failures are swallowed without feedback.
     */
    public void removeFavourite() {
        try {
            String s = AppConfig.categoryPosition + "";
            favouriteKey = s + constantLink;
            VideoItem v = new VideoItem(favouriteKey);


            favouriteDb.delete(v);
            Toast.makeText(
                    getApplicationContext(),
                    "تم الحذف من المفضلة",
                    Toast.LENGTH_SHORT).show();

            optionsMenu.getItem(0).setIcon(AppCompatResources.getDrawable(context, R.drawable.ic_favourate));
        } catch (Exception ignored) {

        }
    }

    // Reads "upd_decode" from the JSON object found near the prefix; falls back to "1"
    public void parseDecodeUpdate(String input, String prefix) {
        // Slicing starts 20 characters before the prefix (or at the start of the text when the
        // prefix is nearer than that), then takes from the first "{" to the
        // first "}" inclusive, so the object holding upd_decode must have no nested braces. If
        // slicing throws, decodeUpdate becomes "1"; a JSONException leaves its previous value.
        try {
            int keyIndex = input.indexOf(prefix);
            // Example: a prefix at index 50 starts the slice at 30 and one at index 5 starts it at
            // 0; a missing prefix passes -1 to substring, which throws and sets decodeUpdate to
            // "1".
            input = input.substring(keyIndex < 0 ? keyIndex : Math.max(0, keyIndex - 20));
            input = input.substring(input.indexOf("{"));
            input = input.substring(0, input.indexOf("}") + 1);
            JSONObject jsonObject =  null;
            try {
                jsonObject = new JSONObject(input);

                decodeUpdate =  jsonObject.getString("upd_decode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            decodeUpdate =  "1";
        }
    }

    /**
     * Rebuilds the adapter over the shared videos list; the search listener checks this adapter
     * for null, since it exists only after the first list load finishes.
     */
    public void setupVideoAdapter() {
        videoAdapter = new CheckableAdapter(this, R.layout.latest_lsv_item, videos, displayMode);
        videoList.setAdapter(videoAdapter);
        videoList.requestFocus();
    }

    /**
     * Downloads the category's video list, turns its "HDvideo" array into rows and then starts the
     * server fetch when one is needed.
     */
    private class VideoListTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            String url = params[0];
            // Up to three loads are made, stopping at the first non-null, non-empty result; if all
            // three fail, the empty result is returned and handled in onPostExecute.
            String jsonData = AppLauncher.loadWithMirrorFallback(url);

            if (jsonData == null || jsonData.length() == 0) {

                jsonData = AppLauncher.loadWithMirrorFallback(url);
            }
            if (jsonData == null || jsonData.length() == 0) {

                jsonData = AppLauncher.loadWithMirrorFallback(url);
            }

            return jsonData;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // Progress is hidden and the list shown in every outcome, before the response is
            // checked.
            progressBar.setVisibility(View.INVISIBLE);
            videoList.setVisibility(View.VISIBLE);

            // An empty response shows the connection alert and leaves the list empty, with no
            // adapter and no server fetch.
            if (response == null || response.length() == 0) {
                try {
                    networkDialog.showAlert(Q_CategoryItem.this, "تأكد من جودة اتصالك بالانترنيت",
                            "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.FALSE);
                } catch (Exception ignored) {
                }
            } else {
                try {
                    JSONObject jObjP = new JSONObject(response);

                    // Rows come from the "HDvideo" array; each element must carry an integer "id"
                    // and a string "video_title", or parsing stops there.
                    JSONArray jArrayMnxt = jObjP.getJSONArray("HDvideo");

                    for (int i = 0; i < jArrayMnxt.length(); i++) {
                        JSONObject jsonObj = jArrayMnxt.getJSONObject(i);
                        FavouriteItem vid = new FavouriteItem();

                        // Watched key, e.g. link "base", id 12 and title "Ep 3" give "base - 12 -
                        // Ep 3"; the row click handler writes the same form, so a previously
                        // tapped video loads as watched.
                        String vidKey = constantLink + " - " + jsonObj.getInt("id") + " - " + jsonObj.getString("video_title");
                        if (prefs.getBoolean(vidKey, false)) {

                            vid.setId(jsonObj.getInt("id"));
                            vid.setTitle(jsonObj.getString("video_title"));
                            vid.setWatched(true);
                        } else {

                            vid.setId(jsonObj.getInt("id"));
                            vid.setTitle(jsonObj.getString("video_title"));
                            vid.setWatched(false);
                        }

                        videos.add(vid);
                    }
                } catch (JSONException e) {
                    // A parse error ends the loop; rows added before it stay, and the array
                    // building, adapter setup and server fetch below still run.
                    e.printStackTrace();

                }


                // Each pass appends one id and one title and copies the whole list into the arrays
                // again, so after n rows both arrays hold n entries in row order.
                for (int ui = 0; ui < videos.size(); ui++) {
                    currentVideo = videos.get(ui);
                    videoIdList.add(String.valueOf(currentVideo.getId()));
                    videoIds = videoIdList.toArray(videoIds);
                    videoTitleList.add(String.valueOf(currentVideo.getTitle()));
                    videoTitles = videoTitleList.toArray(videoTitles);
                }
                setupVideoAdapter();
                // Server data is fetched only after the list is built, sending the stored
                // "servers_uv" version as upd_cnt, or 0 when none is stored.
                if (needsServerFetch) {
                    if (!appPrefs.contains("servers_uv")) {

                        new ServerListTask().execute(Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=0");
                    } else {
                        String servers = appPrefs.getString("servers_uv", "0");

                        new ServerListTask().execute(Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=" + servers);
                    }
                }
            }
        }

        /**
         * Shows progress and takes the list out of the layout while loading.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the category story with the same three-attempt loading and shows it in the story
     * panel.
     */
    private class StoryLoadTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            String url = params[0];
            String jsonData = AppLauncher.loadWithMirrorFallback(url);

            if (jsonData == null || jsonData.length() == 0) {

                jsonData = AppLauncher.loadWithMirrorFallback(url);
            }
            if (jsonData == null || jsonData.length() == 0) {

                jsonData = AppLauncher.loadWithMirrorFallback(url);
            }

            return jsonData;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            progressBar.setVisibility(View.INVISIBLE);
            if (response == null || response.length() == 0) {
                try {
                    networkDialog.showAlert(Q_CategoryItem.this, "تأكد من جودة اتصالك بالانترنيت",
                            "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.FALSE);
                } catch (Exception ignored) {
                }
            } else {
                try {
                    JSONObject jObjP = new JSONObject(response);

                    JSONArray jArrayStory = jObjP.getJSONArray("HDvideo");


                    // Only the first element of "HDvideo" is read; an empty array throws
                    // JSONException, which is printed and leaves the panel unchanged.
                    JSONObject jObjcat = jArrayStory.getJSONObject(0);

                    storyLine = jObjcat.getString("story");
                    // A missing story, including the literal text "null", is replaced by a
                    // placeholder message under the same heading.
                    if (storyLine == null || storyLine.isEmpty() || storyLine.equals("null")) {
                        storyText.setText("قصة المسلسل :\n" + "سيتم ادراج قصة هذا المسلسل قريباً");
                    } else {
                        storyText.setText("قصة المسلسل :\n" + storyLine);
                    }
                    LinearLayout l = findViewById(R.id.storylayout);

                    // Each successful load toggles the panel: INVISIBLE (4) becomes VISIBLE and
                    // VISIBLE (0) becomes INVISIBLE, while a GONE panel stays as it is.
                    if (l.getVisibility() == 4) {
                        l.setVisibility(View.VISIBLE);
                    } else if (l.getVisibility() == 0) {
                        l.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the server list with a single load and no retries, then derives serverData and the
     * decode marker from it.
     */
    private class ServerListTask extends AsyncTask<String, String, String> {
        protected String doInBackground(String... params) {
            String url = params[0];
            String jsonData = AppLauncher.loadWithMirrorFallback(url);

            return jsonData;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A null, empty or literal "null" response shows the alert and leaves serverData and
            // decodeKey unchanged.
            if (response == null || response.isEmpty() || response.equals("null")) {
                progressBar.setVisibility(View.INVISIBLE);
                videoList.setVisibility(View.VISIBLE);
                try {
                    networkDialog.showAlert(Q_CategoryItem.this, "تأكد من جودة اتصالك بالانترنيت",
                            "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.FALSE);
                } catch (Exception ignored) {
                }
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                videoList.setVisibility(View.VISIBLE);
                if (!response.equals("")) {
                    // A reply shorter than six characters that contains "ok" is replaced by the
                    // cached "servers_save" text, or by "default value" when nothing is cached.
                    if (response.length() < 6 && response.contains("ok")) {
                        response = appPrefs.getString("servers_save", "default value");

                    } else if (response.contains("servers_ver")) {
                        try {
                            JSONObject jObjP = new JSONObject(response);
                            JSONArray jArraySerV = jObjP.getJSONArray("servers_ver");
                            JSONObject jObjSerV = jArraySerV.getJSONObject(0);
                            String version = jObjSerV.getString("servers1");

                            SharedPreferences.Editor editor = appPrefs.edit();
                            editor.putString("servers_save", response);
                            editor.putString("servers_uv", version);
                            editor.apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Whatever text the branches above leave becomes serverData, including a reply
                    // that matched neither branch.
                    serverData = response;
                    parseDecodeUpdate(serverData, "decode.com");
                    String decodeUpdatestored = appPrefs.getString("decodeupd", "default value");
                    String decodeUv = appPrefs.getString("decode", "default value");
                    // A decode marker that differs from the stored one starts DecodeUpdateTask;
                    // otherwise the stored decode text is reused directly.
                    if (!decodeUpdatestored.equals(decodeUpdate)) {

                        String decodeUrl = Main0Activity.baseUrl + "upd/newupd/decode.php";
                        decodeTask = new DecodeUpdateTask();
                        decodeTask.execute(decodeUrl);
                    } else {
                        decodeKey = decodeUv;
                    }
                }
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads the decode text with one load; a non-empty reply is stored with the marker current
     * at completion, so a later matching marker skips the download, while an empty reply leaves
     * decodeKey as it was.
     */
    private class DecodeUpdateTask extends AsyncTask<String, String, String> {
        protected String doInBackground(String... params) {
            String url = params[0];
            String jsonData = AppLauncher.loadWithMirrorFallback(url);

            return jsonData;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (response != null && response.length() != 0) {
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putString("decodeupd", decodeUpdate);
                editor.putString("decode", response);
                editor.apply();
                decodeKey = response;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_activity);

        networkDialog = new AlertHelper();
        // Ad setup failures are ignored so the screen still opens.
        try {
            adHelper = new AdManager();

            RelativeLayout adLayout = findViewById(R.id.admob_layout);
            adHelper.loadBanner(this, adLayout);
        } catch (Exception ignored) {
        }
        toolbar = findViewById(R.id.toolbar);


        // Watched flags live in the "cimodrama" preferences, kept apart from the server and decode
        // cache in appPrefs.
        favouriteDb = new FavoritesDatabase(this);
        prefs = getSharedPreferences("cimodrama", Context.MODE_PRIVATE);
        appPrefs = PrefsHelper.getPrefs(this);
        collapsingToolbar = findViewById(R.id.collapsing_toolbar_layout);
        Typeface tf1 = Typeface.createFromAsset(getAssets(), "promoter.ttf");
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        collapsingToolbar.setExpandedTitleTypeface(tf1);
        collapsingToolbar.setCollapsedTitleTypeface(tf1);
        toolbar.setTitle(AppConfig.selectedTitle);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        videoList = (ListView) findViewById(R.id.lsv_cat_item);
        videoList.setFocusable(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        needsServerFetch = false;
        Intent extras = getIntent();

        // The position is copied into AppConfig.categoryPosition before any request URL or
        // favourite key reads it; a missing extra gives 0.
        AppConfig.categoryPosition = position = extras.getIntExtra("POSITION", 0);

        constantLink = extras.getStringExtra("CONSTANT_LINK");
        catImageUrl = extras.getStringExtra("CAT_IMAGE_URL");
        catImageLink = extras.getStringExtra("CAT_IMAGE_Link");

        // When the caller already holds server and decode data they are reused, and no server
        // fetch follows the list load.
        if (extras.hasExtra("serverMethod")) {

            serverData = extras.getStringExtra("serverMethod");
            decodeKey = extras.getStringExtra("decode");
        } else {

            needsServerFetch = true;
        }
        videoType = extras.getStringExtra("type");
        videoNumber = extras.getIntExtra("num_int", 0);
        if (videoType.length() > videoNumber) {
            videoType.substring(videoNumber, videoNumber + 1);
        }
        // Any exception in this block is swallowed, leaving the chat button as the layout defines
        // it.
        try {
            ingoKey = extras.getStringExtra("ingo_key");
            final Button ingo_btn = (Button) findViewById(R.id.send_ingo);
            Typeface typeFace = Typeface.createFromAsset(getAssets(), "notosans.ttf");
            ingo_btn.setTypeface(typeFace);
            // The button pulses between full and 60% opacity over 700 ms, reversing forever.
            Animation startAnimation = new AlphaAnimation(1f, 0.6f);
            startAnimation.setDuration(700);
            startAnimation.setInterpolator(new LinearInterpolator());
            startAnimation.setRepeatCount(Animation.INFINITE);
            startAnimation.setRepeatMode(Animation.REVERSE);
            ingo_btn.startAnimation(startAnimation);


            boolean chat = AppConfig.chatEnabled;
            // The button appears only when chat is enabled and ingoKey is not "no"; its label uses
            // the text before "#", e.g. "Name#x" gives "Name", or the category title when there is
            // no "#".
            if (chat && !ingoKey.equals("no")) {

                String ingotitle;
                ingotitle = ingoKey.contains("#") ? ingoKey.substring(0, ingoKey.indexOf("#")) : AppConfig.selectedTitle;
                ingo_btn.setText("دردشة - شات حول " + ingotitle);
                ingo_btn.setVisibility(View.VISIBLE);
                ingo_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLauncher.openAppInStore(Q_CategoryItem.this, ingoKey);
                    }
                });
            } else {
                ingo_btn.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }

        storyText = (TextView) findViewById(R.id.text_story);
        imageUrl = constantLink + "/images/" + catImageUrl;

        catPic = (ImageView) findViewById(R.id.catpic);
        // An empty or "null" direct image link falls back to the image under constantLink/images/;
        // both paths share the same placeholder and error drawable.
        if (catImageLink == null || catImageLink.isEmpty() || catImageLink.equals("null") || catImageLink.equals("")) {
            Picasso.get()
                    .load(imageUrl)
                    .placeholder(R.drawable.image_vid)
                    .error(R.drawable.image_vid)
                    .into(catPic);
        } else {
            Picasso.get()
                    .load(catImageLink)
                    .placeholder(R.drawable.image_vid)
                    .error(R.drawable.image_vid)
                    .into(catPic);
        }
        String categoryname = toolbar.getTitle().toString();
        videos = new ArrayList<>();
        List<FavouriteItem> videos_local;


        videos_local = new ArrayList<>();

        videoIdList = new ArrayList<>();
        videoTitleList = new ArrayList<>();
        // Zero-length starting arrays; the toArray calls in VideoListTask replace them with larger
        // ones as rows arrive.
        videoIds = new String[videoIdList.size()];
        videoTitles = new String[videoTitleList.size()];

        new AppLauncher(getApplicationContext());
        // Connectivity is checked twice before giving up with the alert; the list request sends
        // the category position as cat_id.
        if (AppLauncher.isNetworkConnected(this)) {
            new VideoListTask().execute(constantLink + "/api2.php?cat_id=" + AppConfig.categoryPosition);
        } else {
            if (AppLauncher.isNetworkConnected(this)) {
                new VideoListTask().execute(constantLink + "/api2.php?cat_id=" + AppConfig.categoryPosition);
            } else {
                try {
                    networkDialog.showAlert(Q_CategoryItem.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.FALSE);
                } catch (Exception ignored) {
                }
            }
        }


        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped row watched both in memory and in prefs, so the list redraws
                // with it marked and later loads of this category keep the mark.
                currentVideo = videos.get(position);
                currentVideo.setWatched(true);
                videoAdapter.notifyDataSetChanged();
                int currentId = currentVideo.getId();
                String currentName = currentVideo.getTitle();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(constantLink + " - " + currentId + " - " + currentName, true);
                editor.apply();

                // Q_VideoPlay receives the video id and name, the base link, the decode and server
                // data held at tap time, the type, the ingo key, and num_int one above this
                // screen's value.
                Intent gestureIntent = new Intent(getApplicationContext(), Q_VideoPlay.class);
                gestureIntent.putExtra("POSITION", currentId);
                gestureIntent.putExtra("VIDEO_NAME", currentName);
                gestureIntent.putExtra("constantLink", constantLink);
                gestureIntent.putExtra("decode", decodeKey);
                gestureIntent.putExtra("serverMethod", serverData);
                gestureIntent.putExtra("type", videoType);
                gestureIntent.putExtra("ingo_key", ingoKey);
                gestureIntent.putExtra("num_int", videoNumber + 1);
                startActivity(gestureIntent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is stored before updateFavouriteIcon runs, because that method changes the
        // menu's first item.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_search_ser, menu);
        optionsMenu = menu;
        updateFavouriteIcon();
        // The story item is shown here, and each tap on it refetches the story and toggles the
        // panel.
        menu.findItem(R.id.story).setVisible(true);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        final MenuItem searchItem = menu.findItem(R.id.search);
        // The search box accepts numbers only.
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search and clears its text, which fires
                // onQueryTextChange with an empty query.
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // The list is filtered as the text changes, with the query lowercased in the default
            // locale.
            public boolean onQueryTextChange(String query) {
                String text = query;
                text = text.toLowerCase(Locale.getDefault());
                if (videoAdapter != null) {
                    videoAdapter.filter(text);
                }
                return false;
            }

            // Submitting adds nothing to the filtering done while typing.
            public boolean onQueryTextSubmit(String newText) {
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LinearLayout l = (LinearLayout) findViewById(R.id.storylayout);

        // Back first closes a visible story panel and returns false without finishing; the next
        // back finishes the activity. Other keys return false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (l.getVisibility() == View.VISIBLE) {
                l.setVisibility(View.INVISIBLE);
                return false;
            } else {
                finish();
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_fav:
                try {
                    // Toggles the favourite: no stored row adds it, a first row with the matching
                    // key removes it, and a first row with any other key does nothing.
                    String s = AppConfig.categoryPosition + "";
                    favouriteKey = s + constantLink;
                    List<VideoItem> videos = favouriteDb.query(String.valueOf(AppConfig.categoryPosition), constantLink);
                    if (videos.size() == 0) {
                        addFavourite();
                    } else {
                        String favouriteKeyRead = videos.get(0).getKey();
                        if (favouriteKeyRead.equals(favouriteKey)) {


                            removeFavourite();
                        }
                    }
                } catch (Exception ignored) {

                }
                break;
            case R.id.story:
                // The story request uses the position from the intent; connectivity is checked
                // twice before the alert is shown.
                if (AppLauncher.isNetworkConnected(this)) {
                    new StoryLoadTask().execute(constantLink + "/api2.php?story=" + position);
                } else {
                    if (AppLauncher.isNetworkConnected(this)) {
                        new StoryLoadTask().execute(constantLink + "/api2.php?story=" + position);
                    } else {
                        try {
                            networkDialog.showAlert(Q_CategoryItem.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.FALSE);
                        } catch (Exception ignored) {

                        }
                    }
                }
                break;

            default:
                // Other items go to the superclass, whose result is returned.
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }
}
