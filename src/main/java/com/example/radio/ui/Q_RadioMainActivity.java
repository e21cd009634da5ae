/*
 * Shows the radio category screen: it fetches a JSON array of categories from a section-specific
 * endpoint on a background task, wraps each one as a list entry and binds the entries to the list.
 * It then places native ads among the rows. visibleItems backs both the adapter and click
 * handling, so ad rows and category rows share one index space. Both the first successful load and
 * scrolling past a moving threshold request ads, which are inserted away from other ads. Tapping a
 * category opens the station or program list with its id, name and type, and onDestroy hands the
 * collected ads to the helper for release.
 */
package com.example.radio.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.google.android.gms.ads.nativead.NativeAd;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import listing.ListEntry;
import l8.RadioListAdapter;
import m8.RadioCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Q_RadioMainActivity extends AppCompatActivity {

    /**
     * These come from the launching intent. section is also the path segment of the API URL and is
     * forwarded as "dev_link".
     */
    String title, infoKey, section;
    /**
     * Static so other classes can read the endpoint last built by loadCategories: baseUrl +
     * section + "/get_radio_api.php".
     */
    public static String apiUrl;

    ListView radioGrid;
    ProgressBar progressBar;
    ImageView noNetworkImage;
    Toolbar toolbar;
    GoogleAdsHelper adsHelper;
    RadioListAdapter adapter;
    /**
     * After an ad is placed at pos, the next search starts at pos + adGap + 1, so ads in one batch
     * have at least six rows between them.
     */
    int adGap = 6;
    /**
     * batchSize caps each request and adTarget caps the total ads held. With both at 1, once one
     * ad has arrived every later call returns early.
     */
    int batchSize = 1;
    int adTarget = 1;
    /**
     * An ad request fires when the row index reaches this value minus 8. Each trigger adds 15, so
     * requests fire at rows 7, 22, 37 and so on.
     */
    int scrollThreshold = 15;
    /**
     * loadingAds blocks overlapping requests while a batch is in flight. hasMoreAds turns false
     * after an empty batch and is never set back.
     */
    boolean loadingAds = false;
    boolean hasMoreAds = true;
    /**
     * visibleItems holds ListEntry rows (categories and ads) in display order. nativeAds keeps
     * every ad received, for release in onDestroy. radioCategories holds the parsed categories.
     */
    List visibleItems = new ArrayList();
    List nativeAds = new ArrayList();
    List radioCategories = new ArrayList();
    AlertHelper alertDialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_main);

        alertDialogManager = new AlertHelper();

        // A banner failure is swallowed so the screen still loads. If the helper constructor
        // throws, adsHelper stays null, which also stops native ads through the null check in
        // loadMoreNativeAds.
        try {
            adsHelper = new GoogleAdsHelper();
            RelativeLayout bannerLayout = findViewById(R.id.admob_layout);
            if (bannerLayout != null) {
                adsHelper.loadBanner(this, bannerLayout);
            }
        } catch (Exception e) {

        }

        Intent extras = getIntent();
        title = extras.getStringExtra("title");
        // "ingo_key" is read here and forwarded under the same key to the list screen.
        infoKey = extras.getStringExtra("ingo_key");
        section = extras.getStringExtra("section");

        // Falls back to a fixed title when the launcher supplied none.
        if (title == null) {
            title = "الراديو";
        }

        radioGrid = findViewById(R.id.radio_grid);
        progressBar = findViewById(R.id.progressBar);
        noNetworkImage = findViewById(R.id.img_no_net);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        radioGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView av, View v, int position1, long id) {
                try {
                    // position indexes visibleItems directly because the adapter is built from
                    // that list. Ad rows therefore occupy real positions and are skipped by the
                    // isAd check.
                    ListEntry entry = (ListEntry) visibleItems.get(position1);
                    if (entry != null && !entry.isAd()) {
                        RadioCategory category = (RadioCategory) entry.getContent();
                        if (category != null) {
                            Intent intent = new Intent(Q_RadioMainActivity.this, Q_RadioListActivity.class);
                            String type = category.getType();
                            String listMode;
                            // Only the type "educational" opens the list in "programs" mode. Any
                            // other value, including an empty type from a missing JSON field,
                            // opens "stations".
                            if ("educational".equals(type)) {
                                listMode = "programs";
                            } else {
                                listMode = "stations";
                            }
                            intent.putExtra("list_mode", listMode);
                            intent.putExtra("cat_id", category.getId());
                            intent.putExtra("title", category.getName());
                            intent.putExtra("type", category.getType());
                            intent.putExtra("ingo_key", infoKey);
                            intent.putExtra("dev_link", section);
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        radioGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount is 0 before any adapter is set, so no ad request fires on an
                // empty list.
                if (totalItemCount != 0) {
                    // This is the index one past the last visible row. Example: first 0 with 8
                    // visible gives 8, which meets the initial 15 - 8 = 7, so the threshold moves
                    // to 30 and 8 is passed as the anchor.
                    int lastVisibleItem = firstVisibleItem + visibleItemCount;
                    // Request more native ads once the user scrolls close to the current threshold
                    if (lastVisibleItem >= scrollThreshold - 8) {
                        scrollThreshold += 15;
                        loadMoreAdsFromBridge(Q_RadioMainActivity.this, lastVisibleItem);
                    }
                }
            }
        });

        loadCategories();
    }

    private void loadCategories() {
        // With no network, the offline image acts as a retry button. Tapping it hides the image
        // and calls loadCategories again, which checks connectivity afresh.
        if (JsonUtils.isNetworkAvailable(this)) {
            apiUrl = Main0Activity.baseUrl + section + "/get_radio_api.php";
            // The categories request appends action=categories to the endpoint.
            new CategoriesLoadTask().execute(new String[]{apiUrl + "?action=categories"});
        } else {
            noNetworkImage.setVisibility(View.VISIBLE);
            noNetworkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noNetworkImage.setVisibility(View.GONE);
                    retryCategoriesFromBridge(Q_RadioMainActivity.this);
                }
            });
        }
    }

    /**
     * Forwards to the private loader. The other static ...FromBridge helpers follow the same
     * pattern.
     */
    static void retryCategoriesFromBridge(Q_RadioMainActivity activity) {
        activity.loadCategories();
    }

    private void loadMoreNativeAds(final int anchorFirstVisible) {
        try {
            // Returns early while a request is in flight, after an empty batch, without a helper,
            // or once adTarget ads are held.
            if (loadingAds || !hasMoreAds || adsHelper == null || nativeAds.size() >= adTarget) {
                return;
            }
            // Ads are requested only after categories exist, so a scroll trigger that fires before
            // loading finishes does nothing.
            if (radioCategories != null && !radioCategories.isEmpty()) {
                loadingAds = true;
                int need = adTarget - nativeAds.size();
                // Example: adTarget 1 with 0 ads held gives need 1, and the min with batchSize 1
                // loads one ad.
                int toLoad = Math.min(batchSize, need);
                adsHelper.loadNativeAdsBatch(this, Constant.DINV, toLoad, new GoogleAdsHelper.NativeBatchListener() {
                    @Override
                    public void onLoaded(List ads) {
                        loadingAds = false;
                        try {
                            // A null or empty batch marks ads as exhausted. onFailed only clears
                            // the in-flight flag, so a later scroll can try again.
                            if (ads == null || ads.isEmpty()) {
                                hasMoreAds = false;
                                return;
                            }
                            nativeAds.addAll(ads);
                            insertAdsFromBridge(Q_RadioMainActivity.this, ads, anchorFirstVisible);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailed() {
                        loadingAds = false;
                    }
                });
            }
        } catch (Exception e) {
            // Clears the flag if setting up the request throws, so the guard does not stay locked.
            loadingAds = false;
        }
    }

    static void loadMoreAdsFromBridge(Q_RadioMainActivity activity, int anchorFirstVisible) {
        activity.loadMoreNativeAds(anchorFirstVisible);
    }

    private void insertNewAdsIntoVisibleList(List ads, int anchorFirstVisible) {
        try {
            if (visibleItems == null || ads == null || ads.isEmpty()) {
                return;
            }
            // The search starts five rows after the anchor, clamped to the list size. Trace: with
            // 10 categories and anchor 0, insertAt is 5. Rows 4 and 5 are content, so the ad goes
            // at 5, the size becomes 11 and the next insertAt is 12. A second ad would search from
            // 12, get 11 back and be appended at the end.
            int insertAt = Math.min(anchorFirstVisible + 5, visibleItems.size());
            for (NativeAd ad : (List<NativeAd>) ads) {
                int pos = findNextValidAdPosition(insertAt);
                // The clamp keeps add() within bounds.
                if (pos > visibleItems.size()) {
                    pos = visibleItems.size();
                }
                visibleItems.add(pos, ListEntry.ofAd(ad));
                insertAt = pos + adGap + 1;
            }
            // If ads arrive before any adapter exists, one is created here. Otherwise the existing
            // adapter is told that the list changed.
            if (adapter == null) {
                setAdapterToListview();
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    static void insertAdsFromBridge(Q_RadioMainActivity activity, List ads, int anchorFirstVisible) {
        activity.insertNewAdsIntoVisibleList(ads, anchorFirstVisible);
    }

    // Finds the first position at or after startFrom where an ad would not sit next to another ad
    private int findNextValidAdPosition(int startFrom) {
        // An empty list yields 0. Otherwise the scan moves past each index whose row or previous
        // row is an ad. When no gap is found it returns the list size, so the ad is appended.
        if (visibleItems == null || visibleItems.isEmpty()) {
            return 0;
        }
        // Negative starts are clamped to 0.
        startFrom = Math.max(0, startFrom);
        int i = startFrom;
        while (i < visibleItems.size()) {
            boolean prevIsAd = i > 0 && ((ListEntry) visibleItems.get(i - 1)).isAd();
            boolean currentIsAd = i < visibleItems.size() && ((ListEntry) visibleItems.get(i)).isAd();
            if (prevIsAd || currentIsAd) {
                i += 1;
            } else {
                return i;
            }
        }
        return visibleItems.size();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Passes all collected ads to the helper for destruction when the screen goes away.
            GoogleAdsHelper.NativeListAds.destroyAds(nativeAds);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class CategoriesLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Shows the spinner and hides the list while loading. onPostExecute reverses both.
            progressBar.setVisibility(View.VISIBLE);
            radioGrid.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            String jsonString = JsonUtils.getJSONString(url);
            // One retry when the first request returns nothing
            if (jsonString == null || jsonString.isEmpty()) {
                jsonString = JsonUtils.getJSONString(url);
            }
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            progressBar.setVisibility(View.GONE);
            radioGrid.setVisibility(View.VISIBLE);

            if (jsonString != null && !jsonString.isEmpty()) {
                try {
                    // Expects a top-level JSON array, so any other body throws and reaches the
                    // data-error alert below. Each field is read with an opt getter, so a missing
                    // field becomes 0 or an empty string rather than an error.
                    JSONArray categoriesArray = new JSONArray(jsonString);
                    // Cleared first so that a reload replaces the categories rather than appending
                    // to them.
                    radioCategories.clear();

                    for (int i = 0; i < categoriesArray.length(); i++) {
                        JSONObject jsonObject = categoriesArray.getJSONObject(i);

                        RadioCategory category = new RadioCategory();
                        category.setId(jsonObject.optInt("id"));
                        category.setName(jsonObject.optString("name"));
                        category.setImg(jsonObject.optString("img"));
                        category.setType(jsonObject.optString("type"));

                        radioCategories.add(category);
                    }

                    if (!radioCategories.isEmpty()) {
                        // visibleItems is rebuilt from scratch from the parsed categories.
                        visibleItems.clear();
                        List contentOnly = null;
                        try {
                            contentOnly = GoogleAdsHelper.NativeListAds.wrapOnlyContent(radioCategories);
                        } catch (Exception e) {
                        }

                        // When the helper's wrapping throws or yields nothing, each non-null
                        // category is wrapped individually with ListEntry.ofContent instead.
                        if (contentOnly != null && !contentOnly.isEmpty()) {
                            visibleItems.addAll(contentOnly);
                        } else {
                            for (RadioCategory category : (List<RadioCategory>) radioCategories) {
                                if (category != null) {
                                    try {
                                        visibleItems.add(ListEntry.ofContent(category));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }

                        if (!visibleItems.isEmpty()) {
                            if (adapter == null) {
                                setAdapterToListview();
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            try {
                                alertDialogManager.showAlert(Q_RadioMainActivity.this, "حدث خطأ", "تعذّر عرض القائمة", false);
                                return;
                            } catch (Exception e) {
                                return;
                            }
                        }

                        try {
                            // Once the list is shown, ads are requested with anchor 0. The first
                            // ad therefore lands at index 5, or at the end of a shorter list.
                            Q_RadioMainActivity.loadMoreAdsFromBridge(Q_RadioMainActivity.this, 0);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }

                    // Reached only when the array parsed but held no categories.
                    try {
                        alertDialogManager.showAlert(Q_RadioMainActivity.this, "لا توجد بيانات", "لا توجد تصنيفات متاحة حالياً", false);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                } catch (Exception e) {
                    // Any JSON parse or field error lands here and shows the data-error alert.
                    e.printStackTrace();
                    try {
                        alertDialogManager.showAlert(Q_RadioMainActivity.this, "خطأ بالبيانات", "حدث خطأ بقراءة البيانات", false);
                        return;
                    } catch (Exception e2) {
                        return;
                    }
                }
            }

            // Reached only when both fetch attempts returned null or empty text, because every
            // other branch returns earlier.
            try {
                alertDialogManager.showAlert(Q_RadioMainActivity.this, "تأكد من جودة اتصالك بالانترنيت", "حدثت مشكلة بتحميل قسم الراديو، يرجى المحاولة مرة أخرى", false);
            } catch (Exception e) {

            }
        }
    }

    public void setAdapterToListview() {
        // Binding the adapter also hides the offline image, in case a retry was the call that
        // succeeded.
        adapter = new RadioListAdapter(this, visibleItems);
        radioGrid.setAdapter(adapter);
        noNetworkImage.setVisibility(View.GONE);
    }
}
