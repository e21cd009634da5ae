/*
 * Shows a searchable list of diet plans fetched as JSON for one section and gender, and mixes
 * native ads into the rows as the user scrolls. onCreate reads the intent extras, builds the
 * request URL and starts a DietPlansLoader, or shows a tap-to-retry image when offline. The loader
 * parses enabled plans into items, buildMixedList wraps them into mixedList, and
 * setAdapterToListview binds both lists to a DietPlanAdapter. Scroll events request ad batches,
 * whose results are spliced into mixedList, so list positions and clicks index mixedList rather
 * than items. Tapping a plan row opens DietPlanDetailsActivity with that plan's fields as extras.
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

import adapters.DietPlanAdapter;
import models.DietPlan;
import listing.ListEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DietPlansActivity — يعرض قائمة الخطط الغذائية
 */
public class DietPlansActivity extends AppCompatActivity {

    Toolbar toolbar;
    private Menu menu;

    ListView listView;
    ImageView noNetImage;
    ProgressBar progressBar;
    DietPlanAdapter adapter;
    AlertHelper alertDialogManager;
    /**
     * Plans parsed from the response in server order, holding enabled plans only; onPostExecute
     * only appends to it.
     */
    List<DietPlan> items;
    String baseUrl;
    /**
     * An AsyncTask instance can be executed only once, so the offline retry path builds a fresh
     * loader before executing it; onDestroy cancels whichever loader is current.
     */
    DietPlansLoader loadTask;
    private DietPlan selectedPlan;

    // ── Ads State ────────────────────────────────────────────────────────────
    GoogleAdsHelper adManager;
    /**
     * Rows actually displayed: each entry wraps either a plan or an ad, and ListView positions
     * refer to this list, not to items.
     */
    List<ListEntry> mixedList = new ArrayList<>();
    /**
     * Every ad received so far; its size enforces the maxNativeAds cap, and onDestroy destroys the
     * ads it holds.
     */
    List<NativeAd>  nativeAds = new ArrayList<>();
    /**
     * Prevents overlapping batch requests; both the success and the failure callback clear it.
     */
    boolean loadingAds        = false;
    /**
     * Becomes false once a batch returns no ads, which stops every later ad request for this
     * screen.
     */
    boolean moreAdsAvailable  = true;
    /**
     * Number of content rows left between two ads inserted from the same batch.
     */
    int adInterval  = 5;
    int adBatchSize = 2;
    int maxNativeAds = 8;
    /**
     * Scroll threshold: a batch is requested once the end of the visible range reaches loadLimit
     * minus 5, and the limit then grows by 10.
     */
    int loadLimit = 10;

    String title = "";
    String section = "";
    String gender = "";
    String dietType = "";
    String sectionUrl = "";

