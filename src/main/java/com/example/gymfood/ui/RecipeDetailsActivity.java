/*
 * Displays one recipe whose fields all arrive as Intent extras, so the screen keeps no data source
 * of its own. onCreate copies the extras into fields and sets up the toolbar and ads. initViews
 * then looks up the views, and bindRecipe writes the fields into them, so bindRecipe depends on
 * initViews having run. Missing text falls back to a placeholder or hides its section.
 * populateList builds the ingredient, step and tip lists row by row.
 */
package com.example.gymfood.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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

import java.util.ArrayList;

public class RecipeDetailsActivity extends AppCompatActivity {

    // GoogleAdsHelper ads
    private GoogleAdsHelper ads;

    private Toolbar toolbar;
    private String title, section;

    // Intent data
    private int recipeId;
    private String recipeName, imageUrl;
    private String category, mealType, suitableFor;
    private String calories, protein, carbs, fat, fiber;
    private String prepTime, cookTime, servings, difficulty, description, warnings;
    /**
     * Each of these lists is replaced by an empty list in onCreate when its extra is absent, so
     * later code can iterate it without null checks.
     */
    private ArrayList<String> ingredients, steps, tips;

    // Views
    private ImageView recipeImage;
    private TextView recipeNameView, mealTypeView, descriptionView;
    private TextView prepTimeView, cookTimeView, servingsText, difficultyText;
    private TextView caloriesText, proteinText, carbsText, fatText;
    private LinearLayout ingredientsContainer, stepsContainer, tipsContainer;
    private LinearLayout warningsLayout;
    private TextView warningsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_details);

        Main0Activity.backState = "no";

        // ===== Read Intent =====
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        // A missing recipe_id reads as 0.
        recipeId = intent.getIntExtra("recipe_id", 0);
        recipeName = intent.getStringExtra("name");
        imageUrl = intent.getStringExtra("image");
        category = intent.getStringExtra("category");
        mealType = intent.getStringExtra("meal_type");
        suitableFor = intent.getStringExtra("suitable_for");
        calories = intent.getStringExtra("calories");
        protein = intent.getStringExtra("protein");
        carbs = intent.getStringExtra("carbs");
        fat = intent.getStringExtra("fat");
        fiber = intent.getStringExtra("fiber");
        prepTime = intent.getStringExtra("prep_time");
        cookTime = intent.getStringExtra("cook_time");
        servings = intent.getStringExtra("servings");
        difficulty = intent.getStringExtra("difficulty");
        description = intent.getStringExtra("description");
        warnings = intent.getStringExtra("warnings");

        ingredients = intent.getStringArrayListExtra("ingredients");
        steps = intent.getStringArrayListExtra("steps");
        tips = intent.getStringArrayListExtra("tips");
        // getStringArrayListExtra returns null for an absent extra. Substituting empty lists makes
        // populateList show its placeholder instead.
        if (ingredients == null) ingredients = new ArrayList<>();
        if (steps == null) steps = new ArrayList<>();
        if (tips == null) tips = new ArrayList<>();

        // ===== Toolbar =====
        toolbar = findViewById(R.id.toolbar);
        // Without a title extra, the toolbar falls back to the generic recipe-details title.
        toolbar.setTitle(title != null ? title : "تفاصيل الوصفة");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // ===== Ads =====
        ads = new GoogleAdsHelper();
        // Exceptions from ad setup are swallowed so the recipe still shows without ads.
        try {
            RelativeLayout adLayout = findViewById(R.id.admob_layout);
            ads.loadBanner(this, adLayout);
            ads.getAdddsInShow(this);
        } catch (Exception ignored) {}

        // ===== Init Views & Bind Data =====
        initViews();
        // initViews must run before bindRecipe, since binding writes into the view fields it
        // assigns.
        bindRecipe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is created before the try in onCreate, so the null check only matters if
        // onCreate stopped earlier.
        if (ads != null) ads.destroyListNativeAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // No custom back callback is registered here, so the up arrow performs the default
            // back behaviour.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ===================== INIT =====================

    private void initViews() {
        recipeImage = findViewById(R.id.img_recipe);
        recipeNameView = findViewById(R.id.tv_recipe_name);
        mealTypeView = findViewById(R.id.tv_recipe_meal_type);
        descriptionView = findViewById(R.id.tv_recipe_description);

        prepTimeView = findViewById(R.id.tv_prep_time);
        cookTimeView = findViewById(R.id.tv_cook_time);
        servingsText = findViewById(R.id.tv_servings);
        difficultyText = findViewById(R.id.tv_recipe_difficulty);

        caloriesText = findViewById(R.id.tv_recipe_calories);
        proteinText = findViewById(R.id.tv_recipe_protein);
        carbsText = findViewById(R.id.tv_recipe_carbs);
        fatText = findViewById(R.id.tv_recipe_fat);

        ingredientsContainer = findViewById(R.id.container_ingredients);
        stepsContainer = findViewById(R.id.container_steps);
        tipsContainer = findViewById(R.id.container_tips);

        warningsLayout = findViewById(R.id.layout_warnings);
        warningsText = findViewById(R.id.tv_warnings);
    }

    // ===================== BIND DATA =====================

    private void bindRecipe() {
        // Image
        ImageUtils.loadImageSmart(imageUrl, recipeImage, R.drawable.top_background);

        // Name
        recipeNameView.setText(recipeName);

        // Meal Type Badge
        String mealEmoji = "🍽️ وجبة";
        // A switch on a null String throws NullPointerException, hence the empty-string
        // substitution. Missing or unknown meal types keep the generic label.
        switch (mealType != null ? mealType : "") {
            // Keys must match exactly, case included. For example, "Lunch" would fall through and
            // keep the generic meal label.
            case "breakfast": mealEmoji = "🌅 فطور"; break;
            case "lunch": mealEmoji = "☀️ غداء"; break;
            case "dinner": mealEmoji = "🌙 عشاء"; break;
            case "snack": mealEmoji = "🍎 سناك"; break;
            case "post_workout": mealEmoji = "🏋️ بعد التمرين"; break;
            case "pre_workout": mealEmoji = "💪 قبل التمرين"; break;
            case "ramadan": mealEmoji = "🌙 رمضان"; break;
        }
        mealTypeView.setText(mealEmoji);

        // Description
        if (description != null && !description.isEmpty()) {
            descriptionView.setText(description);
            descriptionView.setVisibility(View.VISIBLE);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // Quick Info
        prepTimeView.setText(prepTime != null ? prepTime : "-");
        cookTimeView.setText(cookTime != null ? cookTime : "-");
        servingsText.setText(servings != null ? servings : "1");

        // Difficulty
        String diffStr = difficulty != null ? difficulty : "";
        // The easy label is also the starting value, so a missing or unrecognised difficulty, e.g.
        // "expert", is shown as easy.
        String diffDisplay = "🟢 سهلة";
        switch (diffStr) {
            case "easy": diffDisplay = "🟢 سهلة"; break;
            case "medium": diffDisplay = "🟡 متوسطة"; break;
            case "hard": diffDisplay = "🔴 صعبة"; break;
        }
        difficultyText.setText(diffDisplay);

        // Macros
        caloriesText.setText(calories);
        proteinText.setText(protein);
        carbsText.setText(carbs);
        fatText.setText(fat);

        // Ingredients
        populateList(ingredientsContainer, ingredients, "🛒", false);

        // Steps
        populateList(stepsContainer, steps, "📝", true);

        // Tips
        populateList(tipsContainer, tips, "💡", false);

        // Warnings
        if (warnings != null && !warnings.isEmpty()) {
            // The whole warnings layout is shown or hidden, not only its text view, and it stays
            // hidden for null or empty warnings.
            warningsText.setText(warnings);
            warningsLayout.setVisibility(View.VISIBLE);
        } else {
            warningsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a container with one row per item: an emoji bullet, or a 1-based number when numbered
     * is true. A null or empty list gets a single placeholder text instead.
     */
    private void populateList(LinearLayout container, ArrayList<String> items, String emoji, boolean numbered) {
        // Clearing first makes the method safe to call again on a container that already holds
        // rows.
        container.removeAllViews();
        if (items == null || items.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("لا يوجد");
            empty.setGravity(Gravity.START);
            empty.setPadding(16, 8, 16, 8);
            container.addView(empty);
            return;
        }

        // Items are shown in list order, one horizontal row per string.
        for (int i = 0; i < items.size(); i++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // In right-to-left direction the first child added sits at the right. The text is
            // added before the bullet, so the text fills from the right and the bullet ends up at
            // the left edge.
            row.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            rowParams.setMargins(8, 6, 8, 6);
            row.setLayoutParams(rowParams);

            TextView bullet = new TextView(this);
            // Numbered rows show i + 1, so the first step reads "1". Other lists repeat the same
            // emoji on every row.
            bullet.setText(numbered ? (i + 1) + "" : emoji);
            bullet.setTextSize(14);
            bullet.setPadding(8, 0, 8, 0);
            // Numbered bullets become fixed 28dp squares with the step background and centred
            // white text. Emoji bullets keep the default size given when they are added.
            if (numbered) {
                bullet.setBackgroundResource(R.drawable.bg_step_number);
                bullet.setTextColor(getResources().getColor(android.R.color.white));
                bullet.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams bulletParams = new LinearLayout.LayoutParams(dpToPx(28), dpToPx(28));
                bullet.setLayoutParams(bulletParams);
            }

            TextView text = new TextView(this);
            text.setText(items.get(i));
            text.setTextSize(13);
            text.setTextColor(getResources().getColor(R.color.colorTextPrimary));
            text.setGravity(Gravity.START);
            text.setPadding(12, 4, 12, 4);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f
            );
            text.setLayoutParams(textParams);

            // The order of addView decides the on-screen positions under the RTL direction set
            // above.
            row.addView(text);
            row.addView(bullet);
            container.addView(row);
        }
    }

    /**
     * Converts dp to pixels with the screen density, rounding to the nearest pixel. For example,
     * at density 2.0, 28dp becomes 56px, and at 2.625 it becomes 73.5, which rounds to 74px.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
