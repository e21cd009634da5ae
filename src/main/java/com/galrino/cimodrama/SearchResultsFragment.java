/*
 * Runs a content search and shows the results as one list, then routes a tapped result to the
 * screen that matches its kind. onCreateView normalises the search text passed in the arguments
 * and starts SearchTask; a submit in the toolbar SearchView clears the old results and starts it
 * again. SearchTask fetches the search JSON, turns each group into CategoryItem objects in items,
 * binds them through updateAdapter and then starts ServersTask. ServersTask caches the server list
 * in SharedPreferences and reads an update marker with parseUpdDecode; when that marker differs
 * from the stored one, DecodeTask fetches a new key. The item click handler forwards serverData
 * and decodeKey in each launch intent, so a tap made before those tasks finish sends whatever the
 * two fields hold at that moment.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.SectionAdapter;
import models.CategoryItem;
import prefs.PrefsHelper;

/**
 * The fragment must be created with an arguments Bundle that holds "search_text", because
 * onCreateView reads that string and calls replace on it without any null check.
 */
public class SearchResultsFragment extends Fragment {

    AlertHelper alertHelper;
    AdManager adManager;
    FirebaseAnalytics analytics;

    /**
     * serverData and decodeKey are filled only when ServersTask or DecodeTask completes. Until
     * then they are null, and the click handler still puts them into intents. updDecode is written
     * by parseUpdDecode and compared with the stored "decodeupd" value.
     */
    String updDecode,decodeKey, baseUrl,serverData;

    /**
     * Stores "servers_uv", "servers_save", "decodeupd" and "decode" across launches, so a later
     * visit can skip downloading the server list or the key again.
     */
    private SharedPreferences prefs;
    /**
     * Kept only so that the DecodeTask started from ServersTask.onPostExecute has a reference;
     * nothing else reads it.
     */
    DecodeTask decodeTask;

    /**
     * Shared scratch slot: the click handler sets it to the tapped item, and the SearchTask loop
     * reuses it while filling the parallel lists.
     */
    private CategoryItem selectedItem;

    /**
     * Parallel lists filled after each search: index i of every list describes items.get(i). All
     * six are cleared before a typed search starts.
     */
    ArrayList<String> ids;
    ArrayList<String> titles;
    ArrayList<String> imageUrls;
    ArrayList<String> thumbnailUrls;
    ArrayList<String> sectionNames;
    ArrayList<String> enabledFlags;

    /**
     * Snapshot arrays of the parallel lists, rebuilt by toArray after every append. They are reset
     * to length zero whenever the lists are cleared.
     */
    String[] idArray;
    String[] titleArray;
    String[] imageUrlArray;
    String[] thumbnailArray;
    String[] sectionArray;
    String[] enabledArray;


    ProgressBar progressBar;

    ListView listView;
    /**
     * Backing list handed to SectionAdapter. Its order follows the JSON groups as parsed: drama,
     * cinema, anime, cartoon, singers, youtube, songs, sport_team, sport_league, books. A click
     * position indexes straight into it.
     */
    List<CategoryItem> items;

    SectionAdapter adapter;

