/*
 * Lists news categories from the server with native ads mixed in. onCreate stores the
 * section-based API root in the static ApiConfig.baseUrl and starts NewsLoadTask. That task
 * retries the download, keeps the enabled categories, wraps them into visibleItems and requests
 * the first ad batch; visibleItems is the mixed list that both the adapter and the click handler
 * index. Further batches are requested as scrolling passes a moving threshold. Each batch is kept
 * in adItems and inserted into visibleItems away from other ads, until maxAds is reached or a
 * batch comes back empty. The search box passes lower-cased text to the adapter's filter.
 */
package com.example.news;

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

import com.example.news.ui.NewsChannelsActivity;
import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.google.android.gms.ads.nativead.NativeAd;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import config.ApiConfig;
import listing.ListEntry;
import models.CategoryInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsMainActivity extends AppCompatActivity {

    ListView categoryList;
    adapters.CategoryAdapter adapter;
    /**
     * Holds the parsed CategoryInfo objects whose enabled value is "1"; it sizes maxAds and is
     * passed to the adapter.
     */
    List categories;
    AlertHelper dialogManager;
    ProgressBar progressBar;
    ImageView noNetImage;
    Toolbar toolbar;
    private Menu menu;

    private SharedPreferences prefs;

    String title, section, infoKey;

    NewsLoadTask loadTask;

    GoogleAdsHelper ads;

    /**
     * The entries the list actually shows: every category wrapped in a ListEntry, plus the
     * inserted ad entries. List positions index this list, not categories.
     */
    List visibleItems = new ArrayList();
    /**
     * Every NativeAd loaded so far, including any later dropped from visibleItems by a reload.
     * These count toward maxAds and are destroyed in onDestroy.
     */
    List adItems = new ArrayList();
    /**
     * Allows only one ad batch request in flight at a time.
     */
    boolean loadingAds = false;
    /**
     * Set to false for good once a batch returns no ads; a failed request does not clear it.
     */
    boolean moreAdsAvailable = true;

    /**
     * Sets ad spacing: after an ad is placed, the next search starts adInterval + 1 positions
     * later.
     */
    int adInterval = 6;
    int adBatchSize = 2;
    /**
     * Stays 0 until setAdapterToListview computes it, so no ads are requested before the adapter
     * exists.
     */
    int maxAds = 0;

    /**
     * A request fires once lastVisible reaches nextLoadThreshold - 8, and the threshold then moves
     * 15 further. Triggers therefore come at 7, then 22, then 37, and so on.
     */
    int nextLoadThreshold = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_main);

        Main0Activity.screenState = "no";

        dialogManager = new AlertHelper();
        prefs = PrefsHelper.getPrefs(this);

        noNetImage = (ImageView) findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);

        categoryList = (ListView) findViewById(R.id.lsv_categories);
        categoryList.setFastScrollAlwaysVisible(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        categories = new ArrayList();

        ads = new GoogleAdsHelper();
        try {
            RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.admob_layout);
            ads.loadBanner(this, adLayout);
        } catch (Exception e) {}

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        infoKey = intent.getStringExtra("ingo_key");
        section = intent.getStringExtra("section");

        // Set base URL from section
        ApiConfig.baseUrl = Main0Activity.baseUrl + section;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("الأخبار");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView l, View v, int position, long id) {

                // position indexes visibleItems, so it can land on an ad entry, which is ignored.
                ListEntry entry = (ListEntry) visibleItems.get(position);

                if (entry.isAd()) {
                    return;
                }

                CategoryInfo info = (CategoryInfo) entry.getContent();

                if (info != null) {
                    Intent statIntent = new Intent(NewsMainActivity.this, NewsChannelsActivity.class);
                    statIntent.putExtra("news_category_id", info.getId());
                    statIntent.putExtra("news_category_name", info.getName());
                    statIntent.putExtra("dev_link", section);
                    startActivity(statIntent);
                }
            }
        });

        categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Nothing is requested while the list is empty.
                if (totalItemCount == 0) {
                    return;
                }

                int lastVisible = firstVisibleItem + visibleItemCount;

                if (lastVisible >= nextLoadThreshold - 8) {
                    // The threshold moves before the call, so a burst of scroll events at the same
                    // spot triggers at most one request. loadMoreNativeAds may still return early
                    // on its own guards.
                    nextLoadThreshold += 15;
                    loadMoreNativeAds(lastVisible);
                }
            }
        });

        if (JsonUtils.isNetworkAvailable(this)) {
            loadTask = new NewsLoadTask();
            loadTask.execute(ApiConfig.baseUrl + "/get_news.php?action=list");
        } else {
            showNetworkErrorDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        this.menu = menu;

        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        final MenuItem searchItem = menu.findItem(R.id.search);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus collapses the search view and clears its text without submitting.
                if (!b) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Lower-cased with the default locale before filtering. A null adapter, meaning
                // data is not loaded yet, is skipped.
                String text = newText.toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.filter(text);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) loadTask.cancel(true);
        if (ads != null) ads.destroyListNativeAds();
        // Also destroys each NativeAd kept in adItems, including ones no longer shown.
        GoogleAdsHelper.NativeListAds.destroyAds(adItems);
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

    public void setAdapterToListview() {
        // maxAds is derived from the category count only when the adapter is first created.
        maxAds = GoogleAdsHelper.getMaxNativeAdsByItemsCount(categories.size());
        // The adapter receives both lists. visibleItems is the same instance that is later
        // modified here and refreshed with notifyDataSetChanged.
        adapter = new adapters.CategoryAdapter(this, R.layout.news_item_category, categories, visibleItems);
        categoryList.setAdapter(adapter);
        // This is the only place the no-network image is hidden again.
        noNetImage.setVisibility(View.GONE);
    }

    private void showNetworkErrorDialog() {
        try {
            dialogManager.showAlert(NewsMainActivity.this, "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", Boolean.FALSE);
            noNetImage.setVisibility(View.VISIBLE);
            noNetImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A tap starts a new task when the network check passes; a new instance is
                    // needed because an AsyncTask runs only once.
                    if (JsonUtils.isNetworkAvailable(NewsMainActivity.this)) {
                        loadTask = new NewsLoadTask();
                        loadTask.execute(ApiConfig.baseUrl + "/get_news.php?action=list");
                    }
                }
            });
        } catch (Exception e) {}
    }

    private class NewsLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            categoryList.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... jurl) {
            // Makes up to three attempts, stopping at the first non-empty result. A null or empty
            // string after the third attempt is returned for onPostExecute to report.
            String jsonString = JsonUtils.getJSONString(jurl[0]);
            if (jsonString == null || jsonString.length() == 0) {
                jsonString = JsonUtils.getJSONString(jurl[0]);
            }
            if (jsonString == null || jsonString.length() == 0) {
                jsonString = JsonUtils.getJSONString(jurl[0]);
            }
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            progressBar.setVisibility(View.INVISIBLE);
            categoryList.setVisibility(View.VISIBLE);

            if (jsonString == null || jsonString.length() == 0) {
                showNetworkErrorDialog();
                return;
            }

            try {
                JSONObject rootObj = new JSONObject(jsonString);
                // A missing or false "success" flag counts as failure and shows the network
                // dialog. A missing "categories" array throws and is handled the same way.
                if (rootObj.optBoolean("success", false)) {
                    JSONArray arrayCategories = rootObj.getJSONArray("categories");
                    // Cleared first so a reload replaces the list instead of appending to it.
                    categories.clear();
                    for (int i = 0; i < arrayCategories.length(); i++) {
                        JSONObject obj = arrayCategories.getJSONObject(i);
                        CategoryInfo info = new CategoryInfo();
                        info.setId(obj.optString("id"));
                        info.setName(obj.optString("name"));
                        info.setIcon(obj.optString("icon"));
                        info.setImage(obj.optString("image"));
                        // cache_minutes defaults to 15 and enabled to "1" when absent. Only
                        // categories whose enabled value equals "1" are kept, so "0" or any other
                        // text hides a category.
                        info.setCacheMinutes(obj.optInt("cache_minutes", 15));
                        info.setEnabled(obj.optString("enabled", "1"));
                        if ("1".equals(info.getEnabled())) {
                            categories.add(info);
                        }
                    }
                    // Rebuilding drops any ad entries already inserted, though their NativeAd
                    // objects stay in adItems.
                    visibleItems.clear();
                    visibleItems.addAll(GoogleAdsHelper.NativeListAds.wrapOnlyContent(categories));
                    if (adapter == null) {
                        setAdapterToListview();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // Anchor 0 means the first batch is placed starting at index 5.
                    loadMoreNativeAds(0);
                } else {
                    showNetworkErrorDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showNetworkErrorDialog();
            }
        }
    }

    // First index at or after fromIndex whose neighbours are both non-ad entries
    private int findNextValidAdPosition(int fromIndex) {

        if (visibleItems == null || visibleItems.isEmpty()) {
            return 0;
        }

        int i = Math.max(0, fromIndex);

        while (i < visibleItems.size()) {

            // The second check looks at the entry currently at i, which would follow the inserted
            // ad. For example, with [content, content, ad, content] and fromIndex 2: index 2 is
            // rejected because it holds an ad, index 3 because its predecessor is an ad, and the
            // loop ends returning 4, which means append.
            boolean prevIsAd = i > 0 && ((ListEntry) visibleItems.get(i - 1)).isAd();
            boolean nextIsAd = i < visibleItems.size() && ((ListEntry) visibleItems.get(i)).isAd();

            if (!prevIsAd && !nextIsAd) {
                return i;
            }

            i++;
        }

        return visibleItems.size();
    }

    /**
     * Places each new ad in turn, starting five entries past anchor (capped at the list size), and
     * then spaces ads at least adInterval + 1 apart.
     */
    private void insertNewAdsIntoVisibleList(List newAds, int anchor) {

        if (visibleItems == null || newAds == null || newAds.isEmpty()) {
            return;
        }

        // Example: anchor 0 with 20 categories places the first ad at 5. The next search starts at
        // 12, where both neighbours are categories, so the second ad goes at 12.
        int startSearch = Math.min(anchor + 5, visibleItems.size());

        for (Iterator i = newAds.iterator(); i.hasNext();) {

            Object obj = i.next();
            NativeAd ad = (NativeAd) obj;

            int position = findNextValidAdPosition(startSearch);

            if (position > visibleItems.size()) {
                position = visibleItems.size();
            }

            // Inserting shifts every later entry down by one. The next search start allows for
            // this because it is computed from the new position.
            visibleItems.add(position, ListEntry.ofAd(ad));

            startSearch = position + adInterval + 1;
        }

        if (adapter == null) {
            setAdapterToListview();
            return;
        }

        adapter.notifyDataSetChanged();
    }

    private void loadMoreNativeAds(final int anchor) {

        // Returns when a request is running, when a previous batch came back empty, or when the
        // cap is reached. While maxAds is still 0, it always returns here.
        if (loadingAds || !moreAdsAvailable || adItems.size() >= maxAds) {
            return;
        }

        if (categories == null || categories.isEmpty()) {
            return;
        }

        loadingAds = true;

        int remaining = maxAds - adItems.size();
        // Example: maxAds 3 with 2 already loaded gives remaining 1, so toLoad is 1 instead of
        // adBatchSize 2.
        int toLoad = Math.min(adBatchSize, remaining);

        ads.loadNativeAdsBatch(this, Constant.DINV, toLoad, new GoogleAdsHelper.NativeBatchListener() {
            public void onLoaded(List loadedAds) {

                // loadingAds is cleared in both callbacks. An empty result also stops all further
                // requests, while onFailed leaves moreAdsAvailable set so a later scroll retries.
                loadingAds = false;

                if (loadedAds == null || loadedAds.isEmpty()) {
                    moreAdsAvailable = false;
                    return;
                }

                // Recorded in adItems before insertion so the cap check counts them.
                adItems.addAll(loadedAds);
                insertNewAdsIntoVisibleList(loadedAds, anchor);
            }

            public void onFailed() {
                loadingAds = false;
            }
        });
    }

}
