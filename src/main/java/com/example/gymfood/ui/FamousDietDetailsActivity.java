/*
 * Shows one named diet fetched from a server: onCreate reads the diet id, title and server address
 * from the launching intent, binds every view, then calls loadDiet. loadDiet builds the query URL
 * and starts DietLoadTask, which downloads the JSON off the main thread and fills the screen in
 * onPostExecute. Text fields are set directly, while list sections go through populateFoodList and
 * recipes through populateRecipes, both building rows in code. A loading panel is shown while the
 * request runs, and the content panel becomes visible only after every section has been filled.
 */
package com.example.gymfood.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.ImageUtils;
import com.example.util.JsonUtils;
import com.galrino.cimodrama.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FamousDietDetailsActivity — شاشة تفاصيل الحمية كاملة مع قسم الوصفات.
 * يُستلزم بإرسال: diet_id (int), diet_name (String), BASE_URL (String)
 */
public class FamousDietDetailsActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by all instances and overwritten by each onCreate; loadDiet reads it
     * to build the request URL.
     */
    public static String baseUrl = "";

    /**
     * Falls back to 0 when the intent carries no diet_id extra, and is then sent as id=0.
     */
    private int dietId;
    private String dietName;
    private AlertHelper alertDialogManager;
    GoogleAdsHelper helper;

    // Hero
    private ImageView heroImage;
    private TextView nameView;
    private TextView shortDescView;

    // Chips
    private TextView difficultyView;
    private TextView weightLossView;
    private TextView durationView;

    // Macros
    private TextView fatView, proteinView, carbsView;

    // Sections
    private TextView whatIsItView;
    private TextView howItWorksView;
    private LinearLayout allowedLayout;
    private LinearLayout forbiddenLayout;
    private LinearLayout sampleDayLayout;
    private LinearLayout benefitsLayout;
    private LinearLayout drawbacksLayout;
    private LinearLayout tipsLayout;
    private LinearLayout warningsLayout;
    private LinearLayout bestForLayout;
    private LinearLayout notForLayout;

    // Recipes
    private LinearLayout recipesLayout;

    /**
     * Shown by onPreExecute and hidden again as soon as any answer arrives, whether or not it
     * parsed.
     */
    private LinearLayout loadingLayout;
    /**
     * Stays GONE on every failure path, so the user sees only the alert and never a half-filled
     * screen.
     */
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famous_diet_details);

        alertDialogManager = new AlertHelper();

        dietId = getIntent().getIntExtra("diet_id", 0);
        dietName = getIntent().getStringExtra("diet_name");
        baseUrl = getIntent().getStringExtra("BASE_URL");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Uses the name passed in the intent, so the title appears before the network answer
            // arrives.
            getSupportActionBar().setTitle(dietName);
            // Shows the up arrow whose android.R.id.home click onOptionsItemSelected turns into a
            // back press.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        helper = new GoogleAdsHelper();

        heroImage = findViewById(R.id.img_hero);
        nameView = findViewById(R.id.tv_name);
        shortDescView = findViewById(R.id.tv_short_desc);
        difficultyView = findViewById(R.id.tv_difficulty);
        weightLossView = findViewById(R.id.tv_weight_loss);
        durationView = findViewById(R.id.tv_duration);
        fatView = findViewById(R.id.tv_macro_fat);
        proteinView = findViewById(R.id.tv_macro_protein);
        carbsView = findViewById(R.id.tv_macro_carbs);
        whatIsItView = findViewById(R.id.tv_what_is_it);
        howItWorksView = findViewById(R.id.tv_how_it_works);
        allowedLayout = findViewById(R.id.layout_allowed);
        forbiddenLayout = findViewById(R.id.layout_forbidden);
        sampleDayLayout = findViewById(R.id.layout_sample_day);
        benefitsLayout = findViewById(R.id.layout_benefits);
        drawbacksLayout = findViewById(R.id.layout_drawbacks);
        tipsLayout = findViewById(R.id.layout_tips);
        warningsLayout = findViewById(R.id.layout_warnings);
        recipesLayout = findViewById(R.id.layout_recipes);
        bestForLayout = findViewById(R.id.layout_best_for);
        notForLayout = findViewById(R.id.layout_not_for);
        loadingLayout = findViewById(R.id.layout_loading);
        contentView = findViewById(R.id.layout_content);

        // Must run last, because the task's callbacks touch the views bound just above.
        loadDiet();
    }

    private class DietLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first parameter is read; loadDiet passes exactly one URL.
            String url = params[0];
            return JsonUtils.getJSONString(url);
        }

        @Override
        protected void onPostExecute(String json) {
            // A screen left or rotated while loading gets no views or dialog from this answer.
            if (isFinishing() || isDestroyed()) return;
            // Hidden before any checks so that neither the loading panel nor the error alert is
            // left on screen alone.
            loadingLayout.setVisibility(View.GONE);

            // An empty or null body is treated as a failed download and handled before JSON
            // parsing is tried.
            if (json == null || json.length() == 0) {
                alertDialogManager.showAlert(FamousDietDetailsActivity.this,
                        "خطأ", "فشل تحميل التفاصيل", false);
                return;
            }

            try {
                JSONObject root = new JSONObject(json);
                // The server wraps the result in a DIETS array; a missing key and an empty array
                // both count as not found.
                JSONArray dietsArray = root.optJSONArray("DIETS");

                if (dietsArray == null || dietsArray.length() == 0) {
                    alertDialogManager.showAlert(FamousDietDetailsActivity.this,
                            "غير موجود", "لم يتم العثور على الحمية", false);
                    return;
                }

                // Only the first entry is shown, even if the server returns more than one diet for
                // the id.
                JSONObject diet = dietsArray.getJSONObject(0);

                String image = diet.optString("image");
                ImageUtils.loadImageSmart(image, heroImage, R.drawable.image_vid);
                nameView.setText(diet.optString("name"));
                shortDescView.setText(diet.optString("short_description"));
                difficultyView.setText(diet.optString("difficulty"));
                weightLossView.setText(diet.optString("expected_weight_loss"));
                durationView.setText(diet.optString("duration"));

                // Macros
                JSONObject macros = diet.optJSONObject("macros");
                // When macros is absent, the three macro views keep whatever text the layout gave
                // them.
                if (macros != null) {
                    fatView.setText(macros.optString("fat"));
                    proteinView.setText(macros.optString("protein"));
                    carbsView.setText(macros.optString("carbs"));
                }

                whatIsItView.setText(diet.optString("what_is_it"));
                howItWorksView.setText(diet.optString("how_it_works"));

                // Each call passes a tint for its rows, so the same builder serves every list
                // section.
                populateFoodList(diet.optJSONArray("allowed_foods"), allowedLayout, R.color.colorSuccess);
                populateFoodList(diet.optJSONArray("forbidden_foods"), forbiddenLayout, R.color.colorDanger);
                populateFoodList(diet.optJSONArray("sample_day"), sampleDayLayout, R.color.colorInfo);
                populateFoodList(diet.optJSONArray("benefits"), benefitsLayout, R.color.colorSuccess);
                populateFoodList(diet.optJSONArray("drawbacks"), drawbacksLayout, R.color.colorWarning);
                populateFoodList(diet.optJSONArray("tips"), tipsLayout, R.color.colorInfo);
                populateFoodList(diet.optJSONArray("warnings"), warningsLayout, R.color.colorDanger);
                populateFoodList(diet.optJSONArray("best_for"), bestForLayout, R.color.colorSuccess);
                populateFoodList(diet.optJSONArray("not_for"), notForLayout, R.color.colorDanger);

                // Recipes
                populateRecipes(diet.optJSONArray("recipes"));

                // Reached only if every step above succeeded; an exception partway leaves the
                // content hidden and shows the generic error instead.
                contentView.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
                alertDialogManager.showAlert(FamousDietDetailsActivity.this,
                        "خطأ", "حدث خطأ في عرض البيانات", false);
            }
        }
    }

    /**
     * Builds one tinted TextView row per array entry inside container, or hides the whole section
     * when the array is null or empty.
     */
    private void populateFoodList(JSONArray array, LinearLayout container, int colorRes) {
        if (array == null || array.length() == 0) {
            container.setVisibility(View.GONE);
            // Also hide the section header placed just before the container
            if (container.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) container.getParent();
                int index = parent.indexOfChild(container);
                if (index > 0) {
                    View prev = parent.getChildAt(index - 1);
                    if (prev != null) prev.setVisibility(View.GONE);
                }
            }
            return;
        }

        // Clears any rows already present so that a repeated fill does not duplicate entries.
        container.removeAllViews();
        int textColor = getResources().getColor(R.color.colorTextPrimary);
        // Keeps the section colour's RGB and forces its alpha to 0x33 (51 of 255, about 20
        // percent); for example, 0xFF112233 becomes 0x33112233, a faint wash behind the primary
        // text colour.
        int itemBg = (getResources().getColor(colorRes) & 0x00FFFFFF) | 0x33000000;

        for (int i = 0; i < array.length(); i++) {
            // optString turns non-string entries into their text form, and gives an empty string
            // for a JSON null entry.
            String item = array.optString(i);
            TextView tv = new TextView(this);
            tv.setText(item);
            tv.setTextSize(14);
            tv.setTextColor(textColor);
            tv.setPadding(20, 12, 20, 12);
            tv.setGravity(Gravity.START | Gravity.END);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The bottom margin of 8 separates consecutive rows; the row fills the width and wraps
            // its text in height.
            params.setMargins(0, 0, 0, 8);
            tv.setLayoutParams(params);
            tv.setBackgroundColor(itemBg);
            container.addView(tv);
        }
    }

    /**
     * Builds one card per recipe object; unlike populateFoodList it hides only the recipes
     * container, not any header before it.
     */
    private void populateRecipes(JSONArray recipes) {
        if (recipes == null || recipes.length() == 0) {
            recipesLayout.setVisibility(View.GONE);
            return;
        }

        recipesLayout.removeAllViews();
        int textColor = getResources().getColor(R.color.colorTextPrimary);
        int secondaryColor = getResources().getColor(R.color.colorTextSecondary);
        int bgColor = getResources().getColor(R.color.colorPrimaryDark);

        for (int i = 0; i < recipes.length(); i++) {
            JSONObject recipe = recipes.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the card count can be smaller than
            // the array length.
            if (recipe == null) continue;

            // Each card is a vertical stack of a bold name line and a smaller info line on the
            // primary-dark background.
            LinearLayout recipeItem = new LinearLayout(this);
            recipeItem.setOrientation(LinearLayout.VERTICAL);
            recipeItem.setPadding(20, 16, 20, 16);
            recipeItem.setBackgroundColor(bgColor);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 10);
            recipeItem.setLayoutParams(params);

            // Recipe name
            TextView name = new TextView(this);
            name.setText(recipe.optString("name"));
            name.setTextSize(15);
            name.setTextColor(textColor);
            name.setTypeface(null, android.graphics.Typeface.BOLD);
            recipeItem.addView(name);

            // Calories & time
            TextView info = new TextView(this);
            // optInt yields 0 when calories is missing or not numeric, so such a recipe shows 0
            // rather than failing.
            info.setText("\ud83d\udd25 " + recipe.optInt("calories") + " سعرة  \u2022  \u23f1\ufe0f " + recipe.optString("time"));
            info.setTextSize(13);
            info.setTextColor(secondaryColor);
            recipeItem.addView(info);

            recipesLayout.addView(recipeItem);
        }
    }

    private void loadDiet() {
        // With no network, no task is started, so the loading panel never appears and the screen
        // keeps its layout defaults behind the alert.
        if (JsonUtils.isNetworkAvailable(this)) {
            // The id is appended as a query parameter; for dietId 7 the URL ends with the
            // GYM_FAMOUS_DIETS path followed by ?id=7.
            String url = baseUrl + Constant.GYM_FAMOUS_DIETS + "?id=" + dietId;
            new DietLoadTask().execute(url);
        } else {
            alertDialogManager.showAlert(this, "لا يوجد اتصال",
                    "تأكد من الإنترنت", false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's up arrow is handled here; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