    /**
     * Inflates the search menu and wires the SearchView. This callback fires only because
     * onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        final MenuItem menuItem = menu.findItem(R.id.search);
        // When the field loses focus, the action view collapses and its text is cleared, so
        // reopening search starts from an empty query.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gainFocus) {
                if(!gainFocus){
                    menuItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Returning false leaves typing to SearchView's default handling; nothing is
                // fetched until the query is submitted.
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // A query needs at least three characters: "abc" (length 3) starts a search, while
                // "ab" (length 2) only shows the toast. Unlike the first search, this path does no
                // connectivity check before starting the task.
                if (query.length() > 2 ) {
                    ids.clear();
                    titles.clear();
                    imageUrls.clear();
                    thumbnailUrls.clear();
                    sectionNames.clear();
                    enabledFlags.clear();
                    // The arrays are reset to length zero together with the lists, so the next
                    // toArray calls allocate arrays sized to the new results.
                    idArray = new String[ids.size()];
                    titleArray = new String[titles.size()];
                    imageUrlArray = new String[imageUrls.size()];
                    thumbnailArray = new String[thumbnailUrls.size()];
                    sectionArray = new String[sectionNames.size()];
                    enabledArray = new String[enabledFlags.size()];
                    // items is emptied before the task starts, so the adapter built in
                    // onPostExecute holds only the new results.
                    items.clear();
                    SearchTask serversTask = new SearchTask();
                    // Typed queries are sent URL-encoded, without the alef normalisation applied to
                    // the first search text.
                    try {
                        serversTask.execute(new String[]{baseUrl + "upd/newupd/search.php?search=" + URLEncoder.encode(query, "UTF-8")});
                    } catch (UnsupportedEncodingException ignored) {}
                }
                else {
                    // The styled toast sits in a try block; if getView or the styling throws, the
                    // catch shows a plain toast with the same text.
                    try {
                        Toast toast = Toast.makeText( getActivity(),"يجب ادخال ثلاث أحرف على الأقل",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP,25,200);
                        toast.getView().setBackgroundResource(R.color.color_alfa_65);
                        toast.show();
                    }catch (Exception f){
                        Toast.makeText(getActivity(), "يجب ادخال ثلاث أحرف على الأقل", Toast.LENGTH_LONG).show();
                    }
                }
                // Returning false lets SearchView also run its default submit handling after the
                // search task has been started.
                return false;
            }
        });
    }

    /**
     * Sets up the list, ads, analytics and empty collections, installs the click router, then
     * starts the first search if a network connection is present.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        analytics = FirebaseAnalytics.getInstance(getActivity());

        String search_text = getArguments().getString("search_text");
        // The three hamza and madda alef variants are all folded to a bare alef before the text is
        // sent, so differently spelled queries send the same request.
        search_text = search_text.replace("أ","ا");
        search_text = search_text.replace("آ","ا");
        search_text = search_text.replace("إ","ا");

        alertHelper = new AlertHelper();

        View view = inflater.inflate(R.layout.fragment_allvideos, container, false);

        // Loading the interstitial is wrapped so an ad failure cannot stop the view from being
        // built; adManager stays null if its constructor throws.
        try {
            adManager = new AdManager();
            adManager.loadInterstitial(getActivity());
        }catch (Exception ignored){}

        // The static activity fields are written directly, so Main0Activity must be alive and its
        // toolbar already set before this fragment is created.
        Main0Activity.backState = "no";

        prefs = PrefsHelper.getPrefs(getActivity());

        Main0Activity.toolbar.setTitle("نتائج البحث");

        listView = (ListView) view.findViewById(R.id.lsv_allphotos);
        listView.setFastScrollAlwaysVisible(true);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

        items = new ArrayList<>();

        // Needed for onCreateOptionsMenu to be called and for the search action to appear.
        setHasOptionsMenu(true);

        // Every search and server URL, and every CONSTANT_LINK extra, is built by appending a
        // fixed path to this base URL.
        baseUrl = Main0Activity.baseUrl;

        ids = new ArrayList<>();
        imageUrls = new ArrayList<>();
        titles = new ArrayList<>();
        thumbnailUrls = new ArrayList<>();
        sectionNames = new ArrayList<>();
        enabledFlags = new ArrayList<>();
        // Arrays start at length zero so that the first toArray call in SearchTask returns a new
        // array sized to the list.
        idArray = new String[ids.size()];
        titleArray = new String[titles.size()];
        imageUrlArray = new String[imageUrls.size()];
        thumbnailArray = new String[thumbnailUrls.size()];
        sectionArray = new String[sectionNames.size()];
        enabledArray = new String[enabledFlags.size()];

        // Routes a tapped result by its type label. The checks are separate if statements with no
        // else between them, and the song branch returns early after showing its dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posit, long l) {

                // posit indexes items directly; this matches the list only because updateAdapter
                // builds the adapter over the same items list.
                selectedItem = items.get(posit);
                final int cid = selectedItem.getId();

                // These static AppConfig fields are set before any branch runs, so every launched
                // screen can read the selection even when no extra carries it.
                AppConfig.selectedId = selectedItem.getId();

                AppConfig.selectedTitle = selectedItem.getTitle();

                final String catimg_url = selectedItem.getCategoryImage();
                AppConfig.selectedCategoryImage = selectedItem.getCategoryImage();

                final String vidimg_url = selectedItem.getImageLink();
                AppConfig.selectedImageLink = selectedItem.getImageLink();

                final String constantLink = selectedItem.getSection();

                String enabled = selectedItem.getEnabled();
                AppConfig.selectedEnabled = enabled;

                final String type = selectedItem.getType();

                final String videoUrl = selectedItem.getVideoUrl();

                final String videoTitle = selectedItem.getTitle();

                final String ingoKey = selectedItem.getIngoKey();

                // Drama, TV program and the two anime/cartoon labels all open Q_CategoryItem with
                // the same extras; the label was set by SearchTask from the JSON group and its
                // section.
                if (type.equals("دراما") || type.equals("برامج تلفزيونية") || type.equals("أنيمي وكرتون مترجم") || type.equals("أنيمي وكرتون مدبلج")) {

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("content", videoTitle);
                        analytics.logEvent("series", bundle);
                    }catch (Exception ignored){}

                    // showInterstitialIfReady runs before startActivity. A null adManager or an ad
                    // error is caught, so navigation still happens.
                    try {
                        adManager.showInterstitialIfReady(getActivity());
                    } catch (Exception ignored) {
                    }

                    Intent intent = new Intent(getActivity(), Q_CategoryItem.class);

                    intent.putExtra("POSITION", cid);
                    intent.putExtra("serverMethod", serverData);
                    intent.putExtra("decode", decodeKey);
                    // CONSTANT_LINK joins baseUrl and the item's section, for example baseUrl plus
                    // "program" for a TV program entry.
                    intent.putExtra("CONSTANT_LINK", baseUrl + constantLink);
                    intent.putExtra("CAT_IMAGE_URL", catimg_url);
                    intent.putExtra("CAT_IMAGE_Link", vidimg_url);
                    intent.putExtra("type", "GAEDX");
                    intent.putExtra("num_int", 3);
                    intent.putExtra("ingo_key", ingoKey);
                    startActivity(intent);

                }
                // Singer results open Z_CategoryItem. The "type" and "num_int" extras differ from
                // the drama branch, and the rest are the same.
                if (type.equals("مطرب")) {

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("content", videoTitle);
                        analytics.logEvent("Singers", bundle);
                    }catch (Exception ignored){}

                    try {
                        adManager.showInterstitialIfReady(getActivity());
                    } catch (Exception ignored) {
                    }

                    Intent intent = new Intent(getActivity(), Z_CategoryItem.class);

                    intent.putExtra("POSITION", cid);
                    intent.putExtra("serverMethod", serverData);
                    intent.putExtra("decode", decodeKey);
                    intent.putExtra("CONSTANT_LINK", baseUrl + constantLink);
                    intent.putExtra("CAT_IMAGE_URL", catimg_url);
                    intent.putExtra("CAT_IMAGE_Link", vidimg_url);
                    intent.putExtra("type", "AMZ");
                    intent.putExtra("num_int", 2);
                    intent.putExtra("ingo_key", ingoKey);
                    startActivity(intent);

                }

                // Cinema and book results share one launch into X_VideoPlay and differ only in the
                // type code passed.
                if (type.equals("سينما") || type.equals("كتب")) {

                    String cinemaBooks;
                    if (type.equals("سينما"))
                        cinemaBooks = "GACX";
                    else
                        cinemaBooks = "GACP";

                    // The flag depends only on the chosen code: "GACP" (books) contains "P" and
                    // logs "books", while "GACX" (cinema) does not and logs "movies". This branch
                    // makes no interstitial attempt.
                    boolean isitbook = cinemaBooks.contains("P");

                    try {
                        if (isitbook) {
                            Bundle bundle = new Bundle();
                            bundle.putString("content", videoTitle);
                            analytics.logEvent("books", bundle);
                        }
                        else {
                            Bundle bundle = new Bundle();
                            bundle.putString("content", videoTitle);
                            analytics.logEvent("movies", bundle);
                        }

                    }catch (Exception ignored){}

                    Intent intent = new Intent(getActivity(), X_VideoPlay.class);
                    intent.putExtra("CONSTANT_LINK", baseUrl + constantLink);
                    intent.putExtra("POSITION", cid);
                    intent.putExtra("serverMethod", serverData);
                    intent.putExtra("decode", decodeKey);
                    intent.putExtra("video_thumbnail", catimg_url);
                    intent.putExtra("vid_img_url", vidimg_url);
                    intent.putExtra("type", cinemaBooks);
                    intent.putExtra("num_int", 3);
                    intent.putExtra("ingo_key", ingoKey);
                    startActivity(intent);

                }
                // YouTube channel results open Y_AllVideos. The id travels under "Catid" here, not
                // under "POSITION".
                if (type.equals("قناة يوتيوب")) {

                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("content", videoTitle);
                        analytics.logEvent("youtube", bundle);
                    }catch (Exception ignored){}

                    try {
                        adManager.showInterstitialIfReady(getActivity());
                    } catch (Exception ignored) {
                    }

                    Intent intent = new Intent(getActivity(), Y_AllVideos.class);
                    intent.putExtra("CONSTANT_LINK", baseUrl + constantLink);
                    intent.putExtra("Catid", cid);
                    intent.putExtra("serverMethod", serverData);
                    intent.putExtra("decode", decodeKey);
                    intent.putExtra("video_thumbnail", catimg_url);
                    intent.putExtra("vid_img_url", vidimg_url);
                    intent.putExtra("type", "GAYCX");
                    intent.putExtra("num_int", 2);
                    intent.putExtra("ingo_key", ingoKey);
                    startActivity(intent);
                }
                // contains is used because SearchTask sets song types to the song label plus " : "
                // and the JSON video_thumbnail value, so an exact match would never hit.
                if (type.contains("غناء")) {

                    try {
                        Bundle bundle = new Bundle();
                        // AppConfig.selectedTitle was set to this same title at the top of the
                        // handler, so the logged content is the title twice, for example "T - T".
                        bundle.putString("content", videoTitle + " - " + AppConfig.selectedTitle);
                        analytics.logEvent("Songs", bundle);
                    } catch (Exception ignored) {
                    }

                    // The player gets lists holding just this one song, while pos is the song's
                    // index in the whole result list.
                    final ArrayList<String> names = new ArrayList<>();
                    names.add(videoTitle);
                    final ArrayList<String> urls = new ArrayList<>();
                    urls.add(videoUrl);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dark_Dialog);
                    builder.setTitle("أغنية " + videoTitle);
                    builder.setMessage("هل تريد سماع الأغنية أو تحميلها")
                            .setCancelable(true)
                            .setPositiveButton("سماع الأغنية",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // AppConfig.useLauncher chooses between a direct
                                            // intent and AppLauncher, which gets the same values
                                            // plus the target class name as a string.
                                            if (!AppConfig.useLauncher) {
                                                Intent intent = new Intent(getActivity(), Z_PlayerActivity.class);
                                                intent.putExtra("id", videoUrl);
                                                intent.putExtra("eps", videoTitle);
                                                intent.putExtra("cat", catimg_url);
                                                intent.putExtra("serverMethod", serverData);
                                                intent.putExtra("decode", decodeKey);
                                                intent.putExtra("pos", posit);
                                                intent.putExtra("array_name", names);
                                                intent.putExtra("array_url", urls);
                                                startActivity(intent);
                                            } else {
                                                AppLauncher.startActivityWithExtras(
                                                        getActivity(),
                                                        videoUrl,
                                                        videoTitle,
                                                        catimg_url,
                                                        serverData,
                                                        decodeKey,
                                                        names,
                                                        urls,
                                                        posit,
                                                        "Z_PlayerActivity"
                                                );
                                            }
                                        }
                                    })

                            .setNegativeButton("تحميل الأغنية", new DialogInterface.OnClickListener() {
                                // The negative button downloads the song. It passes no position or
                                // lists, only the single URL, title, image and server data.
                                public void onClick(DialogInterface dialog, int id) {
                                    if (!AppConfig.useLauncher) {
                                        Intent intent = new Intent(getActivity(), Download_direct.class);
                                        intent.putExtra("id", videoUrl);
                                        intent.putExtra("eps", videoTitle);
                                        intent.putExtra("cat", catimg_url);
                                        intent.putExtra("serverMethod", serverData);
                                        intent.putExtra("decode", decodeKey);
                                        // CLEAR_TOP together with NEW_TASK is set only on the
                                        // direct download intent; the AppLauncher path receives no
                                        // flags from here.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }else {
                                        AppLauncher.startActivityWithIds(
                                                getActivity(),
                                                videoUrl,
                                                videoTitle,
                                                catimg_url,
                                                serverData,
                                                decodeKey,
                                                "Download_direct"
                                        );
                                    }
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                    // Returns so that the sport checks below are skipped for a song.
                    return;
                }
                // Team and league results both open S_CategoryItem and differ only in the "type"
                // extra. They carry no num_int and attempt no interstitial.
                if (type.contains("فريق رياضي")) {
                    Intent intent = new Intent(getActivity(), S_CategoryItem.class);
                    intent.putExtra("POSITION", cid);
                    intent.putExtra("serverMethod", serverData);
                    intent.putExtra("decode", decodeKey);
                    intent.putExtra("CONSTANT_LINK", baseUrl + constantLink);
                    intent.putExtra("CAT_IMAGE_URL", catimg_url);
                    intent.putExtra("CAT_IMAGE_Link", vidimg_url);
                    intent.putExtra("ingo_key", ingoKey);
                    intent.putExtra("type", "team");
                    startActivity(intent);
                }
                if (type.contains("بطولة رياضية")) {
                    Intent intent = new Intent(getActivity(), S_CategoryItem.class);
                    intent.putExtra("POSITION", cid);
                    intent.putExtra("serverMethod", serverData);
                    intent.putExtra("decode", decodeKey);
                    intent.putExtra("CONSTANT_LINK", baseUrl + constantLink);
                    intent.putExtra("CAT_IMAGE_URL", catimg_url);
                    intent.putExtra("CAT_IMAGE_Link", vidimg_url);
                    intent.putExtra("ingo_key", ingoKey);
                    intent.putExtra("type", "league");
                    startActivity(intent);
                }
            }
        });

        // With no connection, only an alert is shown and SearchTask is never started, so the list
        // stays empty until a typed search is submitted.
        if(!AppLauncher.isNetworkConnected(getActivity())){
            try {
                alertHelper.showAlert(getActivity(), "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", Boolean.FALSE);
            }catch (Exception ignored){}
        }
        else
        {
            SearchTask serversTask = new SearchTask();
            try {
                // The first search sends the normalised text URL-encoded as UTF-8. If encoding
                // throws, no request is sent.
                serversTask.execute(new String[]{baseUrl + "upd/newupd/search.php?search=" + URLEncoder.encode(search_text, "UTF-8")});
            } catch (UnsupportedEncodingException ignored) {}
        }

        return view;
    }

    /**
     * Maps the toolbar home arrow to the activity's back handling; other items fall through to the
     * default.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fetches the search JSON off the main thread and builds items from it on the main thread. A
     * non-empty result also triggers ServersTask.
     */
    private class SearchTask extends AsyncTask<String, Void, String> {

