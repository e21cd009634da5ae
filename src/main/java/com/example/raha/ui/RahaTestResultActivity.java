/*
 * Shows the result of a psychological test in one of two modes, chosen by the "view_mode" extra.
 * The first mode reads the values straight from the launching intent; the other loads a saved row
 * by id from ResultDatabase on a background task. Both paths fill the same shared fields (score,
 * level, label, color, summary, subject name) and call updateHeaderViews. Then, if the network is
 * available and a test key is known, they fetch the full test from baseUrl so that advice, the
 * specialist note and the disclaimer can be rendered. testData is set only by that fetch and is
 * read later by sharing, which builds the text and a bitmap off the UI thread, and by the name
 * dialog, which saves to the database only when a positive result id exists.
 */
package com.example.raha.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import model.RahaTest;
import model.TestResult;

import helper.NameDialog;
import helper.ResultDatabase;
import helper.ShareHelper;
import helper.ShareImageBuilder;
import helper.TestParser;
import helper.TestScoring;

/**
 * شاشة عرض نتيجة الاختبار النفسي.
 *
 * <p>وضعان:</p>
 * <ul>
 *   <li><b>fresh</b> — بعد انتهاء الاختبار. نيّة: {@code score / level /
 *       level_label / level_color / summary}.</li>
 *   <li><b>archive</b> — عند عرض نتيجة محفوظة. نيّة: {@code test_result_id}.
 *       تُجلب البيانات من {@link model.TestResult} المحفوظة.</li>
 * </ul>
 *
 * <p>عند توفر الاتصال، يُحمَّل الاختبار الكامل عبر {@code TestParser}
 * لعرض النصائح وملاحظة المختص.</p>
 */
public class RahaTestResultActivity extends AppCompatActivity {

    // ===== Views =====
    private LinearLayout resultCard;
    /**
     * Bound in onCreate by findViewById; most uses check for null before touching them, so a
     * layout without one of these ids still renders the rest.
     */
    private TextView resultIcon, levelLabelView, scoreView, subjectNameView, summaryView, specialistTextView, disclaimerView;
    private LinearLayout adviceContainer;
    private LinearLayout specialistCard;
    private Button saveNameButton;

