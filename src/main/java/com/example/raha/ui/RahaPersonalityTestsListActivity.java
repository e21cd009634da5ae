/*
 * Shows the list of personality tests and routes a tapped test to the right intro screen. onCreate
 * works out the section, wires the item click, checks the network and calls loadTests. loadTests
 * hides the list behind a progress bar and starts TestsListLoadTask. Its onPostExecute turns each
 * object in the "tests" array into a PersonalityTestItem inside the shared tests list, which the
 * adapter displays. A failed request, a missing array or a parse error closes the screen.
 */
package com.example.raha.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.JsonUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import p8.PersonalityTestsAdapter;

import q8.PersonalityTestItem;

/**
 * يعرض قائمة بكل الاختبارات الشخصية من الـ API.
 * عند اختيار اختبار كلاسيكي → يفتح RahaPersonalityTestIntroActivity.
 * عند اختيار تفاعلي (is_compass=true) → يفتح RahaCompassIntroActivity.
 */
public class RahaPersonalityTestsListActivity extends AppCompatActivity {

    private ListView listView;
    private ProgressBar loadingBar;

    private String baseUrl = "";
    /**
     * Used when the launching intent has no section; also passed on to whichever intro screen
     * opens.
     */
    private String section = "/raha";
    /**
     * The same list instance is given to the adapter, so refilling it and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private final List<PersonalityTestItem> tests = new ArrayList<>();
    private PersonalityTestsAdapter adapter;
    private TestsListLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_personality_list);

        String sectionExtra = getIntent().getStringExtra("section");
        if (!TextUtils.isEmpty(sectionExtra)) section = sectionExtra;
        baseUrl = Main0Activity.baseUrl + section;

        Toolbar toolbar = findViewById(R.id.raha_pers_list_toolbar);
        toolbar.setTitle("اختبارات الشخصية");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listView = findViewById(R.id.raha_pers_list_lv);
        loadingBar = findViewById(R.id.raha_pers_list_progress);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside the loaded list.
                if (position < 0 || position >= tests.size()) return;
                PersonalityTestItem item = tests.get(position);
                if (item == null) return;
                openTest(item);
            }
        });

        if (JsonUtils.isNetworkAvailable(this)) {
            loadTests();
        } else {
            Toast.makeText(this, "لا يوجد اتصال", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void loadTests() {
        // The list stays hidden until onPostExecute has items to show.
        loadingBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        String url = baseUrl + "/get_personality_tests_list.php";
        loadTask = new TestsListLoadTask();
        loadTask.execute(url);
    }

    private void openTest(PersonalityTestItem item) {
        Intent i;
        // Compass tests open their own intro screen without a test key; classic tests must send
        // the key, because their intro screen closes without one.
        if (item.isCompass()) {
            i = new Intent(this, RahaCompassIntroActivity.class);
        } else {
            i = new Intent(this, RahaPersonalityTestIntroActivity.class);
            i.putExtra("personality_test_key", item.getTestKey());
        }
        // The next screen gets the same section this list was opened with.
        i.putExtra("section", section);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Prevents onPostExecute from touching views or calling finish after the screen is
        // destroyed.
        if (loadTask != null) loadTask.cancel(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private class TestsListLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Any exception becomes null, which onPostExecute handles as a failed load.
            try { return JsonUtils.getJSONString(urls[0]); }
            catch (Exception e) { return null; }
        }
        @Override
        protected void onPostExecute(String response) {
            // Hidden first, whatever the outcome.
            loadingBar.setVisibility(View.GONE);
            // An empty body or the literal "null" counts as a failed load.
            if (TextUtils.isEmpty(response) || "null".equals(response)) {
                Toast.makeText(RahaPersonalityTestsListActivity.this,
                        "تعذّر تحميل القائمة", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            try {
                JSONObject root = new JSONObject(response);
                JSONArray arr = root.optJSONArray("tests");
                // A response without a "tests" array closes the screen silently.
                if (arr == null) { finish(); return; }
                // Cleared before refilling, so a second load does not duplicate entries.
                tests.clear();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    // Entries that are not JSON objects are skipped.
                    if (obj == null) continue;
                    PersonalityTestItem item = new PersonalityTestItem();
                    item.setId(obj.optInt("id", 0));
                    item.setTestKey(obj.optString("test_key", ""));
                    item.setTitle(obj.optString("title", ""));
                    item.setSubtitle(obj.optString("subtitle", ""));
                    // Missing fields get defaults; for example, an item without an icon or
                    // estimated_min shows "🎭" and 5 minutes, and one without questions_count shows
                    // 0.
                    item.setIcon(obj.optString("icon", "🎭"));
                    item.setEstimatedMinutes(obj.optInt("estimated_min", 5));
                    item.setQuestionCount(obj.optInt("questions_count", 0));
                    item.setBasedOn(obj.optString("based_on", ""));
                    item.setScoringType(obj.optString("scoring_type", ""));
                    // This flag decides which intro screen openTest launches.
                    item.setCompass(obj.optBoolean("is_compass", false));
                    tests.add(item);
                }
                listView.setVisibility(View.VISIBLE);
                // The adapter is created on the first successful load only; later loads just
                // notify it.
                if (adapter == null) {
                    adapter = new PersonalityTestsAdapter(
                            RahaPersonalityTestsListActivity.this,
                            R.layout.raha_personality_test_item,
                            tests);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Any parse failure ends with a toast and closes the screen.
                Toast.makeText(RahaPersonalityTestsListActivity.this,
                        "خطأ في تحليل البيانات", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
