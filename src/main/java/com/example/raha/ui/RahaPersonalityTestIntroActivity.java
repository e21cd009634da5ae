/*
 * Loads one personality test from the server and shows its intro details before the runner screen
 * opens. onCreate reads the section and test key from the launching intent and checks the network,
 * then loadTest starts TestLoadTask. Its onPostExecute parses the response into the static
 * currentTest and calls bindViews, which fills the views, builds the tip rows and enables the
 * start button. Any failure along this path closes the screen: a missing key, no network, an empty
 * response, no questions, or an exception. The runner later reads currentTest directly rather than
 * getting it through the intent.
 */
package com.example.raha.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.JsonUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.net.URLEncoder;

import org.json.JSONObject;

import q8.PersonalityTest;

import s8.PersonalityTestParser;

/**
 * يعرض صفحة تعريف قبل بدء الاختبار: العنوان، العنوان الفرعي، الوصف، النصائح،
 * ضمان السرية. الزر "ابدأ الاختبار" ينقل للـ Runner.
 */
public class RahaPersonalityTestIntroActivity extends AppCompatActivity {

    /**
     * Looked up once in onCreate; bindViews null-checks each of them before writing, so a layout
     * without one of these views still binds the rest.
     */
    private TextView iconText, titleText, subtitleText, metaText,
            descriptionText, privacyText, disclaimerText;
    private LinearLayout tipsContainer;
    private Button startButton;

    /**
     * Server root from Main0Activity plus the section, so with no section extra it becomes that
     * root followed by "/raha".
     */
    private String baseUrl = "";
    private String testKey = "";

    /** الاختبار المُحمّل — يُمرَّر للـ Runner عبر static field */
    public static PersonalityTest currentTest = null;

