/*
 * Shows the videos saved in FavoritesDatabase as a list, filters them by title search or by
 * category menu, and opens a screen picked from each item's type when it is tapped. onCreateView
 * starts ServersTask, which fetches a server list or reuses the saved one on a short "ok" reply,
 * saves it in SharedPreferences and reads an upd_decode value from it. When that value differs
 * from the saved "decodeupd", DecodeTask fetches a new decode value and saves both. The tasks fill
 * responsejsonserv and decode_val, which every opened screen receives as extras, so a tap before
 * they finish sends nulls. onResume reloads the list from the database on each return.
 */
package app.videolist;

import app.util.AdManager;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.adapters.VideoListAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.Q_CategoryItem;
import com.galrino.cimodrama.R;
import com.galrino.cimodrama.X_VideoPlay;
import com.galrino.cimodrama.Z_CategoryItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import database.FavoritesDatabase;
import database.VideoItem;
import prefs.PrefsHelper;

public class AllVideosFragment extends Fragment {
    ProgressBar country_progressBar;
    TextView txt_no;
    /**
     * Videos shown by the list; the click listener indexes it by the tapped position, so it must
     * match the adapter's data, and onResume replaces both together.
     */
    List<VideoItem> vidRecords;
    ListView myList;
    private int displayMode;
    /**
     * Last server-list text from ServersTask, either a fresh reply or the saved copy, passed to
     * opened screens as "serverMethod".
     */
    String responsejsonserv;
    private SharedPreferences preferences;
    /**
     * The spare_* lists and mystrings_* arrays are rebuilt in onResume with one entry per video,
     * each list in the same order as vidRecords.
     */
    ArrayList<String> spare_id;
    ArrayList<String> spare_name_en;
    ArrayList<String> spare_img_url;
    String[] mystrings_id;
    String[] mystrings_name_en;
    String[] mystrings_img_url;
    ArrayList<String> spare_name_ar;
    ArrayList<String> spare_mov_url;
    String[] mystrings_mov_url;
    ArrayList<String> spare_lock_status;
    ArrayList<String> spare_type;
    String[] mystrings_type;
    ArrayList<String> spare_downl_url;
    String[] mystrings_downl_url;
    ArrayList<String> spare_downl_size;
    String[] mystrings_downl_size;

    /**
     * Decode value passed to opened screens as "decode"; ServersTask sets it from preferences when
     * upd_decode matches the saved one, otherwise DecodeTask sets it from the fetched reply.
     */
    String decode_val;
    /**
     * Set by readUpdDecode from the server-list reply; compared with the saved "decodeupd" and
     * saved alongside a newly fetched decode value.
     */
    String upd_decode;
    DecodeTask decodeTask;
    FavoritesDatabase dbHandler;
    private FavoritesDatabase.ConsentManager mGoogleMobileAdsConsentManager;
    FirebaseAnalytics mFirebaseAnalytics;
    VideoItem videoItem;
    AlertHelper alerts;
    AdManager interstitialAdHelper;

