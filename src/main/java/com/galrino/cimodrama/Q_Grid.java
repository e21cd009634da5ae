/*
 * Shows one section's grid of category icons loaded from a server, and caches the server's grid
 * JSON per section in shared preferences. onCreate reads the section, title and routing extras
 * from the launching intent, then sets up a pulsing chat button, the toolbar and ads. It then
 * starts GridControlTask with a URL whose upd_cnt is either 0 or the value stored from the last
 * full response. The task's onPostExecute either reuses the cached JSON or stores the new one,
 * builds IconItem records into items, and calls populateGrid to bind them to the grid. Taps open
 * either an external link or the next list screen, and the search menu filters the adapter as the
 * user types.
 */
package com.galrino.cimodrama;

import app.adapters.CategoryIconAdapter;

import app.util.AdManager;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;

import androidx.appcompat.app.AppCompatActivity;

import prefs.PrefsHelper;

import models.IconItem;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Q_Grid extends AppCompatActivity {

    /**
     * Fetches the grid response off the main thread and turns it into grid items on the main
     * thread. onPreExecute hides the grid behind the progress bar until the result arrives.
     */
    private class GridControlTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                String resp1 = null;
                String url = params[0];
                // The same URL is tried at most three times, and a new attempt is made only while
                // the response is null or empty. An exception from any attempt ends the task with
                // null.
                resp1 = AppLauncher.loadWithMirrorFallback(url);
                if (resp1 == null || resp1.length() == 0) {
                    resp1 = AppLauncher.loadWithMirrorFallback(url);
                }
                if (resp1 == null || resp1.length() == 0) {
                    resp1 = AppLauncher.loadWithMirrorFallback(url);
                }
                return resp1;
            } catch (Exception unused) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
            // Null or empty means every attempt failed. The grid keeps whatever it already had,
            // which is nothing on a first load, and only a connection alert is shown.
            if (result == null || result.length() == 0) {
                try {
                    alertHelper.showAlert(Q_Grid.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", false);
                } catch (Exception unused) {
                }
                return;
            }
            // A reply shorter than six characters that contains "ok", such as "ok" itself, is
            // replaced by the JSON saved for this section. If nothing was saved, the fallback
            // "default value" is not JSON, so parsing below throws and no records are added.
            if (result.length() < 6 && result.contains("ok")) {
                result = prefs.getString("grid_save_" + sectionId, "default value");
            } else if (result.contains("grid_ver")) {
                try {
                    String updatesVersion = new JSONObject(result).getJSONArray("grid_ver").getJSONObject(0).getString("grid");
                    String updValue = updatesVersion + "&section=" + sectionId;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("grid_save_" + sectionId, result);
                    editor.putString("grid_uv_" + sectionId, updValue);
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                JSONArray recourdsArray = new JSONObject(result).getJSONArray("grid_array");
                // The single "img_no_array" entry means no host rewriting is done. It is replaced
                // only when both AppConfig.imageHosts and imageBaseUrl are non-empty, and a
                // comma-separated host list is split into one entry per host.
                String[] imageNamesArray = {"img_no_array"};

                if (!AppConfig.imageHosts.equals("") && !AppConfig.imageBaseUrl.equals("")) {

                    if (AppConfig.imageHosts.contains(","))
                        imageNamesArray = AppConfig.imageHosts.split(",");
                    else
                        imageNamesArray = new String[]{AppConfig.imageHosts};
                }
                for (int i = 0; i < recourdsArray.length(); i++) {
                    JSONObject jsonObject = recourdsArray.getJSONObject(i);

                    String enabled = jsonObject.getString("enable");
                    // Only records whose enable field is exactly "1" become items. A missing field
                    // throws a JSONException, which stops the loop but keeps the records already
                    // added.
                    if ((enabled.equals("1"))) {
                        IconItem record = new IconItem();
                        record.setName(jsonObject.getString("name"));
                        record.setTitle(jsonObject.getString("title"));
                        record.setDevLink(jsonObject.getString("dev_link"));
                        record.setIngo(jsonObject.getString("ingo"));
                        String img = jsonObject.getString("img_link");
                        String imageName = "";
                        // A link containing a configured host keeps only its file name after the
                        // last slash and is re-pointed at the grids/hi/ folder under imageBaseUrl.
                        // For example, ".../x/a.png" becomes imageBaseUrl + "grids/hi/a.png".
                        if (!imageNamesArray[0].equals("img_no_array")) {
                            for (int j = 0; j < imageNamesArray.length; j++) {

                                if (img.contains(imageNamesArray[j])) {

                                    int last = img.lastIndexOf("/");
                                    imageName = img.substring(last + 1);
                                    img = AppConfig.imageBaseUrl + "grids/hi/" + imageName;
                                }
                            }
                        }
                        record.setImgLink(img);
                        record.setSection(jsonObject.getString("section"));
                        record.setCatId(jsonObject.getString("cat_id"));

                        // Records are appended to the shared items list, so a later task, such as
                        // one started from the no-connection image, adds to any earlier records.
                        Q_Grid.this.items.add(record);
                    }
                }
            } catch (JSONException j) {
                j.printStackTrace();
            }
            // This runs even after a parse error, so whatever records were added before the error
            // are still shown.
            populateGrid();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    String contentType;
    /**
     * When "0", taps open Q_AllVideos; any other value opens AllActivity.
     */
    String latest;
    String sectionId;
    String title;
    String baseUrl;
    private Menu menu;

    SharedPreferences prefs;
    CategoryIconAdapter adapter;
    AlertHelper alertHelper;
    ImageView noNetImage;
    GridView gridView;
    List<IconItem> items;
    Toolbar toolbar;
    ProgressBar progressBar;
    private IconItem selectedItem;
    AdManager adManager;
    /**
     * A count taken from the launching intent that is passed on to the next screen increased by
     * one.
     */
    int numInt;
    FirebaseAnalytics analytics;

    /**
     * Each call creates a new adapter over the shared items list. It is reached only after a
     * non-empty response, so the no-connection image is hidden here.
     */
    public void populateGrid() {

        adapter = new CategoryIconAdapter(this, R.layout.main_lsv_item,

                items);
        gridView.setAdapter(adapter);
        noNetImage.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_grid);

        alertHelper = new AlertHelper();
        analytics = FirebaseAnalytics.getInstance(this);
        Intent caller = getIntent();
        title = caller.getStringExtra("title");
        latest = caller.getStringExtra("latest");
        contentType = caller.getStringExtra("type");
        numInt = caller.getIntExtra("num_int", 0);
        sectionId = caller.getStringExtra("section");
        try {
            // The whole chat button setup is inside the try, so any exception, such as one from a
            // missing ingo_key extra, skips the rest of this block and leaves the button as the
            // layout defines it.
            String ingoKey = caller.getStringExtra("ingo_key");
            Button sendIngo = findViewById(R.id.send_ingo);
            Typeface TF6 = Typeface.createFromAsset(getAssets(), "notosans.ttf");
            sendIngo.setTypeface(TF6);
            // Fades between full and 60% opacity over 700 ms, reversing each cycle, so the button
            // pulses for as long as it is shown.
            Animation beat = new AlphaAnimation(1f, 0.6f);
            beat.setDuration(700);
            beat.setInterpolator(new LinearInterpolator());
            beat.setRepeatCount(Animation.INFINITE); //Repeat animation
            // //infinitely
            beat.setRepeatMode(Animation.REVERSE); //Reverse animation at the end
            // so the button will fade back in
            sendIngo.startAnimation(beat);
            if (AppConfig.chatEnabled) {
                // The button shows only when chat is enabled and ingo_key is not "no". If the key
                // contains "#", the text before the first "#" goes into the label; for example,
                // "Drama#x" gives "Drama". Otherwise the section title is used.
                if (!ingoKey.equals("no")) {
                    if (ingoKey.contains("#")) {
                        String s = ingoKey.substring(0, ingoKey.indexOf("#"));
                        sendIngo.setText("دردشة - شات حول " + s);
                    } else {
                        sendIngo.setText("دردشة - شات حول " + title);
                    }
                    sendIngo.setVisibility(View.VISIBLE);

                    sendIngo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AppLauncher.openAppInStore(Q_Grid.this, ingoKey);
                        }
                    });
                } else {
                    sendIngo.setVisibility(View.GONE);
                }
            } else {
                sendIngo.setVisibility(View.GONE);
            }

        } catch (Exception ignored) {

        }
        toolbar = findViewById(R.id.toolbar);


        toolbar.setTitle("قسم ال" + title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        try {
            adManager = new AdManager();
            // load admob_layout
            RelativeLayout v = findViewById(R.id.admob_layout);
            adManager.loadBanner(Q_Grid.this, v);
            // The interstitial loaded here is the one that onKeyDown tries to show when the user
            // presses back.
            adManager.loadInterstitial(this);
        } catch (Exception ignored) {
        }

        noNetImage = findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);
        gridView = findViewById(R.id.lsv_allphotos);
        gridView.setFastScrollAlwaysVisible(true);
        progressBar = findViewById(R.id.progressBar1);
        // items must exist before any task runs, because onPostExecute appends to it; baseUrl is
        // read from Main0Activity's static field.
        items = new ArrayList<>();
        baseUrl = Main0Activity.baseUrl;
        prefs = PrefsHelper.getPrefs(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
                // Each tap is logged as a "grids" event with the item's title. A title containing
                // "ads" opens dev_link as a URL; any other item opens the next list screen with
                // the item's fields, the same type, and num_int one higher than this screen's.
                selectedItem = items.get(index);
                String title = selectedItem.getTitle();
                String devLink = selectedItem.getDevLink();
                String catId = selectedItem.getCatId();
                String ingo = selectedItem.getIngoKey();
                Bundle bundle = new Bundle();
                bundle.putString("content", title);
                analytics.logEvent("grids", bundle);
                if (title.contains("ads")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(devLink));
                    startActivity(intent);
                } else {
                    Intent intent;
                    if (latest.equals("0")) {
                        intent = new Intent(Q_Grid.this, Q_AllVideos.class);
                    } else {
                        intent = new Intent(Q_Grid.this, AllActivity.class);
                    }
                    intent.putExtra("title", title);
                    intent.putExtra("dev_link", devLink);
                    intent.putExtra("cat_id", catId);
                    intent.putExtra("type", contentType);
                    intent.putExtra("ingo_key", ingo);
                    intent.putExtra("num_int", (numInt) + 1);
                    startActivity(intent);
                }
            }
        });

        // This checks only for a network connection; the request itself can still fail, and that
        // case is handled in onPostExecute.
        if (AppLauncher.isNetworkConnected(this)) {
            // The first request for a section sends upd_cnt=0 with an explicit section. Later ones
            // send the stored value, which already carries "&section=".
            if (!prefs.contains("grid_uv_" + sectionId)) {
                new GridControlTask().execute(new String[]{baseUrl + "upd/newupd2/grid_control2.php?version=5&for_tv=1&upd_cnt=0&section=" + sectionId});
            } else {
                String updNumberTmp = prefs.getString("grid_uv_" + sectionId, "0");
                new GridControlTask().execute(new String[]{baseUrl + "upd/newupd2/grid_control2.php?version=5&for_tv=1&upd_cnt=" + updNumberTmp});
            }
        } else {
            try {
                alertHelper.showAlert(this, "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", false);
                noNetImage.setVisibility(View.VISIBLE);
                // Each tap on the no-connection image starts a new task and makes the same
                // first-or-stored URL choice as onCreate.
                noNetImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!prefs.contains("grid_uv_" + sectionId)) {
                            new GridControlTask().execute(
                                    new String[]{baseUrl + "upd/newupd2/grid_control2.php?version=5&for_tv=1&upd_cnt=0&section=" + sectionId}
                            );
                        } else {
                            String updNumberTmp = prefs.getString("grid_uv_" + sectionId, "0");
                            new GridControlTask().execute(
                                    new String[]{baseUrl + "upd/newupd2/grid_control2.php?version=5&for_tv=1&upd_cnt=" + updNumberTmp}
                            );
                        }
                    }
                });
            } catch (Exception ignored) {

            }


        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        this.menu = menu;
        final SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        final MenuItem searchItem = menu.findItem(R.id.search);
        // Losing focus collapses the search field and clears the query, which also sends an empty
        // string through onQueryTextChange to reset the filter.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is lowercased in the default locale before filtering. The adapter is
                // null until the first grid load, so typing before then does nothing; returning
                // false leaves the SearchView's default handling in place.
                newText = newText.toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.filter(newText);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first tries to show the interstitial, then finishes the activity. Other keys return
        // false without calling super, so they get no default handling here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                adManager.showInterstitialIfEnabled(Q_Grid.this);
            } catch (Exception ignored) {
            }

            finish();
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in onCreate, and it is handled as a back press; this
        // goes through onBackPressed, not onKeyDown, so no interstitial is attempted.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
