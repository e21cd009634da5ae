/*
 * Shows the category list for one gender and section, fetched as JSON from the server, and opens
 * the screen that matches the tapped category's type. onCreate reads the intent extras, saves the
 * gender to preferences and starts CategoriesLoadTask, whose onPostExecute fills items, mirrors
 * them into mixedList and installs the adapter. mixedList is the list that ListView positions
 * index into. It starts as one content entry per category, and native ads fetched while scrolling
 * are spliced into it between content rows. maxAds is only set once the adapter is installed, so
 * ad loading does nothing until categories have arrived.
 */
package com.example.gymfood.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import prefs.PrefsHelper;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import adapters.GymFoodListAdapter;

import listing.ListEntry;

import model.GymFoodCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the gym and food categories for the selected gender and opens the chosen section.
 */
public class GenderHomeActivity extends AppCompatActivity {

    ListView listView;
    List<GymFoodCategory> items;
    GymFoodListAdapter adapter;
    AlertHelper alertDialogManager;
    ImageView noNetImage;
    Toolbar toolbar;
    ProgressBar progressBar;
    FirebaseAnalytics analytics;

    CategoriesLoadTask categoriesTask;
    String hostUrl;

    private GymFoodCategory selectedItem;
    private SharedPreferences prefs;
    private Menu optionsMenu;

    String title = "";
    String section = "";
    String gender = "";
    String sectionUrl = "";

