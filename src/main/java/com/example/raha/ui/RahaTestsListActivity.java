/*
 * Lists the available tests for a section. onCreate builds baseUrl from the section extra, then
 * either starts TestsLoadTask or shows a no-network icon that retries when tapped. TestsLoadTask
 * fetches get_tests_list.php, parses its "tests" array into the shared tests list and binds that
 * list to a TestListAdapter. Tapping a row opens RahaTestRunnerActivity with the same section and
 * that row's test key.
 */
package com.example.raha.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.JsonUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import p8.TestListAdapter;

import q8.RahaTest;

import s8.TestParser;

public class RahaTestsListActivity extends AppCompatActivity {

    private ListView listView;
    private ProgressBar progressBar;
    private ImageView noNetIcon;
    private TestListAdapter adapter;
    private TestsLoadTask loadTask;
    private String baseUrl = "";
    /**
     * Backing list for the adapter. It is refilled in place with clear and addAll, so the existing
     * adapter sees the new rows after notifyDataSetChanged.
     */
    private final List<RahaTest> tests = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_tests_list);

        String sectionExtra = getIntent().getStringExtra("section");
        final String section = TextUtils.isEmpty(sectionExtra) ? "/raha" : sectionExtra;
        baseUrl = Main0Activity.baseUrl + section;

        Toolbar toolbar = (Toolbar) findViewById(R.id.raha_tests_toolbar);
        toolbar.setTitle("الاختبارات النفسية");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView    = (ListView) findViewById(R.id.raha_tests_list);
        progressBar = (ProgressBar) findViewById(R.id.raha_tests_progress);
        noNetIcon   = (ImageView) findViewById(R.id.raha_tests_no_net);

        listView.setOnItemClickListener((parent, view, pos, id) -> {
            // Skips a position that is no longer in the list, for example after a reload.
            if (pos < 0 || pos >= tests.size()) return;
            RahaTest t = tests.get(pos);
            if (t == null) return;
            Intent i = new Intent(this, RahaTestRunnerActivity.class);
            // The runner gets the same section this screen was opened with.
            i.putExtra("section",  section);
            i.putExtra("test_key", t.getKey());
            startActivity(i);
        });

        if (JsonUtils.isNetworkAvailable(this)) {
            loadTests();
        } else {
            showNoNetworkState();
        }
    }

    private void loadTests() {
        // While loading, only the spinner is visible.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        noNetIcon.setVisibility(View.GONE);
        loadTask = new TestsLoadTask();
        loadTask.execute(baseUrl + "/get_tests_list.php");
    }

    private void showNoNetworkState() {
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        noNetIcon.setVisibility(View.VISIBLE);
        // A tap reloads only if the network is now available; otherwise it does nothing.
        noNetIcon.setOnClickListener(v -> {
            if (JsonUtils.isNetworkAvailable(this)) loadTests();
        });
    }

    @Override
    public boolean onSupportNavigateUp() { finish(); return true; }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onPostExecute from running after the activity is gone.
        if (loadTask != null) loadTask.cancel(true);
    }

    // ── Load task ──────────────────────────────────────────────────────────
    private class TestsLoadTask extends AsyncTask<String, Void, String> {
        @Override protected String doInBackground(String... p) {
            try { return JsonUtils.getJSONString(p[0]); } catch (Exception e) { return null; }
        }
        @Override protected void onPostExecute(String raw) {
            // The spinner is hidden on success and on failure alike.
            progressBar.setVisibility(View.GONE);
            if (TextUtils.isEmpty(raw) || "null".equals(raw)) {
                showNoNetworkState(); return;
            }
            try {
                JSONObject json = new JSONObject(raw);
                JSONArray arr = json.optJSONArray("tests");
                List<RahaTest> parsed = TestParser.parseTests(arr);
                tests.clear();
                tests.addAll(parsed);
                listView.setVisibility(View.VISIBLE);
                // The adapter is created on the first successful load only; later loads just
                // notify it.
                if (adapter == null) {
                    adapter = new TestListAdapter(RahaTestsListActivity.this,
                            R.layout.raha_tests_list_item, tests);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Parse errors show the same no-network state, so tapping the icon retries the
                // load.
                showNoNetworkState();
            }
        }
    }

}
