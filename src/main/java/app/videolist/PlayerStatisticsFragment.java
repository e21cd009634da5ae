/*
 * Shows a player's statistics as up to four tables, drawing on the hosting player-details activity
 * and on a second payload that AppLauncher.loadWithMirrorFallback returns for an address built
 * from the player image id. onViewCreated binds the views, creates four empty row lists, and
 * starts a main-thread poll that waits for the activity's arguments. Once they arrive, the poll
 * hands the raw result JSON and that address to StatsLoadTask. The task loads the second payload
 * off the main thread. Its onPostExecute turns two tables from each payload into PlayerStatsItem
 * lists, each framed by a header item and a total item, and picks goalkeeper or outfield adapters
 * and captions from the player type. It then hides each section whose list stayed empty.
 */
package app.videolist;

import app.adapters.GoalkeeperStatsAdapter;
import app.adapters.PlayerStatsAdapter;
import app.model.MatchStore;
import models.PlayerStatsItem;
import app.util.AppConfig;
import app.util.AppLauncher;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_Player_DetailsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All field writes happen on the main thread: in onViewCreated, in the polling runnable posted
 * with runOnUiThread, and in StatsLoadTask.onPostExecute.
 */
public class PlayerStatisticsFragment extends Fragment {
    /**
     * nationalList gets its adapter from statsData.getNationalStats(), which onPostExecute sets
     * from allLeagueRows, the second table of the loaded payload.
     */
    RecyclerView nationalList;
    /**
     * allLeagueList gets its adapter from statsData.getLeagueStats(), which onPostExecute sets
     * from nationalRows, the first table of the loaded payload.
     */
    RecyclerView allLeagueList;
    /**
     * seasonList1 and seasonList2 show the first and second tables of the first season in the
     * activity's result JSON.
     */
    RecyclerView seasonList1;
    RecyclerView seasonList2;
    /**
     * Row lists filled by onPostExecute. Each non-empty list holds a header item, one item per
     * JSON row and a total item. An empty list hides its section.
     */
    ArrayList<PlayerStatsItem> nationalRows;
    ArrayList<PlayerStatsItem> allLeagueRows;
    ArrayList<PlayerStatsItem> seasonRows1;
    ArrayList<PlayerStatsItem> seasonRows2;
    /**
     * Shown only when all four row lists end up empty, hidden otherwise.
     */
    TextView noDataView;
    /**
     * Six captions and, below, six icons, filled in onPostExecute with a goalkeeper set or an
     * outfield set chosen by playerType.
     */
    TextView title1Label;
    TextView title2Label;
    TextView title3Label;
    TextView title4Label;
    TextView title5Label;
    TextView title6Label;
    TextView seasonTitle1;
    TextView seasonTitle2;
    ImageView icon1;
    ImageView icon2;
    ImageView icon3;
    ImageView icon4;
    ImageView icon5;
    ImageView icon6;
    /**
     * Section containers hidden when their list is empty: leagueLayout follows nationalRows,
     * nationalLayout follows allLeagueRows, and each season layout follows its season list.
     */
    LinearLayout leagueLayout;
    LinearLayout nationalLayout;
    LinearLayout seasonLayout1;
    LinearLayout seasonLayout2;
    /**
     * Made visible as soon as either payload passes its null, empty and "null" check.
     */
    RelativeLayout mainLayout;
    /**
     * Raw JSON from the activity's "result" argument. It stays null until the activity can supply
     * it, and a non-null value ends the polling loop.
     */
    String resultJson;
    /**
     * Compared with "goaler" to choose GoalkeeperStatsAdapter and the goalkeeper captions; any
     * other value gets PlayerStatsAdapter and the outfield captions.
     */
    String playerType;
    String playerImageId;
    /**
     * AppConfig.playerStatistics followed by playerImageId, passed to StatsLoadTask as its second
     * parameter.
     */
    String playerImageUrl;
    /**
     * Replaced with a new store once the first payload parses as far as the athlete, or created
     * for the second payload if still null. The adapters read their row lists back from it.
     */
    private MatchStore statsData;

