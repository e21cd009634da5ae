/*
 * Shows a list of finished matches, grouped under competition headers, from a JSON string the
 * hosting activity passes in its extras. onCreateView reads that string and starts
 * MatchesLoadTask, which hands it back unchanged on the UI thread to onPostExecute. There the
 * string is screened for empty or error content and then passed to parseMatches. parseMatches
 * builds a competition lookup from "Competitions", turns each "LastMatches" entry into a Match,
 * and groups them with groupMatches. It then flattens the groups into header and match rows for
 * MatchListAdapter2. onDestroyView cancels the task and any handler or timer work.
 */
package app.videolist;

import app.util.AppConfig;
import app.util.ArabicText;
import app.adapters.MatchListAdapter2;
import models.LeagueItem;
import models.ListItem;
import app.models.Match;
import models.MatchItem;
import app.model.MatchStore;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_DetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchesFragment2 extends Fragment {
    RecyclerView recyclerView;
    TextView noDataText;
    MatchesLoadTask loadTask;
    ProgressBar progressBar;
    Handler handler;
    Timer refreshTimer;
    /**
     * Base URLs copied from AppConfig in onCreateView; parseMatches appends competition or team
     * IDs to them to build logo URLs.
     */
    String logoBaseUrl, textureBaseUrl, teamBaseUrl;
    MatchListAdapter2 adapter;
    private MatchStore matchStore;

    /**
     * Buckets matches by a composite key, so two matches share a group only if competition ID,
     * logo URL and name all match; order inside a bucket follows the input list.
     */
    public HashMap<String, List<Match>> groupMatches(List<Match> matches) {
        HashMap<String, List<Match>> groupedMatches = new HashMap<String, List<Match>>();

        for (Match match : matches) {
            // For example, ID "12", logo "L" and name "Cup" give the key "12#L#Cup", which the
            // header loop splits back on "#".
            String key = match.getCompetitionId() + "#" + match.getCompetitionLogo() + "#" + match.getCompetitionName();

            if (groupedMatches.containsKey(key)) {
                groupedMatches.get(key).add(match);
            } else {
                List<Match> list = new ArrayList<Match>();
                list.add(match);
                groupedMatches.put(key, list);
            }
        }

        return groupedMatches;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.details_latest_fragment, container, false);

        // The raw JSON comes from the hosting activity's extras under "result", so this fragment
        // only works inside S_DetailsActivity.
        String result = ((S_DetailsActivity) getActivity()).buildExtras().getString("result");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.listview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        noDataText = (TextView) rootView.findViewById(R.id.no_data);
        logoBaseUrl = AppConfig.competitionLogoUrl;
        textureBaseUrl = AppConfig.versionedLogoUrl;
        teamBaseUrl = AppConfig.teamLogoUrl;

        // The task does no network work; it only moves the string through onPostExecute so the
        // views update on the UI thread.
        new MatchesLoadTask().execute(result);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels the load task if one is held, so no result is delivered after the view is gone.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        // Stops pending handler callbacks and the refresh timer; any exception thrown here is
        // ignored so teardown still completes.
        try {
            handler.removeCallbacksAndMessages(null);
            refreshTimer.cancel();
        } catch (Exception e) {
        }
    }

    private class MatchesLoadTask extends AsyncTask<String, String, String> {

        /**
         * Returns the string it was given, unchanged.
         */
        protected String doInBackground(String... params) {
            String result = params[0];

            return result;
        }

        protected void onPostExecute(String str) {
            super.onPostExecute(str);

            // Treats null, "", the literal text "null", or any body containing an "error" key as
            // no data, and shows the empty-state text instead of parsing.
            if (str == null || str.isEmpty() || str.equals("null") || str.contains("\"error\":")) {
                progressBar.setVisibility(View.INVISIBLE);
                noDataText.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                parseMatches(str, false);
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Hides both the spinner and the list until onPostExecute decides which view to show.
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Takes only the first element of "Games" and reads its "LastMatches"; a missing key or an
     * empty array shows the empty-state text. JSON errors are caught and also show it.
     */
    public void parseMatches(String result, boolean isUpdate) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("Games");
            JSONObject match = jsonArray.getJSONObject(0);

            if (match.has("LastMatches")) {
                JSONArray jsonArray1 = match.getJSONArray("LastMatches");

                if (jsonArray1.length() != 0) {
                    JSONArray competitionsArray = new JSONObject(result).getJSONArray("Competitions");

                    // Competition names carry suffixes (_V<ver>, _L, _NOLOGO) that pick the logo URL below
                    HashMap<String, String> competitionMap = new HashMap<String, String>();

                    // Encodes each competition's logo options as suffixes on its name, keyed by
                    // ID. HasTexture defaults to false and HasLogo to true when absent. For
                    // example, Name "Cup" with ImgVer "1" and HasTexture true maps to "Cup_V1_L".
                    for (int p = 0; p < competitionsArray.length(); p++) {
                        JSONObject competition = competitionsArray.getJSONObject(p);

                        Boolean hasTexture = false;
                        Boolean hasLogo = true;

                        if (competition.has("HasTexture")) {
                            hasTexture = competition.getBoolean("HasTexture");
                        }

                        if (competition.has("HasLogo")) {
                            hasLogo = competition.getBoolean("HasLogo");
                        }

                        if (competition.has("ImgVer") && hasLogo) {
                            String id;

                            if (hasTexture) {
                                id = competition.getString("ID");
                                String name = competition.getString("Name") + "_V" + competition.getString("ImgVer") + "_L";
                                competitionMap.put(id, name);
                            } else {
                                id = competition.getString("ID");
                                String name = competition.getString("Name") + "_V" + competition.getString("ImgVer");
                                competitionMap.put(id, name);
                            }
                        } else if (hasLogo) {
                            String id;

                            if (hasTexture) {
                                id = competition.getString("ID");
                                String name = competition.getString("Name") + "_L";
                                competitionMap.put(id, name);
                            } else {
                                id = competition.getString("ID");
                                String name = competition.getString("Name");
                                competitionMap.put(id, name);
                            }
                        } else {
                            String id = competition.getString("ID");
                            String name = competition.getString("Name") + "_NOLOGO";
                            competitionMap.put(id, name);
                        }
                    }

                    // A fresh store is created on every parse, so it only ever holds matches from
                    // the latest result.
                    this.matchStore = new MatchStore();
                    ArrayList<Match> completeMatchList = new ArrayList<Match>();
                    List<ListItem> matches = new ArrayList<ListItem>();

                    for (int j = 0; j < jsonArray1.length(); j++) {
                        JSONObject branch = jsonArray1.getJSONObject(j);
                        Match match2 = new Match();

                        // Stream and video links are set to "no" because these are finished
                        // matches with nothing to play.
                        match2.setStreamLink("no");
                        match2.setVideoLink("no");
                        match2.setCompetitionId(branch.getString("Comp"));

                        String comp = branch.getString("Comp");
                        // Matches with an empty competition ID are dropped before any further
                        // fields are read.
                        if (comp.isEmpty()) {
                            continue;
                        }
                        match2.setMatchId(branch.getInt("ID"));
                        // Every non-empty Comp must appear in Competitions. Otherwise this is null,
                        // and the NullPointerException below is not caught by the JSONException
                        // handler.
                        String compName = competitionMap.get(comp);
                        match2.setCompetitionName(compName);
                        String url = "";

                        // The suffix picks the logo URL. "Cup_V1_L" uses the versioned URL.
                        // "Cup_V2_L" has no "_V1", so its "_L" picks the light folder. "Cup_V2"
                        // uses the plain logo URL, and "_NOLOGO" leaves the URL empty.
                        if (compName.contains("_V1")) {
                            url = textureBaseUrl + comp;
                        } else if (compName.contains("_NOLOGO")) {
                            url = "";
                        } else if (compName.contains("_L")) {
                            url = logoBaseUrl + "light/" + comp;
                        } else {
                            url = logoBaseUrl + comp;
                        }

                        // Strips the suffixes to restore the display name, so "Cup_V1_L" and
                        // "Cup_NOLOGO" both become "Cup"; the replace below removes a bare "_L".
                        if (compName.contains("_V")) {
                            int index = compName.indexOf("_V");
                            compName = compName.substring(0, index);
                        } else if (compName.contains("_NOLOGO")) {
                            int index = compName.indexOf("_NOLOGO");
                            compName = compName.substring(0, index);
                        }

                        if (compName.contains("_L")) {
                            compName = compName.replace("_L", "");
                        }

                        match2.setCompetitionName(compName);
                        match2.setCompetitionLogo(url);

                        String sTime = branch.getString("STime");
                        match2.setStartTime(ArabicText.parseUtcDateTime(sTime));
                        // Every match gets the translated text for status code "3", since this
                        // list only holds finished games.
                        match2.setStatus(ArabicText.translateMatchStatus("3"));

                        String quarter = "";
                        match2.setQuarter(quarter);

                        String id1 = branch.getJSONArray("Comps").getJSONObject(0).getString("ID");
                        match2.setTeam1Id(branch.getJSONArray("Comps").getJSONObject(0).getString("ID"));
                        // Team 1 is the first entry of "Comps" and team 2 the second. A fixed word
                        // in each team name is replaced with another phrase before display.
                        String firstName = branch.getJSONArray("Comps").getJSONObject(0).getString("Name").replace("اسرائيل", "الكيان الصهيوني");

                        match2.setTeam1Name(firstName);
                        String firstLogo = teamBaseUrl + id1;
                        match2.setTeam1Logo(firstLogo);
                        // Scores arrive as decimal text, so "2.0" becomes "2".
                        String firstScore = branch.getJSONArray("Scrs").getString(0).replace(".0", "");
                        match2.setTeam1Score(firstScore);

                        // "-1" marks penalty and red-card values as not available.
                        match2.setTeam1Penalty("-1");
                        match2.setTeam1RedCards("-1");

                        String id2 = branch.getJSONArray("Comps").getJSONObject(1).getString("ID");
                        match2.setTeam2Id(branch.getJSONArray("Comps").getJSONObject(1).getString("ID"));
                        String secondName = branch.getJSONArray("Comps").getJSONObject(1).getString("Name").replace("اسرائيل", "الكيان الصهيوني");

                        match2.setTeam2Name(secondName);
                        String secondLogo = teamBaseUrl + id2;
                        match2.setTeam2Logo(secondLogo);
                        String secondScore = branch.getJSONArray("Scrs").getString(1).replace(".0", "");
                        match2.setTeam2Score(secondScore);

                        match2.setTeam2Penalty("-1");
                        match2.setTeam2RedCards("-1");

                        // Marks the match as finished, not live, with its result shown.
                        match2.setLive(false);
                        match2.setFinished(true);
                        match2.setShowResult(true);

                        // Empty IDs were skipped above, so each remaining match is added; the
                        // store is given the same growing list on each pass.
                        if (!branch.getString("Comp").isEmpty()) {
                            completeMatchList.add(match2);
                            this.matchStore.setMatches(completeMatchList);
                        }
                    }

                    // Group order comes from HashMap iteration, so headers are not in any defined
                    // order.
                    HashMap<String, List<Match>> groupedMatches = groupMatches(completeMatchList);

                    for (String matchGroup : groupedMatches.keySet()) {
                        // A key like "12#L#Cup" yields header ID "12", logo "L" and name "Cup".
                        // Each header is followed by its matches as separate rows.
                        String[] parts = matchGroup.split("#");
                        LeagueItem leagueHeader = new LeagueItem();
                        leagueHeader.setId(parts[0]);
                        leagueHeader.setLogo(parts[1]);
                        leagueHeader.setName(parts[2]);
                        matches.add(leagueHeader);

                        List<Match> fixtures = groupedMatches.get(matchGroup);

                        for (Match m : fixtures) {
                            MatchItem match3 = new MatchItem();
                            match3.setMatch(m);
                            matches.add(match3);
                        }
                    }

                    // The adapter is only set while the fragment is attached, since it needs the
                    // activity as context.
                    if (getActivity() != null) {
                        this.adapter = new MatchListAdapter2(getActivity(), matches, "", "");
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(adapter);
                    }
                } else {
                    // "LastMatches" exists but is empty.
                    noDataText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            } else {
                // The first game has no "LastMatches" key.
                noDataText.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            noDataText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
