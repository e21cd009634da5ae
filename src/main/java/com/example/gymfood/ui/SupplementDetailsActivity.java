/*
 * Shows one supplement's details using only values packed into the launching Intent. onCreate
 * copies every extra into fields and replaces missing lists with empty ones. It then sets up the
 * toolbar and a banner ad, looks up the views in initViews, and only after that fills them in
 * populateViews. populateViews turns category, priority and evidence codes into fixed Arabic
 * labels with emoji, shows placeholder text for empty strings, and hides optional sections that
 * have nothing to show. addItemsToLayout builds one row per list entry at runtime.
 */
package com.example.gymfood.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.util.GoogleAdsHelper;
import com.example.util.ImageUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.util.ArrayList;

/**
 * SupplementDetailsActivity - شاشة عرض تفاصيل المكمل الغذائي
 */
public class SupplementDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private String title;
    private String section;
    private int supplementId;
    /**
     * Created in onCreate and kept in a field so onDestroy can call back into the same helper for
     * cleanup.
     */
    private GoogleAdsHelper adManager;

    // Views
    private ImageView imageView;
    private TextView nameText;
    private TextView nameEnText;
    private TextView categoryText;
    private TextView typeText;
    private TextView priorityText;
    private TextView evidenceText;
    private TextView descriptionText;
    private TextView howItWorksText;
    private TextView benefitsText;
    private TextView dosageText;
    private TextView bestTimeText;
    private TextView suitableForText;
    private LinearLayout sideEffectsContainer;
    private LinearLayout tipsContainer;
    private LinearLayout warningsLayout;
    private LinearLayout sideEffectsLayout;
    private TextView warningsText;

    // Data
    private String name;
    private String nameEn;
    private String category;
    private String type;
    private String priority;
    private String description;
    private String howItWorks;
    private String benefits;
    private String dosage;
    private String bestTime;
    private String warnings;
    private String suitableFor;
    private String evidenceLevel;
    private String imageUrl;
    /**
     * Never null once onCreate has run, because a missing extra is replaced by an empty list.
     */
    private ArrayList<String> sideEffects;
    private ArrayList<String> tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplement_details);
        // Writes the shared static backState field of Main0Activity every time this screen is
        // created.
        Main0Activity.backState = "no";

        // الحصول على البيانات من Intent
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        // Falls back to 0 when the launching Intent has no supplement_id extra.
        supplementId = intent.getIntExtra("supplement_id", 0);
        name = intent.getStringExtra("name");
        nameEn = intent.getStringExtra("name_en");
        category = intent.getStringExtra("category");
        type = intent.getStringExtra("type");
        priority = intent.getStringExtra("priority");
        description = intent.getStringExtra("description");
        howItWorks = intent.getStringExtra("how_it_works");
        benefits = intent.getStringExtra("benefits");
        dosage = intent.getStringExtra("dosage");
        bestTime = intent.getStringExtra("best_time");
        warnings = intent.getStringExtra("warnings");
        suitableFor = intent.getStringExtra("suitable_for");
        evidenceLevel = intent.getStringExtra("evidence_level");
        imageUrl = intent.getStringExtra("image");
        // getStringArrayListExtra returns null when the key is absent, which is why both lists are
        // replaced with empty lists just below.
        sideEffects = intent.getStringArrayListExtra("side_effects");
        tips = intent.getStringArrayListExtra("tips");

        if (sideEffects == null) sideEffects = new ArrayList<>();
        if (tips == null) tips = new ArrayList<>();

        // إعداد الـ Toolbar
        toolbar = findViewById(R.id.toolbar);
        // A missing title extra gives the fixed Arabic fallback title instead of an empty toolbar.
        toolbar.setTitle(title != null ? title : "تفاصيل المكمل");
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up-arrow settings are applied only when an
        // action bar exists. The arrow's click arrives in onOptionsItemSelected as
        // android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // تهيئة مدير الإعلانات
        adManager = new GoogleAdsHelper();
        // Any exception while finding the ad container or loading the banner is swallowed, so the
        // details still appear without an ad.
        try {
            RelativeLayout adLayout = findViewById(R.id.admob_layout);
            adManager.loadBanner(this, adLayout);
        } catch (Exception ignored) {
        }

        // تهيئة العناصر
        initViews();

        // ملء البيانات
        populateViews();
    }

    /**
     * Must run after setContentView and before populateViews. Every view field stays null until it
     * is looked up here, and populateViews dereferences them without null checks.
     */
    private void initViews() {
        imageView = findViewById(R.id.img_supplement);
        nameText = findViewById(R.id.tv_supplement_name);
        nameEnText = findViewById(R.id.tv_supplement_name_en);
        categoryText = findViewById(R.id.tv_supplement_category);
        typeText = findViewById(R.id.tv_supplement_type);
        priorityText = findViewById(R.id.tv_supplement_priority);
        evidenceText = findViewById(R.id.tv_supplement_evidence);
        descriptionText = findViewById(R.id.tv_supplement_description);
        howItWorksText = findViewById(R.id.tv_supplement_how_it_works);
        benefitsText = findViewById(R.id.tv_supplement_benefits);
        dosageText = findViewById(R.id.tv_supplement_dosage);
        bestTimeText = findViewById(R.id.tv_supplement_best_time);
        suitableForText = findViewById(R.id.tv_supplement_suitable_for);
        sideEffectsContainer = findViewById(R.id.container_side_effects);
        tipsContainer = findViewById(R.id.container_tips);
        warningsLayout = findViewById(R.id.layout_warnings);
        sideEffectsLayout = findViewById(R.id.layout_side_effects);
        warningsText = findViewById(R.id.tv_warnings);
    }

    /**
     * Fills every view from the fields read in onCreate. Each code string is mapped through a
     * switch on the value or an empty string, so a null code falls into the default branch instead
     * of throwing.
     */
    private void populateViews() {
        // تحميل الصورة باستخدام ImageUtils
        ImageUtils.loadImageSmart(imageUrl, imageView, R.drawable.top_background);

        // الاسم
        nameText.setText(name);

        // الاسم الإنجليزي
        if (nameEn != null && !nameEn.isEmpty()) {
            nameEnText.setText(nameEn);
            nameEnText.setVisibility(View.VISIBLE);
        } else {
            nameEnText.setVisibility(View.GONE);
        }

        // الفئة
        String categoryName;
        // Unknown or missing codes get the generic label. For example, a null category becomes ""
        // and shows 💊 مكمل.
        switch (category != null ? category : "") {
            case "protein": categoryName = "🥩 بروتين"; break;
            case "creatine": categoryName = "💪 كرياتين"; break;
            case "amino_acids": categoryName = "🧬 أحماض أمينية"; break;
            case "vitamins": categoryName = "💊 فيتامينات"; break;
            case "pre_workout": categoryName = "⚡ قبل التمرين"; break;
            case "fat_burner": categoryName = "🔥 حارق دهون"; break;
            case "recovery": categoryName = "🛌 تعافي"; break;
            case "omega": categoryName = "🐟 أوميغا"; break;
            default: categoryName = "💊 مكمل"; break;
        }
        categoryText.setText(categoryName);

        // النوع
        if (type != null && !type.isEmpty()) {
            // With an empty or missing type, typeText is left untouched and keeps whatever text
            // the layout gives it.
            typeText.setText("📦 " + type);
        }

        // الأولوية
        String priorityName;
        switch (priority != null ? priority : "") {
            case "essential": priorityName = "⭐⭐⭐ أساسي"; break;
            case "useful": priorityName = "⭐⭐ مفيد"; break;
            // optional shares its branch with default, so any unrecognised priority is shown as
            // optional.
            case "optional": default: priorityName = "⭐ اختياري"; break;
        }
        priorityText.setText(priorityName);

        // مستوى الإثبات العلمي
        String evidenceName;
        switch (evidenceLevel != null ? evidenceLevel : "") {
            case "strong": evidenceName = "🔬 إثبات علمي قوي"; break;
            case "moderate": evidenceName = "🔬 إثبات علمي متوسط"; break;
            case "weak": evidenceName = "🔬 إثبات علمي ضعيف"; break;
            // A missing or unrecognised evidence level still shows a moderate-style label, worded
            // differently from the explicit moderate case.
            default: evidenceName = "🔬 إثبات متوسط"; break;
        }
        evidenceText.setText(evidenceName);

        // الوصف
        descriptionText.setText(description != null && !description.isEmpty() ? description : "-");

        // آلية العمل
        howItWorksText.setText(howItWorks != null && !howItWorks.isEmpty() ? howItWorks : "-");

        // الفوائد
        benefitsText.setText(benefits != null && !benefits.isEmpty() ? benefits : "-");

        // الجرعة
        dosageText.setText(dosage != null && !dosage.isEmpty() ? dosage : "-");

        // أفضل وقت
        bestTimeText.setText(bestTime != null && !bestTime.isEmpty() ? bestTime : "-");

        // مناسب لـ
        if (suitableFor != null && !suitableFor.isEmpty()) {
            // Replaces known goal codes and turns commas into separators. For example,
            // "bulking,cutting" becomes "💪 التضخيم | 🔥 التنشيف". Unknown codes pass through
            // unchanged, and a space after a comma stays beside the bar.
            String formattedSuitable = suitableFor
                .replace("bulking", "💪 التضخيم")
                .replace("cutting", "🔥 التنشيف")
                .replace("maintenance", "⚖️ المحافظة")
                .replace(",", " | ");
            suitableForText.setText(formattedSuitable);
        } else {
            suitableForText.setText("الجميع");
        }

        // الآثار الجانبية
        if (sideEffects != null && !sideEffects.isEmpty()) {
            // The side-effects section is hidden completely when the list is empty, whereas tips
            // are always shown and fall back to a placeholder row.
            addItemsToLayout(sideEffectsContainer, sideEffects, "⚠️");
            sideEffectsLayout.setVisibility(View.VISIBLE);
        } else {
            sideEffectsLayout.setVisibility(View.GONE);
        }

        // نصائح
        addItemsToLayout(tipsContainer, tips, "💡");

        // تحذيرات
        if (warnings != null && !warnings.isEmpty()) {
            warningsText.setText(warnings);
            warningsLayout.setVisibility(View.VISIBLE);
        } else {
            warningsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds container with one horizontal row per string, each row holding the item text and
     * the given icon. An empty or null list produces a single "لا يوجد" line instead.
     */
    private void addItemsToLayout(LinearLayout container, ArrayList<String> items, String icon) {
        // Clearing first means a repeated call replaces the rows rather than appending a second
        // copy.
        container.removeAllViews();
        if (items == null || items.isEmpty()) {
            TextView emptyText = new TextView(this);
            emptyText.setText("لا يوجد");
            emptyText.setGravity(android.view.Gravity.START);
            // setPadding takes raw pixels, so this spacing does not scale with screen density,
            // unlike the sp text sizes below.
            emptyText.setPadding(16, 8, 16, 8);
            container.addView(emptyText);
            return;
        }
        for (String item : items) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
            // Forcing right-to-left makes the first child added sit at the right edge, whatever
            // the device's locale direction is.
            row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.setMargins(8, 6, 8, 6);
            row.setLayoutParams(rowParams);

            TextView iconView = new TextView(this);
            iconView.setText(icon);
            iconView.setTextSize(14);
            iconView.setPadding(8, 0, 8, 0);

            TextView itemView = new TextView(this);
            itemView.setText(item);
            itemView.setTextSize(13);
            itemView.setTextColor(getResources().getColor(R.color.colorTextPrimary));
            itemView.setGravity(android.view.Gravity.START);
            itemView.setPadding(12, 4, 12, 4);
            // A width of 0 with weight 1 lets the text take all the space the icon leaves, so long
            // entries wrap instead of pushing the icon out.
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            itemView.setLayoutParams(itemParams);
            // The text is added before the icon. Under the RTL direction, the text therefore sits
            // at the right and the icon at the far left.
            row.addView(itemView);
            row.addView(iconView);
            container.addView(row);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar's up arrow enabled in onCreate. It is routed to
        // onBackPressed so it behaves exactly like the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate failed before adManager was created.
        if (adManager != null) {
            adManager.destroyListNativeAds();
        }
    }
}
