/*
 * Runs the diary screen, which loads an emotion list from the server into a grid and lets the user
 * pick an emotion, set an intensity and add an optional note. The user can then request a
 * response. onCreate wires the views and starts EmotionsLoadTask, which builds emotionAdapter.
 * EmotionItemClickListener writes selectedEmotion and toggles the package-private sections. The
 * save button runs submitDiary, which may pass through AdGate before fetchResponse.
 * DiaryResponseTask then shows the reply and inserts a DiaryEntry into the local ResultDatabase.
 */
package com.example.raha.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.example.util.JsonUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import adapters.EmotionsGridAdapter;
import core.AdGate;
import core.ResponseParser;
import core.ResultDatabase;
import core.TextSafetyChecker;
import models.DiaryEntry;
import models.DiaryResponse;
import models.Emotion;

/**
 * شاشة "افهم شعورك".
 *
 * تأخذ قائمة المشاعر من الخادم (get_emotions.php)، ثم عند اختيار الشعور
 * تطلب الرد مع شدة الشعور (1..10)، وتعرض الرد ثم تحفظه محلياً.
 */
public class RahaDiaryActivity extends AppCompatActivity {

    /**
     * Set once in onCreate from Main0Activity.baseUrl plus the section path; every request URL is
     * built on it.
     */
    private String baseUrl = "";

    private GridView emotionsGrid;
    /**
     * Package-private so EmotionItemClickListener can show it after a pick.
     */
    LinearLayout intensitySection;
    private SeekBar intensitySeekBar;
    private TextView intensityValue;

    private EditText userNote;
    private Button saveButton;
    private Button historyButton;
    /**
     * Package-private so EmotionItemClickListener can hide an earlier reply when the emotion
     * changes.
     */
    LinearLayout responseSection;
    private TextView responseText;

    /**
     * The adapter holds this same list instance, so reloads refill it in place instead of
     * replacing it.
     */
    private final List<Emotion> emotions = new ArrayList<>();
    /**
     * Null until EmotionsLoadTask succeeds, and the click listener checks for that.
     */
    EmotionsGridAdapter emotionAdapter;
    /**
     * Set by EmotionItemClickListener and read by submitDiary and DiaryResponseTask. Null means
     * nothing has been picked yet.
     */
    Emotion selectedEmotion;
    private ResultDatabase diaryDatabase;

    NestedScrollView scroll;

