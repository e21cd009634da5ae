/*
 * Downloads a JSON list of main categories for a section, shows them in a ListView, and opens
 * another screen for the tapped category based on its type and section link. The task's
 * onPostExecute fills `categories` and calls buildMixedList, which wraps each category as a
 * content entry in `mixedList`. setAdapterToListview then shows that list and sets `maxAds`. As
 * the user scrolls, native ads load in batches and are placed into `mixedList` at spaced
 * positions. Because `maxAds` is 0 and `categories` is empty until the data arrives, no ad batch
 * is requested before then. The search menu passes lowercased text to the adapter's filter, and a
 * tappable image retries the download when the device was offline.
 */
package com.example.gymfood;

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

import com.example.gymfood.ui.AchievementsActivity;
import com.example.gymfood.ui.CalculatorActivity;
import com.example.gymfood.ui.FamousDietsListActivity;
import com.example.gymfood.ui.FoodsListActivity;
import com.example.gymfood.ui.GenderHomeActivity;
import com.example.gymfood.ui.ProgressActivity;
import com.example.gymfood.ui.SupplementsListActivity;
import com.example.gymfood.ui.TipsActivity;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Q_MainGymFoodActivity extends AppCompatActivity {

    /**
     * The base URL plus the section name; "/get_main_categories.php" is appended to it for the
     * request.
     */
    String sectionUrl = "";

    private model.GymFoodCategory selectedItem;

    GymFoodListAdapter adapter;
    ListView listView;
    ProgressBar progressBar;

    /**
     * The parsed categories. They are passed to the adapter together with mixedList, and maxAds is
     * derived from how many there are.
     */
    List categories;


    String serverHost;
    ImageView noNetImage;

    /**
     * The entries the ListView actually shows, both categories and ads. Click positions index into
     * it, so it must stay in the adapter's order.
     */
    List mixedList = new ArrayList<>();

    /**
     * Every native ad loaded so far; its size is checked against maxAds, and the ads are destroyed
     * in onDestroy.
     */
    List nativeAds = new ArrayList<>();

    /**
     * loadingAds stops a second batch request while one is pending. moreAvailable turns false once
     * a batch comes back empty, which ends further requests.
     */
    boolean loadingAds = false;
    boolean moreAvailable = true;

    /**
     * After an ad is placed at position p, the next ad is searched for from p + adInterval + 1, so
     * about six content rows sit between ads. adBatchSize caps each request.
     */
    int adInterval = 6;
    int adBatchSize = 2;
    /**
     * Stays 0 until setAdapterToListview runs, which blocks loadMoreNativeAds before the
     * categories arrive.
     */
    int maxAds = 0;

    /**
     * The scroll threshold: when the last visible position reaches loadLimit - 8, the limit rises
     * by 15 and a batch is requested. It first fires at position 7, then at 22, then at 37.
     */
    int loadLimit = 15;

    AlertHelper alertDialogManager;
    FirebaseAnalytics mFirebaseAnalytics;

    GoogleAdsHelper adManager;

    MainCategoriesTask loadCategories;

    private Toolbar toolbar;
    private SharedPreferences prefs;

    String title = "";
    String section = "";

    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gymfood_main);

        // Resets the shared static back-state flag kept in Main0Activity.
        Main0Activity.backState = "no";

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        alertDialogManager = new AlertHelper();

        prefs = PrefsHelper.getPrefs(this);

        noNetImage = findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);

        listView = findViewById(R.id.lsv_gymfood);
        listView.setFastScrollAlwaysVisible(true);

        progressBar = findViewById(R.id.progressBar1);

        categories = new ArrayList();

// ================= ADS =================

        adManager = new GoogleAdsHelper();

        // Loads an interstitial ahead of time; failures are ignored so the screen still opens.
        try { adManager.loadInterstitial(Q_MainGymFoodActivity.this); } catch (Exception g) {}

// ================= SERVER URL =================

        serverHost = Main0Activity.baseUrl;

        Intent intent = getIntent();

        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");

        // Defaults for missing extras, so the title and sectionUrl always have values.
        if (title == null) title = "الجيم والغذاء";
        if (section == null) section = "gym_food";

        // With the default section, the request goes to baseUrl +
        // "gym_food/get_main_categories.php".
        sectionUrl = Main0Activity.baseUrl + section;

