/*
 * Shows a list of wellbeing sections loaded from a server, with a daily wisdom card as a list
 * header and at most one native ad mixed into the list. onCreate builds the request URL from
 * Main0Activity.baseUrl plus the "section" intent extra, wires the views and listeners, then
 * starts HomeLoadTask when a network is available. The task parses the "wisdom_today" object and
 * the "sections" array, then calls bindWisdomCard and populateList, which rebuilds displayItems
 * and asks for an ad. Tapping a content row maps its key to a screen and forwards the same section
 * extra, and any load failure shows a tappable retry image.
 */
package com.example.raha;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.raha.ui.RahaCalmActivity;
import com.example.raha.ui.RahaDiaryActivity;
import com.example.raha.ui.RahaSafetyActivity;
import com.example.raha.ui.RahaSoulHubActivity;
import com.example.raha.ui.RahaUnderstandSelfActivity;
import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.google.android.gms.ads.nativead.NativeAd;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import adapters.RahaItemAdapter;
import listing.ListEntry;
import models.SectionItem;
import models.WisdomData;
import parsers.ResponseParser;

public class Q_RahaActivity extends AppCompatActivity {


    /**
     * Static, so every instance shares it, and each onCreate overwrites it before loadHome reads
     * it.
     */
    public static String baseUrl = "";

    /**
     * Parsed server sections, which are the source for rebuilding displayItems and are also
     * checked before any ad request.
     */
    private final List<SectionItem> sections = new ArrayList<>();
    /**
     * Backing list for the adapter, holding both content and ad entries, so list positions must be
     * mapped through it rather than through sections.
     */
    private final List<ListEntry> displayItems = new ArrayList<>();
    /**
     * Every NativeAd received is kept here so onDestroy can release them, and its size caps ad
     * loading at one.
     */
    private final List<NativeAd> adItems = new ArrayList<>();

    private RelativeLayout adLayout;
    private View headerView;

    private TextView wisdomTypeView;
    private TextView wisdomContentView;
    private TextView wisdomSourceView;

    private Toolbar toolbar;
    private ListView listView;
    private ProgressBar progressBar;
    private ImageView noNetworkImage;

    private RahaItemAdapter adapter;

    private HomeLoadTask homeTask;

    private GoogleAdsHelper adsManager;
    private AlertHelper dialogManager;

    private WisdomData wisdom;
    /**
     * loadingAds blocks overlapping requests, moreAvailable turns false once a load returns no
     * ads, and pageLimit is the scroll threshold that rises by 15 per trigger.
     */
    private boolean loadingAds = false;
    private boolean moreAvailable = true;
    private int pageLimit = 15;
    String section;


    // أول موضع لا يجاور إعلاناً آخر
    private int findNextValidAdPosition(int index) {
        // An empty list yields 0. Example: for [content, ad, content, content] and index 1,
        // position 1 is an ad, position 2 follows an ad, so 3 is returned; if no position
        // qualifies, the list size is returned and the ad is appended.
        if (displayItems == null || displayItems.isEmpty()) return 0;

        int safeIndex = Math.max(0, index);

        while (safeIndex < displayItems.size()) {
            boolean prevIsAd = safeIndex > 0 && displayItems.get(safeIndex - 1).isAd();
            boolean currentIsAd = safeIndex < displayItems.size() && displayItems.get(safeIndex).isAd();

            if (!prevIsAd && !currentIsAd) {
                return safeIndex;
            }

            safeIndex++;
        }

        return displayItems.size();
    }

