/*
 * Loads a list of items as JSON from a server path built from the base URL, the intent's dev_link
 * and cat_id, shows it with search filtering, and opens a different screen for a tapped item
 * depending on one character of the intent's type string. onCreate reads the intent, sets up the
 * toolbar, banner and an optional chat button, then runs VideoListTask. That task fills the shared
 * videos list and the parallel string lists, binds the adapter and starts ServerConfigTask.
 * ServerConfigTask stores server data, calls extractDecodeUpdate, and either reuses the saved
 * decode value or runs DecodeUpdateTask. serverData and decodeKey are forwarded on item click, so
 * a tap before those tasks finish passes null for them.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.adapters.ThumbnailSearchAdapter;
import models.CategoryItem;
import prefs.PrefsHelper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Q_AllVideos extends AppCompatActivity {

    /**
     * Parallel arrays rebuilt from the matching ArrayLists after each load, so index i in every
     * array describes the same item in videos.
     */
    String[] idArray, titleArray, thumbnailArray, linkArray, otherTitleArray, ingoKeyArray;
    ImageView noNetImage;
    /**
     * typeCode holds the single character of type at position numInt; it stays empty when type is
     * too short, and then only the "?myads=" case in the click handler acts.
     */
    String devLink, catId, type, title, typeCode = "", decodeKey, serverData, baseUrl, decodeUpdate;
    Toolbar toolbar;
    /**
     * Index into type; each screen opened from here receives numInt + 1, so it reads the following
     * character of the same type string.
     */
    int numInt;
    private Menu optionsMenu;
    FirebaseAnalytics analytics;
    AlertHelper alertDialog;
    private SharedPreferences prefs;
    ListView listView;
    ProgressBar progressBar;
    VideoListTask videoListTask;
    ThumbnailSearchAdapter adapter;
    List<CategoryItem> videos;
    private CategoryItem currentItem;
    ArrayList<String> idList, titleList, thumbnailList, linkList, otherTitleList, ingoKeyList;
    AdManager adManager;
    DecodeUpdateTask decodeTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allvideos);

        analytics = FirebaseAnalytics.getInstance(this);

        alertDialog = new AlertHelper();
        prefs = PrefsHelper.getPrefs(this);

        noNetImage = findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);

        listView = findViewById(R.id.lsv_allphotos);
        listView.setFastScrollAlwaysVisible(true);
        progressBar = findViewById(R.id.progressBar1);
        videos = new ArrayList<>();
        baseUrl = Main0Activity.baseUrl;

        idList = new ArrayList<>();
        thumbnailList = new ArrayList<>();
        titleList = new ArrayList<>();
        linkList = new ArrayList<>();
        otherTitleList = new ArrayList<>();
        ingoKeyList = new ArrayList<>();

        // These arrays start with length 0, so each later toArray call sees a too-small array and
        // returns a newly allocated one sized to the list.
        idArray = new String[idList.size()]; //Initialize the array length to the size of the arraylist
        titleArray = new String[titleList.size()];
        thumbnailArray = new String[thumbnailList.size()];
        linkArray = new String[linkList.size()];
        otherTitleArray = new String[otherTitleList.size()];
        ingoKeyArray = new String[ingoKeyList.size()];

        Intent i = getIntent();
        title = i.getStringExtra("title");
        devLink = i.getStringExtra("dev_link");
        catId = i.getStringExtra("cat_id");
        type = i.getStringExtra("type");
        numInt = i.getIntExtra("num_int", 0);
        // Example: type "EYC" with numInt 1 gives typeCode "Y"; with numInt 3 the length check
        // fails and typeCode stays "".
        if (type.length() > numInt) {
            typeCode = type.substring(numInt, numInt + 1);
        }
        // Any failure in this block, such as an absent ingo_key making ingoKey.equals throw, is
        // swallowed, and the button keeps its layout visibility with the animation already
        // started.
        try {
            Button ingoBtn;
            String ingoKey = i.getStringExtra("ingo_key");
            ingoBtn = findViewById(R.id.send_ingo);
            Typeface myfont = Typeface.createFromAsset(getAssets(), "notosans.ttf");
            ingoBtn.setTypeface(myfont);

            // Fades between full and 60% opacity every 700 ms and reverses forever, making the
            // button pulse.
            Animation anim = new AlphaAnimation(1.0f, 0.6f);
            anim.setDuration(700); //You can manage the blinking time with this parameter
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            ingoBtn.startAnimation(anim);
            // The button is hidden when chat is disabled in AppConfig or the key is exactly "no".
            if (!AppConfig.chatEnabled || ingoKey.equals("no")) {
                ingoBtn.setVisibility(View.GONE);
            } else {
                String ingo_name;
                // The label uses the text before the first "#", e.g. "Drama#abc" gives "Drama";
                // without "#" the screen title is used.
                if (ingoKey.contains("#")) {
                    ingo_name = ingoKey.substring(0, ingoKey.indexOf("#"));
                } else {
                    ingo_name = title;
                }
                ingoBtn.setText("دردشة - شات حول " + ingo_name);
                ingoBtn.setVisibility(View.VISIBLE);

                ingoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole ingoKey, including any "#" part, is handed to AppLauncher.
                        AppLauncher.openAppInStore(Q_AllVideos.this, ingoKey);
                    }
                });
            }
        } catch (Exception e) {
        }
        videoListTask = new VideoListTask();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Banner loading errors are ignored so the list still works without an ad.
        try {
            adManager = new AdManager();
            RelativeLayout admob_layout;
            admob_layout = findViewById(R.id.admob_layout);
            adManager.loadBanner(this, admob_layout);
        } catch (Exception ignored) {

        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // The click position is used directly as an index into videos, so the adapter rows
                // must stay in the same order as that list.
                currentItem = videos.get(position);
                int catid = currentItem.getCatId();
                int Cid = currentItem.getId();
                // Static AppConfig fields carry the tapped item to the next screen besides the
                // intent extras.
                AppConfig.selectedCatId = currentItem.getCatId();
                AppConfig.selectedTitle = currentItem.getTitle();
                AppConfig.selectedThumbnail = currentItem.getThumbnail();
                AppConfig.selectedImageUrl = currentItem.getImageUrl();
                AppConfig.selectedOtherTitle = currentItem.getOtherTitle();

                String getImageUrl = currentItem.getThumbnail();
                String GetOtherIDl = currentItem.getImageUrl();

                String ingoKey = currentItem.getIngo();

                // Links carrying "?myads=" open in an external browser instead of a screen;
                // "?myads=" is 7 characters, so for "abc?myads=xyz" indexOf gives 3, pos becomes
                // 10, and "xyz" is opened.
                if (GetOtherIDl.contains("?myads=")) {
                    int pos = GetOtherIDl.indexOf("?myads=") + 7;
                    String url = GetOtherIDl.substring(pos);
                    Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browse);
                } else {
                    // The branches are separate ifs, but typeCode is one character, so at most one
                    // runs; "C" and "L" share a branch.
                    if (typeCode.equals("E")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("content", AppConfig.selectedTitle);
                        analytics.logEvent("series", bundle);

                        // POSITION here is the item's category id, unlike the C/L branch, which
                        // sends the item id.
                        Intent openAllvideos = new Intent(Q_AllVideos.this, Q_CategoryItem.class);
                        openAllvideos.putExtra("POSITION", catid);
                        openAllvideos.putExtra("serverMethod", serverData);
                        openAllvideos.putExtra("decode", decodeKey);
                        openAllvideos.putExtra("CONSTANT_LINK", baseUrl + devLink);
                        openAllvideos.putExtra("CAT_IMAGE_URL", getImageUrl);
                        openAllvideos.putExtra("CAT_IMAGE_Link", GetOtherIDl);
                        openAllvideos.putExtra("type", type);
                        openAllvideos.putExtra("num_int", numInt + 1);
                        openAllvideos.putExtra("ingo_key", ingoKey);
                        startActivity(openAllvideos);
                    }

                    if (typeCode.equals("Y")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("content", AppConfig.selectedTitle);
                        analytics.logEvent("youtube", bundle);

                        // Overwriting devLink lasts for this activity, so later taps in any branch
                        // and the retry URL build paths with "youtube".
                        devLink = "youtube";
                        Intent openAllvideos = new Intent(Q_AllVideos.this, Y_AllVideos.class);
                        // Passing data - link to Display ALL Videos
                        openAllvideos.putExtra("Catid", catid);
                        openAllvideos.putExtra("serverMethod", serverData);
                        openAllvideos.putExtra("decode", decodeKey);
                        openAllvideos.putExtra("CONSTANT_LINK", baseUrl + devLink);
                        openAllvideos.putExtra("video_thumbnail", getImageUrl);
                        openAllvideos.putExtra("CAT_IMAGE_Link", GetOtherIDl);
                        openAllvideos.putExtra("type", type);
                        openAllvideos.putExtra("ingo_key", ingoKey);
                        openAllvideos.putExtra("num_int", numInt + 1);
                        startActivity(openAllvideos);
                    }

                    if (typeCode.equals("M")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("content", AppConfig.selectedTitle);
                        analytics.logEvent("Singers", bundle);

                        Intent openAllvideos = new Intent(Q_AllVideos.this, Z_CategoryItem.class);
                        openAllvideos.putExtra("POSITION", catid);
                        openAllvideos.putExtra("serverMethod", serverData);
                        openAllvideos.putExtra("decode", decodeKey);
                        openAllvideos.putExtra("CONSTANT_LINK", baseUrl + devLink);
                        openAllvideos.putExtra("CAT_IMAGE_URL", getImageUrl);
                        openAllvideos.putExtra("CAT_IMAGE_Link", GetOtherIDl);
                        openAllvideos.putExtra("type", type);
                        openAllvideos.putExtra("ingo_key", ingoKey);
                        openAllvideos.putExtra("num_int", numInt + 1);
                        startActivity(openAllvideos);
                    }

                    if (typeCode.equals("C") || typeCode.equals("L")) {

                        // A "P" anywhere in type selects the "books" analytics event, otherwise
                        // "movies"; the opened screen is the same either way.
                        if (type.contains("P")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("content", AppConfig.selectedTitle);
                            analytics.logEvent("books", bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("content", AppConfig.selectedTitle);
                            analytics.logEvent("movies", bundle);
                        }

                        // Passes the item id (Cid) as POSITION and the image link as vid_img_url.
                        Intent open_vd_play = new Intent(Q_AllVideos.this, X_VideoPlay.class);
                        open_vd_play.putExtra("CONSTANT_LINK", baseUrl + devLink);
                        open_vd_play.putExtra("POSITION", Cid);
                        open_vd_play.putExtra("serverMethod", serverData);
                        open_vd_play.putExtra("decode", decodeKey);
                        open_vd_play.putExtra("video_thumbnail", getImageUrl);
                        open_vd_play.putExtra("vid_img_url", GetOtherIDl);
                        open_vd_play.putExtra("type", type);
                        open_vd_play.putExtra("ingo_key", ingoKey);
                        open_vd_play.putExtra("num_int", numInt + 1);
                        startActivity(open_vd_play);
                    }

                    // The "T" branch sends only the link, item id and image, and logs no analytics
                    // event.
                    if (typeCode.equals("T")) {
                        Intent readArticle = new Intent(Q_AllVideos.this, Q_TxtPlay.class);
                        readArticle.putExtra("CONSTANT_LINK", baseUrl + devLink);
                        readArticle.putExtra("POSITION", Cid);
                        readArticle.putExtra("article_img", GetOtherIDl);
                        startActivity(readArticle);
                    }
                }
            }
        });
        // cat_id "0" requests the full list without a query; any other value filters it, e.g.
        // baseUrl + devLink + "/api2.php?cat_id=5".
        if (AppLauncher.isNetworkConnected(Q_AllVideos.this)) {
            String url;
            if (catId.equals("0")) {
                url = baseUrl + devLink + "/api2.php";
            } else {
                url = baseUrl + devLink + "/api2.php?cat_id=" + catId;
            }
            // Asynctask to perform network operation on separate thread
            videoListTask.execute(url);
        } else {
            try {
                // Shows a connection-problem alert and turns the no-network image into a retry
                // button.
                alertDialog.showAlert(Q_AllVideos.this, "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", false);
                noNetImage.setVisibility(View.VISIBLE);
                noNetImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url;
                        if (catId.equals("0")) {
                            url = baseUrl + devLink + "/api2.php";
                        } else {
                            url = baseUrl + devLink + "/api2.php?cat_id=" + catId;
                        }
                        // A task can run only once, so each retry gets a new one
                        videoListTask = new VideoListTask();
                        videoListTask.execute(url);
                    }
                });
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Finds searchKey in the server text, steps back 20 characters, takes the first {...} block
     * after that point and reads its upd_decode field into decodeUpdate. Example: key at index 100
     * gives a substring from 80, then from the first '{' to the first '}'. A key that is missing
     * or within the first 20 characters gives a negative index, the substring throws, and
     * decodeUpdate becomes "1". Nested braces are cut at the first '}', so only a flat object
     * parses; a JSON error leaves decodeUpdate unchanged.
     */
    public void extractDecodeUpdate(String serverData, String searchKey) {
        try {
            int foundIndex = serverData.indexOf(searchKey); // Find the index of the search key
            String extracted = serverData.substring(foundIndex - 20);

            // Find the index of the opening brace '{'
            int startIndex = extracted.indexOf('{');
            // With no '{' after the cut, startIndex is -1, substring throws, and the outer catch
            // sets "1".
            extracted = extracted.substring(startIndex);

            int endIndex = extracted.indexOf('}');
            extracted = extracted.substring(0, endIndex + 1);

            try {
                JSONObject jsonObject = new JSONObject(extracted);
                decodeUpdate = jsonObject.getString("upd_decode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception ignored) {
            decodeUpdate = "1";
        }
    }

    /**
     * Fetches a new decode value; on a non-empty reply it saves both decodeUpdate and the reply,
     * so the next comparison in ServerConfigTask matches and skips this fetch. An empty or null
     * reply leaves decodeKey and preferences unchanged.
     */
    private class DecodeUpdateTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return AppLauncher.loadWithMirrorFallback(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.length() != 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("decodeupd", decodeUpdate);
                editor.putString("decode", result);
                editor.apply();
                decodeKey = result;
            }
        }
    }

    /**
     * Builds a new adapter over the same videos list each call and hides the no-network image,
     * since data has arrived.
     */
    public void bindAdapter() {
        adapter = new ThumbnailSearchAdapter(this, R.layout.allvideos_lsv_item, baseUrl, videos);

        listView.setAdapter(adapter);
        noNetImage.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        optionsMenu = menu;
        // The SearchView and its menu item come from the same R.id.search entry; both are used by
        // the listeners below.
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        final MenuItem searchItem = menu.findItem(R.id.search);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the search box loses focus it collapses and its query text is cleared.
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }

        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Filtering uses the query lowercased in the default locale; typing before the
                // list is bound does nothing because adapter is null.
                String text = query.toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.filter(text);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Only the list task is cancelled; with cancel(true) AsyncTask skips onPostExecute, so a
        // cancelled load will not touch the destroyed views.
        super.onDestroy();
        if (videoListTask != null) {
            videoListTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the server configuration after the list is shown and feeds its result to the decode
     * check.
     */
    private class ServerConfigTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            return AppLauncher.loadWithMirrorFallback(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A literal "null" reply counts as a failure, like an empty one; the list is still
            // shown with whatever it already holds.
            if (result == null || result.isEmpty() || result.equals("null")) {
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                try {
                    alertDialog.showAlert(Q_AllVideos.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", false);
                } catch (Exception ignored) {

                }
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                if (!result.equals("")) {

                    // A reply shorter than 6 characters containing "ok" means nothing changed, so
                    // the saved copy is used instead; if none was saved, the text "default value"
                    // has no search key and extractDecodeUpdate sets "1".
                    if (result.length() < 6 && result.contains("ok")) {
                        result = prefs.getString("servers_save", "default value");
                    } else if (result.contains("servers_ver")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("servers_ver");
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                            String upd_servers_cnt = jsonObject1.getString("servers1");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("servers_save", result);
                            editor.putString("servers_uv", upd_servers_cnt);
                            editor.apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Any other reply is used as-is but not saved.
                    serverData = result;
                    String searchKey = "decode.com";
                    extractDecodeUpdate(serverData, searchKey);
                    String decodeupd_save = prefs.getString("decodeupd", "default value");
                    String decode_save = prefs.getString("decode", "default value");
                    // Example: saved "1" and extracted "1" reuse the saved decode key; on a first
                    // run the saved "default value" differs, so a new key is fetched.
                    if (!decodeupd_save.equals(decodeUpdate)) {
                        String url = Main0Activity.baseUrl + "upd/newupd/decode.php";
                        decodeTask = new DecodeUpdateTask();
                        decodeTask.execute(url);
                    } else {
                        decodeKey = decode_save;
                    }
                }
            }
        }

        /**
         * Hides the list again while the configuration request runs, and the matching
         * onPostExecute shows it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads the item list, trying the same URL up to three times while the reply is null or
     * empty, then parses it into videos.
     */
    private class VideoListTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String urlString = params[0];
            String data = AppLauncher.loadWithMirrorFallback(params[0]); // Fetch data from network
            if (data == null || data.length() == 0) {
                data = AppLauncher.loadWithMirrorFallback(params[0]); // Fetch data from network
            }
            if (data == null || data.length() == 0) {
                data = AppLauncher.loadWithMirrorFallback(params[0]); // Fetch data from network
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            // After three empty attempts only an alert is shown, the list stays empty and no
            // server configuration request is made.
            if (data == null || data.length() == 0) {
                try {
                    alertDialog.showAlert(Q_AllVideos.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", false);
                } catch (Exception ignored) {

                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONArray jsonArray = jsonObject.getJSONArray("HDvideo");
                    // The single marker entry means no image-host rewriting; it is replaced only
                    // when both imageHosts and imageBaseUrl are non-empty, e.g. "h1,h2" becomes
                    // ["h1","h2"] and "h1" becomes ["h1"].
                    String[] img_no_array = new String[]{"img_no_array"};
                    if (!AppConfig.imageHosts.equals("") && !AppConfig.imageBaseUrl.equals("")) {
                        if (AppConfig.imageHosts.contains(",")) {
                            img_no_array = AppConfig.imageHosts.split(",");
                        } else {
                            String img_no_value = AppConfig.imageHosts;
                            img_no_array = new String[]{img_no_value};
                        }
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonrealObject = jsonArray.getJSONObject(i);
                        String videoimg;
                        String enable = jsonrealObject.getString("enable");

                        // Items whose enable field is anything other than "1" are skipped
                        // entirely.
                        if (enable.equals("1")) {
                            // With cat_id "0" the entries are categories: the id is 0 and cid
                            // becomes the category id, read by the E, Y and M branches on click.
                            if (catId.equals("0")) {
                                CategoryItem world = new CategoryItem();
                                world.setId(0);
                                world.setTitle(jsonrealObject.getString("category_name"));
                                world.setOtherTitle(jsonrealObject.getString("other_name"));
                                world.setCatId(jsonrealObject.getInt("cid"));
                                world.setThumbnail(jsonrealObject.getString("category_image"));
                                world.setIngo(jsonrealObject.getString("ingo"));
                                videoimg = jsonrealObject.getString("cat_img_url");
                                // Example: an image URL containing host "h1" and ending in
                                // "/a.jpg" becomes imageBaseUrl + devLink + "/hi/a.jpg"; the loop
                                // continues with the rewritten value for later hosts.
                                if (!img_no_array[0].equals("img_no_array")) {
                                    for (String s : img_no_array) {
                                        if (videoimg.contains(s)) {
                                            int pos = videoimg.lastIndexOf("/") + 1;
                                            String get_img_name = videoimg.substring(pos);
                                            videoimg = AppConfig.imageBaseUrl + devLink + "/hi/" + get_img_name;
                                        }
                                    }
                                }
                                world.setImageUrl(videoimg);
                                world.setEnable(jsonrealObject.getString("enable"));
                                videos.add(world);
                            } else {
                                CategoryItem world = new CategoryItem();
                                // cat_id is optional in item entries and defaults to 0.
                                if (jsonrealObject.has("cat_id")) {
                                    world.setCatId(jsonrealObject.getInt("cat_id"));
                                } else {
                                    world.setCatId(0);
                                }
                                world.setId(jsonrealObject.getInt("id"));
                                world.setTitle(jsonrealObject.getString("video_title"));
                                world.setOtherTitle(jsonrealObject.getString("other_title"));
                                world.setThumbnail(jsonrealObject.getString("video_thumbnail"));
                                world.setIngo(jsonrealObject.getString("ingo"));
                                videoimg = jsonrealObject.getString("vid_img_url");

                                if (!img_no_array[0].equals("img_no_array")) {
                                    for (String s : img_no_array) {
                                        if (videoimg.contains(s)) {
                                            int pos = videoimg.lastIndexOf("/") + 1;
                                            String get_img_name = videoimg.substring(pos);
                                            videoimg = AppConfig.imageBaseUrl + devLink + "/hi/" + get_img_name;
                                        }
                                    }
                                }

                                world.setImageUrl(videoimg);
                                world.setEnable(jsonrealObject.getString("enable"));
                                videos.add(world);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // On a JSON error, items added before it stay in videos and are still shown.
                    e.printStackTrace();
                }

                //This loop will go through all the CategoryItem and store the information in arraylist
                for (int i = 0; i < videos.size(); i++) {
                    currentItem = videos.get(i);
                    //Adding id and names
                    idList.add(String.valueOf(currentItem.getCatId()));
                    // Each toArray call returns a new array whenever the list has outgrown the
                    // previous one.
                    idArray = idList.toArray(idArray);

                    titleList.add(currentItem.getTitle());
                    titleArray = titleList.toArray(titleArray);

                    thumbnailList.add(currentItem.getThumbnail());
                    thumbnailArray = thumbnailList.toArray(thumbnailArray);

                    linkList.add(currentItem.getImageUrl());
                    linkArray = linkList.toArray(linkArray);

                    otherTitleList.add(currentItem.getOtherTitle());
                    otherTitleArray = otherTitleList.toArray(otherTitleArray);

                    ingoKeyList.add(currentItem.getIngo());
                    ingoKeyArray = ingoKeyList.toArray(ingoKeyArray);
                }
                bindAdapter();
                // The first request sends upd_cnt=0; later requests send the saved servers_uv
                // count so the server can answer with the short "ok" reply.
                if (!prefs.contains("servers_uv")) {
                    String version = "5";

                    String url = Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=" + version + "&for_tv=1&upd_cnt=0";

                    ServerConfigTask serverTask;
                    serverTask = new ServerConfigTask();
                    serverTask.execute(url);
                } else {
                    String upd_servers_cnt = prefs.getString("servers_uv", "0");
                    String version = "5";

                    String url = Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=" + version + "&for_tv=1&upd_cnt=" + upd_servers_cnt;
                    ServerConfigTask serverTask = new ServerConfigTask();
                    serverTask.execute(url);

                }
            }
        }

        /**
         * Shows the progress bar and hides the list until onPostExecute restores it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

    }
}
