/*
 * Fetches the compass JSON in a background task and parses it with CompassParser. On success it
 * stores the result in the static compass field, fills the intro texts and enables the start
 * button. Any failure, including being offline at start, shows a toast and closes the screen. The
 * start button opens RahaCompassRunnerActivity, which reads the same static field, and then closes
 * this screen.
 */
package com.example.raha.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.JsonUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import org.json.JSONObject;

import helper.CompassParser;
import model.CompassResult;

/**
 * The personality compass's intro (opened from the personality tests list): loads the compass
 * (get_compass.php), shows what it is, and starts the runner. The loaded compass is kept in
 * {@link #compass} for the runner and the result screen.
 */
public class RahaCompassIntroActivity extends AppCompatActivity {

    /**
     * The field is null until the first good load and is assigned only on success, so a later
     * failed load leaves an earlier compass in place.
     */
    public static CompassResult compass = null;

    private String baseUrl = "";
    private TextView iconText, titleText, descriptionText, metaText;
    private Button startButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_compass_intro);

        String section = getIntent().getStringExtra("section");
        // This is the default section, so by default baseUrl + "/raha" + "/get_compass.php" is
        // what gets fetched.
        if (TextUtils.isEmpty(section)) section = "/raha";
        baseUrl = Main0Activity.baseUrl + section;

        Toolbar toolbar = findViewById(R.id.raha_compass_intro_toolbar);
        toolbar.setTitle("بوصلة الشخصية");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        iconText = findViewById(R.id.raha_compass_intro_icon);
        titleText = findViewById(R.id.raha_compass_intro_title);
        descriptionText = findViewById(R.id.raha_compass_intro_description);
        metaText = findViewById(R.id.raha_compass_intro_meta);
        progressBar = findViewById(R.id.raha_compass_intro_progress);
        startButton = findViewById(R.id.raha_compass_intro_btn_start);
        // The button stays disabled until onPostExecute has stored the compass, so the runner
        // cannot start before the static field is set.
        startButton.setEnabled(false);
        startButton.setOnClickListener(v -> {
            Intent i = new Intent(this, RahaCompassRunnerActivity.class);
            // The runner always gets "/raha", whatever section this screen was given.
            i.putExtra("section", "/raha");
            startActivity(i);
            finish();
        });

        if (JsonUtils.isNetworkAvailable(this)) {
            new CompassLoadTask().execute(baseUrl + "/get_compass.php");
        } else {
            Toast.makeText(this, "لا يوجد اتصال", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private class CompassLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Any exception becomes null, which is handled like an empty response.
            try { return JsonUtils.getJSONString(urls[0]); } catch (Exception e) { return null; }
        }

        @Override
        protected void onPostExecute(String response) {
            progressBar.setVisibility(View.GONE);
            CompassResult loaded = null;
            try {
                // A missing "compass" key yields null from optJSONObject. Parse errors are
                // swallowed and leave loaded null.
                if (!TextUtils.isEmpty(response)) loaded = CompassParser.parse(new JSONObject(response).optJSONObject("compass"));
            } catch (Exception ignored) {
            }
            // A compass with no questions is refused as well, since the runner needs at least one
            // page.
            if (loaded == null || loaded.questions.isEmpty()) {
                Toast.makeText(RahaCompassIntroActivity.this, "تعذّر تحميل البوصلة", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            compass = loaded;
            iconText.setText(loaded.icon);
            titleText.setText(loaded.title);
            descriptionText.setText(loaded.description);
            // For example, 12 questions and 4 axes put the counts 12 and 4 into the meta line.
            metaText.setText(loaded.questions.size() + " سؤال  •  " + loaded.axes.size() + " محاور");
            startButton.setEnabled(true);
        }
    }
}
