/*
 * Shows one food item from values passed as intent extras, with a banner ad and a back button in
 * the toolbar. onCreate reads every extra into fields and sets up the toolbar and ads; then
 * initViews finds the views and bindFoodData fills them, so initViews must run first. Empty
 * optional values either hide their section or show a placeholder, and the category code is turned
 * into a labelled Arabic name. No network request for the food data is made here.
 */
package com.example.gymfood.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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

public class FoodDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ImageView imageView;
    private TextView nameView, nameEnView, categoryView, caloriesView, proteinView, carbsView,
            fatView, fiberView, descriptionView, benefitsView, bestTimeView,
            suitableForView, warningsView;

    private LinearLayout warningsLayout, descriptionLayout;

    private String title;
    private String section;
    private GoogleAdsHelper adsManager;


    // بيانات الطعام
    private int foodId;
    private String name, nameEn, image, category, calories, protein, carbs, fat,
            fiber, description, benefits, bestTime, suitableFor, warnings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_details);
        Main0Activity.backState = "no";
        Intent intent = getIntent();
        // Receive data
        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");

        // استقبال البيانات من Intent
        foodId = intent.getIntExtra("food_id", 0);
        name = intent.getStringExtra("name");
        nameEn = intent.getStringExtra("name_en");
        image = intent.getStringExtra("image");
        category = intent.getStringExtra("category");
        calories = intent.getStringExtra("calories");
        protein = intent.getStringExtra("protein");
        carbs = intent.getStringExtra("carbs");
        fat = intent.getStringExtra("fat");
        fiber = intent.getStringExtra("fiber");
        description = intent.getStringExtra("description");
        benefits = intent.getStringExtra("benefits");
        bestTime = intent.getStringExtra("best_time");
        suitableFor = intent.getStringExtra("suitable_for");
        warnings = intent.getStringExtra("warnings");

       // جلب الـ title من الـ intent
        String title = this.title;

        // تحديد الـ toolbar
        toolbar = findViewById(R.id.toolbar);

        // تعيين العنوان
        toolbar.setTitle(title != null ? title : "تفاصيل الطعام");

        // جعل الـ toolbar يمارس كـ ActionBar
        setSupportActionBar(toolbar);

        // تفعيل زر الرجوع
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Setup Ads
        adsManager = new GoogleAdsHelper();
        // Any exception from ad setup is swallowed, so the views are still found and bound
        // afterwards.
        try {
            RelativeLayout admobLay = findViewById(R.id.admob_layout);
            adsManager.loadBanner(this, admobLay);
            adsManager.getAdddsInShow(this);
        } catch (Exception e) {
        }


        // ربط الـ Views
        initViews();

        // عرض البيانات
        bindFoodData();
    }


    /**
     * Looks up every view field; bindFoodData dereferences them, so this must run before it.
     */
    private void initViews() {
        imageView = findViewById(R.id.img_food);
        nameView = findViewById(R.id.tv_food_name);
        nameEnView = findViewById(R.id.tv_food_name_en);
        categoryView = findViewById(R.id.tv_food_category);
        caloriesView = findViewById(R.id.tv_food_calories);
        proteinView = findViewById(R.id.tv_food_protein);
        carbsView = findViewById(R.id.tv_food_carbs);
        fatView = findViewById(R.id.tv_food_fat);
        fiberView = findViewById(R.id.tv_food_fiber);
        descriptionView = findViewById(R.id.tv_food_description);
        benefitsView = findViewById(R.id.tv_food_benefits);
        bestTimeView = findViewById(R.id.tv_food_best_time);
        suitableForView = findViewById(R.id.tv_food_suitable_for);
        warningsView = findViewById(R.id.tv_food_warnings);

        warningsLayout = findViewById(R.id.layout_warnings);
        descriptionLayout = findViewById(R.id.layout_description);
    }

    /**
     * Fills the views from the fields read in onCreate and, for each optional value, picks
     * visibility or a placeholder.
     */
    private void bindFoodData() {
        // فتح الصورة
        ImageUtils.loadImageSmart(image, imageView, R.drawable.top_background);

        // الاسم
        nameView.setText(name);

        // الاسم الإنجليزي
        if (nameEn != null && !nameEn.isEmpty()) {
            nameEnView.setText(nameEn);
            nameEnView.setVisibility(View.VISIBLE);
        } else {
            nameEnView.setVisibility(View.GONE);
        }

        // الفئة
        String categoryName = "";

        // A null category becomes "" because switching on a null String throws
        // NullPointerException; both "" and unknown codes fall to the general label.
        String cat = category != null ? category : "";

        switch (cat) {
            case "carbs":
                categoryName = "🍞 كاربوهيدرات";
                break;
            case "protein":
                categoryName = "🥩 بروتين";
                break;
            case "vegetables":
                categoryName = "🥦 خضروات";
                break;
            case "fruits":
                categoryName = "🍎 فواكه";
                break;
            case "fats":
                categoryName = "🥑 دهون صحية";
                break;
            case "dairy":
                categoryName = "🥛 ألبان";
                break;
            case "supplements":
                categoryName = "💊 مكملات";
                break;
            default:
                categoryName = "🍽️ عام";
        }

        categoryView.setText(categoryName);

        // القيم الغذائية
        caloriesView.setText(calories);
        proteinView.setText(protein);
        carbsView.setText(carbs);
        fatView.setText(fat);
        // A missing fiber value shows "0 غ"; the other nutrition values are set exactly as
        // received.
        fiberView.setText(fiber != null && !fiber.isEmpty() ? fiber : "0 غ");

        // الوصف
        if (description != null && !description.isEmpty()) {
            descriptionView.setText(description);
            descriptionLayout.setVisibility(View.VISIBLE);
        } else {
            descriptionLayout.setVisibility(View.GONE);
        }

        // معلومات إضافية
        benefitsView.setText(benefits != null && !benefits.isEmpty() ? benefits : "-");
        bestTimeView.setText(bestTime != null && !bestTime.isEmpty() ? bestTime : "-");

        // مناسب لـ (Suitable For)
        if (suitableFor != null && !suitableFor.isEmpty()) {
            // Known goal codes become labelled names and commas become separators, so
            // "bulking,cutting" reads as "💪 التضخيم | 🔥 التنشيف". Any other text passes through
            // unchanged, and an empty value shows the word for everyone instead.
            String formatted = suitableFor
                    .replace("bulking", "💪 التضخيم")
                    .replace("cutting", "🔥 التنشيف")
                    .replace("maintenance", "⚖️ المحافظة")
                    .replace(",", " | ");
            suitableForView.setText(formatted);
        } else {
            suitableForView.setText("الجميع");
        }

        // التحذيرات
        if (warnings != null && !warnings.isEmpty()) {
            warningsView.setText(warnings);
            warningsLayout.setVisibility(View.VISIBLE);
        } else {
            warningsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native ads held by this screen's helper; the null check covers an onCreate
        // that stopped before creating it.
        if (adsManager != null) {
            adsManager.destroyListNativeAds();
        }
    }
}
