/*
 * Lets the user tick health conditions from a list chosen by the gender stored in CalculatorPrefs,
 * and saves the ticked keys through HealthConditionsStore. onCreate loads the saved keys into
 * selectedConditions, builds one card per condition, and shows a count of the selected keys.
 * Checkbox and card taps only edit the in-memory set. The set is written back only when the save
 * button is pressed, after which the screen closes, so leaving any other way discards the changes.
 */
package com.example.gymfood.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.GoogleAdsHelper;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import fitness.CalculatorPrefs;
import health.HealthConditionsStore;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HealthConditionsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout container;
    private Button saveButton;
    private TextView summaryView;
    private GoogleAdsHelper ads;
    private String title = "";
    private String section = "";
    /**
     * Holds condition keys, not display titles; loaded keys that are not in the current gender's
     * list stay here, count in the summary and are saved back.
     */
    private Set<String> selectedConditions = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_conditions);

        Main0Activity.backState = "no";

        Intent intent = this.getIntent();
        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");

        // Missing extras fall back to a default title and the gym_food section.
        if (title == null) {
            title = "الأمراض والحالات الصحية";
        }
        if (section == null) {
            section = "gym_food";
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        ads = new GoogleAdsHelper();
        // Any failure to find the layout or to load the banner is swallowed, leaving the screen
        // without an ad.
        try {
            RelativeLayout ad_layout = (RelativeLayout) findViewById(R.id.admob_layout);
            ads.loadBanner(HealthConditionsActivity.this, ad_layout);
        } catch (Exception e) {
        }

        container = (LinearLayout) findViewById(R.id.container_conditions);
        saveButton = (Button) findViewById(R.id.btn_save_conditions);
        summaryView = (TextView) findViewById(R.id.tv_summary);

        // Copied into a new HashSet, so edits made here reach the store only through saveSelected.
        selectedConditions = new HashSet<>(HealthConditionsStore.loadSelected(this));

        // The set must be loaded before the cards are built, since each checkbox takes its initial
        // state from it.
        buildConditionList();
        updateSummary();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persists the current set and then finishes; this is the only place where changes
                // are written.
                HealthConditionsStore.saveSelected(HealthConditionsActivity.this, selectedConditions);
                Toast.makeText(HealthConditionsActivity.this,
                        "✅ تم حفظ الحالات الصحية",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void buildConditionList() {
        container.removeAllViews();
        String gender = CalculatorPrefs.getGender(this);
        List<String> conditions;
        // Only the exact value female selects the female list; null or any other value gets the
        // male list.
        if (gender != null && gender.equals("female")) {
            conditions = HealthConditionsStore.getFemaleConditions();
        } else {
            conditions = HealthConditionsStore.getMaleConditions();
        }
        for (final String conditionKey : conditions) {
            // Create card layout
            LinearLayout card = new LinearLayout(this);
            card.setOrientation(LinearLayout.HORIZONTAL);
            card.setGravity(Gravity.CENTER_VERTICAL);
            // With RTL direction the first child sits on the right, so the title is rightmost, the
            // description fills the middle through its weight of 1, and the checkbox is on the
            // left.
            card.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
            card.setBackgroundResource(R.drawable.bg_section_card);
            card.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardParams.setMargins(dpToPx(12), dpToPx(6), dpToPx(12), dpToPx(6));
            card.setLayoutParams(cardParams);

            // Title
            TextView titleView = new TextView(this);
            titleView.setText(HealthConditionsStore.getTitle(conditionKey));
            titleView.setTextSize(24);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.setMarginEnd(dpToPx(12));
            titleView.setLayoutParams(titleParams);

            // Description
            TextView descView = new TextView(this);
            descView.setText(HealthConditionsStore.getDescription(conditionKey));
            descView.setTextSize(15);
            descView.setTextColor(getResources().getColor(R.color.colorTextPrimary));
            descView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            descView.setLayoutParams(descParams);

            // Checkbox
            final CheckBox checkBox = new CheckBox(this);
            // The initial state is set before the listener is attached, so building the list does
            // not touch the set or the summary.
            checkBox.setChecked(selectedConditions.contains(conditionKey));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedConditions.add(conditionKey);
                    } else {
                        selectedConditions.remove(conditionKey);
                    }
                    updateSummary();
                }
            });

            // Add views to card
            card.addView(titleView);
            card.addView(descView);
            card.addView(checkBox);

            // Click listener for the entire card
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling the checkbox fires its listener, so a card tap updates the set and
                    // the summary the same way a checkbox tap does.
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });

            container.addView(card);
        }
    }

    private void updateSummary() {
        if (selectedConditions.isEmpty()) {
            summaryView.setText("لم يتم اختيار أي حالة صحية");
        } else {
            // Counts every key in the set, including any not shown for the current gender.
            summaryView.setText("✅ تم اختيار " + selectedConditions.size() + " حالة صحية");
        }
    }

    /**
     * Rounds dp times screen density, e.g. 10 dp at density 2.75 gives 27.5, which rounds to 28
     * pixels.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ads != null) {
            ads.destroyListNativeAds();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