    private void insertNewAdsIntoVisibleList(List<NativeAd> newAds, int startIndex) {
        if (displayItems == null || newAds == null || newAds.isEmpty()) return;

        // إعلان أول بعد 5 عناصر أو أقل إذا قلّت القائمة
        int insertAt = Math.min(startIndex + 5, displayItems.size());

        // Each later ad is aimed five positions past the previous insertion, then moved forward to
        // avoid touching an ad. Example: eight content rows and startIndex 0 give a first insert
        // at 5, and the next aim of 10 becomes 9, so the ad is appended.
        for (NativeAd ad : newAds) {
            insertAt = findNextValidAdPosition(insertAt);

            if (insertAt > displayItems.size()) {
                insertAt = displayItems.size();
            }

            displayItems.add(insertAt, ListEntry.ofAd(ad));
            insertAt += 5;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    private void populateList() {
        listView.setVisibility(View.VISIBLE);
        noNetworkImage.setVisibility(View.GONE);

        // Cleared first so a reload after a retry does not duplicate rows or keep stale ads.
        displayItems.clear();

        try {
            // If GoogleAdsHelper cannot wrap the sections, each section becomes a plain content entry, so
            // the list still shows without ads.
            displayItems.addAll(GoogleAdsHelper.NativeListAds.wrapOnlyContent(sections));
        } catch (Exception e) {
            for (SectionItem item : sections) {
                displayItems.add(ListEntry.ofContent(item));
            }
        }

        if (adapter == null) {
            adapter = new RahaItemAdapter(this, R.layout.raha_main_lsv_item, displayItems);
            listView.setAdapter(adapter);
        } else {
            // The same displayItems instance is handed over each time it is rebuilt.
            adapter.updateItems(displayItems);
        }

        try {
            // Starting at 0 puts the first ad after the fifth content row, or at the end for
            // shorter lists.
            loadMoreNativeAds(0);
        } catch (Exception e) {
            // الإعلانات غير أساسية لعمل الشاشة
        }
    }

    private void bindWisdomCard() {
        // With no wisdom parsed, the card inside the header is hidden and the text views keep
        // their old text.
        if (wisdom == null) {
            if (headerView != null) {
                View card = headerView.findViewById(R.id.raha_wisdom_card);
                if (card != null) {
                    card.setVisibility(View.GONE);
                }
            }
            return;
        }

        if (wisdomTypeView != null) {
            wisdomTypeView.setText(wisdom.getTypeLabel());
        }

        if (wisdomContentView != null) {
            wisdomContentView.setText(wisdom.getContent());
        }

        if (wisdomSourceView != null) {
            String source = wisdom.getSource();

            // A null or empty source hides the line, so no lone dash is shown.
            if (!TextUtils.isEmpty(source)) {
                wisdomSourceView.setText("— " + source);
                wisdomSourceView.setVisibility(View.VISIBLE);
            } else {
                wisdomSourceView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_q_raha);
        Main0Activity.backState = "no";



        dialogManager = new AlertHelper();
        adsManager = new GoogleAdsHelper();
        section = getIntent().getStringExtra("section");

        baseUrl = Main0Activity.baseUrl + section;

        toolbar = findViewById(R.id.raha_toolbar);
        listView = findViewById(R.id.raha_main_list);
        progressBar = findViewById(R.id.raha_progress);
        noNetworkImage = findViewById(R.id.raha_img_no_net);
        adLayout = findViewById(R.id.raha_admob_layout);

        noNetworkImage.setVisibility(View.GONE);

        toolbar.setTitle("راحة نفسية");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against listView without attaching, so the list's layout params apply; it is
        // added as a header below, before populateList sets the adapter.
        headerView = inflater.inflate(R.layout.raha_header_wisdom, listView, false);

        wisdomTypeView = headerView.findViewById(R.id.raha_wisdom_type_label);
        wisdomContentView = headerView.findViewById(R.id.raha_wisdom_content);
        wisdomSourceView = headerView.findViewById(R.id.raha_wisdom_source);

        // The false flag makes the header unselectable, and its one slot is why click positions
        // are shifted.
        listView.addHeaderView(headerView, null, false);

        try {
            if (adLayout != null) {
                adsManager.loadBanner(this, adLayout);
                adsManager.loadInterstitial(this);
            }
        } catch (Exception e) {
            // لا يمنع فتح الشاشة إذا فشل الإعلان
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header. With one header, position 1 maps to displayItems
                // index 0.
                int index = position - listView.getHeaderViewsCount();

                if (index < 0 || index >= displayItems.size()) return;

                ListEntry entry = displayItems.get(index);

                // Ad rows and null entries do nothing on tap.
                if (entry == null || entry.isAd()) return;

                SectionItem item = (SectionItem) entry.getContent();

                if (item != null) {
                    openItem(item);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with pageLimit 15, once the last visible position reaches 7, pageLimit
                // becomes 30 and an ad request uses that position as its start; the next trigger
                // is at 22.
                if (totalItemCount == 0) return;

                int last = firstVisibleItem + visibleItemCount;

                if (last >= pageLimit - 8) {
                    pageLimit += 15;
                    loadMoreNativeAds(last);
                }
            }
        });

        if (JsonUtils.isNetworkAvailable(this)) {
            loadHome();
        } else {
            showNetworkErrorView();
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Disabling itself before re-dispatching lets the default back handling run
                // instead of looping back into this callback.
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_raha, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling means AsyncTask skips onPostExecute, so the result is never bound to views of
        // a destroyed activity.
        if (homeTask != null) {
            homeTask.cancel(true);
        }

        if (adsManager != null) {
            try {
                adsManager.destroyListNativeAds();
            } catch (Exception ignored) {}
        }

        try {
            GoogleAdsHelper.NativeListAds.destroyAds(adItems);
        } catch (Exception ignored) {}
    }


    private void loadMoreNativeAds(final int firstVisibleItem) {
        if (loadingAds || !moreAvailable) return;
        // Together with needed below, this allows only one ad in total: with adItems empty, needed
        // is min(1, 1) = 1.
        if (adItems.size() >= 1) return;
        if (sections.isEmpty()) return;

        loadingAds = true;

        int needed = Math.min(
                1,
                1 - adItems.size()
        );

        try {
            adsManager.loadNativeAdsBatch(
                    Q_RahaActivity.this,
                    Constant.DINV,
                    needed,
                    new GoogleAdsHelper.NativeBatchListener() {
                        @Override
                        public void onLoaded(List<NativeAd> nativeAds) {
                            loadingAds = false;

                            // An empty result stops all later requests for this activity, while
                            // onFailed resets only loadingAds, so a later scroll can retry.
                            if (nativeAds == null || nativeAds.isEmpty()) {
                                moreAvailable = false;
                                return;
                            }

                            adItems.addAll(nativeAds);

                            insertNewAdsIntoVisibleList(nativeAds, firstVisibleItem);
                        }

                        @Override
                        public void onFailed() {
                            loadingAds = false;
                        }
                    }
            );
        } catch (Exception e) {
            loadingAds = false;
        }
    }


    private void loadHome() {
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noNetworkImage.setVisibility(View.GONE);

        homeTask = new HomeLoadTask();
        // The home endpoint is appended to the per-section baseUrl set in onCreate.
        homeTask.execute(baseUrl + "/get_home.php");
    }

    private class HomeLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            if (params == null || params.length == 0) return null;

            String url = params[0];

            try {
                // Any exception becomes null, which onPostExecute treats as a network failure.
                return JsonUtils.getJSONString(url);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);

            progressBar.setVisibility(View.GONE);

            // A null result, an empty body or the literal text null all count as failure and show
            // the retry view.
            if (jsonString == null || jsonString.isEmpty() || jsonString.equals("null")) {
                showNetworkErrorView();
                return;
            }

            try {
                JSONObject root = new JSONObject(jsonString);

                JSONObject wisdomItem = root.optJSONObject("wisdom_today");
                // wisdom is replaced before the sections parse, so a later parse exception still
                // leaves the new wisdom stored.
                wisdom = ResponseParser.parseWisdom(wisdomItem);

                JSONArray sectionsArray = root.optJSONArray("sections");
                List<SectionItem> parsedSections = ResponseParser.parseSections(sectionsArray);

                // sections is replaced only after parsing returns, so an exception keeps the
                // previous list.
                sections.clear();
                sections.addAll(parsedSections);

                bindWisdomCard();
                populateList();

            } catch (Exception e) {
                showNetworkErrorView();
            }
        }
    }

    private void showNetworkErrorView() {
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        noNetworkImage.setVisibility(View.VISIBLE);

        // The listener is set on each error. A tap retries only when a network is available,
        // otherwise it does nothing.
        noNetworkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(Q_RahaActivity.this)) {
                    loadHome();
                }
            }
        });

        try {
            // A failure to show the dialog is swallowed so the retry view still works.
            dialogManager.showAlert(
                    this,
                    "مشكلة اتصال",
                    "تأكد من اتصالك بالإنترنت وأعد المحاولة.",
                    false
            );
        } catch (Exception ignored) {}
    }

    private void openItem(SectionItem item) {
        if (item == null || TextUtils.isEmpty(item.getKey())) return;

        Intent intent;

        // Only these four keys open a screen. Any other key shows the coming-soon dialog and
        // returns before intent is used.
        switch (item.getKey()) {

            case "feel":
                intent = new Intent(this, RahaDiaryActivity.class);
                break;

            case "calm":
                intent = new Intent(this, RahaCalmActivity.class);
                break;

            case "understand":
                intent = new Intent(this, RahaUnderstandSelfActivity.class);
                break;

            case "soul":
                intent = new Intent(this, RahaSoulHubActivity.class);
                break;

            default:
                showComingSoon();
                return;
        }
        // Forwards the same section extra this screen received, so the child screens can work from
        // the same section.
        intent.putExtra("section",section);
        startActivity(intent);
    }

    private void showComingSoon() {
        try {
            dialogManager.showAlert(
                    this,
                    "قريباً",
                    "هذا القسم قيد التطوير وسيكون متاحاً قريباً بإذن الله.",
                    false
            );
        } catch (Exception ignored) {}
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The SOS action opens the safety screen tagged with "help_button" as its source.
        if (id == R.id.raha_action_sos) {
            openSafety("help_button");
            return true;
        }

        // Up navigation goes through onBackPressed, and so through the dispatcher callback
        // registered in onCreate.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openSafety(String source) {
        Intent i = new Intent(this, RahaSafetyActivity.class);
        i.putExtra("safety_source", source);
        startActivity(i);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow is handled the same way as the home menu item.
        onBackPressed();
        return true;
    }
}
