/*
 * Shows a list of foods downloaded as JSON for one section and optional category, and opens a
 * details screen for the tapped food. onCreate reads the intent extras, builds the request URL and
 * starts FoodsLoadTask. Its onPostExecute parses the enabled foods into foods, wraps them as
 * ListEntry rows in items and installs the adapter. Scrolling near the end of the visible region
 * requests native ads in batches, and each returned batch is inserted into items at spaced
 * positions that never sit next to another ad. foods and items are shared with FoodsAdapter, so
 * changes to items are followed by notifyDataSetChanged.
 */
package com.example.gymfood.ui;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.google.android.gms.ads.nativead.NativeAd;
import com.galrino.cimodrama.R;

import adapter.FoodsAdapter;

import model.FoodItem;

import listing.ListEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodsListActivity extends AppCompatActivity {

    Toolbar toolbar;
    ListView listView;
    ProgressBar progressBar;
    ImageView noNetImage;

    /**
     * Holds only the enabled foods parsed from the response; setAdapterToListview derives maxAds
     * from its size.
     */
    List<FoodItem> foods;
    /**
     * Rows actually displayed, indexed by ListView position; content and ad rows are mixed here,
     * so click and ad positions are resolved against this list rather than foods.
     */
    List<ListEntry> items = new ArrayList<>();

    FoodsAdapter adapter;
    AlertHelper alertManager;
    FoodsLoadTask loadTask;
    private Menu menu;
    private FoodItem selectedFood;

    private SharedPreferences prefs;
    
    // Native Ads Variables
    private GoogleAdsHelper nativeAds;
    /**
     * Every ad received is kept so it can be counted against maxAds and destroyed in onDestroy.
     */
    private List<NativeAd> loadedAds = new ArrayList<>();
    /**
     * Blocks overlapping batch requests while one is pending; hasMoreAds turns false once a batch
     * returns nothing, which stops further requests.
     */
    private boolean loadingAds = false;
    private boolean hasMoreAds = true;
    /**
     * Rows skipped after an inserted ad before searching for the next ad slot.
     */
    private int adInterval = 6;
    private int adBatchSize = 2;
    /**
     * Stays 0 until setAdapterToListview runs, so loadMoreNativeAds returns early while the foods
     * are still loading.
     */
    private int maxAds = 0;
    /**
     * Scroll threshold: ads load when the last visible row reaches loadLimit - 8, then the
     * threshold moves 15 rows on. With the start value 15 it fires at row 7, then at 22, then at
     * 37.
     */
    private int loadLimit = 15;

    String baseUrl;
    String title = "";
    String section = "";
    String category = "";
    String sectionUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gymfood_main);
        
        com.galrino.cimodrama.Main0Activity.backState = "no";  
        alertManager = new AlertHelper();
        prefs = PrefsHelper.getPrefs(this);

        noNetImage = findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);

        listView = findViewById(R.id.lsv_gymfood);
        listView.setFastScrollAlwaysVisible(true);
        progressBar = findViewById(R.id.progressBar1);

        foods = new ArrayList<>();
        nativeAds = new GoogleAdsHelper();
        baseUrl = com.galrino.cimodrama.Main0Activity.baseUrl;

        // Get intent extras
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        category = intent.getStringExtra("category");

        // Defaults for a launch without extras; an empty category adds no query parameter to the
        // request.
        if (title == null) title = "قاعدة الأطعمة";
        if (section == null) section = "gym_food";
        if (category == null) category = "";

        // baseUrl is joined directly to the section name; the request paths below are appended to
        // this.
        sectionUrl = baseUrl + section;

        // Setup Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        loadTask = new FoodsLoadTask();

        // ItemClick Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes items, not foods, because ad rows occupy positions too.
                ListEntry entry = items.get(position);
                // Skip ad clicks
                if (entry.isAd()) {
                    return;
                }
                // Content entries carry a FoodItem, and each of its fields is passed as an extra,
                // so the details screen has the whole record without another request.
                selectedFood = (FoodItem) entry.getContent();
                Intent intent = new Intent(FoodsListActivity.this, FoodDetailsActivity.class);
                intent.putExtra("title", selectedFood.getName());
                intent.putExtra("section", section);
                intent.putExtra("food_id", selectedFood.getId());
                intent.putExtra("name", selectedFood.getName());
                intent.putExtra("name_en", selectedFood.getNameEn());
                intent.putExtra("image", selectedFood.getImage());
                intent.putExtra("category", selectedFood.getCategory());
                intent.putExtra("calories", selectedFood.getCalories());
                intent.putExtra("protein", selectedFood.getProtein());
                intent.putExtra("carbs", selectedFood.getCarbs());
                intent.putExtra("fat", selectedFood.getFat());
                intent.putExtra("fiber", selectedFood.getFiber());
                intent.putExtra("description", selectedFood.getDescription());
                intent.putExtra("benefits", selectedFood.getBenefits());
                intent.putExtra("best_time", selectedFood.getBestTime());
                intent.putExtra("suitable_for", selectedFood.getSuitableFor());
                intent.putExtra("warnings", selectedFood.getWarnings());
                startActivity(intent);
            }
        });
        
        // Scroll Listener for loading more ads
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Nothing to measure while the list has no rows, for example before the adapter is
                // set.
                if (totalItemCount == 0) return;
                
                // The threshold is raised before the load call, so later scroll events on the same
                // rows do not call again until the next 15-row step.
                if (firstVisibleItem + visibleItemCount >= loadLimit - 8) {
                    loadLimit += 15;
                    // The end of the visible window is the anchor, so new ads land just below what
                    // the user currently sees.
                    loadMoreNativeAds(firstVisibleItem + visibleItemCount);
                }
            }
        });

        // Load data
        if (JsonUtils.isNetworkAvailable(this)) {
            String url = sectionUrl + "/foods/get_foods.php";
            if (!category.isEmpty()) {
                url += "?category=" + category;
            }
            loadTask.execute(url);
        } else {
            try {
                alertManager.showAlert(FoodsListActivity.this, "مشكلة اتصال انترنيت",
                        "تأكد من اتصالك بالانترنيت", Boolean.FALSE);
                noNetImage.setVisibility(View.VISIBLE);
                noNetImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retries only when the network is back; otherwise the image stays and a
                        // later tap can try again.
                        if (JsonUtils.isNetworkAvailable(FoodsListActivity.this)) {
                            noNetImage.setVisibility(View.GONE);
                            // An AsyncTask instance can execute only once, so the retry builds a
                            // fresh task instead of reusing the one from onCreate.
                            loadTask = new FoodsLoadTask();
                            String url = sectionUrl + "/foods/get_foods.php";
                            if (!category.isEmpty()) {
                                url += "?category=" + category;
                            }
                            loadTask.execute(url);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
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
            public void onFocusChange(View arg0, boolean arg1) {
                // When the search field loses focus, the action view is collapsed and its text
                // cleared.
                if (!arg1) {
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
                // The query is lower-cased with the device locale before filtering; returning
                // false leaves SearchView to its default handling.
                String text = newText.toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.filter(text);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling with interruption stops a pending download; a cancelled AsyncTask does not
        // run onPostExecute, so no views are touched after destruction.
        if (loadTask != null) loadTask.cancel(true);
        if (nativeAds != null) {
            nativeAds.destroyListNativeAds();
        }
        // Releases the batch ads collected in loadedAds, separately from the helper's own list
        // ads.
        GoogleAdsHelper.NativeListAds.destroyAds(loadedAds);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void buildMixedList() {
        // Only content rows are added here; ad rows are inserted later by
        // insertNewAdsIntoVisibleList.
        items.clear();
        for (int i = 0; i < foods.size(); i++) {
            items.add(ListEntry.ofContent(foods.get(i)));
        }
    }

    /**
     * Scans forward for the first index where neither that row nor the row before it is an ad, so
     * an inserted ad never touches another. Returns 0 for an empty list and items.size() (append)
     * when no slot is found. Example: rows F,F,A,F,F from 2: index 2 is an ad, index 3 follows
     * one, so 4 is returned.
     */
    private int findNextValidAdPosition(int initialPosition) {
        if (items == null || items.isEmpty()) return 0;
        int position = Math.max(0, initialPosition);
        while (position < items.size()) {
            boolean isPreviousAd = position > 0 && items.get(position - 1).isAd();
            boolean isCurrentAd = position < items.size() && items.get(position).isAd();
            if (!isPreviousAd && !isCurrentAd) return position;
            position++;
        }
        return items.size();
    }

    private void insertNewAdsIntoVisibleList(List<NativeAd> adsToInsert, int firstVisibleItem) {
        if (items == null || adsToInsert == null || adsToInsert.isEmpty()) return;
        // The first ad goes at least five rows below the anchor, capped at the list end.
        int startPosition = Math.min(firstVisibleItem + 5, items.size());
        for (NativeAd ad : adsToInsert) {
            int adPosition = findNextValidAdPosition(startPosition);
            // add(index) accepts any index up to size, so the result is clamped to that.
            if (adPosition > items.size()) adPosition = items.size();
            items.add(adPosition, ListEntry.ofAd(ad));
            // The next search starts adInterval + 1 rows after the ad just placed: an ad at 12
            // with interval 6 starts the next search at 19.
            startPosition = adPosition + adInterval + 1;
        }
        // The adapter may not exist yet if ads arrive first; otherwise the existing adapter is
        // told items changed.
        if (adapter == null) setAdapterToListview();
        else adapter.notifyDataSetChanged();
    }

    private void loadMoreNativeAds(final int firstVisibleItem) {
        // Returns while a batch is pending, after an empty batch, once maxAds is reached
        // (including maxAds still 0), or when there are no foods.
        if (loadingAds || !hasMoreAds || loadedAds.size() >= maxAds || foods == null || foods.isEmpty()) return;
        loadingAds = true;
        // The batch never exceeds the remaining allowance: maxAds 5 with 4 loaded requests min(2,
        // 1) = 1 ad.
        int adsLeft = maxAds - loadedAds.size();
        int batchSize = Math.min(adBatchSize, adsLeft);
        nativeAds.loadNativeAdsBatch(FoodsListActivity.this, Constant.DINV, batchSize, new GoogleAdsHelper.NativeBatchListener() {
            @Override
            public void onLoaded(List<NativeAd> ads) {
                // Cleared in both callbacks so a later scroll can request again; a failure leaves
                // hasMoreAds true, allowing retries.
                loadingAds = false;
                if (ads != null && !ads.isEmpty()) {
                    loadedAds.addAll(ads);
                    insertNewAdsIntoVisibleList(ads, firstVisibleItem);
                } else {
                    hasMoreAds = false;
                }
            }

            @Override
            public void onFailed() {
                loadingAds = false;
            }
        });
    }

    public void setAdapterToListview() {
        // The ad ceiling comes from the food count; the adapter receives both foods and the mixed
        // items list.
        maxAds = GoogleAdsHelper.getMaxNativeAdsByItemsCount(foods.size());
        adapter = new FoodsAdapter(this, R.layout.food_lsv_item, baseUrl, foods, items);
        listView.setAdapter(adapter);
        noNetImage.setVisibility(View.GONE);
    }

    private class FoodsLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list stays hidden while downloading and is shown again only on a usable
            // response.
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... param) {
            return JsonUtils.getJSONString(param[0]);
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // A null, empty or literal "null" response is treated as a failure and triggers the
            // alert; the progress bar then stays visible.
            if (json != null && !json.isEmpty() && !json.equals("null")) {
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                try {
                    JSONObject fObj = new JSONObject(json);
                    JSONArray foodsObj = fObj.getJSONArray("FOODS");
                    for (int i = 0; i < foodsObj.length(); i++) {
                        JSONObject fode = foodsObj.getJSONObject(i);
                        // A record without an enable field defaults to "1" and is shown; any other
                        // value skips it.
                        String enable = fode.optString("enable", "1");
                        String foodCategory = fode.optString("category", "");
                        
                        if (enable.equals("1")) {
                            FoodItem food = new FoodItem();
                            // id and name are required: getInt and getString throw JSONException,
                            // which abandons the remaining records and skips building the list,
                            // while the optional fields fall back to empty strings.
                            food.setId(fode.getInt("id"));
                            food.setName(fode.getString("name"));
                            food.setNameEn(fode.optString("name_en", ""));
                            food.setImage(fode.optString("image", ""));
                            food.setCategory(foodCategory);
                            food.setCalories(fode.optString("calories", ""));
                            food.setProtein(fode.optString("protein", ""));
                            food.setCarbs(fode.optString("carbs", ""));
                            food.setFat(fode.optString("fat", ""));
                            food.setFiber(fode.optString("fiber", ""));
                            food.setDescription(fode.optString("description", ""));
                            food.setBenefits(fode.optString("benefits", ""));
                            food.setBestTime(fode.optString("best_time", ""));
                            food.setSuitableFor(fode.optString("suitable_for", ""));
                            food.setWarnings(fode.optString("warnings", ""));
                            food.setEnabled(enable);
                            foods.add(food);
                        }
                    }
                    // items must be rebuilt before the adapter is created, since the adapter is
                    // handed the same list.
                    buildMixedList();
                    setAdapterToListview();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    alertManager.showAlert(FoodsListActivity.this, "تأكد من جودة اتصالك بالانترنيت",
                            "يرجى اعادة محاولة فتح القسم مرة أخرى", Boolean.FALSE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
