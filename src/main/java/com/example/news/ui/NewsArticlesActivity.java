/*
 * Displays news articles for one category and channel, fetched either as JSON from a server URL by
 * a background AsyncTask or, for RSS channels, through an ArticlesLoader, with both paths ending
 * in parseArticlesJson. Parsed NewsArticle objects fill articles, and visibleItems holds the same
 * articles wrapped as ListEntry rows into which native ads are later spliced. The adapter receives
 * both lists and is notified after each change. Ad batches are requested after every parse and as
 * scrolling nears itemsToShow, with loadingAds, hasMoreAds and maxNativeAds limiting requests.
 * Failures show an alert plus a tappable image that retries the load.
 */
package com.example.news.ui;

import android.content.Intent;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.google.android.gms.ads.nativead.NativeAd;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import listing.ListEntry;
import l7.NewsArticlesAdapter;
import models.NewsArticle;
import config.ApiConfig;
import o7.ArticlesLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity reads its channel settings from Intent extras in onCreate, so those extras must be
 * set by whoever starts it; missing ones fall back to defaults.
 */
public class NewsArticlesActivity extends AppCompatActivity {

    /**
     * Starting scroll threshold: ad loading triggers once the last visible row reaches five below
     * this count.
     */
    private static final int ITEMS_TO_SHOW = 12;
    /**
     * How far the scroll threshold moves forward each time it is crossed.
     */
    private static final int ITEMS_INCREMENT = 10;

    ListView listView;
    TextView emptyView;
    ProgressBar progressBar;
    /**
     * Raw NewsArticle objects only; cleared and refilled on every successful parse.
     */
    List articles;
    NewsArticlesAdapter articlesAdapter;
    GoogleAdsHelper nativeAds;
    ImageView noNetworkImage;
    String categoryId = "";
    String categoryName = "";
    String channelId = "";
    String channelName = "";
    String channelType = "";
    String rssUrl = "";
    ArticlesLoader rssLoader;
    /**
     * Rows the list actually shows: ListEntry items that are either an article or a native ad, so
     * list positions index this list rather than articles.
     */
    List visibleItems = new ArrayList<>();
    /**
     * Every native ad received so far, kept to enforce maxNativeAds and to destroy them in
     * onDestroy.
     */
    List loadedNativeAds = new ArrayList();
    /**
     * Guards against overlapping batch requests; set before a request and cleared by either
     * callback.
     */
    boolean loadingAds = false;
    /**
     * Turns false permanently once a batch returns no ads, stopping all further requests.
     */
    boolean hasMoreAds = true;
    /**
     * Rows skipped after each inserted ad before the next one is placed.
     */
    int adInterval = 5;
    int adsPerBatch = 2;
    /**
     * Stays zero, blocking ad loading, until setAdapterToListview derives it from the article
     * count.
     */
    int maxNativeAds = 0;
    AlertHelper alertDialogManager;
    Toolbar toolbar;

    private Menu optionsMenu;
    ArticlesTask articlesTask;
    String devLink;
    /**
     * Grows by ITEMS_INCREMENT each time the scroll threshold is crossed; it counts rows but
     * limits nothing else shown here.
     */
    int itemsToShow = ITEMS_TO_SHOW;

    private class ArticlesTask extends AsyncTask {
        /**
         * Tries the same URL up to three times, retrying only while the response is null or empty,
         * and returns the last result, which may still be null.
         */
        protected String fetchJson(String... urls) {
            String result = JsonUtils.getJSONString(urls[0]);

            if (result == null || result.length() == 0) {
                result = JsonUtils.getJSONString(urls[0]);
            }

            if (result == null || result.length() == 0) {
                result = JsonUtils.getJSONString(urls[0]);
            }

            return result;
        }

        protected void handleResult(String jsonString) {
            // Parsing runs here on the UI thread, so the views touched by parseArticlesJson can be
            // updated directly.
            super.onPostExecute(jsonString);
            NewsArticlesActivity.parseArticlesStatic(NewsArticlesActivity.this, jsonString);
        }

        protected Object doInBackground(Object[] paramArrayOfParams) {
            // The cast works only because loadArticles passes a String[] to execute.
            return this.fetchJson((String[]) paramArrayOfParams);
        }

        protected void onPostExecute(Object result) {
            this.handleResult((String) result);
        }

