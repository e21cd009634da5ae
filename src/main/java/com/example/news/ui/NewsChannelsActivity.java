/*
 * Shows the enabled channels of one news category in a list with native ads mixed in, and opens
 * the article list for a tapped channel. onCreate reads the category and dev link from the intent,
 * sets the shared ApiConfig.baseUrl and starts NewsChannelsLoader. The loader downloads the
 * channel JSON, keeps the channels of the matching category whose enabled field is "1", and wraps
 * them into visibleItems. channelList holds the plain channels while visibleItems holds the
 * displayed entries, and both are handed to ChannelListAdapter. Ad batches are requested after the
 * first load and whenever scrolling passes loadThreshold, then inserted into visibleItems with
 * gaps between them.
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
import adapters.ChannelListAdapter;
import models.NewsChannel;
import config.ApiConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsChannelsActivity extends AppCompatActivity {
    ListView channelListView;
    ProgressBar progressBar;
    AlertHelper alertDialogManager;
    private Menu optionsMenu;
    List channelList;
    ChannelListAdapter channelAdapter;
    ImageView noNetImage;
    Toolbar toolbar;
    GoogleAdsHelper adsHelper;
    /**
     * Entries the list actually shows, channels and ads as ListEntry; click positions index into
     * this list, so it must stay in step with what the adapter displays.
     */
    List visibleItems = new ArrayList();
    /**
     * Every native ad received so far; its size caps further requests at maxAdCount, and onDestroy
     * destroys them all.
     */
    List loadedNativeAds = new ArrayList();
    /**
     * isLoadingAds blocks overlapping batch requests; hasMoreAds turns false once a batch comes
     * back null or empty and stops all later requests.
     */
    boolean isLoadingAds = false;
    boolean hasMoreAds = true;
    /**
     * adSpacing is the number of items kept after each inserted ad; with these defaults at most 8
     * ads arrive, in batches of 2.
     */
    int adSpacing = 4;
    int adBatchSize = 2;
    int maxAdCount = 8;
    /**
     * Scroll trigger: a batch is requested when the end of the visible range reaches loadThreshold
     * minus 5, and the threshold then grows by 10.
     */
    int loadThreshold = 10;
    String categoryId = "";
    String categoryName = "";
    String devLink;
    NewsChannelsLoader channelsLoadTask;

    class NewsChannelsLoader extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            // The list stays hidden while loading.
            progressBar.setVisibility(View.VISIBLE);
            channelListView.setVisibility(View.GONE);
        }

        // Fetches the channel list, retrying up to two more times on an empty response
        protected String doInBackground(String... strArr) {
            String jSONString = JsonUtils.getJSONString(strArr[0]);
            if (jSONString == null || jSONString.length() == 0) {
                jSONString = JsonUtils.getJSONString(strArr[0]);
            }
            // The third attempt's result is returned as is, even if empty, and onPostExecute
            // treats it like any other failure.
            return (jSONString == null || jSONString.length() == 0) ? JsonUtils.getJSONString(strArr[0]) : jSONString;
        }

        /**
         * Runs on the UI thread. A null or empty body, a success flag that is not true, or
         * malformed JSON each end in the no-network dialog; otherwise the list is rebuilt from
         * scratch.
         */
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            progressBar.setVisibility(View.INVISIBLE);
            channelListView.setVisibility(View.VISIBLE);
            if (str != null && str.length() != 0) {
                try {
                    JSONObject jSONObject = new JSONObject(str);
                    if (!jSONObject.optBoolean("success", false)) {
                        showNoNetworkDialog();
                        return;
                    }
                    JSONArray jSONArray = jSONObject.getJSONArray("categories");
                    // Clearing before parsing makes a retry replace the earlier channels instead
                    // of appending to them.
                    channelList.clear();
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                        // Only the first category whose id equals categoryId is read, and the
                        // break ends the scan; with no match the list stays empty.
                        if (categoryId.equals(jSONObject2.optString("id"))) {
                            JSONArray jSONArray2 = jSONObject2.getJSONArray("channels");
                            for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                                JSONObject jSONObject3 = jSONArray2.getJSONObject(i2);
                                NewsChannel newsChannel = new NewsChannel();
                                newsChannel.setId(jSONObject3.optString("id"));
                                newsChannel.setName(jSONObject3.optString("name"));
                                newsChannel.setImage(jSONObject3.optString("image"));
                                // A missing enabled field defaults to "1", so such a channel is
                                // shown; any other value hides it.
                                newsChannel.setEnabled(jSONObject3.optString("enabled", "1"));
                                newsChannel.setAggregate(jSONObject3.optBoolean("is_aggregate", false));
                                newsChannel.setType(jSONObject3.optString("type", "server"));
                                newsChannel.setRssUrl(jSONObject3.optString("rss_url", ""));
                                newsChannel.setCategoryId(categoryId);
                                if ("1".equals(newsChannel.getEnabled())) {
                                    channelList.add(newsChannel);
                                }
                            }
                            break;
                        }
                    }
                    // visibleItems is rebuilt with content only, which drops ads placed earlier,
                    // while loadedNativeAds keeps them counted toward maxAdCount.
                    visibleItems.clear();
                    visibleItems.addAll(GoogleAdsHelper.NativeListAds.wrapOnlyContent(channelList));
                    // The adapter is built once and afterwards only notified, since it was given
                    // these same list objects.
                    if (channelAdapter == null) {
                        setAdapterToListview();
                    } else {
                        channelAdapter.notifyDataSetChanged();
                    }
                    // Position 0 makes the first batch start from index 3 in
                    // insertNewAdsIntoVisibleList.
                    loadMoreNativeAds(0);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    showNoNetworkDialog();
                    return;
                }
            }
            showNoNetworkDialog();
        }
    }

    /**
     * Shows the alert and the no-network image, and makes a tap on the image retry the load, but
     * only while a network is available. A new NewsChannelsLoader is made for each retry because
     * an AsyncTask can execute only once. Any exception here is swallowed.
     */
    private void showNoNetworkDialog() {
        try {
            alertDialogManager.showAlert(this, "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", (Boolean) false);
            noNetImage.setVisibility(View.VISIBLE);
            noNetImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (JsonUtils.isNetworkAvailable(NewsChannelsActivity.this)) {
                        NewsChannelsActivity newsChannelsActivity = NewsChannelsActivity.this;
                        newsChannelsActivity.channelsLoadTask = new NewsChannelsLoader();
                        NewsChannelsActivity.this.channelsLoadTask.execute(new String[]{ApiConfig.baseUrl + "/get_news.php?action=list"});
                    }
                }
            });
        } catch (Exception unused) {
        }
    }

    // Returns the first position at or after i where an ad has no ad directly before or at it
    private int findNextValidAdPosition(int i) {
        // An empty or null list puts the ad at the start.
        if (visibleItems == null || visibleItems.isEmpty()) {
            return 0;
        }
        i = Math.max(0, i);
        for (int i2 = i; i2 < visibleItems.size(); i2++) {
            // A position fits when neither the item before it nor the item at it is an ad.
            // Example: for [C, Ad, C, C] and i = 1, position 1 fails (Ad at it), 2 fails (Ad
            // before it), and 3 is returned.
            if (((i2 <= 0 || !((ListEntry) visibleItems.get(i2 - 1)).isAd()) ? 0 : 1) == 0 && (i2 >= visibleItems.size() || !((ListEntry) visibleItems.get(i2)).isAd())) {
                return i2;
            }
        }
        // With no fitting slot the ad goes at the end.
        return visibleItems.size();
    }

    /**
     * Places each ad of a new batch into visibleItems, starting 3 items past position i and then
     * leaving adSpacing items between ads. Example: with 12 channels and i = 0, the first ad lands
     * at 3, and the search for the second starts at 8 (3 + 4 + 1), where it lands.
     */
    private void insertNewAdsIntoVisibleList(List list, int i) {
        if (visibleItems == null || list == null || list.isEmpty()) {
            return;
        }
        i = Math.min(i + 3, visibleItems.size());
        for (NativeAd nativeAd : (List<NativeAd>) list) {
            i = findNextValidAdPosition(i);
            // Keeps the index within size, the largest position List.add accepts.
            if (i > visibleItems.size()) {
                i = visibleItems.size();
            }
            visibleItems.add(i, ListEntry.ofAd(nativeAd));
            i += this.adSpacing + 1;
        }
        if (channelAdapter == null) {
            setAdapterToListview();
        } else {
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests a batch only when no request is pending, more ads are expected, fewer than
     * maxAdCount are held and at least one channel exists. The batch size is the smaller of
     * adBatchSize and the room left: with 7 ads held, 1 is requested.
     */
    private void loadMoreNativeAds(final int i) {
        if (!this.isLoadingAds && this.hasMoreAds) {
            if (this.loadedNativeAds.size() < this.maxAdCount) {
                if (this.channelList != null) {
                    if (!this.channelList.isEmpty()) {
                        this.isLoadingAds = true;
                        int min = Math.min(this.adBatchSize, this.maxAdCount - this.loadedNativeAds.size());
                        this.adsHelper.loadNativeAdsBatch(this, Constant.DINV, min, new GoogleAdsHelper.NativeBatchListener() {
                            public void onLoaded(List list) {
                                // The flag is cleared on both outcomes so a later scroll can
                                // request again; only a null or empty result sets hasMoreAds to
                                // false, while onFailed leaves it true.
                                isLoadingAds = false;
                                if (list != null) {
                                    if (!list.isEmpty()) {
                                        loadedNativeAds.addAll(list);
                                        // i is the scroll position captured when the request was
                                        // made, and it anchors where this batch is inserted.
                                        insertNewAdsIntoVisibleList(list, i);
                                        return;
                                    }
                                }
                                hasMoreAds = false;
                            }

                            public void onFailed() {
                                isLoadingAds = false;
                            }
                        });
                    }
                }
            }
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_news_channels);
        alertDialogManager = new AlertHelper();
        Intent intent = getIntent();
        categoryId = intent.getStringExtra("news_category_id");
        categoryName = intent.getStringExtra("news_category_name");
        devLink = intent.getStringExtra("dev_link");
        // ApiConfig.baseUrl is a shared static field; it is overwritten here so the request URLs
        // built below use this dev link.
        ApiConfig.baseUrl = Main0Activity.baseUrl + devLink;
        // Null extras are replaced so the equals check in the loader and the toolbar title get
        // non-null values.
        if (categoryId == null) {
            categoryId = "";
        }
        if (categoryName == null) {
            categoryName = "الأخبار";
        }
        noNetImage = (ImageView) findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);
        channelListView = (ListView) findViewById(R.id.lsv_channels);
        channelListView.setFastScrollAlwaysVisible(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        channelList = new ArrayList();
        adsHelper = new GoogleAdsHelper();
        // Ad setup failures are ignored so the channel list still loads.
        try {
            adsHelper.loadBanner(this, (RelativeLayout) findViewById(R.id.admob_layout));
            adsHelper.loadInterstitial(this);
        } catch (Exception unused) {
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(categoryName);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View view, int i, long j) {
                // The click position is used as an index into visibleItems, so ad rows do nothing
                // and only a channel row opens NewsArticlesActivity, passing the category, channel
                // and dev link extras.
                ListEntry listEntry = (ListEntry) visibleItems.get(i);
                if (!listEntry.isAd()) {
                    NewsChannel newsChannel = (NewsChannel) listEntry.getContent();
                    if (newsChannel != null) {
                        Intent intent = new Intent(NewsChannelsActivity.this, NewsArticlesActivity.class);
                        intent.putExtra("news_category_id", categoryId);
                        intent.putExtra("news_category_name", categoryName);
                        intent.putExtra("news_channel_id", newsChannel.getId());
                        intent.putExtra("news_channel_name", newsChannel.getName());
                        intent.putExtra("news_channel_type", newsChannel.getType());
                        intent.putExtra("news_channel_rss_url", newsChannel.getRssUrl());
                        intent.putExtra("dev_link", devLink);
                        startActivity(intent);
                    }
                }
            }
        });
        channelListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            // i is the first visible position, i2 the visible count and i3 the total count, and a
            // total of zero is skipped. Example: with loadThreshold 10, showing positions 0 to 4
            // gives 5, which triggers a request and raises the threshold to 20, so the next one
            // needs 15.
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                if (i3 != 0) {
                    int i4 = i + i2;
                    if (i4 >= loadThreshold - 5) {
                        loadThreshold += 10;
                        loadMoreNativeAds(i4);
                    }
                }
            }
        });
        // Without a network the dialog appears at once, and the image tap becomes the only way to
        // retry.
        if (JsonUtils.isNetworkAvailable(this)) {
            channelsLoadTask = new NewsChannelsLoader();
            channelsLoadTask.execute(new String[]{ApiConfig.baseUrl + "/get_news.php?action=list"});
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * Each change of search text is lowercased with the default locale and passed to the adapter's
     * filter; submitting does nothing extra. Losing focus collapses the search item and clears the
     * query.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        optionsMenu = menu;
        final androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) menu.findItem(R.id.search).getActionView();
        final MenuItem findItem = menu.findItem(R.id.search);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean z) {
                if (!z) {
                    findItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String str) {
                return false;
            }

            public boolean onQueryTextChange(String str) {
                str = str.toLowerCase(Locale.getDefault());
                if (channelAdapter != null) {
                    channelAdapter.filter(str);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a pending load and destroys both the helper's list ads and the ads collected on this
     * screen.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (channelsLoadTask != null) {
            channelsLoadTask.cancel(true);
        }
        if (adsHelper != null) {
            adsHelper.destroyListNativeAds();
        }
        GoogleAdsHelper.NativeListAds.destroyAds(loadedNativeAds);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Hides the no-network image too, since this runs once there is data to show.
     */
    public void setAdapterToListview() {
        channelAdapter = new ChannelListAdapter(this, R.layout.news_item_channel, channelList, visibleItems);
        channelListView.setAdapter(channelAdapter);
        noNetImage.setVisibility(View.GONE);
    }
}