    GoogleAdsHelper ads;
    /**
     * Rows as the list shows them, made of content entries that wrap items plus ad entries; click
     * positions and ad insertion index this list, not items.
     */
    List<ListEntry> mixedList = new ArrayList<>();
    /**
     * Every native ad loaded so far, kept so their count can be capped by maxAds and so onDestroy
     * can release them.
     */
    List<NativeAd> adList = new ArrayList<>();
    /**
     * Set while a batch request is in flight, so overlapping scroll callbacks do not start a
     * second one.
     */
    boolean loadingAds = false;
    /**
     * Cleared for good once a batch returns no ads; a failed request leaves it true.
     */
    boolean hasMoreAds = true;
    /**
     * Number of rows skipped after an inserted ad before the next ad of the same batch is placed.
     */
    int adInterval = 6;
    int adBatchSize = 2;
    int maxAds = 0;
    /**
     * Row count that moves the ad trigger: loading starts when the last visible row reaches this
     * value minus 8 (first at 7), and the value grows by 15 after each trigger.
     */
    int adLoadThreshold = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gymfood_main);

        Main0Activity.backState = "no";

        analytics = FirebaseAnalytics.getInstance(this);

        alertDialogManager = new AlertHelper();
        prefs = PrefsHelper.getPrefs(this);

        noNetImage = (ImageView) findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.lsv_gymfood);
        listView.setFastScrollAlwaysVisible(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        items = new ArrayList<>();
        ads = new GoogleAdsHelper();

        hostUrl = Main0Activity.baseUrl;

        Intent intent = this.getIntent();
        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        gender = intent.getStringExtra("gender");

        // Missing extras fall back to an empty title, the gym_food section and the men gender, so
        // later string comparisons and URL building never see null.
        if (title == null) title = "";
        if (section == null) section = "gym_food";
        if (gender == null) gender = "men";

        // Stores the resolved gender, so men is saved when no extra was sent; apply() writes
        // asynchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gym_gender", gender);
        editor.apply();

        // Base URL plus section, e.g. base + gym_food; the gender-specific endpoint path is
        // appended when the request is started.
        sectionUrl = Main0Activity.baseUrl + section;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // An AsyncTask instance can execute only once, so the retry handler builds a fresh one
        // instead of re-executing this one.
        categoriesTask = new CategoriesLoadTask();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // position indexes mixedList, which can contain ad rows, so it cannot be used on
                // items directly; taps on ad rows are ignored.
                ListEntry entry = mixedList.get(position);
                if (entry.isAd()) return;
                selectedItem = (GymFoodCategory) entry.getContent();
                openSection(selectedItem);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                // Skipped while the list reports no rows, e.g. before an adapter exists.
                if (totalItemCount != 0) {
                    int lastVisibleItem = firstVisibleItem + visibleItemCount;
                    // With threshold 15 the first attempt happens once rows up to 7 are visible;
                    // the threshold then becomes 30, so the next attempt waits for row 22. The
                    // threshold moves even when loadMoreNativeAds returns early, so each band of
                    // rows gives at most one attempt.
                    if (lastVisibleItem >= adLoadThreshold - 8) {
                        adLoadThreshold += 15;
                        loadMoreNativeAds(lastVisibleItem);
                    }
                }
            }
        });

        if (JsonUtils.isNetworkAvailable(this)) {
            // Load categories/items for the selected gender
            String categoriesEndpoint = gender.equals("men") ? "/men/get_categories.php" : "/women/get_categories.php";
            // Any gender other than men uses the women endpoint.
            categoriesTask.execute(sectionUrl + categoriesEndpoint);

        } else {
            try {
                alertDialogManager.showAlert(GenderHomeActivity.this,
                        "مشكلة اتصال انترنيت",
                        "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", false);
                // The no-network image doubles as a retry button: a tap reloads only if a
                // connection is now available, otherwise nothing happens.
                noNetImage.setVisibility(View.VISIBLE);
                noNetImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (JsonUtils.isNetworkAvailable(GenderHomeActivity.this)) {
                            noNetImage.setVisibility(View.GONE);
                            categoriesTask = new CategoriesLoadTask();
                            String categoriesEndpoint2 = gender.equals("men") ? "/men/get_categories.php" : "/women/get_categories.php";
                            categoriesTask.execute(sectionUrl + categoriesEndpoint2);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the categories JSON off the main thread and parses it on the main thread; the
     * progress bar covers the list until a usable response arrives.
     */
    private class CategoriesLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(final String... args) {
            String jsonString = JsonUtils.getJSONString(args[0]);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null, empty or literal "null" body counts as a failed request and only shows the
            // alert, leaving the progress bar visible and the list hidden.
            if (result != null && !result.isEmpty() && !result.equals("null")) {
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonRootObject = new JSONObject(result);
                    // The root object must hold an array named after the gender, e.g. GYM_FOOD_MEN
                    // for men; a missing key throws JSONException, and the list stays without an
                    // adapter.
                    String tag = gender.equals("men") ? "GYM_FOOD_MEN" : "GYM_FOOD_WOMEN";
                    JSONArray jsonArray = jsonRootObject.getJSONArray(tag);

                    String name;
                    String image;
                    String section_link;
                    String type;
                    String enable;
                    String description;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        enable = jsonObject.getString("enable");
                        // Only rows whose enable field is exactly "1" become categories; other
                        // rows are skipped without creating an item.
                        if (enable.equals("1")) {
                            GymFoodCategory item = new GymFoodCategory();
                            item.setId(Integer.parseInt(jsonObject.getString("id")));
                            name = jsonObject.getString("name");
                            item.setName(name);
                            image = jsonObject.getString("image");
                            item.setImage(image);
                            section_link = jsonObject.getString("section_link");
                            item.setSectionLink(section_link);
                            type = jsonObject.getString("type");
                            item.setType(type);
                            item.setEnable(enable);
                            description = jsonObject.getString("description");
                            item.setDescription(description);
                            items.add(item);
                        }
                    }

                    // mixedList is rebuilt before the adapter is created, since the adapter is
                    // given it and clicks index it.
                    buildMixedList();
                    setAdapterToListview();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    alertDialogManager.showAlert(GenderHomeActivity.this,
                            "تأكد من جودة اتصالك بالانترنيت",
                            "يرجى اعادة محاولة فتح القسم مرة أخرى", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        optionsMenu = menu;
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus collapses the search field and clears its query without submitting
                // it.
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
                // Lowercased with the device locale before filtering; returning false leaves the
                // default handling to SearchView.
                newText = newText.toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.filter(newText);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a running download means onCancelled runs instead of onPostExecute, so the
        // result never touches views of a destroyed activity.
        if (categoriesTask != null) {
            categoriesTask.cancel(true);
        }
        if (ads != null) {
            ads.destroyListNativeAds();
        }
        // Releases every ad collected in adList, in addition to calling the helper's own cleanup.
        GoogleAdsHelper.NativeListAds.destroyAds(adList);
    }

    private void openSection(GymFoodCategory item) {
        String type = item.getType();
        String target = item.getSectionLink();
        String itemTitle = item.getName();

        // Dispatches on the category's type. Exercises and diet also pass the section link, as
        // category or diet_type, and any other type does nothing.
        switch (type) {
            case "exercises":
                Intent ex = new Intent(GenderHomeActivity.this, ExercisesListActivity.class);
                ex.putExtra("title", itemTitle);
                ex.putExtra("section", section);
                ex.putExtra("gender", gender);
                ex.putExtra("category", target);
                startActivity(ex);
                break;
            case "programs":
                Intent pr = new Intent(GenderHomeActivity.this, ProgramsListActivity.class);
                pr.putExtra("title", itemTitle);
                pr.putExtra("section", section);
                pr.putExtra("gender", gender);
                startActivity(pr);
                break;
            case "recipes":
                Intent rc = new Intent(GenderHomeActivity.this, RecipesListActivity.class);
                rc.putExtra("title", itemTitle);
                rc.putExtra("section", section);
                rc.putExtra("gender", gender);
                startActivity(rc);
                break;
            case "diet":
                Intent di = new Intent(GenderHomeActivity.this, DietPlansActivity.class);
                di.putExtra("title", itemTitle);
                di.putExtra("section", section);
                di.putExtra("gender", gender);
                di.putExtra("diet_type", target);
                startActivity(di);
                break;
        }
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
        // The ad cap depends on how many categories loaded; until this runs maxAds is 0 and
        // loadMoreNativeAds returns at once.
        maxAds = GoogleAdsHelper.getMaxNativeAdsByItemsCount(items.size());

        adapter = new GymFoodListAdapter(
                GenderHomeActivity.this, R.layout.gymfood_main_item, hostUrl, items, mixedList);
        listView.setAdapter(adapter);
        noNetImage.setVisibility(View.GONE);
    }

    private void buildMixedList() {
        mixedList.clear();
        for (int i = 0; i < items.size(); i++) {
            mixedList.add(ListEntry.ofContent(items.get(i)));
        }
    }

    private void loadMoreNativeAds(int lastVisibleItem) {
        // Returns without loading while a batch is pending, after a batch came back empty, once
        // maxAds ads exist, or when there are no categories.
        if (loadingAds || !hasMoreAds) return;
        if (adList.size() >= maxAds) return;
        if (items == null || items.isEmpty()) return;

        loadingAds = true;
        // Requests at most adBatchSize ads and never more than the remaining allowance, e.g.
        // maxAds 3 with 2 already loaded asks for 1.
        int batchSize = Math.min(adBatchSize, maxAds - adList.size());

        ads.loadNativeAdsBatch(GenderHomeActivity.this, Constant.DINV, batchSize, new GoogleAdsHelper.NativeBatchListener() {
            @Override
            public void onLoaded(List<NativeAd> nativeAdList) {
                // Clears the in-flight flag first, so every outcome, including an empty result,
                // allows the next trigger.
                loadingAds = false;
                if (nativeAdList == null || nativeAdList.isEmpty()) {
                    hasMoreAds = false;
                    return;
                }
                adList.addAll(nativeAdList);
                // lastVisibleItem is the value captured when the request started, so placement
                // follows the scroll position at that time.
                insertNewAdsIntoVisibleList(nativeAdList, lastVisibleItem);
            }

            @Override
            public void onFailed() {
                loadingAds = false;
            }
        });
    }

    private void insertNewAdsIntoVisibleList(List<NativeAd> newAds, int lastVisibleItem) {
        if (mixedList == null || newAds == null || newAds.isEmpty()) return;
        // Starts five rows past the last visible row, clamped to the list end, so ads land below
        // the current view. Example: with 20 rows and lastVisibleItem 10 the first ad goes to 15;
        // the next candidate is 22, past the new size 21, so the second ad is appended at 21.
        int contentListEnd = Math.min(lastVisibleItem + 5, mixedList.size());
        int insertPosition = contentListEnd;
        for (NativeAd ad : newAds) {
            insertPosition = findNextValidAdPosition(insertPosition);
            if (insertPosition > mixedList.size()) insertPosition = mixedList.size();
            mixedList.add(insertPosition, ListEntry.ofAd(ad));
            // Skips the ad itself plus adInterval rows before the next ad of the batch is placed.
            insertPosition += 1 + adInterval;
        }
        // If no adapter exists yet, installing one shows the updated list; otherwise the existing
        // adapter is told that mixedList changed.
        if (adapter == null) {
            setAdapterToListview();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Scans from startPosition for the first index where neither the row before nor the row at it
     * is an ad, so the new ad does not touch an existing ad there. Returns the list size,
     * unchecked, when no such index is found or the start is past the end, and 0 for an empty
     * list.
     */
    private int findNextValidAdPosition(int startPosition) {
        if (mixedList == null || mixedList.isEmpty()) return 0;
        int pos = Math.max(0, startPosition);
        for (; pos < mixedList.size(); pos++) {
            boolean prevIsAd = pos > 0 && mixedList.get(pos - 1).isAd();
            boolean nextIsAd = pos < mixedList.size() && mixedList.get(pos).isAd();
            if (!prevIsAd && !nextIsAd) {
                return pos;
            }
        }
        return mixedList.size();
    }
}
