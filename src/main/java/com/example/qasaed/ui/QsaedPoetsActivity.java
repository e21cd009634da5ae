/*
 * Shows the poets of one category, fetched as JSON from the server, in a list that mixes in native
 * ads, with a banner and an interstitial also requested. onCreate reads the category id, title and
 * image name from the launching intent, sets up the toolbar and cover, starts the ads, then runs
 * PoetsLoadTask. That task parses the response into poets and rebuilds visibleItems, the list that
 * the adapter, the scroll logic and the click handler all index. Native ads arrive in batches,
 * triggered by scrolling and gated by adLoading, moreAdsAvailable and maxNativeAds, and are
 * spliced into visibleItems. Search text is normalized before reaching the adapter's filter, and
 * tapping a poet row opens QsaedPoemsActivity.
 */
package com.example.qasaed.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import listing.ListEntry;
import model.Poet;

import adapter.PoetAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class QsaedPoetsActivity extends AppCompatActivity {

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    ImageView catPic;

    ListView listView;
    ProgressBar progressBar;

    /**
     * Parsed Poet objects in response order, cleared and refilled by parsePoets; its size decides
     * maxNativeAds.
     */
    List poets = new ArrayList<>();
    /**
     * Rows actually shown, as ListEntry items holding either a poet or an ad; ListView positions
     * index this list, so each inserted ad shifts the poets after it.
     */
    List visibleItems = new ArrayList();
    PoetAdapter poetAdapter;

    int catId;
    String title;
    String localImage;

    GoogleAdsHelper adsHelper;
    /**
     * Every native ad received so far; its size is compared with maxNativeAds to stop requesting
     * more.
     */
    List nativeAds = new ArrayList();

    /**
     * adLoading is true while a batch request is in flight and blocks overlapping requests;
     * moreAdsAvailable turns false for good once a batch comes back empty.
     */
    boolean adLoading = false;
    boolean moreAdsAvailable = true;

    /**
     * adInterval is the number of rows left between ads from one batch, and adBatchSize is the
     * most ads asked for per request; maxNativeAds stays 0 until parsePoets runs, so no ad loads
     * before poets exist.
     */
    int adInterval = 6;
    int adBatchSize = 2;
    int maxNativeAds = 0;

    // Scroll position threshold that triggers loading the next ad batch
    int loadLimit = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        catPic = (ImageView) findViewById(R.id.catpic);
        listView = (ListView) findViewById(R.id.lsv_cat_item);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        hideUnusedViews();

        Intent givenIntent = getIntent();

        // A missing cat_id becomes 0; title and image name may be null and are handled below.
        catId = givenIntent.getIntExtra("cat_id", 0);
        title = givenIntent.getStringExtra("title");
        localImage = givenIntent.getStringExtra("LOCAL_IMAGE");

        // A missing or blank title falls back to a default word so the toolbar text is never built
        // from null.
        if (title == null || title.trim().isEmpty()) {
            title = "الشعراء";
        }

        toolbar.setTitle("شعراء " + title);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The collapsing layout draws its own title, so the same text is set there with the custom
        // font.
        applyTitle("شعراء " + title);

        loadCoverImage();

        adsHelper = new GoogleAdsHelper();

        // Ad setup errors are only printed so the screen still loads its poets.
        try {
            RelativeLayout layoutAds = (RelativeLayout) findViewById(R.id.admob_layout);
            adsHelper.loadBanner(this, layoutAds);
            adsHelper.loadInterstitial(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadPoets();

        listView.setOnItemClickListener(new PoetClickListener(this));

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires often; firstCheck is one past the last visible row. With
                // loadLimit 15 the first trigger is at firstCheck 7, then loadLimit becomes 30 and
                // the next trigger is at 22, then 37. loadLimit rises even when loadMoreNativeAds
                // returns early, so that threshold is used up.
                if (totalItemCount == 0) {
                    return;
                }

                int firstCheck = firstVisibleItem + visibleItemCount;

                if (firstCheck < loadLimit - 8) {
                    return;
                }

                loadLimit = loadLimit + 15;

                loadMoreNativeAds(firstCheck);
            }
        });

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setInputType(InputType.TYPE_CLASS_TEXT);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Normalizing here matches the normalized otherName stored on each poet, so hamza
                // variants compare equal.
                String cleanText = normalizeQuery(newText);

                if (poetAdapter != null) {
                    poetAdapter.filter(cleanText);
                }

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through onBackPressed, which reaches the callback registered in
            // onCreate that finishes the activity.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each view is hidden in its own try block so a missing or mistyped view cannot stop the other
     * from being hidden.
     */
    private void hideUnusedViews() {
        try {
            LinearLayout storyLayout = (LinearLayout) findViewById(R.id.storylayout);

            if (storyLayout != null) {
                storyLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        try {
            View sendInfoView = findViewById(R.id.send_ingo);

            if (sendInfoView != null) {
                sendInfoView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    private void loadPoets() {
        String url = Main0Activity.baseUrl + "qsaid/get_poets.php?cat_id=";

        // Without a network nothing is fetched, the spinner is never shown and the list stays
        // empty, with no later retry.
        if (!JsonUtils.isNetworkAvailable(this)) {
            return;
        }

        // catId is appended as the cat_id query value, so 0 is sent when the intent had none.
        new PoetsLoadTask().execute(url + catId);
    }

    /**
     * Raw AsyncTask, so the parameter and result are Object and are cast to String on each side.
     */
    private class PoetsLoadTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            String urlString = (String) params[0];
            return fetchJson(urlString);
        }

        @Override
        protected void onPostExecute(Object value) {
            String json = (String) value;
            parsePoets(json);
        }

        // Tries the request up to three times until a non-empty response arrives
        protected String fetchJson(String urlString) {
            String finalJson = JsonUtils.getJSONString(urlString);

            // The attempts run back to back with no pause; a null or empty result after the third
            // is passed on as is.
            if (finalJson == null || finalJson.length() == 0) {
                finalJson = JsonUtils.getJSONString(urlString);
            }

            if (finalJson == null || finalJson.length() == 0) {
                finalJson = JsonUtils.getJSONString(urlString);
            }

            return finalJson;
        }

        protected void parsePoets(String finalJson) {
            // The views are restored before any check, so an empty or unparsable response still
            // hides the spinner and shows the list.
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            if (finalJson == null || finalJson.length() == 0) {
                return;
            }

            try {
                JSONObject rootObject = new JSONObject(finalJson);
                JSONArray dataArray = rootObject.getJSONArray("data");

                // Clearing both lists makes a reload replace rather than append; ads already
                // placed in visibleItems are dropped, while nativeAds keeps its count.
                poets.clear();
                visibleItems.clear();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject object = dataArray.getJSONObject(i);

                    String name = object.optString("name", "");
                    String link = object.optString("link", "");

                    // Entries with a blank name are skipped; a missing id falls back to the loop
                    // index i, which counts skipped entries too.
                    if (name.trim().isEmpty()) {
                        continue;
                    }

                    Poet poet = new Poet();

                    poet.setId(object.optInt("id", i));
                    poet.setName(name);

                    // other_name from the JSON is used when the key exists; otherwise the
                    // normalized name is stored.
                    if (object.has("other_name")) {
                        poet.setOtherName(object.optString("other_name", normalizeQuery(name)));
                    } else {
                        poet.setOtherName(normalizeQuery(name));
                    }

                    poet.setLink(link);
                    poet.setInfo("");
                    poet.setType("1");

                    poets.add(poet);
                }

                maxNativeAds = GoogleAdsHelper.getMaxNativeAdsByItemsCount(poets.size());

                // visibleItems starts from poets alone via wrapOnlyContent, before any ad is
                // inserted.
                visibleItems.addAll(GoogleAdsHelper.NativeListAds.wrapOnlyContent(poets));

                // The adapter is created once with both lists; later parses refill the same list
                // objects in place and only notify it.
                if (poetAdapter == null) {
                    poetAdapter = new PoetAdapter(QsaedPoetsActivity.this, poets, visibleItems);
                    listView.setAdapter(poetAdapter);
                } else {
                    poetAdapter.notifyDataSetChanged();
                }

                // The first batch is requested right away with position 0, so the first ad lands
                // near the top of the list.
                if (maxNativeAds > 0) {
                    loadMoreNativeAds(0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Unifies alef variants and lowercases so searches match regardless of hamza forms
    private String normalizeQuery(String text) {
        if (text == null) {
            return "";
        }

        String cleanText = text;

        cleanText = cleanText.replace("أ", "ا");
        cleanText = cleanText.replace("إ", "ا");
        cleanText = cleanText.replace("آ", "ا");

        cleanText = cleanText.toLowerCase(Locale.getDefault());

        return cleanText;
    }

    private void applyTitle(String title) {
        try {
            Typeface cairoFont = Typeface.createFromAsset(getAssets(), "cairo.ttf");

            collapsingToolbar.setTitle(title);
            collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
            collapsingToolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
            collapsingToolbar.setExpandedTitleTypeface(cairoFont);
            collapsingToolbar.setCollapsedTitleTypeface(cairoFont);
        } catch (Exception e) {
            collapsingToolbar.setTitle(title);
        }
    }

    private void loadCoverImage() {
        try {
            catPic.setScaleType(ImageView.ScaleType.FIT_XY);

            int resourceId = getResources()
                    .getIdentifier(localImage, "drawable", getPackageName());

            if (resourceId != 0) {
                catPic.setImageResource(resourceId);
            } else {
                catPic.setImageResource(R.drawable.image_vid);
            }

        } catch (Exception e) {
            catPic.setImageResource(R.drawable.image_vid);
        }
    }

    // Returns the first position at or after startPosition where neither the item nor its predecessor is an ad
    private int findNextValidAdPosition(int startPosition) {
        // An empty list yields 0, so an ad would go first.
        if (visibleItems == null || visibleItems.isEmpty()) {
            return 0;
        }

        int safeStart = Math.max(0, startPosition);

        // Example: for [P, P, A, P, P] and start 2, index 2 is an ad and index 3 follows one, so 4
        // is returned. Inserting at the result puts the ad between two non-ad rows; if no such
        // spot exists, the size is returned and the ad is appended.
        for (int i = safeStart; i < visibleItems.size(); i++) {
            ListEntry item = (ListEntry) visibleItems.get(i);

            boolean previousIsAd = false;

            if (i > 0) {
                ListEntry previousItem = (ListEntry) visibleItems.get(i - 1);
                previousIsAd = previousItem.isAd();
            }

            boolean currentIsAd = item.isAd();

            if (!previousIsAd && !currentIsAd) {
                return i;
            }
        }

        return visibleItems.size();
    }

    private void insertNewAdsIntoVisibleList(List adsBatch, int lastVisiblePosition) {
        if (visibleItems == null || adsBatch == null || adsBatch.isEmpty()) {
            return;
        }

        // Ads start five rows past the given position, clamped to the list end.
        int insertPosition = Math.min(lastVisiblePosition + 5, visibleItems.size());

        for (int i = 0; i < adsBatch.size(); i++) {
            com.google.android.gms.ads.nativead.NativeAd ad =
                    (com.google.android.gms.ads.nativead.NativeAd) adsBatch.get(i);

            insertPosition = findNextValidAdPosition(insertPosition);

            if (insertPosition > visibleItems.size()) {
                insertPosition = visibleItems.size();
            }

            visibleItems.add(insertPosition, ListEntry.ofAd(ad));

            // Skipping adInterval + 1 accounts for the ad just inserted. Example: an ad at 5
            // pushes the old row 5 to 6, the next search starts at 12, and rows 6 to 11, six
            // poets, separate the two ads.
            insertPosition = insertPosition + adInterval + 1;
        }

        if (poetAdapter != null) {
            poetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each guard returns silently: a request already running, ads exhausted, the cap reached
     * (always true while maxNativeAds is 0), or no poets to place ads between.
     */
    private void loadMoreNativeAds(int lastVisiblePosition) {
        if (adLoading) {
            return;
        }

        if (!moreAdsAvailable) {
            return;
        }

        if (nativeAds.size() >= maxNativeAds) {
            return;
        }

        if (poets == null || poets.isEmpty()) {
            return;
        }

        adLoading = true;

        // Example: maxNativeAds 5 with 4 already loaded leaves 1, so only one ad is requested
        // instead of adBatchSize 2.
        int remainingAds = maxNativeAds - nativeAds.size();
        int currentBatchSize = Math.min(adBatchSize, remainingAds);

        adsHelper.loadNativeAdsBatch(this, Constant.DINV, currentBatchSize, new GoogleAdsHelper.NativeBatchListener() {
            @Override
            public void onLoaded(List adsBatch) {
                adLoading = false;

                // An empty batch stops all further requests, while onFailed only clears adLoading,
                // so a later scroll threshold can try again.
                if (adsBatch == null || adsBatch.isEmpty()) {
                    moreAdsAvailable = false;
                    return;
                }

                nativeAds.addAll(adsBatch);
                // Ads go near the position captured when this request started, not the current
                // scroll position.
                insertNewAdsIntoVisibleList(adsBatch, lastVisiblePosition);
            }

            @Override
            public void onFailed() {
                adLoading = false;
            }
        });
    }

    /**
     * A static nested class holding an explicit activity reference handles taps on list rows.
     */
    private static class PoetClickListener implements AdapterView.OnItemClickListener {
        private final QsaedPoetsActivity activity;

        PoetClickListener(QsaedPoetsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView adapterView, View view, int position, long id) {
            // Positions are checked against visibleItems because ad rows make them differ from
            // indexes in poets.
            if (position < 0 || position >= activity.visibleItems.size()) {
                return;
            }

            ListEntry item = (ListEntry) activity.visibleItems.get(position);

            // Taps on ad rows do nothing.
            if (item.isAd()) {
                return;
            }

            // Non-ad entries come from wrapping poets, so their content is cast to Poet.
            Poet poet = (Poet) item.getContent();

            Intent intent = new Intent(activity, QsaedPoemsActivity.class);
            intent.putExtra("poet_name", poet.getName());
            intent.putExtra("poet_link", poet.getLink());

            activity.startActivity(intent);
        }
    }
}