    @Override
    public void onResume() {
        super.onResume();
        // Any exception in this block, such as a null dbHandler after a failed constructor in
        // onCreateView, is swallowed, and the list keeps whatever adapter it already had.
        try {
            vidRecords = dbHandler.getAllVideos();
            // When getActivity() returns null, vidRecords is refreshed but the adapter shown is not.
            if (getActivity() != null) {
                // A new adapter is built on each resume, so items added or removed in the database
                // while away show up; displayMode is passed through as the field's current value.
                myAdapter = new VideoListAdapter(vidRecords, getActivity(), Main0Activity.baseUrl, displayMode);
                myList.setAdapter(myAdapter);
            }

            // INVISIBLE rather than GONE keeps the empty-list text's layout space when there are
            // videos.
            if (vidRecords.size() == 0) {
                txt_no.setVisibility(View.VISIBLE);
            } else {
                txt_no.setVisibility(View.INVISIBLE);
            }

            // New lists on each call stop entries from piling up across repeated resumes.
            spare_id = new ArrayList<String>();
            spare_img_url = new ArrayList<String>();
            spare_name_en = new ArrayList<String>();
            spare_mov_url = new ArrayList<String>();
            spare_name_ar = new ArrayList<String>();
            spare_type = new ArrayList<String>();
            spare_lock_status = new ArrayList<String>();
            spare_downl_url = new ArrayList<String>();
            spare_downl_size = new ArrayList<String>();

            // The arrays start with length 0; each toArray call below is given an array that is
            // too small, so it returns a new array sized to the list, e.g. after the third video
            // it returns a new array of length 3.
            mystrings_id = new String[spare_id.size()];
            mystrings_name_en = new String[spare_name_en.size()];
            mystrings_img_url = new String[spare_img_url.size()];
            mystrings_mov_url = new String[spare_mov_url.size()];
            String[] mystrings_name_ar = new String[spare_name_ar.size()];
            mystrings_type = new String[spare_type.size()];

            String[] mystrings_lock_status = new String[spare_lock_status.size()];
            mystrings_downl_url = new String[spare_downl_url.size()];
            mystrings_downl_size = new String[spare_downl_size.size()];


            // Each field goes into its own list; the details link goes into spare_downl_url and
            // the info key into spare_downl_size.
            for(int i = 0; i< vidRecords.size(); i++) {
                    VideoItem newItem = vidRecords.get(i);
                    String id_t = String.valueOf(newItem.getId());
                    spare_id.add(id_t);
                    mystrings_id = spare_id.toArray(mystrings_id);

                    String name_t = newItem.getName();
                    spare_name_en.add(name_t);
                    mystrings_name_en = spare_name_en.toArray(mystrings_name_en);

                    String desc_t = newItem.getImageUrl();
                    spare_img_url.add(desc_t);
                    mystrings_img_url = spare_img_url.toArray(mystrings_img_url);


                    String mov_t = newItem.getImageLink();
                    spare_mov_url.add(mov_t);
                    mystrings_mov_url = spare_mov_url.toArray(mystrings_mov_url);

                    String ser_t = newItem.getType();
                    spare_type.add(ser_t);
                    mystrings_type = spare_type.toArray(mystrings_type);

                    String loc_t = newItem.getDetailsLink();
                    spare_downl_url.add(loc_t);
                    mystrings_downl_url = spare_downl_url.toArray(mystrings_downl_url);

                    String loc_s = newItem.getInfoKey();
                    spare_downl_size.add(loc_s);
                    mystrings_downl_size = spare_downl_size.toArray(mystrings_downl_size);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Null until onResume first runs with an attached activity, which is why the search and menu
     * handlers check it before filtering.
     */
    VideoListAdapter myAdapter;
    /**
     * Reads "upd_decode" from the first flat JSON object that starts at most 20 characters before
     * the first occurrence of the marker. If the marker is absent, upd_decode keeps its previous
     * value. A malformed object leaves upd_decode at its previous value.
     */
    public void readUpdDecode(String str,String marker) {
        int markerPos=str.indexOf(marker);
        if (markerPos < 0) {
            return;
        }
        // Example: if the marker is at index 100, the search for "{" starts at index 80. With the
        // marker before index 20, the search starts at index 0.
        String nearMarker=str.substring(Math.max(0, markerPos-20));
        int bracePos= nearMarker.indexOf("{");
        String fromBrace = nearMarker.substring(bracePos);
        // closePos is the first "}" after the brace, so the object is read correctly only when it
        // holds no nested object or array of objects.
        int closePos= fromBrace.indexOf("}");

        // closePos + 1 keeps the closing brace so JSONObject gets a complete object.
        String objectText= fromBrace.substring(0, closePos+1);

        try {
            JSONObject obj = new JSONObject(objectText);
            upd_decode = obj.getString("upd_decode");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                   Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_allvideos, container, false);
        Main0Activity.backState="no";
        alerts = new AlertHelper();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        preferences = PrefsHelper.getPrefs(getActivity());
        txt_no=(TextView)rootView.findViewById(R.id.txt_no);
        myList=(ListView)rootView.findViewById(R.id.lsv_allphotos);
        myList.setFastScrollAlwaysVisible(true);

        country_progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);


        try{
            // Failures here are ignored; if the database cannot be opened, dbHandler stays null
            // and onResume's catch hides the resulting exception.
            dbHandler = new FavoritesDatabase(getActivity());
            // The consent manager is a shared INSTANCE, so init here acts on the same object that
            // onDestroyView and onPause finish.
            mGoogleMobileAdsConsentManager = FavoritesDatabase.ConsentManager.INSTANCE;
            mGoogleMobileAdsConsentManager.init(getActivity());

            new AppLauncher(getActivity());

            // If this throws, vidRecords stays null until onResume runs.
            vidRecords = dbHandler.getAllVideos();

        }catch (Exception ex){

        }

        try{

            // Ad failures are ignored so the list still opens.
            interstitialAdHelper = new AdManager();
            interstitialAdHelper.loadAndShowInterstitial(getActivity());

        }catch (Exception ex){

        }

        myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {


                // Episode number sent to the player as POSITION; it stays 0 for ids without an
                // underscore.
                int single_num = 0;
                videoItem = (VideoItem) vidRecords.get(position);
                String vid_id = videoItem.getId();
                // An id such as "12_3" gives position 12 and single_num 3, while "12" gives
                // position 12 and also sets AppConfig.CAT_ID to 12; CAT_ID is left unchanged for
                // underscored ids. A non-numeric part throws NumberFormatException.
                if(vid_id.contains("_")) {
                    int pe = vid_id.indexOf("_");
                    String vid_id_only = vid_id.substring(0, pe);
                    single_num = Integer.parseInt(vid_id.substring(pe + 1));
                    position = Integer.parseInt(vid_id_only);
                }else{
                    position = Integer.parseInt(vid_id);

                    AppConfig.CAT_ID = Integer.parseInt(vid_id);
                }

                AppConfig.selectedTitle = videoItem.getName();
                String video_thumbnail = videoItem.getImageUrl();
                AppConfig.CAT_IMAGE_URL = videoItem.getImageUrl();
                String vid_img_url = videoItem.getImageLink();
                AppConfig.CAT_IMAGE_LINK = videoItem.getImageLink();
                AppConfig.CONSTANT_LINK = videoItem.getConstantLink();
                String type = videoItem.getType();
                String ingo_key = videoItem.getInfoKey();
                int num_int = videoItem.getTypeIndex();
                String details_link = videoItem.getDetailsLink();
                // the character at position num_int (1-based) of the type selects the target screen
                String mySubString = type.substring(num_int-1, num_int);
                AppConfig.DETAILS_LINK = videoItem.getDetailsLink();
                // "E" items log a "series" event and open Q_CategoryItem with the parent id as
                // POSITION; the analytics call is wrapped so a logging failure cannot stop
                // navigation.
                if(mySubString.equals("E")) {

                    try {
                        Bundle params = new Bundle();
                        params.putString("content", videoItem.getName());
                        mFirebaseAnalytics.logEvent("series", params);
                    }catch (Exception e){}

                            Intent i = new Intent(getActivity(), Q_CategoryItem.class);
                            // Both category screens receive the same extras, so a key added for
                            // one usually belongs in the other branch too.
                            i.putExtra("POSITION", position);
                            i.putExtra("serverMethod", responsejsonserv);
                            i.putExtra("decode", decode_val);
                            i.putExtra("CONSTANT_LINK", videoItem.getConstantLink());
                            i.putExtra("CAT_IMAGE_URL", video_thumbnail);
                            i.putExtra("CAT_IMAGE_Link", vid_img_url);
                            i.putExtra("type", type);
                            i.putExtra("num_int", num_int);
                            i.putExtra("ingo_key",ingo_key);
                            startActivity(i);

                }else if(mySubString.equals("M")) {

                    try {
                        Bundle params = new Bundle();
                        params.putString("content", videoItem.getName());
                        mFirebaseAnalytics.logEvent("Singers", params);
                    }catch (Exception e){}

                            Intent i = new Intent(getActivity(), Z_CategoryItem.class);  // Activity to Activity
                            i.putExtra("POSITION", position);  //send to next activity
                            i.putExtra("serverMethod", responsejsonserv);
                            i.putExtra("decode", decode_val);
                            i.putExtra("CONSTANT_LINK", videoItem.getConstantLink());
                            i.putExtra("CAT_IMAGE_URL", video_thumbnail);
                            i.putExtra("CAT_IMAGE_Link", vid_img_url);
                            i.putExtra("type", type);
                            i.putExtra("num_int", num_int);
                            i.putExtra("ingo_key",ingo_key);
                            startActivity(i);

                }else if(mySubString.equals("C") || mySubString.equals("L")) {
                    if(type.contains("P")){
                        try {
                            Bundle params = new Bundle();
                            params.putString("content", AppConfig.selectedTitle);
                            mFirebaseAnalytics.logEvent("books", params);
                        }catch (Exception e){}

                    }else{
                        try {
                            Bundle params = new Bundle();
                            params.putString("content", AppConfig.selectedTitle);
                            mFirebaseAnalytics.logEvent("movies", params);
                        }catch (Exception e){}
                    }

                            Intent i = new Intent(getActivity(), X_VideoPlay.class);
                            i.putExtra("CONSTANT_LINK", videoItem.getConstantLink());
                            // Unlike the category screens, the player receives the episode number
                            // rather than the parent id as POSITION.
                            i.putExtra("POSITION", single_num);
                            i.putExtra("serverMethod", responsejsonserv);
                            i.putExtra("decode", decode_val);
                            i.putExtra("video_thumbnail", video_thumbnail);
                            i.putExtra("vid_img_url", vid_img_url);
                            i.putExtra("type", type);
                            i.putExtra("num_int", num_int);
                            i.putExtra("ingo_key",ingo_key);
                            startActivity(i);

                }
            }
        });



        // Without a connection no task runs, so responsejsonserv and decode_val keep their current
        // values, null on a fresh fragment, and only the alert is shown.
        if(AppLauncher.isNetworkConnected(getActivity())) {

            // The first request sends upd_cnt=0; later ones send the saved servers_uv, the
            // servers1 value stored from the last full reply.
            if (!preferences.contains("servers_uv")) {
                String url_servers = Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=0";
                new ServersTask().execute(url_servers);
            }else{
                String upd_total_serv = preferences.getString("servers_uv", "0");
                String url_servers = Main0Activity.baseUrl + "upd/newupd2/servers2.php?version=5&for_tv=1&upd_cnt=" + upd_total_serv;
                new ServersTask().execute(url_servers);
            }

        }else{
            try {
                alerts.showAlert(getActivity(), "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", Boolean.FALSE);
            }catch (Exception e){}
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search_fav, menu);
        // The same search item supplies both the SearchView and the MenuItem used to collapse it.
        final SearchView searchView = (SearchView)menu.findItem(R.id.search).getActionView();

        final MenuItem searchItem = menu.findItem(R.id.search);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Losing focus collapses the search and clears its text without submitting it.
                if(!hasFocus){

                    searchItem.collapseActionView();

                    searchView.setQuery("", false);

                }

            }

        });
