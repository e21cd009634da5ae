/*
 * Shows a screen of tip cards downloaded as JSON for one section. onCreate reads the title,
 * section and section type from the launching intent, filling in defaults, and builds the request
 * URL from Main0Activity.baseUrl. When the network check passes it starts TipsLoadTask; otherwise
 * it shows an alert and a tap-to-retry image. The task fetches the text off the main thread and,
 * back on the UI thread, shows the array named by the section type or, failing that, both known
 * arrays under headers. addHeader and addTips both append to the same vertical container, so items
 * appear in the order they are added.
 */
package com.example.gymfood.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AlertHelper;
import com.example.util.GoogleAdsHelper;
import com.example.util.ImageUtils;
import com.example.util.JsonUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout tipsContainer;
    private ProgressBar progressBar;
    private ImageView noNetImage;
    private AlertHelper dialogManager;
    /**
     * Held so onDestroy can cancel it. It is replaced with a fresh instance on each retry, because
     * an AsyncTask instance can be executed only once.
     */
    private TipsLoadTask loadTask;
    private GoogleAdsHelper ads;

    private String title = "";
    private String section = "";
    private String sectionType = "";

    /**
     * Holds Main0Activity.baseUrl followed by the section name; the endpoint path is appended to
     * it for every request.
     */
    private String baseUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);

        Main0Activity.backState = "no";
        dialogManager = new AlertHelper();

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        sectionType = intent.getStringExtra("section_type");
        // These defaults keep all three fields non-null, which the equals calls on sectionType
        // below rely on.
        if (title == null) title = "النصائح";
        if (section == null) section = "gym_food";
        if (sectionType == null) sectionType = "tips";

        baseUrl = Main0Activity.baseUrl + section;

        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Ads
        ads = new GoogleAdsHelper();
        // Any banner failure is caught and ignored, so a missing ad layout or ad error does not
        // stop the rest of the screen from being set up.
        try {
            RelativeLayout adLayout = findViewById(R.id.admob_layout);
            ads.loadBanner(this, adLayout);
        } catch (Exception e) {
        }

        tipsContainer = findViewById(R.id.container_tips);
        progressBar = findViewById(R.id.progressBar1);
        noNetImage = findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);

        loadTask = new TipsLoadTask();
        if (JsonUtils.isNetworkAvailable(this)) {
            String endpoint = "/shared/get_ramadan_sleep.php";
            String jsonUrl = baseUrl + endpoint;
            // For example, with section "gym_food" and type "sleep" the URL becomes
            // Main0Activity.baseUrl + "gym_food/shared/get_ramadan_sleep.php?type=sleep". Any
            // other type, including the default "tips", sends no type parameter.
            if (sectionType.equals("ramadan")) {
                jsonUrl += "?type=ramadan";
            } else if (sectionType.equals("sleep")) {
                jsonUrl += "?type=sleep";
            }
            loadTask.execute(jsonUrl);
        } else {
            try {
                dialogManager.showAlert(TipsActivity.this, "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت", Boolean.FALSE);
                // The image doubles as a retry button; a tap does nothing until the network check
                // passes.
                noNetImage.setVisibility(View.VISIBLE);
                noNetImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (JsonUtils.isNetworkAvailable(TipsActivity.this)) {
                            noNetImage.setVisibility(View.GONE);
                            // A new instance is made on each tap because an AsyncTask can be
                            // executed only once, so reusing one task across repeated taps would
                            // throw.
                            loadTask = new TipsLoadTask();
                            String endpoint = "/shared/get_ramadan_sleep.php";
                            String jsonUrl = baseUrl + endpoint;
                            if (sectionType.equals("ramadan")) {
                                jsonUrl += "?type=ramadan";
                            } else if (sectionType.equals("sleep")) {
                                jsonUrl += "?type=sleep";
                            }
                            loadTask.execute(jsonUrl);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class TipsLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown and the container hidden until a response arrives.
            progressBar.setVisibility(View.VISIBLE);
            tipsContainer.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... jurl) {
            // Runs on a background thread, and only the first URL argument is used.
            return JsonUtils.getJSONString(jurl[0]);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);

            // The literal text "null" is treated the same as an empty response. In all three cases
            // the alert is shown and parsing is skipped, leaving the views as onPreExecute set
            // them.
            if (jsonString == null || jsonString.isEmpty() || jsonString.equals("null")) {
                try {
                    dialogManager.showAlert(TipsActivity.this, "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى", Boolean.FALSE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            progressBar.setVisibility(View.INVISIBLE);
            // This is reached only with a non-empty response; the container is shown before
            // parsing, even if the JSON then fails to parse.
            tipsContainer.setVisibility(View.VISIBLE);

            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                String arrayKey = "";
                // Only the "ramadan" and "sleep" types map to a key. For any other type arrayKey
                // stays empty and the else branch runs.
                if (sectionType.equals("ramadan")) {
                    arrayKey = "RAMADAN_TIPS";
                } else if (sectionType.equals("sleep")) {
                    arrayKey = "SLEEP_TIPS";
                }

                // When the chosen key is present, its array is shown without a header. Otherwise
                // each of the two known arrays found in the object is shown under its own header,
                // ramadan first.
                if (!arrayKey.isEmpty() && jsonObject.has(arrayKey)) {
                    JSONArray tipsArray = jsonObject.getJSONArray(arrayKey);
                    addTips(tipsArray);
                } else {
                    if (jsonObject.has("RAMADAN_TIPS")) {
                        addHeader("🌙 نصائح رمضان");
                        addTips(jsonObject.getJSONArray("RAMADAN_TIPS"));
                    }
                    if (jsonObject.has("SLEEP_TIPS")) {
                        addHeader("😴 نصائح النوم");
                        addTips(jsonObject.getJSONArray("SLEEP_TIPS"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a bold, full-width text label and appends it to the tips container.
     */
    private void addHeader(String text) {
        TextView header = new TextView(this);
        header.setText(text);
        header.setTextSize(18);
        header.setTypeface(null, Typeface.BOLD);
        header.setTextColor(getResources().getColor(R.color.color_brigh2));
        header.setGravity(Gravity.START);
        header.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(8));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(params);
        tipsContainer.addView(header);
    }

    /**
     * Appends one card per element. Each element must be an object, otherwise getJSONObject throws
     * and the remaining elements are not shown.
     */
    private void addTips(JSONArray tipsArray) throws JSONException {
        for (int i = 0; i < tipsArray.length(); i++) {
            JSONObject tipObj = tipsArray.getJSONObject(i);

            // Inflate card layout
            View cardView = LayoutInflater.from(this).inflate(R.layout.tip_card_item, tipsContainer, false);

            ImageView imgTip = cardView.findViewById(R.id.img_tip);
            TextView tvTitle = cardView.findViewById(R.id.tv_tip_title);
            TextView tvContent = cardView.findViewById(R.id.tv_tip_content);
            LinearLayout tipsInnerContainer = cardView.findViewById(R.id.container_tips_inner);
            LinearLayout warningsLayout = cardView.findViewById(R.id.layout_tip_warnings);
            LinearLayout warningsContainer = cardView.findViewById(R.id.container_tip_warnings);

            // Load image
            String imageUrl = tipObj.optString("image", "");
            ImageUtils.loadImageSmart(imageUrl, imgTip, R.drawable.top_background);

            // Title & Content
            tvTitle.setText(tipObj.optString("title", ""));
            tvContent.setText(tipObj.optString("content", ""));

            // Tips array
            JSONArray tips = tipObj.optJSONArray("tips");
            if (tips != null && tips.length() > 0) {
                // Each entry becomes a full-width TextView in the card's inner container, in array
                // order.
                for (int j = 0; j < tips.length(); j++) {
                    TextView tipItem = new TextView(this);
                    tipItem.setText(tips.getString(j));
                    tipItem.setTextSize(13);
                    tipItem.setTextColor(getResources().getColor(R.color.colorTextPrimary));
                    tipItem.setGravity(Gravity.START);
                    tipItem.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    tipItem.setLayoutParams(params);
                    tipsInnerContainer.addView(tipItem);
                }
            }

            // Warnings
            JSONArray warnings = tipObj.optJSONArray("warnings");
            // The warnings section is shown only when at least one warning exists, and is hidden
            // when the array is absent or empty.
            if (warnings != null && warnings.length() > 0) {
                warningsLayout.setVisibility(View.VISIBLE);
                for (int j = 0; j < warnings.length(); j++) {
                    TextView warnItem = new TextView(this);
                    // Each warning line is prefixed with a warning-sign symbol and a space.
                    warnItem.setText("\u26a0\ufe0f " + warnings.getString(j));
                    warnItem.setTextSize(12);
                    warnItem.setTextColor(getResources().getColor(R.color.colorDanger));
                    warnItem.setGravity(Gravity.START);
                    warnItem.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    warnItem.setLayoutParams(params);
                    warningsContainer.addView(warnItem);
                }
            } else {
                warningsLayout.setVisibility(View.GONE);
            }

            tipsContainer.addView(cardView);
        }
    }

    /**
     * Converts density-independent pixels to pixels using the screen density, rounded. For
     * example, 16 dp at density 2.0 gives 32 px, and 8 dp at density 1.5 gives 12 px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the running fetch. A cancelled task calls onCancelled instead
        // of onPostExecute, so parsing does not touch the views of a destroyed activity.
        if (loadTask != null) loadTask.cancel(true);
        if (ads != null) ads.destroyListNativeAds();
    }
}
