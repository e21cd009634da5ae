/*
 * Shows one personality test result in five text views. In archive mode it loads the result by id
 * from ResultDatabase. Otherwise it takes the result the runner left in its static testResult
 * field, saves it, then clears that field. A missing result shows a toast and closes the screen,
 * and both the done button and the Up arrow simply finish the activity.
 */
package com.example.raha.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrino.cimodrama.R;

import q8.PersonalityResult;
import s8.ResultDatabase;

/**
 * A personality test's result: fresh from the runner (RahaPersonalityTestRunnerActivity.testResult,
 * saved here to raha_personality_results), or reopened from the archive (view_mode "archive",
 * personality_result_id).
 */
public class RahaPersonalityTestResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_personality_result);

        Toolbar toolbar = findViewById(R.id.raha_pers_result_toolbar);
        toolbar.setTitle("نتيجة اختبار الشخصية");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ResultDatabase db = new ResultDatabase(getApplicationContext());
        PersonalityResult result;
        // Any view_mode other than "archive", including none, takes the fresh-result path. A
        // missing id reaches the database as -1.
        if ("archive".equals(getIntent().getStringExtra("view_mode"))) {
            result = db.getPersonalityResult(getIntent().getLongExtra("personality_result_id", -1));
        } else {
            result = RahaPersonalityTestRunnerActivity.testResult;
            if (result != null) {
                // Saving and then clearing the shared field stores each run once. A later open of
                // this path without a new run finds null.
                db.savePersonalityResult(result);
                RahaPersonalityTestRunnerActivity.testResult = null;
            }
        }
        if (result == null) {
            Toast.makeText(this, "النتيجة غير موجودة", Toast.LENGTH_SHORT).show();
            finish();
            // Returning here keeps the view lookups below from running on a null result.
            return;
        }
        ((TextView) findViewById(R.id.raha_pers_result_icon)).setText(result.getIcon());
        ((TextView) findViewById(R.id.raha_pers_result_test_title)).setText(result.getTestTitle());
        ((TextView) findViewById(R.id.raha_pers_result_code)).setText(result.getCode());
        ((TextView) findViewById(R.id.raha_pers_result_name)).setText(result.getName());
        ((TextView) findViewById(R.id.raha_pers_result_description)).setText(result.getDescription());
        ((Button) findViewById(R.id.raha_pers_result_btn_done)).setOnClickListener(v -> finish());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
