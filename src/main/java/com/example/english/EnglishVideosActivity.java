/*
 * Downloads a list of English lesson videos for one level or image key, shows it in a ListView
 * with native ads mixed in, and opens a lesson on tap. onCreate builds the request URL and starts
 * VideoLoadTask. Its onPostExecute parses the JSON into videos, wraps each video as a content
 * entry in visibleItems, sets the adapter, and then asks for the first ad batch. Scrolling past
 * moving thresholds asks for more batches, each inserted so that two ads never sit side by side.
 * The adapter and the click handler both index visibleItems, so ads and videos share one position
 * space.
 */
package com.example.english;

import android.content.Intent;
import prefs.PrefsHelper;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import listing.ListEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to display a list of English lesson videos.
 */
public class EnglishVideosActivity extends AppCompatActivity {

    private ListView listView;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private Menu menu;

    private List<models.VideoItem> videos;
    /**
     * ListEntry objects, both videos and ads, in display order; a clicked list position indexes
     * into it directly.
     */
    private List visibleItems = new ArrayList();
    /**
     * Every native ad loaded so far. Its size is compared against adLimit, and all of them are
     * destroyed in onDestroy.
     */
    private List nativeAds = new ArrayList();

    private adapters.VideoListAdapter adapter;
    private models.VideoItem selectedVideo;
    private VideoLoadTask loadTask;
    private GoogleAdsHelper adsHelper;
    private AlertHelper dialogManager;
    private FirebaseAnalytics analytics;
    private SharedPreferences prefs;
    private storage.ProgressStore progressStore;

    String baseUrl;
    String devLink;
    /**
     * Default key, also used when the intent has no "key" extra.
     */
    private String key = "A";
    private String title = "";
    private String type = "";

    /**
     * loadingAds blocks overlapping batch requests; canLoadMoreAds becomes false for good once a
     * batch comes back empty.
     */
    private boolean loadingAds = false;
    private boolean canLoadMoreAds = true;
    private final int firstAdIndex = 6;
    /**
     * Upper bound on ads requested in a single batch.
     */
    private final int adBatchSize = 2;
    /**
     * Set from the video count in setAdapterToListview. It stays 0 until then, so
     * loadMoreNativeAds does nothing before the list arrives.
     */
    private int adLimit = 0;
    /**
     * The scroll position that triggers the next ad batch is this value minus 8; each trigger
     * raises it by 15.
     */
    private int loadThreshold = 15;

    private ImageView noNetImage;

    /**
     * Task that downloads the video list JSON.
     */
    private class VideoLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        /**
         * Makes up to three fetches and stops at the first non-empty response.
         */
        @Override
        protected String doInBackground(String... params) {
            String json = JsonUtils.getJSONString(params[0]);
            if (json == null || json.length() == 0) {
                json = JsonUtils.getJSONString(params[0]);
            }
            if (json == null || json.length() == 0) {
                json = JsonUtils.getJSONString(params[0]);
            }
            return json;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);