        /**
         * Hides the list and empty text behind the progress bar until handleResult restores them.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            NewsArticlesActivity.this.progressBar.setVisibility(View.VISIBLE);
            NewsArticlesActivity.this.listView.setVisibility(View.GONE);
            NewsArticlesActivity.this.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_articles);

        alertDialogManager = new AlertHelper();

        Intent intent = this.getIntent();
        // Any of these extras may be absent and so null; the defaults below replace them.
        categoryId = intent.getStringExtra("news_category_id");
        categoryName = intent.getStringExtra("news_category_name");
        channelId = intent.getStringExtra("news_channel_id");
        channelName = intent.getStringExtra("news_channel_name");
        devLink = intent.getStringExtra("dev_link");
        channelType = intent.getStringExtra("news_channel_type");
        rssUrl = intent.getStringExtra("news_channel_rss_url");

        // Overwrites a static base URL shared across the app, so every later ApiConfig user sees
        // this activity's dev_link suffix.
        ApiConfig.baseUrl = Main0Activity.baseUrl+devLink;

        if (categoryId == null) categoryId = "all";
        if (categoryName == null) categoryName = "الأخبار";
        if (channelId == null) channelId = "all";
        // Falls back to the category name, which itself may already be the default.
        if (channelName == null) channelName = categoryName;
        if (channelType == null) channelType = "server";
        if (rssUrl == null) rssUrl = "";

        noNetworkImage = this.findViewById(R.id.img_no_net);
        noNetworkImage.setVisibility(View.GONE);

        emptyView = this.findViewById(R.id.txt_empty);
        emptyView.setVisibility(View.GONE);

        listView = this.findViewById(R.id.lsv_articles);
        listView.setFastScrollAlwaysVisible(true);

        progressBar = this.findViewById(R.id.progressBar1);
        articles = new ArrayList();

        nativeAds = new GoogleAdsHelper();

        // Banner failures are swallowed so the list still loads without the ad layout.
        try {
            RelativeLayout admobLayout = this.findViewById(R.id.admob_layout);
            nativeAds.loadBanner(this, admobLayout);
        } catch (Exception e) {
        }

        toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitle(channelName);
        this.setSupportActionBar(toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView arg0, View view, int position, long id) {
                // Position indexes visibleItems, not articles, because ads occupy rows between
                // articles; taps on ad rows do nothing.
                ListEntry entry = (ListEntry) visibleItems.get(position);
                if (entry.isAd()) return;
                NewsArticle article = (NewsArticle) entry.getContent();
                if (article != null) {
                    Intent intent = new Intent(NewsArticlesActivity.this, NewsDetailActivity.class);
                    intent.putExtra("news_article", article);
                    intent.putExtra("dev_link", devLink);
                    startActivity(intent);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                // An empty list reports zero total items, so nothing is triggered before data
                // arrives.
                if (totalCount == 0) return;
                int lastVisible = first + visibleCount;
                // Example: itemsToShow 12, first 0, visibleCount 8 gives lastVisible 8 ≥ 7, so
                // itemsToShow becomes 22 and a batch is requested starting near row 8.
                if (lastVisible >= itemsToShow - 5) {
                    itemsToShow += ITEMS_INCREMENT;
                    loadMoreNativeAds(lastVisible);
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });

        // With no network at startup the load is never attempted; the retry image in
        // showConnectionError is the only way to start it.
        if (JsonUtils.isNetworkAvailable(this)) {
            loadArticles();
        } else {
            showConnectionError();
        }
    }

    private void loadArticles() {
        // RSS channels bypass the server URL entirely and parse whatever JSON string the loader
        // produces.
        if (isRssChannel()) {
            loadRssArticles();
            return;
        }

        String url = ApiConfig.baseUrl + ApiConfig.buildArticlesUrl(categoryId, channelId);
        articlesTask = new ArticlesTask();
        // passed as String[] so doInBackground can cast its parameter array
        articlesTask.execute(new String[]{url});
    }

    private void loadRssArticles() {
        // Mirrors ArticlesTask.onPreExecute because the loader has no pre-execute hook of its own.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        rssLoader = new ArticlesLoader(this, rssUrl, channelId, channelName, categoryId);
        rssLoader.start(new ArticlesLoader.ArticlesLoadListener() {
            public void onSuccess(String jsonDataString) {
                NewsArticlesActivity.parseArticlesStatic(NewsArticlesActivity.this, jsonDataString);
            }

            public void onFailure(String error) {
                // Restores the list before the alert so any earlier rows stay visible.
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                NewsArticlesActivity.showConnectionErrorStatic(NewsArticlesActivity.this);
            }
        });
    }

    private boolean isRssChannel() {
        // Requires both the client_rss type, in any letter case, and a non-empty URL; otherwise
        // the server path is used.
        return "client_rss".equalsIgnoreCase(channelType) && rssUrl != null && !rssUrl.isEmpty();
    }

    private void parseArticlesJson(String jsonString) {
        // Runs before validation so the progress bar is hidden on every outcome, including errors.
        progressBar.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.VISIBLE);

        if (jsonString == null || jsonString.length() == 0) {
            showConnectionError();
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            // A missing or false success flag is treated like a network failure.
            if (!jsonObject.optBoolean("success", false)) {
                showConnectionError();
                return;
            }

            // Throws JSONException if data is absent or not an array, and getJSONObject below
            // throws if an element is not an object; both land in the catch. The old articles are
            // cleared only after this succeeds.
            JSONArray articlesArray = jsonObject.getJSONArray("data");
            articles.clear();

            for (int i = 0; i < articlesArray.length(); i++) {
                JSONObject articleObj = articlesArray.getJSONObject(i);
                NewsArticle article = new NewsArticle();

                // optString yields an empty string for missing keys, so absent fields become empty
                // rather than null.
                article.setId(articleObj.optString("id"));
                article.setTitle(articleObj.optString("title"));
                article.setContent(articleObj.optString("content"));
                article.setImage(articleObj.optString("image"));
                article.setVideo(articleObj.optString("video"));
                article.setDatetime(articleObj.optString("datetime"));
                article.setTimeAgo(articleObj.optString("time_ago"));
                article.setMessageUrl(articleObj.optString("message_url"));
                article.setViews(articleObj.optString("views"));
                article.setCategory(articleObj.optString("category"));
                article.setChannel(articleObj.optString("channel"));
                article.setChannelName(articleObj.optString("channel_name"));
                article.setChannelImage(articleObj.optString("channel_image"));
                article.setBreaking(articleObj.optBoolean("is_breaking", false));

                articles.add(article);
            }

            if (articles.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            visibleItems.clear();
            // Replaces all rows, dropping previously inserted ad rows; the ads remain in
            // loadedNativeAds and count toward the limit.
            visibleItems.addAll(GoogleAdsHelper.NativeListAds.wrapOnlyContent(articles));

            // The first successful parse creates the adapter, which also sets maxNativeAds; later
            // parses only notify.
            if (articlesAdapter == null) {
                this.setAdapterToListview();
            } else {
                articlesAdapter.notifyDataSetChanged();
            }

            // Starts ads from the top; insertion begins four rows down.
            loadMoreNativeAds(0);

        } catch (JSONException e) {
            e.printStackTrace();
            showConnectionError();
        }
    }

    private void showConnectionError() {
        try {
            // Any exception here is ignored, so a failed alert or missing view cannot crash the
            // activity.
            alertDialogManager.showAlert(this, "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", false);
            noNetworkImage.setVisibility(View.VISIBLE);
            noNetworkImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The retry only runs if the network is available at the moment of the tap;
                    // otherwise the tap does nothing.
                    if (JsonUtils.isNetworkAvailable(NewsArticlesActivity.this)) {
                        loadArticles();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first index at or after startIndex where neither that row nor the one above is
     * an ad, so ads never sit side by side; returns the list size to append when none is found.
     */
    private int findNextValidAdPosition(int startIndex) {
        if (visibleItems == null || visibleItems.isEmpty()) return 0;

        int index = Math.max(0, startIndex);
        while (index < visibleItems.size()) {
            // Example: rows [art, art, ad, art, art], start 2: index 2 is an ad, index 3 follows
            // an ad, so 4 is returned.
            boolean previousIsAd = index > 0 && ((ListEntry) visibleItems.get(index - 1)).isAd();
            boolean currentIsAd = index < visibleItems.size() && ((ListEntry) visibleItems.get(index)).isAd();
            if (!previousIsAd && !currentIsAd) return index;
            index++;
        }
        return visibleItems.size();
    }

