/*
 * Shows a scrollable list of exercises fetched as JSON for one section, gender and category passed
 * in the launching intent, and mixes native ads into that list as the user scrolls. onCreate reads
 * the intent extras, wires the click, scroll and retry listeners and starts ExercisesLoadTask. The
 * task parses its result into exercises, copies them into visibleItems and hands both lists to a
 * new ExerciseAdapter. Scrolling past a moving threshold requests small ad batches, and each
 * loaded batch is inserted into visibleItems, which the adapter and the click handler both index
 * by list position. The search box forwards lowercased text to the adapter's filter, and onDestroy
 * cancels the fetch and releases loaded ads.
 */
package com.example.gymfood.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.util.AlertHelper;
import com.example.util.Constant;
import com.example.util.GoogleAdsHelper;
import com.example.util.JsonUtils;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import adapters.ExerciseAdapter;
import listing.ListEntry;
import models.ExerciseItem;
import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExercisesListActivity extends AppCompatActivity {

   Toolbar toolbar;
   ListView listView;
   ProgressBar progressBar;
   ImageView noNetworkImage;

   ExercisesLoadTask exercisesLoadTask;
   /**
    * Parsed ExerciseItem objects in server order; filled by ExercisesLoadTask and never holds ads.
    */
   List exercises;
   ExerciseAdapter exerciseAdapter;
   String hostUrl;
   private ExerciseItem selectedExercise;
   private SharedPreferences prefs;

   AlertHelper dialogManager;
   private Menu optionsMenu;
   FirebaseAnalytics firebaseAnalytics;

   GoogleAdsHelper nativeAdManager;
   /**
    * Every native ad received so far, kept so onDestroy can release them and so loadMoreNativeAds
    * can compare the count against maxNativeAds.
    */
   List loadedNativeAds;
   /**
    * ListEntry rows in display order, content and ads mixed; positions here are the positions the
    * ListView reports to the click listener.
    */
   List visibleItems;
   /**
    * Set while a batch request is in flight so overlapping scroll events do not start a second
    * request.
    */
   boolean loadingNativeAds;
   /**
    * Cleared for good once a batch returns no ads, which stops all later requests for this screen.
    */
   boolean moreAdsAvailable;
   int adSpacing;
   int adBatchSize;
   /**
    * Stays 0 until setAdapterToListview derives it from the exercise count, so no ads are
    * requested before the list is shown.
    */
   int maxNativeAds;
   /**
    * Scroll position that triggers the next ad request; it grows by 15 on each trigger, see
    * onScroll.
    */
   int scrollLoadThreshold;

   String screenTitle;
   String sectionName;
   String gender;
   String category;
   String sectionUrl;

   /**
    * Sets the ad-pacing defaults: batches of 2 ads, at least 6 entries between inserted ads, and a
    * first trigger near row 15. The screen strings start empty and onCreate fills them from the
    * intent.
    */
   public ExercisesListActivity() {
      loadedNativeAds = new ArrayList();
      visibleItems = new ArrayList();
      loadingNativeAds = false;
      moreAdsAvailable = true;
      adSpacing = 6;
      adBatchSize = 2;
      maxNativeAds = 0;
      scrollLoadThreshold = 15;

      screenTitle = "";
      sectionName = "";
      gender = "";
      category = "";
      sectionUrl = "";
   }

   /**
    * Rebuilds visibleItems from exercises with one content entry per exercise and no ads, so it
    * must run before any ads are inserted or they would be wiped.
    */
   private void buildMixedList() {
      visibleItems.clear();

      for (int i = 0; i < exercises.size(); i++) {
         ExerciseItem exerciseItem = (ExerciseItem) exercises.get(i);
         visibleItems.add(ListEntry.ofContent(exerciseItem));
      }
   }

   // First position at or after startPosition that has no ad directly before or at it.
   private int findNextValidAdPosition(int startPosition) {
      // An empty or missing list yields 0, which is the only valid index for an insert.
      if (visibleItems == null || visibleItems.isEmpty()) {
         return 0;
      }

      int position = Math.max(0, startPosition);

      // Example: entries [C, C, A, C] starting at 2 gives 2 (current is ad), then 3 (previous is
      // ad), then the loop ends and the size 4 is returned, so the ad is appended.
      while (position < visibleItems.size()) {
         boolean previousIsAd = position > 0 && ((ListEntry) visibleItems.get(position - 1)).isAd();
         boolean currentIsAd = position < visibleItems.size() && ((ListEntry) visibleItems.get(position)).isAd();

         if (!previousIsAd && !currentIsAd) {
            return position;
         }

         position++;
      }

      return visibleItems.size();
   }

   /**
    * Inserts a freshly loaded batch a little below where the user was scrolling, spacing the ads
    * apart, then refreshes or creates the adapter.
    */
   private void insertNewAdsIntoVisibleList(List ads, int triggerPosition) {
      if (visibleItems == null || ads == null || ads.isEmpty()) {
         return;
      }

      // Starts five rows past the trigger, clamped to the list size so an insert index is never
      // out of range.
      int position = Math.min(triggerPosition + 5, visibleItems.size());

      for (NativeAd nativeAd : (List<NativeAd>) ads) {
         position = findNextValidAdPosition(position);

         if (position > visibleItems.size()) {
            position = visibleItems.size();
         }

         visibleItems.add(position, ListEntry.ofAd(nativeAd));
         // Skipping adSpacing + 1 leaves at least adSpacing entries between two ads of one batch.
         // Example: trigger 10 on 40 rows puts the first ad at 15 and the next search starts at
         // 22, leaving rows 16 to 21 between them.
         position += adSpacing + 1;
      }

      if (exerciseAdapter == null) {
         setAdapterToListview();
      } else {
         exerciseAdapter.notifyDataSetChanged();
      }
   }

   /**
    * Requests up to adBatchSize more native ads unless a request is running, ads are exhausted,
    * the cap is reached or there are no exercises. The scroll position is passed on so the results
    * land near it.
    */
   private void loadMoreNativeAds(int scrollPosition) {
      if (loadingNativeAds || !moreAdsAvailable) {
         return;
      }

      if (loadedNativeAds.size() >= maxNativeAds) {
         return;
      }

      if (exercises == null || exercises.isEmpty()) {
         return;
      }

      loadingNativeAds = true;

      // Example: maxNativeAds 5 with 4 already loaded gives needed 1, so only one ad is requested
      // instead of the batch size of 2.
      int needed = maxNativeAds - loadedNativeAds.size();
      int countToLoad = Math.min(adBatchSize, needed);

      nativeAdManager.loadNativeAdsBatch(
              this,
              Constant.DINV,
              countToLoad,
              new GoogleAdsHelper.NativeBatchListener() {
                 @Override
                 public void onLoaded(List nativeAds) {
                    loadingNativeAds = false;

                    // An empty batch marks the ad supply as exhausted, whereas onFailed below only
                    // clears the busy flag so a later scroll can try again.
                    if (nativeAds == null || nativeAds.isEmpty()) {
                       moreAdsAvailable = false;
                       return;
                    }

                    loadedNativeAds.addAll(nativeAds);
                    insertNewAdsIntoVisibleList(nativeAds, scrollPosition);
                 }

                 @Override
                 public void onFailed() {
                    loadingNativeAds = false;
                 }
              }
      );

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_gymfood_main);

      // Writes shared static state on Main0Activity before anything else on this screen runs.
      Main0Activity.backState = "no";
      firebaseAnalytics = FirebaseAnalytics.getInstance(this);
      dialogManager = new AlertHelper();
      prefs = PrefsHelper.getPrefs(this);

      noNetworkImage = findViewById(R.id.img_no_net);
      noNetworkImage.setVisibility(View.GONE);

      listView = findViewById(R.id.lsv_gymfood);
      listView.setFastScrollAlwaysVisible(true);
      progressBar = findViewById(R.id.progressBar1);

      exercises = new ArrayList();
      nativeAdManager = new GoogleAdsHelper();
      hostUrl = Main0Activity.baseUrl;

      Intent intent = getIntent();
      screenTitle = intent.getStringExtra("title");
      sectionName = intent.getStringExtra("section");
      gender = intent.getStringExtra("gender");
      category = intent.getStringExtra("category");

      // Missing extras fall back to defaults so the URL and the detail intent never carry null; an
      // absent category becomes an empty query value.
      if (screenTitle == null) {
         screenTitle = "التمارين";
      }

      if (sectionName == null) {
         sectionName = "gym_food";
      }

      if (gender == null) {
         gender = "men";
      }

      if (category == null) {
         category = "";
      }

      // The section path is appended directly to the base URL, and the gender-specific endpoint
      // and category query are added when the fetch starts.
      sectionUrl = Main0Activity.baseUrl + sectionName;

      toolbar = findViewById(R.id.toolbar);
      toolbar.setTitle(screenTitle);
      setSupportActionBar(toolbar);

      if (getSupportActionBar() != null) {
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         getSupportActionBar().setDisplayShowHomeEnabled(true);
      }

      // Created up front because an AsyncTask instance can execute only once; the retry handler
      // below makes a fresh one.
      exercisesLoadTask = new ExercisesLoadTask();

      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Indexes visibleItems, not exercises, because ad rows shift content positions;
            // tapping an ad row does nothing.
            ListEntry entry = (ListEntry) visibleItems.get(position);

            if (entry.isAd()) {
               return;
            }

            selectedExercise = (ExerciseItem) entry.getContent();

            // Passes every field of the exercise as an extra, including the four string lists, so
            // the details screen does not have to fetch it again.
            Intent intent = new Intent(ExercisesListActivity.this, ExerciseDetailsActivity.class);
            intent.putExtra("title", selectedExercise.getNameAr());
            intent.putExtra("section", sectionName);
            intent.putExtra("gender", gender);
            intent.putExtra("exercise_id", selectedExercise.getId());
            intent.putExtra("name_ar", selectedExercise.getNameAr());
            intent.putExtra("name_en", selectedExercise.getNameEn());
            intent.putExtra("category", selectedExercise.getCategory());
            intent.putExtra("level", selectedExercise.getLevel());
            intent.putExtra("place", selectedExercise.getPlace());
            intent.putExtra("equipment", selectedExercise.getEquipment());
            intent.putExtra("primary_muscles", selectedExercise.getPrimaryMuscles());
            intent.putExtra("secondary_muscles", selectedExercise.getSecondaryMuscles());
            intent.putExtra("sets", selectedExercise.getSets());
            intent.putExtra("reps", selectedExercise.getReps());
            intent.putExtra("rest", selectedExercise.getRest());
            intent.putExtra("calories", selectedExercise.getCalories());
            intent.putExtra("image", selectedExercise.getImage());
            intent.putExtra("description", selectedExercise.getDescription());

            intent.putStringArrayListExtra("steps", selectedExercise.getSteps());
            intent.putStringArrayListExtra("tips", selectedExercise.getTips());
            intent.putStringArrayListExtra("mistakes", selectedExercise.getMistakes());
            intent.putStringArrayListExtra("warnings", selectedExercise.getWarnings());

            startActivity(intent);
         }
      });

      listView.setOnScrollListener(new AbsListView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState) {
         }

         @Override
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (totalItemCount == 0) {
               return;
            }

            // Example: first row 0 with 8 rows visible gives 8, which reaches 15 - 8 = 7, so the
            // threshold becomes 30 and ads are requested for position 8. The next request waits
            // until the last visible row reaches 22.
            int lastVisibleItem = firstVisibleItem + visibleItemCount;

            // Request more ads shortly before the scroll reaches the current threshold
            if (lastVisibleItem >= scrollLoadThreshold - 8) {
               // The threshold advances even when loadMoreNativeAds returns early, so each band of
               // 15 rows makes at most one attempt.
               scrollLoadThreshold += 15;
               loadMoreNativeAds(lastVisibleItem);
            }
         }
      });

      if (JsonUtils.isNetworkAvailable(this)) {
         // Any gender other than "men" uses the women endpoint.
         String endpoint = "/women/get_exercises.php";

         if (gender.equals("men")) {
            endpoint = "/men/get_exercises.php";
         }

         exercisesLoadTask.execute(new String[]{sectionUrl + endpoint + "?category=" + category});
      } else {
         try {
            dialogManager.showAlert(
                    this,
                    "مشكلة اتصال انترنيت",
                    "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال",
                    Boolean.FALSE
            );

            noNetworkImage.setVisibility(View.VISIBLE);
            // Tapping the no-network image retries only if a connection is now available;
            // otherwise the tap is ignored and the image stays.
            noNetworkImage.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  if (JsonUtils.isNetworkAvailable(ExercisesListActivity.this)) {
                     noNetworkImage.setVisibility(View.GONE);

                     exercisesLoadTask = new ExercisesLoadTask();

                     String endpoint = "/women/get_exercises.php";

                     if (gender.equals("men")) {
                        endpoint = "/men/get_exercises.php";
                     }

                     exercisesLoadTask.execute(new String[]{sectionUrl + endpoint + "?category=" + category});
                  }
               }
            });

         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.menu_search, menu);
      // Filtering goes through the adapter; while the data is still loading the adapter is null
      // and typed text is ignored.
      optionsMenu = menu;

      SearchView searchView = (SearchView) menu.findItem(R.id.search)
              .getActionView();
      final MenuItem searchItem = menu.findItem(R.id.search);

      searchView.setOnQueryTextFocusChangeListener(
              new View.OnFocusChangeListener() {
                 @Override
                 public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus collapses the search field and clears its text without
                    // submitting it.
                    if (!hasFocus) {
                       searchItem.collapseActionView();
                       searchView.setQuery("", false);
                    }
                 }
              });

      searchView.setOnQueryTextListener(
              new SearchView.OnQueryTextListener() {
                 @Override
                 public boolean onQueryTextSubmit(String query) {
                    return false;
                 }

                 @Override
                 public boolean onQueryTextChange(String newText) {
                    // Lowercased with the device locale before reaching the adapter's filter.
                    newText = newText.toLowerCase(Locale.getDefault());

                    if (exerciseAdapter != null) {
                       exerciseAdapter.filter(newText);
                    }

                    return false;
                 }
              });

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public void onDestroy() {
      // Cancelling with interruption stops a fetch still in progress, and a cancelled AsyncTask
      // does not deliver onPostExecute, so a late result cannot touch destroyed views.
      super.onDestroy();

      if (exercisesLoadTask != null) {
         exercisesLoadTask.cancel(true);
      }

      if (nativeAdManager != null) {
         nativeAdManager.destroyListNativeAds();
      }

      // Releases every ad collected through loadMoreNativeAds, in addition to whatever the helper
      // itself tracks.
      GoogleAdsHelper.NativeListAds.destroyAds(loadedNativeAds);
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

   public void setAdapterToListview() {
      // The ad cap depends on how many exercises were parsed, so it is set here, once the full
      // list exists.
      maxNativeAds = GoogleAdsHelper.getMaxNativeAdsByItemsCount(exercises.size());

      // The adapter receives both the raw exercises and the mixed visibleItems; later ad inserts
      // mutate visibleItems in place and only need notifyDataSetChanged.
      exerciseAdapter = new ExerciseAdapter(
              this,
              R.layout.exercise_lsv_item,
              hostUrl,
              exercises,
              visibleItems
      );

      listView.setAdapter(exerciseAdapter);
      noNetworkImage.setVisibility(View.GONE);
   }

   /**
    * Fetches the exercises JSON off the main thread and builds the list on the main thread. It
    * uses raw AsyncTask types, so doInBackground and onPostExecute cast to String.
    */
   private class ExercisesLoadTask extends AsyncTask {

      protected String fetchJson(String... args) {
         return JsonUtils.getJSONString(args[0]);
      }

      protected void handleResponse(String response) {
         super.onPostExecute(response);

         // A null body, an empty body and the literal text "null" all count as failure. In that
         // case the alert is shown while the progress bar stays visible and the list stays hidden.
         if (response != null && !response.isEmpty() && !response.equals("null")) {
            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);

            try {
               JSONObject jsonObject = new JSONObject(response);
               // The response must be an object with an "EXERCISES" array; a missing array throws
               // and nothing is shown.
               JSONArray exercisesArray = jsonObject.getJSONArray("EXERCISES");

               for (int i = 0; i < exercisesArray.length(); i++) {
                  JSONObject object = exercisesArray.getJSONObject(i);

                  // Items without an "enable" field count as enabled; any value other than "1"
                  // drops the item.
                  String enabled = object.optString("enable", "1");
                  String itemCategory = object.optString("category", "");

                  if (enabled.equals("1")) {
                     ExerciseItem exerciseItem = new ExerciseItem();

                     // id and name_ar are required. A missing one throws JSONException, which ends
                     // the whole loop before buildMixedList runs, so no list is displayed even
                     // though earlier items were already added to exercises.
                     exerciseItem.setId(object.getInt("id"));
                     exerciseItem.setNameAr(object.getString("name_ar"));
                     exerciseItem.setNameEn(object.optString("name_en", ""));
                     exerciseItem.setCategory(itemCategory);
                     exerciseItem.setLevel(object.optString("level", "beginner"));
                     exerciseItem.setPlace(object.optString("place", "both"));
                     exerciseItem.setEquipment(object.optString("equipment", ""));
                     exerciseItem.setPrimaryMuscles(object.optString("primary_muscles", ""));
                     exerciseItem.setSecondaryMuscles(object.optString("secondary_muscles", ""));
                     // Missing optional fields get fixed defaults, for example 3 sets of 10 reps
                     // and 50 calories.
                     exerciseItem.setSets(object.optString("sets", "3"));
                     exerciseItem.setReps(object.optString("reps", "10"));
                     exerciseItem.setRest(object.optString("rest", "60 ثانية"));
                     exerciseItem.setCalories(object.optString("calories", "50"));
                     exerciseItem.setImage(object.optString("image", ""));
                     exerciseItem.setDescription(object.optString("description", ""));
                     exerciseItem.setEnable(enabled);

                     // Each optional text array becomes an empty list when absent, so the details
                     // intent always carries a non-null list.
                     ArrayList steps = new ArrayList();
                     JSONArray stepsArray = object.optJSONArray("steps");

                     if (stepsArray != null) {
                        for (int s = 0; s < stepsArray.length(); s++) {
                           steps.add(stepsArray.getString(s));
                        }
                     }

                     exerciseItem.setSteps(steps);

                     ArrayList tips = new ArrayList();
                     JSONArray tipsArray = object.optJSONArray("tips");

                     if (tipsArray != null) {
                        for (int t = 0; t < tipsArray.length(); t++) {
                           tips.add(tipsArray.getString(t));
                        }
                     }

                     exerciseItem.setTips(tips);

                     ArrayList mistakes = new ArrayList();
                     JSONArray mistakesArray = object.optJSONArray("mistakes");

                     if (mistakesArray != null) {
                        for (int m = 0; m < mistakesArray.length(); m++) {
                           mistakes.add(mistakesArray.getString(m));
                        }
                     }

                     exerciseItem.setMistakes(mistakes);

                     ArrayList warnings = new ArrayList();
                     JSONArray warningsArray = object.optJSONArray("warnings");

                     if (warningsArray != null) {
                        for (int w = 0; w < warningsArray.length(); w++) {
                           warnings.add(warningsArray.getString(w));
                        }
                     }

                     exerciseItem.setWarnings(warnings);

                     exercises.add(exerciseItem);
                  }
               }

               // Runs only after a parse without exceptions: first the content-only rows are
               // built, then the adapter is created over them.
               buildMixedList();
               setAdapterToListview();

            } catch (JSONException e) {
               e.printStackTrace();
            }
         } else {
            try {
               dialogManager.showAlert(
                       ExercisesListActivity.this,
                       "تأكد من جودة اتصالك بالانترنيت",
                       "يرجى اعادة محاولة فتح القسم مرة أخرى",
                       Boolean.FALSE
               );
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      @Override
      protected Object doInBackground(Object[] args) {
         // Only the first argument is used as the URL.
         return fetchJson((String[]) args);
      }

      @Override
      protected void onPostExecute(Object result) {
         handleResponse((String) result);
      }

      @Override
      protected void onPreExecute() {
         super.onPreExecute();

         // Hides the list while the fetch runs; a successful response makes it visible again.
         progressBar.setVisibility(View.VISIBLE);
         listView.setVisibility(View.GONE);
      }
   }
}
