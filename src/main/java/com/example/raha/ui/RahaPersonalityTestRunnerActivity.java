/*
 * Runs a personality test one question at a time, then scores it. The current position lives in
 * index, and the chosen option values live in answers, keyed by question id. showQuestion rebuilds
 * the radio buttons from the test's shared option list and re-checks any saved value.
 * saveAnswerAndAdvance records the checked value and then either moves forward or, on the last
 * question, calls finishTest, which stores the score in the static testResult and opens the result
 * screen. index and answers survive recreation through the saved instance state, and leaving after
 * answering asks for confirmation first.
 */
package com.example.raha.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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

import com.galrino.cimodrama.R;

import java.util.HashMap;
import java.util.Map;

import q8.PersonalityQuestion;
import q8.PersonalityResult;
import q8.PersonalityTest;

import r8.ExitDialogListener;

import s8.PersonalityScorer;

/**
 * محرّك تشغيل الاختبار الشخصي.
 * يأخذ الـ PersonalityTest من RahaPersonalityTestIntroActivity.currentTest،
 * يعرض سؤال-سؤال، يجمع الإجابات، يحسب النتيجة عند الإنهاء،
 * ثم يفتح RahaPersonalityTestResultActivity.
 */
public class RahaPersonalityTestRunnerActivity extends AppCompatActivity {

    /**
     * The same object the intro screen left in its static field; it is read, not rebuilt.
     */
    private PersonalityTest test;
    /**
     * Position in the question list, kept between 0 and size-1 by the navigation methods.
     */
    private int index = 0;
    /**
     * Maps question id to chosen option value; answering a question again overwrites the earlier
     * value.
     */
    private final Map<Integer, Integer> answers = new HashMap<>();

    private TextView questionNumText, percentText, instructionText, questionText;
    private ProgressBar progressBar;
    private RadioGroup optionsGroup;
    private Button prevButton, nextButton;

