/*
 * Loads a list of calm cases from a JSON endpoint and opens a detail screen for the case the user
 * taps. onCreate builds the section URL and checks the network, then either runs CalmLoadTask or
 * shows the no-network image. The task fetches get_calm.php in the background and, on the main
 * thread, parses the "cases" array into calmItems, which it shows through CalmAdapter. An empty
 * reply, a literal "null" reply, a fetch exception or a parse exception all lead to the no-network
 * image. Tapping that image retries only when the network is available. calmItems is handed to the
 * adapter once and is then refilled in place.
 */
package com.example.raha.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AlertHelper;
import com.example.util.JsonUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter.CalmAdapter;
import model.CalmItem;
import parser.ResponseParser;

/**
 * Lists calm cases fetched as JSON from Main0Activity.baseUrl plus the "section" extra. A tap opens
 * the detail screen, passing the chosen item's fields as extras.
 */
public class RahaCalmActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView listView;
    private ProgressBar progressBar;
    private ImageView noNetImage;
    private CalmAdapter adapter;
    /**
     * The same list object is passed to CalmAdapter, so it is cleared and refilled rather than
     * replaced.
     */
    private List calmItems = new ArrayList<>();
    private CalmLoadTask loadTask;
    private String baseUrl = "";
    private AlertHelper alertDialogManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_calm);

        alertDialogManager = new AlertHelper();

        String section = getIntent().getStringExtra("section");
        // The endpoint root for this screen; loadCalmData appends the script name to it.
        baseUrl = Main0Activity.baseUrl + section;

        toolbar = findViewById(R.id.raha_calm_toolbar);
        listView = findViewById(R.id.raha_calm_list);
        progressBar = findViewById(R.id.raha_calm_progress);
        noNetImage = findViewById(R.id.raha_calm_no_net);
        noNetImage.setVisibility(View.GONE);
        toolbar.setTitle("هدّئني الآن");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Ignores taps whose position lies outside the current list.
                if (position < 0 || position >= calmItems.size()) return;
                CalmItem item = (CalmItem) calmItems.get(position);
                if (item == null) return;

                Intent i = new Intent(RahaCalmActivity.this, RahaCalmDetailActivity.class);
                i.putExtra("calm_id", item.getId());
                i.putExtra("calm_key", item.getKey());
                i.putExtra("calm_title", item.getTitle());
                i.putExtra("calm_icon", item.getIcon());
                i.putExtra("calm_what_happens", item.getWhatHappens());
                i.putExtra("calm_support", item.getSupport());
                i.putExtra("calm_seek_help", item.getSeekHelp());
                i.putExtra("calm_has_breathing", item.hasBreathing());
                List steps = item.getSteps();
                if (steps != null) {
                    // Copied into an ArrayList because putStringArrayListExtra requires one; when
                    // steps is null the extra is left out and the detail screen receives null.
                    i.putStringArrayListExtra("calm_steps", new ArrayList<>(steps));
                }
                startActivity(i);
            }
        });

        // Chooses between loading now and showing the retry image.
        if (JsonUtils.isNetworkAvailable(this)) {
            loadCalmData();
        } else {
            showNoNetworkView();
        }
    }

    private void loadCalmData() {
        // Only the progress bar is visible while a load is running.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noNetImage.setVisibility(View.GONE);

        loadTask = new CalmLoadTask();
        loadTask.execute(new String[]{baseUrl + "/get_calm.php"});
    }

    private void displayList() {
        listView.setVisibility(View.VISIBLE);
        // The adapter is created on the first successful load; later loads reuse it and only
        // notify it of the changes.
        if (adapter == null) {
            adapter = new CalmAdapter(this, R.layout.raha_calm_lsv_item, calmItems);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void showNoNetworkView() {
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        noNetImage.setVisibility(View.VISIBLE);
        // A tap while still offline does nothing, and the image stays visible.
        noNetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JsonUtils.isNetworkAvailable(RahaCalmActivity.this)) {
                    loadCalmData();
                }
            }
        });
    }

    private class CalmLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String[] params) {
            if (params == null || params.length == 0) return null;
            try {
                // Any fetch exception becomes null, which onPostExecute treats as a failure.
                return JsonUtils.getJSONString(params[0]);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            // The literal text "null" is rejected along with null and empty replies.
            if (result != null && !result.isEmpty() && !result.equals("null")) {
                try {
                    JSONObject response = new JSONObject(result);
                    JSONArray cases = response.optJSONArray("cases");
                    List parsed = ResponseParser.parseList(cases);
                    // Done on the main thread in onPostExecute, so the list never changes while
                    // the adapter is drawing it.
                    calmItems.clear();
                    calmItems.addAll(parsed);
                    displayList();
                } catch (Exception e) {
                    // A malformed reply is shown the same way as having no network.
                    showNoNetworkView();
                }
            } else {
                showNoNetworkView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // With AsyncTask, a cancelled task calls onCancelled instead of onPostExecute, so the
            // views of this destroyed activity are not touched.
            loadTask.cancel(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
