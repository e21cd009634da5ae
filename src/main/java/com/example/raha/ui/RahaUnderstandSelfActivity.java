/*
 * Hub screen with three entry points to other screens. Each time it resumes, it reads saved-result
 * counts from ResultDatabase on a background thread and uses them to decide whether the archive
 * entry is shown, and what count and subtitle it carries. Every launch forwards the "section"
 * extra this activity received, or "/raha" when that extra is missing or empty. The archive button
 * and its two text views are null-checked throughout, because the layout may lack them.
 */
package com.example.raha.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrino.cimodrama.R;

import data.ResultDatabase;

public class RahaUnderstandSelfActivity extends AppCompatActivity {

    private LinearLayout testsButton;
    private LinearLayout compassButton;
    private LinearLayout archiveButton;
    private TextView archiveCountView;
    private TextView archiveSubtitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_understand);

        Toolbar toolbar = findViewById(R.id.raha_understand_toolbar);
        toolbar.setTitle("افهم نفسك أكثر");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        testsButton = findViewById(R.id.raha_understand_btn_tests);
        compassButton = findViewById(R.id.raha_understand_btn_compass);
        archiveButton = findViewById(R.id.raha_understand_btn_archive);
        archiveCountView = findViewById(R.id.raha_understand_archive_count);
        archiveSubtitleView = findViewById(R.id.raha_understand_archive_subtitle);

        testsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchWithSection(RahaTestsListActivity.class);
            }
        });

        compassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchWithSection(RahaPersonalityTestsListActivity.class);
            }
        });

        // When the layout has no archive button, no listener is set here, and loadArchiveStats
        // also returns early, so nothing touches the missing view.
        if (archiveButton != null) {
            archiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchWithSection(RahaArchiveActivity.class);
                }
            });
        }
    }

    /**
     * Passes this activity's "section" extra through unchanged. If this screen was started with no
     * "section" or with "", the target receives "/raha" instead.
     */
    private void launchWithSection(Class targetClass) {
        Intent intent = new Intent(this, targetClass);
        String section = getIntent().getStringExtra("section");
        intent.putExtra("section", !TextUtils.isEmpty(section) ? section : "/raha");
        startActivity(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume rather than onCreate refreshes the counts after the user returns
        // from a screen that may have saved new results.
        loadArchiveStats();
    }

    private void loadArchiveStats() {
        if (archiveButton == null) return;
        // The database read runs in doInBackground, off the main thread. onPostExecute then
        // touches the views on the main thread.
        new AsyncTask<Void, Void, int[]>() {
            @Override
            protected int[] doInBackground(Void... voids) {
                // counts[3] holds the total of the three categories
                int[] counts = new int[]{0, 0, 0, 0};
                // Any exception, or a null Stats, leaves every count at zero, which hides the
                // archive button in onPostExecute.
                try {
                    ResultDatabase db = new ResultDatabase(getApplicationContext());
                    ResultDatabase.Stats stats = db.getStats();
                    if (stats != null) {
                        counts[0] = stats.selfCount;
                        counts[1] = stats.compassCount;
                        counts[2] = stats.personalityCount;
                        counts[3] = counts[0] + counts[1] + counts[2];
                    }
                } catch (Exception ignored) {
                }
                return counts;
            }

            @Override
            protected void onPostExecute(int[] counts) {
                // Example: counts of 2, 0 and 1 give a total of 3. The button is shown with "3",
                // and the subtitle lists only the two non-zero categories. A total of 0 hides the
                // button entirely.
                int total = counts[3];
                if (total <= 0) {
                    archiveButton.setVisibility(View.GONE);
                    return;
                }
                archiveButton.setVisibility(View.VISIBLE);
                if (archiveCountView != null) {
                    archiveCountView.setText(String.valueOf(total));
                }
                if (archiveSubtitleView != null) {
                    StringBuilder sb = new StringBuilder();
                    if (counts[0] > 0) {
                        sb.append(counts[0]).append(" نفسي");
                    }
                    if (counts[1] > 0) {
                        // The separator is added only when an earlier category was written, so the
                        // subtitle never starts with one.
                        if (sb.length() > 0) sb.append(" • ");
                        sb.append(counts[1]).append(" بوصلة");
                    }
                    if (counts[2] > 0) {
                        if (sb.length() > 0) sb.append(" • ");
                        sb.append(counts[2]).append(" شخصية");
                    }
                    if (sb.length() == 0) {
                        sb.append("اضغط لعرض كل اختباراتك المحفوظة");
                    }
                    archiveSubtitleView.setText(sb.toString());
                }
            }
        }.execute();
    }
}
