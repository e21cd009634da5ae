/*
 * Downloads a list of content items of one type from a server and shows them in a list, opening a
 * detail screen when an item is tapped. onCreate reads the extras: section defaults to "/raha" and
 * is appended to Main0Activity.baseUrl, while a missing soul_type or no network shows a toast and
 * closes the screen. loadContent builds the request URL and runs SoulContentLoadTask, which
 * fetches the JSON off the main thread and, in onPostExecute, parses its "content" object with
 * RahaSoulParser into the items list that backs the adapter. Any fetch or parse failure toasts and
 * finishes; onDestroy cancels a pending task.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import adapter.SoulContentAdapter;

import model.ContentItem;

import com.example.util.RahaSoulParser;

public class RahaSoulContentListActivity extends AppCompatActivity {

    /**
     * Server root plus the section path, e.g. a missing section extra gives Main0Activity.baseUrl
     * + "/raha".
     */
    private String baseUrl = "";
    /**
     * Sent as the type query parameter and also passed to the parser.
     */
    private String soulType = "";
    private ListView listView;
    private ProgressBar progressBar;
    /**
     * The one list the adapter holds; it is refilled in place with clear and addAll, so
     * notifyDataSetChanged is enough to show new contents.
     */
    private final List<ContentItem> items = new ArrayList<>();
    private SoulContentAdapter adapter;
    private SoulContentLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_soul_content_list);

        String section = getIntent().getStringExtra("section");
        if (TextUtils.isEmpty(section)) {
            section = "/raha";
        }
        baseUrl = Main0Activity.baseUrl + section;

        soulType = getIntent().getStringExtra("soul_type");
        if (TextUtils.isEmpty(soulType)) {
            Toast.makeText(this, "نوع المحتوى غير صحيح", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Toolbar
        Toolbar toolbar = findViewById(R.id.raha_soul_list_toolbar);
        String sectionTitle = getIntent().getStringExtra("section_title");
        toolbar.setTitle(TextUtils.isEmpty(sectionTitle) ? "محتوى روحي" : sectionTitle);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        listView = findViewById(R.id.raha_soul_content_list);
        progressBar = findViewById(R.id.raha_soul_content_progress);

        // Set item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against the list size and null entries are skipped
                // before opening the detail screen.
                if (position >= 0 && position < items.size()) {
                    ContentItem item = items.get(position);
                    if (item != null) {
                        openDetail(item);
                    }
                }
            }
        });

        // Connectivity is checked only here, at startup; later failures surface through the task's
        // empty result.
        if (JsonUtils.isNetworkAvailable(this)) {
            loadContent();
        } else {
            Toast.makeText(this, "لا يوجد اتصال بالإنترنت", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void loadContent() {
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        try {
            // Encoding soulType keeps spaces and non-ASCII letters valid in the query, e.g. "a b"
            // becomes "a+b". The catch below covers the checked exception that encode declares.
            String requestUrl = baseUrl + "/get_soul_content.php?type=" + URLEncoder.encode(soulType, "UTF-8");
            loadTask = new SoulContentLoadTask();
            loadTask.execute(requestUrl);
        } catch (Exception e) {
            Toast.makeText(this, "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void openDetail(ContentItem item) {
        Intent i = new Intent(this, RahaSoulDetailActivity.class);
        // The detail screen gets the fixed section "/raha" and each field of the tapped item as
        // its own extra.
        i.putExtra("section", "/raha");
        i.putExtra("soul_item_type", item.getType());
        i.putExtra("soul_item_title", item.getTitle());
        i.putExtra("soul_item_icon", item.getIcon());
        i.putExtra("soul_item_main", item.getMain());
        i.putExtra("soul_item_secondary", item.getSecondary());
        i.putExtra("soul_item_source", item.getSource());
        i.putExtra("soul_item_takeaway", item.getTakeaway());
        i.putExtra("soul_item_author", item.getAuthor());
        i.putExtra("soul_item_duration", item.getDuration());
        i.putExtra("soul_item_audio_url", item.getAudioUrl());
        i.putExtra("soul_item_reading", item.getReading());
        startActivity(i);
    }

    private class SoulContentLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Use JsonUtils to get JSON from URL
                return JsonUtils.getJSONString(strings[0]);
            } catch (Exception e) {
                // A thrown exception becomes null, which onPostExecute treats as a failed load.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            // The literal text "null" is handled the same as an empty response.
            if (TextUtils.isEmpty(result) || "null".equals(result)) {
                Toast.makeText(RahaSoulContentListActivity.this,
                        "تعذّر تحميل المحتوى", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // optJSONObject yields null when "content" is missing or not an object, and that
                // null goes to the parser unchanged.
                JSONObject content = json.optJSONObject("content");
                List<ContentItem> loaded = RahaSoulParser.parseContent(content, soulType);
                items.clear();
                items.addAll(loaded);
                listView.setVisibility(View.VISIBLE);

                // The adapter is created on the first successful load; any later load only
                // notifies it.
                if (adapter == null) {
                    adapter = new SoulContentAdapter(RahaSoulContentListActivity.this,
                            R.layout.raha_soul_item, items);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                Toast.makeText(RahaSoulContentListActivity.this,
                        "خطأ في تحليل البيانات", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // cancel(true) may interrupt the download, and a cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, so the views of a destroyed activity are not touched.
            loadTask.cancel(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow simply finishes this screen, returning to the caller.
        finish();
        return true;
    }
}
