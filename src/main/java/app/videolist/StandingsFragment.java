/*
 * Shows one league's standings table, fetched in one or two steps. onViewCreated reads the league
 * id and starts StandingsLoadTask on tableUrl plus the id. If the first competition in that
 * response has a Table, its rows are built there, with a group header before each group for type
 * "3" tables. Otherwise the task reads CurrSeason and starts TableLoadTask on seasonUrl for that
 * season, which parses a top-level TableRows array instead. Both tasks append to the shared rows
 * list, wrap it in a MatchStore and hand its rows to a LeagueTableAdapter while switching between
 * the progress bar, list, top layout and no-data view.
 */
package app.videolist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.LeagueTableAdapter;
import models.LeagueTableItem;
import app.model.MatchStore;
import app.util.AppConfig;
import app.util.AppLauncher;

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_LeagueActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandingsFragment extends Fragment {

    String teamUrlPrefix;
    String leagueId;
    /**
     * Created once in onViewCreated and only appended to, so both load tasks add to the same list.
     */
    ArrayList<LeagueTableItem> rows;
    ProgressBar progressBar;
    String tableUrl;
    String seasonUrl;
    RecyclerView recyclerView;
    TextView noDataView;
    RelativeLayout topLayout;
    /**
     * A new store is made for each parsed table; the adapter is built from its table rows.
     */
    private MatchStore leagueTable;
    /**
     * A value below 0 skips the scrollToPosition call before the adapter is set.
     */
    int scrollPosition = -1;

    /**
     * Views are looked up and loading starts here because onCreateView only inflates the layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leagueId = ((S_LeagueActivity) getActivity()).buildArguments().getString("LeagueId");
        tableUrl = AppConfig.orderLeague1;
        seasonUrl = AppConfig.orderLeague2;
        String logoUrl = AppConfig.competitionLogoUrl;
        String versionedLogoUrl = AppConfig.versionedLogoUrl;
        teamUrlPrefix = AppConfig.teamLogoUrl;

        recyclerView = view.findViewById(R.id.listView);
        topLayout = view.findViewById(R.id.top_layout);
        noDataView = view.findViewById(R.id.no_data);
        progressBar = view.findViewById(R.id.progressBar1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rows = new ArrayList<>();
        StandingsLoadTask loadTask = new StandingsLoadTask();
        // The league id is appended directly to the table URL prefix.
        loadTask.execute(tableUrl + leagueId);

    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.league_order, container, false);
        return view;
    }

    /**
     * Used only when the first response has no Table. It reads "TableRows" at the top level of the
     * season response and builds one item per row, with no group headers.
     */
    private class TableLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return AppLauncher.loadWithMirrorFallback(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A null, empty or "null" response shows the no-data view.
            if (response != null && !response.isEmpty() && !response.equals("null")) {
                // This exact text marks a not-found response; the progress bar is hidden after
                // this if/else.
                if (response.contains("{\"error\":404,\"message\"")) {
                    noDataView.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.GONE);
                } else {

                    progressBar.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray main = jsonObject.getJSONArray("TableRows");
                        if (main.length() > 0) {
                            leagueTable = new MatchStore();
                            for (int i = 0; i < main.length(); i++) {
                                JSONObject obj = main.getJSONObject(i), obj2;

                                // For the first row, the previous row is the row itself; each
                                // later row takes the row before it.
                                if (i == 0) obj2 = obj;
                                else obj2 = main.getJSONObject(i - 1);

                                LeagueTableItem item = new LeagueTableItem();
                                item.setLeagueId(leagueId);
                                String teamsID = obj.getJSONObject("Competitor").getString("ID");
                                item.setTeamId(teamsID);
                                item.setTeamName(obj.getJSONObject("Competitor").getString("Name"));
                                // Regular rows get a fixed position change and group title of "0"
                                // and are never headers or highlighted.
                                item.setPositionChange("0");
                                item.setPosition(obj.getString("Position"));
                                item.setPlayed(obj.getString("GamePlayed"));
                                item.setWon(obj.getString("GamesWon"));
                                item.setDrawn(obj.getString("GamesEven"));
                                item.setLost(obj.getString("GamesLost"));
                                item.setGoalsFor(obj.getString("For"));
                                item.setGoalsAgainst(obj.getString("Against"));
                                // Removes every ".0" from the points, so "12.0" shows as "12".
                                item.setPoints(obj.getString("Points").replace(".0", ""));
                                item.setGroupTitle("0");
                                item.setTeamLogo(teamUrlPrefix + teamsID);
                                item.setHighlighted(false);
                                item.setHeader(false);

                                rows.add(item);
                                leagueTable.setTableRows(rows);
                            }
                            // When getActivity() returns null, no adapter is set.
                            if (getActivity() != null) {
                                RecyclerView.Adapter adapter = new LeagueTableAdapter(getActivity(), leagueTable.getTableRows());
                                // The scroll is requested before the adapter is set, and only for
                                // a position of 0 or more.
                                if (scrollPosition > -1)
                                    recyclerView.scrollToPosition(scrollPosition);
                                recyclerView.setAdapter(adapter);
                            }

                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            topLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        noDataView.setVisibility(View.VISIBLE);
                        topLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
                // Runs for both the not-found branch and the parsed branch, so the spinner is
                // hidden in either case.
                progressBar.setVisibility(View.INVISIBLE);

            } else {
                noDataView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * First request. It reads Sections[0].Data.Competitions[0]. If any step of that path is
     * missing, a JSONException sends it to the no-data state.
     */
    private class StandingsLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return AppLauncher.loadWithMirrorFallback(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null && !response.isEmpty() && !response.equals("null")) {
                if (response.contains("{\"error\":404,\"message\"")) {
                    noDataView.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
                else
                {
                    // These views are switched on before parsing; the no-data paths below hide
                    // them again.
                    progressBar.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject obj = jsonObject.getJSONArray("Sections").
                                getJSONObject(0).getJSONObject("Data").
                                getJSONArray("Competitions").
                                getJSONObject(0);
                        if (jsonObject.getJSONArray("Sections").getJSONObject(0).getJSONObject("Data").getJSONArray("Competitions").
                                getJSONObject(0).has("Table")) {
                            JSONArray main = jsonObject.getJSONArray("Sections").
                                    getJSONObject(0).getJSONObject("Data").
                                    getJSONArray("Competitions").
                                    getJSONObject(0).
                                    getJSONObject("Table").
                                    getJSONArray("TableRows");
                            // A Type of "3" means the table is split into groups, which changes
                            // how rows are emitted below.
                            String Type = jsonObject.getJSONArray("Sections").
                                    getJSONObject(0).getJSONObject("Data").
                                    getJSONArray("Competitions").
                                    getJSONObject(0).getString("Type");
                            // Stays true until the first group header has been added.
                            boolean df = true;
                            if (main.length() > 0) {
                                leagueTable = new MatchStore();
                                for (int i = 0; i < main.length(); i++) {
                                    obj = main.getJSONObject(i);
                                    JSONObject obj2;
                                    if (i == 0) obj2 = obj;
                                    else obj2 = main.getJSONObject(i - 1);
                                    // type "3" tables are split into groups; a header row starts each group
                                    if (Type.equals("3") && obj.has("Group")) {
                                        if (df) {
                                            LeagueTableItem group = new LeagueTableItem();
                                            // The header is added before its title is set; this
                                            // works because the adapter is only created after the
                                            // loop, when the same object already holds its title.
                                            rows.add(group);
                                            leagueTable.setTableRows(rows);

                                            // The header text is a fixed Arabic group label
                                            // followed by the row's Group value.
                                            group.setHeader(true);
                                            group.setGroupTitle("المجموعة " + obj.getString("Group"));
                                            df = false;
                                        } else if (!obj.getString("Group").equals(obj2.optString("Group"))) {
                                            LeagueTableItem group = new LeagueTableItem();
                                            rows.add(group);
                                            leagueTable.setTableRows(rows);
                                            group.setHeader(true);
                                            group.setGroupTitle("المجموعة " + obj.getString("Group"));
                                        }
                                    }
                                    LeagueTableItem item = new LeagueTableItem();
                                    item.setLeagueId(leagueId);
                                    String teamsID = obj.getJSONObject("Competitor").getString("ID");
                                    item.setTeamId(teamsID);
                                    item.setTeamName(obj.getJSONObject("Competitor").getString("Name"));
                                    item.setPositionChange("0");
                                    item.setPosition(obj.getString("Position"));
                                    item.setPlayed(obj.getString("GamePlayed"));
                                    item.setWon(obj.getString("GamesWon"));
                                    item.setDrawn(obj.getString("GamesEven"));
                                    item.setLost(obj.getString("GamesLost"));
                                    item.setGoalsFor(obj.getString("For"));
                                    item.setGoalsAgainst(obj.getString("Against"));
                                    item.setPoints(obj.getString("Points").replace(".0", ""));
                                    item.setGroupTitle("0");
                                    item.setTeamLogo(teamUrlPrefix + teamsID);
                                    item.setHighlighted(false);
                                    item.setHeader(false);

                                    // In a type "3" table, a row without a Group is built but
                                    // skipped; tables of other types keep every row.
                                    if (Type.equals("3") && !obj.has("Group"))
                                        continue;

                                    rows.add(item);
                                    leagueTable.setTableRows(rows);
                                }
                                if (getActivity() != null) {
                                    RecyclerView.Adapter adapter = new LeagueTableAdapter(getActivity(), leagueTable.getTableRows());
                                    if (scrollPosition > -1)
                                        recyclerView.scrollToPosition(scrollPosition);
                                    recyclerView.setAdapter(adapter);
                                }

                            } else {
                                noDataView.setVisibility(View.VISIBLE);
                                topLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // With no Table present, the current season id from this response
                            // selects the table to request next.
                            String CurrentSeason = jsonObject.getJSONArray("Sections").
                                    getJSONObject(0).getJSONObject("Data").
                                    getJSONArray("Competitions").
                                    getJSONObject(0).getString("CurrSeason");
                            // no table in this response, load the current season's table instead
                            TableLoadTask tableLoadTask = new TableLoadTask();
                            // For example, league id "7" and season "5" give seasonUrl +
                            // "7&season=5". The second task's onPreExecute shows the progress bar
                            // again while it loads.
                            tableLoadTask.execute(seasonUrl + leagueId + "&season=" + CurrentSeason);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        noDataView.setVisibility(View.VISIBLE);
                        topLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                // A null, empty or "null" response hides the list and shows the no-data view.
                noDataView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Only the progress bar is visible while a request is in flight; onPostExecute decides
         * which of the other views to show.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }
    }
}
