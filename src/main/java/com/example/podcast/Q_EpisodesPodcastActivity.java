/*
 * Shows the episode list for one podcast category and mixes native ads into it. onCreate reads the
 * category from Intent extras and starts LoadEpisodesTask, which downloads and parses a JSON list,
 * fills episodes, rebuilds visibleItems and binds the adapter. visibleItems holds episode entries
 * and ad entries together. Ads are requested in batches by loadMoreNativeAds, first after loading
 * and again as scrolling passes adLimit, then spliced in by insertAdsFromBatch. Tapping an episode
 * opens P_PlayerActivity; the toolbar menu filters the list by search text and toggles the
 * category as a favorite.
 */
package com.example.podcast;

import app.util.AppConfig;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.google.android.gms.ads.nativead.NativeAd;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import prefs.PrefsHelper;
import favorites.DataHelper;
import favorites.FavoriteItem;
import listing.ListEntry;
import adapters.EpisodesAdapter;
import models.Episode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Q_EpisodesPodcastActivity extends AppCompatActivity {

    Toolbar toolbar;
    ListView episodesList;
    /**
     * Parsed Episode objects in server order, cleared and refilled by each successful load; ads
     * never enter this list.
     */
    List episodes;
    EpisodesAdapter adapter;
    ProgressBar progressBar;
    LoadEpisodesTask loadTask;
    String baseUrl;
    ImageView noNetImage;
    AlertHelper alertManager;
    private SharedPreferences prefs;
    /**
     * Rows the list view shows: every episode wrapped as a ListEntry, plus ad entries inserted
     * between them, so list positions index this list and not episodes.
     */
    List visibleItems = new ArrayList<>();
    /**
     * Every NativeAd received so far; its size is checked against maxAds, and all of them are
     * destroyed in onDestroy.
     */
    List nativeAds = new ArrayList<>();
    /**
     * Set while a batch request is in flight so scrolling cannot start a second one; cleared by
     * both callbacks.
     */
    boolean loadingAds = false;
    /**
     * Turned false for good once a batch comes back empty, which stops all later ad requests.
     */
    boolean moreAdsAvailable = true;
    /**
     * Number of rows left between one inserted ad and the next within a batch.
     */
    int adInterval = 6;
    int adBatchSize = 2;

    /**
     * Ceiling on ads for this list, derived from the episode count in setAdapterToListview; it
     * stays 0 until episodes are bound, so no ad loads before then.
     */
    int maxAds = 0;
    /**
     * Scroll threshold: a batch is requested once the last visible row reaches adLimit - 8, and
     * each trigger raises the limit by 15.
     */
    int adLimit = 15;

    private Menu optionsMenu;
    private MenuItem favMenuItem;
    private DataHelper favoritesStore;

    GoogleAdsHelper adManager;
    private Episode selectedEpisode;

    String title = "";
    String devLink = "";
    String catId = "";
    String ingoKey = "";
    String methodString = "";
    String decode;
    String serverMethod;
    String podcastImage = "";
    String podcastName = "";
    String podcastEnable = "";
    String podcastIngo = "";
    String podcastReels = "";
    String podcastCatImageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_podcast_episodes);

        // Writes a shared static flag on Main0Activity before any view setup.
        Main0Activity.backState = "no";

        alertManager = new AlertHelper();
        prefs = PrefsHelper.getPrefs(this);
        favoritesStore = new DataHelper(this);

        noNetImage = (ImageView) findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);

        episodesList = (ListView) findViewById(R.id.lsv_podcast_episodes);
        episodesList.setFastScrollAlwaysVisible(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        episodes = new ArrayList();

        adManager = new GoogleAdsHelper();
        // The banner load is wrapped so that a missing layout or a load error cannot stop the
        // activity from opening.
        try {
            RelativeLayout adRey = (RelativeLayout) findViewById(R.id.admob_layout);
            adManager.loadBanner(this, adRey);
        } catch (Exception e) {
        }

        baseUrl = Main0Activity.baseUrl;
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        devLink = intent.getStringExtra("dev_link");
        catId = intent.getStringExtra("cat_id");
        ingoKey = intent.getStringExtra("ingo_key");
        methodString = intent.getStringExtra("MethodString");
        decode = intent.getStringExtra("decode");
        podcastImage = intent.getStringExtra("podcast_image");
        podcastName = intent.getStringExtra("podcast_name");
        podcastEnable = intent.getStringExtra("podcast_enable");
        podcastIngo = intent.getStringExtra("podcast_ingo");
        podcastReels = intent.getStringExtra("podcast_reels");
        podcastCatImageUrl = intent.getStringExtra("podcast_cat_img_url");

        // Each missing extra gets a default so the later string concatenations and equals calls
        // never see null; podcastName falls back to the already defaulted title.
        if (title == null) title = "";
        if (devLink == null) devLink = "podcast/";
        if (catId == null) catId = "";
        if (ingoKey == null) ingoKey = "";
        // serverMethod stays null when no extra was passed; the click handler sends an empty
        // string in that case.
        if (methodString != null) serverMethod = methodString;
        if (podcastImage == null) podcastImage = "";
        if (podcastName == null) podcastName = title;
        if (podcastEnable == null) podcastEnable = "";
        if (podcastIngo == null) podcastIngo = "";
        if (podcastReels == null) podcastReels = "";
        if (podcastCatImageUrl == null) podcastCatImageUrl = "";

        try {
            String fr_l = ingoKey;
            Button sendChat = (Button) findViewById(R.id.send_ingo);
            sendChat.setTypeface(Typeface.createFromAsset(getAssets(), "notosans.ttf"));

            // Pulses the chat button between full and 60% opacity, 700 ms each way, reversing
            // forever.
            Animation alpha = new AlphaAnimation(1.0f, 0.6f);
            alpha.setDuration(700);
            alpha.setInterpolator(new LinearInterpolator());
            alpha.setRepeatCount(Animation.INFINITE);
            alpha.setRepeatMode(Animation.REVERSE);
            sendChat.startAnimation(alpha);

            // The chat button appears only when chat is enabled in AppConfig and the key is not
            // "no". For a title "Show#12" the label uses only "Show", the text before the first
            // '#'.
            if (AppConfig.chatEnabled && !fr_l.equals("no")) {
                String in = title;
                if (in.contains("#")) {
                    in = in.substring(0, in.indexOf("#"));
                }

                sendChat.setText("دردشة - شات حول " + in);
                sendChat.setVisibility(View.VISIBLE);
                sendChat.setOnClickListener(view -> JsonUtils.open_cht(this, fr_l));
            } else {
                sendChat.setVisibility(View.GONE);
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

        loadTask = new LoadEpisodesTask();
        episodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView p1, View p2, int p3, long p4) {
                // The position indexes visibleItems, which also holds ad rows, so it cannot be
                // used on episodes directly; taps on ad rows do nothing.
                ListEntry item = (ListEntry) visibleItems.get(p3);
                if (item.isAd()) return;

                selectedEpisode = (Episode) item.getContent();
                Intent danua = new Intent(Q_EpisodesPodcastActivity.this, P_PlayerActivity.class);
                danua.putExtra("id", selectedEpisode.getUrl());
                danua.putExtra("eps", selectedEpisode.getTitle());
                danua.putExtra("cat", podcastName);
                danua.putExtra("vid_id", selectedEpisode.getVideoId());
                danua.putExtra("serverMethod", serverMethod != null ? serverMethod : "");
                danua.putExtra("decode", decode != null ? decode : "");
                danua.putExtra("is_podcast", true);
                danua.putExtra("podcast_episode_image", selectedEpisode.getImage());
                danua.putExtra("podcast_episode_title", selectedEpisode.getTitle());
                danua.putExtra("podcast_episode_details", selectedEpisode.getDetails());
                danua.putExtra("podcast_episode_time", selectedEpisode.getTime());
                danua.putExtra("podcast_name", podcastName);
                danua.putExtra("podcast_cover_image", podcastImage);
                startActivity(danua);
            }
        });
        
        episodesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView p1, int p2) {
            }

            @Override
            public void onScroll(AbsListView p1, int firstVisibleItem, int visibleItemCount, int totalItemCounttal) {
                // onScroll also fires while the list is still empty, before any data is bound;
                // returning here avoids requesting ads for nothing.
                if (totalItemCounttal == 0) return;

                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                // With adLimit 15, the first trigger comes when the last visible position reaches
                // 7; the limit becomes 30, so the next trigger waits until position 22.
                if (lastVisibleItem >= adLimit - 8) {
                    adLimit += 15;
                    loadMoreNativeAds(lastVisibleItem);
                }
            }
        });

        if (JsonUtils.isNetworkAvailable(this)) {
            // The request URL is baseUrl, then devLink, then "/get_gallery.php?cat_id=" and the
            // category id.
            loadTask.execute(new String[]{baseUrl + devLink + "/get_gallery.php?cat_id=" + catId});
        } else {
            try {
                alertManager.showAlert(
                    Q_EpisodesPodcastActivity.this,
                    "مشكلة اتصال انترنيت",
                    "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال",
                    Boolean.FALSE
                );
                noNetImage.setVisibility(View.VISIBLE);
                noNetImage.setOnClickListener(view -> {
                    // an AsyncTask runs only once, so every retry needs a fresh task
                    loadTask = new LoadEpisodesTask();
                    loadTask.execute(new String[]{baseUrl + devLink + "/get_gallery.php?cat_id=" + catId});
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reports whether the store holds a "podcast" favorite for this category. An empty or null
     * catId, a null result or any exception counts as not a favorite.
     */
    private boolean hasFavorite() {
        if (catId == null || catId.isEmpty()) return false;
        try {
            List all = favoritesStore.findFavorites(catId, "podcast");
            return all != null && !all.isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Does nothing until the menu exists, because favMenuItem is set only in onCreateOptionsMenu.
     */
    private void updateFavoriteIcon() {
        if (favMenuItem == null) return;

        boolean fav = hasFavorite();
        try {
            // Drawables are looked up by name at runtime; getIdentifier returns 0 when a name is
            // not found, and then the fixed drawables below are used instead.
            int hasFavIcon = getResources().getIdentifier("fav_yes", "drawable", getPackageName());
            int noFavIcon = getResources().getIdentifier("fav_no", "drawable", getPackageName());

            if (hasFavIcon != 0 && noFavIcon != 0) {
                favMenuItem.setIcon(fav ? hasFavIcon : noFavIcon);
                return;
            }
        } catch (Exception e) {
        }

        favMenuItem.setIcon(fav ? ContextCompat.getDrawable(this, R.drawable.ic_fav_hover) : ContextCompat.getDrawable(this, R.drawable.fav_icon));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_podcast_episodes, menu);
        // The favorite icon is refreshed here because this is the first point where the menu item
        // exists.
        optionsMenu = menu;
        favMenuItem = menu.findItem(R.id.action_fav_podcast);
        updateFavoriteIcon();

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        MenuItem searchItem = menu.findItem(R.id.search);
        // Losing focus collapses the search field and clears its text, so the collapsed toolbar
        // does not keep a stale query.
        searchView.setOnQueryTextFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                searchItem.collapseActionView();
                searchView.setQuery("", false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String q) {
                // The query is lowercased with the default locale before it reaches the adapter
                // filter.
                q = q.toLowerCase(Locale.getDefault());
                if (adapter != null) adapter.filter(q);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String q) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // AsyncTask.cancel keeps onPostExecute from running, so a load that finishes after the
        // activity is gone does not touch its destroyed views.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (adManager != null) {
            adManager.destroyListNativeAds();
        }
        GoogleAdsHelper.NativeListAds.destroyAds(nativeAds);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (itemId == R.id.action_fav_podcast) {
            toggleFavorite();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Acts on the current stored state rather than the icon. Removal builds a FavoriteItem from
     * catId alone, while adding stores the full podcast details under the "podcast" type. Any
     * exception shows a failure toast and leaves the icon unchanged.
     */
    private void toggleFavorite() {
        boolean fav = hasFavorite();
        try {
            if (fav) {
                FavoriteItem fv = new FavoriteItem(catId);
                favoritesStore.removeFavorite(fv);
                Toast.makeText(this, "تمت الإزالة من المفضلة", Toast.LENGTH_SHORT).show();
            } else {
                FavoriteItem fv = new FavoriteItem(
                        catId, catId,
                        podcastName != null ? podcastName : title,
                        podcastCatImageUrl,
                        podcastImage,
                        "podcast",
                        "B",
                        1,
                        podcastEnable,
                        podcastIngo,
                        podcastReels
                );
                favoritesStore.addFavorite(fv);
                Toast.makeText(this, "تمت الإضافة للمفضلة", Toast.LENGTH_SHORT).show();
            }
            updateFavoriteIcon();
        } catch (Exception e) {
            Toast.makeText(this, "تعذّر حفظ المفضلة", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * maxAds is computed from the episode count here, so this method must run after episodes is
     * filled. It also hides the no-network image, which is how a successful retry clears it.
     */
    public void setAdapterToListview() {
        maxAds = GoogleAdsHelper.getMaxNativeAdsByItemsCount(episodes.size());
        adapter = new EpisodesAdapter(this, R.layout.podcast_episode_lsv_item, baseUrl, episodes, visibleItems);
        episodesList.setAdapter(adapter);
        noNetImage.setVisibility(View.GONE);
    }

    private void loadMoreNativeAds(int firstVisiblePosition) {
        // Skips when a batch is already loading, after an empty batch, once maxAds is reached, or
        // when there are no episodes. After onFailed, a later scroll may try again.
        if (loadingAds || !moreAdsAvailable) return;
        if (nativeAds.size() >= maxAds || episodes == null || episodes.isEmpty()) return;

        loadingAds = true;
        int remaining = maxAds - nativeAds.size();
        // A batch is at most adBatchSize ads and never more than the room left under maxAds; for
        // example, with maxAds 5 and 4 ads held, it asks for 1.
        int batchSize = Math.min(adBatchSize, remaining);

        adManager.loadNativeAdsBatch(
            this,
            Constant.DINV,
            batchSize,
            new GoogleAdsHelper.NativeBatchListener() {
                @Override
                public void onLoaded(List ads) {
                    loadingAds = false;

                    if (ads == null || ads.isEmpty()) {
                        moreAdsAvailable = false;
                        return;
                    }

                    nativeAds.addAll(ads);
                    // Scroll triggers pass the last visible position, so the new ads land just
                    // below what the user is looking at.
                    insertAdsFromBatch(ads, firstVisiblePosition);
                }

                @Override
                public void onFailed() {
                    loadingAds = false;
                }
            }
        );
    }

    /**
     * The first ad goes 5 rows after the given position, and each later ad goes adInterval + 1
     * rows after the previous one. Starting at 0 with 20 rows, two ads land at 5 and 12, leaving
     * six episode rows between them. Each slot is moved forward past any ad neighbours and clamped
     * to the end of the list.
     */
    private void insertAdsFromBatch(List ads, int firstVisiblePosition) {
        if (visibleItems == null || ads == null || ads.isEmpty()) return;

        int safeFirstVisible = firstVisiblePosition;
        int nextInsertPos = Math.min(safeFirstVisible + 5, visibleItems.size());
        for (Object obj : ads) {
            NativeAd ad = (NativeAd) obj;
            int insertPos = findNextValidAdPosition(nextInsertPos);

            if (insertPos > visibleItems.size()) {
                insertPos = visibleItems.size();
            }

            visibleItems.add(insertPos, ListEntry.ofAd(ad));
            nextInsertPos = insertPos + adInterval + 1;
        }

        // If ads arrive before any adapter exists, binding the list here also shows them.
        if (adapter == null) {
            setAdapterToListview();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // first position from start where an ad would not sit next to another ad
    private int findNextValidAdPosition(int start) {
        if (visibleItems == null || visibleItems.isEmpty()) return 0;

        // Scans from start and returns the first index whose row and preceding row are both
        // content, so inserting there puts no ad next to another ad. When nothing qualifies, it
        // returns the list size so the ad is appended.
        for (int i = Math.max(0, start); i < visibleItems.size(); i++) {
            boolean beforeIsAd = i > 0 && ((ListEntry) visibleItems.get(i - 1)).isAd();
            boolean currentIsAd = i < visibleItems.size() && ((ListEntry) visibleItems.get(i)).isAd();

            if (!beforeIsAd && !currentIsAd) {
                return i;
            }
        }
        return visibleItems.size();
    }

    /**
     * Raw AsyncTask: doInBackground runs fetchJson on a worker thread, and onPostExecute passes
     * the string to showResult on the UI thread. An instance can execute only once.
     */
    private class LoadEpisodesTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            episodesList.setVisibility(View.GONE);
        }

        /**
         * Tries the same URL up to three times, stopping at the first non-empty reply; it returns
         * null or empty only if all three fail.
         */
        protected String fetchJson(String... param) {
            String content = JsonUtils.getJSONString(param[0]);

            if (content == null || content.length() == 0) {
                content = JsonUtils.getJSONString(param[0]);
            }
            if (content == null || content.length() == 0) {
                content = JsonUtils.getJSONString(param[0]);
            }

            return content;
        }

        /**
         * An empty reply only shows an alert and leaves the current list and ads untouched.
         */
        protected void showResult(String content) {
            super.onPostExecute(content);
            progressBar.setVisibility(View.INVISIBLE);
            episodesList.setVisibility(View.VISIBLE);

            if (content == null || content.length() == 0) {
                try {
                    alertManager.showAlert(
                        Q_EpisodesPodcastActivity.this,
                        "تأكد من جودة اتصالك بالانترنيت",
                        "يرجى اعادة محاولة فتح القسم مرة أخرى",
                        Boolean.FALSE
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            try {
                JSONArray data;
                // Accepts either an object with a "data" array, such as {"data":[...]}, or a bare
                // array. If neither parses, the outer catch runs before clear, so the previous
                // episodes remain.
                try {
                    JSONObject eps = new JSONObject(content);
                    data = eps.getJSONArray("data");
                } catch (JSONException e) {
                    data = new JSONArray(content);
                }
                episodes.clear();

                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.getJSONObject(i);
                    Episode episode = new Episode();
                    // optInt and optString give 0 and "" for missing keys, so one incomplete entry
                    // does not abort the loop.
                    episode.setId(object.optInt("id"));
                    episode.setCatId(object.optInt("cat_id"));
                    episode.setTitle(object.optString("title"));
                    episode.setUrl(object.optString("url"));
                    episode.setDetails(object.optString("details"));
                    episode.setImage(object.optString("image"));
                    episode.setTime(object.optString("time"));

                    episodes.add(episode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The rows are rebuilt from episodes with content only, which drops ads inserted
            // earlier. Ad loading then restarts from position 0, so the first new ad lands near
            // row 5.
            visibleItems.clear();
            visibleItems.addAll(GoogleAdsHelper.NativeListAds.wrapOnlyContent(episodes));

            if (adapter == null) {
                setAdapterToListview();
            } else {
                adapter.notifyDataSetChanged();
            }

            loadMoreNativeAds(0);
        }

        @Override
        protected Object doInBackground(Object[] p1) {
            return fetchJson((String[]) p1);
        }

        @Override
        protected void onPostExecute(Object p1) {
            showResult((String) p1);
        }
    }
}