    /**
     * Kept so onDestroy can cancel a request that is still running.
     */
    private TestLoadTask loadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_personality_intro);

        // An absent or empty section extra falls back to "/raha".
        String section = getIntent().getStringExtra("section");
        if (TextUtils.isEmpty(section)) section = "/raha";
        baseUrl = Main0Activity.baseUrl + section;

        // The key selects which test the server returns; without it no request is made and the
        // screen closes at once.
        testKey = getIntent().getStringExtra("personality_test_key");
        if (TextUtils.isEmpty(testKey)) {
            Toast.makeText(this, "مفتاح الاختبار مفقود", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.raha_pers_intro_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        iconText = findViewById(R.id.raha_pers_intro_icon);
        titleText = findViewById(R.id.raha_pers_intro_title);
        subtitleText = findViewById(R.id.raha_pers_intro_subtitle);
        metaText = findViewById(R.id.raha_pers_intro_meta);
        descriptionText = findViewById(R.id.raha_pers_intro_description);
        privacyText = findViewById(R.id.raha_pers_intro_privacy);
        disclaimerText = findViewById(R.id.raha_pers_intro_disclaimer);
        tipsContainer = findViewById(R.id.raha_pers_intro_tips_container);
        startButton = findViewById(R.id.raha_pers_intro_btn_start);

        // Stays disabled until bindViews runs after a successful load, so a tap cannot reach the
        // runner before data exists.
        startButton.setEnabled(false);
        startButton.setText("جاري التحميل...");
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extra guard: the runner also closes itself if it finds no test in this field.
                if (currentTest == null) {
                    Toast.makeText(RahaPersonalityTestIntroActivity.this,
                            "البيانات لم تكتمل", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i = new Intent(RahaPersonalityTestIntroActivity.this,
                        RahaPersonalityTestRunnerActivity.class);
                // The runner always receives "/raha" here, whatever section this screen was opened
                // with.
                i.putExtra("section", "/raha");
                startActivity(i);
            }
        });

        // Offline, the screen closes immediately instead of waiting for a request that cannot
        // complete.
        if (JsonUtils.isNetworkAvailable(this)) {
            loadTest();
        } else {
            Toast.makeText(this, "لا يوجد اتصال", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void loadTest() {
        try {
            // The key is URL-encoded so spaces or '&' cannot break the query string; for example
            // "big five" is sent as "big+five".
            String url = baseUrl + "/get_personality_test.php?key="
                    + URLEncoder.encode(testKey, "UTF-8");
            loadTask = new TestLoadTask();
            loadTask.execute(url);
        } catch (Exception e) {
            // Any failure while building the URL or starting the task closes the screen without a
            // message.
            finish();
        }
    }

    /**
     * Called only from onPostExecute after the parsed test has passed its checks; the null check
     * covers any other caller.
     */
    private void bindViews() {
        if (currentTest == null) return;

        getSupportActionBar().setTitle(currentTest.getTitle());

        if (iconText != null) iconText.setText(currentTest.getIcon());
        if (titleText != null) titleText.setText(currentTest.getTitle());
        if (subtitleText != null) subtitleText.setText(currentTest.getSubtitle());

        if (metaText != null) {
            // With 20 questions and 7 minutes this shows "20 سؤال  •  ~7 دقائق".
            metaText.setText(currentTest.getQuestionCount() + " سؤال  •  ~"
                    + currentTest.getEstimatedMinutes() + " دقائق");
        }

        if (descriptionText != null) {
            descriptionText.setText(currentTest.getDescription());
        }

        // The privacy line is replaced only when the test supplies text; otherwise the layout's
        // own text stays in place.
        if (privacyText != null && !TextUtils.isEmpty(currentTest.getPrivacyText())) {
            privacyText.setText("🔒  " + currentTest.getPrivacyText());
        }

        // The disclaimer view is made visible only when there is a disclaimer; otherwise it keeps
        // the visibility set in the layout.
        if (disclaimerText != null && !TextUtils.isEmpty(currentTest.getDisclaimer())) {
            disclaimerText.setText(currentTest.getDisclaimer());
            disclaimerText.setVisibility(View.VISIBLE);
        }

        addTips();
        // Enabled last, after every view and tip row has been filled.
        startButton.setEnabled(true);
        startButton.setText("ابدأ الاختبار 🌿");
    }

    private void addTips() {
        // A test without a tips list leaves the container untouched.
        if (tipsContainer == null || currentTest.getTips() == null) return;

        // إزالة العناصر السابقة
        tipsContainer.removeAllViews();

        // Blank tips are skipped, so they never produce a bullet with no text.
        for (String tip : currentTest.getTips()) {
            if (TextUtils.isEmpty(tip)) continue;

            // صف نقطة + نص
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Forcing RTL on the row puts the bullet on the right, before the text.
            row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = dpToPx(4);
            row.setLayoutParams(rowParams);
            row.setPadding(dpToPx(6), dpToPx(6), dpToPx(6), dpToPx(6));

            // النقطة
            TextView bullet = new TextView(this);
            bullet.setText("•");
            bullet.setTextColor(getResources().getColor(R.color.color_brigh2));
            bullet.setTextSize(16f);
            // Fixed 20dp square for the bullet, so every row lines up the same way.
            LinearLayout.LayoutParams bulletParams = new LinearLayout.LayoutParams(
                    dpToPx(20), dpToPx(20));
            bulletParams.setMarginEnd(dpToPx(8));
            bullet.setLayoutParams(bulletParams);

            // النص
            TextView text = new TextView(this);
            text.setText(tip);
            text.setTextColor(getResources().getColor(R.color.color_text2));
            text.setTextSize(13f);
            text.setGravity(Gravity.RIGHT);
            text.setTextDirection(View.TEXT_DIRECTION_RTL);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            text.setLayoutParams(textParams);

            row.addView(bullet);
            row.addView(text);
            tipsContainer.addView(row);
        }
    }

    /**
     * Rounds dp times the screen density; for example 6dp at density 2.75 gives 16.5, which rounds
     * to 17px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onPostExecute from running, so it cannot touch views or call finish
        // after the screen is gone.
        if (loadTask != null) loadTask.cancel(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Fetches the test JSON off the main thread. Any exception becomes a null result, which
     * onPostExecute treats the same as an empty response.
     */
    private class TestLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            try { return JsonUtils.getJSONString(urls[0]); }
            catch (Exception e) { return null; }
        }
        @Override
        protected void onPostExecute(String response) {
            // A literal "null" body counts as a failure, just like an empty one.
            if (TextUtils.isEmpty(response) || "null".equals(response)) {
                Toast.makeText(RahaPersonalityTestIntroActivity.this,
                        "تعذّر تحميل الاختبار", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            try {
                JSONObject root = new JSONObject(response);
                // The parsed test goes into the shared static field before the checks below, so
                // the runner sees whatever this call returned.
                currentTest = PersonalityTestParser.parse(root);
                // A test with no questions is rejected here, matching the runner's own check at
                // startup.
                if (currentTest == null || currentTest.getQuestions().isEmpty()) {
                    Toast.makeText(RahaPersonalityTestIntroActivity.this,
                            "بيانات الاختبار غير صالحة", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                bindViews();
            } catch (Exception e) {
                // Malformed JSON or any binding error closes the screen without a toast.
                finish();
            }
        }
    }
}
