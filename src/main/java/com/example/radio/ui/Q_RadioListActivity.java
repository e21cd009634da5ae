/*
 * Shows a scrollable list of radio stations, learning programs or podcast episodes that it fetches
 * as a JSON array, mixes native ads into the list, and opens either the player or a nested episode
 * list when a row is tapped. onCreate reads the mode and source from the launching Intent, builds
 * the API URLs and calls loadStations, which runs StationLoadTask off the main thread. The task's
 * result fills contentItems with parsed RadioStation objects and displayItems with wrapped
 * entries; the adapter is then attached and the first ad batch is requested. Scrolling past a
 * moving threshold asks for more ads, which are inserted into displayItems at spaced positions.
 * The listMode string set in onCreate steers URLs, parsing, labels and click handling throughout.
 */
package com.example.radio.ui;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.example.radio.R_PlayerActivity;
import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.google.android.gms.ads.nativead.NativeAd;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import adapter.RadioStationAdapter;
import listing.ListEntry;
import model.RadioStation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Q_RadioListActivity extends AppCompatActivity {
    Toolbar toolbar;
    GoogleAdsHelper adsManager;
    /**
     * One of "stations" (the default when the extra is absent), "programs" or "episodes"; every
     * mode check compares against these literals, so any other value behaves like "stations".
     */
    String listMode;
    int catId;
    String type;
    String feedUrl;
    String imageUrl;
    String screenTitle;
    String infoKey;
    String devLink;
    /**
     * Static, so each new instance's onCreate overwrites the value for all instances; rebuilt from
     * the dev_link extra every time.
     */
    public static String radioApiUrl;
    public static String learningApiUrl;
    /**
     * Number of list rows that insertNewAdsIntoVisibleList tries to keep between consecutive ads.
     */
    int adSpacing = 6;
    RadioStationAdapter listAdapter;
    ListView stationList;
    ProgressBar progressBar;
    ImageView noNetworkView;
    TextView emptyText;
    AlertHelper dialogManager;
    /**
     * Upper bound on ads requested in one loadMoreNativeAds call.
     */
    int adBatchSize = 2;
    private Menu optionsMenu;
    /**
     * Cap on total loaded ads; stays 0 until setAdapterToListview computes it, so no ad request
     * can go out before the first successful load.
     */
    int maxAdCount = 0;
    /**
     * Scroll position threshold; each time the last visible row comes within 8 rows of it, it
     * grows by 15 and another ad batch is requested.
     */
    int adLoadTarget = 15;
    /**
     * Guards against overlapping ad requests; cleared by both the success and the failure
     * callback.
     */
    boolean adLoading = false;
    /**
     * Set to false for good once a batch comes back empty, which stops every later request.
     */
    boolean moreAdsAvailable = true;

    /**
     * Rows actually shown: ListEntry objects that wrap either a station or an ad, with ads
     * inserted between content rows.
     */
    List displayItems = new ArrayList();
    /**
     * Every NativeAd loaded so far, counted against maxAdCount and released in onDestroy.
     */
    List adItems = new ArrayList();
    /**
     * Parsed stations in feed order, without ads.
     */
    List contentItems = new ArrayList();

    /**
     * Picks the show-level artwork passed to the player. In episodes mode, an episode without its
     * own image falls back to the image received through the "img" extra. Other modes use the
     * station image, and any null becomes "".
     */
    private String coverImage(RadioStation radioStation) {
        if (!"episodes".equals(listMode)) {
            return radioStation.getImage() != null ? radioStation.getImage() : "";
        }
        if (radioStation.getImage() == null || radioStation.getImage().isEmpty()) {
            return imageUrl != null ? imageUrl : "";
        }
        return radioStation.getImage();
    }


    /**
     * Stations and programs both use the stations action filtered by cat_id (cat_id 7 gives
     * "?action=stations&cat_id=7"). Episodes mode needs a feed URL, which is URL-encoded and
     * capped at 50 items. A null return makes loadStations show an invalid-data message instead of
     * starting a request.
     */
    private String buildStationsUrl() {
        if (!"episodes".equals(listMode)) {
            return radioApiUrl + "?action=stations&cat_id=" + catId;
        }
        if (feedUrl == null || feedUrl.isEmpty()) return null;
        try {
            return learningApiUrl + "?feed=" + URLEncoder.encode(feedUrl, "UTF-8") + "&limit=50";
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * For live items (z true) the description is always skipped and the text is country and tags
     * joined by a bullet, so country "Egypt" with tags "News" gives "Egypt • News". It gives only
     * the one that is present, or "" when both are empty. Episodes prefer a non-empty description.
     */
    private String buildSubtitle(RadioStation radioStation, boolean z) {
        if (!z && radioStation.getDescription() != null && !radioStation.getDescription().isEmpty()) {
            return radioStation.getDescription();
        }
        StringBuilder sb = new StringBuilder();
        if (radioStation.getCountry() != null && !radioStation.getCountry().isEmpty()) {
            sb.append(radioStation.getCountry());
        }
        if (radioStation.getTags() != null && !radioStation.getTags().isEmpty()) {
            if (sb.length() > 0) sb.append(" • ");
            sb.append(radioStation.getTags());
        }
        return sb.toString();
    }

    /**
     * A live item always gets the fixed live label. Otherwise the date wins over the duration, and
     * "" is returned when neither is set.
     */
    private String buildTimeLabel(RadioStation radioStation, boolean z) {
        if (z) return "بث مباشر";
        if (radioStation.getDate() != null && !radioStation.getDate().isEmpty()) {
            return radioStation.getDate();
        }
        return (radioStation.getDuration() == null || radioStation.getDuration().isEmpty()) ? "" : radioStation.getDuration();
    }

    /**
     * Only called after onCreate has replaced a null listMode, because a switch on a null String
     * throws.
     */
    private String defaultTitle() {
        switch (listMode) {
            case "programs":
                return "البرامج التعليمية";
            case "episodes":
                return "حلقات البرنامج";
            default:
                return "المحطات";
        }
    }

    private String emptyMessage() {
        switch (listMode) {
            case "programs":
                return "لا توجد برامج حالياً";
            case "episodes":
                return "لا توجد حلقات حالياً";
            default:
                return "لا توجد محطات في هذا التصنيف";
        }
    }

    private String errorMessage() {
        switch (listMode) {
            case "programs":
                return "تعذّر تحميل البرامج";
            case "episodes":
                return "تعذّر تحميل الحلقات";
            default:
                return "تعذّر تحميل المحطات";
        }
    }

    /**
     * Returns the first index at or after from where neither the row there nor the row before it
     * is an ad, so a new ad never sits directly next to another ad. It returns 0 for an empty list
     * and the list size, meaning append at the end, when no such index exists.
     */
    private int findNextValidAdPosition(int from) {
        if (this.displayItems == null || this.displayItems.isEmpty()) return 0;

        for (int i = Math.max(0, from); i < this.displayItems.size(); i++) {
            boolean prevIsAd = i > 0 && ((ListEntry) this.displayItems.get(i - 1)).isAd();
            boolean currIsAd = i < this.displayItems.size() && ((ListEntry) this.displayItems.get(i)).isAd();
            if (prevIsAd || currIsAd) continue;
            return i;
        }

        return this.displayItems.size();
    }

    /**
     * Category sent to the player: the screen title for episodes when one is set, otherwise a
     * fixed live or podcast key.
     */
    private String defaultCategory() {
        if ("episodes".equals(listMode)) {
            return (screenTitle != null && !screenTitle.isEmpty()) ? screenTitle : "Radio_Podcast";
        }
        return "Radio_Live";
    }


    /**
     * For live items the name is built from the country when it is known.
     */
    private String podcastName(RadioStation radioStation) {
        if ("episodes".equals(listMode)) {
            return (screenTitle != null && !screenTitle.isEmpty()) ? screenTitle : "البرنامج التعليمي";
        }
        if (radioStation.getCountry() == null || radioStation.getCountry().isEmpty()) {
            return "إذاعة مباشرة";
        }
        return "إذاعة " + radioStation.getCountry();
    }


    private String searchHint() {
        switch (listMode) {
            case "programs":
                return "ابحث عن برنامج...";
            case "episodes":
                return "ابحث عن حلقة...";
            default:
                return "ابحث عن محطة...";
        }
    }


    /**
     * Spreads a newly loaded batch of ads into displayItems, starting about five rows after the
     * scroll position that asked for them. After each insert, the next target moves adSpacing + 1
     * past the ad. Example: position 0, 20 rows, adSpacing 6 puts the first ad at index 5 and aims
     * the second at 12, leaving six content rows between them. The adapter is created here if the
     * first load has not made one yet.
     */
    private void insertNewAdsIntoVisibleList(List list, int position) {
        if (this.displayItems != null && list != null && !list.isEmpty()) {
            int target = Math.min(position + 5, this.displayItems.size());
            Iterator adIter = list.iterator();

            while (adIter.hasNext()) {
                NativeAd ad = (NativeAd) adIter.next();
                int pos = this.findNextValidAdPosition(target);
                // Defensive clamp so add() never gets an index beyond the end of the list.
                if (pos > this.displayItems.size()) pos = this.displayItems.size();

                this.displayItems.add(pos, ListEntry.ofAd(ad));
                target = pos + this.adSpacing + 1;
            }

            if (this.listAdapter == null) {
                this.setAdapterToListview();
            } else {
                this.listAdapter.notifyDataSetChanged();
            }
        }

    }


    /**
     * A podcast-type entry in programs mode opens another instance of this screen in episodes
     * mode, carrying its feed URL, title and image plus the same info key and dev link. Every
     * other tap goes straight to the player.
     */
    private void handleItemClick(RadioStation radioStation) {
        if ("programs".equals(listMode) && "podcast".equalsIgnoreCase(radioStation.getType())) {
            Intent intent = new Intent(this, Q_RadioListActivity.class);
            intent.putExtra("list_mode", "episodes");
            intent.putExtra("feed_url", radioStation.getUrl());
            intent.putExtra("title", radioStation.getName());
            intent.putExtra("img", radioStation.getImage());
            intent.putExtra("ingo_key", infoKey);
            intent.putExtra("dev_link", devLink);
            startActivity(intent);
        } else {
            openPlayer(radioStation);
        }
    }

    /**
     * With no network, the no-network image becomes a retry button. Each tap hides it and calls
     * this method again, so the image reappears as long as the connection is missing.
     */
    private void loadStations() {
        if (!com.example.util.JsonUtils.isNetworkAvailable(this)) {
            this.noNetworkView.setVisibility(View.VISIBLE);
            this.noNetworkView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    noNetworkView.setVisibility(View.GONE);
                    loadStations();
                }
            });
        } else {
            String url = this.buildStationsUrl();
            if (url == null) {
                this.emptyText.setVisibility(View.VISIBLE);
                this.emptyText.setText("بيانات غير صالحة");
            } else {
                (new Q_RadioListActivity.StationLoadTask()).execute(new String[]{url});
            }
        }

    }


    /**
     * optString returns "" for missing keys, so absent fields become empty strings rather than
     * nulls, and type defaults to "live" outside episodes mode. Episodes fold date and duration
     * into the tags line (tags "Grammar" with duration "5 min" gives "Grammar • 5 min") and also
     * keep them as separate fields for the player labels. A null return makes showResult skip the
     * item.
     */
    private RadioStation parseItem(JSONObject jsonObject) {
        try {
            RadioStation radioStation = new RadioStation();
            radioStation.setId(jsonObject.optString("id"));
            radioStation.setName(jsonObject.optString("name"));
            radioStation.setUrl(jsonObject.optString("url"));
            radioStation.setImage(jsonObject.optString("img"));
            radioStation.setCountry(jsonObject.optString("country"));
            if (!"episodes".equals(listMode)) {
                radioStation.setTags(jsonObject.optString("tags"));
                radioStation.setType(jsonObject.optString("type", "live"));
            } else {
                String string = jsonObject.optString("tags", "");
                if (!jsonObject.optString("date", "").isEmpty()) {
                    string = string + " • " + jsonObject.optString("date");
                }

                if (!jsonObject.optString("duration", "").isEmpty()) {
                    string = string + " • " + jsonObject.optString("duration");
                }

                radioStation.setTags(string);
                radioStation.setType("podcast_episode");
                radioStation.setDescription(jsonObject.optString("desc"));
                radioStation.setDate(jsonObject.optString("date"));
                radioStation.setDuration(jsonObject.optString("duration"));
            }

            return radioStation;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Requests at most adBatchSize ads, and never more than the room left under maxAdCount.
     * Example: cap 5 with 4 loaded gives a batch of 1. Nothing happens while a request is in
     * flight, after an empty batch, or while there is no content. position is passed through so
     * the results land near where the user is scrolling.
     */
    private void loadMoreNativeAds(int position) {
        if (!this.adLoading && this.moreAdsAvailable && this.adItems.size() < this.maxAdCount && this.contentItems != null && !this.contentItems.isEmpty()) {
            this.adLoading = true;
            int remaining = this.maxAdCount - this.adItems.size();
            int loadSize = Math.min(this.adBatchSize, remaining);

            this.adsManager.loadNativeAdsBatch(this, Constant.DINV, loadSize, new GoogleAdsHelper.NativeBatchListener() {
                public void onLoaded(List ads) {
                    adLoading = false;
                    if (ads != null && !ads.isEmpty()) {
                        adItems.addAll(ads);
                        insertNewAdsIntoVisibleList(ads, position);
                    } else {
                        // An empty result is taken as the ad source being exhausted; a failure, by
                        // contrast, only clears adLoading so a later scroll can try again.
                        moreAdsAvailable = false;
                    }
                }

                public void onFailed() {
                    adLoading = false;
                }
            });
        }

    }


    /**
     * Everything the player needs is sent as Intent extras; isLive switches the subtitle and time
     * label between the live and episode forms. Items without a playable URL get a toast instead
     * of opening the player. Any exception while building the Intent is caught and reported with a
     * toast.
     */
    private void openPlayer(RadioStation radioStation) {
        try {
            if (radioStation.getUrl() != null && !radioStation.getUrl().isEmpty()) {
                boolean isLive = !"episodes".equals(this.listMode);
                Intent intent = new Intent(this, R_PlayerActivity.class);
                intent.putExtra("id", radioStation.getUrl());
                intent.putExtra("eps", radioStation.getName());
                intent.putExtra("cat", this.defaultCategory());
                intent.putExtra("vid_id", radioStation.getId());
                intent.putExtra("serverMethod", "");
                intent.putExtra("decode", "");
                // Set to true for live stations as well as episodes.
                intent.putExtra("is_podcast", true);
                intent.putExtra("podcast_episode_image", radioStation.getImage());
                intent.putExtra("podcast_episode_title", radioStation.getName());
                intent.putExtra("podcast_episode_details", this.buildSubtitle(radioStation, isLive));
                intent.putExtra("podcast_episode_time", this.buildTimeLabel(radioStation, isLive));
                intent.putExtra("podcast_name", this.podcastName(radioStation));
                intent.putExtra("podcast_cover_image", this.coverImage(radioStation));
                this.startActivity(intent);
            } else {
                Toast.makeText(this, "لا يوجد رابط للتشغيل", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "تعذّر التشغيل، حاول لاحقاً", Toast.LENGTH_SHORT).show();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_radio_stations);
        this.dialogManager = new AlertHelper();
        this.adsManager = new GoogleAdsHelper();

        // Ad setup errors are swallowed so a missing or failing banner never blocks the list from
        // loading.
        try {
            RelativeLayout adFrame = (RelativeLayout) this.findViewById(R.id.admob_layout);
            if (adFrame != null) {
                this.adsManager.loadBanner(this, adFrame);
                this.adsManager.loadInterstitial(this);
            }
        } catch (Exception e) {
            // Catch block empty
        }

        this.listMode = this.getIntent().getStringExtra("list_mode");
        this.catId = this.getIntent().getIntExtra("cat_id", 0);
        this.type = this.getIntent().getStringExtra("type");
        this.feedUrl = this.getIntent().getStringExtra("feed_url");
        this.imageUrl = this.getIntent().getStringExtra("img");
        this.screenTitle = this.getIntent().getStringExtra("title");
        this.infoKey = this.getIntent().getStringExtra("ingo_key");
        this.devLink = this.getIntent().getStringExtra("dev_link");
        // Both endpoints are built from the shared base URL plus the dev_link extra before any
        // request is made.
        radioApiUrl = Main0Activity.baseUrl + devLink + "/get_radio_api.php";
        learningApiUrl = Main0Activity.baseUrl + devLink + "/get_bbc_learning_api.php";
        // Must run before defaultTitle and the other listMode switches.
        if (this.listMode == null) this.listMode = "stations";

        if (this.screenTitle == null) {
            this.screenTitle = this.defaultTitle();
        }

        this.stationList = (ListView) this.findViewById(R.id.stations_list);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        this.noNetworkView = (ImageView) this.findViewById(R.id.img_no_net);
        this.emptyText = (TextView) this.findViewById(R.id.empty_text);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.toolbar.setTitle(this.screenTitle);
        this.setSupportActionBar(this.toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // position indexes displayItems, which includes ad rows; taps on ads are ignored.
        this.stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                ListEntry item = (ListEntry) displayItems.get(position);
                if (!item.isAd()) {
                    RadioStation station = (RadioStation) item.getContent();
                    if (station != null) {
                        handleItemClick(station);
                    }
                }
            }
        });

        this.stationList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            // Uses the scroll callback, not a dedicated load-more hook. With the initial target of
            // 15, the first trigger comes when row 7 becomes the last visible one; the target then
            // becomes 30, and the next trigger comes at row 22.
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount != 0) {
                    int lastVisibleItem = firstVisibleItem + visibleItemCount;
                    if (lastVisibleItem >= adLoadTarget - 8) {
                        adLoadTarget += 15;
                        loadMoreNativeAds(lastVisibleItem);
                    }
                }
            }
        });

        // The first load starts only after the views and listeners above are in place, because the
        // task and its callbacks use them.
        this.loadStations();
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_search, menu);
        this.optionsMenu = menu;
        // The hint depends on listMode, which onCreate has already resolved by the time the menu
        // is built.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        MenuItem searchItem = menu.findItem(R.id.search);
        if (searchView != null) {
            searchView.setQueryHint(searchHint());
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Losing focus collapses the search field and clears the query without
                    // submitting it.
                    if (!b) {
                        searchItem.collapseActionView();
                        searchView.setQuery("", false);
                    }

                }       
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                public boolean onQueryTextSubmit(String text) {
                    return false;
                }

                // Filtering is live on each keystroke, in lower case under the default locale. It
                // does nothing until the first successful load has created the adapter.
                public boolean onQueryTextChange(String text) {
                    String lower = text.toLowerCase(Locale.getDefault());
                    if (listAdapter != null) {
                        listAdapter.filter(lower);
                    }

                    return false;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        super.onDestroy();

        try {
            // Releases every loaded native ad; errors during release are ignored because the
            // screen is already going away.
            GoogleAdsHelper.NativeListAds.destroyAds(this.adItems);
        } catch (Exception e) {
            // Catch block empty
        }

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * maxAdCount is derived from the current content size when the adapter is created. Later
     * reloads that reuse an existing adapter keep the earlier cap.
     */
    public void setAdapterToListview() {
        this.maxAdCount = GoogleAdsHelper.getMaxNativeAdsByItemsCount(this.contentItems.size());
        this.listAdapter = new RadioStationAdapter(this, this.contentItems, this.displayItems);
        this.stationList.setAdapter(this.listAdapter);
        this.noNetworkView.setVisibility(View.GONE);
    }

    private class StationLoadTask extends AsyncTask {
        private StationLoadTask() {
        }

        /**
         * Tries the same URL a second time when the first attempt returns null or an empty string.
         */
        protected String fetchJson(String... urls) {
            String json = com.example.util.JsonUtils.getJSONString(urls[0]);
            if (json == null || json.isEmpty()) {
                json = com.example.util.JsonUtils.getJSONString(urls[0]);
            }

            return json;
        }

        /**
         * Runs on the main thread. It always swaps the spinner for the list, then shows one of
         * three outcomes: a mode-specific error when there is no response, a parse-error message
         * when the JSON is malformed, or the list.
         */
        protected void showResult(String json) {
            progressBar.setVisibility(View.GONE);
            stationList.setVisibility(View.VISIBLE);
            if (json != null && !json.isEmpty()) {
                try {
                    JSONArray array = new JSONArray(json);
                    contentItems.clear();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        RadioStation station = parseItem(object);
                        if (station != null) {
                            contentItems.add(station);
                        }
                    }

                    if (contentItems.isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(emptyMessage());
                    } else {
                        displayItems.clear();
                        // displayItems is rebuilt from content only, dropping any ads inserted
                        // earlier; the ads stay in adItems and still count toward the cap.
                        displayItems.addAll(GoogleAdsHelper.NativeListAds.wrapOnlyContent(contentItems));
                        if (listAdapter == null) {
                            setAdapterToListview();
                        } else {
                            listAdapter.notifyDataSetChanged();
                        }

                        // Requested only after setAdapterToListview has set maxAdCount; before
                        // that the cap would be 0 and the request would be skipped.
                        loadMoreNativeAds(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText("حدث خطأ بقراءة البيانات");
                }
            } else {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(errorMessage());
            }

        }

        /**
         * Hides the list and any old empty or error text while the request runs.
         */
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            stationList.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }

        protected Object doInBackground(Object[] params) {
            return this.fetchJson((String[]) params);
        }

        protected void onPostExecute(Object o) {
            this.showResult((String) o);
        }
    }

}
