/*
 * Loads a recipe list as JSON on a background task, keeps only enabled recipes and shows them at
 * once. It then swaps in a list with native ads mixed in if any ad loads. mixedList is the
 * adapter's backing list and the source of click positions, so it is always refilled in place. A
 * tap packs the recipe's fields into extras for RecipeDetailsActivity, the search box filters
 * through the adapter, and onDestroy cancels the task and destroys the loaded ads.
 */
package com.example.gymfood.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import adapters.MixedListAdapter;
import app.util.AlertHelper;
import listing.ListEntry;

/**
 * The recipes of the men's or women's section ({host}{section}/{men|women}/get_recipes.php, key
 * RECIPES), with native ads mixed in and a search; a tap opens RecipeDetailsActivity.
 */
public class RecipesListActivity extends AppCompatActivity {

    /**
     * These are copied as string extras; a field the recipe lacks is sent as an empty string.
     */
    private static final String[] TEXT_FIELDS = {"name", "image", "category", "meal_type", "suitable_for",
            "calories", "protein", "carbs", "fat", "fiber", "prep_time", "cook_time", "servings",
            "difficulty", "description", "warnings"};
    /**
     * These JSON arrays are sent as string lists; a missing or non-array field gives an empty
     * list, never a missing extra.
     */
    private static final String[] LIST_FIELDS = {"ingredients", "steps", "tips"};

    /**
     * Holds the enabled recipes from the last successful parse; the ad loader receives this list.
     */
    private final List<JSONObject> recipes = new ArrayList<>();
    private final List<ListEntry> mixedList = new ArrayList<>();
    /**
     * Every ad delivered is kept here, so onDestroy can destroy them even when the list was never
     * swapped.
     */
    private final List<NativeAd> nativeAds = new ArrayList<>();
    /**
     * Created by the first showRecipes call and bound to mixedList for the activity's life.
     */
    private MixedListAdapter<JSONObject> adapter;
    private ListView listView;
    private ProgressBar progressBar;
    private ImageView noNetImage;
    private RecipesTask task;
    private String section;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gymfood_main);
        Main0Activity.backState = "no";

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        section = intent.getStringExtra("section");
        String gender = intent.getStringExtra("gender");
        if (title == null) title = "الوصفات";
        if (section == null) section = "gym_food";
        if (gender == null) gender = "men";
        // The section is appended to baseUrl with no separator added, and any gender other than
        // "men" gets the women path; the defaults give baseUrl + "gym_food/men/get_recipes.php".
        url = Main0Activity.baseUrl + section
                + (gender.equals("men") ? "/men/get_recipes.php" : "/women/get_recipes.php");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        listView = findViewById(R.id.lsv_gymfood);
        progressBar = findViewById(R.id.progressBar1);
        noNetImage = findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions count ad rows too, so they index mixedList, not recipes; taps on ad rows
            // are ignored.
            ListEntry entry = mixedList.get(position);
            if (!entry.isAd()) openRecipe((JSONObject) entry.getContent());
        });
        // Tapping the no-network image retries the whole load.
        noNetImage.setOnClickListener(v -> load());
        load();
    }

    private void load() {
        // When offline, an alert and the retry image show and no task is started.
        if (!JsonUtils.isNetworkAvailable(this)) {
            new AlertHelper().showAlert(this, "مشكلة اتصال انترنيت",
                    "تأكد من اتصالك بالانترنيت", false);
            noNetImage.setVisibility(View.VISIBLE);
            return;
        }
        noNetImage.setVisibility(View.GONE);
        task = new RecipesTask();
        task.execute(url);
    }

    private void openRecipe(JSONObject recipe) {
        Intent intent = new Intent(this, RecipeDetailsActivity.class);
        intent.putExtra("title", recipe.optString("name"));
        intent.putExtra("section", section);
        // optInt gives 0 when the recipe has no usable id.
        intent.putExtra("recipe_id", recipe.optInt("id"));
        for (String field : TEXT_FIELDS) intent.putExtra(field, recipe.optString(field, ""));
        for (String field : LIST_FIELDS) {
            ArrayList<String> values = new ArrayList<>();
            JSONArray array = recipe.optJSONArray(field);
            for (int i = 0; array != null && i < array.length(); i++) values.add(array.optString(i));
            intent.putStringArrayListExtra(field, values);
        }
        startActivity(intent);
    }

    private void showRecipes(List<ListEntry> entries) {
        mixedList.clear();
        // The list is refilled rather than replaced, because the adapter holds this very list.
        mixedList.addAll(entries);
        if (adapter == null) {
            adapter = new MixedListAdapter<JSONObject>(this, R.layout.recipe_lsv_item, Main0Activity.baseUrl, mixedList) {
                @Override
                protected String title(JSONObject item) {
                    return item.optString("name");
                }

                @Override
                protected String info(JSONObject item) {
                    String calories = item.optString("calories", "");
                    // Calories win over the description: a non-empty value shows the calories
                    // followed by the calorie word, and an empty one falls back to the
                    // description.
                    return calories.isEmpty() ? item.optString("description", "") : calories + " سعرة";
                }

                @Override
                protected String image(JSONObject item) {
                    return item.optString("image", "");
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class RecipesTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The spinner shows and the list is hidden until a response arrives.
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... urls) {
            // Returns the raw body; parsing waits for the UI thread.
            return JsonUtils.getJSONString(urls[0]);
        }

        @Override
        protected void onPostExecute(String json) {
            // An empty body or the literal "null" counts as a failed load: an alert shows and the
            // recipes are not replaced.
            if (json == null || json.isEmpty() || json.equals("null")) {
                new AlertHelper().showAlert(RecipesListActivity.this, "تأكد من جودة اتصالك بالانترنيت",
                        "يرجى اعادة محاولة فتح القسم مرة أخرى", false);
                return;
            }
            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            recipes.clear();
            try {
                // A body without a RECIPES array throws here; the exception is logged and the
                // displayed list is not rebuilt.
                JSONArray array = new JSONObject(json).getJSONArray("RECIPES");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject recipe = array.getJSONObject(i);
                    // A recipe without "enable" counts as enabled. Only the exact string "1" keeps
                    // a recipe, so "0" drops it.
                    if (recipe.optString("enable", "1").equals("1")) recipes.add(recipe);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // The plain list goes up first, so recipes appear before the ad requests finish.
            showRecipes(GoogleAdsHelper.NativeListAds.wrapOnlyContent(recipes));
            GoogleAdsHelper.NativeListAds.loadForList(RecipesListActivity.this, recipes, 6,
                    GoogleAdsHelper.getMaxNativeAdsByItemsCount(recipes.size()),
                    new GoogleAdsHelper.NativeListAds.OnAdsLoadedListener<JSONObject>() {
                        @Override
                        public void onResult(List<ListEntry> mixed, List<NativeAd> ads) {
                            nativeAds.addAll(ads);
                            // The mixed list replaces the plain one only when at least one ad
                            // arrived; on failure the plain list stays.
                            if (!ads.isEmpty()) showRecipes(mixed);
                        }

                        @Override
                        public void onFailed(List<ListEntry> fallbackList) {
                        }
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String text) {
                // Until the first load finishes there is no adapter, so typing does nothing.
                // Returning false leaves the default handling to the SearchView.
                if (adapter != null) adapter.filter(text);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String text) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) keeps onPostExecute from running on a destroyed screen.
        if (task != null) task.cancel(true);
        GoogleAdsHelper.NativeListAds.destroyAds(nativeAds);
    }
}
