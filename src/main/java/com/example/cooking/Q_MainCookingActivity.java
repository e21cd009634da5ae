/*
 * Shows a list of cooking items downloaded as a JSON array from baseUrl + section + "/main.json",
 * with native ads mixed into the list in batches as the user scrolls. onCreate reads the intent
 * extras, sets up the banner, interstitial, chat button, toolbar and list listeners, then starts
 * JsonLoadTask, or shows an alert and a tappable retry image when offline. JsonLoadTask parses the
 * items and rebuilds visibleItems as content-only entries. It then sets or refreshes the adapter,
 * requests the first ad batch and fetches the server method. visibleItems is the one list shared
 * by the adapter, the click handler and ad insertion. serverMethod stays null until
 * getServerMethod succeeds, and a tap before then forwards that null to the detail screen.
 */
package com.example.cooking;

import app.util.AppConfig;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.example.cooking.ui.AlCookingActivity;
import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.example.util.NewManager;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import adapters.ItemAdapter;
import listing.ListEntry;
import models.CookingItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Q_MainCookingActivity extends AppCompatActivity {


    ListView listView;
    List<CookingItem> items;
    ArrayList<String> titles;
    ArrayList<String> urls;
    ArrayList<String> images;
    ArrayList<String> extraNames;
    ArrayList<String> extraValues;
    ArrayList<String> ids;
    ArrayList<String> descriptions;
    private CookingItem selectedItem;
    private Menu menu;
    AlertHelper dialogManager;

    String[] idArray;
    String[] titleArray;
    String[] extraNameArray;
    String[] imageArray;
    String[] urlArray;
    String[] descriptionArray;
    String[] extraValueArray;

    Toolbar toolbar;

    ImageView noNetImage;

    ItemAdapter adapter;
    ProgressBar progressBar;
    JsonLoadTask loadTask;

    String baseUrl ;
    String title = "";
    String section = "";
    String catId = "";
    String ingoKey = "";



    GoogleAdsHelper adsManager;
    FirebaseAnalytics analytics;

    String serverMethod;

    /**
     * The same instance is handed to ItemAdapter, so inserting or clearing entries here followed
     * by notifyDataSetChanged is how the displayed rows change; each entry wraps either a
     * CookingItem or a NativeAd.
     */
    List<ListEntry> visibleItems = new ArrayList<>();
    List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * loadingAds allows one batch request at a time, and hasMoreAds turns false for good once a
     * batch comes back empty.
     */
    boolean loadingAds = false;
    boolean hasMoreAds = true;
    /**
     * adInterval is the number of content rows placed between two inserted ads; maxAds stays 0
     * until setAdapterToListview computes it from the item count.
     */
    int adInterval = 6;
    int adBatchSize = 2;
    int maxAds = 0;
    /**
     * Scroll trigger that grows by 15 on each use, so ads are requested in steps as the user moves
     * down.
     */
    int scrollThreshold = 15;
    int adLoadPosition = 0;


    // ================== ads

    private int findNextValidAdPosition(int startPos) {

        // Returns the first index at or after startPos where neither the entry before it nor the
        // entry at it is an ad, so a new ad never touches another one. For example, with [C, A, C,
        // C] and startPos 1, index 1 is an ad and index 2 follows one, so 3 is returned. An empty
        // list gives 0, and if no slot qualifies the size is returned so the ad is appended.
        if (visibleItems == null || visibleItems.isEmpty()) {
            return 0;
        }

        for (int i = Math.max(0, startPos); i < visibleItems.size(); i++) {

            boolean beforeIsAd = i > 0 && visibleItems.get(i - 1).isAd();

            boolean currentIsAd = i < visibleItems.size() && visibleItems.get(i).isAd();

            if (!beforeIsAd && !currentIsAd) {
                return i;
            }
        }

        return visibleItems.size();
    }

    private void insertNewAdsIntoVisibleList(List<NativeAd> newAds, int scrollPosition) {

        if (visibleItems == null || newAds == null || newAds.isEmpty()) {
            return;
        }

        // The first ad aims five rows below the scroll anchor. With anchor 0, twenty content rows
        // and two ads, the first goes in at 5. The search then restarts at 12, index 11 is
        // content, so the second ad lands at 12, leaving six content rows between them.
        int position = Math.min(scrollPosition + 5, visibleItems.size());

        for (NativeAd ad : newAds) {

            position = findNextValidAdPosition(position);

            if (position > visibleItems.size()) {
                position = visibleItems.size();
            }

            visibleItems.add(position, ListEntry.ofAd(ad));

            position += (adInterval + 1);
        }

        // Creates the adapter if none exists yet; otherwise a refresh is enough because
        // visibleItems was changed in place.
        if (adapter == null) {
            setAdapterToListview();
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Guards run in order: a request already in flight, an earlier empty batch, the cap reached,
     * or no content. Because maxAds is 0 until the adapter is set, no ads load before the list
     * exists. The batch is min(adBatchSize, remaining); with maxAds 5 and 4 ads held, one ad is
     * requested.
     */
    private void loadMoreNativeAds(
            int scrollPosition) {

        if (loadingAds) {
            return;
        }

        if (!hasMoreAds) {
            return;
        }

        if (nativeAds.size() >= maxAds) {
            return;
        }

        if (items == null || items.isEmpty()) {
            return;
        }

        // Set before the asynchronous request so scroll events during loading do not start a
        // second batch; both callbacks clear it.
        loadingAds = true;

        int remaining = maxAds - nativeAds.size();
        int batch = Math.min(adBatchSize, remaining);

        adsManager.loadNativeAdsBatch(
                this,
                Constant.DINV,
                batch,
                new GoogleAdsHelper.NativeBatchListener() {

                    @Override
                    public void onLoaded(
                            List<NativeAd> ads) {

                        loadingAds = false;

                        if (ads == null
                                || ads.isEmpty()) {
                            // Only an empty result stops future requests; onFailed just clears the
                            // flag, so a later scroll threshold retries.
                            hasMoreAds = false;
                            return;
                        }

                        nativeAds.addAll(ads);

                        // Uses the scrollPosition captured when the batch was requested, so the
                        // ads go near where the user was then, not where they are now.
                        insertNewAdsIntoVisibleList(
                                ads,
                                scrollPosition);
                    }

                    @Override
                    public void onFailed() {
                        loadingAds = false;
                    }
                });
    }

    /**
     * Fetches the value later sent to AlCookingActivity as "MethodString". On error the internet
     * message is shown and serverMethod keeps its previous value, which is null on the first load.
     */
    public void getServerMethod() {

        NewManager.loadServers(this, progressBar, new NewManager.ServersCallback() {
            @Override
            public void onSuccess(String serverMethodText) {
                serverMethod = serverMethodText;
            }

            @Override
            public void onError(String errorMessage) {

                NewManager.showInternetError(Q_MainCookingActivity.this);
            }
        }, listView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allvideos);
        Main0Activity.screenState = "no";

        analytics = FirebaseAnalytics.getInstance(this);
        dialogManager = new AlertHelper();

        noNetImage = findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);

        listView = findViewById(R.id.lsv_allphotos);
        listView.setFastScrollAlwaysVisible(true);


        progressBar = findViewById(R.id.progressBar1);

        items = new ArrayList<>();

        adsManager = new GoogleAdsHelper();


        // Banner and interstitial errors are swallowed so the list still loads without ads.
        try {
            RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.admob_layout);
            adsManager.loadBanner(this, adContainer);
            adsManager.loadInterstitial(this);
        } catch (Exception p) {

        }


        baseUrl = Main0Activity.baseUrl;
        ids = new ArrayList<>();
        extraNames = new ArrayList<>();
        titles = new ArrayList<>();
        images = new ArrayList<>();
        urls = new ArrayList<>();
        descriptions = new ArrayList<>();
        extraValues = new ArrayList<>();

        // These arrays start with length zero; toArray in onPostExecute swaps in larger arrays as
        // the lists grow.
        idArray = new String[ids.size()];
        titleArray = new String[titles.size()];
        extraNameArray = new String[extraNames.size()];
        imageArray = new String[images.size()];
        urlArray = new String[urls.size()];
        descriptionArray = new String[descriptions.size()];
        extraValueArray = new String[extraValues.size()];



        Intent intent = getIntent();


        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        catId = intent.getStringExtra("cat_id");
        ingoKey = intent.getStringExtra("ingo_key");

        // Missing extras become empty strings so the URL, toolbar title and forwarded extras never
        // carry null.
        if (title == null) {
            title = "";
        }
        if (section == null) {
            section = "";
        }
        if (catId == null) {
            catId = "";
        }
        if (ingoKey == null) {
            ingoKey = "";
        }

        try {

            final String ingoKeyExtra = intent.getStringExtra("ingo_key");

            Button send_ingo = (Button) findViewById(R.id.send_ingo);
            send_ingo.setTypeface(Typeface.createFromAsset(getAssets(), "notosans.ttf"));

            // Pulses the chat button between full and 60% opacity every 700 ms, reversing without
            // end.
            Animation anim = new AlphaAnimation(1.0f, 0.6f);
            anim.setDuration(700);

            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);
            send_ingo.startAnimation(anim);

            // The button is hidden when chat is disabled or the key is "no". Any exception in this
            // block, including one from loading the font asset, is swallowed so the rest of
            // onCreate still runs.
            if (!AppConfig.chatEnabled || ingoKeyExtra.equals("no")) {

                send_ingo.setVisibility(View.GONE);

            } else {
                // a key containing '#' is named by its part before the '#'
                send_ingo.setText("دردشة - شات حول " + (ingoKeyExtra.contains("#") ? ingoKeyExtra.substring(0, ingoKeyExtra.indexOf("#")) : title));
                send_ingo.setVisibility(View.VISIBLE);
                send_ingo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JsonUtils.open_cht(Q_MainCookingActivity.this, ingoKeyExtra);

                    }
                });
            }
        } catch (Exception e) {
        }


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        loadTask = new JsonLoadTask();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes visibleItems, because the adapter renders that list with ads
                // included; taps on ad rows are ignored.
                ListEntry entry = visibleItems.get(position);
                if (entry.isAd()) {return;}

                selectedItem = (CookingItem) entry.getContent();

                // This local shadows the field: the forwarded cat_id is the tapped item's id,
                // while dev_link carries this screen's section and ingo_key passes on this
                // screen's key.
                int catId = selectedItem.getId();

                Intent intent = new Intent(Q_MainCookingActivity.this, AlCookingActivity.class);
                intent.putExtra("title", selectedItem.getTitle());
                intent.putExtra("MethodString", serverMethod);
                intent.putExtra("dev_link", section);
                intent.putExtra("cat_id", String.valueOf(catId));
                intent.putExtra("ingo_key", ingoKey);
                startActivity(intent);


            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(
                    AbsListView view,
                    int scrollState) {
            }

            @Override
            public void onScroll(
                    AbsListView view,
                    int firstVisibleItem,
                    int visibleItemCount,
                    int totalItemCount) {

                // onScroll also fires during layout while the list is still empty, so nothing is
                // requested then.
                if (totalItemCount == 0) {return;}

                int lastVisible = firstVisibleItem + visibleItemCount;

                // With the threshold starting at 15, the first trigger comes when lastVisible
                // reaches 7, then at 22, 37 and so on. The threshold advances even if
                // loadMoreNativeAds returns early, and lastVisible becomes the ad anchor.
                if (lastVisible >= scrollThreshold - 8) {
                    scrollThreshold += 15;
                    loadMoreNativeAds( lastVisible);
                }
            }
        });


        // The network check only decides the first attempt; when offline, the no-net image becomes
        // the retry control.
        if (JsonUtils.isNetworkAvailable(this)) {
            loadTask.execute(baseUrl + section + "/main.json");
        } else {
            try {
                dialogManager.showAlert(Q_MainCookingActivity.this,
                        "مشكلة اتصال انترنيت",
                        "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال",
                        false);

                noNetImage.setVisibility(View.VISIBLE);
                noNetImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // an AsyncTask can run only once: ignore taps while loading, use a new task after a finished one
                        if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                            return;
                        }
                        if (loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                            loadTask = new JsonLoadTask();
                        }
                        loadTask.execute(baseUrl + section + "/main.json");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The callback disables itself and dispatches again so the default back handling runs.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {

                try {
                    GoogleAdsHelper currentAds = adsManager;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });


    }

    /**
     * Background loader that fetches the JSON string, then on the UI thread fills items and
     * visibleItems. One instance can execute only once, which is why the retry tap creates a new
     * task after a finished one.
     */
    private class JsonLoadTask extends AsyncTask<String, Void, String> {


        protected void onPreExecute() {
            super.onPreExecute();

            // The list is hidden while loading and shown again in onPostExecute whatever the
            // outcome.
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        protected String doInBackground(String... params) {

            String result = JsonUtils.getJSONString(params[0]);

            // At most three attempts in all, each made only when the previous one returned null or
            // an empty string.
            if (result == null || result.length() == 0) {

                result =
                        JsonUtils.getJSONString(params[0]);

            }

            if (result == null || result.length() == 0) {

                result
                        =
                        JsonUtils.getJSONString(params[0]);

            }

            return result;
        }


        protected void onPostExecute(String json) {

            super.onPostExecute(json);
            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);

            // When every attempt came back empty, an alert is shown and the current list is left
            // untouched.
            if (json == null || json.length() == 0) {

                try {

                    dialogManager.showAlert(Q_MainCookingActivity.this,
                            "تأكد من جودة اتصالك بالانترنيت",
                            "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم "
                                    + "تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي"
                                    + " - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك",
                            false);

                } catch (Exception e) {

                    e.printStackTrace();

                }

                return;
            }

            try {
                JSONArray jsonArray = new JSONArray(json);

                // Clearing first makes a reload replace the list rather than append to it. A
                // JSONException partway through keeps the items parsed before the bad element.
                items.clear(); // تهيئة القائمة قبل الإضافة

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // optInt and optString fall back to 0 and "" for missing keys, so an
                    // incomplete object still yields an item.
                    int id = jsonObject.optInt("id");
                    String title = jsonObject.optString("name");
                    String image = jsonObject.optString("img");

                    // قم بإنشاء كائن CookingItem وتعبئة البيانات فيه
                    CookingItem item = new CookingItem();
                    item.setId(id);
                    item.setTitle(title);
                    item.setImage(image);

                    items.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Only ids, titles and images are rebuilt; toArray reuses the passed array when it is
            // large enough and otherwise allocates a new one on each pass.
            ids.clear();
            titles.clear();
            images.clear();


            for (int i = 0; i < items.size(); i++) {
                selectedItem = items.get(i);

                ids.add(String.valueOf(selectedItem.getId()));
                idArray = ids.toArray(idArray);

                titles.add(selectedItem.getTitle());
                titleArray = titles.toArray(titleArray);

                images.add(selectedItem.getImage());
                imageArray = images.toArray(imageArray);

            }


            // Rebuilt from content alone, so ads inserted earlier disappear from the rows on
            // reload, though they stay in nativeAds and still count toward maxAds.
            visibleItems.clear();
            visibleItems.addAll(GoogleAdsHelper.NativeListAds.wrapOnlyContent(items));

            if (adapter == null) {
                setAdapterToListview();
            } else {
                adapter.notifyDataSetChanged();
            }

            // The first batch is anchored at 0, so its first ad lands near index 5.
            loadMoreNativeAds(0);

            // The server method is fetched only after the list is shown; until it returns, taps
            // forward the old value.
            getServerMethod();



        }
    }

    /**
     * Each change of search text is lowercased with the default locale and handed to
     * adapter.filter. Losing focus collapses the search item and clears the query.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.menu_search, menu);
        this.menu = menu;


        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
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
            public boolean onQueryTextChange(String query) {
                query = query.toLowerCase(
                        Locale.getDefault());
                if (adapter != null) {
                    adapter.filter(query);
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Cancels a running load and destroys both the ads held by the helper and the ads collected in
     * nativeAds.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loadTask != null) {
            loadTask.cancel(true);
        }

        if (adsManager != null) {
            adsManager.destroyListNativeAds();
        }
        GoogleAdsHelper.NativeListAds.destroyAds(nativeAds);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed, so the dispatcher callback registered in
        // onCreate handles it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Computes maxAds from the item count here, which is what allows ad loading to begin. The
     * adapter receives items and visibleItems by reference, and the no-net image is hidden so a
     * successful retry clears it.
     */
    public void setAdapterToListview() {

        maxAds = GoogleAdsHelper.getMaxNativeAdsByItemsCount(items.size());

        adapter = new ItemAdapter(Q_MainCookingActivity.this, R.layout.allvideos_lsv_item, baseUrl, items, visibleItems);
        listView.setAdapter(adapter);
        noNetImage.setVisibility(View.GONE);

    }


}