    // ────────────────────────────────────────────────────────────────────────
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gymfood_main);

        Main0Activity.backState = "no";
        alertDialogManager = new AlertHelper();
        noNetImage = findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);
        listView = findViewById(R.id.lsv_gymfood);
        listView.setFastScrollAlwaysVisible(true);
        progressBar = findViewById(R.id.progressBar1);
        items = new ArrayList<>();
        adManager = new GoogleAdsHelper();

        baseUrl = Main0Activity.baseUrl;

        Intent in = getIntent();
        title = in.getStringExtra("title");
        section = in.getStringExtra("section");
        gender = in.getStringExtra("gender");
        dietType = in.getStringExtra("diet_type");

        // Missing extras fall back to defaults; an empty dietType means no type filter is appended
        // to the request.
        if (title == null) title = "الخطط الغذائية";
        if (section == null) section = "gym_food";
        if (gender == null) gender = "men";
        if (dietType == null) dietType = "";

        // With the defaults this is Main0Activity.baseUrl followed by "gym_food", and the gender
        // path is appended below.
        sectionUrl = Main0Activity.baseUrl + section + "";
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        loadTask = new DietPlansLoader();

        // Click listener → open details
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // pos indexes mixedList, which may contain ad rows, so it cannot be used against
                // items directly; taps on ad rows do nothing.
                ListEntry entry = mixedList.get(pos);
                if (entry.isAd()) return;
                selectedPlan = (DietPlan) entry.getContent();

                // Every plan field is copied into extras, so the details screen receives the whole
                // plan through the intent.
                Intent intent = new Intent(DietPlansActivity.this, DietPlanDetailsActivity.class);
                intent.putExtra("title", selectedPlan.getName());
                intent.putExtra("section", section);
                intent.putExtra("plan_id", selectedPlan.getId());
                intent.putExtra("name", selectedPlan.getName());
                intent.putExtra("description", selectedPlan.getDescription());
                intent.putExtra("image", selectedPlan.getImage());
                intent.putExtra("category", selectedPlan.getCategory());
                intent.putExtra("goal", selectedPlan.getGoal());
                intent.putExtra("duration", selectedPlan.getDuration());
                intent.putExtra("calories", selectedPlan.getCalories());
                intent.putExtra("protein", selectedPlan.getProtein());
                intent.putExtra("carbs", selectedPlan.getCarbs());
                intent.putExtra("fat", selectedPlan.getFat());
                intent.putExtra("difficulty", selectedPlan.getDifficulty());
                intent.putStringArrayListExtra("meal_plan", selectedPlan.getMealPlan());
                intent.putStringArrayListExtra("tips", selectedPlan.getTips());
                intent.putStringArrayListExtra("warnings", selectedPlan.getWarnings());

                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int total) {
                // With no rows yet there is nothing to place ads after.
                if (total == 0) return;
                int lastVisible = firstVisible + visibleCount;
                // Starting at loadLimit 10, the first batch is requested when firstVisible +
                // visibleCount reaches 5; the limit becomes 20, so the next request waits until
                // that sum reaches 15.
                if (lastVisible >= loadLimit - 5) {
                    loadLimit += 10;
                    loadMoreNativeAds(lastVisible);
                }
            }
        });

        // For section "gym_food", gender "women" and dietType "keto", the request is sectionUrl +
        // "/women/get_diet_plans.php?type=keto"; any gender other than "men" takes the women path.
        if (JsonUtils.isNetworkAvailable(this)) {
            String postfix;
            if (gender.equals("men")) {
                postfix = "/men/get_diet_plans.php";
            } else {
                postfix = "/women/get_diet_plans.php";
            }

            String request_url = sectionUrl + postfix;
            if (!dietType.isEmpty()) {
                request_url += "?type=" + dietType;
            }

            loadTask.execute(request_url);
        } else {
            try {
                alertDialogManager.showAlert(DietPlansActivity.this, "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت", Boolean.FALSE);
                noNetImage.setVisibility(View.VISIBLE);
                noNetImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap retries only when the network is back; otherwise the image stays
                        // visible and the tap has no effect.
                        if (JsonUtils.isNetworkAvailable(DietPlansActivity.this)) {
                            noNetImage.setVisibility(View.GONE);
                            loadTask = new DietPlansLoader();

                            String postfix;
                            if (gender.equals("men")) {
                                postfix = "/men/get_diet_plans.php";
                            } else {
                                postfix = "/women/get_diet_plans.php";
                            }

                            String request_url = sectionUrl + postfix;
                            if (!dietType.isEmpty()) {
                                request_url += "?type=" + dietType;
                            }

                            loadTask.execute(request_url);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the rows from items as content entries only; it runs after parsing, before any ads
     * can have been inserted, because ad loading needs a non-empty items list.
     */
    private void buildMixedList() {
        mixedList.clear();
        for (int i = 0; i < items.size(); i++) {
            mixedList.add(ListEntry.ofContent(items.get(i)));
        }
    }

    /**
     * Returns the first index at or after startPosition where an ad can be inserted without
     * touching another ad: both the entry before it and the entry now at it must be content. For
     * entries [P, P, Ad, P] and start 2, index 2 holds an ad and index 3 follows one, so the
     * result is 4, the end of the list. An empty list gives 0.
     */
    private int findNextValidAdPosition(int startPosition) {
        if (mixedList == null || mixedList.isEmpty()) return 0;
        int position = Math.max(0, startPosition);

        while (position < mixedList.size()) {
            boolean prevFree = position <= 0
                    || !mixedList.get(position - 1).isAd();
            boolean nextFree = position >= mixedList.size()
                    || !mixedList.get(position).isAd();
            if (prevFree && nextFree) return position;
            position++;
        }
        return mixedList.size();
    }

    private void insertNewAdsIntoVisibleList(List<NativeAd> ads, int visibleLastIndex) {
        if (mixedList == null || ads == null || ads.isEmpty()) return;
        // Places the first ad a few rows past the end of the visible range; min clamps the
        // position to the end of short lists.
        int insertionPosition = Math.min(visibleLastIndex + 3, mixedList.size());

        for (NativeAd ad : ads) {
            insertionPosition = findNextValidAdPosition(insertionPosition);
            if (insertionPosition > mixedList.size()) {
                insertionPosition = mixedList.size();
            }
            mixedList.add(insertionPosition, ListEntry.ofAd(ad));
            // The ad took one slot, so stepping adInterval + 1 leaves five content rows before the
            // next ad: with visibleLastIndex 5 in a 20-row list without ads, the ads land at 8 and
            // 14.
            insertionPosition += adInterval + 1;
        }

        // No adapter exists before the first successful load, so one is created here; otherwise
        // the existing adapter is told that rows moved.
        if (adapter == null) {
            setAdapterToListview();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadMoreNativeAds(int visibleLastIndex) {
        // Skips the request while another batch is loading, after an empty batch, once the cap is
        // reached, or before any plans exist.
        if (loadingAds || !moreAdsAvailable || nativeAds.size() >= maxNativeAds) return;
        if (items == null || items.isEmpty()) return;

        loadingAds = true;
        int remainingSlots = maxNativeAds - nativeAds.size();
        // With 7 ads held and a cap of 8, only 1 ad is requested even though the batch size is 2.
        int adsToLoad = Math.min(adBatchSize, remainingSlots);

        adManager.loadNativeAdsBatch(this, Constant.DINV, adsToLoad, new GoogleAdsHelper.NativeBatchListener() {
            @Override
            public void onLoaded(List<NativeAd> loadedAds) {
                // The flag is cleared first, so a later scroll can request again after a non-empty
                // batch.
                loadingAds = false;
                if (loadedAds == null || loadedAds.isEmpty()) {
                    moreAdsAvailable = false;
                    return;
                }
                nativeAds.addAll(loadedAds);
                // visibleLastIndex is the value from the scroll that asked for this batch, not the
                // current scroll position.
                insertNewAdsIntoVisibleList(loadedAds, visibleLastIndex);
            }

            @Override
            public void onFailed() {
                // A failure only clears the flag; moreAdsAvailable stays true, so the next
                // threshold crossing tries again.
                loadingAds = false;
            }
        });
    }

    // ── Search ───────────────────────────────────────────────────────────────
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        this.menu = menu;
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        final MenuItem searchItem = menu.findItem(R.id.search);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                // Losing focus collapses the search field and clears its text, which also triggers
                // a filter with an empty query.
                if (!isFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String str) {
                // The query is lowercased with the device locale before filtering; before the
                // plans load there is no adapter, so typing has no effect.
                String text = str.toLowerCase(java.util.Locale.getDefault());
                if (adapter != null) adapter.filter(text);
                return false;
            }
            public boolean onQueryTextSubmit(String str) { return false; }
        };
        searchView.setOnQueryTextListener(queryTextListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) lets the running fetch be interrupted; the ads held by the helper and those
        // in nativeAds are released separately.
        if (loadTask != null) loadTask.cancel(true);
        if (adManager != null) adManager.destroyListNativeAds();
        GoogleAdsHelper.NativeListAds.destroyAds(nativeAds);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ── AsyncTask: تحميل الخطط ────────────────────────────────────────────────
    private class DietPlansLoader extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list stays hidden behind the progress bar until a usable response arrives.
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            // Runs off the main thread and returns the raw response body for onPostExecute to
            // parse.
            return JsonUtils.getJSONString(url);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // On an empty or literal "null" response, the alert is shown and the method returns
            // with the progress bar still visible and the list hidden.
            if (result == null || result.isEmpty() || result.equals("null")) {
                try {
                    alertDialogManager.showAlert(
                            DietPlansActivity.this,
                            "تأكد من جودة اتصالك بالانترنيت",
                            "يرجى اعادة محاولة فتح القسم مرة أخرى",
                            Boolean.FALSE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);

            try {
                JSONObject root = new JSONObject(result);
                // Plans must sit under DIET_PLANS. A missing key, or a plan without an integer id
                // or a name, throws JSONException, which ends parsing. buildMixedList and the
                // adapter are then skipped, while the plans already added stay in items.
                JSONArray plansArray = root.getJSONArray("DIET_PLANS");

                for (int i = 0; i < plansArray.length(); i++) {
                    JSONObject obj = plansArray.getJSONObject(i);

                    // A plan without an enable field counts as enabled; any value other than "1"
                    // is skipped.
                    String enable = obj.optString("enable", "1");
                    String categoryVal = obj.optString("category", "");

                    if (enable.equals("1")) {
                        DietPlan plan = new DietPlan();
                        plan.setId(obj.getInt("id"));
                        plan.setName(obj.getString("name"));
                        plan.setDescription(obj.optString("description", ""));
                        plan.setImage(obj.optString("image", ""));
                        plan.setCategory(categoryVal);
                        plan.setGoal(obj.optString("goal", ""));
                        plan.setDuration(obj.optString("duration", ""));
                        plan.setCalories(obj.optString("calories", ""));
                        plan.setProtein(obj.optString("protein", ""));
                        plan.setCarbs(obj.optString("carbs", ""));
                        plan.setFat(obj.optString("fat", ""));
                        // Every optional text field defaults to an empty string except difficulty,
                        // which defaults to "medium".
                        plan.setDifficulty(obj.optString("difficulty", "medium"));
                        plan.setEnabled(enable);

                        // Parse meal_plan array
                        ArrayList<String> mealPlan = new ArrayList<>();
                        // Each of the three string arrays is optional; a missing one becomes an
                        // empty list, so the details intent always gets a non-null ArrayList.
                        JSONArray mealArray = obj.optJSONArray("meal_plan");
                        if (mealArray != null) {
                            for (int j = 0; j < mealArray.length(); j++) {
                                mealPlan.add(mealArray.getString(j));
                            }
                        }
                        plan.setMealPlan(mealPlan);

                        ArrayList<String> tips = new ArrayList<>();
                        JSONArray tipsArray = obj.optJSONArray("tips");
                        if (tipsArray != null) {
                            for (int j = 0; j < tipsArray.length(); j++) {
                                tips.add(tipsArray.getString(j));
                            }
                        }
                        plan.setTips(tips);

                        ArrayList<String> warnings = new ArrayList<>();
                        JSONArray warningsArray = obj.optJSONArray("warnings");
                        if (warningsArray != null) {
                            for (int j = 0; j < warningsArray.length(); j++) {
                                warnings.add(warningsArray.getString(j));
                            }
                        }
                        plan.setWarnings(warnings);

                        items.add(plan);
                    }
                }

                // The rows are rebuilt before the adapter is created, because the adapter and the
                // click handler read mixedList.
                buildMixedList();
                setAdapterToListview();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new adapter over items and mixedList on each call and replaces the current one; the
     * no-network image is hidden because data is now present.
     */
    public void setAdapterToListview() {
        adapter = new DietPlanAdapter(DietPlansActivity.this, R.layout.diet_plan_lsv_item, baseUrl, items, mixedList);
        listView.setAdapter(adapter);
        noNetImage.setVisibility(View.GONE);
    }
}