// ================= TOOLBAR =================

        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(title);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

// ================= TASK =================

        loadCategories = new Q_MainGymFoodActivity.MainCategoriesTask();

// ================= CLICK =================

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent,
                                    View view,
                                    int position,
                                    long id) {

                // The position counts ad rows too, so it indexes mixedList rather than categories;
                // taps on ads are ignored.
                ListEntry entry =
                        (ListEntry) mixedList.get(position);

                if (entry.isAd()) {
                    return;
                }

                selectedItem =
                        (model.GymFoodCategory) entry.getContent();

                openSection(selectedItem);

            }
        });

// ================= SCROLL =================

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(
                    AbsListView view,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount) {
                // Skips scroll callbacks that arrive before the list has any rows.
                if (totalItemCount == 0) return;
                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                // With visible positions 0 to 6, lastVisibleItem is 7, which meets 15 - 8;
                // loadLimit becomes 30 and ads are requested.
                if (lastVisibleItem >= loadLimit - 8) {
                    loadLimit += 15;
                    loadMoreNativeAds(lastVisibleItem);
                }
            }
        });

// ================= LOAD DATA =================

        if (JsonUtils.isNetworkAvailable(this)) {
            loadCategories.execute(new String[]{sectionUrl + "/get_main_categories.php"});
        } else {
            try {
                // When offline, shows an alert and a tappable image. A tap retries only if the
                // network is now available; otherwise it does nothing.
                alertDialogManager.showAlert(
                        this,
                        "مشكلة اتصال انترنيت",
                        "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال",
                        Boolean.FALSE);

                noNetImage.setVisibility(View.VISIBLE);

                noNetImage.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (JsonUtils.isNetworkAvailable(Q_MainGymFoodActivity.this)) {

                            noNetImage.setVisibility(View.GONE);

                            // A new task is created because an AsyncTask instance can be executed
                            // only once, and a second execute call throws.
                            loadCategories =
                                    new Q_MainGymFoodActivity.MainCategoriesTask();

                            loadCategories.execute(new String[]{sectionUrl + "/get_main_categories.php"});

                        }

                    }

                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

// ================= SEARCH MENU =================

    @Override
    public boolean onCreateOptionsMenu(Menu menu_search) {

        getMenuInflater().inflate(
                R.menu.menu_search,
                menu_search);

        menu = menu_search;

        SearchView searchView =
                (SearchView) menu_search
                        .findItem(R.id.search)
                        .getActionView();

        MenuItem searchItem =
                menu_search.findItem(R.id.search);

        searchView.setOnQueryTextFocusChangeListener(
                new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {

                        if (!hasFocus) {

                            searchItem.collapseActionView();

                            searchView.setQuery("", false);
                        }

                    }

                });

        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextChange(String s) {

                        // Lowercases with the default locale before filtering. Returning false
                        // leaves the default SearchView handling in place.
                        s = s.toLowerCase(Locale.getDefault());

                        // The adapter stays null until the categories load, so typing before then
                        // filters nothing.
                        if (adapter != null)
                            adapter.filter(s);

                        return false;

                    }

                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        return false;
                    }

                });

        return super.onCreateOptionsMenu(menu_search);

    }

