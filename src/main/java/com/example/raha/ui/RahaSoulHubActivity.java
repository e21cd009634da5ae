/*
 * Fetches a list of content sections from the server and opens a content list for the tapped one.
 * onCreate builds the base URL from Main0Activity.baseUrl plus the "section" extra (default
 * "/raha"), sets up the toolbar and ads, then calls loadSections when the network is available and
 * otherwise shows a no-network image that retries on tap. SectionsLoadTask fetches
 * get_soul_sections.php off the main thread, parses its "sections" array, and refills the sections
 * list that both the adapter and the click handler index into.
 */
package com.example.raha.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import adapters.SoulSectionAdapter;

import model.ContentSection;

import com.example.util.RahaSoulParser;

/**
 * Raha Soul Feeding Hub Activity.
 * Lists the content sections loaded from the server.
 */
public class RahaSoulHubActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView listView;
    private ProgressBar progressBar;
    private ImageView noNetImage;
    private RelativeLayout adLayout;

    private SoulSectionAdapter adapter;
    /**
     * Raw list shared with the adapter and the click handler; it is cleared and refilled in place
     * rather than replaced, and the adapter is then notified.
     */
    private final List sections = new ArrayList<>();
    private GoogleAdsHelper ads;
    private SectionsLoadTask loadTask;
    /**
     * With no "section" extra this becomes Main0Activity.baseUrl followed by "/raha".
     */
    private String baseUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_soul_hub);

        ads = new GoogleAdsHelper();

        // Get section from intent
        String section = getIntent().getStringExtra("section");
        if (TextUtils.isEmpty(section)) {
            section = "/raha";
        }
        baseUrl = Main0Activity.baseUrl + section;
        // Final copy so the anonymous click listener can capture it.
        final String hubSection = section;

        toolbar = findViewById(R.id.raha_soul_hub_toolbar);
        listView = findViewById(R.id.raha_soul_hub_list);
        progressBar = findViewById(R.id.raha_soul_hub_progress);
        noNetImage = findViewById(R.id.raha_soul_hub_no_net);
        adLayout = findViewById(R.id.raha_soul_admob_layout);

        // Setup toolbar
        toolbar.setTitle("غذاء للروح والعقل");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Show ads
        try {
            if (adLayout != null) {
                ads.loadBanner(this, adLayout);
                ads.loadInterstitial(this);
            }
        } catch (Exception ignored) {
        }

        // Setup list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the loaded list are ignored.
                if (position < 0 || position >= sections.size()) return;
                ContentSection sec = (ContentSection) sections.get(position);
                if (sec == null) return;

                Intent intent = new Intent(RahaSoulHubActivity.this, RahaSoulContentListActivity.class);
                // The content list is given the same section this hub was opened with.
                intent.putExtra("section", hubSection);
                intent.putExtra("soul_type", sec.getType());
                intent.putExtra("section_title", sec.getTitle());
                startActivity(intent);
            }
        });

        // Load sections
        if (JsonUtils.isNetworkAvailable(this)) {
            loadSections();
        } else {
            showNoNetwork();
        }
    }

    private void loadSections() {
        // Hides the list and the no-network image while the spinner shows; onPostExecute decides
        // which of them reappears.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noNetImage.setVisibility(View.GONE);

        loadTask = new SectionsLoadTask();
        loadTask.execute(baseUrl + "/get_soul_sections.php");
    }

    private void showNoNetwork() {
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        noNetImage.setVisibility(View.VISIBLE);
        noNetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap retries only if the network is back; otherwise nothing changes.
                if (JsonUtils.isNetworkAvailable(RahaSoulHubActivity.this)) {
                    loadSections();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so a late result
            // does not touch the views of a destroyed screen.
            loadTask.cancel(true);
        }
    }

    // ─── Sections loader ─────────────────────────────────────────────────────

    private class SectionsLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                return JsonUtils.getJSONString(params[0]);
            } catch (Exception e) {
                // Any fetch failure becomes null, which onPostExecute treats the same as no
                // network.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // An empty body and the literal text "null" both count as a failed load.
            if (TextUtils.isEmpty(result) || "null".equals(result)) {
                showNoNetwork();
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // optJSONArray returns null instead of throwing when the key is missing or is not
                // an array.
                JSONArray arr = json.optJSONArray("sections");
                List<ContentSection> parsed = RahaSoulParser.parseSections(arr);

                sections.clear();
                sections.addAll(parsed);
                listView.setVisibility(View.VISIBLE);

                // The adapter is created on the first successful load; later loads reuse it and
                // only notify it.
                if (adapter == null) {
                    adapter = new SoulSectionAdapter(RahaSoulHubActivity.this, R.layout.raha_soul_section_item, sections);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Malformed JSON or a parse error shows the retry image rather than an empty list.
                showNoNetwork();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
