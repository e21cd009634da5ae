/*
 * Fetches a JSON list of diets for a section URL, shows the enabled ones in a searchable list, and
 * mixes native ads into that list as the user scrolls. onCreate builds the URL and starts
 * DietsFetchTask. Its onPostExecute fills dietList, wraps it into visibleItems, creates the
 * adapter through setAdapterToListview (which also sets maxNativeAds) and asks for the first ad
 * batch. Scrolling then calls loadMoreNativeAds, whose callback inserts the ads into visibleItems
 * at spaced positions. visibleItems is the shared list that the adapter and the click handler
 * read, and loadingAds and hasMoreAds stop overlapping or useless ad requests.
 */
package com.example.gymfood.ui;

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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import adapters.DietListAdapter;
import models.Diet;
import listing.ListEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamousDietsListActivity extends AppCompatActivity {

    FirebaseAnalytics firebaseAnalytics;
    /**
     * Static, so each new instance of this screen overwrites it; it is also passed to the details
     * screen as BASE_URL.
     */
    public static String baseUrl = "";
    List<Diet> dietList;
    /**
     * The rows actually shown: ListEntry items that are either a diet or an ad; click positions
     * and ad insert positions both index into this list.
     */
    List visibleItems = new ArrayList<> ();

    /**
     * Every native ad loaded so far; its size is compared with maxNativeAds to cap further
     * requests.
     */
    List nativeAds = new ArrayList<> ();
    ListView listView;
    DietListAdapter adapter;
    AlertHelper alert;
    ImageView noNetImage;
    ProgressBar progressBar;
    DietsFetchTask dietsFetchTask;
    Menu menu;
    GoogleAdsHelper adsManager;
    String title, section;
    /**
     * loadingAds blocks a second request while one is pending; hasMoreAds turns false once a
     * request returns no ads, which stops all later ones.
     */
    boolean loadingAds = false;
    boolean hasMoreAds = true;

    /**
     * adsInterval is the gap in rows aimed for between ads of one batch, and adsBatchSize caps ads
     * per request. maxNativeAds stays 0 until setAdapterToListview sets it, so no ads load before
     * then. loadThreshold is the scroll point, and it moves 15 rows further each time ads are
     * requested.
     */
    int adsInterval = 6;
    int adsBatchSize = 2;
    int maxNativeAds = 0;
    int loadThreshold = 15;


    /**
     * Static forwarders that let the anonymous listeners call the instance methods with an
     * explicit activity.
     */
    static void insertAdsFromActivity(FamousDietsListActivity activity, List newAds, int firstVisible) {
        activity.insertNewAdsIntoVisibleList(newAds, firstVisible);
    }

    static void loadMoreAdsFromActivity(FamousDietsListActivity activity, int firstVisible) {
        activity.loadMoreNativeAds(firstVisible);
    }

    /**
     * Returns the first index at or after proposedPosition where neither that row nor the one
     * before it is an ad, so an ad inserted there never touches another ad. If no such index
     * exists it returns the list size (append at the end), and it returns 0 for an empty list.
     * Example: for rows [diet, diet, ad, diet, diet] with proposed 2, index 2 is an ad, index 3
     * follows an ad, and index 4 is returned.
     */
    private int findNextValidAdPosition(int proposedPosition) {
        if (visibleItems == null || visibleItems.isEmpty()) {
            return 0;
        }

        // Negative proposals are clamped to 0.
        proposedPosition = Math.max(0, proposedPosition);

        for (int i = proposedPosition; i < visibleItems.size(); i++) {
            boolean previousIsAd = i > 0 && ((ListEntry) visibleItems.get(i - 1)).isAd();
            boolean currentIsAd = ((ListEntry) visibleItems.get(i)).isAd();
            if (!previousIsAd && !currentIsAd) {
                return i;
            }
        }

        return visibleItems.size();
    }

    private void insertNewAdsIntoVisibleList(List newAds, int firstVisible) {
        if (visibleItems == null || newAds == null || newAds.isEmpty()) {
            return;
        }

        // The first ad is aimed five rows below the given reference row, clamped to the list end.
        int proposedPosition = Math.min(firstVisible + 5, visibleItems.size());


        for (NativeAd ad : (List<NativeAd>) newAds) {
            int insertPosition = findNextValidAdPosition(proposedPosition);
            // Keeps the index within the range that List.add accepts.
            if (insertPosition > visibleItems.size()) {
                insertPosition = visibleItems.size();
            }

            visibleItems.add(insertPosition, ListEntry.ofAd(ad));
            // The next ad is aimed adsInterval rows past this one. Example: a reference of 0 in a
            // 20-diet list puts the first ad at 5 and aims the second at 12.
            proposedPosition = insertPosition + adsInterval + 1;
        }

        // When no adapter exists yet, creating it also sets maxNativeAds; otherwise the existing
        // adapter is told that visibleItems changed.
        if (adapter == null) {
            setAdapterToListview();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the next batch of native ads, unless one is already loading, an earlier request
     * came back empty, the cap is reached, or no diets are loaded yet.
     */
    private void loadMoreNativeAds(int firstVisible) {
        if (loadingAds) {
            return;
        }

        if (!hasMoreAds) {
            return;
        }

        if (nativeAds.size() >= maxNativeAds) {
            return;
        }

        if (dietList == null || dietList.isEmpty()) {
            return;
        }

        loadingAds = true;

        int maxAllowed = maxNativeAds;
        int remaining = maxAllowed - nativeAds.size();
        // The batch never exceeds the remaining allowance: with maxNativeAds at 5 and 4 already
        // loaded, only 1 ad is requested.
        int batchSize = Math.min(adsBatchSize, remaining);

        adsManager.loadNativeAdsBatch(
                this,
                Constant.DINV,
                batchSize,
                new GoogleAdsHelper.NativeBatchListener() {
                    @Override
                    public void onLoaded(List ads) {
                        // Cleared first so that later scrolls can request again, whatever the
                        // outcome.
                        loadingAds = false;

                        if (ads == null || ads.isEmpty()) {
                            hasMoreAds = false;
                            return;
                        }

                        nativeAds.addAll(ads);
                        insertAdsFromActivity(
                                FamousDietsListActivity.this,
                                ads,
                                firstVisible
                        );
                    }

                    @Override
                    public void onFailed() {
                        // hasMoreAds is left true, so a later scroll trigger retries.
                        loadingAds = false;
                        // لا توقف hasMoreAds هنا، يمكن إعادة المحاولة لاحقاً
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famous_diets_list);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        // The section extra is appended to the main base URL; both the list request and the
        // details screen build on this value.
        baseUrl = Main0Activity.baseUrl + section;

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        alert = new AlertHelper();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("🥗 الحميات الغذائية المشهورة");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        noNetImage = findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);

        listView = findViewById(R.id.lsv);
        listView.setFastScrollAlwaysVisible(true);

        progressBar = findViewById(R.id.progressBar1);

        dietList = new ArrayList<>();

        // Banner Ad
        adsManager = new GoogleAdsHelper();
        try {
            RelativeLayout admobLay = findViewById(R.id.admob_layout) ;
            adsManager.loadBanner(this, admobLay);
            adsManager.loadInterstitial(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dietsFetchTask = new DietsFetchTask();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes visibleItems, so it relies on the list rows following
                // that list's order; ad rows are ignored.
                ListEntry entry = (ListEntry) visibleItems.get(position);
                if (entry.isAd()) return;

                Diet diet = (Diet) entry.getContent();

                Intent detailsIntent = new Intent(FamousDietsListActivity.this,
                        FamousDietDetailsActivity.class);
                detailsIntent.putExtra("diet_id", diet.getId());
                detailsIntent.putExtra("diet_name", diet.getName());
                detailsIntent.putExtra("BASE_URL", baseUrl);
                startActivity(detailsIntent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Nothing to do before any rows exist.
                if (totalItemCount == 0) return;

                int lastVisibleItem = firstVisibleItem + visibleItemCount;

                // Fires once the bottom visible row reaches 8 rows before the threshold, then
                // moves the threshold 15 further. With the start value of 15, the first trigger is
                // at row 7 and the next at row 22. The bottom row is passed on as the reference
                // for placing the ads.
                if (lastVisibleItem >= loadThreshold - 8) {
                    loadThreshold += 15;
                    loadMoreAdsFromActivity(FamousDietsListActivity.this, lastVisibleItem);
                }
            }
        });

        // *** تحميل البيانات ***
        if (JsonUtils.isNetworkAvailable(this)) {
            // When offline, the no-network image is shown, and tapping it retries only once a
            // connection exists.
            dietsFetchTask.execute(baseUrl + Constant.GYM_FAMOUS_DIETS);
        } else {
            progressBar.setVisibility(View.GONE);
            noNetImage.setVisibility(View.VISIBLE);
            noNetImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (JsonUtils.isNetworkAvailable(FamousDietsListActivity.this)) {
                        noNetImage.setVisibility(View.GONE);
                        // A fresh task is needed because an AsyncTask instance can be executed
                        // only once.
                        dietsFetchTask = new DietsFetchTask();
                        dietsFetchTask.execute(baseUrl + Constant.GYM_FAMOUS_DIETS);
                    }
                }
            });
        }
    }

    // *** Async Task ***
    private class DietsFetchTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; the string it returns is parsed in onPostExecute on the
            // main thread.
            return JsonUtils.getJSONString(params[0]);
        }

        @Override
        protected void onPostExecute(String jsonData) {
            super.onPostExecute(jsonData);
            progressBar.setVisibility(View.GONE);

            // A null or empty response is shown the same way as having no network.
            if (jsonData == null || jsonData.length() == 0) {
                noNetImage.setVisibility(View.VISIBLE);
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(jsonData);

                if (jsonObject.has("DIETS")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("DIETS");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);


                        // Entries without an enable field are kept; any value other than exactly
                        // "1" hides the entry.
                        boolean enabled = jo.optString("enable", "1").equals("1");
                        if (!enabled) continue;

                        Diet diet = new Diet();
                        diet.setId(jo.optInt("id"));
                        diet.setName(jo.optString("name"));
                        diet.setNameEn(jo.optString("name_en"));
                        diet.setImage(jo.optString("image"));
                        diet.setShortDescription(jo.optString("short_description"));
                        diet.setDifficulty(jo.optString("difficulty"));
                        diet.setExpectedWeightLoss(jo.optString("expected_weight_loss"));
                        diet.setDuration(jo.optString("duration"));
                        // Diets are appended to dietList, which is the same list handed to the
                        // adapter.
                        dietList.add(diet);
                    }

                    // *** Lazy Loading Ads: لا نحمل الإعلانات أثناء إنشاء القائمة الأولى ***
                    visibleItems.clear();
                    // Rebuilt from scratch out of dietList, so it starts with diet rows only.
                    visibleItems.addAll(GoogleAdsHelper.NativeListAds.wrapOnlyContent(dietList));

                    // *** انشاء الأدابتر أو تحديثه ***
                    if (adapter == null) {
                        setAdapterToListview();
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // *** load first ads batch ***
                    loadMoreAdsFromActivity(FamousDietsListActivity.this, 0);

                } else {
                    // A response without a DIETS array also shows the no-network image.
                    noNetImage.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // JSON errors are caught here and reported with an alert dialog.
                alert.showAlert(FamousDietsListActivity.this, "خطأ", "حدث خطأ أثناء التحميل", false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        this.menu = menu;

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        final MenuItem searchItem = menu.findItem(R.id.search);

        // Losing focus collapses the search item and clears the query, which passes an empty text
        // through onQueryTextChange to the filter.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling;
                // filtering happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The query is lowercased with the default locale before filtering, and nothing
                // happens until the adapter exists.
                String text = query.toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.filter(text);
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void setAdapterToListview() {
        // The ad cap is derived from the diet count, so this must run after dietList is filled.
        maxNativeAds =  GoogleAdsHelper.getMaxNativeAdsByItemsCount(dietList.size());
        adapter = new DietListAdapter(FamousDietsListActivity.this,
                R.layout.famous_diet_list_item, dietList, visibleItems);
        listView.setAdapter(adapter);
        noNetImage.setVisibility(View.GONE);
    }
}