    // ===== Data =====
    GoogleAdsHelper ads;
    /**
     * Built in onCreate as Main0Activity.baseUrl plus the "section" extra, and used only by
     * fetchRemoteTest to form the get_test.php request.
     */
    private String baseUrl = "";
    /**
     * Only the exact value "archive" selects database loading; any other value, including a
     * missing extra, is treated as the fresh mode.
     */
    private String viewMode = "fresh";
    private String testKey;
    private int score;
    private String level, levelLabel, levelColor, summary;
    private String subjectName;
    /**
     * -1 marks "no saved row"; every check in this class treats only values greater than zero as a
     * usable row id.
     */
    private long testResultId = -1;
    /**
     * Stays null until FetchTestTask parses the remote test, so advice, the disclaimer and the
     * share title all depend on that fetch succeeding.
     */
    private RahaTest testData;
    private Button shareButton, breathingButton, doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_test_result);

        // Any exception from ad setup is swallowed so the result screen still opens.
        try { ads = new GoogleAdsHelper(); ads.getAdddsInShow(this); } catch (Exception e) {}

        String section = getIntent().getStringExtra("section");
        // For example, with no "section" extra the base becomes Main0Activity.baseUrl + "/raha".
        if (TextUtils.isEmpty(section)) section = "/raha";
        baseUrl = Main0Activity.baseUrl + section;

        viewMode = getIntent().getStringExtra("view_mode");
        if (TextUtils.isEmpty(viewMode)) viewMode = "fresh";

        Toolbar toolbar = findViewById(R.id.raha_result_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Bind views
        resultCard = findViewById(R.id.raha_result_card);
        resultIcon = findViewById(R.id.raha_result_icon);
        levelLabelView = findViewById(R.id.raha_result_level_label);
        scoreView = findViewById(R.id.raha_result_score);
        subjectNameView = findViewById(R.id.raha_result_subject_name);
        summaryView = findViewById(R.id.raha_result_summary);
        adviceContainer = findViewById(R.id.raha_result_advice_container);
        specialistCard = findViewById(R.id.raha_result_specialist_card);
        specialistTextView = findViewById(R.id.raha_result_specialist_text);
        disclaimerView = findViewById(R.id.raha_result_disclaimer);
        saveNameButton = findViewById(R.id.raha_result_btn_save_name);
        shareButton = findViewById(R.id.raha_result_btn_share);
        breathingButton = findViewById(R.id.raha_result_btn_breathing);
        doneButton = findViewById(R.id.raha_result_btn_done);


        // The title is chosen before loading starts; in archive mode the fields are filled only
        // when LoadResultTask finishes, so until then the buttons below act on the default values.
        if ("archive".equals(viewMode)) {
            toolbar.setTitle("📋 نتيجة محفوظة");
            loadArchivedResult();
        } else {
            toolbar.setTitle("نتيجة الاختبار");
            loadFromIntent();
        }

        // Save name listener
        if (saveNameButton != null) {
            saveNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { showNameDialog(); }
            });
        }

        // Share button
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { shareResultImage(); }
            });
        }

        // Breathing exercise button
        if (breathingButton != null) {
            breathingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(RahaTestResultActivity.this,
                            com.example.raha.ui.RahaBreathingActivity.class));
                }
            });
        }

        // Done button
        if (doneButton != null) {
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { finish(); }
            });
        }
    }

    /**
     * Multiplies by the screen density and rounds; for example, 20dp at density 2.75 gives 55px.
     */
    private int dpToPx(int dp) { return Math.round(dp * getResources().getDisplayMetrics().density); }

    /**
     * Gathers the current fields into ShareImageBuilder.Data; the title falls back to a generic
     * label until testData is loaded, and the summary falls back to whatever summaryView shows,
     * which may be the advice summary set by updateAdviceViews.
     */
    private ShareImageBuilder.Data buildShareData() {
        ShareImageBuilder.Data d = new ShareImageBuilder.Data();
        d.title = (testData != null && !TextUtils.isEmpty(testData.getTitle()))
                ? testData.getTitle() : "اختبار نفسي";
        d.icon = "📋";
        d.subjectName = subjectName;
        d.levelLabel = levelLabel;
        d.levelColor = levelColor;
        d.score = score;
        d.summary = !TextUtils.isEmpty(summary) ? summary
                : (summaryView != null ? summaryView.getText().toString() : "");

        // Level icon for share image
        d.levelIcon = "📊";
        // Same level-to-icon mapping as updateHeaderViews; an unknown level keeps the default "📊".
        if (level != null) {
            switch (level) {
                case "minimal": case "good": case "low": d.levelIcon = "🌿"; break;
                case "mild": d.levelIcon = "🌱"; break;
                case "moderate": d.levelIcon = "⚡"; break;
                case "mod_severe": case "poor": d.levelIcon = "⚠️"; break;
                case "severe": case "very_poor": case "high": d.levelIcon = "💛"; break;
            }
        }

        // Top 3 advice items
        d.adviceList = new ArrayList<>();
        // Advice exists only after the remote fetch has set testData, so sharing before it
        // finishes sends no advice items.
        if (testData != null && level != null) {
            RahaTest.Advice advice =
                    TestScoring.getAdviceFor(testData, level);
            if (advice != null && advice.getAdvice() != null) {
                // Only the first three advice items are shared. For example, a list of 5 gives 3,
                // a list of 2 gives 2, and an empty list gives none.
                int max = Math.min(3, advice.getAdvice().size());
                for (int i = 0; i < max; i++) {
                    d.adviceList.add(advice.getAdvice().get(i));
                }
            }
        }
        return d;
    }

    /**
     * Shows a toast, then builds the share text and image on a background thread; any exception
     * becomes a null bitmap, which is still handed to ShareHelper together with whatever text was
     * built.
     */
    private void shareResultImage() {
        android.widget.Toast.makeText(this, "جاري تجهيز الصورة...", android.widget.Toast.LENGTH_SHORT).show();
        final RahaTestResultActivity activity = this;
        new android.os.AsyncTask<Void, Void, android.graphics.Bitmap>() {
            // Field of the anonymous task that carries the text from doInBackground to
            // onPostExecute.
            String shareText;
            @Override
            protected android.graphics.Bitmap doInBackground(Void... params) {
                try {
                    // The text is built before the image, so shareText is already set even when
                    // image building throws.
                    shareText = buildShareText();
                    ShareImageBuilder.Data data = buildShareData();
                    return ShareImageBuilder.build(activity, data);
                } catch (Exception e) {
                    return null;
                }
            }
            @Override
            protected void onPostExecute(android.graphics.Bitmap bitmap) {
                ShareHelper.shareImage(activity, shareText, bitmap);
            }
        }.execute();
    }

    /**
     * Plain-text form of the result; the title, name, level label and summary lines are added only
     * when non-empty, while the score line is always present.
     */
    private String buildShareText() {
        StringBuilder sb = new StringBuilder();
        sb.append("📋  نتيجة اختبار نفسي\n");
        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n\n");

        if (testData != null && !TextUtils.isEmpty(testData.getTitle())) {
            sb.append(testData.getTitle()).append("\n\n");
        }
        if (!TextUtils.isEmpty(subjectName)) {
            sb.append("لـ: ").append(subjectName).append("\n");
        }
        sb.append("النقاط: ").append(score).append("\n");
        if (!TextUtils.isEmpty(levelLabel)) {
            sb.append("المستوى: ").append(levelLabel).append("\n");
        }
        if (!TextUtils.isEmpty(summary)) {
            sb.append("\n").append(summary).append("\n");
        }

        // Top 3 advice
        if (testData != null && level != null) {
            RahaTest.Advice advice =
                    TestScoring.getAdviceFor(testData, level);
            if (advice != null && advice.getAdvice() != null && !advice.getAdvice().isEmpty()) {
                sb.append("\n✨ نصائح:\n");
                int max = Math.min(3, advice.getAdvice().size());
                for (int i = 0; i < max; i++) {
                    sb.append("• ").append(advice.getAdvice().get(i)).append("\n");
                }
            }
        }
        return sb.toString();
    }

    // ================================================================
    //  Fresh from test flow
    // ================================================================

    private void loadFromIntent() {
        // Missing extras fall back to defaults: score 0, testResultId -1, and null for the
        // strings.
        testKey = getIntent().getStringExtra("test_key");
        score = getIntent().getIntExtra("score", 0);
        level = getIntent().getStringExtra("level");
        levelLabel = getIntent().getStringExtra("level_label");
        levelColor = getIntent().getStringExtra("level_color");
        summary = getIntent().getStringExtra("summary");
        testResultId = getIntent().getLongExtra("test_result_id", -1);

        // Name sent with the intent
        subjectName = getIntent().getStringExtra("subject_name");

        // Also try loading from DB if testResultId available
        if (testResultId > 0) {
            try {
                ResultDatabase db = new ResultDatabase(getApplicationContext());
                String savedName = db.getSubjectName(testResultId);
                if (!TextUtils.isEmpty(savedName)) subjectName = savedName;
            } catch (Exception e) {}
        }

        // The header is drawn before any network work, so the result is visible at once and only
        // the advice section waits for the fetch.
        updateHeaderViews();

        // Try to enrich with remote test data
        if (JsonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(testKey)) {
            fetchRemoteTest();
        }
    }

    // ================================================================
    //  Archived from history
    // ================================================================

    private void loadArchivedResult() {
        // Archive mode requires a positive id; otherwise the screen shows a toast and closes.
        testResultId = getIntent().getLongExtra("test_result_id", -1);
        if (testResultId <= 0) {
            Toast.makeText(this, "تعذّر تحميل النتيجة", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The database read runs off the UI thread; the fields are populated in onPostExecute.
        new LoadResultTask().execute(testResultId);
    }

    /**
     * Loads one saved result; it returns null for missing params, for a database exception, or
     * when getTestResult returns null, and any null closes the screen.
     */
    private class LoadResultTask extends AsyncTask<Long, Void, TestResult> {
        @Override
        protected TestResult doInBackground(Long... params) {
            // Guards against execute() being called without an id.
            if (params == null || params.length == 0) return null;
            try {
                ResultDatabase db = new ResultDatabase(getApplicationContext());
                return db.getTestResult(params[0]);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(TestResult result) {
            if (result == null) {
                Toast.makeText(RahaTestResultActivity.this, "النتيجة غير موجودة",
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Populate fields from DB result
            testKey = result.getTestKey();
            score = result.getScore();
            level = result.getLevel();
            levelLabel = result.getLevelLabel();
            levelColor = result.getLevelColor();
            summary = result.getSummary();

            // Subject name from DB
            try {
                ResultDatabase db = new ResultDatabase(getApplicationContext());
                subjectName = db.getSubjectName(testResultId);
            } catch (Exception e) {}

            // Same order as the fresh path: the header first, then optional enrichment under the
            // same network and key conditions.
            updateHeaderViews();

            // Fetch full test data for advice
            if (JsonUtils.isNetworkAvailable(RahaTestResultActivity.this)
                    && !TextUtils.isEmpty(testKey)) {
                fetchRemoteTest();
            }
        }
    }

    // ================================================================
    //  Remote test fetch (enriches with advice/specialist note)
    // ================================================================

    private void fetchRemoteTest() {
        try {
            // The key is URL-encoded, so for example "a b" is sent as "a+b"; if encoding fails,
            // the exception is swallowed and nothing is fetched.
            String url = baseUrl + "/get_test.php?key=" + URLEncoder.encode(testKey, "UTF-8");
            new FetchTestTask().execute(url);
        } catch (Exception e) { /* not critical */ }
    }

    private class FetchTestTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // A network or parse failure yields null, which onPostExecute treats as no data.
            try { return JsonUtils.getJSONString(params[0]); }
            catch (Exception e) { return null; }
        }

        @Override
        protected void onPostExecute(String jsonString) {
            // An empty body and the literal text "null" are both treated as no response.
            if (TextUtils.isEmpty(jsonString) || "null".equals(jsonString)) return;
            try {
                JSONObject response = new JSONObject(jsonString);
                JSONObject testJson = response.optJSONObject("test");
                // The test object is read from the "test" key of the response; if parsing yields
                // null, the views are left untouched.
                testData = TestParser.parse(testJson);
                if (testData == null) return;

                // Update summary and advice
                updateAdviceViews();
            } catch (Exception e) {
                // Enrichment failed — advice not available, but header info still shown
            }
        }
    }

    // ================================================================
    //  Name prompt for result
    // ================================================================

    private void showNameDialog() {
        // The dialog is prefilled with the current name; the callback stores the new value,
        // persists it, and refreshes the name view the same way updateHeaderViews does.
        NameDialog.show(this, subjectName, new NameDialog.NameCallback() {
            @Override
            public void onNameEntered(String name) {
                subjectName = name;
                saveSubjectName();
                if (subjectNameView != null) {
                    if (!TextUtils.isEmpty(subjectName)) {
                        subjectNameView.setText("👤  " + subjectName);
                        subjectNameView.setVisibility(View.VISIBLE);
                    } else {
                        subjectNameView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Without a saved row, the name is kept only in memory for this screen and for sharing, and
     * just a confirmation toast is shown. With a row, the result of updateSubjectName picks the
     * message, and an empty name is reported as removed.
     */
    private void saveSubjectName() {
        if (testResultId <= 0) {
            Toast.makeText(this, TextUtils.isEmpty(subjectName) ? "تم" : "تم تسجيل الاسم: " + subjectName, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ResultDatabase db = new ResultDatabase(getApplicationContext());
            boolean ok = db.updateSubjectName(testResultId, subjectName);
            String msg;
            if (ok) {
                msg = TextUtils.isEmpty(subjectName) ? "تم حذف الاسم" : "تم حفظ الاسم: " + subjectName;
            } else {
                msg = "تعذّر الحفظ";
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "خطأ أثناء الحفظ", Toast.LENGTH_SHORT).show();
        }
    }

    // ================================================================
    //  Render
    // ================================================================

    private void updateHeaderViews() {
        // Can be called more than once; it redraws from the current fields after either loading
        // path.
        if (subjectNameView != null) {
            if (!TextUtils.isEmpty(subjectName)) {
                subjectNameView.setText("👤  " + subjectName);
                subjectNameView.setVisibility(View.VISIBLE);
            } else {
                subjectNameView.setVisibility(View.GONE);
            }
        }

        // Card border color
        if (!TextUtils.isEmpty(levelColor)) {
            try {
                int color = Color.parseColor(levelColor);
                GradientDrawable border = new GradientDrawable();
                border.setShape(GradientDrawable.RECTANGLE);
                // 20dp rounded corners with a 2dp stroke in the level color over a fixed dark
                // fill.
                border.setCornerRadius(dpToPx(20));
                border.setColor(Color.parseColor("#1F0820"));
                border.setStroke(dpToPx(2), color);
                resultCard.setBackground(border);
            } catch (Exception e) {}
        }

        // Icon based on level
        if (level != null && resultIcon != null) {
            switch (level) {
                case "minimal": case "good": case "low":
                    resultIcon.setText("🌿"); break;
                case "mild":
                    resultIcon.setText("🌱"); break;
                case "moderate":
                    resultIcon.setText("⚡"); break;
                case "mod_severe": case "poor":
                    resultIcon.setText("⚠️"); break;
                case "severe": case "very_poor": case "high":
                    resultIcon.setText("💛"); break;
                default:
                    resultIcon.setText("📊"); break;
            }
        }

        // The label and summary are overwritten only when non-empty, so otherwise the layout's own
        // text stays.
        if (!TextUtils.isEmpty(levelLabel) && levelLabelView != null) {
            levelLabelView.setText(levelLabel);
        }
        if (scoreView != null) {
            scoreView.setText("النقاط: " + score);
        }
        if (!TextUtils.isEmpty(summary) && summaryView != null) {
            summaryView.setText(summary);
        }
    }

    /**
     * Needs both testData and level; TestScoring.getAdviceFor picks the advice block for the
     * current level, and a null result leaves every advice view unchanged.
     */
    private void updateAdviceViews() {
        if (testData == null || level == null) return;

        RahaTest.Advice advice = TestScoring.getAdviceFor(testData, level);
        if (advice == null) return;

        // Summary
        if (TextUtils.isEmpty(summary) && !TextUtils.isEmpty(advice.getSummary())) {
            if (summaryView != null) summaryView.setText(advice.getSummary());
        }

        // Advice bullets
        renderAdvice(advice.getAdvice());

        // Specialist note
        String specNote = advice.getSpecialistNote();
        // The specialist card is shown with the note when there is one and hidden otherwise, so a
        // level without a note hides any earlier card.
        if (specialistCard != null) {
            if (!TextUtils.isEmpty(specNote)) {
                specialistCard.setVisibility(View.VISIBLE);
                if (specialistTextView != null) specialistTextView.setText(specNote);
            } else {
                specialistCard.setVisibility(View.GONE);
            }
        }

        // Disclaimer
        if (!TextUtils.isEmpty(testData.getDisclaimer()) && disclaimerView != null) {
            disclaimerView.setText(testData.getDisclaimer());
        }
    }

    /**
     * Clears the container first so repeated calls do not stack duplicate rows; null or empty
     * lists leave it empty, and blank items are skipped.
     */
    private void renderAdvice(List<String> adviceList) {
        if (adviceContainer == null) return;
        adviceContainer.removeAllViews();
        if (adviceList == null || adviceList.isEmpty()) return;

        for (String item : adviceList) {
            if (TextUtils.isEmpty(item)) continue;

            // Bullet item with decorative styling
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Right-to-left rows put the bullet on the right; the text takes the remaining width
            // through width 0 with weight 1.
            row.setLayoutDirection(android.view.View.LAYOUT_DIRECTION_RTL);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = dpToPx(6);
            row.setLayoutParams(rowParams);
            row.setBackgroundResource(R.drawable.raha_calm_item_bg);
            row.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));

            // Decorative dot/bullet
            TextView bullet = new TextView(this);
            bullet.setText("•");
            // The bullet is a fixed 28dp square with centered text and a 10dp end margin
            // separating it from the advice text.
            bullet.setTextColor(getResources().getColor(R.color.color_brigh2));
            bullet.setTextSize(20);
            bullet.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams bulletParams = new LinearLayout.LayoutParams(
                    dpToPx(28), dpToPx(28));
            bulletParams.setMarginEnd(dpToPx(10));
            bullet.setLayoutParams(bulletParams);

            TextView text = new TextView(this);
            text.setText(item);
            text.setTextColor(getResources().getColor(R.color.color_text));
            text.setTextSize(14);
            text.setGravity(Gravity.RIGHT);
            text.setTextDirection(View.TEXT_DIRECTION_RTL);
            text.setLineSpacing(dpToPx(2), 1.0f);
            LinearLayout.LayoutParams tp2 = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            text.setLayoutParams(tp2);

            row.addView(bullet);
            row.addView(text);
            adviceContainer.addView(row);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes the screen, the same as the done button.
        finish();
        return true;
    }
}
