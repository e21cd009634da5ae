/*
 * Loads the latest matches list from the server, turns each JSON entry into a Match and shows the
 * matches in a searchable ListView. Tapping an entry opens an external link, the player, or a
 * server-choice dialog. onCreateView reads the title, dev link, server method and decode key from
 * the bundle that the hosting AllSport activity builds. It then wires the list and, when a network
 * is present, starts MatchesTask with baseUrl + devLink + "/api2.php?latest=40". MatchesTask
 * fetches the text off the main thread, then parses the "Links" array into the shared matches list
 * and calls showMatches, which binds MatchSearchAdapter2 to it. Search and item clicks both work
 * on that adapter and list, so they have data only after the task finishes.
 */
package app.videolist;

import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.ServerSelectDialog;
import app.adapters.MatchSearchAdapter2;

import app.models.Match;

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

import androidx.fragment.app.Fragment;

import com.galrino.cimodrama.AllSport;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;
import com.galrino.cimodrama.X_PlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchesFragment3 extends Fragment {


    /**
     * Entry most recently tapped in the list; it is set in the item-click listener before any of
     * its fields are read.
     */
    private Match selectedMatch;

    ListView listView;
    /**
     * Shared list that MatchesTask.onPostExecute fills and that is handed to the adapter; the
     * click listener indexes into it by list position.
     */
    List<Match> matches;
    ArrayList<String> idList;
    ArrayList<String> nameList;
    ArrayList<String> imageList;
    ArrayList<String> categoryList;
    ArrayList<String> linkList;
    ArrayList<String> link1List;
    ArrayList<String> link2List;
    ArrayList<String> link3List;
    ArrayList<String> link4List;
    ArrayList<String> link5List;
    ArrayList<String> extraList;


    /**
     * devLink, serverMethod and decodeKey come from the argument bundle in onCreateView, and
     * baseUrl comes from Main0Activity's static field.
     */
    String baseUrl, title, devLink, serverMethod, decodeKey;
    AlertHelper dialogHelper;

    MatchSearchAdapter2 adapter;


    ImageView noNetImage;


    ProgressBar progressBar;


    public MatchesFragment3() {
        // Required empty public constructor
    }


    /**
     * Called after parsing; it builds a fresh adapter over the matches list and hides the
     * no-network image. The getActivity() check skips binding when the fragment is no longer
     * attached by the time the task finishes.
     */
    public void showMatches() {

        if (getActivity() != null) {
            adapter = new MatchSearchAdapter2(getActivity(), R.layout.match_latest_item, matches);
            listView.setAdapter(adapter);
            noNetImage.setVisibility(View.GONE);
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_search, menu);

        androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) menu.findItem(R.id.search).getActionView();

        // The same search item is looked up a second time so the focus listener can collapse it.
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search field and clears its text. The false flag sets
                // the text without submitting it, so onQueryTextSubmit is not called for the empty
                // query.
                if (!hasFocus) {
                    searchItem.collapseActionView();
                    searchView.setQuery("", false);
                }
            }
        });
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only a submitted query filters the list, and it is lower-cased in the device
                // locale first. The null check covers a submit that arrives before MatchesTask has
                // created the adapter.
                query = query.toLowerCase(Locale.getDefault());

                if (adapter != null)
                    adapter.filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false with no filtering means that typing alone leaves the list
                // unchanged until the query is submitted.
                return false;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_allvideos, container, false);
        Main0Activity.backState = "no";
        dialogHelper = new AlertHelper();
        // Needed so that onCreateOptionsMenu is called and the search item appears.
        setHasOptionsMenu(true);

        noNetImage = (ImageView) view.findViewById(R.id.img_no_net);
        noNetImage.setVisibility(View.GONE);

        listView = (ListView) view.findViewById(R.id.lsv_allphotos);
        listView.setFastScrollAlwaysVisible(true);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);

        matches = new ArrayList<>();
        baseUrl = Main0Activity.baseUrl;
        idList = new ArrayList<String>();
        nameList = new ArrayList<String>();
        nameList = new ArrayList<String>();
        imageList = new ArrayList<String>();
       categoryList = new ArrayList<String>();

        linkList = new ArrayList<String>();
        link1List = new ArrayList<String>();
        link2List = new ArrayList<String>();
        link3List = new ArrayList<String>();
        link4List = new ArrayList<String>();
        link5List = new ArrayList<String>();
        extraList=new ArrayList<String>();



        String[] ids = new String[idList.size()];
        String[] names = new String[nameList.size()];
        String[] images = new String[imageList.size()];
        String[] cats = new String[categoryList.size()];

        String[] items = new String[linkList.size()];
        String[] link1s = new String[link1List.size()];
        String[] link2s = new String[link2List.size()];
        String[] link3s = new String[link3List.size()];
        String[] link4s = new String[link4List.size()];
        String[] link5s = new String[link5List.size()];

        String[] extras = new String[extraList.size()];

        // The host activity must be AllSport, or this cast fails. Its createArguments() supplies
        // the bundle read below.
        AllSport AllSport = (AllSport) getActivity();
        final Bundle k = AllSport.createArguments();

        title = k.getString("title");
        devLink = k.getString("dev_link");
        String ch_type = k.getString("cat_id");
        int playingPos = k.getInt("num_int", 0);
        serverMethod = k.getString("serverMethod");
        decodeKey = k.getString("decode");

        AllSport.toolbar.setTitle(title);

        listView.setOnItemClickListener(

                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        // serverMethod and decodeKey are read again from the bundle on each tap,
                        // before they are passed to the player or the dialog.
                        serverMethod = k.getString("serverMethod");
                        decodeKey = k.getString("decode");

                        // position is used as an index into matches, the list the adapter was
                        // built over.
                        selectedMatch = matches.get(position);

                        adapter.notifyDataSetChanged();

                        String tv_match_name = selectedMatch.getMatchName();

                        String tv_match_cat_name = selectedMatch.getCategoryName();

                        String video_id = selectedMatch.getVideoId();
                        String link1 = selectedMatch.getLink1();
                        String link2 = selectedMatch.getLink2();
                        String link3 = selectedMatch.getLink3();
                        String link4 = selectedMatch.getLink4();
                        // The match id is taken as an int and passed as the last argument of
                        // ServerSelectDialog.
                        int link5 = selectedMatch.getMatchId();

                        String link = selectedMatch.getLink();


                        // Links carrying "?myads=" open the target address in an external viewer
                        if (link.contains("?myads=")) {
                            int myAdsPos = link.indexOf("?myads=");
                            String adsLink = link.substring(myAdsPos + 7);
                            Intent goToAdsLink = new Intent(Intent.ACTION_VIEW, Uri.parse(adsLink));
                            startActivity(goToAdsLink);
                        } else if (link1.equals("")) {
                            // AppConfig.useLauncher chooses between starting
                            // X_PlayerActivity here and launching it by name through AppLauncher.
                            if (!AppConfig.useLauncher) {
                                // Reached when link1 is empty: the video id is handed straight to
                                // the player, with vid_id fixed at 0.
                                Intent intent = new Intent(getActivity(), X_PlayerActivity.class);
                                intent.putExtra("id", video_id);
                                intent.putExtra("vid_id", 0);
                                intent.putExtra("eps", tv_match_name);
                                intent.putExtra("cat", tv_match_cat_name);
                                intent.putExtra("serverMethod", serverMethod);
                                intent.putExtra("decode", decodeKey);
                                // With CLEAR_TOP, an X_PlayerActivity already in the task is
                                // brought to the top and the activities above it are closed,
                                // instead of a second copy being stacked.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                AppLauncher.startActivityWithIds(getActivity(), video_id, tv_match_name, tv_match_cat_name, serverMethod, decodeKey, "X_PlayerActivity");
                            }
                        } else {

                            // When link1 is non-empty, the four links and the match id go to a
                            // dialog that lets the user choose among them.
                            ServerSelectDialog selectDialog = new ServerSelectDialog(getActivity(), tv_match_name, tv_match_cat_name, serverMethod, decodeKey, video_id, link1, link2, link3, link4, link5);
                            selectDialog.show();
                        }
                    }
                }
        );





        // Only this first request is gated on connectivity; with no network, an alert and a
        // tappable no-network image are shown instead.
        if (AppLauncher.isNetworkConnected(getActivity()))
            new MatchesTask().execute(baseUrl+devLink+"/api2.php?latest=40");
        else {
            // Exceptions from the alert or the image setup are swallowed, so view creation still
            // returns the inflated view.
            try {
                dialogHelper.showAlert(getActivity(), "مشكلة اتصال انترنيت", "تأكد من اتصالك بالانترنيت هناك مشكلة بالاتصال", false);
                noNetImage.setVisibility(View.VISIBLE);
                noNetImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the no-network image repeats the first request without
                        // checking connectivity first. Each tap starts another task.
                        new MatchesTask().execute(baseUrl + devLink + "/api2.php?latest=40");
                    }
                });
            } catch (Exception e) {
            }
        }





        return view;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home button acts like the system back button.
        if(item.getItemId()==android.R.id.home){
            getActivity().onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the response text in the background and parses it into matches on the main thread.
     * onPreExecute hides the list and shows the progress bar until onPostExecute reverses that.
     */
    private class MatchesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            String url = strings[0];
            // Tries up to three times, and an attempt counts as failed when it returns null or an
            // empty string. The third result is returned as is, so onPostExecute must handle null
            // and empty.
            String jsonStr = AppLauncher.loadWithMirrorFallback(strings[0]);
            if (jsonStr == null || jsonStr.length() == 0) {
                jsonStr = AppLauncher.loadWithMirrorFallback(strings[0]);
            }
            if (jsonStr == null || jsonStr.length() == 0) {
                jsonStr = AppLauncher.loadWithMirrorFallback(strings[0]);
            }

            return jsonStr;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The progress bar is hidden and the list is shown whether or not the request
            // succeeded.
            progressBar.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);

            if (s != null && s.length() != 0) {
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    JSONArray jsonArray = jsonObj.getJSONArray("Links");

                    // The "img_no_array" sentinel marks that no image rewriting applies. Real host
                    // names replace it only when both imageHosts and imageBaseUrl are non-empty.
                    String[] imgArray = {"img_no_array"};
                    if (!AppConfig.imageHosts.equals("") && !AppConfig.imageBaseUrl.equals("")) {

                        if (AppConfig.imageHosts.contains(",")) {
                            // Example: imageHosts "a.com,b.com" gives {"a.com", "b.com"}, and a
                            // value with no comma becomes a one-element array.
                            imgArray = AppConfig.imageHosts.split(",");
                        } else {
                            imgArray = new String[]{AppConfig.imageHosts};
                        }

                    }

                    // getString throws JSONException when an entry lacks any key read below, which
                    // stops the loop; entries already added stay in matches.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        Match match = new Match();

                        match.setId(jsonObject.getString("id"));

                        String currentImage = jsonObject.getString("cat_img_url");

                        // Images from the listed hosts are loaded from the mirror instead
                        if (!imgArray[0].equals("img_no_array")) {

                            for (int j = 0; j < imgArray.length; j++) {

                                if (currentImage.contains(imgArray[j])) {
                                    int imgIndex = currentImage.lastIndexOf("/");
                                    String imgName = currentImage.substring(imgIndex + 1);

                                    currentImage = AppConfig.imageBaseUrl + devLink + "/hi/" + imgName;
                                }

                            }

                        }

                        match.setCatImgUrl(currentImage);
                        match.setTitle(jsonObject.getString("title"));
                        // A non-numeric "match_id" throws NumberFormatException. The handler below
                        // catches it along with JSONException.
                        match.setMatchId(Integer.parseInt(jsonObject.getString("match_id")));
                        match.setLink1(jsonObject.getString("link1"));
                        match.setLink2(jsonObject.getString("link2"));
                        match.setLink3(jsonObject.getString("link3"));
                        match.setLink4(jsonObject.getString("link4"));
                        match.setLink5(jsonObject.getString("link5"));
                        match.setCategoryName(jsonObject.getString("category_name"));

                        // Only the exact string "1" selects the first label; any other value of
                        // "live" gets the second.
                        String live = jsonObject.getString("live").equals("1") ? "مباشر" : "أهداف";

                        match.setLive(live);

                        match.setTeamAName(jsonObject.getString("team_a_name"));
                        match.setTeamBName(jsonObject.getString("team_b_name"));
                        match.setTeamAImg(jsonObject.getString("team_a_img"));
                        match.setTeamBImg(jsonObject.getString("team_b_img"));
                        match.setDateMatch(jsonObject.getString("date_match"));

                        matches.add(match);

                    }

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }

                // showMatches runs even after a parse error, so any matches added before the
                // failure are still shown.
                showMatches();
            } else {
                // A null or empty response shows a retry alert instead of the list, and any
                // exception from showing it is ignored.
                try {
                    dialogHelper.showAlert(getActivity(), "تأكد من جودة اتصالك بالانترنيت", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", false);
                } catch (Exception e) {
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


}