    private void insertNewAdsIntoVisibleList(List newAds, int nextPosition) {
        if (visibleItems == null || newAds == null || newAds.isEmpty()) return;

        // Example: nextPosition 0 with 20 article rows gives 4; after inserting there, 4 + 6 = 10,
        // and row 9 and row 10 are articles, so the second ad lands at 10.
        int insertIndex = Math.min(nextPosition + 4, visibleItems.size());

        for (Object nativeAd : newAds) {
            insertIndex = findNextValidAdPosition(insertIndex);
            if (insertIndex > visibleItems.size()) insertIndex = visibleItems.size();
            visibleItems.add(insertIndex, ListEntry.ofAd((NativeAd) nativeAd));
            insertIndex += adInterval + 1;
        }

        // Covers ads arriving before any adapter exists.
        if (articlesAdapter == null) {
            setAdapterToListview();
        } else {
            articlesAdapter.notifyDataSetChanged();
        }
    }

    private void loadMoreNativeAds(int nextPosition) {
        // Skips while a request is pending, after the ad supply ran out, once the cap is reached,
        // or when there are no articles.
        if (loadingAds || !hasMoreAds) return;
        if (loadedNativeAds.size() >= maxNativeAds) return;
        if (articles == null || articles.isEmpty()) return;
        loadingAds = true;

        int remainingAds = maxNativeAds - loadedNativeAds.size();
        // Example: maxNativeAds 5 with 4 loaded gives 1 remaining, so a batch of 1 instead of
        // adsPerBatch 2.
        int batchSize = Math.min(adsPerBatch, remainingAds);

        nativeAds.loadNativeAdsBatch(this, Constant.DINV, batchSize, new GoogleAdsHelper.NativeBatchListener() {
            public void onLoaded(List newAds) {
                loadingAds = false;
                // An empty batch is taken as no more inventory and ends all future loading.
                if (newAds == null || newAds.isEmpty()) {
                    hasMoreAds = false;
                    return;
                }
                loadedNativeAds.addAll(newAds);
                insertAdsStatic(NewsArticlesActivity.this, newAds, nextPosition);
            }

            // Failure only clears the flag, so the next scroll crossing can try again.
            public void onFailed() {
                loadingAds = false;
            }
        });
    }