            // On an empty response an alert is shown and the list is left as it was; both paths
            // return before parsing.
            if (json == null || json.length() == 0) {
                try {
                    dialogManager.showAlert(EnglishVideosActivity.this, "تأكد من جودة اتصالك بالانترنيت",
                            "يرجى اعادة محاولة فتح القسم مرة أخرى", false);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                return;
            }

            // The order matters. setAdapterToListview computes adLimit, and loadMoreNativeAds
            // returns early while adLimit is 0, so the adapter must be set before ads are
            // requested.
            parseVideoJson(json);
            visibleItems.clear();
            visibleItems.addAll(GoogleAdsHelper.NativeListAds.wrapOnlyContent(videos));

            setAdapterToListview();

            // A start position of 0 places the first ad at index 5, or at the end of a shorter
            // list.
            loadMoreNativeAds(0);
        }
    }

    /**
     * Parse the JSON response to extract video information.
     * Backend uses flat keys: id, title, url, level, time, accent, grammar, description, image, page
     */
    private void parseVideoJson(String json) {
        videos.clear();
        try {
            JSONObject root = new JSONObject(json);
            
            boolean success = root.optBoolean("success", false);
            if (success) {
                JSONArray arr = root.optJSONArray("data");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);

                        models.VideoItem item = new models.VideoItem();
                        item.setId(obj.optInt("id"));
                        item.setTitle(obj.optString("title"));
                        item.setUrl(obj.optString("url"));
                        item.setPage(obj.optString("page"));
                        item.setLevel(obj.optString("level"));
                        item.setTime(obj.optString("time"));
                        item.setAccent(obj.optString("accent"));
                        item.setGrammar(obj.optString("grammar"));
                        item.setDescription(obj.optString("description"));
                        item.setImage(obj.optString("image"));

                        videos.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadMoreNativeAds(int startPosition) {
        // Skips the request if one is already running, ads have run out, the cap is reached, or
        // there are no videos.
        if (loadingAds || !canLoadMoreAds || nativeAds.size() >= adLimit || videos == null || videos.isEmpty()) {
            return;
        }

        loadingAds = true;

        // Never requests beyond the cap: with adLimit 5 and 4 ads loaded, a single ad is
        // requested.
        int batchSize = Math.min(adBatchSize, adLimit - nativeAds.size());

        // startPosition is captured, so the insertion point refers to where the scroll stood when
        // the request started.
        adsHelper.loadNativeAdsBatch(this, Constant.DINV, batchSize, new GoogleAdsHelper.NativeBatchListener() {
            @Override
            public void onLoaded(List newAds) {
                loadingAds = false;

                if (newAds == null || newAds.isEmpty()) {
                    // An empty batch stops all further ad loading for this screen.
                    canLoadMoreAds = false;
                    return;
                }

                nativeAds.addAll(newAds);
                insertNewAdsIntoVisibleList(newAds, startPosition);
            }

            @Override
            public void onFailed() {
                loadingAds = false;
            }
        });
    }

    /**
     * The first ad goes at or after startPosition + 5, clamped to the list size, and each later ad
     * searches from 7 past the previous one. Example: 10 videos, start 0. The first ad goes at 5
     * (neighbours 4 and 5 are content), making the size 11. The next search starts at 12, finds
     * nothing in range, and the ad is appended at 11.
     */
    private void insertNewAdsIntoVisibleList(List newAds, int startPosition) {
        if (visibleItems == null || newAds == null || newAds.isEmpty()) {
            return;
        }

        int insertPos = Math.min(startPosition + 5, visibleItems.size());

        for (int i = 0; i < newAds.size(); i++) {
            NativeAd ad = (NativeAd) newAds.get(i);

            insertPos = findNextValidAdPosition(insertPos);

            if (insertPos > visibleItems.size()) {
                insertPos = visibleItems.size();
            }

            visibleItems.add(insertPos, ListEntry.ofAd(ad));
            insertPos += 7;
        }

        if (adapter == null) {
            setAdapterToListview();
        } else {
            // When the adapter already exists it is only notified, not rebuilt.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first index at or after start where neither the entry before it nor the entry at
     * it is an ad. If none is found it returns the list size, meaning append; an empty list gives
     * 0.
     */
    private int findNextValidAdPosition(int start) {
        if (visibleItems == null || visibleItems.isEmpty()) {
            return 0;
        }

        for (int pos = Math.max(0, start); pos < visibleItems.size(); pos++) {
            boolean prevIsAd = pos > 0 && ((ListEntry) visibleItems.get(pos - 1)).isAd();
            boolean currentIsAd = pos < visibleItems.size() && ((ListEntry) visibleItems.get(pos)).isAd();

            if (!prevIsAd && !currentIsAd) {
                return pos;
            }
        }

        return visibleItems.size();
    }

    /**
     * Set the adapter to the ListView with the video items.
     */
    private void setAdapterToListview() {
        // The ad cap is derived from the number of videos, not from the visible entries.
        adLimit = GoogleAdsHelper.getMaxNativeAdsByItemsCount(videos.size());

        // The adapter receives both the raw videos and the mixed visibleItems list.
        adapter = new adapters.VideoListAdapter(this, R.layout.item_english_video, videos, visibleItems);
        listView.setAdapter(adapter);
        noNetImage.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_videos);

        Main0Activity.backState = "no";
        analytics = FirebaseAnalytics.getInstance(this);
        dialogManager = new AlertHelper();
        prefs = PrefsHelper.getPrefs(this);
        progressStore = new storage.ProgressStore(this);

        baseUrl = Main0Activity.baseUrl;

        Intent intent = getIntent();


        key = intent.getStringExtra("key");

        title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        devLink = intent.getStringExtra("dev_link");

        // Missing key or title extras fall back to fixed defaults; type and devLink stay null if
        // absent.
        if (key == null) {

            key = "A";
        }


        if (title == null) {

            title = "تعلم الإنجليزي";

        }

        noNetImage = findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);

        listView = findViewById(R.id.lsv_english_videos);
        listView.setFastScrollAlwaysVisible(false);
        progressBar = findViewById(R.id.progressBar1);

        videos = new ArrayList<>();

        adsHelper = new GoogleAdsHelper();

        try {  // Ads Code
            RelativeLayout adLay = this.findViewById(R.id.admob_layout);
            adsHelper.loadBanner(this, adLay);
            adsHelper.loadInterstitial(this);
        } catch (Exception e1) {
            e1.printStackTrace();
        }  // End Ads Code

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        listView.setVerticalScrollBarEnabled(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Clicks on ad entries are ignored. A video click records the lesson as opened in
                // progressStore and opens EnglishLessonActivity with its id, title and dev_link.
                // Storing selectedVideo makes onResume refresh the list afterwards.
                ListEntry entry = (ListEntry) visibleItems.get(position);
                if (entry.isAd()) {
                    return;
                }

                models.VideoItem item = (models.VideoItem) entry.getContent();
                if (item != null) {
                    selectedVideo = item;

                    progressStore.markOpened(item.getId());

                    Intent intent = new Intent(EnglishVideosActivity.this, EnglishLessonActivity.class);
                    intent.putExtra("lesson_id", item.getId());
                    intent.putExtra("lesson_title", item.getTitle());
                    intent.putExtra("dev_link", devLink);
                    startActivity(intent);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Nothing is triggered until the list has entries.
                if (totalItemCount == 0) {
                    return;
                }

                int lastVisible = firstVisibleItem + visibleItemCount;

                // With the starting threshold of 15, this fires once the last visible position
                // reaches 7. The threshold then becomes 30, so the next trigger is at 22, and so
                // on; lastVisible becomes the ad start position.
                if (lastVisible >= loadThreshold - 8) {
                    loadThreshold = loadThreshold + 15;
                    loadMoreNativeAds(lastVisible);
                }
            }
        });

        String json_url;
        // A type of "level" queries by level; any other type, null included, queries by image.
        if ("level".equals(type)) {
            json_url = baseUrl + devLink + "/get_videos.php?level=" + key;
        } else {
            json_url = baseUrl + devLink + "/get_videos.php?image=" + key;
        }

        loadTask = new VideoLoadTask();
        // When offline, an alert and the no-network image are shown. Tapping the image retries
        // only if the network is back, using a fresh task because an AsyncTask can execute only
        // once.
        if (JsonUtils.isNetworkAvailable(this)) {
            loadTask.execute(json_url);
        } else {
            try {
                dialogManager.showAlert(EnglishVideosActivity.this, "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", false);
                noNetImage.setVisibility(View.VISIBLE);
                noNetImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (JsonUtils.isNetworkAvailable(EnglishVideosActivity.this)) {
                            loadTask = new VideoLoadTask();
                            loadTask.execute(json_url);
                        }
                    }
                });
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        this.menu = menu;
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        final MenuItem item = menu.findItem(R.id.search);

        // Losing focus collapses the search field and clears the query text.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    item.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // The query is lowercased in the default locale before the adapter filters on it.
                String text = query.toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.filter(text);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Cancels any pending download and releases both the helper's native ads and those
        // collected in nativeAds.
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (adsHelper != null) {
            adsHelper.destroyListNativeAds();
        }
        GoogleAdsHelper.NativeListAds.destroyAds(nativeAds);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh the list once a lesson has been opened
        if (adapter != null && selectedVideo != null) {
            adapter.refresh();
        }
    }
}
