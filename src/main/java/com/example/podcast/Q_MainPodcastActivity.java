/*
 * Shows a list of podcast items fetched as a JSON array from a URL built from a base address, a
 * section path and "/main_list.json", and mixes native ads into that list as the user scrolls.
 * onCreate wires the views, banner and interstitial ads, an optional chat button, item clicks,
 * scrolling and the back button, then starts a PodcastLoadTask when the network is available. The
 * task parses the response into podcasts, rebuilds visibleItems as content-only entries, attaches
 * the adapter, loads the first ad batch and then fetches the server method string. Later ad
 * batches are requested from the scroll listener and spliced into visibleItems so that no two ads
 * sit next to each other. Tapping a non-ad row opens Q_AlPodcastActivity with the item's id and
 * the current methodString, decodeKey, section and ingoKey.
 */
package com.example.podcast;

import app.util.AppConfig;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.example.util.NewManager;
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

import listeners.SearchFocusListener;
import listeners.TilawahSettingsSheet;
import listeners.ReloadClickListener;

import adapters.PodcastAdapter;
import models.PodcastItem;
import prefs.PrefsHelper;

/**
 * Podcast list activity
 */
public class Q_MainPodcastActivity extends AppCompatActivity {
    ListView podcastListView;
    List podcasts;
    PodcastAdapter podcastAdapter;
    AlertHelper alertDialogManager;
    private PodcastItem selectedItem;
    ProgressBar progressBar;
    String hostUrl;
    String methodString;
    String decodeKey;
    private SharedPreferences preferences;
    ImageView noNetImage;
    private Menu optionsMenu;
    Toolbar toolbar;

    // ── إعلانات التطبيقات الأصلية ──
    GoogleAdsHelper adManager;
    /**
     * Rows the adapter shows: ListEntry objects that wrap either a PodcastItem or a NativeAd.
     * Click positions index into this list, so it must stay in step with what the ListView
     * displays.
     */
    List visibleItems = new ArrayList<>();
    /**
     * Every native ad received so far. Its size is checked against maxAds, and onDestroy hands the
     * whole list to destroyAds.
     */
    List loadedAds = new ArrayList<>();
    /**
     * Set while a batch request is in flight, so a second scroll callback cannot start an
     * overlapping request.
     */
    boolean loadingAds = false;
    /**
     * Cleared for good once a batch comes back empty. A failed batch leaves it true, so a later
     * scroll can try again.
     */
    boolean moreAdsAvailable = true;
    /**
     * Number of content rows to leave between consecutive ads inserted from the same batch.
     */
    int adInterval = 6;
    int adBatchSize = 2;
    /**
     * Zero until setAdapterToListview runs, so loadMoreNativeAds returns at once (0 >= 0) before
     * the list has loaded.
     */
    int maxAds = 0;

    /**
     * Scroll threshold, in rows, that moves forward by 15 each time an ad load is triggered.
     */
    int loadLimit = 15;

