/*
 * Fragment that downloads a list from baseUrl + devLink + "/api2.php?latest=40", keeps the entries
 * whose enable flag is "1", rewrites image URLs that match the configured hosts, and shows them
 * through EpisodeAdapter with a search filter. The work runs as a chain of AsyncTasks:
 * VideoListTask builds the list and then starts ServersFetchTask. ServersFetchTask stores the
 * servers JSON in SharedPreferences and reads an "upd_decode" value out of it; when that value
 * differs from the stored one, it starts DecodeFetchTask to fetch a new decode string. A tapped
 * item opens a screen chosen by the character of type at index numInt. That screen receives
 * serverMethod and decodeKey, which stay null until the follow-up tasks have finished.
 */
package app.videolist;

import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.adapters.EpisodeAdapter;
import prefs.PrefsHelper;
import models.VideoItem;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.galrino.cimodrama.AllActivity;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.Q_CategoryItem;
import com.galrino.cimodrama.Q_TxtPlay;
import com.galrino.cimodrama.R;
import com.galrino.cimodrama.X_VideoPlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment2 extends Fragment {

    /**
     * Parallel lists with one entry per enabled item, filled after each load, each with an array
     * copy refreshed after every add. Going by the code, itemIds holds cat ids, itemTitles
     * category names, categoryNames category images, itemLinks image URLs and categoryImages the
     * enable flag.
     */
    ArrayList<String> itemIds;
    String[] itemIdArray;
    ArrayList<String> itemTitles;
    String[] itemTitleArray;
    ArrayList<String> categoryNames;
    String[] categoryNameArray;
    ArrayList<String> itemLinks;
    String[] itemLinkArray;
    ArrayList<String> categoryImages;
    String[] categoryImageArray;

    List<VideoItem> videoItems;
    private VideoItem selectedItem;
    String baseUrl;

    ProgressBar progressBar;
    ListView listView;
    EpisodeAdapter adapter;

    ImageView noNetImage;

    AlertHelper dialogHelper;

    VideoListTask videoListTask;

    FirebaseAnalytics analytics;


    /**
     * Raw servers JSON set by ServersFetchTask, or the saved copy when the server answers with a
     * short "ok"; it is forwarded to the series and video screens.
     */
    String serverMethod;

    String title;
    String devLink;

    String type;
    /**
     * Index into type that picks this level's mediaType; child screens receive numInt + 1 so they
     * read the next character.
     */
    int numInt;
    /**
     * Starts empty, so if type is too short, no click branch matches and taps open nothing except
     * "?myads=" links.
     */
    String mediaType = "";

    private SharedPreferences prefs;
    /**
     * Decode string passed to child screens; taken from preferences when the stored version
     * matches, otherwise set by DecodeFetchTask on success.
     */
    String decodeKey;
    DecodeFetchTask decodeTask;
    /**
     * Version marker parsed from the servers JSON and compared with the stored "decodeupd" to
     * decide whether decode must be fetched again.
     */
    String updDecode;
    /**
     * Finds target, steps back 20 characters, then cuts from the first "{" to the first "}"
     * inclusive and reads "upd_decode" from that flat object. The object must therefore contain
     * the target within 20 characters of its opening brace and hold no nested braces. If target is
     * missing or lies in the first 20 characters, indexOf gives -1 or the start index goes
     * negative, substring throws, and updDecode becomes "1". If the cut text is not valid JSON or
     * lacks the key, the JSONException is only printed and updDecode keeps its previous value.
     */
    public void parseUpdDecode(String fullJson, String target) {
        String decodeJson;
        try {
            int first = fullJson.indexOf(target);
            decodeJson = fullJson.substring(first-20);
            int firstB = decodeJson.indexOf("{");
            decodeJson = decodeJson.substring(firstB);
            int lastB = decodeJson.indexOf("}");
            decodeJson = decodeJson.substring(0, lastB+1);

            try {
                JSONObject jsonObject = new JSONObject(decodeJson);
                updDecode = jsonObject.getString("upd_decode");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any string-index failure, including a missing "{" or "}", lands here and forces the
            // version to "1".
            updDecode = "1";

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_allvideos, container, false);
        // Static flag on the main activity, reset each time this view is created.
        Main0Activity.backState ="no";
        analytics = FirebaseAnalytics.getInstance(getActivity());
        dialogHelper = new AlertHelper();

        prefs = PrefsHelper.getPrefs(getActivity());

        setHasOptionsMenu(true);

        // Find views
        noNetImage = rootView.findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);
        listView = rootView.findViewById(R.id.lsv_allphotos);
        // Fast scroll thumb stays visible even when the list is not scrolling.
        listView.setFastScrollAlwaysVisible(true);
        progressBar = rootView.findViewById(R.id.progressBar1);

        videoItems = new ArrayList<>();
        // Copied from the main activity's static field at view creation; later changes to it are
        // not seen here.
        baseUrl = Main0Activity.baseUrl;

        itemIds = new ArrayList<>();
        categoryNames = new ArrayList<>();
        itemTitles = new ArrayList<>();
        itemLinks = new ArrayList<>();
        categoryImages = new ArrayList<>();

        // Zero-length arrays; toArray later allocates a correctly sized array whenever the given
        // one is too small.
        itemIdArray = new String[itemIds.size()];
        itemTitleArray = new String[itemTitles.size()];
        categoryNameArray = new String[categoryNames.size()];
        itemLinkArray = new String[itemLinks.size()];
        categoryImageArray = new String[categoryImages.size()];



        // Get the arguments
        Bundle bundle = ((AllActivity)getActivity()).buildArguments();
        // Arguments come from the host cast to AllActivity rather than from getArguments, so this
        // fragment only works inside that activity.
        title = bundle.getString("title");
        devLink = bundle.getString("dev_link");
        bundle.getString("cat_id");
        type = bundle.getString("type");
        numInt = bundle.getInt("num_int", 0);
        // get mediaType char

        if (type.length() > numInt) {
            // The guard keeps substring in range. For example, type "EC" with numInt 1 gives "C",
            // while numInt 2 leaves mediaType empty.
            mediaType = type.substring(numInt, numInt+1);
        }
        AllActivity.toolbar.setTitle(title);

        // Listview Item Click Listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Reads the tapped item from videoItems; positions match only while the adapter shows
            // the list unfiltered in the same order.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get item at position
                selectedItem = videoItems.get(position);
                // Get video data
                int catIdd = selectedItem.getCatId();
                // Despite the name, this is the item id, sent as POSITION to the video and text
                // screens; the series screen gets the cat id instead.
                int imgLink = selectedItem.getId();
                // Selection is published through static AppConfig fields so the next screen can
                // read it without extras.
                AppConfig.selectedCatId = selectedItem.getCatId();
                AppConfig.selectedTitle = selectedItem.getCategoryName();
                AppConfig.selectedCategoryImage = selectedItem.getCategoryImage();
                AppConfig.selectedImageUrl = selectedItem.getCatImageUrl();
                AppConfig.selectedEnable = selectedItem.getEnable();
                String video_thumbnail = selectedItem.getCategoryImage();
                String vidLink = selectedItem.getCatImageUrl();

                // Ad links skip the media-type logic: everything after the 7-character "?myads="
                // marker is opened as a URI with ACTION_VIEW.
                if (vidLink.contains("?myads=")) {
                    String random_vidLink = vidLink.substring(vidLink.indexOf("?myads=") + 7);
                    Intent myintent = new Intent(Intent.ACTION_VIEW, Uri.parse(random_vidLink));
                    startActivity(myintent);
                } else {

                    // Only the single character at numInt is compared, so each nesting level of
                    // type decides independently.
                    if (mediaType.equals("E")) { // series

                        // Log content to Firebase
                        try {
                            // Analytics failures are swallowed so logging never blocks navigation.
                            Bundle bundle = new Bundle();
                            bundle.putString("content", AppConfig.selectedTitle);  // Use the category name
                            analytics.logEvent("series", bundle);
                        } catch (Exception e) {
                        }

                        // Start activity
                        Intent intentV = new Intent(getActivity(), Q_CategoryItem.class);
                        intentV.putExtra("POSITION", catIdd);
                        // serverMethod and decodeKey may still be null here if the tap comes
                        // before the servers and decode tasks finish.
                        intentV.putExtra("serverMethod",serverMethod);
                        intentV.putExtra("decode",decodeKey);
                        intentV.putExtra("CONSTANT_LINK", baseUrl + devLink);
                        intentV.putExtra("CAT_IMAGE_URL", video_thumbnail);
                        intentV.putExtra("CAT_IMAGE_Link", vidLink);
                        // Pass type and num_int plus 1:
                        intentV.putExtra("type", type);
                        // Passing numInt + 1 makes the series screen read the next character of
                        // the same type string.
                        intentV.putExtra("num_int", numInt+1);
                        startActivity(intentV);


                    } else if (mediaType.equals("C") || mediaType.equals("L")) { // video

                        // Both "C" and "L" open the player with the item id and the possibly
                        // rewritten image URL.
                        Intent intentV = new Intent(getActivity(), X_VideoPlay.class);

                        intentV.putExtra("CONSTANT_LINK", baseUrl + devLink);
                        intentV.putExtra("POSITION", imgLink);
                        intentV.putExtra("serverMethod",serverMethod);
                        intentV.putExtra("decode",decodeKey);
                        intentV.putExtra("vid_img_url", vidLink);
                        intentV.putExtra("video_thumbnail", video_thumbnail);
                        intentV.putExtra("type", type);
                        intentV.putExtra("num_int", numInt+1);

                        startActivity(intentV);


                    } else if (mediaType.equals("M") || mediaType.equals("R")) {
                        // Nothing to open for these types


                    } else if (mediaType.equals("T")) { // Txt file

                        // Text entries receive no serverMethod, decode or type extras, only the
                        // link, id and image.
                        Intent intentV = new Intent(getActivity(), Q_TxtPlay.class);

                        intentV.putExtra("CONSTANT_LINK", baseUrl + devLink);
                        intentV.putExtra("POSITION", imgLink);
                        intentV.putExtra("article_img", vidLink);

                        startActivity(intentV);



                    }

                }

            }
        });

        // Loads only when a network is reported; otherwise the no-net image becomes the retry
        // button.
        videoListTask = new VideoListTask();
        if (AppLauncher.isNetworkConnected(getActivity())) {
            videoListTask.execute(baseUrl + devLink + "/api2.php?latest=40");
        } else {
            try {
                // Show alert dialog when there is no internet
                dialogHelper.showAlert(getActivity(), "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", false);
                // Show no net image
                noNetImage.setVisibility(View.VISIBLE);
                // Retry exists only on the offline path at creation; a failed online load shows an
                // alert and offers no retry here.
                noNetImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A task runs only once, so each retry needs a new one
                        if (videoListTask.getStatus() != AsyncTask.Status.RUNNING) {
                            videoListTask = new VideoListTask();
                            videoListTask.execute(baseUrl + devLink + "/api2.php?latest=40");
                        }
                    }
                });
            } catch (Exception e) { }
        }

        return rootView;
    }


    /**
     * Only the list task is kept in a field, so only it is cancelled; a cancelled AsyncTask skips
     * onPostExecute.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(videoListTask != null) {
            videoListTask.cancel(true);
        }
    }

    // Parsing videos
    private class VideoListTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on the UI thread before the download, hiding the list behind the progress bar.
         */
        @Override
        protected void onPreExecute() {
            // Showing progress dialog
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {

            String line = params[0];
            // Up to three attempts: a null or empty result triggers another call, and the last
            // result, possibly still null, is returned.
            String returnedLine = AppLauncher.loadWithMirrorFallback(params[0]);
            if (returnedLine == null || returnedLine.length() == 0) returnedLine = AppLauncher.loadWithMirrorFallback(params[0]);
            if (returnedLine == null || returnedLine.length() == 0) returnedLine = AppLauncher.loadWithMirrorFallback(params[0]);
            line = returnedLine;

            return line;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);

            // Close the progress dialog
            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);

            // An empty body shows the alert and stops here, so the servers and decode fetches
            // never start for this load.
            if (string == null || string.length() == 0) {

                try {
                    // Show alert dialog when there is no internet
                    dialogHelper.showAlert(getActivity(), "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى" +
                            " وفي حال لم تحل المشكلة قم بالخطوات التالية" +
                            " : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", false);
                }
                catch (Exception e) {}


            } else {

                try {

                    JSONObject jsonObject = new JSONObject(string);

                    // The response must be an object with an "HDvideo" array; otherwise
                    // JSONException skips straight to the loop below with no new items.
                    JSONArray jsonArray = jsonObject.getJSONArray("HDvideo");

                    // The sentinel value means no host rewriting; it is replaced only when both
                    // imageHosts and imageBaseUrl are non-empty.
                    String[] newArray1 = {"img_no_array"};

                    if (!AppConfig.imageHosts.equals("") && !AppConfig.imageBaseUrl.equals("")){
                        if (AppConfig.imageHosts.contains(",")) {
                            newArray1 = AppConfig.imageHosts.split(",");
                        } else {
                            newArray1 = new String[]{AppConfig.imageHosts};
                        }
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jso = jsonArray.getJSONObject(i);

                        // Entries whose enable is anything but "1" are dropped; any missing key
                        // throws and ends parsing at that entry.
                        if (jso.getString("enable").equals("1")) {
                            VideoItem item = new VideoItem();
                            // Set the JSON Objects into the array
                            item.setVideoTitle(jso.getString("video_title"));
                            item.setCategoryName(jso.getString("category_name"));
                            item.setId(jso.getInt("id"));
                            item.setCatId(jso.getInt("cat_id"));
                            item.setCategoryImage(jso.getString("category_image"));
                            String newImg1 = jso.getString("cat_img_url");

                            // A URL containing any listed host is rebuilt from its last path
                            // segment. For example, hosts "h1,h2" and a URL ending
                            // ".../h2/a/b.jpg" become imageBaseUrl + devLink + "/hi/b.jpg".
                            if (!newArray1[0].equals("img_no_array")) {
                                for (int me = 0; me < newArray1.length; me++) {
                                    if (newImg1.contains(newArray1[me])) {
                                        String ffiil = newImg1.substring(newImg1.lastIndexOf("/") + 1);
                                        newImg1 = AppConfig.imageBaseUrl + devLink + "/hi/" + ffiil;
                                    }
                                }

                            }

                            item.setCatImageUrl(newImg1);
                            item.setEnable(jso.getString("enable"));

                            videoItems.add(item);
                        }

                    }

                } catch (JSONException e) {
                    // Items added before the failing entry stay in videoItems and are still shown.
                    e.printStackTrace();
                }

                for (int i = 0; i < videoItems.size(); i++) {
                    selectedItem = videoItems.get(i);
                    itemIds.add(String.valueOf(selectedItem.getCatId()));
                    // Each add is followed by toArray, which returns a new array one longer than
                    // the one passed in, keeping every array the same length as its list.
                    itemIdArray = itemIds.toArray(itemIdArray);
                    itemTitles.add(selectedItem.getCategoryName());
                    itemTitleArray = itemTitles.toArray(itemTitleArray);
                    categoryNames.add(selectedItem.getCategoryImage());
                    categoryNameArray = categoryNames.toArray(categoryNameArray);
                    itemLinks.add(selectedItem.getCatImageUrl());
                    itemLinkArray = itemLinks.toArray(itemLinkArray);
                    categoryImages.add(selectedItem.getEnable());
                    categoryImageArray = categoryImages.toArray(categoryImageArray);
                }

                // Show Video List
                showVideoList();

                // The stored servers version is sent as upd_cnt, with "0" on first run, so the
                // server can reply with a short "ok" when nothing changed.
                if (!prefs.contains("servers_uv")) {
                    new ServersFetchTask().execute(Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5" + "&for_tv=1" + "&upd_cnt=" + "0");

                } else {
                    String servers_uv = prefs.getString("servers_uv","0");

                    new ServersFetchTask().execute(Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5" + "&for_tv=1" + "&upd_cnt=" + servers_uv);

                }

            }
        }

    }

    /**
     * getActivity is null once the fragment is detached, which can happen before a task finishes;
     * in that case nothing is bound.
     */
    public void showVideoList() {
        if (getActivity() != null) {
            // Pass results to ListViewAdapter Class
            adapter = new EpisodeAdapter(getActivity(), R.layout.latest_item, baseUrl, videoItems);
            // Binds the Adapter to the ListView
            listView.setAdapter(adapter);
            // Hides the retry image once data is shown, including after a successful retry.
            noNetImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_search, menu);
        // Both lookups use R.id.search; the item is needed to collapse the view and the view to
        // clear its text.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // When the search box loses focus it collapses and clears its query without
                // submitting.
                if (!b) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // The query is lower-cased with the default locale before filtering; the adapter
                // is null until the first list has been bound.
                newText = newText.toLowerCase(Locale.getDefault());
                if (adapter != null) adapter.filter(newText);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false on submit leaves the default SearchView handling in place.
                return false;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button behaves like the back key.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    // Fetches the decode data and stores it in the preferences
    private class DecodeFetchTask extends AsyncTask<String, String, String> {
        /**
         * A single attempt through the mirror fallback, with no retry loop unlike VideoListTask.
         */
        protected String doInBackground(String... params) {
            String json = AppLauncher.loadWithMirrorFallback(params[0]);;

            return json;
        }
        /**
         * On success it stores updDecode as "decodeupd" beside the decode body, so the next run
         * sees matching versions and reuses the stored value. On a null or empty body nothing is
         * stored and decodeKey is left unchanged.
         */
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            if (json != null) {
                if (json.length() != 0) {
                    SharedPreferences.Editor editorUpd = prefs.edit();
                    editorUpd.putString("decodeupd", updDecode);
                    editorUpd.putString("decode", json);
                    editorUpd.apply();
                    decodeKey = json;

                }
            }
        }
    }

    // this method get servers json data
    private class ServersFetchTask extends AsyncTask<String, String, String> {
        /**
         * A single attempt; its result drives both the stored servers JSON and the decode version
         * check.
         */
        protected String doInBackground(String... params) {
            String json = AppLauncher.loadWithMirrorFallback(params[0]);;
            return json;
        }
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // The literal text "null" counts as empty, just like a null or zero-length body.
            boolean empty = true;
            if (json != null) {
                if (!json.isEmpty()) {
                    if (!json.equals("null")) {
                        empty = false;
                    }
                }
            }

            if (empty) {
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                try {
                    // Show alert dialog when there is no internet
                    dialogHelper.showAlert(getActivity(), "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى" +
                            " وفي حال لم تحل المشكلة قم بالخطوات التالية" +
                            " : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", false);
                }
                catch (Exception e) {}

            } else {
                // Close the progress dialog
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                if (!json.equals("")) {
                    // A reply under 6 characters containing "ok" means no change, and the saved
                    // servers JSON is used instead, or "default value" if none was saved.
                    if (!(json.length() < 6 && json.contains("ok"))) {

                        // servers_ver[0].servers1 becomes the stored version sent back as upd_cnt
                        // on the next load; a parse failure only prints, so serverMethod is still
                        // set to the raw reply.
                        if (json.contains("servers_ver")) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONArray jsonArray = jsonObject.getJSONArray("servers_ver");
                                JSONObject jso = jsonArray.getJSONObject(0);
                                String servers_uv = jso.getString("servers1");

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("servers_save", json);
                                editor.putString("servers_uv", servers_uv);
                                editor.apply();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    } else {
                        json = prefs.getString("servers_save", "default value");
                    }
                    serverMethod = json;

                    // updDecode is read from the servers JSON around the "decode.com" marker,
                    // falling back to "1" when the marker is absent.
                    parseUpdDecode(json, "decode.com");
                    String getUpdDecode = prefs.getString("decodeupd","default value");
                    String getDecodeKey = prefs.getString("decode","default value");
                    // On first run the stored value is "default value", which never equals a
                    // parsed version, so decode is always fetched once.
                    if (!getUpdDecode.equals(updDecode)) {
                        String link = Main0Activity.baseUrl + "upd/newupd/decode.php";
                        decodeTask = new DecodeFetchTask();
                        decodeTask.execute(link);

                    } else {
                        decodeKey = getDecodeKey;
                    }

                }
            }

        }

        /**
         * Hides the list again while the servers fetch runs; both branches of onPostExecute show
         * it again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
}
