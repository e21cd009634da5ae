/*
 * Shows a searchable list of categories, or of the videos inside one category, fetched as JSON
 * from a server path that the host activity's arguments choose, and on a tap opens the next screen
 * picked by one letter of a type code. onCreateView reads the arguments and starts CategoryTask.
 * That task fills items, binds the adapter and then starts ServersTask, which stores the servers
 * JSON in serversJson and either reuses the cached decode key or starts DecodeKeyTask to fetch it.
 * Every opened item receives both values, so a tap before those tasks finish passes whatever they
 * hold at that moment. The SharedPreferences entries servers_save, servers_uv, decode and
 * decodeupd carry those results across launches.
 */
package app.videolist;

import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.adapters.ThumbnailSearchAdapter;
import prefs.PrefsHelper;
import models.CategoryItem;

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
import com.galrino.cimodrama.Y_AllVideos;
import com.galrino.cimodrama.Z_CategoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in fields that the three AsyncTask inner classes write from onPostExecute, which
 * runs on the main thread like the click and menu callbacks.
 */
public class VideoListFragment extends Fragment {
    ListView listView;
    ProgressBar progressBar;
    ImageView noNetImage;
    List<CategoryItem> items;
    ThumbnailSearchAdapter adapter;
    private CategoryItem selectedItem;
    /**
     * categoryCode is the one letter of type, picked by numInt, that decides which screen a tap
     * opens; when type is too short it stays empty, and then only the myads check in the click
     * handler can act.
     */
    String title,dev_link,cat_id,type,categoryCode,updDecode;
    private SharedPreferences prefs;
    /**
     * Both start null and are filled by ServersTask and DecodeKeyTask after the list loads; each
     * tap forwards their current values.
     */
    String decodeKey,serversJson;
    CategoryTask categoryTask;
    DecodeKeyTask decodeTask;
    FirebaseAnalytics analytics;
    AlertHelper alertHelper;
    /**
     * Parallel lists that get one entry per loaded item in items order, each paired with an array
     * of the same name that is copied again after every add.
     */
    ArrayList<String> idList,titleList,imageList,linkList,ingoKeyList,extraList;
    String[] idArray,titleArray,imageArray,linkArray,ingoKeyArray,extraArray;
    String baseUrl;
    /**
     * numInt is this screen's index into type; each opened child gets numInt + 1, so nested
     * screens read successive letters.
     */
    int numInt;

    /**
     * Starting categoryCode as empty means the equals checks in the click handler never see null,
     * even when type yields no letter.
     */
    public VideoListFragment() {
        categoryCode = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_allvideos, container, false);

        Main0Activity.backState = "no";
        analytics = FirebaseAnalytics.getInstance(getActivity());
        alertHelper = new AlertHelper();
        // These preferences hold the servers and decode cache that ServersTask and DecodeKeyTask
        // read and write.
        prefs = PrefsHelper.getPrefs(getActivity());

        // Needed so that onCreateOptionsMenu is called and the search item is added.
        setHasOptionsMenu(true);

