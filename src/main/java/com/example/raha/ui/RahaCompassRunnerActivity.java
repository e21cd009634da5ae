/*
 * Walks the compass stored by RahaCompassIntroActivity one question at a time. showQuestion
 * rebuilds the page for index. The next button records the checked option's value and either
 * advances or, on the last page, scores the answers with ScoreUtils, saves the entry to
 * ResultDatabase and opens RahaCompassResultActivity with the saved row id. index and answers
 * survive recreation through the saved-instance bundle.
 */
package com.example.raha.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrino.cimodrama.R;

import java.util.HashMap;
import java.util.Map;

import helper.ResultDatabase;
import helper.ScoreUtils;
import model.CompassResult;
import model.CompassResultEntry;

/**
 * Runs the personality compass loaded by RahaCompassIntroActivity, one question per page with
 * back and next; at the end it scores the axes, saves the run and opens the compass result.
 */
public class RahaCompassRunnerActivity extends AppCompatActivity {

    private CompassResult compass;
    /**
     * Keyed by question id and valued by option value, so returning to a page re-checks its
     * earlier answer.
     */
    private final Map<Integer, Integer> answers = new HashMap<>();
    private int index = 0;

    private TextView questionNum, questionText;
    private ProgressBar progressBar;
    private RadioGroup optionsGroup;
    private Button prevButton, nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_compass_runner);

        compass = RahaCompassIntroActivity.compass;
        // The static field is null when the intro never loaded in this process, for example after
        // the process was recreated; the screen then closes.
        if (compass == null || compass.questions.isEmpty()) {
            Toast.makeText(this, "البيانات غير متوفّرة", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Restores the page and the answers after recreation.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index", 0);
            @SuppressWarnings("unchecked")
            Map<Integer, Integer> saved = (Map<Integer, Integer>) savedInstanceState.getSerializable("answers");
            if (saved != null) answers.putAll(saved);
        }

        Toolbar toolbar = findViewById(R.id.raha_compass_runner_toolbar);
        toolbar.setTitle(compass.title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        questionNum = findViewById(R.id.raha_compass_runner_question_num);
        questionText = findViewById(R.id.raha_compass_runner_question_text);
        progressBar = findViewById(R.id.raha_compass_runner_progress_bar);
        optionsGroup = findViewById(R.id.raha_compass_runner_options);
        prevButton = findViewById(R.id.raha_compass_runner_btn_prev);
        nextButton = findViewById(R.id.raha_compass_runner_btn_next);

        prevButton.setOnClickListener(v -> {
            if (index > 0) {
                index--;
                showQuestion();
            }
        });
        nextButton.setOnClickListener(v -> saveAnswerAndAdvance());
        showQuestion();
    }

    private void showQuestion() {
        int total = compass.questions.size();
        CompassResult.Question q = compass.questions.get(index);
        questionNum.setText("السؤال " + (index + 1) + " من " + total);
        // Shows the share of pages reached, rounded: page 1 of 3 gives 33, page 2 gives 67 and the
        // last page gives 100.
        progressBar.setProgress((int) Math.round((index + 1) * 100.0 / total));
        questionText.setText(q.text);
        // The buttons are rebuilt for every page, so no check mark carries over from the previous
        // question.
        optionsGroup.removeAllViews();
        Integer chosen = answers.get(q.id);
        for (int i = 0; i < compass.optionTexts.size(); i++) {
            RadioButton rb = new RadioButton(this);
            rb.setText(compass.optionTexts.get(i));
            rb.setTextColor(getResources().getColor(R.color.color_text));
            // The tag carries the option value that gets saved, so answers are stored by value,
            // not by text or position.
            rb.setTag(compass.optionValues.get(i));
            optionsGroup.addView(rb);
            // On an unanswered page chosen is null, so equals fails and nothing is checked.
            if (compass.optionValues.get(i).equals(chosen)) rb.setChecked(true);
        }
        prevButton.setEnabled(index > 0);
        nextButton.setText(index == total - 1 ? "إنهاء ✓" : "التالي ←");
    }

    private void saveAnswerAndAdvance() {
        // With nothing checked the id is -1, and the lookup yields null.
        RadioButton rb = findViewById(optionsGroup.getCheckedRadioButtonId());
        if (rb == null) {
            Toast.makeText(this, "اختر إجابة قبل المتابعة", Toast.LENGTH_SHORT).show();
            return;
        }
        // Going back and answering again overwrites the earlier value.
        answers.put(compass.questions.get(index).id, (Integer) rb.getTag());
        if (index < compass.questions.size() - 1) {
            index++;
            showQuestion();
            return;
        }
        CompassResultEntry entry = ScoreUtils.score(compass, answers, new CompassResultEntry());
        // A failed score keeps the user on the last page with all answers kept, so the finish
        // button can be pressed again.
        if (entry == null || entry.getItems().isEmpty()) {
            Toast.makeText(this, "تعذّر حساب النتيجة", Toast.LENGTH_SHORT).show();
            return;
        }
        // The result screen gets the new row id, and the runner closes so that back does not
        // return to a finished run.
        long id = new ResultDatabase(getApplicationContext()).saveCompassResult(entry);
        Intent i = new Intent(this, RahaCompassResultActivity.class);
        i.putExtra("section", "/raha");
        i.putExtra("compass_result_id", id);
        startActivity(i);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
        // A copy goes into the bundle as a serializable HashMap, matching the cast in onCreate.
        outState.putSerializable("answers", new HashMap<>(answers));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
