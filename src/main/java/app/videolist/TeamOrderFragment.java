/*
 * Shows a league standings table for one team inside a team screen, fetched as JSON over the
 * network. onViewCreated starts an OrderLoadTask for the team's competitions. Its response either
 * binds a table at once or fills a spinner of sections, then picks how section 0 is loaded: from
 * the stored response, from a follow-up OrderLoadTask, or from a TableLoadTask that fetches bare
 * table rows. bindCompetitionTable and TableLoadTask both turn rows into LeagueTableItem objects,
 * mark the row of teamId and install a new LeagueTableAdapter. The fields firstLoad, loadingOrder,
 * sections and tableModel are shared by these callbacks, all on the main thread, and decide which
 * branch a later response takes.
 */
package app.videolist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.LeagueTableAdapter;
import app.util.AppConfig;
import app.util.AppLauncher;

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_TeamActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.LeagueTableItem;
import app.model.MatchStore;
import models.SectionItem;

/**
 * Fields are filled in onViewCreated before the first task starts, so the AsyncTask callbacks can
 * rely on the views and URLs being set.
 */
public class TeamOrderFragment extends Fragment {

    RecyclerView recyclerView;
    LeagueTableAdapter tableAdapter;
    ProgressBar progressBar;
    TextView noDataView;
    /**
     * True until the first OrderLoadTask response is handled; only that response builds the
     * section list and spinner, and later OrderLoadTask responses reuse them.
     */
    boolean firstLoad = true;
    RelativeLayout topLayout;
    String teamId;
    String sectionsUrl, orderUrl,tableUrl;
    /**
     * Kept parallel to sections: the name at index t belongs to the SectionItem at index t, so a
     * spinner position can be used directly as an index into sections.
     */
    ArrayList<String> sectionNames;
    ArrayList<SectionItem> sections;
    Spinner sectionSpinner;
    /**
     * Set to true when a follow-up OrderLoadTask is launched for a section. When that task's
     * response arrives, the true value makes onPostExecute bind the response instead of starting
     * yet another request, and the flag is then reset to false.
     */
    boolean loadingOrder = false;
    /**
     * Replaced by a new MatchStore on every non-empty bind; the adapter is built from its items.
     */
    private MatchStore tableModel;
    String linkPrefix;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.team_order,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The team ID comes from the hosting activity, so this cast requires the fragment to be
        // attached to that activity type.
        Bundle b = ((S_TeamActivity) getActivity()).buildArguments();

        teamId = b.getString("teamId");
        sectionsUrl = AppConfig.teamOrder1;
        String standingsUrl = AppConfig.STANDINGS_URL;
        orderUrl = AppConfig.orderLeague1;
        tableUrl = AppConfig.orderLeague2;
        String scheduleUrl = AppConfig.SCHEDULE_URL;

        // Each team logo URL is this prefix with the competitor ID appended.
        linkPrefix = AppConfig.teamLogoUrl;

