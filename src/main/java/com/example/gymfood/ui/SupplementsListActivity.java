/*
 * Shows a searchable list of supplements fetched as JSON from a server, with native ads inserted
 * into the list as the user scrolls. onCreate reads the title, section and category from the
 * launching intent, builds the request URL and starts an AsyncTask. The task downloads the text in
 * the background, then on the UI thread parses the SUPPLEMENTS array into supplements, wraps each
 * item as a content entry in visibleItems and attaches the adapter. Scrolling past a threshold
 * that moves forward each time requests small batches of ads, which are inserted into visibleItems
 * at spaced positions below the visible rows. Tapping a content entry opens the details screen
 * with the item's fields as extras, and onDestroy cancels the task and releases the ads.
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

import adapters.SupplementsAdapter;

import models.SupplementItem;

import listing.ListEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplementsListActivity extends AppCompatActivity {
    ProgressBar progressBar;
    ImageView noNetImage;
    ListView listView;
    Toolbar toolbar;
    AlertHelper alertDialogManager;

    /**
     * Parsed SupplementItem objects in server order; the adapter receives both this list and
     * visibleItems.
     */
    List supplements;
    SupplementsAdapter adapter;
    String serverHost;
    String baseUrl;
    String title;
    String section;
    String category;
    private SupplementItem selectedSupplement;
    private SupplementsLoadTask loadTask;

    private Menu optionsMenu;

    GoogleAdsHelper adsManager;
    /**
     * ListEntry wrappers that mix content entries and ad entries; list positions index into this
     * list, so ad insertions shift the positions of later items.
     */
    List visibleItems = new ArrayList<>();
    /**
     * Every ad received so far, kept so the total can be capped at maxAds and so they can be
     * destroyed in onDestroy.
     */
    List loadedAds = new ArrayList<>();

    /**
     * isLoadingAds blocks overlapping batch requests; hasMoreAds turns false for good once a batch
     * comes back empty.
     */
    boolean isLoadingAds = false;
    boolean hasMoreAds = true;

    /**
     * Number of list entries between two inserted ads: after an ad goes in at position p, the next
     * search starts at p + adSpacing + 1.
     */
    int adSpacing = 6;
    int adBatchSize = 2;
    int maxAds = 8;
    /**
     * Scroll trigger: a batch is requested once the last visible position reaches adLoadThreshold
     * - 8, and the threshold then grows by 12.
     */
    int adLoadThreshold = 12;

    /**
     * Raw AsyncTask: the first execute argument is the URL, the background result is the JSON
     * text, and onPostExecute hands it to showJson on the UI thread.
     */
    private class SupplementsLoadTask extends AsyncTask {

        protected String fetchJson(String... servers) {
            return JsonUtils.getJSONString(servers[0]);
        }

        protected void showJson(String result) {
            super.onPostExecute(result);
            // A null, empty or literal "null" response is treated as a network failure, so an
            // alert is shown and nothing is parsed.
            if (result == null || result.isEmpty() || result.equals("null")) {
                try {
                    SupplementsListActivity supplementsListActivity = SupplementsListActivity.this;
                    alertDialogManager.showAlert(supplementsListActivity, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى", Boolean.FALSE);
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            }
            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            try {
                // A missing SUPPLEMENTS key, or a missing id or name in an entry, throws
                // JSONException; the catch below then drops the remaining entries and skips the
                // adapter setup.
                JSONArray supplementsArray = new JSONObject(result).getJSONArray("SUPPLEMENTS");
                for (int i = 0; i < supplementsArray.length(); i++) {
                    JSONObject obj = supplementsArray.getJSONObject(i);
                    // An entry with no enable field counts as enabled ("1"), and any other value
                    // skips the entry.
                    String enable = obj.optString("enable", "1");
                    String suppCategory = obj.optString("category", "");
                    if (enable.equals("1")) {
                        SupplementItem supplement = new SupplementItem();
                        supplement.setId(obj.getInt("id"));
                        supplement.setName(obj.getString("name"));
                        supplement.setNameEn(obj.optString("name_en", ""));
                        supplement.setImage(obj.optString("image", ""));
                        supplement.setCategory(suppCategory);
                        supplement.setType(obj.optString("type", ""));
                        supplement.setDescription(obj.optString("description", ""));
                        supplement.setHowItWorks(obj.optString("how_it_works", ""));
                        supplement.setBenefits(obj.optString("benefits", ""));
                        supplement.setDosage(obj.optString("dosage", ""));
                        supplement.setBestTime(obj.optString("best_time", ""));
                        supplement.setSuitableFor(obj.optString("suitable_for", ""));
                        supplement.setPriority(obj.optString("priority", "useful"));
                        supplement.setEvidenceLevel(obj.optString("evidence_level", "moderate"));
                        supplement.setWarnings(obj.optString("warnings", ""));
                        supplement.setEnable(enable);

                        // side_effects and tips are optional arrays; when one is absent the item
                        // gets an empty list, not null.
                        ArrayList sideEffectsList = new ArrayList();
                        JSONArray sideEffectsArray = obj.optJSONArray("side_effects");
                        if (sideEffectsArray != null) {
                            for (int j = 0; j < sideEffectsArray.length(); j++) {
                                sideEffectsList.add(sideEffectsArray.getString(j));
                            }
                        }
                        supplement.setSideEffects(sideEffectsList);

                        ArrayList tipsList = new ArrayList();
                        JSONArray tipsArray = obj.optJSONArray("tips");
                        if (tipsArray != null) {
                            for (int j = 0; j < tipsArray.length(); j++) {
                                tipsList.add(tipsArray.getString(j));
                            }
                        }
                        supplement.setTips(tipsList);

                        supplements.add(supplement);
                    }
                }
                // The visible list is rebuilt from supplements before the adapter is created, so
                // the adapter starts with content entries only.
                refreshMixedList();
                setAdapterToListview();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because execute is always called with a String[], which becomes the
            // varargs array itself.
            return fetchJson((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showJson((String) result);
        }
    }

    /**
     * Clears visibleItems and re-adds one content entry per supplement, which drops any ad entries
     * already inserted.
     */
    private void refreshMixedList() {
        visibleItems.clear();
        for (int i = 0; i < supplements.size(); i++) {
            visibleItems.add(ListEntry.ofContent((SupplementItem) supplements.get(i)));
        }
    }

    // First position at or after proposedPosition that has no ad directly before or at it.
    private int findNextValidAdPosition(int proposedPosition) {
        if (visibleItems == null || visibleItems.isEmpty()) {
            return 0;
        }
        proposedPosition = Math.max(0, proposedPosition);
        for (int i = proposedPosition; i < visibleItems.size(); i++) {
            boolean previousIsAd = i > 0 && ((ListEntry) visibleItems.get(i - 1)).isAd();
            boolean nextIsAd = i < visibleItems.size() && ((ListEntry) visibleItems.get(i)).isAd();
            if (!previousIsAd && !nextIsAd) {
                return i;
            }
        }
        return visibleItems.size();
    }

    private void insertNewAdsIntoVisibleList(List ads, int lastVisible) {
        if (visibleItems == null || ads == null || ads.isEmpty()) {
            return;
        }
        // The search starts five rows past the last visible position and is clamped to the list
        // end; for example lastVisible 4 with 20 entries starts at 9.
        int nextAdPosition = Math.min(lastVisible + 5, visibleItems.size());
        for (NativeAd ad : (List<NativeAd>) ads) {
            nextAdPosition = findNextValidAdPosition(nextAdPosition);
            if (nextAdPosition > visibleItems.size()) {
                nextAdPosition = visibleItems.size();
            }
            visibleItems.add(nextAdPosition, ListEntry.ofAd(ad));
            // Continuing the example, an ad placed at 9 moves the next search to 16, and
            // findNextValidAdPosition then moves it further forward if an ad sits at or just
            // before that spot.
            nextAdPosition += adSpacing + 1;
        }
        // When the ads arrive before any adapter exists, one is created; otherwise the existing
        // adapter is told the data changed.
        if (adapter == null) {
            setAdapterToListview();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadMoreNativeAds(int lastVisible) {
        // Requests nothing while a batch is in flight, after an empty batch, once maxAds ads are
        // held, or before any supplements are loaded.
        if (isLoadingAds || !hasMoreAds || loadedAds.size() >= maxAds || supplements == null || supplements.isEmpty()) {
            return;
        }
        isLoadingAds = true;
        // Batch size is capped by the remaining allowance; with 7 ads loaded and maxAds 8, only 1
        // is requested.
        int adsToLoad = Math.min(adBatchSize, maxAds - loadedAds.size());
        adsManager.loadNativeAdsBatch(this, Constant.DINV, adsToLoad, new GoogleAdsHelper.NativeBatchListener() {
            public void onLoaded(List ads) {
                isLoadingAds = false;
                if (ads == null || ads.isEmpty()) {
                    // An empty batch stops all further ad requests for this screen.
                    hasMoreAds = false;
                    return;
                }
                loadedAds.addAll(ads);
                insertNewAdsIntoVisibleList(ads, lastVisible);
            }

            public void onFailed() {
                // A failure only clears the in-flight flag, so a later scroll trigger can try
                // again.
                isLoadingAds = false;
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gymfood_main);
        Main0Activity.backState = "no";
        this.alertDialogManager = new AlertHelper();
        this.noNetImage = (ImageView) findViewById(R.id.img_no_net);
        this.noNetImage.setVisibility(View.GONE);
        this.listView = (ListView) findViewById(R.id.lsv_gymfood);
        this.listView.setFastScrollAlwaysVisible(true);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        this.supplements = new ArrayList();
        this.adsManager = new GoogleAdsHelper();
        // serverHost is the bare server address given to the adapter, while baseUrl adds the
        // section; with the default section the data URL becomes serverHost +
        // "gym_food/foods/get_supplements.php".
        this.serverHost = Main0Activity.baseUrl;

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        category = intent.getStringExtra("category");
        if (title == null) {
            title = "المكملات الغذائية";
        }
        if (section == null) {
            section = "gym_food";
        }
        if (category == null) {
            category = "";
        }
        baseUrl = Main0Activity.baseUrl + section;

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle(title);
        setSupportActionBar(this.toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        loadTask = new SupplementsLoadTask();
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapter, View view, int pos, long id) {
                // pos is used directly as an index into visibleItems, and taps on ad entries are
                // ignored.
                ListEntry entry = (ListEntry) visibleItems.get(pos);
                if (entry.isAd()) return;
                selectedSupplement = (SupplementItem) entry.getContent();
                Intent intent = new Intent(SupplementsListActivity.this, SupplementDetailsActivity.class);
                intent.putExtra("title", selectedSupplement.getName());
                intent.putExtra("section", section);
                intent.putExtra("supplement_id", selectedSupplement.getId());
                intent.putExtra("name", selectedSupplement.getName());
                intent.putExtra("name_en", selectedSupplement.getNameEn());
                intent.putExtra("image", selectedSupplement.getImage());
                intent.putExtra("category", selectedSupplement.getCategory());
                intent.putExtra("type", selectedSupplement.getType());
                intent.putExtra("description", selectedSupplement.getDescription());
                intent.putExtra("how_it_works", selectedSupplement.getHowItWorks());
                intent.putExtra("benefits", selectedSupplement.getBenefits());
                intent.putExtra("dosage", selectedSupplement.getDosage());
                intent.putExtra("best_time", selectedSupplement.getBestTime());
                intent.putExtra("suitable_for", selectedSupplement.getSuitableFor());
                intent.putExtra("priority", selectedSupplement.getPriority());
                intent.putExtra("evidence_level", selectedSupplement.getEvidenceLevel());
                intent.putExtra("warnings", selectedSupplement.getWarnings());
                intent.putStringArrayListExtra("side_effects", selectedSupplement.getSideEffects());
                intent.putStringArrayListExtra("tips", selectedSupplement.getTips());
                startActivity(intent);
            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll events before the list has rows are ignored.
                if (totalItemCount == 0) return;
                int lastVisible = firstVisibleItem + visibleItemCount;
                if (lastVisible >= adLoadThreshold - 8) {
                    // The threshold moves before the load call, so each crossing triggers at most
                    // one request even when that request is rejected: with the start value 12,
                    // requests come at lastVisible 4, then 16, then 28.
                    adLoadThreshold += 12;
                    loadMoreNativeAds(lastVisible);
                }
            }
        });

        // With a network connection the request starts at once; otherwise an alert is shown and
        // the no-network image becomes a retry button.
        if (JsonUtils.isNetworkAvailable(this)) {
            String dataUrl = baseUrl + "/foods/get_supplements.php";
            if (!category.isEmpty()) {
                // The category filter is sent as a query parameter only when the intent supplied a
                // non-empty one.
                dataUrl += "?category=" + category;
            }
            loadTask.execute(new String[]{dataUrl});
            return;
        }
        try {
            this.alertDialogManager.showAlert(this, "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت", Boolean.FALSE);
            this.noNetImage.setVisibility(View.VISIBLE);
            this.noNetImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (JsonUtils.isNetworkAvailable(SupplementsListActivity.this)) {
                        noNetImage.setVisibility(View.GONE);
                        // A fresh task is needed because an AsyncTask instance can be executed
                        // only once.
                        loadTask = new SupplementsLoadTask();
                        String dataUrl = baseUrl + "/foods/get_supplements.php";
                        if (!category.isEmpty()) {
                            dataUrl += "?category=" + category;
                        }
                        loadTask.execute(new String[]{dataUrl});
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        this.optionsMenu = menu;
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search action and clears the query text without
                // submitting it.
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // The query is lowercased with the default locale before filtering; before the
                // adapter exists typing has no effect.
                String newText2 = newText.toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.filter(newText2);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending download from delivering its result after the activity is
        // gone.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (adsManager != null) {
            adsManager.destroyListNativeAds();
        }
        // Destroys the ads in loadedAds that this screen inserted into the list.
        GoogleAdsHelper.NativeListAds.destroyAds(loadedAds);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow is handled here, as a back press; other items go to the
        // superclass.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }

    public void setAdapterToListview() {
        // Each call builds a new adapter over the same supplements and visibleItems lists and
        // hides the no-network image.
        adapter = new SupplementsAdapter(this, R.layout.supplement_lsv_item, serverHost, supplements, visibleItems);
        listView.setAdapter(adapter);
        noNetImage.setVisibility(View.GONE);
    }
}