    String title = "";
    String section = "";
    String catId = "";
    String ingoKey = "";
    PodcastLoadTask listLoadTask;
    FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_podcast_main);

        // Writes a static field on Main0Activity, which that class reads elsewhere.
        Main0Activity.backState = "no";
        analytics = FirebaseAnalytics.getInstance(this);
        alertDialogManager = new AlertHelper();
        preferences = PrefsHelper.getPrefs(this);
        noNetImage = (ImageView) findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);

        podcastListView = (ListView) findViewById(R.id.lsv_podcast_main);
        podcastListView.setFastScrollAlwaysVisible(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        podcasts = new ArrayList<PodcastItem>();
        adManager = new GoogleAdsHelper();

        try {

            // Ad setup sits in a try block so that a missing layout or an ad failure cannot abort
            // onCreate.
            RelativeLayout admob_layout = (RelativeLayout) findViewById(R.id.admob_layout);
            adManager.loadBanner(this, admob_layout);
            adManager.loadInterstitial(this);

        } catch (Exception e) {
        }

        hostUrl = Main0Activity.baseUrl;

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        catId = intent.getStringExtra("cat_id");
        ingoKey = intent.getStringExtra("ingo_key");

        // Missing extras fall back to defaults. With no section the request URL becomes hostUrl +
        // "podcast/" + "/main_list.json".
        if (title == null) title = "";
        if (section == null) section = "podcast/";
        if (catId == null) catId = "";
        if (ingoKey == null) ingoKey = "";

        try {

            String ingokey = ingoKey;

            Button add_tilawa_btn_id = (Button) findViewById(R.id.send_ingo);

            Typeface font = Typeface.createFromAsset(this.getAssets(), "notosans.ttf");
            add_tilawa_btn_id.setTypeface(font);

            Animation anim = new AlphaAnimation(1.00f, 0.60f); // Change alpha
            // from
            // fully
            // visible
            // to
            // partly visible
            anim.setDuration(700); // duration - 700 ms
            anim.setInterpolator(
                    new LinearInterpolator()); // do not alter animation rate
            anim.setRepeatCount(Animation.INFINITE); // Repeat animation
            // infinitely
            anim.setRepeatMode(
                    Animation.REVERSE); // Reverse animation at the end so the
            // button will fade back in
            add_tilawa_btn_id.startAnimation(anim);

            // The chat button appears only when chat is enabled in AppConfig and the ingo key is
            // not "no". Its label uses the title cut at the first "#", so a title of "Show#12"
            // gives "Show".
            if (AppConfig.chatEnabled && !ingokey.equals("no")) {
                String fantask = title;
                if (fantask.contains("#"))
                    fantask = fantask.substring(0, fantask.indexOf("#"));
                add_tilawa_btn_id.setText("دردشة - شات حول " + fantask);
                add_tilawa_btn_id.setVisibility(View.VISIBLE);
                add_tilawa_btn_id.setOnClickListener(
                        new TilawahSettingsSheet(this, ingokey));

            } else add_tilawa_btn_id.setVisibility(View.GONE);

        } catch (Exception e) {
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Created here but executed only if the network check below succeeds. reloadList replaces
        // it, because an AsyncTask instance cannot run twice.
        listLoadTask = new PodcastLoadTask();

        podcastListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView parent,
                            View view, int position, long id) {

                        // position counts ad rows too, so it is looked up in visibleItems rather
                        // than podcasts. Tapping an ad does nothing.
                        ListEntry entry = (ListEntry) visibleItems.get(position);
                        if (entry.isAd()) return;

                        selectedItem = (PodcastItem) entry.getContent();
                        int selectedId = selectedItem.getId();

                        Intent intent = new Intent(Q_MainPodcastActivity.this,
                                Q_AlPodcastActivity.class);
                        intent.putExtra("title", selectedItem.getTitle());
                        // methodString is null until getServerMethod's onSuccess fires, so an
                        // early click passes a null extra.
                        intent.putExtra("MethodString", methodString);
                        intent.putExtra("decode", decodeKey);
                        intent.putExtra("dev_link", section);
                        // The id goes out as a String under "cat_id", the same key this activity
                        // reads its own catId from.
                        intent.putExtra("cat_id", String.valueOf(selectedId));
                        intent.putExtra("ingo_key", ingoKey);

                        startActivity(intent);

                    }
                });

        // ══════════════════════════════════════
        // Scroll listener لتحميل إعلانات إضافية عند الوصول للنهاية
        // ══════════════════════════════════════
        podcastListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Skips callbacks made before the adapter has any rows.
                if (totalItemCount == 0) return;
                // With loadLimit 15, a load is triggered once first + visible reaches 7. loadLimit
                // then becomes 30, so the next trigger is at 22, then 37, and so on. Each trigger
                // passes the index just past the last visible row.
                if ((firstVisibleItem + visibleItemCount) >= (loadLimit - 8)) {

                    loadLimit = loadLimit + 15;

                    loadMoreNativeAds(firstVisibleItem + visibleItemCount);
                }

            }
        });

        // Offline, no task runs. The no-network image is shown instead, and its click listener
        // gets this activity for a reload.
        if (JsonUtils.isNetworkAvailable(this)) {
            listLoadTask.execute(new String[]{hostUrl + section + "/main_list.json"});
        } else {
            try {

                alertDialogManager.showAlert(Q_MainPodcastActivity.this, "مشكلة اتصال انترنيت",
                        "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", false);
                noNetImage.setVisibility(View.VISIBLE);
                noNetImage.setOnClickListener(new ReloadClickListener(Q_MainPodcastActivity.this));
            } catch (Exception e) {
            }
        }

        // زر الرجوع
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                try {

                    GoogleAdsHelper manager = adManager;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Disabling this callback before re-dispatching lets the default back handling
                // (finishing the activity) run instead of landing in this callback again.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        optionsMenu = menu;
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        final MenuItem menuItem = menu.findItem(R.id.search);
        searchView.setOnQueryTextFocusChangeListener(
                new SearchFocusListener(menuItem, searchView));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is lowercased with the device locale before it reaches the adapter's
                // filter. The text change is not consumed (false is returned).
                String text = newText.toLowerCase(Locale.getDefault());
                if (podcastAdapter != null) {
                    podcastAdapter.filter(text);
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
        super.onDestroy();
        // Cancels any running load so that its onPostExecute does not touch views after
        // destruction. Both the helper's native ads and the ads collected in loadedAds are then
        // released.
        if (listLoadTask != null) {
            listLoadTask.cancel(true);
        }
        if (adManager != null) adManager.destroyListNativeAds();
        GoogleAdsHelper.NativeListAds.destroyAds(loadedAds);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void getServerMethod() {

        // Asynchronous: methodString is filled in only when onSuccess fires. On error an
        // internet-error message is shown and methodString keeps its previous value.
        NewManager.loadServers(this, progressBar, new NewManager.ServersCallback() {

            @Override
            public void onSuccess(String method) {
                methodString = method;

            }

            @Override
            public void onError(String error) {

                NewManager.showInternetError(Q_MainPodcastActivity.this);

            }

        }, podcastListView);

    }

    public static void reloadList(Q_MainPodcastActivity act, View v) {
        // an AsyncTask can only be executed once, so each reload gets a fresh task
        act.listLoadTask = act.new PodcastLoadTask();
        // Builds the same URL as onCreate from the current hostUrl and section.
        act.listLoadTask.execute(new String[]{act.hostUrl + act.section + "/main_list.json"});

    }

    public static void openChat(Q_MainPodcastActivity act, String temp, View v) {
        JsonUtils.open_cht(act, temp);

    }

    /**
     * Static bridges that the ad callback and the load task use to reach the instance methods
     * below.
     */
    static void insertAdsFromBatch(Q_MainPodcastActivity act, List list, int fvi) {
        act.insertNewAdsIntoVisibleList(list, fvi);
    }

    static void loadMoreAds(Q_MainPodcastActivity act, int fvi) {
        act.loadMoreNativeAds(fvi);
    }

    public static void collapseSearch(MenuItem menuItem, SearchView searchView, View itemVie, boolean f) {

        // Only when the flag is false does it collapse the search action view and clear the query
        // text without submitting it.
        if (!f) {
            menuItem.collapseActionView();
            searchView.setQuery("", false);
        }
    }

    static PodcastItem getSelectedItem(Q_MainPodcastActivity act) {
        return act.selectedItem;
    }

    static void setSelectedItem(Q_MainPodcastActivity act, PodcastItem selectedItem) {
        act.selectedItem = selectedItem;
    }

    public void setAdapterToListview() {
        // maxAds is derived from the number of loaded podcasts. The adapter receives both the raw
        // podcasts and the mixed visibleItems list.
        maxAds = GoogleAdsHelper.getMaxNativeAdsByItemsCount(podcasts.size());
        podcastAdapter = new PodcastAdapter(this, R.layout.podcast_main_lsv_item, hostUrl, podcasts,
                visibleItems);
        podcastListView.setAdapter(podcastAdapter);
        noNetImage.setVisibility(View.GONE);
    }

    // ══════════════════════════════════════════════════════════════════
    // إعلانات Native
    // ══════════════════════════════════════════════════════════════════

    private int findNextValidAdPosition(int fromIndex) {
        // Returns the first index at or after fromIndex where neither the row before nor the row
        // at that index is an ad. An ad placed there therefore never touches another ad. If no
        // such index exists, it returns the list size, which means append. An empty list gives 0.
        if (visibleItems == null || visibleItems.isEmpty()) return 0;
        for (int i = Math.max(0, fromIndex); i < visibleItems.size(); i++) {
            boolean hasAdBefore = (i > 0) && ((ListEntry) visibleItems.get(i - 1)).isAd();
            boolean currentIsAd = (i < visibleItems.size()) && ((ListEntry) visibleItems.get(i)).isAd();
            if (!hasAdBefore && !currentIsAd) return i;
        }
        return visibleItems.size();
    }

    private void insertNewAdsIntoVisibleList(List newAds, int firstVisible) {
        if (visibleItems == null || newAds == null || newAds.isEmpty()) return;

        // The first ad of a batch is aimed five rows past firstVisible, clamped to the list size.
        // For example, with firstVisible 0 and 20 rows, the target is index 5.
        int insertIdx = Math.min(firstVisible + 5, visibleItems.size());

        for (NativeAd ad : (java.util.List<NativeAd>) newAds) {
            insertIdx = findNextValidAdPosition(insertIdx);
            if (insertIdx > visibleItems.size()) insertIdx = visibleItems.size();
            visibleItems.add(insertIdx, ListEntry.ofAd(ad));
            // The next ad is aimed adInterval + 1 rows further on. From index 5 that is 12,
            // leaving six content rows between the two ads unless findNextValidAdPosition pushes
            // it later.
            insertIdx = insertIdx + adInterval + 1;
        }

        // If no adapter exists yet, one is created over visibleItems. Otherwise the adapter is
        // told that the list changed.
        if (podcastAdapter == null) {
            // ✅ لو الـ Adapter مش موجود بعد — نستخدم setAdapterToListview
            setAdapterToListview();
        } else {
            podcastAdapter.notifyDataSetChanged();
        }
    }

    private void loadMoreNativeAds(int firstVisibleItem) {
        // No request is made while one is pending, after an empty batch, once maxAds is reached,
        // or before any podcasts have loaded.
        if (loadingAds || !moreAdsAvailable || loadedAds.size() >= maxAds) return;
        if (podcasts == null || podcasts.isEmpty()) return;

        loadingAds = true;
        int remaining = maxAds - loadedAds.size();
        // The batch never exceeds the remaining allowance. With maxAds 3 and two ads already
        // loaded, remaining is 1, so batchSize is min(2, 1) = 1.
        int batchSize = Math.min(adBatchSize, remaining);

        adManager.loadNativeAdsBatch(this, Constant.DINV, batchSize,
                new GoogleAdsHelper.NativeBatchListener() {
                    @Override
                    public void onLoaded(List newAds) {
                        loadingAds = false;
                        // An empty or null result is taken to mean no more ads are available,
                        // which stops all further requests.
                        if (newAds == null || newAds.isEmpty()) {
                            moreAdsAvailable = false;
                            return;
                        }
                        loadedAds.addAll(newAds);
                        // The new ads are placed relative to the scroll position captured when the
                        // request was made, not the current one.
                        insertAdsFromBatch(Q_MainPodcastActivity.this, newAds,
                                firstVisibleItem);
                    }

                    @Override
                    public void onFailed() {
                        loadingAds = false;
                    }
                });
    }

    // ══════════════════════════════════════════════════════════════════
    // AsyncTask لتحميل قائمة البودكاست
    // ══════════════════════════════════════════════════════════════════

    private class PodcastLoadTask extends AsyncTask {

        /**
         * Fetches the URL up to three times, stopping at the first non-empty response. It returns
         * null or empty if every attempt fails.
         */
        protected String loadJson(String... args) {
            String listJson = JsonUtils.getJSONString(args[0]);
            if (listJson == null || listJson.length() == 0) listJson = JsonUtils.getJSONString(args[0]);
            if (listJson == null || listJson.length() == 0) listJson = JsonUtils.getJSONString(args[0]);
            return listJson;
        }

        protected void handleResult(String listJson) {
            super.onPostExecute(listJson);

            progressBar.setVisibility(View.INVISIBLE);
            podcastListView.setVisibility(View.VISIBLE);

            // An empty response shows a connection-help alert and leaves the existing list and
            // adapter untouched.
            if (listJson == null || listJson.length() == 0) {
                try {

                    alertDialogManager.showAlert(Q_MainPodcastActivity.this,
                            "تأكد من جودة اتصالك بالانترنيت",
                            "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية :"
                                    + " اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك",
                            false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONArray jsonMainArr = new JSONArray(listJson);
                    // The list is cleared before refilling. If a JSONException occurs part-way,
                    // podcasts keeps the items parsed before the bad element. A missing id, title
                    // or img falls back to optInt's 0 or optString's empty string.
                    podcasts.clear();
                    for (int i = 0; i < jsonMainArr.length(); i++) {
                        JSONObject jsonArticles = jsonMainArr.getJSONObject(i);

                        int id = jsonArticles.optInt("id");
                        String title = jsonArticles.optString("title");
                        String image = jsonArticles.optString("img");

                        PodcastItem item = new PodcastItem();
                        item.setId(id);
                        item.setTitle(title);
                        item.setImage(image);
                        podcasts.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // visibleItems is rebuilt from the fresh podcasts with no ads. Ads inserted
                // earlier drop out of the view but stay in loadedAds and still count toward
                // maxAds.
                visibleItems.clear();
                visibleItems.addAll(
                        GoogleAdsHelper.NativeListAds.wrapOnlyContent(podcasts));

                if (podcastAdapter == null) {
                    setAdapterToListview();
                } else {
                    podcastAdapter.notifyDataSetChanged();
                }

                // تحميل أول دفعة إعلانات
                loadMoreAds(Q_MainPodcastActivity.this, 0);

                // The server method is fetched only after a successful list load. An empty
                // response never reaches this call.
                getServerMethod();
            }
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return loadJson((String[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            podcastListView.setVisibility(View.GONE);

        }
    }

}
