/*
 * Lists training programs fetched as JSON from a server and mixes native ads in among them.
 * onCreate reads the navigation extras, applying defaults, and builds a request URL from the base
 * URL, section, gender and optional category. It then starts ProgramsLoadTask, or, when offline,
 * shows an alert and a retry icon. The task parses the PROGRAMS array into Program objects in
 * programs, buildMixedList wraps each one in a ListEntry in mixedList, and the adapter is given
 * both lists. Scrolling calls loadMoreNativeAds, whose callback inserts the returned ads into
 * mixedList spaced apart, and tapping a non-ad row copies that program's fields into extras for
 * ProgramDetailsActivity.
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

import adapter.ProgramAdapter;

import model.Program;

import listing.ListEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramsListActivity extends AppCompatActivity {

    private ListView listView;
    private ProgressBar progressBar;
    private ImageView noNetIcon;
    private Toolbar toolbar;
    private AlertHelper dialogManager;
    private ProgramAdapter adapter;
    /**
     * Raw list of Program objects in server order; it is appended to while parsing and never
     * cleared.
     */
    private List programs;
    private String baseUrl;
    private Program selectedProgram;
    private Menu optionsMenu;
    /**
     * An AsyncTask can be executed only once, so the retry path assigns a fresh instance before
     * executing.
     */
    ProgramsLoadTask loadTask;

    // Native Ads
    private List<ListEntry> mixedList = new ArrayList<>();
    private List<NativeAd> nativeAds = new ArrayList<>();
    private GoogleAdsHelper adHelper;
    /**
     * Keeps at most one ad batch request in flight; the callback sets it back to false on both
     * success and failure.
     */
    private boolean loadingAds = false;
    /**
     * Set to false once a batch comes back empty, which stops all further ad requests for this
     * screen.
     */
    private boolean hasMoreAds = true;
    /**
     * Minimum count of program rows between two ads inserted from the same batch.
     */
    private int adInterval = 5;
    private int adBatchSize = 2;
    /**
     * With a batch size of 2 and a cap of 8, at most four full batches are requested; a smaller
     * request fills the last slots.
     */
    private int maxAds = 8;
    /**
     * Scroll threshold: a load fires once the last visible row reaches nextLoadIndex - 5, i.e. row
     * 5 at first, then 15, 25 and so on.
     */
    private int nextLoadIndex = 10;

    // Navigation
    private String title = "";
    private String section = "";
    private String gender = "";
    private String category = "";
    private String sectionUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gymfood_main);
        Main0Activity.backState = "no";

        // ──── تهيئة واجهة الإنترنت ────
        dialogManager = new AlertHelper();
        noNetIcon = findViewById(R.id.img_no_net);
        noNetIcon.setVisibility(View.GONE);

        listView = findViewById(R.id.lsv_gymfood);
        listView.setFastScrollAlwaysVisible(true);
        progressBar = findViewById(R.id.progressBar1);
        programs = new ArrayList();

        adHelper = new GoogleAdsHelper();
        baseUrl = Main0Activity.baseUrl;

        // الحصول على البيانات من Intent
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        gender = intent.getStringExtra("gender");
        category = intent.getStringExtra("category");

        // Each missing extra gets a default, so the URL building below never sees a null section,
        // gender or category.
        if (title == null) title = "البرامج التدريبية";
        if (section == null) section = "gym_food";
        if (gender == null) gender = "men";
        if (category == null) category = "";

        // The section is appended to the base URL directly, with no separator added.
        sectionUrl = Main0Activity.baseUrl + section;

        // إعداد Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        loadTask = new ProgramsLoadTask();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Uses the position to index mixedList because the adapter is given mixedList, so
                // ad rows shift program positions; tapping an ad row does nothing.
                ListEntry entry = mixedList.get(position);
                if (entry.isAd()) return;

                selectedProgram = (Program) entry.getContent();
                Intent intent = new Intent(ProgramsListActivity.this, ProgramDetailsActivity.class);
                intent.putExtra("title", selectedProgram.getName());
                intent.putExtra("section", section);
                intent.putExtra("program_id", selectedProgram.getId());
                intent.putExtra("name", selectedProgram.getName());
                intent.putExtra("description", selectedProgram.getDescription());
                intent.putExtra("image", selectedProgram.getImage());
                intent.putExtra("category", selectedProgram.getCategory());
                intent.putExtra("goal", selectedProgram.getGoal());
                intent.putExtra("duration", selectedProgram.getDuration());
                intent.putExtra("days_per_week", selectedProgram.getDaysPerWeek());
                intent.putExtra("level", selectedProgram.getLevel());
                // The three lists are sent as string array list extras under the keys the details
                // screen reads back.
                intent.putStringArrayListExtra("schedule", selectedProgram.getSchedule());
                intent.putStringArrayListExtra("tips", selectedProgram.getTips());
                intent.putStringArrayListExtra("warnings", selectedProgram.getWarnings());
                startActivity(intent);
            }
        });

        // Scroll listener for ads
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Nothing is done while the list is still empty.
                if (totalItemCount == 0) return;
                int lastVisible = firstVisibleItem + visibleItemCount;
                // Trace: with nextLoadIndex 10, scrolling so lastVisible is 5 moves the threshold
                // to 20 and requests ads at 5; the next request waits for 15. The threshold moves
                // on even when the guards in loadMoreNativeAds skip the request.
                if (lastVisible >= nextLoadIndex - 5) {
                    nextLoadIndex += 10;
                    loadMoreNativeAds(lastVisible);
                }
            }
        });

        // ──── بناء URL وفحص الإنترنت ────
        if (JsonUtils.isNetworkAvailable(this)) {
            // Any gender other than "men" uses the women path; e.g. gender "men" with category "x"
            // gives sectionUrl + "/men/get_programs.php?category=x".
            String genderPath = gender.equals("men") ? "/men/get_programs.php" : "/women/get_programs.php";
            String url = sectionUrl + genderPath;
            if (!category.isEmpty()) {
                url += "?category=" + category;
            }
            loadTask.execute(url);
        } else {
            try {
                dialogManager.showAlert(ProgramsListActivity.this,
                        "مشكلة اتصال انترنيت",
                        "تأكد من اتصالك بالانترنيت", false);
                noNetIcon.setVisibility(View.VISIBLE);
                // A tap rechecks the network and does nothing while still offline; once online it
                // hides the icon and runs a new task with a URL built the same way as above.
                noNetIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (com.example.util.JsonUtils.isNetworkAvailable(ProgramsListActivity.this)) {
                            noNetIcon.setVisibility(View.GONE);
                            loadTask = new ProgramsLoadTask();
                            String genderPath = gender.equals("men") ? "/men/get_programs.php" : "/women/get_programs.php";
                            String url = sectionUrl + genderPath;
                            if (!category.isEmpty()) {
                                url += "?category=" + category;
                            }
                            loadTask.execute(url);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        optionsMenu = menu;

        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        final MenuItem searchItem = menu.findItem(R.id.search);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When the search field loses focus the search item is collapsed and the query is
                // cleared without being submitted.
                if (!b) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                // Lowercases the query in the default locale before filtering; adapter stays null
                // until the programs have loaded, so typing earlier is ignored.
                String text = newText.toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.filter(text);
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) makes AsyncTask skip onPostExecute, so handleResponse never runs against a
        // destroyed activity.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (adHelper != null) {
            adHelper.destroyListNativeAds();
        }
        // Releases every native ad collected by loadMoreNativeAds for this screen.
        GoogleAdsHelper.NativeListAds.destroyAds(nativeAds);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setAdapterToListview() {
        // Builds a new adapter over both programs and mixedList each time it is called, and hides
        // the no-network icon once data is shown.
        adapter = new ProgramAdapter(ProgramsListActivity.this, R.layout.program_lsv_item, baseUrl, programs, mixedList);
        listView.setAdapter(adapter);
        noNetIcon.setVisibility(View.GONE);
    }

    // ═══════════════════════════════════════════════════════
    // NATIVE ADS
    // ═══════════════════════════════════════════════════════

    private void buildMixedList() {
        // Rebuilds mixedList as program entries only, in programs order, dropping any ads inserted
        // before; it runs once, right after parsing.
        mixedList.clear();
        for (int i = 0; i < programs.size(); i++) {
            mixedList.add(ListEntry.ofContent((Program) programs.get(i)));
        }
    }

    private void insertNewAdsIntoVisibleList(List<NativeAd> newAds, int currentLastVisibleIndex) {
        if (mixedList == null || newAds == null || newAds.isEmpty()) return;

        // Ads go at least three rows past the last visible row, capped at the list end, so they
        // appear just off screen rather than under the finger.
        int insertPosition = Math.min(currentLastVisibleIndex + 3, mixedList.size());

        for (NativeAd ad : newAds) {
            int adPosition = findNextValidAdPosition(insertPosition);
            if (adPosition > mixedList.size()) adPosition = mixedList.size();
            mixedList.add(adPosition, ListEntry.ofAd(ad));
            // Trace: lastVisible 5 in a 30-row list gives a start of 8; the first ad goes to 8 and
            // the next search starts at 8 + 5 + 1 = 14, leaving rows 9 to 13 (five programs)
            // between the two ads.
            insertPosition = adPosition + adInterval + 1;
        }

        // Creates the adapter if none exists yet; otherwise notifying is enough, because the
        // adapter holds the same mixedList that was changed in place.
        if (adapter == null) {
            setAdapterToListview();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Scans forward from startIndex (a negative start counts as 0) for the first index where
     * neither the entry before it nor the entry at it is an ad, so an insert there never puts two
     * ads side by side. Example: with an ad at 8, a start of 9 is skipped and 10 is returned. It
     * returns the list size, meaning append, when no such index exists, and 0 for an empty list.
     */
    private int findNextValidAdPosition(int startIndex) {
        if (mixedList == null || mixedList.isEmpty()) return 0;
        int index = Math.max(0, startIndex);
        while (index < mixedList.size()) {
            boolean prevIsAd = (index > 0 && mixedList.get(index - 1).isAd());
            boolean currentIsAd = (index < mixedList.size() && mixedList.get(index).isAd());
            if (!prevIsAd && !currentIsAd) return index;
            index++;
        }
        return mixedList.size();
    }

    private void loadMoreNativeAds(int currentLastVisibleIndex) {
        // Returns early while a request is pending, after an empty batch, once the cap is reached,
        // or before any programs exist.
        if (loadingAds || !hasMoreAds) return;
        if (nativeAds.size() >= maxAds) return;
        if (programs == null || programs.isEmpty()) return;

        loadingAds = true;
        // Example: with 7 ads already held, remaining is 1, so only one ad is requested even
        // though the batch size is 2.
        int remainingAds = maxAds - nativeAds.size();
        int adsToLoad = Math.min(adBatchSize, remainingAds);

        adHelper.loadNativeAdsBatch(this, Constant.DINV, adsToLoad, new GoogleAdsHelper.NativeBatchListener() {
            @Override
            public void onLoaded(List<NativeAd> ads) {
                // Clears the loading flag before anything else, so a later scroll can request
                // again; an empty result stops ad loading for good, while onFailed only clears the
                // flag so a later scroll retries.
                loadingAds = false;
                if (ads == null || ads.isEmpty()) {
                    hasMoreAds = false;
                    return;
                }
                nativeAds.addAll(ads);
                // currentLastVisibleIndex is the value captured when the request was made, not the
                // scroll position at the moment the ads arrive.
                insertNewAdsIntoVisibleList(ads, currentLastVisibleIndex);
            }

            @Override
            public void onFailed() {
                loadingAds = false;
            }
        });
    }

    // ═══════════════════════════════════════════════════════
    // ASYNC TASK
    // ═══════════════════════════════════════════════════════

    private class ProgramsLoadTask extends AsyncTask {

        /**
         * Raw AsyncTask, so parameters and the result travel as Object and are cast to String in
         * doInBackground and onPostExecute.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the spinner and hides the list while the request runs.
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        /**
         * Runs on the background thread through doInBackground and uses only the first argument as
         * the URL.
         */
        protected String loadJson(String... arg0) {
            return JsonUtils.getJSONString(arg0[0]);
        }

        protected void handleResponse(String jsonString) {
            super.onPostExecute(jsonString);

            // A null, empty or literal "null" body is treated as a failed load and shows an alert
            // instead of parsing.
            if (jsonString == null || jsonString.isEmpty() || jsonString.equals("null")) {
                try {
                    dialogManager.showAlert(ProgramsListActivity.this,
                            "تأكد من جودة اتصالك بالانترنيت",
                            "يرجى اعادة محاولة فتح القسم مرة أخرى", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);

                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    String key = "PROGRAMS";

                    JSONArray jsonArray = jsonObject.getJSONArray(key);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        // Only entries whose enable is exactly "1" are kept; an entry without an
                        // enable key counts as enabled.
                        String enable = obj.optString("enable", "1");
                        if (!enable.equals("1")) continue;

                        Program program = new Program();
                        // id and name are required: getInt and getString throw JSONException when
                        // either is missing, which jumps to the catch below and ends the loop. The
                        // other fields fall back to empty strings, and level falls back to
                        // "beginner".
                        program.setId(obj.getInt("id"));
                        program.setName(obj.getString("name"));
                        program.setDescription(obj.optString("description", ""));
                        program.setImage(obj.optString("image", ""));
                        program.setCategory(obj.optString("category", ""));
                        program.setGoal(obj.optString("goal", ""));
                        program.setDuration(obj.optString("duration", ""));
                        program.setDaysPerWeek(obj.optString("days_per_week", ""));
                        program.setLevel(obj.optString("level", "beginner"));
                        program.setEnabled(enable);

                        // Schedule array to List
                        ArrayList scheduleList = new ArrayList();
                        // optJSONArray returns null when the key is missing or is not an array,
                        // which leaves an empty list; each element is read with getString.
                        JSONArray schedArr = obj.optJSONArray("schedule");
                        if (schedArr != null) {
                            for (int j = 0; j < schedArr.length(); j++) {
                                scheduleList.add(schedArr.getString(j));
                            }
                        }
                        program.setSchedule(scheduleList);

                        // Tips array to List
                        ArrayList tipsList = new ArrayList();
                        JSONArray tipsArr = obj.optJSONArray("tips");
                        if (tipsArr != null) {
                            for (int j = 0; j < tipsArr.length(); j++) {
                                tipsList.add(tipsArr.getString(j));
                            }
                        }
                        program.setTips(tipsList);

                        // Warnings array to List
                        ArrayList warningsList = new ArrayList();
                        JSONArray warnArr = obj.optJSONArray("warnings");
                        if (warnArr != null) {
                            for (int j = 0; j < warnArr.length(); j++) {
                                warningsList.add(warnArr.getString(j));
                            }
                        }
                        program.setWarnings(warningsList);

                        programs.add(program);
                    }

                    // mixedList must be filled before the adapter is built, because the adapter
                    // and the click listener both read it.
                    buildMixedList();
                    setAdapterToListview();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread and returns the raw response body or whatever
            // JsonUtils.getJSONString yields.
            return loadJson((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, so handleResponse can touch the views directly.
            handleResponse((String) result);
        }
    }
}
