/*
 * Fragment that downloads a league's top-scorer list and shows it in a vertical RecyclerView.
 * onViewCreated reads the league id from the host activity, builds the request URL, binds the
 * views and starts ScorersTask. The task fetches the JSON off the UI thread, then on the UI thread
 * maps competitor IDs to team names, turns each row into a ScorerItem and hands the list to a
 * ScorersAdapter. The progress bar, list, header card and empty-state text are toggled so that
 * only the fitting ones show for loading, data, error or no data.
 */
package app.videolist;

import app.util.AppConfig;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ScorersAdapter;
import app.model.MatchStore;
import models.ScorerItem;
import app.util.AppLauncher;
import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_LeagueActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueScorersFragment extends Fragment{

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView emptyView;
    CardView topLayout;

    ArrayList<ScorerItem> scorers;
    private MatchStore dataSource;

    String url;
    String entityIdPrefix;

    /**
     * -1 means no saved position; any larger value is scrolled to when the adapter is attached.
     */
    int scrollPosition = -1;

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the fragment to be hosted by S_LeagueActivity, otherwise a
        // ClassCastException is thrown here.
        Bundle args = ((S_LeagueActivity)getActivity()).buildArguments();
        String leagueId = args.getString("LeagueId");
        // The league id is appended directly to the configured base, so the request path ends with
        // it.
        url = AppConfig.leagueScorers+leagueId;
        entityIdPrefix = AppConfig.PLAYER_IMAGE_URL;

        recyclerView = (RecyclerView)view.findViewById(R.id.list);
        emptyView = (TextView)view.findViewById(R.id.no_data);
        topLayout = (CardView)view.findViewById(R.id.top_layout);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar1);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // A fresh list for each view creation, so rows parsed for an earlier view are not carried
        // over.
        scorers = new ArrayList<ScorerItem>();

        // doInBackground runs on a worker thread; onPreExecute and onPostExecute run on the UI
        // thread, before and after it.
        new ScorersTask().execute(url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.league_scorers, container, false);
    }

    private class ScorersTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            return AppLauncher.loadWithMirrorFallback(url);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // A null body, an empty body and the literal text null all count as no data.
            if(result!=null&&!result.isEmpty()&&!result.equals("null")){
                // A not-found error is detected by substring match on the raw body rather than by
                // parsing it; the progress bar for this branch is hidden at the end of the method.
                if(result.contains("{\"error\":404,\"message\"")){
                    emptyView.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    try{
                        JSONObject response = new JSONObject(result);//The whole response
                        JSONArray rows = response.getJSONArray("Rows");
                        JSONArray competitors = response.getJSONArray("Competitors");
                        // Lookup from competitor ID to team name, so each scorer row can show its
                        // team; an ID missing here leaves that row's team name null.
                        Map<String, String> teamNameMap = new HashMap<String, String>();
                        for(int i=0; i<competitors.length(); i++){
                            JSONObject competitor = competitors.getJSONObject(i);
                            teamNameMap.put(competitor.getString("ID"), competitor.getString("Name"));
                        }
                        if(rows.length()>0) {
                            dataSource = new MatchStore();
                            //loop through the json array
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject rowsdata = rows.getJSONObject(i);//each scorer
                                ScorerItem scorersData = new ScorerItem();
                                scorersData.setPosition(rowsdata.getString("Position"));
                                String entityId = rowsdata.getJSONObject("Entity").getString("ID");
                                scorersData.setName(rowsdata.getJSONObject("Entity").getString("Name"));
                                // The image URL is the configured player image prefix followed by
                                // the entity ID.
                                scorersData.setImageUrl(entityIdPrefix+entityId);
                                scorersData.setPlayerId(entityId);
                                String competitorId = rowsdata.getJSONObject("Entity").getString("CompetitorID");//Team id
                                scorersData.setTeamName(teamNameMap.get(competitorId));
                                scorersData.setTeamId(competitorId);
                                JSONArray stats = rowsdata.getJSONArray("Stats");
                                // Only the first stat entry is read, and its V value is taken as
                                // the goal count.
                                JSONObject statsObject = stats.getJSONObject(0);
                                scorersData.setGoals(statsObject.getString("V"));//Number of goals
                                scorers.add(scorersData);
                                // The same growing list is passed on every pass through the loop.
                                dataSource.setScorers(scorers);//save in the datasource
                            }
                            // The adapter is built only when getActivity() is non-null. Otherwise the rows
                            // are parsed but never shown.
                            if(getActivity()!=null) {
                                ScorersAdapter adapter = new ScorersAdapter(getActivity(), dataSource.getScorers());
                                //Scroll to last position if there was a scroll
                                if(scrollPosition>-1){
                                    recyclerView.scrollToPosition(scrollPosition);
                                }
                                recyclerView.setAdapter(adapter);
                            }
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            topLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                    } catch(JSONException e){
                        // Malformed JSON or a missing key lands here; rows already added stay in
                        // scorers but no adapter is set, and the empty text replaces the list and
                        // header.
                        e.printStackTrace();
                        emptyView.setVisibility(View.VISIBLE);
                        topLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
            // Runs on every path, covering the not-found branch, which does not hide the progress
            // bar itself.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
