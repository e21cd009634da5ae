/*
 * Shows podcast categories fetched as a JSON array from a URL built from intent extras, and mixes
 * native ads into that list while the user scrolls. onCreate reads the extras, sets up the banner,
 * chat button and toolbar, then starts CategoryLoadTask, which fetches off the main thread and
 * then parses categories, rebuilds visibleItems with content rows only, attaches or refreshes the
 * adapter and asks for a first ad batch. The categories and visibleItems lists are handed to the
 * adapter, so changes to them show after notifyDataSetChanged. Tapping a non-ad row opens the
 * episodes screen with that category's fields, and the search box filters through the adapter.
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
import android.widget.BaseAdapter;
import android.widget.Button;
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
import adapter.PodcastCategoryAdapter;
import model.PodcastCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Q_AlPodcastActivity extends AppCompatActivity{
    private SharedPreferences prefs;
    ListView categoryList;
    /**
     * Parsed PodcastCategory objects; cleared and refilled on each successful load, and its size
     * sets the ad cap.
     */
    List categories;
    ProgressBar progressBar;
    PodcastCategoryAdapter adapter;
    ImageView noNetImage;
    AlertHelper alertDialogManager;
    private Menu menu;
    private PodcastCategory selectedCategory;
    Toolbar toolbar;
    Q_AlPodcastActivity.CategoryLoadTask loadTask;
    FirebaseAnalytics analytics;
    GoogleAdsHelper ads;
    /**
     * ListEntry rows in display order, content and ads mixed; click positions index into this
     * list.
     */
    List visibleItems = new ArrayList();
    /**
     * Every ad loaded so far, counted against maxAds and destroyed in onDestroy.
     */
    List nativeAds = new ArrayList();
    /**
     * Set while a batch request is in flight so scrolling cannot start a second one.
     */
    boolean loadingAds = false;
    /**
     * Cleared when a batch comes back empty, which stops all later requests.
     */
    boolean moreAdsAvailable = true;
    /**
     * Content rows wanted between ads: after an ad at index p the next search starts at p +
     * adsInterval + 1.
     */
    int adsInterval = 6;
    int adsBatchSize = 2;
    /**
     * Stays 0 until setAdapterToListview runs, so no ad is requested before categories are shown.
     */
    int maxAds = 0;
    /**
     * Scroll mark: a batch is requested once the last visible row reaches this value minus 8, and
     * the mark then moves up by 15.
     */
    int nextLoadThreshold = 15;

    String baseUrl;
    String methodName;
    String decodeKey;
    String title = "";
    String devLink = "";
    String catId = "";
    String ingoKey = "";
    String methodString = "";

    /**
     * Focus listener for the search field: losing focus collapses the action view and clears the
     * text; false means the empty query is not submitted.
     */
    public static void collapseSearchOnFocusLoss(MenuItem item, SearchView searchView, View view, boolean hasFocus) {
        if (!hasFocus) {
            item.collapseActionView();
            searchView.setQuery("", false);
        }

    }

    /**
     * Bound to the no-network image as a retry, using the same category URL that onCreate builds.
     */
    public static void reloadCategories(Q_AlPodcastActivity activity, View view) {
        // A task can run only once, so every retry needs a fresh one
        activity.loadTask = activity.new CategoryLoadTask();
        activity.loadTask.execute(new String[]{activity.baseUrl + activity.devLink + "/get_cat_api.php?m_cat=" + activity.catId});
    }

    public static void openChat(Q_AlPodcastActivity activity, String key, View view) {
        JsonUtils.open_cht(activity, key);
    }

    /**
     * Accessors and bridges used by the anonymous listeners below to reach this activity's private
     * state.
     */
    static PodcastCategory getSelectedCategory(Q_AlPodcastActivity activity) {
        return activity.selectedCategory;
    }

    static void setSelectedCategory(Q_AlPodcastActivity activity, PodcastCategory category) {
        activity.selectedCategory = category;
    }

    static void addAdsToList(Q_AlPodcastActivity activity, List loadedAds, int position) {
        activity.insertNewAdsIntoVisibleList(loadedAds, position);
    }

    static void loadMoreAds(Q_AlPodcastActivity activity, int position) {
        activity.loadMoreNativeAds(position);
    }

    // First position at or after start that has no ad directly before or at it
    private int findNextValidAdPosition(int start) {
        if (this.visibleItems != null && !this.visibleItems.isEmpty()) {
            for(int position = Math.max(0, start); position < this.visibleItems.size(); ++position) {
                boolean previousIsAd = position > 0 && ((ListEntry)this.visibleItems.get(position - 1)).isAd();
                boolean currentIsAd = position < this.visibleItems.size() && ((ListEntry)this.visibleItems.get(position)).isAd();

                if (!previousIsAd && !currentIsAd) {
                    return position;
                }
            }

            return this.visibleItems.size();
        } else {
            return 0;
        }
    }

    /**
     * Places each ad of a batch after the scroll position. Example with 20 content rows, position
     * 0 and adsInterval 6: the search starts at 5, so an ad goes to 5, the next search starts at
     * 12 and the second ad goes to 12, leaving six content rows between them.
     */
    private void insertNewAdsIntoVisibleList(List loadedAds, int position) {
        if (this.visibleItems != null) {
            if (loadedAds != null && !loadedAds.isEmpty()) {
                // Starting five rows past the given position, capped at the list size so the start
                // index is never out of range.
                int nextPosition = Math.min(position + 5, this.visibleItems.size());

                for (NativeAd ad : (List<NativeAd>) loadedAds) {
                    int adPosition = this.findNextValidAdPosition(nextPosition);
                    if (adPosition > this.visibleItems.size()) {
                        adPosition = this.visibleItems.size();
                    }

                    this.visibleItems.add(adPosition, ListEntry.ofAd(ad));
                    nextPosition = adPosition + (this.adsInterval + 1);
                }

                // Inserting can happen before any adapter exists, so it is built here in that
                // case.
                BaseAdapter listAdapter = this.adapter;
                if (listAdapter == null) {
                    this.setAdapterToListview();
                } else {
                    listAdapter.notifyDataSetChanged();
                }

            }
        }
    }

    /**
     * Requests ads only when no request is running, no empty batch has been seen, the cap is not
     * reached and categories are loaded. The count is min(adsBatchSize, maxAds - loaded), e.g.
     * maxAds 5 with 4 loaded asks for 1. A failure only clears the flag so a later scroll can try
     * again; an empty success stops all further requests.
     */
    private void loadMoreNativeAds(final int position) {
        if (!this.loadingAds && this.moreAdsAvailable && this.nativeAds.size() < this.maxAds) {
            if (this.categories != null && !this.categories.isEmpty()) {
                this.loadingAds = true;
                int remaining = this.maxAds - this.nativeAds.size();
                int count = Math.min(this.adsBatchSize, remaining);
                this.ads.loadNativeAdsBatch(this, Constant.DINV, count, new GoogleAdsHelper.NativeBatchListener() {
                    public void onFailed() {
                        Q_AlPodcastActivity.this.loadingAds = false;
                    }

                    public void onLoaded(List loadedAds) {
                        Q_AlPodcastActivity.this.loadingAds = false;
                        if (loadedAds != null && !loadedAds.isEmpty()) {
                            Q_AlPodcastActivity.this.nativeAds.addAll(loadedAds);
                            // position is the scroll index that triggered the request, so the new
                            // ads land a few rows below where the user is.
                            Q_AlPodcastActivity.addAdsToList(Q_AlPodcastActivity.this, loadedAds, position);
                        } else {
                            Q_AlPodcastActivity.this.moreAdsAvailable = false;
                        }

                    }
                });
            }

        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_podcast_category);
        // Static flag on Main0Activity, set on every open of this screen.
        Main0Activity.backState = "no";
        this.analytics = FirebaseAnalytics.getInstance(this);
        this.alertDialogManager = new AlertHelper();
        this.prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        this.noNetImage = (ImageView)this.findViewById(R.id.img_no_net);
        this.noNetImage.setVisibility(View.GONE);
        this.categoryList = (ListView)this.findViewById(R.id.lsv_podcast_cat);
        this.categoryList.setFastScrollAlwaysVisible(true);
        this.progressBar = (ProgressBar)this.findViewById(R.id.progressBar1);
        this.categories = new ArrayList();

        this.ads = new GoogleAdsHelper();

        // Banner failures are swallowed so the category list still loads.
        try {
            RelativeLayout adLayout = (RelativeLayout)this.findViewById(R.id.admob_layout);
            this.ads.loadBanner(this, adLayout);
        } catch (Exception e) {
        }

        this.baseUrl = Main0Activity.baseUrl;
        Intent intent = this.getIntent();
        this.title = intent.getStringExtra("title");
        this.devLink = intent.getStringExtra("dev_link");
        this.catId = intent.getStringExtra("cat_id");
        this.ingoKey = intent.getStringExtra("ingo_key");
        this.methodString = intent.getStringExtra("MethodString");
        this.decodeKey = intent.getStringExtra("decode");
        // Missing extras fall back to defaults so later string joins and comparisons get no null;
        // dev_link defaults to "podcast/".
        if (this.title == null) {
            this.title = "";
        }

        if (this.devLink == null) {
            this.devLink = "podcast/";
        }

        if (this.catId == null) {
            this.catId = "";
        }

        if (this.ingoKey == null) {
            this.ingoKey = "";
        }

        // With no MethodString extra, methodName stays null and is passed on as such to the
        // episodes screen.
        if (this.methodString != null) {
            this.methodName = this.methodString;
        }

        // The chat button pulses between full and 0.6 alpha every 700 ms, reversing forever; any
        // failure in this block just leaves the button as laid out.
        try {
            String chatKey = this.ingoKey;
            Button chatButton = (Button)this.findViewById(R.id.send_ingo);
            chatButton.setTypeface(Typeface.createFromAsset(this.getAssets(), "notosans.ttf"));
            Animation animation = new AlphaAnimation(1.0F, 0.6F);
            animation.setDuration(700L);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(-1);
            animation.setRepeatMode(Animation.REVERSE);
            chatButton.startAnimation(animation);
            // Shown only when chat is enabled in AppConfig and the key is not "no". The label is a
            // fixed prefix plus the title up to its first '#', e.g. "Show#12" gives "Show".
            if (AppConfig.chatEnabled && !chatKey.equals("no")) {
                String fullTitle = this.title;
                StringBuilder builder = new StringBuilder();
                builder.append("دردشة - شات حول ");
                String shortTitle = fullTitle;
                if (fullTitle.contains("#")) {
                    shortTitle = fullTitle.substring(0, fullTitle.indexOf("#"));
                }

                builder.append(shortTitle);
                chatButton.setText(builder.toString());
                chatButton.setVisibility(View.VISIBLE);
                chatButton.setOnClickListener(view -> openChat(this, chatKey, view));
            } else {
                chatButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        this.toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.toolbar.setTitle(this.title);
        this.setSupportActionBar(this.toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Created here so onDestroy has a task to cancel; an AsyncTask runs only once, so a retry
        // makes a new one.
        this.loadTask = this.new CategoryLoadTask();
        this.categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Positions come from visibleItems, which holds ads too; ad rows are ignored on
                // tap.
                ListEntry entry = (ListEntry)Q_AlPodcastActivity.this.visibleItems.get(position);
                if (!entry.isAd()) {
                    PodcastCategory category = (PodcastCategory)entry.getContent();
                    Q_AlPodcastActivity.setSelectedCategory(Q_AlPodcastActivity.this, category);
                    Intent intent = new Intent(Q_AlPodcastActivity.this, Q_EpisodesPodcastActivity.class);
                    intent.putExtra("title", Q_AlPodcastActivity.getSelectedCategory(Q_AlPodcastActivity.this).getCategoryName());
                    intent.putExtra("MethodString", Q_AlPodcastActivity.this.methodName);
                    intent.putExtra("decode", Q_AlPodcastActivity.this.decodeKey);
                    intent.putExtra("dev_link", Q_AlPodcastActivity.this.devLink);
                    // The category id is an int and is sent as a string, matching how cat_id is
                    // read back as a string extra.
                    intent.putExtra("cat_id", String.valueOf(Q_AlPodcastActivity.getSelectedCategory(Q_AlPodcastActivity.this).getCid()));
                    intent.putExtra("podcast_image", Q_AlPodcastActivity.getSelectedCategory(Q_AlPodcastActivity.this).getCatImgUrl());
                    intent.putExtra("podcast_name", Q_AlPodcastActivity.getSelectedCategory(Q_AlPodcastActivity.this).getCategoryName());
                    intent.putExtra("ingo_key", Q_AlPodcastActivity.this.ingoKey);
                    intent.putExtra("podcast_enable", Q_AlPodcastActivity.getSelectedCategory(Q_AlPodcastActivity.this).getEnable());
                    intent.putExtra("podcast_ingo", Q_AlPodcastActivity.getSelectedCategory(Q_AlPodcastActivity.this).getIngo());
                    intent.putExtra("podcast_reels", Q_AlPodcastActivity.getSelectedCategory(Q_AlPodcastActivity.this).getReels());
                    intent.putExtra("podcast_cat_img_url", Q_AlPodcastActivity.getSelectedCategory(Q_AlPodcastActivity.this).getCatImgUrl());
                    Q_AlPodcastActivity.this.startActivity(intent);
                }
            }
        });
        this.categoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A count of 0 means no rows yet, so nothing is requested before data arrives.
                if (totalItemCount != 0) {
                    int lastVisible = firstVisibleItem + visibleItemCount;
                    // Example: with the mark at 15, a last visible index of 7 or more moves the
                    // mark to 30 and requests ads at 7; the next request comes at 22. The mark
                    // moves even if loadMoreNativeAds then declines.
                    if (lastVisible >= Q_AlPodcastActivity.this.nextLoadThreshold - 8) {
                        Q_AlPodcastActivity activity = Q_AlPodcastActivity.this;
                        int threshold = activity.nextLoadThreshold;
                        activity.nextLoadThreshold = threshold + 15;
                        Q_AlPodcastActivity.loadMoreAds(activity, lastVisible);
                    }

                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        // Offline, no request is made: an alert shows and the no-network image becomes a
        // tap-to-retry button.
        if (JsonUtils.isNetworkAvailable(this)) {
            CategoryLoadTask task = this.loadTask;
            String[] urls = new String[]{this.baseUrl + this.devLink + "/get_cat_api.php?m_cat=" + this.catId};
            task.execute(urls);
        } else {
            try {
                this.alertDialogManager.showAlert(this, "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", false);
                this.noNetImage.setVisibility(View.VISIBLE);
                this.noNetImage.setOnClickListener(view -> reloadCategories(this, view));
            } catch (Exception e) {
            }
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_search, menu);
        this.menu = menu;
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView)searchItem.getActionView();
        MenuItem item = menu.findItem(R.id.search);
        // The same search item is looked up twice; both refer to the item that the focus listener
        // collapses.
        searchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> collapseSearchOnFocusLoss(item, searchView, view, hasFocus));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String query) {
                // Lower-cased with the default locale before filtering; queries typed before the
                // adapter exists are ignored.
                query = query.toLowerCase(Locale.getDefault());
                if (Q_AlPodcastActivity.this.adapter != null) {
                    Q_AlPodcastActivity.this.adapter.filter(query);
                }

                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the load with interrupt so a late result is not delivered, then frees the helper's
     * list ads and every ad kept in nativeAds.
     */
    public void onDestroy() {
        super.onDestroy();
        Q_AlPodcastActivity.CategoryLoadTask task = this.loadTask;
        if (task != null) {
            task.cancel(true);
        }

        GoogleAdsHelper currentAds = this.ads;
        if (currentAds != null) {
            currentAds.destroyListNativeAds();
        }

        GoogleAdsHelper.NativeListAds.destroyAds(this.nativeAds);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 16908332) {
            this.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected void onResume() {
        super.onResume();
        // Redraws rows when the screen comes back to the front.
        BaseAdapter listAdapter = this.adapter;
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }

    }

    public void setAdapterToListview() {
        // Must run after categories is filled, since the ad cap is derived from its size.
        this.maxAds = GoogleAdsHelper.getMaxNativeAdsByItemsCount(this.categories.size());
        this.adapter = new PodcastCategoryAdapter(this, R.layout.podcast_category_lsv_item, this.baseUrl, this.categories, this.visibleItems);
        this.categoryList.setAdapter(this.adapter);
        this.noNetImage.setVisibility(View.GONE);
    }

    /**
     * fetchJson runs on a background thread through doInBackground; handleResult runs on the main
     * thread through onPostExecute.
     */
    private class CategoryLoadTask extends AsyncTask {
        private CategoryLoadTask() {
        }

        // Tries up to three times to get a non-empty response
        protected String fetchJson(String... urls) {
            String json = JsonUtils.getJSONString(urls[0]);
            if (json == null || json.length() == 0) {
                json = JsonUtils.getJSONString(urls[0]);
            }

            // The third attempt's result is returned as is, even if null or empty.
            return json != null && json.length() != 0 ? json : JsonUtils.getJSONString(urls[0]);
        }

        protected void handleResult(String result) {
            // Shows the list and hides the progress bar whether or not the load worked.
            super.onPostExecute(result);
            Q_AlPodcastActivity.this.progressBar.setVisibility(View.INVISIBLE);
            Q_AlPodcastActivity.this.categoryList.setVisibility(View.VISIBLE);
            // A null or empty response shows an alert and leaves the current list unchanged.
            if (result != null && result.length() != 0) {
                try {
                    // optInt and optString give 0 or "" for missing keys, so a partial object
                    // still makes a category. A JSONException keeps the categories parsed before
                    // it, because the list was cleared first.
                    JSONArray array = new JSONArray(result);
                    Q_AlPodcastActivity.this.categories.clear();

                    for(int i = 0; i < array.length(); ++i) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        PodcastCategory category = new PodcastCategory();
                        category.setCid(jsonObject.optInt("cid"));
                        category.setCategoryName(jsonObject.optString("category_name"));
                        category.setOtherName(jsonObject.optString("other_name"));
                        category.setStory(jsonObject.optString("story"));
                        category.setCatImgUrl(jsonObject.optString("cat_img_url"));
                        category.setEnable(jsonObject.optString("enable"));
                        category.setIngo(jsonObject.optString("ingo"));
                        category.setReels(jsonObject.optString("reels"));
                        Q_AlPodcastActivity.this.categories.add(category);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Rebuilt from content only, so earlier ad rows drop out while their ads stay in
                // nativeAds and still count toward the cap.
                Q_AlPodcastActivity.this.visibleItems.clear();
                Q_AlPodcastActivity.this.visibleItems.addAll(GoogleAdsHelper.NativeListAds.wrapOnlyContent(Q_AlPodcastActivity.this.categories));
                BaseAdapter listAdapter = Q_AlPodcastActivity.this.adapter;
                if (listAdapter == null) {
                    Q_AlPodcastActivity.this.setAdapterToListview();
                } else {
                    listAdapter.notifyDataSetChanged();
                }

                // First batch from position 0, so the first ad search starts at row 5.
                Q_AlPodcastActivity.loadMoreAds(Q_AlPodcastActivity.this, 0);
            } else {
                try {
                    Q_AlPodcastActivity.this.alertDialogManager.showAlert(Q_AlPodcastActivity.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى", false);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchJson((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((String) result);
        }

        /**
         * Hides the list and shows progress before the background fetch begins.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            Q_AlPodcastActivity.this.progressBar.setVisibility(View.VISIBLE);
            Q_AlPodcastActivity.this.categoryList.setVisibility(View.GONE);
        }
    }
}
