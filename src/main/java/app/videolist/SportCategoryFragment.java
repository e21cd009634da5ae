/*
 * Shows the enabled sport categories fetched from the server's api2.php JSON endpoint, with a
 * search box that filters them and taps that open a category. onCreateView reads the server path
 * pieces from the host activity's arguments, then either starts LoadCategoriesTask or shows a
 * no-network image that retries when tapped. The task downloads in the background, parses on the
 * main thread into the shared categories list, copies each entry into parallel string lists and
 * arrays, and binds a ThumbnailSearchAdapter through setupAdapter. A tap copies the chosen
 * category into AppConfig's static fields and either opens an external link or starts
 * S_CategoryItem.
 */
package app.videolist;

import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.adapters.ThumbnailSearchAdapter;
import prefs.PrefsHelper;
import models.CategoryItem;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrino.cimodrama.AllSport;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_CategoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportCategoryFragment extends Fragment {

    /**
     * Parallel per-field copies of the loaded categories: index i in each list, and in each array
     * below, belongs to categories.get(i).
     */
    ArrayList<String> categoryIds;
    ArrayList<String> categoryNames;
    ArrayList<String> categoryImages;


    ArrayList<String> categoryLinks;
    ArrayList<String> leagueIds;
    ArrayList<String> imageUrls;
    ArrayList<String> ingoKeys;
    /**
     * These arrays start with length zero; they are resized by toArray as the lists grow during a
     * load.
     */
    String[] categoryIdArray;
    String[] categoryNameArray;
    String[] categoryImageArray;
    String[] categoryLinkArray;
    String[] leagueIdArray;
    String[] imageUrlArray;
    String[] ingoKeyArray;


    /**
     * Base address from Main0Activity; devLink is appended to it both for the API request and for
     * the CONSTANT_LINK extra.
     */
    String serverUrl;
    String devLink;
    String decodeKey;
    String serverMethod;
    private CategoryItem selectedCategory;
    List<CategoryItem> categories;
    ThumbnailSearchAdapter adapter;
    ListView listView;
    ProgressBar progressBar;
    ImageView noNetImage;
    AlertHelper alertHelper;
    FirebaseAnalytics analytics;


    /**
     * Called once parsing finishes; it builds the adapter over the same categories list the click
     * handler indexes into, so list positions and categories stay aligned.
     */
    public void setupAdapter() {
        // The load task can finish after the fragment has left its activity; with no activity
        // there is no context for the adapter, so binding is skipped.
        if (getActivity() == null)
            return;
        adapter = new ThumbnailSearchAdapter(getActivity(), R.layout.match_all_item, serverUrl, categories);
        listView.setAdapter(adapter);
        // A successful load hides the retry image that the offline branch may have shown.
        noNetImage.setVisibility(View.GONE);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_search, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // The same menu item as the action view above; it is kept so the focus listener can
        // collapse it.
        final MenuItem searchItem = menu.findItem(R.id.search);

        // Collapse the search item once the search field loses focus
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean isFocused) {
                // Losing focus collapses the search field and clears its text without submitting
                // it.
                if (!isFocused) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        // Search query listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                // filter the list by the lowercased query
                query = query.toLowerCase(Locale.getDefault());
                // Before the first load completes the adapter is null, so typing does nothing
                // rather than failing.
                if (adapter != null)
                    adapter.filter(query);
                // Returning false leaves the default SearchView handling in place; filtering
                // happens while typing, and submitting adds nothing.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(
                R.layout.fragment_allvideos, container, false);

        // Marks the shared back-navigation state on Main0Activity as "no" each time this view is
        // created.
        Main0Activity.backState = "no";
        analytics = FirebaseAnalytics.getInstance(getActivity());
        alertHelper = new AlertHelper();
        PrefsHelper.getPrefs(getActivity());
        // Needed so the fragment's onCreateOptionsMenu and onOptionsItemSelected are called at
        // all.
        setHasOptionsMenu(true);


        noNetImage = (ImageView) rootView.findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.lsv_allphotos);
        listView.setFastScrollAlwaysVisible(true);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        // Created empty here and filled only by LoadCategoriesTask; the adapter and the click
        // handler both read this one instance.
        categories = new ArrayList<>();





        serverUrl = Main0Activity.baseUrl;

        categoryIds = new ArrayList<>();
        categoryImages = new ArrayList<>();
        categoryNames = new ArrayList<>();
        categoryLinks = new ArrayList<>();
        leagueIds = new ArrayList<>();
        imageUrls = new ArrayList<>();
        ingoKeys = new ArrayList<>();

        // With empty lists these are zero-length. List.toArray returns a new array of the right
        // size when the one passed is too small, so reassigning the result on each add keeps every
        // array equal to its list.
        categoryIdArray = new String[categoryIds.size()];
        categoryNameArray = new String[categoryNames.size()];
        categoryImageArray = new String[categoryImages.size()];
        categoryLinkArray = new String[categoryLinks.size()];
        imageUrlArray = new String[imageUrls.size()];
        ingoKeyArray = new String[ingoKeys.size()];
        leagueIdArray = new String[leagueIds.size()];

        // The host must be an AllSport activity, since the cast fails otherwise; its bundle
        // supplies the sub-path, server method and decode key passed on to the next screen.
        final Bundle args = ((AllSport) getActivity()).createArguments();
        devLink = args.getString("dev_link");
        serverMethod = args.getString("serverMethod");
        decodeKey = args.getString("decode");


        // The request URL is serverUrl + devLink + "/api2.php"; with no connection the task is not
        // started and the user gets an alert instead.
        if (AppLauncher.isNetworkConnected(getActivity())) {
            new LoadCategoriesTask().execute(serverUrl + devLink + "/api2.php");

        } else {
            try {
                // Tell the user there is no network
                alertHelper.showAlert(getActivity(), "مشكلة اتصال انترنيت",
                        "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", false);
                noNetImage.setVisibility(View.VISIBLE);
                // Tapping the no-network image starts the same load again, without first checking
                // connectivity.
                noNetImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        new LoadCategoriesTask().execute(serverUrl + devLink + "/api2.php");
                    }
                });
            } catch (Exception e) {

            }
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {


                // The three argument values are read again from the bundle captured when the view
                // was created, so each tap uses those values.
                devLink = args.getString("dev_link");
                serverMethod = args.getString("serverMethod");
                decodeKey = args.getString("decode");

                // position indexes the full categories list, so it matches only while the adapter
                // shows items in that list's order.
                selectedCategory = categories.get(position);

                Intent nextActivity;


                selectedCategory.getCategoryId();
                selectedCategory.getItemType();
                // The selection is published through AppConfig static fields so other screens can
                // read it without extras.
                AppConfig.selectedCategoryId=selectedCategory.getCategoryId();
                AppConfig.selectedTitle = selectedCategory.getCategoryName();
                AppConfig.selectedCategoryImage = selectedCategory.getCategoryImage();
                AppConfig.selectedCategoryLink = selectedCategory.getCategoryLink();
                AppConfig.selectedImageUrl = selectedCategory.getImageUrl();

                String cat_image_url = selectedCategory.getCategoryImage();
                String cat_image_link = selectedCategory.getCategoryLink();
                String ingoKey = selectedCategory.getIngoKey();
                // The category id, not the list position, is sent as the POSITION extra.
                int POSITION = selectedCategory.getCategoryId();

           /*Track analytics */
                try {
                    Bundle params = new Bundle();
                    params.putString("content", AppConfig.selectedTitle);
                    // A failure in analytics logging is caught so it never blocks navigation.
                    analytics.logEvent("Sport", params);
                } catch (Exception e) {

                }



                if (cat_image_link.contains("?myads=")) {
           /*MyAds*/
                    String myadslink = cat_image_link.substring(cat_image_link.indexOf("?myads=") + 7);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myadslink));
                    startActivity(intent);
                } else {

                    // Otherwise the category screen is opened with the server path, decode
                    // settings, image and link values, and the fixed type "league".
                    nextActivity = new Intent(getActivity(), S_CategoryItem.class);
                    nextActivity.putExtra("POSITION", POSITION);
                    nextActivity.putExtra("serverMethod", serverMethod);
                    nextActivity.putExtra("decode", decodeKey);
                    nextActivity.putExtra("CONSTANT_LINK", serverUrl + devLink);
                    nextActivity.putExtra("CAT_IMAGE_URL", cat_image_url);
                    nextActivity.putExtra("CAT_IMAGE_Link", cat_image_link);
                    nextActivity.putExtra("ingo_key", ingoKey);
                    nextActivity.putExtra("type", "league");
                    startActivity(nextActivity);


                }
            }
        });
        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The toolbar home button acts as the back button.
        if (itemId == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // Fetches the category JSON and fills the list
    private class LoadCategoriesTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {

            // Up to three fetches are made in total; each later one runs only if the previous
            // result was null or empty.
            String jsonStr = AppLauncher.loadWithMirrorFallback(url[0]);

            if ((jsonStr == null) || (jsonStr.length() == 0)) {

                    jsonStr = AppLauncher.loadWithMirrorFallback(url[0]);
            }
            if ((jsonStr == null) || (jsonStr.length() == 0)) {
                jsonStr = AppLauncher.loadWithMirrorFallback(url[0]);


            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Whatever the outcome, the spinner shown in onPreExecute is hidden and the list is
            // shown again.
            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);

            // A null or empty body after all retries falls through to the connection-quality
            // alert.
            if ((result != null) && (result.length() != 0)) {

                    try {
                        JSONObject jsonObject = null;

                        jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.getJSONArray("Links");
                        // "img_no_array" is a sentinel meaning no host rewriting; it is replaced
                        // only when both AppConfig.imageHosts and AppConfig.imageBaseUrl are
                        // non-empty. A comma-separated imageHosts becomes several hosts.
                        String[] oldlink = {"img_no_array"};
                        if ((!AppConfig.imageHosts.equals("")) && (!AppConfig.imageBaseUrl.equals(""))) {
                            if (AppConfig.imageHosts.contains(",")) {
                                oldlink = AppConfig.imageHosts.split(",");
                            } else {
                                oldlink = new String[]{AppConfig.imageHosts};
                            }
                        }


                        // Only entries whose "enable" value is the string "1" are added; the
                        // others are skipped.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String cid = jsonObject1.getString("enable");
                            if (cid.equals("1")) {
                                CategoryItem selectedCat = new CategoryItem();
                                selectedCat.setItemType(0);
                                selectedCat.setCategoryName(jsonObject1.getString("category_name"));
                                selectedCat.setCategoryId(jsonObject1.getInt("cid"));
                                selectedCat.setIngoKey(jsonObject1.getString("ingo"));
                                selectedCat.setCategoryImage(jsonObject1.getString("category_image"));
                                String imgLink = jsonObject1.getString("cat_img_url");

                                // Links on an old host are moved to the current image host
                                if (!oldlink[0].equals("img_no_array")) {
                                    for (int j = 0; j < oldlink.length; j++) {
                                        if (imgLink.contains(oldlink[j])) {
                                            imgLink = imgLink.substring(imgLink.lastIndexOf("/") + 1);
                                            imgLink = AppConfig.imageBaseUrl + devLink + "/hi/" + imgLink;
                                        }
                                    }
                                }


                                selectedCat.setCategoryLink(imgLink);
                                selectedCat.setLeagueId(jsonObject1.getInt("league_id"));
                                selectedCat.setEnable(jsonObject1.getString("enable"));
                                categories.add(selectedCat);
                            }
                        }
                    } catch (JSONException e) {
                        // If parsing fails partway, the categories already added stay in the list
                        // and are still shown below.
                        e.printStackTrace();
                    }
                    // Copies every category into the parallel lists and arrays in list order.
                    for (int i = 0; i < categories.size(); i++) {
                        selectedCategory = categories.get(i);


                        categoryIds.add(String.valueOf(selectedCategory.getCategoryId()));
                        categoryIdArray = categoryIds.toArray(categoryIdArray);
                        categoryNames.add(selectedCategory.getCategoryName());
                        categoryNameArray = categoryNames.toArray(categoryNameArray);
                        categoryImages.add(selectedCategory.getCategoryImage());
                        categoryImageArray = categoryImages.toArray(categoryImageArray);
                        categoryLinks.add(selectedCategory.getCategoryLink());
                        categoryLinkArray = categoryLinks.toArray(categoryLinkArray);
                        leagueIds.add(String.valueOf(selectedCategory.getLeagueId()));
                        leagueIdArray = leagueIds.toArray(leagueIdArray);
                        imageUrls.add(selectedCategory.getImageUrl());
                        imageUrlArray = imageUrls.toArray(imageUrlArray);
                        ingoKeys.add(selectedCategory.getIngoKey());
                        ingoKeyArray = ingoKeys.toArray(ingoKeyArray);


                    }

                    // The adapter is built on each successful response, even when no category
                    // passed the enable filter.
                    setupAdapter();
            } else {
                try {
                    alertHelper.showAlert(getActivity(), "تأكد من جودة اتصالك بالانترنيت",
                            "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : " +
                                    "اعد تشغيل الواي فاي " + "- "+"ان لم يظهر اعد تشغيل جهاز هاتفك "
                                    + "- " + "ان لم يظهر اعد تشغيل الراوتر لديك", false);
                }catch (Exception e){

                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the download, hiding the list while the spinner is
            // shown.
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

        }

    }

}