        /**
         * Tries the same URL up to three times and stops at the first non-empty reply. After three
         * empty or null replies, the last value (possibly null) is returned.
         */
        protected String doInBackground(String... arg0)
        {
            String jsonData = AppLauncher.loadWithMirrorFallback(arg0[0]);

            if(jsonData == null || jsonData.length() == 0) {
                // Retry once more on an empty response
                jsonData = AppLauncher.loadWithMirrorFallback(arg0[0]);
            }

            // Third and last attempt
            return (jsonData == null || jsonData.length() == 0) ? AppLauncher.loadWithMirrorFallback(arg0[0]) : jsonData;
        }

        /**
         * The progress bar is hidden and the list shown before parsing, so an alert raised below
         * appears over the visible list.
         */
        protected void onPostExecute(String sResponse) {
            super.onPostExecute(sResponse);
            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            // A null or empty reply after all three attempts goes to the connection alert in the
            // else branch.
            if (sResponse != null && sResponse.length() != 0)
            {
                String[] img_Array = null;
                // "img_no_array" marks that image rewriting is off. It stays when imageHosts or
                // imageBaseUrl is empty, or when reading them throws.
                img_Array = new String[]{"img_no_array"};
                try {
                    if (!AppConfig.imageHosts.equals("") && !AppConfig.imageBaseUrl.equals("")) {
                        // A comma-separated imageHosts gives one entry per host; a single host
                        // becomes a one-element array.
                        if (AppConfig.imageHosts.contains(",")) {
                            img_Array = AppConfig.imageHosts.split(",");
                        }
                        else {
                            img_Array = new String[1];
                            img_Array[0] = AppConfig.imageHosts;
                        }
                    }
                }
                catch (Exception ignored){}

                //decode json string
                JSONArray jsonArray7;
                // Every group is parsed inside this one try block. A missing key or wrong type in
                // any entry stops parsing of that group and of all later groups, and keeps the
                // items already added.
                try {
                    JSONObject json2 = new JSONObject(sResponse);

                    // A missing group yields null and is skipped, so the reply may contain any
                    // subset of the groups.
                    jsonArray7 = json2.has("drama") ? json2.getJSONArray("drama") : null;
                    if (jsonArray7!=null) {
                        for (int i1 = 0; i1 < jsonArray7.length(); i1++) {
                            JSONObject jsonObject = jsonArray7.getJSONObject(i1);

                            // Only entries whose "enable" equals "1" become items; any other
                            // value, such as "0", drops the entry.
                            if (jsonObject.getString("enable").equals("1")) {
                                CategoryItem item = new CategoryItem();
                                item.setTitle(jsonObject.getString("category_name"));
                                item.setId(jsonObject.getInt("cid"));
                                item.setCategoryImage(jsonObject.getString("category_image"));
                                item.setIngoKey("ingo");

                                String original_String = jsonObject.getString("cat_img_url");

                                // For each configured host found in the URL, only the file name
                                // after the last "/" is kept and placed under imageBaseUrl, the
                                // section and "/hi/". Example: hosts "h1,h2", base "B/", section
                                // "drama", URL "h1/x/p.jpg" gives "B/drama/hi/p.jpg".
                                if (!img_Array[0].equals("img_no_array")) {
                                    for (int i = 0; i < img_Array.length; i++) {
                                        if (original_String.contains(img_Array[i])) {
                                            original_String = original_String.substring(original_String.lastIndexOf("/") + 1);
                                            original_String = AppConfig.imageBaseUrl + jsonObject.getString("section") + "/hi/" + original_String;
                                        }
                                    }
                                }

                                item.setImageLink(original_String);
                                item.setSection(jsonObject.getString("section"));
                                item.setEnable(jsonObject.getString("enable"));
                                // Drama entries default to the drama label and switch to the TV
                                // program label when section is "program"; the click handler
                                // routes both labels the same way.
                                item.setType("دراما");

                                if (jsonObject.getString("section").equals("program"))
                                    item.setType("برامج تلفزيونية");

                                items.add(item);
                            }
                        }
                    }

                    // Cinema entries use id and video_title, not cid and category_name. Their
                    // section is fixed to "movie", which also becomes the image path segment.
                    jsonArray7 = json2.has("cinema") ? json2.getJSONArray("cinema") : null;
                    if (jsonArray7!=null) {
                        for (int i1 = 0; i1 < jsonArray7.length(); i1++) {
                            JSONObject jsonObject = jsonArray7.getJSONObject(i1);

                            if (jsonObject.getString("enable").equals("1")) {
                                CategoryItem item = new CategoryItem();
                                item.setTitle(jsonObject.getString("video_title"));
                                item.setId(jsonObject.getInt("id"));
                                item.setCategoryImage(jsonObject.getString("vid_img_url"));
                                item.setIngoKey("ingo");

                                String original_String = jsonObject.getString("vid_img_url");

                                if (!img_Array[0].equals("img_no_array")) {
                                    for (int i = 0; i < img_Array.length; i++) {
                                        if (original_String.contains(img_Array[i])) {
                                            original_String = original_String.substring(original_String.lastIndexOf("/") + 1);
                                            original_String = AppConfig.imageBaseUrl + "movie" + "/hi/" + original_String;
                                        }
                                    }
                                }

                                item.setImageLink(original_String);
                                item.setSection("movie");
                                item.setEnable(jsonObject.getString("enable"));
                                item.setType("سينما");
                                items.add(item);
                            }
                        }
                    }

                    // Anime and cartoon entries are built like drama and get two different labels.
                    // Both labels reach the same branch in the click handler.
                    jsonArray7 = json2.has("anime") ? json2.getJSONArray("anime") : null;
                    if (jsonArray7!=null) {
                        for (int i1 = 0; i1 < jsonArray7.length(); i1++) {
                            JSONObject jsonObject = jsonArray7.getJSONObject(i1);
                            if (jsonObject.getString("enable").equals("1")) {
                                CategoryItem item = new CategoryItem();
                                item.setTitle(jsonObject.getString("category_name"));
                                item.setId(jsonObject.getInt("cid"));
                                item.setCategoryImage(jsonObject.getString("category_image"));
                                item.setIngoKey("ingo");

                                String original_String = jsonObject.getString("cat_img_url");

                                if (!img_Array[0].equals("img_no_array")) {
                                    for (int i = 0; i < img_Array.length; i++) {
                                        if (original_String.contains(img_Array[i])) {
                                            original_String = original_String.substring(original_String.lastIndexOf("/") + 1);
                                            original_String = AppConfig.imageBaseUrl + jsonObject.getString("section") + "/hi/" + original_String;
                                        }
                                    }
                                }

                                item.setImageLink(original_String);
                                item.setSection(jsonObject.getString("section"));
                                item.setEnable(jsonObject.getString("enable"));
                                item.setType("أنيمي وكرتون مترجم");
                                items.add(item);
                            }
                        }
                    }

                    jsonArray7 = json2.has("cartoon") ? json2.getJSONArray("cartoon") : null;
                    if (jsonArray7!=null) {
                        for (int i1 = 0; i1 < jsonArray7.length(); i1++) {
                            JSONObject jsonObject = jsonArray7.getJSONObject(i1);
                            if (jsonObject.getString("enable").equals("1")) {
                                CategoryItem item = new CategoryItem();
                                item.setTitle(jsonObject.getString("category_name"));
                                item.setId(jsonObject.getInt("cid"));
                                item.setCategoryImage(jsonObject.getString("category_image"));
                                item.setIngoKey("ingo");

                                String original_String = jsonObject.getString("cat_img_url");

                                if (!img_Array[0].equals("img_no_array")) {
                                    for (int i = 0; i < img_Array.length; i++) {
                                        if (original_String.contains(img_Array[i])) {
                                            original_String = original_String.substring(original_String.lastIndexOf("/") + 1);
                                            original_String = AppConfig.imageBaseUrl + jsonObject.getString("section") + "/hi/" + original_String;
                                        }
                                    }
                                }

                                item.setImageLink(original_String);
                                item.setSection(jsonObject.getString("section"));
                                item.setEnable(jsonObject.getString("enable"));
                                item.setType("أنيمي وكرتون مدبلج");
                                items.add(item);
                            }
                        }
                    }

                    //songs_categories
                    jsonArray7 = json2.has("singers") ? json2.getJSONArray("singers") : null;
                    // Singer entries become items labelled as singers, which the click handler
                    // sends to Z_CategoryItem.
                    if (jsonArray7!=null) {
                        for (int i1 = 0; i1 < jsonArray7.length(); i1++) {
                            JSONObject jsonObject = jsonArray7.getJSONObject(i1);
                            if (jsonObject.getString("enable").equals("1")) {
                                CategoryItem item = new CategoryItem();
                                item.setTitle(jsonObject.getString("category_name"));
                                item.setId(jsonObject.getInt("cid"));
                                item.setCategoryImage(jsonObject.getString("category_image"));
                                item.setIngoKey("ingo");

                                String original_String = jsonObject.getString("cat_img_url");

                                if (!img_Array[0].equals("img_no_array")) {
                                    for (int i = 0; i < img_Array.length; i++) {
                                        if (original_String.contains(img_Array[i])) {
                                            original_String = original_String.substring(original_String.lastIndexOf("/") + 1);
                                            original_String = AppConfig.imageBaseUrl + jsonObject.getString("section") + "/hi/" + original_String;
                                        }
                                    }
                                }

                                item.setImageLink(original_String);
                                item.setSection(jsonObject.getString("section"));
                                item.setEnable(jsonObject.getString("enable"));
                                item.setType("مطرب");
                                items.add(item);
                            }
                        }
                    }

                    // YouTube entries use video_thumbnail as the category image and vid_img_url
                    // for the rewritten link, with section "movie".
                    jsonArray7 = json2.has("youtube") ? json2.getJSONArray("youtube") : null;
                    if (jsonArray7!=null) {
                        for (int i1 = 0; i1 < jsonArray7.length(); i1++) {
                            JSONObject jsonObject = jsonArray7.getJSONObject(i1);
                            if (jsonObject.getString("enable").equals("1")) {
                                CategoryItem item = new CategoryItem();
                                item.setTitle(jsonObject.getString("video_title"));
                                item.setId(jsonObject.getInt("id"));
                                item.setCategoryImage(jsonObject.getString("video_thumbnail"));
                                item.setIngoKey("ingo");

                                String original_String = jsonObject.getString("vid_img_url");

                                if (!img_Array[0].equals("img_no_array")) {
                                    for (int i = 0; i < img_Array.length; i++) {
                                        if (original_String.contains(img_Array[i])) {
                                            original_String = original_String.substring(original_String.lastIndexOf("/") + 1);
                                            original_String = AppConfig.imageBaseUrl + "movie" + "/hi/" + original_String;
                                        }
                                    }
                                }

                                item.setImageLink(original_String);
                                item.setSection("movie");
                                item.setEnable(jsonObject.getString("enable"));
                                item.setType("قناة يوتيوب");
                                items.add(item);
                            }
                        }
                    }

                    // Unlike the groups above, songs are added with no "enable" check and no
                    // setEnable call. The title gets a song prefix, and the video_url is kept for
                    // playback or download.
                    jsonArray7 = json2.has("songs") ? json2.getJSONArray("songs") : null;
                    if (jsonArray7!=null) {
                        for (int i1 = 0; i1 < jsonArray7.length(); i1++) {
                            JSONObject jsonObject = jsonArray7.getJSONObject(i1);
                            CategoryItem item = new CategoryItem();

                            item.setTitle("أغنية : " + jsonObject.getString("video_title"));
                            item.setId(jsonObject.getInt("id"));
                            item.setCategoryImage(jsonObject.getString("video_thumbnail"));
                            item.setIngoKey("ingo");

                            String original_String = jsonObject.getString("cat_img_url");

                            if (!img_Array[0].equals("img_no_array")) {
                                for (int i = 0; i < img_Array.length; i++) {
                                    if (original_String.contains(img_Array[i])) {
                                        original_String = original_String.substring(original_String.lastIndexOf("/") + 1);
                                        original_String = AppConfig.imageBaseUrl + "songs" + "/hi/" + original_String;
                                    }
                                }
                            }

                            item.setImageLink(original_String);
                            item.setVideoUrl(jsonObject.getString("video_url"));
                            item.setSection("songs");
                            // The type label includes the JSON video_thumbnail value after " : ",
                            // which is why the click handler matches song items with contains.
                            item.setType("غناء : " + jsonObject.getString("video_thumbnail"));
                            items.add(item);
                        }
                    }

                    // Team entries keep the JSON logo as their image link with no host rewriting.
                    // The id comes from key_id.
                    jsonArray7 = json2.has("sport_team") ? json2.getJSONArray("sport_team") : null;
                    if (jsonArray7!=null) {
                        for (int i1 = 0; i1 < jsonArray7.length(); i1++) {
                            JSONObject jsonObject = jsonArray7.getJSONObject(i1);
                            CategoryItem item = new CategoryItem();

                            item.setTitle(jsonObject.getString("name_ar"));
                            item.setId(jsonObject.getInt("key_id"));
                            item.setCategoryImage(jsonObject.getString("name_ar"));
                            item.setImageLink(jsonObject.getString("logo"));
                            item.setType("team");
                            item.setIngoKey("ingo");
                            item.setSection("sport");
                            // This second setType replaces the "team" value set just above, so the
                            // stored type is the team label that the click handler checks.
                            item.setType("فريق رياضي");
                            items.add(item);
                        }
                    }

                    // League logos go through host rewriting under the "sport" path. As with
                    // teams, the later setType replaces "league" with the label the click handler
                    // matches.
                    jsonArray7 = json2.has("sport_league") ? json2.getJSONArray("sport_league") : null;
                    if (jsonArray7!=null) {
                        for (int i1 = 0; i1 < jsonArray7.length(); i1++) {
                            JSONObject jsonObject = jsonArray7.getJSONObject(i1);
                            CategoryItem item = new CategoryItem();

                            item.setTitle(jsonObject.getString("name_ar"));
                            item.setId(jsonObject.getInt("key_id"));
                            item.setCategoryImage(jsonObject.getString("name_ar"));
                            item.setIngoKey("ingo");

                            String original_String = jsonObject.getString("logo");

                            if (!img_Array[0].equals("img_no_array")) {
                                for (int i = 0; i < img_Array.length; i++) {
                                    if (original_String.contains(img_Array[i])) {
                                        original_String = original_String.substring(original_String.lastIndexOf("/") + 1);
                                        original_String = AppConfig.imageBaseUrl + "sport" + "/hi/" + original_String;
                                    }
                                }
                            }

                            item.setImageLink(original_String);
                            item.setType("league");
                            item.setSection("sport");
                            item.setType("بطولة رياضية");
                            items.add(item);
                        }
                    }

                    // Book entries are built like cinema entries, using the video_thumbnail image
                    // and section "movie", with the books label that routes to X_VideoPlay.
                    jsonArray7 = json2.has("books") ? json2.getJSONArray("books") : null;
                    if (jsonArray7!=null) {
                        for (int i1 = 0; i1 < jsonArray7.length(); i1++) {
                            JSONObject jsonObject = jsonArray7.getJSONObject(i1);

                            if (jsonObject.getString("enable").equals("1")) {
                                CategoryItem item = new CategoryItem();
                                item.setTitle(jsonObject.getString("video_title"));
                                item.setId(jsonObject.getInt("id"));
                                item.setCategoryImage(jsonObject.getString("video_thumbnail"));
                                item.setIngoKey("ingo");

                                String original_String = jsonObject.getString("vid_img_url");

                                if (!img_Array[0].equals("img_no_array")) {
                                    for (int i = 0; i < img_Array.length; i++) {
                                        if (original_String.contains(img_Array[i])) {
                                            original_String = original_String.substring(original_String.lastIndexOf("/") + 1);
                                            original_String = AppConfig.imageBaseUrl + "movie" + "/hi/" + original_String;
                                        }
                                    }
                                }

                                item.setImageLink(original_String);
                                item.setSection("movie");
                                item.setEnable(jsonObject.getString("enable"));
                                item.setType("كتب");
                                items.add(item);
                            }
                        }
                    }
                } catch (JSONException e) {

                    // After a JSON error, execution continues below, so any items added before the
                    // error are still shown.
                    e.printStackTrace();
                }

                // Parallel lists are filled from items. Each toArray call is given the previous
                // array; since the arrays start at length zero, each call returns a new array
                // sized to the list, for example length 3 after the third item.
                if (items.size() > 0) {
                    // Every item is appended to all six lists in one pass, so the same index
                    // refers to the same item in each list and array.
                    for (int i = 0; i < items.size(); i++) {
                        selectedItem = items.get(i);

                        ids.add(String.valueOf(selectedItem.getId()));
                        idArray = ids.toArray(idArray);

                        titles.add(selectedItem.getTitle());
                        titleArray = titles.toArray(titleArray);

                        imageUrls.add(selectedItem.getCategoryImage());
                        imageUrlArray = imageUrls.toArray(imageUrlArray);

                        thumbnailUrls.add(selectedItem.getImageLink());
                        thumbnailArray = thumbnailUrls.toArray(thumbnailArray);

                        sectionNames.add(selectedItem.getSection());
                        sectionArray = sectionNames.toArray(sectionArray);

                        enabledFlags.add(selectedItem.getEnabled());
                        enabledArray = enabledFlags.toArray(enabledArray);
                    }

                    // The adapter is bound before server data is fetched, so results appear while
                    // ServersTask is still running.
                    updateAdapter();

                    // The first time, upd_cnt=0 is sent. Later runs send the servers_uv value
                    // saved by ServersTask from the previous reply.
                    if(!prefs.contains("servers_uv")) {
                        ServersTask serversTask5 = new ServersTask();
                        serversTask5.execute(new String[]{Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=0"});
                    }
                    else {
                        String servers_uv = prefs.getString("servers_uv","0");
                        ServersTask serversTask6 = new ServersTask();
                        serversTask6.execute(new String[]{Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt="+servers_uv});
                    }
                } else {
                    // Shown when the reply was non-empty but yielded no items, either because no
                    // group had enabled entries or because parsing failed before adding any.
                    alertHelper.showAlert(getActivity(), "لا يوجد نتائج تخص هذا البحث", "يرجى التأكد والتجريب مرة أخرى مع كتابة كلمات البحث بدقة وخاصة الهمزات والـ التعريف في الكلمات العربية ويمكنك ان تبحث عن الدراما بذاتك ضمن أقسام التطبيق فمن الممكن ان يكون للدراما أكثر من اسم أو ان تكون كتبت الاسم بطريقة خاطئة", Boolean.FALSE);
                }

            }
            else {
                // Reached only when all three fetch attempts returned null or an empty string.
                try {
                    alertHelper.showAlert(getActivity(), "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.FALSE);
                }catch (Exception ignored){}
            }
        }

        /**
         * Hides the list and shows the spinner until onPostExecute reverses both.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Skips binding when the fragment is no longer attached, because the constructor needs a
     * Context. A new adapter over the shared items list is created on every call.
     */
    public void updateAdapter() {
        if (getActivity() == null)
            return;
        adapter = new SectionAdapter(getActivity(), R.layout.allvideos_lsv_item, baseUrl, items);
        // assign the new data to the listAdapter
        listView.setAdapter(adapter);
    }

    /**
     * Fetches the server configuration once per successful search and keeps serverData, the cached
     * copy and the update marker current.
     */
    private class ServersTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... arg0) {
            // One attempt only; AppLauncher handles any mirror fallback, and there is no retry
            // loop like in SearchTask.
            return AppLauncher.loadWithMirrorFallback(arg0[0]);
        }

        protected void onPostExecute(String sResponse) {
            // The progress bar is hidden and the list shown on both outcomes.
            super.onPostExecute(sResponse);

            // The literal text "null" counts as a failed request, the same as no reply. On failure
            // the progress bar is hidden and the list shown again.
            if (sResponse != null && !sResponse.isEmpty() && !sResponse.equals("null")) {
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);

                if (!sResponse.equals("")) {

                    // A reply shorter than six characters that contains "ok" is replaced by the
                    // response saved earlier. If nothing was saved, the replacement is the literal
                    // "default value".
                    if (sResponse.length() < 6 && sResponse.contains("ok")) {
                        sResponse = prefs.getString("servers_save", "default value");
                    }
                    else if (sResponse.contains("servers_ver")) {
                        try {
                            JSONObject jsonObject = new JSONObject(sResponse);
                            JSONArray jsonArray = jsonObject.getJSONArray("servers_ver");
                            JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                            String servers_uv = jsonObject2.getString("servers1");

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("servers_save",sResponse);
                            editor.putString("servers_uv", servers_uv);
                            editor.apply();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // serverData and the marker check use the final response, which may be the
                    // cached copy substituted above.
                    serverData = sResponse;
                    String s2 = "decode.com";
                    parseUpdDecode(sResponse,s2);
                    // Both lookups fall back to "default value" on the first run, so the first
                    // comparison differs from any real marker and a key download starts.
                    String decodeupd = prefs.getString("decodeupd","default value");
                    String decode = prefs.getString("decode","default value");

                    // If parseUpdDecode failed at JSON parsing, updDecode keeps its previous
                    // value. When that is null, equals returns false and a download starts. A
                    // matching marker reuses the stored key without a request.
                    if(!decodeupd.equals(updDecode)) {
                        String url2 = Main0Activity.baseUrl +"upd/newupd/decode.php";
                        decodeTask = new DecodeTask();
                        decodeTask.execute(url2);
                    }
                    else{
                        decodeKey = decode;
                    }
                }

            } else {
                // On failure serverData and decodeKey are left unchanged, so later clicks forward
                // their earlier values or null.
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                try {
                    alertHelper.showAlert(getActivity(), "تأكد من جودة اتصالك بالانترنيت","يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.FALSE);
                }catch (Exception ignored){}
            }
        }

        /**
         * Hides the list while the server request runs; onPostExecute shows it again on both
         * paths.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Pulls the upd_decode value out of the first JSON object found near the marker text, without
     * parsing the whole response.
     */
    public void parseUpdDecode(String response,String ind) {
        // If ind is absent, ex is -1, the substring below starts at -21 and throws, and updDecode
        // becomes "1".
        int ex = response.indexOf(ind);
        String updupd;
        try {
        // The scan begins 20 characters before the marker; a marker at index 50 starts it at 30. A
        // marker before index 20 gives a negative start, which throws. The object's opening brace
        // must lie at or after that start.
        String del = response.substring(ex - 20);
        int cl = del.indexOf("{");
        del = del.substring(cl);
        // The object ends at the first "}" after the first "{", so it works only when that object
        // has no nested braces. A missing brace makes a substring call throw, which also sets "1".
        int cr = del.indexOf("}");

        updupd = del.substring(0, cr + 1);
        } catch (Exception e) {
            updDecode = "1";
            return;
        }
        try {
            // If the text is not valid JSON or lacks upd_decode, the exception is only printed and
            // updDecode keeps its previous value.
            JSONObject jsonObject = new JSONObject(updupd);
            updDecode = jsonObject.getString("upd_decode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the key when the server marker changed, and stores it together with the marker
     * that triggered the download.
     */
    private class DecodeTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... arg0) {
            return AppLauncher.loadWithMirrorFallback(arg0[0]);
        }

        protected void onPostExecute(String sResponse4) {
            super.onPostExecute(sResponse4);

            // Only a non-empty reply updates the stored marker and key. On failure the old values
            // remain, so the next ServersTask run sees a mismatch and tries again.
            if (sResponse4 != null && sResponse4.length() != 0) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("decodeupd",updDecode);
                editor.putString("decode",sResponse4);
                editor.apply();
                decodeKey = sResponse4;
            }
        }
    }
}