// ================= START SECTION =================

    private void openSection(model.GymFoodCategory item) {

        // Dispatches first on the type, then on the section link. "gender" opens
        // GenderHomeActivity with the link as the gender; "tool" and "shared" choose a screen by
        // link. An unmatched type or link starts nothing.
        String type = item.getType();

        String name = item.getSectionLink();
        // This local title, the category's name, shadows the activity's title field, so each
        // screen receives the category name while section stays the activity's own.
        String title = item.getName();


        switch (type) {

            case "gender":

                Intent gen =
                        new Intent(
                                this,
                                GenderHomeActivity.class);
                gen.putExtra("title", title);
                gen.putExtra("section", section);
                gen.putExtra("gender", name);

                startActivity(gen);

                break;

            case "tool":

                switch (name) {

                    case "calculator":

                        Intent calc =
                                new Intent(
                                        this,
                                        CalculatorActivity.class);
                        calc.putExtra("title", title);
                        calc.putExtra("section", section);
                        startActivity(calc);
                        break;

                    case "progress":

                        Intent progress =
                                new Intent(
                                        this,
                                        ProgressActivity.class);
                        progress.putExtra("title", title);
                        progress.putExtra("section", section);
                        startActivity(progress);
                        break;

                    case "achievements":

                        Intent ach =
                                new Intent(
                                        this,
                                        AchievementsActivity.class);
                        ach.putExtra("title", title);
                        ach.putExtra("section", section);
                        startActivity(ach);
                        break;

                }

                break;

            case "shared":

                switch (name) {

                    case "foods":

                        Intent foods =
                                new Intent(
                                        this,
                                        FoodsListActivity.class);
                        foods.putExtra("title", title);
                        foods.putExtra("section", section);
                        // Only the foods screen also receives the link as sub_section.
                        foods.putExtra("sub_section", name);
                        startActivity(foods);
                        break;

                    case "supplements":

                        Intent sup =
                                new Intent(
                                        this,
                                        SupplementsListActivity.class);
                        sup.putExtra("title", title);
                        sup.putExtra("section", section);
                        startActivity(sup);
                        break;

                    case "famous_diets":

                        Intent diets  =
                                new Intent(
                                        this,
                                        FamousDietsListActivity.class);
                        diets.putExtra("title", title);
                        diets.putExtra("section", section);
                        startActivity(diets);
                        break;

                    // These three links open the same screen and are told apart by the
                    // section_type extra.
                    case "tips":
                    case "ramadan":
                    case "sleep":

                        Intent tips =
                                new Intent(
                                        this,
                                        TipsActivity.class);
                        tips.putExtra("title", title);
                        tips.putExtra("section", section);
                        tips.putExtra("section_type", name);
                        startActivity(tips);
                        break;

                }

                break;

        }
    }

    /**
     * Rebuilds mixedList from the categories alone, so any ads inserted earlier are dropped; the
     * entries keep the order of categories.
     */
    private void buildMixedList() {

        mixedList.clear();

        for (int i = 0; i < categories.size(); i++) {
            mixedList.add(
                    ListEntry.ofContent(
                            (model.GymFoodCategory) categories.get(i)));
        }

    }

    // Returns the first position at or after startPos that is not adjacent to an existing ad.
    private int findNextValidAdPosition(int startPos) {

        // An empty list makes position 0 the only choice.
        if (mixedList == null || mixedList.isEmpty()) return 0;

        startPos = Math.max(0, startPos);

        for (int i = startPos; i < mixedList.size(); i++) {

            boolean prevIsAd =
                    i > 0 && ((ListEntry) mixedList.get(i - 1)).isAd();

            boolean currentIsAd =
                    i < mixedList.size() && ((ListEntry) mixedList.get(i)).isAd();
            if (!prevIsAd && !currentIsAd) {
                return i;
            }

        }
        // If every position from startPos onward touches an ad, the ad is appended at the end.
        // Example: for [C, C, Ad, C] from 2, index 2 is an ad and index 3 follows one, so 4 is
        // returned.
        return mixedList.size();

    }

    private void insertNewAdsIntoVisibleList(List newAds, int lastVisibleItem) {
        if (mixedList == null || newAds == null || newAds.isEmpty()) return;
        // The search starts five positions past the end of the visible range, clamped to the list
        // size.
        int startSearchPos = Math.min(lastVisibleItem + 5, mixedList.size());
        int nextPos = startSearchPos;
        for (Object adNative : newAds) {
            nextPos = findNextValidAdPosition(nextPos);
            if (nextPos > mixedList.size()) {
                nextPos = mixedList.size();
            }

            // Example: lastVisibleItem 7 in a 20-row list gives a start of 12. If 11 and 12 are
            // not ads, the first ad goes to 12 and the next search starts at 19, leaving rows 13
            // to 18 between the two ads.
            mixedList.add(nextPos, ListEntry.ofAd((NativeAd) adNative ));

            nextPos += (adInterval + 1);

        }

        // If no adapter exists yet, one is created; otherwise the in-place change to mixedList is
        // announced.
        if (adapter == null) {
            setAdapterToListview();
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    private void loadMoreNativeAds(int lastVisibleItem) {

        if (loadingAds) return;
        if (!moreAvailable) return;
        // Also stops any request while maxAds is still 0.
        if (nativeAds.size() >= maxAds) return;
        if (categories == null || categories.isEmpty()) return;

        loadingAds = true;

        // Example: with maxAds 4 and 3 ads loaded, 1 remains, so min(2, 1) = 1 ad is requested.
        int remainingAds = maxAds - nativeAds.size();
        int countToLoad = Math.min(adBatchSize, remainingAds);

        // The callback uses the lastVisibleItem of the scroll that started the request, even if
        // the list has scrolled since.
        adManager.loadNativeAdsBatch(Q_MainGymFoodActivity.this, Constant.DINV, countToLoad, new GoogleAdsHelper.NativeBatchListener() {
            @Override
            public void onLoaded(List adNative)
            {
                // Cleared in both callbacks so a later scroll can request again. A failure leaves
                // moreAvailable true, so it is retried on a later scroll.
                loadingAds = false;

                if (adNative == null || adNative.isEmpty()) {
                    moreAvailable = false;
                    return;
                }

                // Recorded before insertion, so the next maxAds check counts these ads.
                nativeAds.addAll(adNative);
                insertNewAdsIntoVisibleList(adNative, lastVisibleItem);

            }

            @Override
            public void onFailed() {
                loadingAds = false;
            }
        });

    }

// ================= NETWORK =================

    private class MainCategoriesTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] f) {

            // Runs off the main thread; the first parameter is the URL, and the raw response text
            // is returned.
            return JsonUtils.getJSONString(((String[]) f)[0]);

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The list stays hidden behind the progress bar while the request runs.
            progressBar.setVisibility(View.VISIBLE);

            listView.setVisibility(View.GONE);

        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // A null, empty or literal "null" response is treated as a failed load: it shows an
            // alert and returns without touching the list.
            if (result == null || ((String) result).isEmpty()
                    || ((String) result).equals("null")) {
                try {
                    alertDialogManager.showAlert(
                            Q_MainGymFoodActivity.this,
                            "تأكد من جودة اتصالك بالانترنيت",
                            "يرجى اعادة محاولة فتح القسم مرة أخرى", Boolean.FALSE
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            String json = (String) result;
            try {
                // Expects an object whose "GYM_FOOD_MAIN" array holds items with string fields. A
                // missing key throws JSONException, which ends parsing; categories added before it
                // stay, but the list is not built.
                JSONArray jsonArray = new JSONObject(json)
                        .getJSONArray("GYM_FOOD_MAIN");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    String enable = jo.getString("enable");
                    // Only rows whose enable value is exactly "1" are kept.
                    if (!enable.equals("1")) continue;

                    model.GymFoodCategory category = new model.GymFoodCategory();
                    category.setId(Integer.parseInt(jo.getString("id")));
                    category.setName(jo.getString("name"));
                    category.setImage(jo.getString("image"));
                    category.setSectionLink(jo.getString("section_link"));
                    category.setType(jo.getString("type"));
                    category.setEnable(enable);
                    category.setDescription(jo.getString("description"));
                    categories.add(category);

                }
                // Runs once, after every row is parsed. setAdapterToListview creates a new adapter
                // and sets maxAds from the final count.
                buildMixedList();
                setAdapterToListview();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so results are
        // not applied after the activity is destroyed.
        if (loadCategories != null)
            loadCategories.cancel(true);

        if (adManager != null)
            adManager.destroyListNativeAds();

        // Releases the ads loaded in batches for this list, along with those tracked by the
        // helper.
        GoogleAdsHelper.NativeListAds.destroyAds(nativeAds);
    }


    public void setAdapterToListview() {

        // The ad cap depends only on the number of categories, not on the number of rows in
        // mixedList.
        maxAds = GoogleAdsHelper.getMaxNativeAdsByItemsCount(categories.size());

        // The adapter holds the same mixedList object, which is later changed in place, so
        // notifyDataSetChanged is enough to show new ads.
        adapter = new GymFoodListAdapter(
                this,
                R.layout.gymfood_main_item,
                serverHost,
                categories,
                mixedList);

        listView.setAdapter(adapter);

        // Hides the offline image once data is shown, including after a retry.
        noNetImage.setVisibility(View.GONE);

    }

}