// listening to search query text
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
// filter the list by the query
                query = query.toLowerCase(Locale.getDefault());
                if (myAdapter != null) {
                    myAdapter.filterByTitle(query);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });





    }
    @Override
    public void onDestroyView() {
        // The isFinished guard makes finish run at most once across onDestroyView and onPause.
        if (!mGoogleMobileAdsConsentManager.isFinished()) {

            mGoogleMobileAdsConsentManager.finish();

        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

// Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button behaves like the back button.
                getActivity().onBackPressed();
                return true;
            case R.id.menu_all:
            { if (myAdapter != null) {
                // menu_all passes an empty category, menu_drama "drama" and menu_movie "movie";
                // each returns true even when there is no adapter yet, so the tap is consumed
                // without changing the list.
                myAdapter.filterByCategory("");
                }
                return true;
            }
            case R.id.menu_drama: {
                if (myAdapter != null) {
                    myAdapter.filterByCategory("drama");
                }
                    return true;
            }
            case R.id.menu_movie:{

                if (myAdapter != null) {
                    myAdapter.filterByCategory("movie");
                }

            }
            return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Same guard as onDestroyView, so whichever runs first finishes the consent manager and
        // the other does nothing.
        if (!mGoogleMobileAdsConsentManager.isFinished()) {

            mGoogleMobileAdsConsentManager.finish();
        }
    }

    private class ServersTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is hidden while loading and shown again in onPostExecute on every path.
            country_progressBar.setVisibility(View.VISIBLE);
            myList.setVisibility(View.GONE);
        }

        protected String doInBackground(String... urls) {
            // The network load runs off the main thread; onPostExecute then runs on the main
            // thread and may touch views and preferences.
            return AppLauncher.loadWithMirrorFallback(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On an empty or "null" reply the progress bar is hidden and the list shown again.
            if (result == null || result.isEmpty() || result.equals("null")) {
                country_progressBar.setVisibility(View.INVISIBLE);
                myList.setVisibility(View.VISIBLE);
                try {
                    alerts.showAlert(getActivity(), "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", Boolean.FALSE);
                }catch (Exception e){}
                return;
            }

            country_progressBar.setVisibility(View.INVISIBLE);
            myList.setVisibility(View.VISIBLE); // VISIBLE

            if(!result.equals("")) {

                // a short "ok" reply means the saved server list is still current
                if(result.length() < 6 && result.contains("ok")){

                    result = preferences.getString("servers_save", "default value");

                }else if(result.contains("servers_ver")){

                    try {
                        JSONObject jsonObjserv = new JSONObject(result);
                        JSONArray jsonSServ = jsonObjserv.getJSONArray("servers_ver");
                        JSONObject verObjserv = jsonSServ.getJSONObject(0);
                        String total_serv = verObjserv.getString("servers1");
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("servers_save", result);
                        editor.putString("servers_uv", total_serv);
                        editor.apply();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Whichever text was chosen above becomes the "serverMethod" extra for later taps.
                responsejsonserv = result;

                // Updates upd_decode only when the marker and a parsable object are found;
                // otherwise it keeps its prior value.
                readUpdDecode(result, "decode.com");

                // On first run upd_d is "default value", which differs from any parsed upd_decode
                // and also from a null one, so DecodeTask runs.
                String upd_d = preferences.getString("decodeupd", "default value");
                String val_d = preferences.getString("decode", "default value");

                if (!upd_d.equals(upd_decode)) {
                    // Until DecodeTask finishes, decode_val keeps its earlier value, null on a
                    // fresh fragment.
                    String url_servers = Main0Activity.baseUrl + "upd/newupd/decode.php";
                    decodeTask = new DecodeTask();
                    decodeTask.execute(url_servers);
                } else {
                    // The saved decode value is reused when the version string matches.
                    decode_val = val_d;
                }

            }
        }
    }

    private class DecodeTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {
            // Same mirror-fallback loader as ServersTask, run off the main thread.
            return AppLauncher.loadWithMirrorFallback(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // An empty reply saves nothing and leaves decode_val unchanged, so the next
            // ServersTask still sees a mismatch and fetches again.
            if (result == null || result.length() == 0) {
                return;
            }
            SharedPreferences.Editor editor = preferences.edit();
            // Saving the version and value together means a later run with the same upd_decode
            // reuses this value instead of fetching.
            editor.putString("decodeupd", upd_decode);
            editor.putString("decode", result);
            editor.apply();
            decode_val = result;
        }
    }
}