        recyclerView = (RecyclerView) view.findViewById(R.id.listView);
        topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);
        noDataView = (TextView) view.findViewById(R.id.no_data);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        sectionSpinner = (Spinner) view.findViewById(R.id.spinner_section);
        sectionNames = new ArrayList<>();
        sections = new ArrayList<>();

        // The request URL is the sections endpoint with the team ID appended directly, with no
        // separator added here.
        new OrderLoadTask().execute(sectionsUrl+teamId);

    }

    /**
     * Builds the table for the competition at position selectedSection in
     * Sections[0].Data.Competitions of a full sections response. Rows come from that competition's
     * Table.TableRows. Group headers are inserted when the competition's Type is "3" or when group
     * stages were found, and a row with no Group is dropped when Type is "3". Any missing key
     * raises JSONException, which switches the view to the no-data state.
     */
    private void bindCompetitionTable(String jsonResponse,int selectedSection){


        String Name;
        String Position;
        String Played;
        String Won;
        String Drawn;
        String Lost;
        String GoalsFor;
        String GoalsAgainst;
        String idorlogo;
        String Points;
        String GoalDifference;
        JSONObject obj2;
        JSONArray dataArray;

        try {
            ArrayList<LeagueTableItem> list = new ArrayList<LeagueTableItem>();
            JSONObject obj = new JSONObject(jsonResponse);

            // selectedSection must be a valid index into Competitions; spinner positions line up
            // with it because sections were built in the same order.
            dataArray = obj.getJSONArray("Sections").getJSONObject(0).getJSONObject("Data").getJSONArray("Competitions").getJSONObject(selectedSection).getJSONObject("Table").getJSONArray("TableRows");

            String compType = obj.getJSONArray("Sections").getJSONObject(0).getJSONObject("Data").getJSONArray("Competitions").getJSONObject(selectedSection).getString("Type");

            // group detection is read from the first competition
            boolean hasGroups = false;
            JSONObject comp = obj.getJSONArray("Sections").getJSONObject(0).getJSONObject("Data").getJSONArray("Competitions").getJSONObject(0);
            if (comp.has("Seasons")){
                try{
                    JSONArray stages = comp.getJSONArray("Seasons").getJSONObject(0).getJSONArray("Stages");
                    if (stages != null){
                        for (int g = 0; g < stages.length(); g++) {
                            if (stages.getJSONObject(g).has("Groups")) {
                                hasGroups = true;
                            }
                        }
                    }

                }catch (Exception e){
                    // missing stage data: keep what was found so far
                }
            }else if (comp.has("Stages")){
                try{
                    JSONArray stages = comp.getJSONArray("Stages");
                    if (stages != null){
                        for (int g = 0; g < stages.length(); g++) {
                            if (stages.getJSONObject(g).has("Groups")) {
                                hasGroups = true;
                            }
                        }
                    }

                }catch (Exception e){
                    // missing stage data: keep what was found so far
                }
            }

            // Ends as the index in TableRows of the last row whose competitor ID equals teamId, or
            // -1 when none matches; it is used as the scroll target.
            int zx = -1;
            boolean start = true;



            if (dataArray.length() > 0){
                tableModel = new MatchStore();
            for (int c = 0; c < dataArray.length(); c++) {

                obj2 = dataArray.getJSONObject(c);
                JSONObject objPrevious = null;

                if (c != 0) {
                    objPrevious = dataArray.getJSONObject(c - 1);
                }

                // A header goes in when this row starts a new group. Example: rows with Group
                // values A, A, B give header A, row, row, header B, row. The first grouped row
                // always gets a header through start; each later one is compared with the previous
                // row in TableRows.
                if ((compType.equals("3") && obj2.has("Group")) || hasGroups && (obj2.has("Group"))) {
                    if (start) {
                        LeagueTableItem item = new LeagueTableItem();
                        list.add(item);
                        tableModel.setItems(list);
                        item.setGroupHeader(true);
                        item.setTitle("المجموعة " + obj2.getString("Group"));
                        start = false;
                    } else {
                        // objPrevious is non-null here because start is cleared only after a
                        // grouped row has been handled, so c is above zero.
                        if (!obj2.getString("Group").equals(objPrevious.getString("Group"))) {
                            LeagueTableItem item = new LeagueTableItem();
                            list.add(item);
                            tableModel.setItems(list);
                            item.setGroupHeader(true);
                            item.setTitle("المجموعة " + obj2.getString("Group"));
                        }
                    }
                }


                LeagueTableItem item2 = new LeagueTableItem();
                item2.setLogo("");
                // The competitor ID both picks out the highlighted row and forms the logo URL.
                final String team = obj2.getJSONObject("Competitor").getString("ID");
                if (team.equals(teamId)){
                    item2.setHighlighted(true);
                    zx = c;
                }else{
                    item2.setHighlighted(false);

                }

                item2.setId(team);

                Name = obj2.getJSONObject("Competitor").getString("Name");
                item2.setName(Name);

                GoalDifference = "0";
                item2.setGoalDifference(GoalDifference);

                Position = obj2.getString("Position");
                item2.setPosition(Position);

                Played = obj2.getString("GamePlayed");
                item2.setPlayed(Played);

                Won = obj2.getString("GamesWon");
                item2.setWon(Won);

                Drawn = obj2.getString("GamesEven");
                item2.setDrawn(Drawn);

                Lost = obj2.getString("GamesLost");
                item2.setLost(Lost);

                GoalsFor = obj2.getString("For");
                item2.setGoalsFor(GoalsFor);

                GoalsAgainst = obj2.getString("Against");
                item2.setGoalsAgainst(GoalsAgainst);

                // Strips ".0" from the points text, so a value such as "12.0" is shown as "12".
                Points = obj2.getString("Points").replace(".0", "");
                item2.setPoints(Points);

                item2.setTitle("0");

                idorlogo = linkPrefix + team;
                item2.setLogoUrl(idorlogo);

                item2.setGroupHeader(false);



                    // For Type "3" a row without a Group is left out of the list; every other row
                    // is added after any header created above.
                    if (compType.equals("3") && !obj2.has("Group")){

                    }else{
                        list.add(item2);
                        tableModel.setItems(list);
                    }

            }
            // getActivity returns null once the fragment is detached; in that case the parsed list
            // is discarded and the views are left as they were.
            if (getActivity() != null){
                if (tableAdapter != null){
                    tableAdapter.updateItems(list);
                }
                // A new adapter is always built from the items last passed to tableModel and set
                // on the recycler, replacing the previous one.
                tableAdapter = new LeagueTableAdapter(getActivity(), tableModel.getItems());

                // Scrolling is requested only when the team's row was found.
                if (zx > -1){
                    recyclerView.scrollToPosition(zx);
                }
                recyclerView.setAdapter(tableAdapter);
            }

        }else{
                // Empty TableRows shows the no-data text and hides the table and its header
                // layout.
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

    /**
     * Fetches a sections response on a background thread. On the main thread it either builds the
     * section spinner (first response only) or binds the response, depending on firstLoad and
     * loadingOrder. It is started both for the team's sections and for a single section's order
     * URL.
     */
    private class OrderLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress bar is shown and the content hidden while the request runs; each
            // outcome of onPostExecute hides the progress bar again.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... args) {
            // Runs off the main thread; the fetched text is handed to onPostExecute as is.
            String xml = AppLauncher.loadWithMirrorFallback(args[0]);

            return xml;
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            super.onPostExecute(jsonResponse);
            // A null, empty or literal "null" body, or one containing the error-404 JSON marker,
            // counts as no data; the recycler stays hidden as set in onPreExecute.
            if (jsonResponse == null || jsonResponse.isEmpty() || jsonResponse.equals("null")
                    || jsonResponse.contains("{\"error\":404,\"message\"")) {
                noDataView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);

            }else{
                progressBar.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
            ArrayList<LeagueTableItem> list = new ArrayList<LeagueTableItem>();
            JSONObject obj = null;
            JSONArray dataArray;
            try {
                obj = new JSONObject(jsonResponse);
                dataArray = obj.getJSONArray("Sections").getJSONObject(0).getJSONObject("Data").getJSONArray("Competitions");
                // Only the first response builds the section list; a later response from a
                // follow-up OrderLoadTask goes straight to the section 0 handling below.
                if (firstLoad){
                    firstLoad = false;
                    // With a single competition the spinner is hidden and the table bound at once;
                    // sections stays empty, so the spinner logic below is skipped.
                    if (dataArray.length() == 1){
                        sectionSpinner.setVisibility(View.GONE);
                        bindCompetitionTable(jsonResponse,0);
                    }else{

                        // One SectionItem per competition, indexed t, so its index matches both
                        // the spinner position and the Competitions position used by
                        // bindCompetitionTable.
                        for (int t = 0;t < dataArray.length(); t++){
                            JSONObject secObj = dataArray.getJSONObject(t);
                            SectionItem secItem =  new SectionItem();
                            secItem.setIndex(t);
                            secItem.setName(secObj.getString("Name"));
                            sectionNames.add(secObj.getString("Name"));
                            secItem.setId(secObj.getString("ID"));
                            secItem.setOrderLevel(secObj.getString("OrderLevel"));
                            secItem.setHasTable(secObj.has("Table"));

                            // A section that has a Table keeps the whole response, not just its
                            // own part, because bindCompetitionTable re-parses the full response
                            // and selects the competition by index.
                            if (secObj.has("Table")){
                                secItem.setTableJson(jsonResponse);
                            }else{
                                secItem.setTableJson("");
                            }

                            // Groups count only when some stage has a Groups key and the
                            // competition Type is not "1". Stages come from the first season when
                            // Seasons is present, otherwise from Stages, and a missing key
                            // mid-loop keeps whatever was found before it.
                            boolean hasGroups = false;
                            try{

                                JSONArray stages = null;
                                if (secObj.has("Seasons")) {
                                    stages = secObj.getJSONArray("Seasons").getJSONObject(0).getJSONArray("Stages");
                                }else if (secObj.has("Stages")){
                                    stages = secObj.getJSONArray("Stages");
                                }

                                if (stages != null){
                                    for (int g = 0; g < stages.length(); g++) {
                                        if (stages.getJSONObject(g).has("Groups") && !secObj.getString("Type").equals("1")) {
                                            hasGroups = true;
                                        }
                                    }
                                }

                            }catch (Exception e){
                                // missing stage data: keep what was found so far
                            }
                            secItem.setHasGroups(hasGroups);

                            // The current order level is the section's OrderLevel when it has
                            // CurrSeason, otherwise "0"; "0" later sends the section to a
                            // follow-up OrderLoadTask.
                            if (secObj.has("CurrSeason")){
                                secItem.setCurrentOrderLevel(secObj.getString("OrderLevel"));
                            }else{
                                secItem.setCurrentOrderLevel("0");
                            }


                            sections.add(secItem);
                        }

                        // The spinner adapter is created only while the fragment is attached;
                        // sectionNames is filled either way.
                        if (getActivity() != null){
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, sectionNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            sectionSpinner.setAdapter(adapter);
                        }

                    }

                }
                // Reached on every non-error response; empty sections means the single-competition
                // path already bound the table.
                if (sections.isEmpty() == false){


                    // The listener is set again on every response, each time replacing the
                    // previous one; the onNothingSelected fallback uses the response captured
                    // here.
                    sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Position i indexes sections directly. A section with its own table
                            // is bound from the stored response; one at order level "0" or with
                            // groups gets a follow-up OrderLoadTask; any other section gets a
                            // TableLoadTask. loadingOrder is set after execute, which still comes
                            // before that task's onPostExecute because both run on the main
                            // thread.
                            SectionItem sec = sections.get(i);
                            if (sec.hasTable()){
                                loadingOrder = false;
                                bindCompetitionTable(sec.getTableJson(),i);
                            }else{
                                if (sec.getCurrentOrderLevel().equals("0") || sec.hasGroups()){
                                    new OrderLoadTask().execute(orderUrl + sec.getId());
                                    loadingOrder = true;
                                }else{

                                    // A season ID of "0" requests the table without a season
                                    // parameter; otherwise the season is appended with "&", which
                                    // presumes the URL already carries a query.
                                    if (sec.getSeasonId().equals("0")){
                                        new TableLoadTask().execute(tableUrl+sec.getId());
                                        loadingOrder = false;

                                    }else{
                                        loadingOrder = false;
                                        new TableLoadTask().execute(tableUrl+sec.getId()+"&season="+sec.getSeasonId());

                                    }
                                }

                            }

                        }

                        // Falls back to section 0 and, when it has a table, binds the response
                        // captured by this listener at index 0.
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            SectionItem sec = sections.get(0);
                            if (sec.hasTable()){
                                bindCompetitionTable(jsonResponse,0);
                                loadingOrder = false;
                            }else{
                                if (sec.getCurrentOrderLevel().equals("0") || sec.hasGroups()){
                                    new OrderLoadTask().execute(orderUrl + sec.getId());
                                    loadingOrder = true;
                                }else{

                                    if (sec.getSeasonId().equals("0")){
                                        new TableLoadTask().execute(tableUrl+sec.getId());
                                        loadingOrder = false;

                                    }else{
                                        loadingOrder = false;
                                        new TableLoadTask().execute(tableUrl+sec.getId()+"&season="+sec.getSeasonId());

                                    }
                                }

                            }
                        }
                    });

                    // Decides on every response how section 0 is shown, using the same three paths
                    // as the spinner listener. Example: section 0 has no table and order level
                    // "0", so the first pass launches an OrderLoadTask and sets loadingOrder. When
                    // that response arrives, firstLoad is false and loadingOrder is true, so the
                    // new response is bound at index 0 and the flag is cleared.
                    final SectionItem sec = sections.get(0);
                    if (sec.hasTable() || loadingOrder){
                        bindCompetitionTable(jsonResponse,0);
                        loadingOrder = false;

                    }else if (sec.getCurrentOrderLevel().equals("0") || sec.hasGroups()){
                        if (!loadingOrder) {
                            new OrderLoadTask().execute(orderUrl + sec.getId());
                            loadingOrder = true;
                        }
                        }else{

                        // As in the listener, season "0" means no season parameter on the table
                        // URL.
                        if (sec.getSeasonId().equals("0")){
                            loadingOrder = false;
                            new TableLoadTask().execute(tableUrl+sec.getId());

                        }else{
                            loadingOrder = false;
                            new TableLoadTask().execute(tableUrl+sec.getId()+"&season="+sec.getSeasonId());

                        }
                        }

                }


            } catch (JSONException e) {
                // Any missing key or malformed JSON in the sections response switches to the
                // no-data state.
                e.printStackTrace();
                noDataView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            }
        }

    }
    /**
     * Fetches a plain table response whose top level holds TableRows. It is used for sections
     * without their own table that are neither at order level "0" nor grouped. Rows are built the
     * same way as in bindCompetitionTable, but no group headers are inserted and no rows are
     * dropped.
     */
    private class TableLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... args) {
            String xml = null;

            xml = AppLauncher.loadWithMirrorFallback(args[0]);


            return xml;
        }

        @Override
        protected void onPostExecute(String xml) {
            super.onPostExecute(xml);
            // Same no-data test as OrderLoadTask: null, empty, literal "null" or the error-404
            // marker.
            if (xml == null || xml.isEmpty() || xml.equals("null")
                    || xml.contains("{\"error\":404,\"message\""))
            {
                noDataView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
            }else{
                progressBar.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                ArrayList<LeagueTableItem> list = new ArrayList<LeagueTableItem>();
                JSONObject obj2;
                JSONArray dataArray;
                try {
                    JSONObject obj = new JSONObject(xml);
                    // Unlike the sections response, TableRows sits at the top level here.
                    dataArray = obj.getJSONArray("TableRows");

                    int zx = -1;



                    if (dataArray.length() > 0){

                        String Name;
                        String Position;
                        String Played;
                        String Won;
                        String Drawn;
                        String Lost;
                        String GoalsFor;
                        String GoalsAgainst;
                        String idorlogo;
                        String Points;
                        String GoalDifference;


                        // A new MatchStore per response, so rows from an earlier bind are not
                        // carried over.
                        tableModel = new MatchStore();

                        for (int c = 0; c < dataArray.length(); c++) {

                            obj2 = dataArray.getJSONObject(c);
                            JSONObject objPrevious = null;

                            if (c != 0) {
                                objPrevious = dataArray.getJSONObject(c - 1);
                            }

                            LeagueTableItem item2 = new LeagueTableItem();
                            item2.setLogo("");
                            // Rows are matched to teamId by competitor ID; the last match becomes
                            // the scroll target.
                            final String team = obj2.getJSONObject("Competitor").getString("ID");
                            if (team.equals(teamId)){
                                item2.setHighlighted(true);
                                zx = c;
                            }else{
                                item2.setHighlighted(false);

                            }

                            item2.setId(team);

                            Name = obj2.getJSONObject("Competitor").getString("Name");
                            item2.setName(Name);

                            GoalDifference = "0";
                            item2.setGoalDifference(GoalDifference);

                            Position = obj2.getString("Position");
                            item2.setPosition(Position);

                            Played = obj2.getString("GamePlayed");
                            item2.setPlayed(Played);

                            Won = obj2.getString("GamesWon");
                            item2.setWon(Won);

                            Drawn = obj2.getString("GamesEven");
                            item2.setDrawn(Drawn);

                            Lost = obj2.getString("GamesLost");
                            item2.setLost(Lost);

                            GoalsFor = obj2.getString("For");
                            item2.setGoalsFor(GoalsFor);

                            GoalsAgainst = obj2.getString("Against");
                            item2.setGoalsAgainst(GoalsAgainst);

                            // Same points cleanup as bindCompetitionTable: "12.0" becomes "12".
                            Points = obj2.getString("Points").replace(".0", "");
                            item2.setPoints(Points);

                            item2.setTitle("0");

                            idorlogo = linkPrefix + team;
                            item2.setLogoUrl(idorlogo);

                            item2.setGroupHeader(false);



                                list.add(item2);
                                tableModel.setItems(list);

                            }

                        // Nothing is bound when the fragment is detached; otherwise a new adapter
                        // replaces the previous one and the list scrolls to the team's row when it
                        // was found.
                        if (getActivity() != null){
                            tableAdapter = new LeagueTableAdapter(getActivity(), tableModel.getItems());
                            if (zx > -1){
                                recyclerView.scrollToPosition(zx);
                            }
                            recyclerView.setAdapter(tableAdapter);
                        }

                        }else{
                            // An empty TableRows array shows the no-data text.
                            noDataView.setVisibility(View.VISIBLE);
                            topLayout.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.INVISIBLE);
                        }


            } catch (JSONException e) {
                // Malformed JSON or a missing key shows the no-data state.
                e.printStackTrace();
                noDataView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            }
        }

    }



}