    /* -------------------- LIFECYCLE -------------------- */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_diary);

        // An absent or empty "section" extra falls back to "/raha". That path is appended directly
        // to Main0Activity.baseUrl.
        String section = getIntent().getStringExtra("section");
        if (TextUtils.isEmpty(section)) section = "/raha";
        baseUrl = Main0Activity.baseUrl + section;

        diaryDatabase = new ResultDatabase(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.raha_diary_toolbar);
        toolbar.setTitle("افهم شعورك");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emotionsGrid = findViewById(R.id.raha_diary_emotions_grid);
        intensitySection = findViewById(R.id.raha_diary_intensity_section);
        intensitySeekBar = findViewById(R.id.raha_diary_intensity_seekbar);
        intensityValue = findViewById(R.id.raha_diary_intensity_value);
        userNote = findViewById(R.id.raha_diary_user_note);
        saveButton = findViewById(R.id.raha_diary_save_btn);
        historyButton = findViewById(R.id.raha_diary_history_btn);
        responseSection = findViewById(R.id.raha_diary_response_section);
        responseText = findViewById(R.id.raha_diary_response_text);
        scroll = findViewById(R.id.scroll);

        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar s, int p, boolean u) {
                // Progress 0 is shown as 1. For example, p=0 gives "1 / 10" and p=6 gives "6 /
                // 10".
                int v = Math.max(1, p);
                intensityValue.setText(v + " / 10");
            }
            @Override public void onStartTrackingTouch(SeekBar s) {}
            @Override public void onStopTrackingTouch(SeekBar s) {}
        });

        emotionsGrid.setOnItemClickListener(new EmotionItemClickListener(this));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { submitDiary(); }
        });

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(RahaDiaryActivity.this, RahaDiaryHistoryActivity.class));
            }
        });

        // The load starts only after every view and listener is wired, because its completion sets
        // the grid adapter.
        loadEmotions();
    }

    @Override
    public boolean onSupportNavigateUp() { finish(); return true; }

    /** يطلب الرد من الخادم؛ وإذا اعتبر فلتر السلامة النص مقلقاً يُعرض الحوار أولاً. */
    private void submitDiary() {
        if (selectedEmotion == null) {
            Toast.makeText(this, "اختر شعوراً أولاً", Toast.LENGTH_SHORT).show();
            return;
        }

        // Uses the same floor of 1 as the label, so the value sent and saved matches what the user
        // sees.
        final int intensity = Math.max(1, intensitySeekBar.getProgress());
        final String text = userNote.getText() == null ? "" : userNote.getText().toString();

        // فلتر السلامة المحلي: إذا كان النص مقلقاً يظهر الحوار أولاً، ثم يُطلب الرد.
        if (!TextUtils.isEmpty(text) && TextSafetyChecker.isFlagged(getApplicationContext(), text)) {
            // Only onContinue sends the request, with fromAd true, which later prefixes the shown
            // text. onShown and onDismissed start nothing.
            AdGate.show(this, "diary", new AdGate.AdGateListener() {
                @Override public void onShown() {}
                @Override public void onDismissed() {}
                @Override public void onContinue() {
                    fetchResponse(intensity, text, true);
                }
            });
            // Returning here keeps the unflagged path from sending a second request.
            return;
        }

        fetchResponse(intensity, text, false);
    }

    /* ===================== DATA LAYER ===================== */

    private void loadEmotions() {
        new EmotionsLoadTask().execute(baseUrl + "/get_emotions.php");
    }

    /**
     * Only the emotion key and intensity go into the query. The note is never sent and is only
     * stored locally with the reply.
     */
    private void fetchResponse(int intensity, String text, boolean fromAd) {
        try {
            // The key is URL-encoded as UTF-8 because it is placed in the query string, while the
            // int intensity is appended as is.
            String emotionEnc = URLEncoder.encode(selectedEmotion.getKey(), "UTF-8");
            String url = baseUrl + "/get_diary_response.php"
                    + "?emotion=" + emotionEnc
                    + "&intensity=" + intensity;
            new DiaryResponseTask(intensity, text, fromAd).execute(url);
        } catch (Exception e) {
            // Covers the UnsupportedEncodingException from URLEncoder and any failure starting the
            // task.
            Toast.makeText(this, "خطأ في الاتصال، حاول مرة أخرى", Toast.LENGTH_SHORT).show();
        }
    }

    /** يجلب الرد من الخادم ويعرضه ثم يحفظ السجل محلياً. */
    private class DiaryResponseTask extends AsyncTask<String, Void, String> {
        /**
         * Captured when the request starts, so the values saved later are the ones submitted.
         */
        private final int intensity;
        private final String text;
        private final boolean fromAd;
        DiaryResponseTask(int intensity, String text, boolean fromAd) {
            this.intensity = intensity;
            this.text = text;
            this.fromAd = fromAd;
        }
        @Override protected String doInBackground(String... u) {
            // Any network or read error becomes null, which onPostExecute treats as a failed
            // fetch.
            try { return JsonUtils.getJSONString(u[0]); }
            catch (Exception e) { return null; }
        }
        @Override protected void onPostExecute(String json) {
            // The literal text "null" counts as failure, just like an empty body.
            if (TextUtils.isEmpty(json) || "null".equals(json)) {
                Toast.makeText(RahaDiaryActivity.this, "تعذّر جلب الرد، حاول مرة أخرى", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject o = new JSONObject(json);
                // A missing status defaults to "error", so only an explicit "success" proceeds.
                if (!"success".equals(o.optString("status", "error"))) {
                    Toast.makeText(RahaDiaryActivity.this, "تعذّر جلب الرد، حاول مرة أخرى", Toast.LENGTH_SHORT).show();
                    return;
                }
                DiaryResponse r = ResponseParser.parseDiaryResponse(o);
                // A null parse result ends silently, with no toast and nothing saved.
                if (r == null) return;

                String plain = r.getText();
                if (fromAd) plain = "💜 سلامتك تهمّنا.\n\n" + plain;
                // The doctor note is appended only when the flag is set and the note is non-empty.
                if (r.hasDoctorNote() && !TextUtils.isEmpty(r.getDoctorNote())) {
                    plain = plain + "\n\n\uD83D\uDC68\u200D\u2695\uFE0F " + r.getDoctorNote();
                }
                responseText.setText(plain);
                responseSection.setVisibility(View.VISIBLE);

                DiaryEntry entry = new DiaryEntry();
                entry.setEmotionKey(selectedEmotion.getKey());
                entry.setEmotionIcon(selectedEmotion.getIcon());
                entry.setEmotionName(selectedEmotion.getName());
                entry.setIntensity(intensity);
                entry.setBadge(r.getBadge());
                entry.setUserNote(text);
                // The composed text, including any prefix and doctor note, is stored so the
                // history shows exactly what was displayed.
                entry.setResponseText(plain);
                entry.setTimestamp(System.currentTimeMillis());
                diaryDatabase.insertEntry(entry);

                Toast.makeText(RahaDiaryActivity.this, "تم حفظ شعورك محلياً 💜", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                // An exception after setText leaves the reply on screen without a saved entry.
                Toast.makeText(RahaDiaryActivity.this, "تعذّر معالجة الرد", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** يحمّل قائمة الشعور من الخادم. */
    private class EmotionsLoadTask extends AsyncTask<String, Void, String> {
        @Override protected String doInBackground(String... u) {
            try { return JsonUtils.getJSONString(u[0]); }
            catch (Exception e) { return null; }
        }
        @Override protected void onPostExecute(String json) {
            // On failure nothing happens, so the grid stays empty and the adapter stays null,
            // which makes taps no-ops.
            if (TextUtils.isEmpty(json) || "null".equals(json)) return;
            try {
                JSONObject o = new JSONObject(json);
                List<Emotion> list = ResponseParser.parseEmotions(o.optJSONArray("emotions"));
                // Refilling the shared list in place keeps the adapter and the activity pointing
                // at one list.
                emotions.clear();
                emotions.addAll(list);
                emotionAdapter = new EmotionsGridAdapter(RahaDiaryActivity.this, emotions);
                emotionsGrid.setAdapter(emotionAdapter);
            } catch (Exception e) {
                // تجاهل الخطأ
            }
        }
    }
}