    /**
     * Binds views and prepares empty row lists, then waits on the main thread for the activity's
     * arguments before starting StatsLoadTask.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The thread only posts the polling runnable to the main thread, so every read of the
        // activity and every retry runs on the main thread.
        final Thread t = new Thread() {
            @Override
            public void run() {
                // Called from a non-main thread, runOnUiThread queues the runnable rather than
                // running it at once. It therefore runs after onViewCreated returns, when the
                // views and the four lists below are already set.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls the hosting activity until the player data is available
                        while (true) {
                            // The loop runs at most twice per call: once to read the arguments
                            // and, if they held a result, once more to exit on the now non-null
                            // resultJson.
                            if (resultJson != null) {
                                break;
                            } else {
                                // Once the fragment is detached, polling stops for good, because
                                // this path schedules no retry.
                                if (getActivity() == null) {
                                    break;
                                }
                                // The cast needs the host to be S_Player_DetailsActivity, whose
                                // buildArguments supplies the bundle read below.
                                S_Player_DetailsActivity playerActivity = (S_Player_DetailsActivity) getActivity();
                                // The arguments are rebuilt on every attempt, so a result that
                                // becomes available later is picked up by a later retry.
                                Bundle arguments = playerActivity.buildArguments();
                                resultJson = arguments.getString("result");
                                // type_player becomes playerType, which onPostExecute reads to
                                // pick adapters and captions.
                                playerType = arguments.getString("type_player");
                                playerImageId = arguments.getString("player_id_img");
                                // For example, with playerImageId "42" the address is
                                // AppConfig.playerStatistics followed by "42". Java string
                                // concatenation turns a null id into the text "null".
                                playerImageUrl = AppConfig.playerStatistics + playerImageId;
                                if (resultJson != null) {
                                    // The task is started only on this branch. resultJson is now
                                    // non-null, so the next loop pass breaks and one successful
                                    // poll starts exactly one task.
                                    new StatsLoadTask().execute(resultJson, playerImageUrl);
                                } else {
                                    // Reposts this same runnable on the view's queue to try again
                                    // about 200 ms later. The break returns control to the main
                                    // thread instead of spinning in the loop.
                                    view.postDelayed(this, 200);
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        };
        t.start();
        noDataView = (TextView) view.findViewById(R.id.no_data);
        title1Label = (TextView) view.findViewById(R.id.title1);
        title2Label = (TextView) view.findViewById(R.id.title2);
        title3Label = (TextView) view.findViewById(R.id.title3);
        title4Label = (TextView) view.findViewById(R.id.title4);
        title5Label = (TextView) view.findViewById(R.id.title5);
        title6Label = (TextView) view.findViewById(R.id.title6);
        icon1 = (ImageView) view.findViewById(R.id.image1);
        icon2 = (ImageView) view.findViewById(R.id.image2);
        icon3 = (ImageView) view.findViewById(R.id.image3);
        icon4 = (ImageView) view.findViewById(R.id.image4);
        icon5 = (ImageView) view.findViewById(R.id.image5);
        icon6 = (ImageView) view.findViewById(R.id.image6);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        seasonTitle1 = (TextView) view.findViewById(R.id.title_season1);
        seasonTitle2 = (TextView) view.findViewById(R.id.title_season2);
        seasonList1 = (RecyclerView) view.findViewById(R.id.season_list1);
        // setHasFixedSize tells RecyclerView its own size does not depend on adapter contents, and
        // turning nested scrolling off keeps the list out of a parent's nested scroll. The same
        // three steps repeat for all four lists.
        seasonList1.setHasFixedSize(true);
        seasonList1.setLayoutManager(new LinearLayoutManager(getActivity()));
        seasonList1.setNestedScrollingEnabled(false);
        seasonList2 = (RecyclerView) view.findViewById(R.id.season_list2);
        seasonList2.setHasFixedSize(true);
        seasonList2.setLayoutManager(new LinearLayoutManager(getActivity()));
        seasonList2.setNestedScrollingEnabled(false);
        nationalList = (RecyclerView) view.findViewById(R.id.national_list);
        nationalList.setHasFixedSize(true);
        nationalList.setLayoutManager(new LinearLayoutManager(getActivity()));
        nationalList.setNestedScrollingEnabled(false);
        allLeagueList = (RecyclerView) view.findViewById(R.id.all_league_list);
        allLeagueList.setHasFixedSize(true);
        allLeagueList.setLayoutManager(new LinearLayoutManager(getActivity()));
        allLeagueList.setNestedScrollingEnabled(false);
        seasonLayout1 = (LinearLayout) view.findViewById(R.id.layout_season1);
        seasonLayout2 = (LinearLayout) view.findViewById(R.id.layout_season2);
        leagueLayout = (LinearLayout) view.findViewById(R.id.layout_leaque);
        nationalLayout = (LinearLayout) view.findViewById(R.id.layout_national);
        mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        // The lists start empty here and the shown code only appends to them, so the emptiness
        // checks at the end of onPostExecute reflect that run's parsing.
        seasonRows1 = new ArrayList<>();
        seasonRows2 = new ArrayList<>();
        nationalRows = new ArrayList<>();
        allLeagueRows = new ArrayList<>();
    }

    /**
     * Inflates the layout without attaching it to the container; the fragment machinery attaches
     * it and then calls onViewCreated with the result.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_statistics_fragment, container, false);
    }

    /**
     * Takes the activity's result JSON and the address for the second payload. It returns a
     * two-element array: index 0 is the first string passed through unchanged, index 1 is what the
     * loader returned for the address.
     */
    private class StatsLoadTask extends AsyncTask<String, String[], String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            String mainData = params[0];
            // Only this load runs off the main thread; both payloads are parsed later in
            // onPostExecute on the main thread.
            String detailData = AppLauncher.loadWithMirrorFallback(params[1]);
            return new String[]{mainData, detailData};
        }

        /**
         * Runs on the main thread. Each payload is parsed in its own try block, so a JSONException
         * in the first still lets the second be shown. Rows added before a failure stay in their
         * lists and count in the visibility checks at the end.
         */
        @Override
        protected void onPostExecute(String[] results) {
            super.onPostExecute(results);

            // A payload is parsed only when it is non-null, non-empty and not the four-letter text
            // "null".
            if (results[0] != null && !results[0].isEmpty() && !results[0].equals("null")) {
                try {
                    mainLayout.setVisibility(View.VISIBLE);
                    // The text must be a JSON object holding an Athletes array; otherwise
                    // JSONException skips the whole first block.
                    JSONObject root = new JSONObject(results[0]);
                    JSONArray athletes = root.getJSONArray("Athletes");
                    // Only the first athlete is read; an empty Athletes array throws and skips the
                    // rest of this block.
                    JSONObject athlete = athletes.getJSONObject(0);
                    statsData = new MatchStore();

                    // If CareerStats or Categories is absent, or Seasons or Categories is empty,
                    // no season table is built and both season sections are hidden at the end.
                    if (athlete.has("CareerStats")) {
                        JSONObject careerStats = athlete.getJSONObject("CareerStats");
                        JSONArray seasons = careerStats.getJSONArray("Seasons");
                        if (seasons.length() > 0) {
                            // Only the first season is used, and its Stats object must exist.
                            JSONObject season1 = seasons.getJSONObject(0);
                            JSONObject stats1 = season1.getJSONObject("Stats");

                            if (stats1.has("Categories")) {
                                JSONArray categories = stats1.getJSONArray("Categories");
                                if (categories.length() > 0) {
                                    JSONObject cat0 = categories.getJSONObject(0);
                                    String name1 = cat0.getString("Name");
                                    // The category name is appended to whatever text the title
                                    // view already holds, so the layout's text acts as a prefix.
                                    String titleText = seasonTitle1.getText().toString();
                                    seasonTitle1.setText(titleText + name1);

                                    // Tables are read by the same index as Categories: table 0 for
                                    // the first category, table 1 for the second.
                                    JSONArray tables1 = stats1.getJSONArray("Tables");
                                    if (tables1.length() > 0) {
                                        JSONArray rows1 = tables1.getJSONObject(0).getJSONArray("Rows");
                                        // The summary is fetched before the row check, so a table
                                        // without a Summary entry throws even when it has rows.
                                        JSONObject summary1 = tables1.getJSONObject(0).getJSONArray("Summary").getJSONObject(0);
                                        if (rows1.length() > 0) {
                                            // Example: three JSON rows give five items. They are
                                            // the header, then three data rows, then the total,
                                            // which is added right after the last data row (i ==
                                            // 2).
                                            for (int i = 0; i < rows1.length(); i++) {
                                                JSONObject row = rows1.getJSONObject(i);
                                                JSONArray values = row.getJSONArray("Values");

                                                // The header item, of type "top" with empty fields,
                                                // is added only before the first row. An empty Rows
                                                // array therefore gives no header, no total and an
                                                // empty section.
                                                if (i == 0) {
                                                    PlayerStatsItem header = new PlayerStatsItem();
                                                    header.setType("top");
                                                    header.setTitle("");
                                                    header.setValue1("");
                                                    header.setValue2("");
                                                    header.setValue3("");
                                                    header.setValue4("");
                                                    header.setValue5("");
                                                    header.setValue6("");
                                                    seasonRows1.add(header);
                                                    statsData.setSeason1Stats(seasonRows1);
                                                }

                                                // Data rows carry an empty type, the row's Title and
                                                // the first six Values entries. Fewer than six
                                                // entries throws JSONException partway through the
                                                // table.
                                                PlayerStatsItem statItem = new PlayerStatsItem();
                                                statItem.setType("");
                                                statItem.setTitle(row.getString("Title"));
                                                statItem.setValue1(values.getJSONObject(0).getString("Value"));
                                                statItem.setValue2(values.getJSONObject(1).getString("Value"));
                                                statItem.setValue3(values.getJSONObject(2).getString("Value"));
                                                statItem.setValue4(values.getJSONObject(3).getString("Value"));
                                                statItem.setValue5(values.getJSONObject(4).getString("Value"));
                                                statItem.setValue6(values.getJSONObject(5).getString("Value"));
                                                seasonRows1.add(statItem);
                                                // The store is given the same list after every
                                                // addition; the adapter below reads it back with
                                                // getSeason1Stats.
                                                statsData.setSeason1Stats(seasonRows1);

                                                // The total item, typed "total" with a fixed Arabic
                                                // title, takes its six values from Summary[0] rather
                                                // than summing the rows.
                                                if (i == rows1.length() - 1) {
                                                    JSONArray summaryValues = summary1.getJSONArray("Values");
                                                    PlayerStatsItem totalItem = new PlayerStatsItem();
                                                    totalItem.setType("total");
                                                    totalItem.setTitle("المجموع");
                                                    totalItem.setValue1(summaryValues.getJSONObject(0).getString("Value"));
                                                    totalItem.setValue2(summaryValues.getJSONObject(1).getString("Value"));
                                                    totalItem.setValue3(summaryValues.getJSONObject(2).getString("Value"));
                                                    totalItem.setValue4(summaryValues.getJSONObject(3).getString("Value"));
                                                    totalItem.setValue5(summaryValues.getJSONObject(4).getString("Value"));
                                                    totalItem.setValue6(summaryValues.getJSONObject(5).getString("Value"));
                                                    seasonRows1.add(totalItem);
                                                    statsData.setSeason1Stats(seasonRows1);
                                                }
                                            }

                                            // Both adapters need the fragment to still have an
                                            // activity. When it is detached, the rows are built
                                            // but no adapter is set.
                                            if (playerType.equals("goaler")) {
                                                if (getActivity() != null) {
                                                    GoalkeeperStatsAdapter adapter = new GoalkeeperStatsAdapter(getActivity(), statsData.getSeason1Stats());
                                                    seasonList1.setAdapter(adapter);
                                                }
                                            } else if (getActivity() != null) {
                                                PlayerStatsAdapter adapter = new PlayerStatsAdapter(getActivity(), statsData.getSeason1Stats());
                                                seasonList1.setAdapter(adapter);
                                            }

                                            // The second category is reached only when the first
                                            // table had rows, because this block sits inside that
                                            // check.
                                            if (categories.length() > 1) {
                                                JSONObject summary2 = tables1.getJSONObject(1).getJSONArray("Summary").getJSONObject(0);
                                                String name2 = categories.getJSONObject(1).getString("Name");
                                                String title2Text = seasonTitle2.getText().toString();
                                                seasonTitle2.setText(title2Text + name2);

                                                // tables2 is the same Tables array read again. Its
                                                // second entry supplies the rows, just as
                                                // tables1.getJSONObject(1) supplied summary2.
                                                JSONArray tables2 = stats1.getJSONArray("Tables");
                                                if (tables2.length() > 0) {
                                                    JSONArray rows2 = tables2.getJSONObject(1).getJSONArray("Rows");
                                                    if (rows2.length() > 0) {
                                                        for (int i = 0; i < rows2.length(); i++) {
                                                            JSONObject row2 = rows2.getJSONObject(i);
                                                            JSONArray values2 = row2.getJSONArray("Values");

                                                            // Same header, data and total framing as the first
                                                            // season table, stored through setSeason2Stats.
                                                            if (i == 0) {
                                                                PlayerStatsItem header = new PlayerStatsItem();
                                                                header.setType("top");
                                                                header.setTitle("");
                                                                header.setValue1("");
                                                                header.setValue2("");
                                                                header.setValue3("");
                                                                header.setValue4("");
                                                                header.setValue5("");
                                                                header.setValue6("");
                                                                seasonRows2.add(header);
                                                                statsData.setSeason2Stats(seasonRows2);
                                                            }

                                                            PlayerStatsItem statItem = new PlayerStatsItem();
                                                            statItem.setType("");
                                                            statItem.setTitle(row2.getString("Title"));
                                                            statItem.setValue1(values2.getJSONObject(0).getString("Value"));
                                                            statItem.setValue2(values2.getJSONObject(1).getString("Value"));
                                                            statItem.setValue3(values2.getJSONObject(2).getString("Value"));
                                                            statItem.setValue4(values2.getJSONObject(3).getString("Value"));
                                                            statItem.setValue5(values2.getJSONObject(4).getString("Value"));
                                                            statItem.setValue6(values2.getJSONObject(5).getString("Value"));
                                                            seasonRows2.add(statItem);
                                                            statsData.setSeason2Stats(seasonRows2);

                                                            if (i == rows2.length() - 1) {
                                                                JSONArray summaryValues = summary2.getJSONArray("Values");
                                                                PlayerStatsItem totalItem = new PlayerStatsItem();
                                                                totalItem.setType("total");
                                                                totalItem.setTitle("المجموع");
                                                                totalItem.setValue1(summaryValues.getJSONObject(0).getString("Value"));
                                                                totalItem.setValue2(summaryValues.getJSONObject(1).getString("Value"));
                                                                totalItem.setValue3(summaryValues.getJSONObject(2).getString("Value"));
                                                                totalItem.setValue4(summaryValues.getJSONObject(3).getString("Value"));
                                                                totalItem.setValue5(summaryValues.getJSONObject(4).getString("Value"));
                                                                totalItem.setValue6(summaryValues.getJSONObject(5).getString("Value"));
                                                                seasonRows2.add(totalItem);
                                                                statsData.setSeason2Stats(seasonRows2);
                                                            }
                                                        }

                                                        // The adapter type again follows playerType, this
                                                        // time for seasonList2.
                                                        if (playerType.equals("goaler")) {
                                                            if (getActivity() != null) {
                                                                GoalkeeperStatsAdapter adapter = new GoalkeeperStatsAdapter(getActivity(), statsData.getSeason2Stats());
                                                                seasonList2.setAdapter(adapter);
                                                            }
                                                        } else if (getActivity() != null) {
                                                            PlayerStatsAdapter adapter = new PlayerStatsAdapter(getActivity(), statsData.getSeason2Stats());
                                                            seasonList2.setAdapter(adapter);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // The failure is only logged; sections left empty are hidden by the checks
                    // after the second payload.
                    e.printStackTrace();
                }
            }

            // Checked independently of the first payload, so either payload can fill its sections
            // on its own.
            if (results[1] != null && !results[1].isEmpty() && !results[1].equals("null")) {
                try {
                    mainLayout.setVisibility(View.VISIBLE);
                    JSONObject root2 = new JSONObject(results[1]);
                    // Both arrays must be present, or the whole second block is skipped, captions
                    // included.
                    JSONArray categories2 = root2.getJSONArray("Categories");
                    JSONArray tables3 = root2.getJSONArray("Tables");
                    if (statsData == null) {
                        statsData = new MatchStore();
                    }

                    // These calls use the statsData created while parsing results[0], or the
                    // one created just above when that parse did not get far enough.
                    if (categories2.length() > 0) {
                        // Category 0 selects table 0; in this payload the category names are only
                        // counted, never shown.
                        JSONArray rows3 = tables3.getJSONObject(0).getJSONArray("Rows");
                        JSONObject summary3 = tables3.getJSONObject(0).getJSONArray("Summary").getJSONObject(0);

                        // These rows go into nationalRows, are stored with setLeagueStats and
                        // shown in allLeagueList; leagueLayout's visibility follows nationalRows.
                        if (rows3.length() > 0) {
                            for (int i = 0; i < rows3.length(); i++) {
                                JSONObject row = rows3.getJSONObject(i);
                                JSONArray values = row.getJSONArray("Values");

                                // Framed like the season tables: n JSON rows become n + 2 items,
                                // with the header before the first row.
                                if (i == 0) {
                                    PlayerStatsItem header = new PlayerStatsItem();
                                    header.setType("top");
                                    header.setTitle("");
                                    header.setValue1("");
                                    header.setValue2("");
                                    header.setValue3("");
                                    header.setValue4("");
                                    header.setValue5("");
                                    header.setValue6("");
                                    nationalRows.add(header);
                                    statsData.setLeagueStats(nationalRows);
                                }

                                PlayerStatsItem statItem = new PlayerStatsItem();
                                statItem.setType("");
                                statItem.setTitle(row.getString("Title"));
                                statItem.setValue1(values.getJSONObject(0).getString("Value"));
                                statItem.setValue2(values.getJSONObject(1).getString("Value"));
                                statItem.setValue3(values.getJSONObject(2).getString("Value"));
                                statItem.setValue4(values.getJSONObject(3).getString("Value"));
                                statItem.setValue5(values.getJSONObject(4).getString("Value"));
                                statItem.setValue6(values.getJSONObject(5).getString("Value"));
                                nationalRows.add(statItem);
                                statsData.setLeagueStats(nationalRows);

                                // The total comes from Summary[0] of table 0, not from the rows
                                // above it.
                                if (i == rows3.length() - 1) {
                                    JSONArray summaryValues = summary3.getJSONArray("Values");
                                    PlayerStatsItem totalItem = new PlayerStatsItem();
                                    totalItem.setType("total");
                                    totalItem.setTitle("المجموع");
                                    totalItem.setValue1(summaryValues.getJSONObject(0).getString("Value"));
                                    totalItem.setValue2(summaryValues.getJSONObject(1).getString("Value"));
                                    totalItem.setValue3(summaryValues.getJSONObject(2).getString("Value"));
                                    totalItem.setValue4(summaryValues.getJSONObject(3).getString("Value"));
                                    totalItem.setValue5(summaryValues.getJSONObject(4).getString("Value"));
                                    totalItem.setValue6(summaryValues.getJSONObject(5).getString("Value"));
                                    nationalRows.add(totalItem);
                                    statsData.setLeagueStats(nationalRows);
                                }
                            }

                            // Adapter chosen by playerType and set only while the fragment is
                            // attached.
                            if (playerType.equals("goaler")) {
                                if (getActivity() != null) {
                                    GoalkeeperStatsAdapter adapter = new GoalkeeperStatsAdapter(getActivity(), statsData.getLeagueStats());
                                    allLeagueList.setAdapter(adapter);
                                }
                            } else if (getActivity() != null) {
                                PlayerStatsAdapter adapter = new PlayerStatsAdapter(getActivity(), statsData.getLeagueStats());
                                allLeagueList.setAdapter(adapter);
                            }
                        }
                    }

                    // Unlike the second season table, this table does not depend on the first
                    // table having rows.
                    if (categories2.length() > 1) {
                        JSONArray rows4 = tables3.getJSONObject(1).getJSONArray("Rows");
                        JSONObject summary4 = tables3.getJSONObject(1).getJSONArray("Summary").getJSONObject(0);

                        // These rows go into allLeagueRows, are stored with setNationalStats and
                        // shown in nationalList; nationalLayout's visibility follows
                        // allLeagueRows.
                        if (rows4.length() > 0) {
                            for (int i = 0; i < rows4.length(); i++) {
                                JSONObject row = rows4.getJSONObject(i);
                                JSONArray values = row.getJSONArray("Values");

                                if (i == 0) {
                                    PlayerStatsItem header = new PlayerStatsItem();
                                    header.setType("top");
                                    header.setTitle("");
                                    header.setValue1("");
                                    header.setValue2("");
                                    header.setValue3("");
                                    header.setValue4("");
                                    header.setValue5("");
                                    header.setValue6("");
                                    allLeagueRows.add(header);
                                    statsData.setNationalStats(allLeagueRows);
                                }

                                PlayerStatsItem statItem = new PlayerStatsItem();
                                statItem.setType("");
                                statItem.setTitle(row.getString("Title"));
                                statItem.setValue1(values.getJSONObject(0).getString("Value"));
                                statItem.setValue2(values.getJSONObject(1).getString("Value"));
                                statItem.setValue3(values.getJSONObject(2).getString("Value"));
                                statItem.setValue4(values.getJSONObject(3).getString("Value"));
                                statItem.setValue5(values.getJSONObject(4).getString("Value"));
                                statItem.setValue6(values.getJSONObject(5).getString("Value"));
                                allLeagueRows.add(statItem);
                                statsData.setNationalStats(allLeagueRows);

                                // Total item from Summary[0] of table 1, appended right after the
                                // last data row.
                                if (i == rows4.length() - 1) {
                                    JSONArray summaryValues = summary4.getJSONArray("Values");
                                    PlayerStatsItem totalItem = new PlayerStatsItem();
                                    totalItem.setType("total");
                                    totalItem.setTitle("المجموع");
                                    totalItem.setValue1(summaryValues.getJSONObject(0).getString("Value"));
                                    totalItem.setValue2(summaryValues.getJSONObject(1).getString("Value"));
                                    totalItem.setValue3(summaryValues.getJSONObject(2).getString("Value"));
                                    totalItem.setValue4(summaryValues.getJSONObject(3).getString("Value"));
                                    totalItem.setValue5(summaryValues.getJSONObject(4).getString("Value"));
                                    totalItem.setValue6(summaryValues.getJSONObject(5).getString("Value"));
                                    allLeagueRows.add(totalItem);
                                    statsData.setNationalStats(allLeagueRows);
                                }
                            }

                            // Adapter for nationalList, chosen by playerType and set only while
                            // attached.
                            if (playerType.equals("goaler")) {
                                if (getActivity() != null) {
                                    GoalkeeperStatsAdapter adapter = new GoalkeeperStatsAdapter(getActivity(), statsData.getNationalStats());
                                    nationalList.setAdapter(adapter);
                                }
                            } else if (getActivity() != null) {
                                PlayerStatsAdapter adapter = new PlayerStatsAdapter(getActivity(), statsData.getNationalStats());
                                nationalList.setAdapter(adapter);
                            }
                        }
                    }

                    // Captions and icons are set whenever the second payload parses this far, even
                    // with no categories. They are not set when only the first payload is present,
                    // or when a JSONException stops this block earlier.
                    if (playerType.equals("goaler")) {
                        // Goalkeeper captions and icons for the six header slots.
                        title1Label.setText("المشاركة في المباريات");
                        title2Label.setText("شباك نظبفة");
                        title3Label.setText("تصديات");
                        title4Label.setText("تلقى أهدف");
                        title5Label.setText("تسجيل أهداف");
                        title6Label.setText("الكروت الحمراء");
                        icon1.setImageResource(R.drawable.played_icn);
                        icon2.setImageResource(R.drawable.clean_sheet_icn);
                        icon3.setImageResource(R.drawable.goal_save);
                        icon4.setImageResource(R.drawable.goal_in_icn);
                        icon5.setImageResource(R.drawable.goals_icn);
                        icon6.setImageResource(R.drawable.ic_red_card);
                    } else {
                        // Outfield set. The first and sixth captions and icons match the
                        // goalkeeper set, while the middle four differ.
                        title1Label.setText("المشاركة في المباريات");
                        title2Label.setText("المشاركة في التشكيلة الأساسبة");
                        title3Label.setText("الأهداف");
                        title4Label.setText("صنع الأهداف");
                        title5Label.setText("الكروت الصفراء");
                        title6Label.setText("الكروت الحمراء");
                        icon1.setImageResource(R.drawable.played_icn);
                        icon2.setImageResource(R.drawable.linup_icn);
                        icon3.setImageResource(R.drawable.goals_icn);
                        icon4.setImageResource(R.drawable.assist_icn);
                        icon5.setImageResource(R.drawable.ic_yellow_card);
                        icon6.setImageResource(R.drawable.ic_red_card);
                    }

                } catch (JSONException e) {
                    // Only logged; rows and adapters set before the failure remain.
                    e.printStackTrace();
                }
            }

            // Each section is hidden when its list stayed empty. Sections with items are not
            // changed here, so their visibility comes from the layout.
            if (seasonRows1.isEmpty()) {
                seasonLayout1.setVisibility(View.GONE);
            }
            if (seasonRows2.isEmpty()) {
                seasonLayout2.setVisibility(View.GONE);
            }
            if (nationalRows.isEmpty()) {
                leagueLayout.setVisibility(View.GONE);
            }
            if (allLeagueRows.isEmpty()) {
                nationalLayout.setVisibility(View.GONE);
            }

            // The no-data text shows only when all four lists are empty; any one non-empty list
            // hides it.
            if (seasonRows1.isEmpty() && seasonRows2.isEmpty() && nationalRows.isEmpty() && allLeagueRows.isEmpty()) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
        }
    }
}
