/*
 * Fragment that downloads a league's teams and shows them as logo tiles in a four-column grid.
 * onViewCreated reads the league id from the host activity, binds the views and starts TeamsTask
 * with the configured teams URL followed by that id. The task fetches the JSON off the UI thread,
 * reads the competitor list from the first section's Data.Teams object and builds one TeamItem per
 * entry for a TeamsAdapter. Each result branch sets the progress bar, list and empty-state text
 * itself.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.TeamsAdapter;
import app.model.MatchStore;
import models.TeamItem;
import app.util.AppLauncher;
import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_LeagueActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueTeamsFragment extends Fragment {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView emptyView;

    ArrayList<TeamItem> teams;
    private MatchStore dataSource;

    /**
     * Kept as a field because each parsed TeamItem is tagged with it.
     */
    String leagueId;
    String url = "";
    String urlPrefix;

    int scrollPosition = -1;

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = ((S_LeagueActivity)getActivity()).buildArguments();
        leagueId = args.getString("LeagueId");
        url = AppConfig.leagueTeams;
        urlPrefix = AppConfig.teamLogoUrl;
        recyclerView = (RecyclerView)view.findViewById(R.id.list);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar1);
        emptyView = (TextView)view.findViewById(R.id.no_data);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(layoutManager);

        teams = new ArrayList<TeamItem>();

        // The league id is appended only at execute time; url keeps the base alone.
        new TeamsTask().execute(url+leagueId);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_list, container, false);
    }

    private class TeamsTask extends AsyncTask<String, String, String> {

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
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // A null body, an empty body and the literal text null all fall to the empty-state
            // branch at the end.
            if(result!=null&&!result.isEmpty()&&!result.equals("null")){
                // A not-found error body is recognised by substring match before any JSON parsing.
                if(result.contains("{\"error\":404,\"message\"")){
                    progressBar.setVisibility(View.INVISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // The list is made visible before parsing, so it stays visible even when
                    // parsing fails below.
                    progressBar.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    try{
                        JSONObject response = new JSONObject(result);
                        JSONArray sections = response.getJSONArray("Sections");
                        // Only the first section is read; a missing key anywhere along this chain
                        // throws JSONException.
                        JSONArray competitors = sections.getJSONObject(0).getJSONObject("Data").getJSONObject("Teams").getJSONArray("Competitors");

                        if(competitors.length()>0) {
                            dataSource = new MatchStore();
                            //loop through the json array
                            for (int i = 0; i < competitors.length(); i++) {
                                // Each array element wraps the team in a Competitor object.
                                JSONObject matchdata = competitors.getJSONObject(i).getJSONObject("Competitor");//each team
                                TeamItem teamData = new TeamItem();
                                // ID is read with getInt and used both as the item id and as the
                                // logo URL suffix.
                                teamData.setId(matchdata.getInt("ID"));
                                teamData.setName(matchdata.getString("Name"));
                                teamData.setImageUrl(urlPrefix + matchdata.getInt("ID"));
                                teamData.setLeagueId(leagueId);
                                teams.add(teamData);
                                // The same growing list is handed over on every pass.
                                dataSource.setTeams(teams);//save in the datasource
                            }
                            // The adapter is built only when getActivity() is non-null.
                            if(getActivity()!=null) {
                                TeamsAdapter teamsAdapter = new TeamsAdapter(getActivity(), dataSource.getTeams());
                                //Scroll to last position if there was a scroll
                                if(scrollPosition>-1){
                                    recyclerView.scrollToPosition(scrollPosition);
                                }
                                recyclerView.setAdapter(teamsAdapter);
                            }
                        } else {
                            // The list stays visible but has no adapter, with the empty text shown
                            // alongside it.
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } catch(JSONException e){
                        // Only the trace is printed: the progress bar is already hidden and the
                        // list visible, so no empty text appears on a parse failure.
                        e.printStackTrace();
                    }
                }
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
