/*
 * Shows one league's matches for one calendar month at a time, grouped under day headers.
 * onCreateView reads the league id from the host activity, builds the base request URL and loads
 * the current month; the next and previous buttons shift monthOffset and reload. loadMonth writes
 * the month label, puts the first and last day of that month into the URL and starts a
 * ScheduleLoadTask, which fetches in the background and passes a usable response to showGames.
 * showGames tags competitions with logo markers, builds Match rows, groups them with groupByDay
 * and installs a new MatchAdapter2 over day headers and match items.
 */
package app.videolist;

import app.adapters.MatchAdapter2;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.ArabicText;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_LeagueActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.LeagueItem;
import models.ListItem;
import app.models.Match;
import models.MatchItem;
import app.model.MatchStore;

public class ScheduleFragment extends Fragment {


    RecyclerView recyclerView;
    ArrayList<Match> games;
    ProgressBar progressBar;
    TextView monthLabel, noMatchView;
    ImageView nextButton, previousButton;
    MatchAdapter2 adapter;
    /**
     * Number of months away from the current month; 0 means this month. The buttons change it, and
     * each click applies it to a fresh Calendar set to now.
     */
    int monthOffset=0;
    /**
     * Replaced with a new MatchStore on each showGames call, so it only holds rows from the latest
     * response.
     */
    private MatchStore leagueTable;
    /**
     * onDestroy cancels this instance; loadMonth creates and executes its own new ScheduleLoadTask
     * on each call instead of this one.
     */
    ScheduleLoadTask loadTask;
    Timer timer;
    Handler handler;
    /**
     * leagueId and apiUrl are set at the start of onCreateView; the three logo prefixes are copied
     * from AppConfig before the first loadMonth call.
     */
    String leagueId, apiUrl, logoUrl, versionedLogoUrl, teamUrl;

