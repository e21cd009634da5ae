/*
 * Shows the outcome of a personality compass: a dominant-axis card, one percentage bar per axis, a
 * detail card per axis, and buttons to name, share, retake or close. onCreate reads the intent
 * extras and picks a load path. The fresh path uses the compass definition cached in
 * RahaCompassIntroActivity.compass plus the latest database entry. The archive path uses that
 * cache or downloads the definition, then loads the entry for resultId on a background task. Each
 * path calls renderAll only after both compassResult and recordData are set, or else finishes the
 * activity with a toast; sharing and naming later reuse those same two objects and subjectName.
 */
package com.example.raha.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import model.CompassResult;
import model.CompassResultEntry;
import helper.CompassParser;
import helper.NameDialog;
import helper.ResultDatabase;
import helper.ScoreUtils;
import helper.ShareHelper;
import helper.ShareImageBuilder;
import helper.ShareImageBuilder.ShareModel;
import helper.ShareImageBuilder.ShareModel.CompassPayloadAxis;

public class RahaCompassResultActivity extends AppCompatActivity {
    /**
     * Created in onCreate and used only to show an ad when the screen opens.
     */
    GoogleAdsHelper ads;

    /**
     * Server root plus the section path from the intent, e.g. Main0Activity.baseUrl + "/raha"; the
     * archive download appends /get_compass.php to it.
     */
    private String baseUrl = "";
    /**
     * Database row id from the compass_result_id extra, -1 when absent; loadArchived, loadFresh
     * and saveName all treat any value of 0 or less as having no stored row.
     */
    private long resultId = -1;
    /**
     * "archive" selects the saved-result title and load path; any other value, or a missing extra,
     * behaves as "fresh".
     */
    private String viewMode = "fresh";

    /**
     * Axis definitions, per-level texts and disclaimer; the same object is kept in the static
     * RahaCompassIntroActivity.compass so later opens can skip the download.
     */
    private CompassResult compassResult;
    /**
     * Per-axis scores and levels plus the dominant axis key for one stored result; every renderer
     * reads it together with compassResult, matched by axis key.
     */
    private CompassResultEntry recordData;
    /**
     * Optional display name; null or empty hides the name row and drops the name line from the
     * share text. It can be assigned on a background thread in loadRecord.
     */
    private String subjectName;

    /**
     * Looked up once in onCreate; several render methods skip their work when their view is null,
     * so a layout lacking one of these still renders the rest.
     */
    private TextView dominantIconView, dominantLabelView, dominantSummaryView;
    private TextView subjectNameView;
    private LinearLayout chartContainer;
    private LinearLayout axesDetailsContainer;