    /**
     * Set by finishTest just before the result screen is started.
     */
    public static PersonalityResult testResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_personality_runner);

        test = RahaPersonalityTestIntroActivity.currentTest;
        // If the intro screen's field holds no usable test, nothing can be shown, so the screen
        // closes.
        if (test == null || test.getQuestions().isEmpty()) {
            Toast.makeText(this, "البيانات غير متوفّرة", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // After recreation, restores the position and answers so the user continues on the same
        // question with earlier choices intact.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index", 0);
            @SuppressWarnings("unchecked")
            Map<Integer, Integer> saved = (Map<Integer, Integer>) savedInstanceState.getSerializable("answers");
            if (saved != null) answers.putAll(saved);
        }

        Toolbar toolbar = findViewById(R.id.raha_pers_runner_toolbar);
        toolbar.setTitle(test.getTitle());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        questionNumText = findViewById(R.id.raha_pers_runner_question_num);
        percentText = findViewById(R.id.raha_pers_runner_progress_percent);
        instructionText = findViewById(R.id.raha_pers_runner_instruction);
        questionText = findViewById(R.id.raha_pers_runner_question_text);
        progressBar = findViewById(R.id.raha_pers_runner_progress_bar);
        optionsGroup = findViewById(R.id.raha_pers_runner_options);
        prevButton = findViewById(R.id.raha_pers_runner_btn_prev);
        nextButton = findViewById(R.id.raha_pers_runner_btn_next);

        // The instruction view is overwritten only when the test supplies an instruction.
        if (!test.getInstruction().isEmpty()) {
            instructionText.setText(test.getInstruction());
        }

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showPreviousQuestion(); }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { saveAnswerAndAdvance(); }
        });

        showQuestion();
    }

    private void showQuestion() {
        int total = test.getQuestions().size();
        // Guards against an index outside the list, leaving the current display unchanged.
        if (index < 0 || index >= total) return;
        PersonalityQuestion q = test.getQuestions().get(index);
        if (q == null) return;

        // Progress counts the shown question as done; question 3 of 8 gives 3/8 = 37.5%, which
        // rounds to 38.
        int pct = (int) Math.round((double) (index + 1) / total * 100.0);
        progressBar.setProgress(pct);
        percentText.setText(String.valueOf(pct) + "%");
        questionNumText.setText("السؤال " + (index + 1) + " من " + total);

        questionText.setText(q.getText());
        // Clears the previous question's buttons; without this the options would pile up on every
        // move.
        optionsGroup.removeAllViews();

        // Null when this question has not been answered yet.
        Integer selectedValue = answers.get(q.getId());

        for (PersonalityTest.Option opt : test.getOptions()) {
            RadioButton rb = new RadioButton(this);
            rb.setText(opt.getText());
            rb.setTextColor(getResources().getColor(R.color.color_text));
            rb.setTextSize(15f);
            // The option value is stored on the button so saveAnswerAndAdvance can read it back
            // from whichever button is checked.
            rb.setTag(Integer.valueOf(opt.getValue()));
            rb.setPadding(dpToPx(12), dpToPx(14), dpToPx(12), dpToPx(14));
            rb.setTextDirection(View.TEXT_DIRECTION_RTL);
            rb.setGravity(Gravity.RIGHT);
            rb.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            // تلوين خانة الراديو
            rb.setButtonTintList(ColorStateList.valueOf(
                    getResources().getColor(R.color.color_brigh2)));
            // Full-width rows with 3dp top and bottom margins; these params replace any defaults.
            setMargins(rb, 3, 3);
            optionsGroup.addView(rb);
            // The Integer is unboxed only after the null check, so an unanswered question never
            // throws here.
            if (selectedValue != null && selectedValue == opt.getValue()) {
                rb.setChecked(true);
            }
        }

        // The first question has nowhere to go back to.
        prevButton.setEnabled(index > 0);
        // On the last question the button's label changes and pressing it scores the test instead
        // of advancing.
        nextButton.setText(index == total - 1 ? "إنهاء الاختبار ✓" : "التالي ←");
    }

    private void saveAnswerAndAdvance() {
        PersonalityQuestion q = test.getQuestions().get(index);
        int checkedId = optionsGroup.getCheckedRadioButtonId();
        // -1 means no option is checked, so the user must pick one before moving on.
        if (checkedId == -1) {
            Toast.makeText(this, "اختر إجابة قبل المتابعة", Toast.LENGTH_SHORT).show();
            return;
        }
        // Resolves the checked id back to the button to read its value tag.
        RadioButton selected = findViewById(checkedId);
        if (selected == null || selected.getTag() == null) return;

        Integer value = (Integer) selected.getTag();
        answers.put(q.getId(), value);

        int total = test.getQuestions().size();
        // Advance while questions remain; on the last one, score instead.
        if (index < total - 1) {
            index++;
            showQuestion();
        } else {
            finishTest();
        }
    }

    private void showPreviousQuestion() {
        if (index > 0) {
            index--;
            showQuestion();
        }
    }

    private void finishTest() {
        // Scores using every answer collected so far, keyed by question id.
        PersonalityResult result = PersonalityScorer.score(test, answers);
        // On a failed score the user stays on the last question and can press the button again.
        if (result == null || result.getCode() == null) {
            Toast.makeText(this, "تعذّر حساب النتيجة", Toast.LENGTH_SHORT).show();
            return;
        }
        testResult = result;

        Intent i = new Intent(this, RahaPersonalityTestResultActivity.class);
        i.putExtra("section", "/raha");
        startActivity(i);
        // Finishing means Back from the result screen skips the completed test.
        finish();
    }

    /**
     * Gives a view full width and the requested top and bottom margins in dp.
     */
    private void setMargins(View v, int dpTop, int dpBot) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        p.topMargin = dpToPx(dpTop);
        p.bottomMargin = dpToPx(dpBot);
        v.setLayoutParams(p);
    }

    /**
     * Rounds dp times the screen density; for example 14dp at density 2 gives 28px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
        // Stores a HashMap copy so the Bundle holds a Serializable map matching the cast used on
        // restore.
        outState.putSerializable("answers", new HashMap<>(answers));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up always asks for confirmation, even with no answers yet.
        confirmExit();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back exits directly when nothing has been answered and asks first otherwise.
        if (!answers.isEmpty()) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * "Yes" hands this activity to ExitDialogListener; "No" has no listener and just dismisses the
     * dialog so the test continues.
     */
    private void confirmExit() {
        new AlertDialog.Builder(this)
                .setTitle("إنهاء الاختبار؟")
                .setMessage("ستفقد إجاباتك. هل تريد الخروج؟")
                .setPositiveButton("نعم", new ExitDialogListener(this))
                .setNegativeButton("لا، أكمل", null)
                .show();
    }

    /**
     * Static helper that closes the given runner activity.
     */
    public static void finishActivity(RahaPersonalityTestRunnerActivity activity,
                                       DialogInterface dialog, int which) {
        activity.finish();
    }
}