        noNetImage = (ImageView) rootView.findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.lsv_allphotos);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        items = new ArrayList<>();

        baseUrl = Main0Activity.baseUrl;

        idList = new ArrayList<>();
        imageList = new ArrayList<>();
        titleList = new ArrayList<>();
        linkList = new ArrayList<>();
        ingoKeyList = new ArrayList<>();
        extraList = new ArrayList<>();

        // Zero-length arrays act as seeds for the toArray calls in CategoryTask, which return a
        // new array sized to the list whenever the list has grown past the seed.
        idArray = new String[idList.size()];
        titleArray = new String[titleList.size()];
        imageArray = new String[imageList.size()];
        linkArray = new String[linkList.size()];
        ingoKeyArray = new String[ingoKeyList.size()];
        extraArray = new String[extraList.size()];

        // Get the arguments
        Bundle bundle = ((AllActivity) getActivity()).buildArguments();

        // The bundle comes from the hosting AllActivity, so the cast ties this fragment to that
        // activity; cat_id "0" selects the category list and any other value selects one
        // category's videos.
        title = bundle.getString("title");
        dev_link = bundle.getString("dev_link");
        cat_id = bundle.getString("cat_id");
        type = bundle.getString("type");
        bundle.getString("ingo_key");
        numInt = bundle.getInt("num_int", 0);
        // Picks the letter at position numInt. For example, type "ECL" with numInt 0 gives "E",
        // and a child opened with num_int 1 reads "C". When type has numInt or fewer characters,
        // categoryCode keeps its empty value.
        if (type.length() > numInt) {
            categoryCode = type.substring(numInt, numInt + 1);
        }

        AllActivity.toolbar.setTitle(title);

        // The task is created here but executed only below, when the network check passes; an
        // AsyncTask instance can run just once.
        categoryTask = new CategoryTask();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedItem = items.get(position);
                int itemId = selectedItem.getId();
                int catId = selectedItem.getCatId();

                // Store selected title image
                AppConfig.selectedId = selectedItem.getId();
                // Static AppConfig fields keep the tapped item's id, titles and image URLs after
                // this fragment is gone, readable from anywhere in the process.
                AppConfig.selectedTitle = selectedItem.getTitle();
                AppConfig.selectedImageUrl = selectedItem.getThumbnail();
                AppConfig.selectedImageLink = selectedItem.getImageLink();
                AppConfig.selectedOtherTitle = selectedItem.getOtherTitle();

                String cat_img_url = selectedItem.getThumbnail();
                String img_cat_link = selectedItem.getImageLink();
                String ingoKey = selectedItem.getIngoKey();

                // A link containing "?myads=" is handled as an ad. Everything after the
                // 7-character marker is opened as a URI with ACTION_VIEW; for example,
                // "x.jpg?myads=abc" opens "abc". The early return keeps the category branches from
                // also running.
                if (img_cat_link.contains("?myads=")) {
                    int myadsPosition = img_cat_link.indexOf("?myads=");
                    String myads = img_cat_link.substring(myadsPosition + 7);
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(myads));
                    startActivity(intent1);
                    return;
                }

                // Two if-chains run one after the other: this one handles E and M, and the next
                // handles C, L, T and Y. The next chain's final M or R branch only returns, so an
                // M tap starts one screen and an R tap starts none.
                if (categoryCode.equals("E")) {
                    // Each analytics call is wrapped so that a logging failure never stops the
                    // screen from opening.
                    try {
                        Bundle params = new Bundle();
                        params.putString("content", AppConfig.selectedTitle);
                        analytics.logEvent("series", params);
                    } catch (Exception e) {
                        // Do nothing
                    }

                    // Every opened screen gets the full server path baseUrl + dev_link, the tapped
                    // item's catId and the next type index numInt + 1.
                    Intent intent = new Intent(getActivity(), Q_CategoryItem.class);
                    // E and M items pass the category id as POSITION, as Q_AllVideos does.
                    intent.putExtra("POSITION", catId);
                    intent.putExtra("serverMethod", serversJson);
                    intent.putExtra("decode", decodeKey);
                    intent.putExtra("CONSTANT_LINK", baseUrl + dev_link);
                    intent.putExtra("CAT_IMAGE_URL", cat_img_url);
                    intent.putExtra("CAT_IMAGE_Link", img_cat_link);
                    intent.putExtra("type", type);
                    intent.putExtra("num_int", numInt + 1);
                    intent.putExtra("ingo_key", ingoKey);
                    // Only the E branch adds FLAG_ACTIVITY_NEW_TASK and
                    // FLAG_ACTIVITY_TASK_ON_HOME; the other branches start their screen without
                    // flags.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    startActivity(intent);
                } else if (categoryCode.equals("M")) {
                    try {
                        Bundle params = new Bundle();
                        params.putString("content", AppConfig.selectedTitle);

                        analytics.logEvent("Singers", params);
                    } catch (Exception e) {
                        // Do nothing
                    }

                    Intent intent = new Intent(getActivity(), Z_CategoryItem.class);
                    intent.putExtra("POSITION", catId);
                    intent.putExtra("serverMethod", serversJson);
                    intent.putExtra("decode", decodeKey);
                    intent.putExtra("CONSTANT_LINK", baseUrl + dev_link);
                    intent.putExtra("CAT_IMAGE_URL", cat_img_url);
                    intent.putExtra("CAT_IMAGE_Link", img_cat_link);
                    intent.putExtra("type", type);
                    intent.putExtra("num_int", numInt + 1);
                    intent.putExtra("ingo_key", ingoKey);
                    startActivity(intent);
                }

                // C and L open the video player
                if (categoryCode.equals("C") || categoryCode.equals("L")) {
                    // A "P" anywhere in type, not only at numInt, decides whether the event is
                    // logged as books or movies; the same screen opens either way.
                    if (type.contains("P")) {
                        try {
                            Bundle params = new Bundle();
                            params.putString("content", AppConfig.selectedTitle);
                            analytics.logEvent("books", params);
                        } catch (Exception e) {
                            // Do nothing
                        }
                    } else {
                        try {
                            Bundle params = new Bundle();
                            params.putString("content", AppConfig.selectedTitle);
                            analytics.logEvent("movies", params);
                        } catch (Exception e) {
                            // Do nothing
                        }
                    }
                    Intent intent = new Intent(getActivity(), X_VideoPlay.class);
                    intent.putExtra("CONSTANT_LINK", baseUrl + dev_link);
                    intent.putExtra("POSITION", catId);
                    intent.putExtra("serverMethod", serversJson);
                    intent.putExtra("decode", decodeKey);
                    intent.putExtra("video_thumbnail", cat_img_url);
                    intent.putExtra("vid_img_url", img_cat_link);
                    intent.putExtra("type", type);
                    intent.putExtra("num_int", numInt + 1);
                    intent.putExtra("ingo_key", ingoKey);
                    startActivity(intent);
                } else if (categoryCode.equals("T")) {
                    // Letter T forwards only the path, catId and image link, without the servers
                    // JSON or decode key.
                    Intent intent = new Intent(getActivity(), Q_TxtPlay.class);
                    intent.putExtra("CONSTANT_LINK", baseUrl + dev_link);
                    intent.putExtra("POSITION", catId);
                    intent.putExtra("article_img", img_cat_link);
                    startActivity(intent);
                } else if (categoryCode.equals("Y")) {
                    try {
                        Bundle params = new Bundle();
                        params.putString("content", AppConfig.selectedTitle);
                        analytics.logEvent("youtube", params);
                    } catch (Exception e) {
                        // Do nothing
                    }

                    Intent intent = new Intent(getActivity(), Y_AllVideos.class);
                    intent.putExtra("CONSTANT_LINK", baseUrl + dev_link);
                    // The Y branch passes the category id under the key "Catid", where the other
                    // branches use "POSITION".
                    intent.putExtra("Catid", catId);
                    intent.putExtra("serverMethod", serversJson);
                    intent.putExtra("decode", decodeKey);
                    intent.putExtra("video_thumbnail", cat_img_url);
                    intent.putExtra("vid_img_url", img_cat_link);
                    intent.putExtra("type", type);
                    intent.putExtra("num_int", numInt + 1);
                    intent.putExtra("ingo_key", ingoKey);
                    startActivity(intent);
                } else if (categoryCode.equals("M") || categoryCode.equals("R")) {
                    return;
                }
            }
        });


        // cat_id "0" fetches the plain api2.php category list; any other id is appended as the
        // cat_id query parameter to fetch that category's videos.
        if (AppLauncher.isNetworkConnected(getActivity())) {
            if (cat_id.equals("0")) {
                categoryTask.execute(baseUrl + dev_link + "/api2.php");
            } else {
                categoryTask.execute(baseUrl + dev_link + "/api2.php?cat_id=" + cat_id);
            }
        } else {
            try {
                // When offline, an alert is shown and the no-network image becomes a retry button;
                // the try block keeps any exception from the alert or image setup from ending view
                // creation.
                alertHelper.showAlert(getActivity(), "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", Boolean.FALSE);
                noNetImage.setVisibility(View.VISIBLE);
                noNetImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // an AsyncTask runs only once, so each retry needs a new one
                        categoryTask = new CategoryTask();
                        categoryTask.execute(baseUrl + dev_link + (cat_id.equals("0") ? "/api2.php" : "/api2.php?cat_id=" + cat_id));
                    }
                });
            } catch (Exception e) {
                // Do nothing
            }

        }
        return rootView;
    }  //////////////////////////////////////////////////////////////end onCreateView

    // Get upd version  "upd_decode"
    public void extractUpdDecode(String jsonString, String searchText) {
        try {
            // If searchText is absent or sits within the first 20 characters, the start index is
            // negative, substring throws, and the outer catch sets updDecode to "1"; a missing "{"
            // ends the same way.
            int searchIndex = jsonString.indexOf(searchText);
            String first20Chars = jsonString.substring(searchIndex - 20);
            int firstClosingBraceIndex = first20Chars.indexOf("{");
            String first20CharsTillFirstClosingBrace = first20Chars.substring(firstClosingBraceIndex);
            int secondFirstClosingBraceIndex = first20CharsTillFirstClosingBrace.indexOf("}");
            // Cutting at the first "}" means the target object must contain no nested object, or
            // the parsed text is truncated.
            String substringTillSecondFirstClosingBrace = first20CharsTillFirstClosingBrace.substring(0, secondFirstClosingBraceIndex + 1);

            try {
                // When the cut text is not valid JSON or lacks upd_decode, the JSONException is
                // only printed and updDecode keeps its previous value, which is null on the first
                // call.
                JSONObject jsonObject = new JSONObject(substringTillSecondFirstClosingBrace);
                updDecode = jsonObject.getString("upd_decode");
            } catch (JSONException e) {
                // Handle the exception (e.g., invalid JSON format)
                e.printStackTrace();
            }

        } catch (Exception e) {
            updDecode = "1";
        }
    }

    /**
     * Builds a fresh adapter over the shared items list on each call and hides the no-network
     * image, since a completed load ends the offline state.
     */
    public void bindAdapter() {
        // Nothing is bound when getActivity() returns null.
        if (getActivity() != null) {
            adapter = new ThumbnailSearchAdapter(getActivity(), R.layout.allvideos_lsv_item, baseUrl, items);
            listView.setAdapter(adapter);
            noNetImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        final MenuItem searchItem = menu.findItem(R.id.search);

        // Losing focus collapses the search action and clears its text.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Each change lowercases the query with the default locale and passes it to the
                // adapter's filter; before the first load the adapter is null, so typing does
                // nothing. Returning false leaves default handling to SearchView.
                String text = query.toLowerCase(Locale.getDefault());
                if (adapter != null) {
                    adapter.filter(text);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting adds nothing, because filtering already follows every change.
                return false;
            }
        });

    }


    /**
     * Loads the category or video JSON off the main thread. Then, on the main thread, it fills
     * items, binds the list and starts ServersTask. Each instance runs once, so a retry creates a
     * new one.
     */
    private class CategoryTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String jsonString = "";
            //for all category query has no parameter "cat_id"
            String url = params[0];
            // Up to three attempts are made, each one only after a null or empty result; a third
            // failure passes null or empty on to onPostExecute.
            jsonString = AppLauncher.loadWithMirrorFallback(params[0]);
            if (jsonString == null || jsonString.length() == 0) {
                jsonString = AppLauncher.loadWithMirrorFallback(params[0]);
            }
            if (jsonString == null || jsonString.length() == 0) {
                jsonString = AppLauncher.loadWithMirrorFallback(params[0]);
            }
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);

            // On an empty response only an alert is shown. items is unchanged and ServersTask is
            // not started, so serversJson and decodeKey stay unset.
            if (jsonString == null || jsonString.length() == 0) {
                try {
                    alertHelper.showAlert(getActivity(), "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.FALSE);
                } catch (Exception e) {
                    // Do nothing
                }
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONArray jsonArray = jsonObject.getJSONArray("HDvideo");
                    // "img_no_array" marks that no host rewriting happens. It is replaced by the
                    // comma-separated AppConfig.imageHosts only when both imageHosts and
                    // imageBaseUrl are non-empty.
                    String[] noImgHost = new String[]{"img_no_array"};
                    if (!AppConfig.imageHosts.equals("") && !AppConfig.imageBaseUrl.equals("")) {
                        if (AppConfig.imageHosts.contains(",")) {
                            noImgHost = AppConfig.imageHosts.split(",");
                        } else {
                            noImgHost = new String[]{AppConfig.imageHosts};
                        }
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        String enable = jsonObject.getString("enable");
                        // Only entries whose "enable" string is exactly "1" become items; a
                        // missing key throws and stops the whole loop.
                        if (enable.equals("1")) {
                            //category list
                            if (cat_id.equals("0")) {
                                // Category entries always get id 0 and carry their cid as catId,
                                // which the click handler forwards to the next screen.
                                CategoryItem item = new CategoryItem();
                                item.setId(0);
                                item.setTitle(jsonObject.getString("category_name"));
                                item.setOtherTitle(jsonObject.getString("other_name"));
                                item.setIngoKey(jsonObject.getString("ingo")); // ingo_key

                                int catId = jsonObject.getInt("cid");
                                item.setCatId(catId);

                                item.setThumbnail(jsonObject.getString("category_image"));

                                String cat_img_url = jsonObject.getString("cat_img_url");
                                // For each listed host found in the URL, the URL is rebuilt as
                                // imageBaseUrl + dev_link + "/hi/" + the part after the last "/".
                                // For example, hosts "h1,h2", imageBaseUrl "B", dev_link "d" and
                                // ".../h1/up/x.jpg" give "Bd/hi/x.jpg".
                                if (!noImgHost[0].equals("img_no_array")) {   // cat_img_url containing a key of noImgHost is moved to imageHost
                                    for (int j = 0; j < noImgHost.length; j++) {
                                        if (cat_img_url.contains(noImgHost[j])) {
                                            int startIndex = cat_img_url.lastIndexOf("/");
                                            String newImageUrl = cat_img_url.substring(startIndex + 1); // +1 to exclude the last '/'
                                            newImageUrl = AppConfig.imageBaseUrl + dev_link + "/hi/" + newImageUrl;
                                            cat_img_url = newImageUrl;
                                        }
                                    }
                                }
                                item.setImageLink(cat_img_url);
                                item.setEnable(jsonObject.getString("enable"));
                                items.add(item);
                            } else {
                                //video list
                                CategoryItem item = new CategoryItem();

                                // Video entries without cat_id get catId 0, while id, titles, ingo
                                // and image keys are required and a missing one throws.
                                if (jsonObject.has("cat_id")) {
                                    item.setCatId(jsonObject.getInt("cat_id"));
                                } else {
                                    item.setCatId(0);
                                }

                                item.setId(jsonObject.getInt("id"));
                                item.setTitle(jsonObject.getString("video_title"));
                                item.setOtherTitle(jsonObject.getString("other_title"));
                                item.setIngoKey(jsonObject.getString("ingo")); // ingo_key

                                item.setThumbnail(jsonObject.getString("video_thumbnail"));
                                String vid_img_url = jsonObject.getString("vid_img_url");
                                // Applies the same host rewriting as for categories, here to
                                // vid_img_url.
                                if (!noImgHost[0].equals("img_no_array")) {
                                    for (int j = 0; j < noImgHost.length; j++) {
                                        if (vid_img_url.contains(noImgHost[j])) {
                                            int startIndex = vid_img_url.lastIndexOf("/");
                                            String newImageUrl = vid_img_url.substring(startIndex + 1); // +1 to exclude the last '/'
                                            newImageUrl = AppConfig.imageBaseUrl + dev_link + "/hi/" + newImageUrl;
                                            vid_img_url = newImageUrl;
                                        }
                                    }
                                }
                                item.setImageLink(vid_img_url);

                                item.setEnable(jsonObject.getString("enable"));
                                items.add(item);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // ingoKeyList receives each item's other title and extraList receives its ingo
                // key. Each toArray call reuses the previous array when it is large enough, and
                // otherwise returns a new one sized to the list.
                for (int i = 0; i < items.size(); i++) {
                    selectedItem = items.get(i);
                    idList.add(String.valueOf(selectedItem.getId()));
                    idArray = idList.toArray(idArray);
                    titleList.add(selectedItem.getTitle());
                    titleArray = titleList.toArray(titleArray);
                    imageList.add(selectedItem.getThumbnail());
                    imageArray = imageList.toArray(imageArray);
                    linkList.add(selectedItem.getImageLink());
                    linkArray = linkList.toArray(linkArray);
                    ingoKeyList.add(selectedItem.getOtherTitle());
                    ingoKeyArray = ingoKeyList.toArray(ingoKeyArray);
                    extraList.add(selectedItem.getIngoKey());
                    extraArray = extraList.toArray(extraArray);
                }

                // The adapter is bound before ServersTask starts; that task's onPreExecute then
                // hides the list and shows the progress bar again until its own result arrives.
                bindAdapter();

                // getServers
                if (prefs.contains("servers_uv")) {
                    String servers_uv = prefs.getString("servers_uv", "0");
                    new ServersTask().execute(Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=" + servers_uv);
                } else {
                    new ServersTask().execute(Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=0");
                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // Hides the list while loading; onPostExecute shows it again on both the empty and the
            // non-empty path.
            listView.setVisibility(View.GONE);
        }
    }


    /**
     * Fetches the servers JSON in a single attempt, unlike the three attempts in CategoryTask, and
     * then settles the decode key.
     */
    private class ServersTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String jsonString = AppLauncher.loadWithMirrorFallback(params[0]);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            // The literal text "null" counts as a failed reply, just like null or empty.
            if (jsonString == null || jsonString.isEmpty() || jsonString.equals("null")) {
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                try {
                    alertHelper.showAlert(getActivity(), "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.FALSE);
                } catch (Exception e) {
                    // Do nothing
                }
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                if (!jsonString.equals("")) {
                    // A reply under 6 characters that contains "ok" means the cached copy is used.
                    // If nothing was ever saved, servers_save falls back to "default value", and
                    // that text is passed on as serversJson.
                    if (jsonString.length() < 6 && jsonString.contains("ok")) {
                        jsonString = prefs.getString("servers_save", "default value");
                    } else if (jsonString.contains("servers_ver")) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            JSONArray jsonArray = jsonObject.getJSONArray("servers_ver");
                            jsonObject = jsonArray.getJSONObject(0);
                            String servers1 = jsonObject.getString("servers1");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("servers_save", jsonString);
                            editor.putString("servers_uv", servers1);
                            editor.apply();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    serversJson = jsonString;
                    // updDecode is read from the servers JSON, say "7". If the stored decodeupd is
                    // also "7", the stored decode key is reused; otherwise DecodeKeyTask fetches a
                    // new key and saves both. On a first run decodeupd reads as "default value",
                    // so the fetch happens unless updDecode equals that same text.
                    extractUpdDecode(jsonString, "decode.com");
                    String decodeupd = prefs.getString("decodeupd", "default value");
                    String decodesave = prefs.getString("decode", "default value");
                    if (decodeupd.equals(updDecode)) {
                        decodeKey = decodesave;
                    } else {
                        decodeTask = new DecodeKeyTask();
                        decodeTask.execute(Main0Activity.baseUrl + "upd/newupd/decode.php");
                    }

                }
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the decode key as raw text and caches it only on a non-empty reply; a failed fetch
     * leaves decodeKey and the cache unchanged.
     */
    private class DecodeKeyTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String jsonString = AppLauncher.loadWithMirrorFallback(params[0]);
            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            if (jsonString != null && jsonString.length() != 0) {
                SharedPreferences.Editor editor = prefs.edit();
                // Storing updDecode next to the key lets the next ServersTask skip this fetch
                // while the version stays the same.
                editor.putString("decodeupd", updDecode);
                editor.putString("decode", jsonString); // decode
                editor.apply();
                decodeKey = jsonString;
            }
        }
    }

    /**
     * Only categoryTask is kept for cancelling. cancel(true) may interrupt its background load,
     * and a cancelled AsyncTask gets onCancelled instead of onPostExecute, so its result never
     * reaches the views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (categoryTask != null) {
            categoryTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts like the back button of the hosting activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