    /**
     * Copies the entries into a list, sorts them by the natural ordering of their keys and copies
     * them into a LinkedHashMap, whose iteration order is that sorted order. Keys must be
     * Comparable to each other or the cast in compare fails. For String keys the order is
     * character by character, so "10" comes before "9".
     */
    private static HashMap sortByKey(HashMap map)
    {
        List list = new LinkedList(map.entrySet());
        // Defined Custom Comparator here
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getKey())
                        .compareTo(((Map.Entry) (o2)).getKey());
            }
        });

        // Here I am copying the sorted list in HashMap
        // using LinkedHashMap to preserve the insertion order
        HashMap sortedHashMap = new LinkedHashMap();
        // Insertion into the LinkedHashMap follows the sorted list, and callers depend on this
        // when they iterate keySet.
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedHashMap.put(entry.getKey(), entry.getValue());
        }
        return sortedHashMap;
    }

    /**
     * Groups matches by the text of their start time before the first space. Matches keep their
     * input order within each day, and the days come back in the key order set by sortByKey.
     */
    public HashMap<String, List<Match>> groupByDay(List<Match> matches) {
        HashMap<String, List<Match>> result = new HashMap<>();
        for (Match m : matches) {
            // Each start time must contain a space: with no space, indexOf returns -1 and
            // substring(0, -1) throws.
            String substring = m.getStartTime().substring(0, (m.getStartTime().indexOf(" ")));

            // The first match of a day creates that day's list; later matches of the same day are
            // appended to it.
            if (result.containsKey(substring)) {
                result.get(substring).add(m);
            } else {
                List<Match> list = new ArrayList<>();
                list.add(m);
                result.put(substring, list);
            }
        }
        return sortByKey(result);
    }

    /**
     * The month name comes from the Arabic locale and the year from the default locale, then the
     * passed Calendar is changed in place to the first and then the last day of its month. So
     * callers must pass a Calendar they no longer need.
     */
    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    public void loadMonth(Calendar calender) {
        Date currentDate = calender.getTime();
        Locale locale = new Locale("ar");
        @SuppressLint("SimpleDateFormat")
        DateFormat df = new SimpleDateFormat("yyyy", Locale.getDefault());
        String year = df.format(currentDate);
        String month = calender.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);
        monthLabel.setText(month + "  " + year);

        // dd/MM/yyyy with Locale.US keeps the request dates in Western digits whatever the device
        // locale.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        // Day 1 is set before the start date is formatted. getActualMaximum then gives the real
        // last day of this month, for example 30 in a 30-day month and 28 or 29 in February.
        calender.set(Calendar.DAY_OF_MONTH, 1);
        String startDate = sdf.format(calender.getTime());
        calender.set(Calendar.DAY_OF_MONTH, calender.getActualMaximum(Calendar.DAY_OF_MONTH));
        String endDate = sdf.format(calender.getTime());

        String finaltz= TimeZone.getDefault().getID().toString();
        startDate.substring(0, startDate.lastIndexOf("/"));

        // The month range is appended as the startdate and enddate parameters after apiUrl, which
        // already ends with the league id.
        String scheduleUrl = apiUrl + "&startdate=" + startDate + "&enddate=" + endDate;
        // A new task is needed for each call because an AsyncTask instance can only be executed
        // once.
        new ScheduleLoadTask().execute(scheduleUrl);
    }

    @SuppressLint({"RestrictedApi", "SimpleDateFormat", "DefaultLocale"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_list, container, false);
        // The host must be an S_LeagueActivity, or this cast throws; its buildArguments bundle
        // supplies "LeagueId".
        leagueId = ((S_LeagueActivity) getActivity()).buildArguments().getString("LeagueId");
        apiUrl = AppConfig.matchesLeague + leagueId;

        loadTask = new ScheduleLoadTask();
        recyclerView = view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.progressBar1);
        nextButton = view.findViewById(R.id.next_btn);
        previousButton = view.findViewById(R.id.before_btn);
        monthLabel = view.findViewById(R.id.month_date);

        noMatchView = view.findViewById(R.id.no_match);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        games = new ArrayList<Match>();

        logoUrl = AppConfig.competitionLogoUrl;
        versionedLogoUrl = AppConfig.versionedLogoUrl;
        teamUrl = AppConfig.teamLogoUrl;

        // The first load uses the current month and runs before the button listeners are attached.
        loadMonth(Calendar.getInstance());

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The offset is applied to a new Calendar each time because loadMonth moves the
                // day of the Calendar it is given. For example, next, next, previous leaves the
                // offset at 1, so the next month from today is loaded.
                monthOffset++;
                games.clear();
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, monthOffset);
                loadMonth(calendar);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthOffset--;
                games.clear();
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, monthOffset);
                loadMonth(calendar);
            }
        });

        return view;
    }

    /**
     * The task is cancelled so that a late response cannot touch views that are being destroyed.
     * The try block discards any exception from the handler or timer calls, including when either
     * one was never set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        try {
            handler.removeCallbacksAndMessages(null);
            timer.cancel();
        } catch (Exception e) {}
    }

    /**
     * Parses the response into list items. With update true, an existing adapter gets the new
     * items through updateMatches; with false, a new adapter and layout manager are installed.
     * ScheduleLoadTask always passes false. A JSONException anywhere leaves the list as it was.
     */
    public void showGames(String response, boolean update) {
        JSONObject obj = null;
        JSONArray comps = null;
        JSONArray match = null;
        int dynamicID;
        String ID = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
           // Both "Games" and "Competitions" must be arrays in the response; if either is missing,
           // getJSONArray throws and the whole parse stops.
           match = jsonObject.getJSONArray("Games");
            jsonObject = new JSONObject(response);
            comps = jsonObject.getJSONArray("Competitions");

            // competition id -> name, tagged with logo markers (_V version, _L light, _NOLOGO)
            HashMap<String, String> Map = new HashMap<String, String>();
            for (int i = 0; i < comps.length(); i++) {
                obj = comps.getJSONObject(i);

                // Defaults when the keys are absent: no texture and a logo present.
                Boolean HasTexture=false;Boolean HasLogo=true;

                if (obj.has("HasTexture")) {
                    HasTexture= obj.getBoolean("HasTexture");
                }
                if (obj.has("HasLogo")) {
                    HasLogo= obj.getBoolean("HasLogo");
                }
                // For example, Name "Cup" with ImgVer "2" and HasTexture true becomes "Cup_V2_L".
                // HasLogo false gives "Cup_NOLOGO" whatever ImgVer and HasTexture are. The markers
                // are read back below to choose the logo URL and are then removed from the name.
                if(obj.has("ImgVer") && HasLogo){
                    if(HasTexture)
                        Map.put(obj.getString("ID"), obj.getString("Name") + "_V" + obj.getString("ImgVer") + "_L");
                    else
                        Map.put(obj.getString("ID"), obj.getString("Name") + "_V" + obj.getString("ImgVer"));
                }
                else if(!HasLogo){
                    Map.put(obj.getString("ID"), obj.getString("Name") + "_NOLOGO");
                }
                else if(HasTexture){
                    Map.put(obj.getString("ID"), obj.getString("Name") + "_L");
                }
                else
                    Map.put(obj.getString("ID"), obj.getString("Name"));
            }
            leagueTable = new MatchStore();
            ArrayList<Match> rows = new ArrayList<>();
            List<ListItem> items = new ArrayList<>();
            for (int i = 0; i < match.length(); i++) {
                obj = match.getJSONObject(i);
                Match row = new Match();
                row.setChannel("no");
                row.setCommentator("no");
                row.setCompetitionId(obj.getString("Comp"));
                ID= obj.getString("Comp");
                row.setId(obj.getInt("ID"));
                // An empty Comp gives an empty name; such rows are built but not added to rows
                // below.
                String comp = ID.isEmpty() ? "" : Map.get(ID);
                row.setCompetitionName(comp);
                String size;

                // The checks run in order, so "_V1" picks the versioned URL even when "_L" is also
                // present. "Cup_V2", which matches none of the three, gets the plain logoUrl. A
                // "_NOLOGO" name gets an empty logo URL.
                if (comp.contains("_V1")){
                    size = versionedLogoUrl + obj.getString("Comp");
                }else if(comp.contains("_NOLOGO"))
                    size="";
                else if(comp.contains("_L"))
                    size = logoUrl + "light/" + obj.getString("Comp");
                else
                    size = logoUrl + obj.getString("Comp");

                // Strips everything from the marker on, so "Cup_V2_L" becomes "Cup" and
                // "Cup_NOLOGO" becomes "Cup"; the "_L" step then handles names tagged only as
                // light, such as "Cup_L".
                if(comp.contains("_V")){
                    dynamicID = comp.indexOf("_V");
                    comp = comp.substring(0, dynamicID);
                }
                else if(comp.contains("_NOLOGO")){
                    dynamicID = comp.indexOf("_NOLOGO");
                    comp = comp.substring(0, dynamicID);
                }
                if(comp.contains("_L")){
                    comp = comp.replace("_L", "");
                }
                row.setCompetitionName(comp);
                row.setCompetitionLogo(size);
                // groupByDay later splits this converted start time at its first space, so its
                // output has to keep a space between the day and the time.
                row.setStartTime(ArabicText.parseUtcDateTime(obj.getString("STime")));
                row.setStatus(ArabicText.translateMatchStatus(obj.getString("STID")));
                row.setGameTime(obj.getString("GT"));

                // Comps entry 0 is treated as the home side and entry 1 as the away side.
                row.setHomeId(obj.getJSONArray("Comps").getJSONObject(0).getString("ID"));
                String oneComID = obj.getJSONArray("Comps").getJSONObject(0).getString("ID");
                // A fixed substring in the team name is swapped for other fixed text before
                // display; the away name below gets the same replacement.
                row.setHomeName(obj.getJSONArray("Comps").getJSONObject(0).getString("Name").replace("اسرائيل","الكيان الصهيوني"));
                row.setHomeLogo(teamUrl + oneComID);
                // Scrs indexes used here: 0 and 1 are the main score, 6 and 7 extra time, 8 and 9
                // penalties. Every ".0" is removed, so "2.0" becomes "2".
                row.setHomeScore(obj.getJSONArray("Scrs").getString(0).replace(".0", ""));
                row.setHomeExtraTimeScore(obj.getJSONArray("Scrs").getString(6).replace(".0", ""));
                row.setHomePenaltyScore(obj.getJSONArray("Scrs").getString(8).replace(".0", ""));

                row.setAwayId(obj.getJSONArray("Comps").getJSONObject(1).getString("ID"));
                String awayID = obj.getJSONArray("Comps").getJSONObject(1).getString("ID");
                row.setAwayName(obj.getJSONArray("Comps").getJSONObject(1).getString("Name").replace("اسرائيل","الكيان الصهيوني"));
                row.setAwayLogo(teamUrl + awayID);
                row.setAwayScore(obj.getJSONArray("Scrs").getString(1).replace(".0", ""));
                row.setAwayExtraTimeScore(obj.getJSONArray("Scrs").getString(7).replace(".0", ""));
                row.setAwayPenaltyScore(obj.getJSONArray("Scrs").getString(9).replace(".0", ""));

                // mark whether the match is active
                if (obj.getBoolean("Active")) {
                    row.setActive(true);
                } else row.setActive(false);
                row.setShowScore(true);
                row.setShowCompetition(true);
                // setMatches receives the same growing list after each add, so the store ends up
                // holding every kept row.
                if (!obj.getString("Comp").isEmpty()) {
                    rows.add(row);
                    leagueTable.setMatches(rows);
                }
            }
            // Flattens the groups into one list: a LeagueItem header for each day, followed by
            // that day's MatchItems. Two days with 2 and 1 matches give 5 items.
            HashMap<String, List<Match>> dayOrder = groupByDay(rows);
            for (String key : dayOrder.keySet()) {
                LeagueItem leagueItem = new LeagueItem();
                leagueItem.setDate(key);
                items.add(leagueItem);
                for (Match m : dayOrder.get(key)) {
                    MatchItem matchItem = new MatchItem();
                    matchItem.setMatch(m);
                    items.add(matchItem);
                }
            }
            if (update) {
                if (adapter != null) {
                    adapter.updateMatches(items);
                }
            } else {
                // getActivity is null once the fragment is detached, and then no adapter is
                // created.
                if (getActivity() != null) {

                    adapter = new MatchAdapter2(getActivity(), items, "", "");
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    layoutManager.setOrientation(RecyclerView.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground runs off the main thread; onPreExecute and onPostExecute run on the main
     * thread, where the views are changed.
     */
    private class ScheduleLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return AppLauncher.loadWithMirrorFallback(params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // A response counts as failed when it is null, empty, the literal text "null", or
            // contains "\"error\":".
            if (response != null && !response.isEmpty() && !response.equals("null") && !response.contains("\"error\":")) {
                progressBar.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                noMatchView.setVisibility(View.GONE);
                showGames(response, false);
            } else {
                // The list stays hidden from onPreExecute, so only the no-match view shows.
                progressBar.setVisibility(View.INVISIBLE);
                noMatchView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