    /**
     * These static forwarders let callbacks and inner classes reach the private instance methods
     * through an explicit activity reference.
     */
    static void insertAdsStatic(NewsArticlesActivity activity, List newAds, int nextPosition) {
        activity.insertNewAdsIntoVisibleList(newAds, nextPosition);
    }

    static void loadMoreAdsStatic(NewsArticlesActivity activity, int lastVisible) {
        activity.loadMoreNativeAds(lastVisible);
    }

    static void showConnectionErrorStatic(NewsArticlesActivity activity) {
        activity.showConnectionError();
    }

    static void parseArticlesStatic(NewsArticlesActivity activity, String jsonString) {
        activity.parseArticlesJson(jsonString);
    }

    static void retryLoadArticles(NewsArticlesActivity activity) {
        activity.loadArticles();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_search, menu);
        optionsMenu = menu;

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        final MenuItem searchItem = menu.findItem(R.id.search);

        // Losing focus collapses the search field and clears its text without submitting, passing
        // an empty query to the text listener.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                // The lowercased text is passed to the adapter's filter on every keystroke; submit
                // returns false so the view keeps its default handling.
                String searchText = newText.toLowerCase(Locale.getDefault());
                if (articlesAdapter != null) {
                    articlesAdapter.filter(searchText);
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the fetch and the loader from delivering results to a destroyed
        // activity.
        if (articlesTask != null) {
            articlesTask.cancel(true);
        }
        if (rssLoader != null) {
            rssLoader.cancel();
        }
        if (nativeAds != null) {
            nativeAds.destroyListNativeAds();
        }
        // Releases every ad collected in loadedNativeAds, including any no longer in visibleItems
        // after a reparse.
        GoogleAdsHelper.NativeListAds.destroyAds(loadedNativeAds);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow behaves the same as the system back action.
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setAdapterToListview() {
        // The cap is computed only here, from the article count at adapter creation, and is not
        // recomputed when later parses change the count.
        maxNativeAds = GoogleAdsHelper.getMaxNativeAdsByItemsCount(articles.size());
        articlesAdapter = new NewsArticlesAdapter(this, R.layout.news_item_article, articles, visibleItems);
        listView.setAdapter(articlesAdapter);
        noNetworkImage.setVisibility(View.GONE);
    }
}
