/*
 * Runs one questionnaire fetched from the server. onCreate builds the base URL from the section
 * extra and requires a test_key, then LoadTestTask downloads and parses the test and either shows
 * a start dialog or goes straight to startTest. showQuestion draws the question at currentIndex as
 * radio buttons whose tags hold option values. saveAnswerAndAdvance stores the checked value in
 * answers, keyed by question id, and moves on, sometimes through an ad gate. After the last
 * question showResult scores the answers, tries to save the result and opens the result screen;
 * test, currentIndex, answers and started are the state that navigation, back handling and scoring
 * share.
 */
package com.example.raha.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.JsonUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import q8.RahaQuestion;
import q8.RahaTest;
import q8.TestResult;

import s8.AdGate;
import s8.ResultDatabase;
import s8.TestParser;
import s8.TestScoring;

public class RahaTestRunnerActivity extends AppCompatActivity {

    private TextView questionText;
    private RadioGroup optionsGroup;
    private Button prevButton;
    private Button nextButton;
    private RahaTest test;
    private LoadTestTask loadTask;
    private Toolbar toolbar;
    private TextView progressLabel;
    private TextView progressPercent;
    private ProgressBar progressBar;
    private TextView instructionText;
    /**
     * Set in onCreate to the main base URL plus the section path; loadTest appends the endpoint to
     * it.
     */
    private String baseUrl    = "";
    private String testKey    = "";
    /**
     * Chosen option value per question id. It survives moving back and forth, so showQuestion can
     * re-check an earlier answer, and TestScoring.score reads all of it at the end.
     */
    private final Map<String, Integer> answers = new HashMap<>();
    /**
     * Index into test.getQuestions(); showQuestion returns without drawing anything when it is out
     * of range.
     */
    private int currentIndex  = 0;
    /**
     * Becomes true only in startTest; until then onBackPressed leaves without asking.
     */
    private boolean started   = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_test_runner);

        String section = getIntent().getStringExtra("section");
        // A missing or empty extra falls back to "/raha"; showResult applies the same default so
        // the result screen gets the same section.
        if (TextUtils.isEmpty(section)) section = "/raha";
        baseUrl = Main0Activity.baseUrl + section;

        testKey = getIntent().getStringExtra("test_key");
        // Without a key there is nothing to fetch. The return is needed because finish() does not
        // stop the rest of onCreate from running.
        if (TextUtils.isEmpty(testKey)) {
            Toast.makeText(this, "اختبار غير صحيح", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        toolbar        = (Toolbar) findViewById(R.id.raha_runner_toolbar);
        progressLabel  = (TextView) findViewById(R.id.raha_runner_progress_label);
        progressPercent= (TextView) findViewById(R.id.raha_runner_progress_percent);
        progressBar    = (ProgressBar) findViewById(R.id.raha_runner_progress_bar);
        instructionText= (TextView) findViewById(R.id.raha_runner_instruction);
        questionText   = (TextView) findViewById(R.id.raha_runner_question_text);
        optionsGroup   = (RadioGroup) findViewById(R.id.raha_runner_options_group);
        prevButton     = (Button) findViewById(R.id.raha_runner_btn_prev);
        nextButton     = (Button) findViewById(R.id.raha_runner_btn_next);

        toolbar.setTitle("جاري التحميل...");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        prevButton.setOnClickListener(v -> moveToPreviousQuestion());

        nextButton.setOnClickListener(v -> saveAnswerAndAdvance());

        // Hidden until startTest, so Next cannot be pressed while test is still null; INVISIBLE
        // keeps their layout space.
        setControlsVisible(false);

        // Without a network the screen closes at once instead of offering a retry.
        if (JsonUtils.isNetworkAvailable(this)) {
            loadTest();
        } else {
            Toast.makeText(this, "لا يوجد اتصال بالإنترنت", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void setControlsVisible(boolean v) {
        int vis = v ? View.VISIBLE : View.INVISIBLE;
        questionText.setVisibility(vis);
        optionsGroup.setVisibility(vis);
        prevButton.setVisibility(vis);
        nextButton.setVisibility(vis);
    }

    private void loadTest() {
        try {
            // The key is URL-encoded as UTF-8 so spaces or '&' cannot break the query string; the
            // catch also covers the checked encoding exception.
            String url = baseUrl + "/get_test.php?key=" + URLEncoder.encode(testKey, "UTF-8");
            loadTask = new LoadTestTask();
            loadTask.execute(url);
        } catch (Exception e) {
            Toast.makeText(this, "خطأ في الاتصال", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    

    private void showStartDialog() {
        // Not cancelable, so the user must either start or leave. The note is appended only when
        // it is non-null.
        new AlertDialog.Builder(this)
                .setTitle("قبل أن نبدأ")
                .setMessage(test.getDescription() + "\n\n" +
                        (test.getNote() != null ? test.getNote() : ""))
                .setCancelable(false)
                .setPositiveButton("ابدأ الاختبار", (dialog, which) -> {
                    dialog.dismiss();
                    startTest();
                })
                .setNegativeButton("إلغاء", (dialog, which) -> finish())
                .show();
    }

    /**
     * Always restarts at the first question.
     */
    private void startTest() {
        started = true;
        currentIndex = 0;
        setControlsVisible(true);

        // Show instruction
        if (instructionText != null && test.getInstruction() != null) {
            instructionText.setText(test.getInstruction());
        }

        showQuestion();
    }

    private void showQuestion() {
        // Guards against a missing test or a bad index so that the get() below cannot throw.
        if (test == null || currentIndex < 0 || currentIndex >= test.getQuestions().size()) return;
        RahaQuestion q = test.getQuestions().get(currentIndex);
        if (q == null) return;

        // Progress
        int total = test.getQuestions().size();
        // Example: question 3 of 9 gives 3/9*100 = 33.3, rounded to 33. The last question always
        // shows 100.
        int pct   = (int) Math.round(((currentIndex + 1) / (double) total) * 100);
        progressLabel.setText("السؤال " + (currentIndex + 1) + " من " + total);
        progressPercent.setText(pct + "%");
        progressBar.setProgress(pct);

        // Question text
        questionText.setText(q.getText());

        // Options
        List<RahaQuestion.QuestionOption> options = q.hasBranch()
                ? q.getBranchOptions() : test.getDefaultOptions();

        // Options come from the question's own branch list when hasBranch() is true, otherwise
        // from the test's shared default list. Old buttons are removed first so that revisits do
        // not duplicate them.
        optionsGroup.removeAllViews();
        Integer savedAnswer = answers.get(q.getId());

        for (RahaQuestion.QuestionOption opt : options) {
            RadioButton rb = new RadioButton(this);
            rb.setText(opt.getLabel());
            rb.setTextColor(getResources().getColor(R.color.color_text));
            rb.setTextSize(15);
            // The tag carries the option value; saveAnswerAndAdvance casts it back to Integer.
            rb.setTag(opt.getValue());
            // Padding and margins are given in dp and turned into pixels by dp().
            rb.setPadding(dp(12), dp(14), dp(12), dp(14));
            rb.setTextDirection(View.TEXT_DIRECTION_RTL);
            rb.setGravity(Gravity.RIGHT);
            rb.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            rb.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_brigh2)));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin    = dp(4);
            lp.bottomMargin = dp(4);
            rb.setLayoutParams(lp);

            optionsGroup.addView(rb);
            // Re-checks the stored choice when returning to an answered question, after addView,
            // so that the group knows it (it gives the button its id there). savedAnswer is null
            // on a first visit.
            if (savedAnswer != null && savedAnswer == opt.getValue()) rb.setChecked(true);
        }

        // Nav buttons
        prevButton.setEnabled(currentIndex > 0);
        // On the last question the button becomes the finish action; moveToNextQuestion then calls
        // showResult instead of advancing.
        if (currentIndex == total - 1) {
            nextButton.setText("إنهاء الاختبار ✓");
        } else {
            nextButton.setText("التالي ←");
        }
    }

    private void saveAnswerAndAdvance() {
        if (test == null) return;
        RahaQuestion q = test.getQuestions().get(currentIndex);
        // -1 means no option is checked yet, so the user must pick one before moving on.
        int checked = optionsGroup.getCheckedRadioButtonId();
        if (checked == -1) {
            Toast.makeText(this, "اختر إجابة قبل المتابعة", Toast.LENGTH_SHORT).show();
            return;
        }
        // Finds the button by the id the RadioGroup gave it and reads the value from its tag.
        RadioButton rb = findViewById(checked);
        if (rb == null || rb.getTag() == null) return;
        int value = (Integer) rb.getTag();
        // The answer is stored before the advice check, so it is kept even if the ad gate flow
        // follows.
        answers.put(q.getId(), value);

        // Check if we need advice step
        if (TestScoring.requiresAdvice(q, value)) {
            showAdviceFlow(q);
        } else {
            moveToNextQuestion();
        }
    }

    private void showAdviceFlow(RahaQuestion q) {
        // Only onProceed continues the test; onFinish and onFailure both close the runner, and the
        // answers so far go with it.
        AdGate.show(this, "phq9_question_9", new AdGate.AdGateListener() {
            @Override public void onFinish() {
                finish();
            }
            @Override public void onFailure() {
                finish();
            }
            @Override public void onProceed() {
                moveToNextQuestion();
            }
        });
    }

    private void moveToNextQuestion() {
        int total = test.getQuestions().size();
        // Example: with 5 questions, index 3 moves on to 4, while index 4 goes to showResult.
        if (currentIndex < total - 1) {
            currentIndex++;
            showQuestion();
        } else {
            // All answered — score and show result
            showResult();
        }
    }

    private void moveToPreviousQuestion() {
        if (currentIndex > 0) {
            currentIndex--;
            showQuestion();
        }
    }

    private void showResult() {
        if (test == null) return;
        // If scoring yields null the user stays on the last question with a message.
        TestResult result = TestScoring.score(test, answers);
        if (result == null) {
            Toast.makeText(this, "تعذّر حساب النتيجة", Toast.LENGTH_SHORT).show();
            return;
        }
        // A failed save is ignored; the result is still shown and no record id is set.
        try {
            ResultDatabase db = new ResultDatabase(getApplicationContext());
            long id = db.saveResult(result);
            result.setRecordId(id);
        } catch (Exception ignored) {}
        // The result travels as separate extras. finish() afterwards means Back from the result
        // screen does not reopen the completed test.
        Intent i = new Intent(this, RahaTestResultActivity.class);
        String section = getIntent().getStringExtra("section");
        i.putExtra("section",      TextUtils.isEmpty(section) ? "/raha" : section);
        i.putExtra("test_key",     testKey);
        i.putExtra("score",        result.getScore());
        i.putExtra("level",        result.getLevel());
        i.putExtra("level_label",  result.getLevelLabel());
        i.putExtra("level_color",  result.getLevelColor());
        i.putExtra("summary",      result.getSummary());
        i.putExtra("test_result_id", result.getId());
        startActivity(i);
        finish();
    }

    // ── Back / navigation guard ────────────────────────────────────────────
    @Override
    public void onBackPressed() {
        // Leaves freely before the test starts or while no answer is stored; otherwise it asks for
        // confirmation first.
        if (!started || answers.isEmpty()) { super.onBackPressed(); return; }
        showExitDialog();
    }

    private void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle("إنهاء الاختبار؟")
                .setMessage("سيتم فقدان إجاباتك. هل تريد الخروج؟")
                .setPositiveButton("نعم، اخرج", (d, w) -> finish())
                .setNegativeButton("لا، أكمل", null)
                .show();
    }

    /**
     * The toolbar up arrow always goes through the exit confirmation, whatever the progress.
     */
    @Override public boolean onSupportNavigateUp()    { showExitDialog(); return true; }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes AsyncTask skip onPostExecute, so a late response cannot touch a
        // destroyed activity.
        if (loadTask != null) loadTask.cancel(true);
    }

    private int dp(int dp) {
        // Example: at density 2.0, dp(12) = 24 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    // ── Load task ──────────────────────────────────────────────────────────
    private class LoadTestTask extends AsyncTask<String, Void, String> {
        @Override protected String doInBackground(String... p) {
            // Any exception turns into null, which onPostExecute treats as a load failure.
            try { return JsonUtils.getJSONString(p[0]); } catch (Exception e) { return null; }
        }
        @Override protected void onPostExecute(String raw) {

            // Empty text and the literal text "null" both count as a failed download.
            if (TextUtils.isEmpty(raw) || "null".equals(raw)) {
                Toast.makeText(RahaTestRunnerActivity.this, "تعذّر تحميل الاختبار", Toast.LENGTH_SHORT).show();
                finish(); return;
            }
            try {
                JSONObject json = new JSONObject(raw);
                JSONObject testJson = json.optJSONObject("test");
                test = TestParser.parseTest(testJson);
                // A parsed test must have at least one question; otherwise showQuestion would have
                // nothing to show.
                if (test == null || test.getQuestions().isEmpty()) {
                    Toast.makeText(RahaTestRunnerActivity.this, "بيانات الاختبار غير صالحة", Toast.LENGTH_SHORT).show();
                    finish(); return;
                }
                toolbar.setTitle(test.getTitle());
                // The test data decides whether the description dialog appears before the first
                // question.
                if (test.requiresStartDialog()) {
                    showStartDialog();
                } else {
                    startTest();
                }
            } catch (Exception e) {
                Toast.makeText(RahaTestRunnerActivity.this, "خطأ في تحليل البيانات", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

}