    private TextView disclaimerView;
    private Button saveNameButton, shareButton, retakeButton, doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_raha_compass_result);
        ads = new GoogleAdsHelper();

        // Ad errors are swallowed so a failed ad never stops the result screen from loading.
        try {
            ads.getAdddsInShow(this);
        } catch (Exception ignored) {
        }

        // Missing section falls back to /raha; the empty view_mode likewise falls back to "fresh",
        // and resultId to -1 so the load methods can detect a missing id.
        String section = getIntent().getStringExtra("section");
        if (TextUtils.isEmpty(section)) section = "/raha";
        baseUrl = Main0Activity.baseUrl + section;
        viewMode = getIntent().getStringExtra("view_mode");
        if (TextUtils.isEmpty(viewMode)) viewMode = "fresh";
        resultId = getIntent().getLongExtra("compass_result_id", -1);

        Toolbar toolbar = findViewById(R.id.raha_compass_result_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        dominantIconView = findViewById(R.id.raha_compass_dominant_icon);
        dominantLabelView = findViewById(R.id.raha_compass_dominant_label);
        dominantSummaryView = findViewById(R.id.raha_compass_dominant_summary);
        subjectNameView = findViewById(R.id.raha_compass_subject_name);
        chartContainer = findViewById(R.id.raha_compass_chart_container);
        axesDetailsContainer = findViewById(R.id.raha_compass_axes_details_container);
        disclaimerView = findViewById(R.id.raha_compass_disclaimer);
        saveNameButton = findViewById(R.id.raha_compass_btn_save_name);
        shareButton = findViewById(R.id.raha_compass_btn_share);
        retakeButton = findViewById(R.id.raha_compass_btn_retake);
        doneButton = findViewById(R.id.raha_compass_btn_done);

        // Loading starts before the click listeners are attached; the fresh path renders
        // synchronously inside loadFresh, while the archive path renders later on the main thread
        // once its background tasks finish.
        if ("archive".equals(viewMode)) {
            toolbar.setTitle("🧭  بوصلة محفوظة");
            loadArchived();
        } else {
            toolbar.setTitle("بوصلتك الشخصية");
            loadFresh();
        }

        // Each button is optional in the layout, hence the null check before wiring its listener.
        if (saveNameButton != null)
            saveNameButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showNameDialog();
                }
            });
        if (shareButton != null)
            shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    shareImage();
                }
            });
        // Retake always starts the runner with the /raha section, not the section this screen
        // received, and finishes this screen so Back does not return to the old result.
        if (retakeButton != null)
            retakeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(RahaCompassResultActivity.this, RahaCompassRunnerActivity.class);
                    i.putExtra("section", "/raha");
                    startActivity(i);
                    finish();
                }
            });
        if (doneButton != null)
            doneButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

    }

    /**
     * Toolbar up arrow just closes this screen, the same as the done button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Converts dp to pixels with the screen density, rounded: at density 2.75, dp(20) =
     * round(55.0) = 55 px and dp(5) = round(13.75) = 14 px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Order matters: a missing id ends the screen first; a cached compass definition then avoids
     * the network entirely; only without a cache is connectivity required and CompassFetchTask
     * started, which itself continues into loadRecord.
     */
    private void loadArchived() {
        if (resultId <= 0) {
            Toast.makeText(this, "تعذّر تحميل النتيجة", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (RahaCompassIntroActivity.compass != null) {
            compassResult = RahaCompassIntroActivity.compass;
            loadRecord();
            return;
        }
        if (!JsonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "يحتاج اتصال بالإنترنت لتحميل تفاصيل البوصلة", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        new CompassFetchTask().execute();
    }

    /**
     * Synchronous path for a result just produced: compassResult comes only from the static cache,
     * the record is the latest database entry, and the name is looked up by resultId. Database
     * errors are swallowed, leaving recordData null, which the check below turns into a toast and
     * finish().
     */
    private void loadFresh() {
        compassResult = RahaCompassIntroActivity.compass;
        // With no id the database is not touched, so recordData stays null and the screen closes.
        if (resultId > 0) {
            try {
                ResultDatabase db = new ResultDatabase(getApplicationContext());
                recordData = db.loadLatest();
                subjectName = db.getSubjectName(resultId);
            } catch (Exception ignored) {
            }
        }
        // renderAll dereferences both objects and expects at least one item, so any of these three
        // cases closes the screen instead.
        if (compassResult == null || recordData == null || recordData.getItems().isEmpty()) {
            Toast.makeText(this, "تعذّر عرض النتيجة", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        renderAll();
    }

    /**
     * Downloads the compass definition from baseUrl + /get_compass.php off the main thread; any
     * exception there yields null, which onPostExecute reports before finishing.
     */
    private class CompassFetchTask extends AsyncTask<Void, Void, String> {
        protected String doInBackground(Void... params) {
            try {
                return JsonUtils.getJSONString(baseUrl + "/get_compass.php");
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(String json) {
            // Treats both an empty body and the literal text "null" as a failed download.
            if (TextUtils.isEmpty(json) || "null".equals(json)) {
                Toast.makeText(RahaCompassResultActivity.this, "تعذّر تحميل تفاصيل البوصلة", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Expects a JSON object whose "compass" member holds the definition; a thrown parse
            // error or a null parser result both close the screen with a toast.
            try {
                JSONObject wrap = new JSONObject(json);
                compassResult = CompassParser.parse(wrap.optJSONObject("compass"));
                if (compassResult == null) {
                    Toast.makeText(RahaCompassResultActivity.this, "خطأ في تحليل البيانات", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // Caches the parsed definition statically so the next archive view or fresh result
                // reuses it, then chains into loading the stored entry.
                RahaCompassIntroActivity.compass = compassResult;
                loadRecord();
            } catch (Exception e) {
                Toast.makeText(RahaCompassResultActivity.this, "خطأ في البيانات", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Loads the stored entry for resultId on a background thread; subjectName is assigned there
     * too, and only when an entry exists. onPostExecute runs on the main thread, so recordData is
     * set and renderAll called only for a found, non-empty entry.
     */
    private void loadRecord() {
        new AsyncTask<Long, Void, CompassResultEntry>() {
            protected CompassResultEntry doInBackground(Long... ids) {
                try {
                    ResultDatabase db = new ResultDatabase(getApplicationContext());
                    CompassResultEntry entry = db.loadEntry(ids[0]);
                    if (entry != null) subjectName = db.getSubjectName(ids[0]);
                    return entry;
                } catch (Exception e) {
                    return null;
                }
            }

            protected void onPostExecute(CompassResultEntry entry) {
                if (entry == null || entry.getItems().isEmpty()) {
                    Toast.makeText(RahaCompassResultActivity.this, "النتيجة غير موجودة", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                recordData = entry;
                renderAll();
            }
        }.execute(resultId);
    }

    /**
     * Precondition: compassResult and recordData are both non-null, which every caller checks
     * first. Sections fill in screen order; the disclaimer keeps its layout text when the
     * definition has none.
     */
    private void renderAll() {
        renderSubjectName();
        renderDominant();
        renderChart();
        renderAxesDetails();
        if (!TextUtils.isEmpty(compassResult.getDisclaimer()) && disclaimerView != null)
            disclaimerView.setText(compassResult.getDisclaimer());
        // In archive view the retake button is relabelled as starting a new test.
        if ("archive".equals(viewMode) && retakeButton != null)
            retakeButton.setText("🔄  اختبار جديد");
    }

    /**
     * Also called after the name dialog, so it handles both showing and hiding the row.
     */
    private void renderSubjectName() {
        if (subjectNameView != null) {
            if (!TextUtils.isEmpty(subjectName)) {
                subjectNameView.setText("👤  " + subjectName);
                subjectNameView.setVisibility(View.VISIBLE);
            } else {
                subjectNameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the top card from the dominant axis and returns silently if the record has no dominant
     * key or the definition lacks that axis. The level-specific detail, when present, supplies
     * title and description; otherwise the axis label is shown and the summary keeps its layout
     * text.
     */
    private void renderDominant() {
        String dominantKey = recordData.getDominantKey();
        if (dominantKey == null) return;
        CompassResult.AxisItem axis = compassResult.findAxis(dominantKey);
        if (axis == null) return;

        String level = recordData.getLevel(dominantKey);
        CompassResult.AxisDetail detail = compassResult.findDetail(dominantKey, level);

        // An unparsable axis colour skips the whole card styling, leaving the layout's default
        // background.
        try {
            int color = Color.parseColor(axis.getColor());
            View dominantCard = findViewById(R.id.raha_compass_dominant_card);
            if (dominantCard != null) {
                GradientDrawable cardBg = new GradientDrawable();
                cardBg.setShape(GradientDrawable.RECTANGLE);
                cardBg.setCornerRadius(dp(20));
                cardBg.setColor(Color.parseColor("#1F0820"));
                cardBg.setStroke(dp(2), color);
                dominantCard.setBackground(cardBg);
            }
        } catch (Exception ignored) {
        }

        if (dominantIconView != null) dominantIconView.setText(axis.getIcon());
        if (detail != null && !TextUtils.isEmpty(detail.getTitle())) {
            dominantLabelView.setText(detail.getTitle());
        } else {
            dominantLabelView.setText(axis.getLabel());
        }
        if (detail != null && !TextUtils.isEmpty(detail.getDescription())) {
            dominantSummaryView.setText(detail.getDescription());
        }
    }

    /**
     * Builds one detail card per axis in definition order; axes without a level or score in the
     * record, or without a detail for that level, are skipped, so this list can be shorter than
     * the chart.
     */
    private void renderAxesDetails() {
        if (axesDetailsContainer == null) return;
        // Cleared first so re-rendering does not append duplicate cards.
        axesDetailsContainer.removeAllViews();

        List<CompassResult.AxisItem> axes = compassResult.getAxes();
        for (CompassResult.AxisItem axis : axes) {
            String level = recordData.getLevel(axis.getKey());
            Double score = recordData.getScore(axis.getKey());
            if (level == null || score == null) continue;

            CompassResult.AxisDetail detail = compassResult.findDetail(axis.getKey(), level);
            if (detail == null) continue;

            LinearLayout card = buildDominantAxisCard(axis, level, score, detail);
            axesDetailsContainer.addView(card);
        }
    }

    /**
     * Draws one labelled horizontal bar per scored axis, in definition order, using nested
     * LinearLayouts and layout weights rather than a chart view.
     */
    private void renderChart() {
        if (chartContainer == null) return;
        chartContainer.removeAllViews();

        List<CompassResult.AxisItem> axes = compassResult.getAxes();
        for (CompassResult.AxisItem axis : axes) {
            Double score = recordData.getScore(axis.getKey());
            if (score == null) continue;
            // This one percent value drives both the label text and the bar weights below.
            int percent = ScoreUtils.toPercent(score);

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            // Rows and bars are forced RTL so the fill grows from the right edge, matching the
            // right-to-left labels.
            row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.topMargin = dp(8);
            rowParams.bottomMargin = dp(8);
            row.setLayoutParams(rowParams);

            LinearLayout topRow = new LinearLayout(this);
            topRow.setOrientation(LinearLayout.HORIZONTAL);
            topRow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            topRow.setGravity(Gravity.CENTER_VERTICAL);

            TextView iconTv = new TextView(this);
            iconTv.setText(axis.getIcon());
            iconTv.setTextSize(16);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            iconParams.setMarginEnd(dp(6));
            iconTv.setLayoutParams(iconParams);

            TextView labelTv = new TextView(this);
            labelTv.setText(axis.getLabel());
            labelTv.setTextColor(getResources().getColor(R.color.color_text));
            labelTv.setTextSize(13);
            labelTv.setTypeface(null, Typeface.BOLD);
            labelTv.setGravity(Gravity.RIGHT);
            labelTv.setTextDirection(View.TEXT_DIRECTION_RTL);
            labelTv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

            TextView percentTv = new TextView(this);
            percentTv.setText(percent + "%");
            percentTv.setTextColor(getResources().getColor(R.color.color_text2));
            percentTv.setTextSize(12);
            percentTv.setGravity(Gravity.LEFT);

            topRow.addView(iconTv);
            topRow.addView(labelTv);
            topRow.addView(percentTv);

            LinearLayout barTrack = new LinearLayout(this);
            barTrack.setOrientation(LinearLayout.HORIZONTAL);
            barTrack.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            LinearLayout.LayoutParams trackParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(10));
            trackParams.topMargin = dp(4);
            barTrack.setLayoutParams(trackParams);

            // Track and fill both use dp(5) corners on a dp(10)-tall bar, which gives fully
            // rounded ends.
            android.graphics.drawable.GradientDrawable trackBg = new android.graphics.drawable.GradientDrawable();
            trackBg.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
            trackBg.setCornerRadius(dp(5));
            trackBg.setColor(Color.parseColor("#3D0E3A"));
            barTrack.setBackground(trackBg);

            // The filled part and the remainder share the track by weight (percent vs. 100 - percent)
            View fillView = new View(this);
            // Fill weight is floored at 1 so a 0% axis still shows a sliver: percent 0 gives
            // weights 1 and 100, percent 73 gives 73 and 27.
            LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, percent));
            fillView.setLayoutParams(fillParams);

            // An unparsable colour falls back to a plain colour-resource fill without rounded
            // corners.
            try {
                int color = Color.parseColor(axis.getColor());
                android.graphics.drawable.GradientDrawable fillBg = new android.graphics.drawable.GradientDrawable();
                fillBg.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
                fillBg.setCornerRadius(dp(5));
                fillBg.setColor(color);
                fillView.setBackground(fillBg);
            } catch (Exception e) {
                fillView.setBackgroundColor(getResources().getColor(R.color.color_brigh2));
            }

            View spaceView = new View(this);
            LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, Math.max(0, 100 - percent));
            spaceView.setLayoutParams(spaceParams);

            barTrack.addView(fillView);
            barTrack.addView(spaceView);

            row.addView(topRow);
            row.addView(barTrack);
            chartContainer.addView(row);
        }
    }

    /**
     * Used for every axis card in renderAxesDetails: level title and percent badge on one row, the
     * level description, then optional strengths and growth lists. detail must be non-null; the
     * caller skips axes without one.
     */
    private LinearLayout buildDominantAxisCard(CompassResult.AxisItem axis, String level, double score,
                                               CompassResult.AxisDetail detail) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.topMargin = dp(8);
        card.setLayoutParams(cardParams);
        card.setPadding(dp(14), dp(14), dp(14), dp(14));

        // A bad axis colour falls back to a drawable resource background instead of the coloured
        // border.
        try {
            int color = Color.parseColor(axis.getColor());
            android.graphics.drawable.GradientDrawable cardBg = new android.graphics.drawable.GradientDrawable();
            cardBg.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
            cardBg.setCornerRadius(dp(14));
            cardBg.setColor(Color.parseColor("#2A0830"));
            cardBg.setStroke(dp(1), color);
            card.setBackground(cardBg);
        } catch (Exception e) {
            card.setBackgroundResource(R.drawable.raha_calm_item_bg);
        }

        LinearLayout labelRow = new LinearLayout(this);
        labelRow.setOrientation(LinearLayout.HORIZONTAL);
        labelRow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        labelRow.setGravity(Gravity.CENTER_VERTICAL);

        TextView levelTitle = new TextView(this);
        levelTitle.setText(detail.getTitle());
        levelTitle.setTextColor(getResources().getColor(R.color.color_text));
        levelTitle.setTextSize(16);
        levelTitle.setTypeface(null, Typeface.BOLD);
        levelTitle.setGravity(Gravity.RIGHT);
        levelTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
        levelTitle.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        TextView scoreBadge = new TextView(this);
        scoreBadge.setText(ScoreUtils.toPercent(score) + "%");
        scoreBadge.setTextColor(Color.WHITE);
        scoreBadge.setTextSize(12);
        scoreBadge.setTypeface(null, Typeface.BOLD);
        scoreBadge.setPadding(dp(8), dp(4), dp(8), dp(4));
        // Without a parsable colour the badge gets no background of its own.
        try {
            int color = Color.parseColor(axis.getColor());
            android.graphics.drawable.GradientDrawable badgeBg = new android.graphics.drawable.GradientDrawable();
            badgeBg.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
            badgeBg.setCornerRadius(dp(8));
            badgeBg.setColor(color);
            scoreBadge.setBackground(badgeBg);
        } catch (Exception ignored) {
        }

        labelRow.addView(levelTitle);
        labelRow.addView(scoreBadge);

        TextView descTv = new TextView(this);
        descTv.setText(detail.getDescription());
        descTv.setTextColor(getResources().getColor(R.color.color_text));
        descTv.setTextSize(13);
        descTv.setGravity(Gravity.RIGHT);
        descTv.setTextDirection(View.TEXT_DIRECTION_RTL);
        descTv.setLineSpacing(dp(3), 1.0f);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = dp(10);
        descTv.setLayoutParams(descParams);

        card.addView(labelRow);
        card.addView(descTv);

        // Each list section appears only when its list has entries; empty strings inside are
        // skipped, so a list holding only empty strings still shows its heading.
        if (detail.getStrengths() != null && !detail.getStrengths().isEmpty()) {
            TextView strengthsTitle = new TextView(this);
            strengthsTitle.setText("✨  نقاط قوّتك");
            strengthsTitle.setTextColor(getResources().getColor(R.color.color_brigh2));
            strengthsTitle.setTextSize(12);
            strengthsTitle.setTypeface(null, Typeface.BOLD);
            strengthsTitle.setGravity(Gravity.RIGHT);
            strengthsTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
            LinearLayout.LayoutParams stTitleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            stTitleParams.topMargin = dp(12);
            strengthsTitle.setLayoutParams(stTitleParams);
            card.addView(strengthsTitle);

            for (String s : detail.getStrengths()) {
                if (TextUtils.isEmpty(s)) continue;
                card.addView(createBulletView("•", s, R.color.color_text));
            }
        }

        if (detail.getOpportunities() != null && !detail.getOpportunities().isEmpty()) {
            TextView oppTitle = new TextView(this);
            oppTitle.setText("🌱  مجالات يمكن تنميتها");
            oppTitle.setTextColor(getResources().getColor(R.color.color_light));
            oppTitle.setTextSize(12);
            oppTitle.setTypeface(null, Typeface.BOLD);
            oppTitle.setGravity(Gravity.RIGHT);
            oppTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
            LinearLayout.LayoutParams opTitleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            opTitleParams.topMargin = dp(12);
            oppTitle.setLayoutParams(opTitleParams);
            card.addView(oppTitle);

            for (String s : detail.getOpportunities()) {
                if (TextUtils.isEmpty(s)) continue;
                card.addView(createBulletView("•", s, R.color.color_text2));
            }
        }

        return card;
    }

    /**
     * Prefixes the text with the bullet and two spaces; side margins indent the bullet lines
     * slightly inside the card.
     */
    private TextView createBulletView(String bullet, String text, int colorRes) {
        TextView tv = new TextView(this);
        tv.setText(bullet + "  " + text);
        tv.setTextColor(getResources().getColor(colorRes));
        tv.setTextSize(13);
        tv.setGravity(Gravity.RIGHT);
        tv.setTextDirection(View.TEXT_DIRECTION_RTL);
        tv.setLineSpacing(dp(2), 1.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(4);
        params.leftMargin = dp(8);
        params.rightMargin = dp(8);
        tv.setLayoutParams(params);
        return tv;
    }

    /**
     * Collects what ShareImageBuilder draws: name, dominant axis (label replaced by the level
     * title when one exists) and every scored axis with its percent and raw colour string. Runs on
     * a background thread from shareImage and only reads fields.
     */
    private ShareModel buildShareModel() {
        ShareModel model = new ShareModel();
        model.subjectName = subjectName;
        String dominantKey = recordData.getDominantKey();
        CompassResult.AxisItem dominant = compassResult.findAxis(dominantKey);
        if (dominant != null) {
            model.dominantLabel = dominant.getLabel();
            model.dominantIcon = dominant.getIcon();
            model.dominantColor = dominant.getColor();
            String level = recordData.getLevel(dominantKey);
            CompassResult.AxisDetail detail = compassResult.findDetail(dominantKey, level);
            if (detail != null) {
                if (!TextUtils.isEmpty(detail.getTitle())) {
                    model.dominantLabel = detail.getTitle();
                }
                model.dominantSummary = detail.getDescription();
            }
        }
        // The axis list is always created, even when no axis has a score, so it is never null.
        model.axes = new ArrayList<>();
        for (CompassResult.AxisItem axis : compassResult.getAxes()) {
            Double score = recordData.getScore(axis.getKey());
            if (score == null) continue;
            CompassPayloadAxis item = new CompassPayloadAxis();
            item.label = axis.getLabel();
            item.icon = axis.getIcon();
            item.percent = ScoreUtils.toPercent(score);
            item.color = axis.getColor();
            model.axes.add(item);
        }
        return model;
    }

    /**
     * Plain-text counterpart of the image: header, divider, optional name line, dominant axis
     * label and level description, then one "label: percent%" line per scored axis; an axis whose
     * percent is 73 adds its label followed by ": 73%".
     */
    private String buildShareText() {
        StringBuilder sb = new StringBuilder();
        sb.append("🧭  بوصلة الشخصية\n");
        sb.append("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n\n");
        if (!TextUtils.isEmpty(subjectName)) {
            sb.append("لـ: ");
            sb.append(subjectName);
            sb.append("\n");
        }
        String dominantKey = recordData.getDominantKey();
        CompassResult.AxisItem dominant = compassResult.findAxis(dominantKey);
        if (dominant != null) {
            sb.append("\nالمحور المهيمن: ");
            sb.append(dominant.getLabel());
            sb.append("\n");
            String level = recordData.getLevel(dominantKey);
            CompassResult.AxisDetail detail = compassResult.findDetail(dominantKey, level);
            if (detail != null && !TextUtils.isEmpty(detail.getDescription())) {
                sb.append("\n");
                sb.append(detail.getDescription());
                sb.append("\n");
            }
        }
        sb.append("\n📊 محاور شخصيتك:\n");
        for (CompassResult.AxisItem axis : compassResult.getAxes()) {
            Double score = recordData.getScore(axis.getKey());
            if (score == null) continue;
            int percent = ScoreUtils.toPercent(score);
            sb.append("• ");
            sb.append(axis.getLabel());
            sb.append(": ");
            sb.append(percent);
            sb.append("%\n");
        }
        return sb.toString();
    }

    /**
     * Shows a progress toast, builds text and bitmap off the main thread, then hands both to
     * ShareHelper on the main thread. An exception while building leaves bitmap null, and
     * shareText too if buildShareText threw; both are passed on as they are.
     */
    private void shareImage() {
        Toast.makeText(this, "جاري تجهيز الصورة...", Toast.LENGTH_SHORT).show();
        new AsyncTask<Void, Void, Bitmap>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs in that
            // order.
            String shareText;

            protected Bitmap doInBackground(Void... params) {
                try {
                    shareText = buildShareText();
                    ShareModel model = buildShareModel();
                    return ShareImageBuilder.render(RahaCompassResultActivity.this, model);
                } catch (Exception e) {
                    return null;
                }
            }

            protected void onPostExecute(Bitmap bitmap) {
                ShareHelper.share(RahaCompassResultActivity.this, shareText, bitmap);
            }
        }.execute();
    }

    /**
     * Without a stored row only a confirmation toast is shown and the name lives just in memory.
     * Otherwise the name, possibly empty, is written to the row, and the toast distinguishes
     * saved, cleared and failed.
     */
    private void saveName() {
        if (resultId <= 0) {
            Toast.makeText(this,
                    TextUtils.isEmpty(subjectName) ? "تم" : "تم تسجيل الاسم: " + subjectName,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            boolean saved = new ResultDatabase(getApplicationContext()).updateSubjectName(resultId, subjectName);
            Toast.makeText(this,
                    saved
                            ? (TextUtils.isEmpty(subjectName) ? "تم حذف الاسم" : "تم حفظ الاسم: " + subjectName)
                            : "تعذّر الحفظ",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "خطأ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The dialog starts with the current name; on confirm the field is updated before saveName
     * reads it, then the name row is redrawn.
     */
    private void showNameDialog() {
        NameDialog.show(this, subjectName, new NameDialog.OnNameEnteredListener() {
            @Override
            public void onNameEntered(String name) {
                subjectName = name;
                saveName();
                renderSubjectName();
            }
        });
    }
}
