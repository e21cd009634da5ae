/*
 * Shows one team's matches one month at a time. onCreateView reads the team id from the hosting
 * activity, builds the request URL and loads the current month; the next and previous buttons
 * shift a month offset and load again. loadMonth labels the month and starts a LoadMatchesTask for
 * the month's first to last day. The task fetches the response off the main thread, then
 * onPostExecute either shows the empty view or hands the JSON to parseMatches. parseMatches turns
 * competitions and games into Match objects, groups them by the date part of their start time, and
 * feeds a flat list of header and match rows to a MatchAdapter2.
 */
package app.videolist;

import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.ArabicText;
import app.adapters.MatchAdapter2;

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
import com.galrino.cimodrama.S_TeamActivity;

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

import models.ListItem;
import models.LeagueItem;
import models.MatchItem;
import app.model.MatchStore;
import app.models.Match;

public class MatchesFragment extends Fragment {

    String baseUrl;
    MatchAdapter2 adapter;
    RecyclerView recyclerView;
    ArrayList<Match> matches;
    ProgressBar progressBar;
    TextView monthLabel;
    TextView noMatchView;
    /**
     * Replaced with a fresh MatchStore on every parse and given the growing list of kept matches.
     */
    private MatchStore matchRepository;
    Timer timer;
    Handler handler;
    /**
     * Base URLs that parseMatches joins with competition or team ids to build logo addresses; all
     * three are copied from AppConfig in onCreateView.
     */
    String logoBaseUrl;
    String textureBaseUrl;
    String teamId;
    String teamBaseUrl;
    ImageView nextButton;
    ImageView previousButton;
    /**
     * Created in onCreateView and cancelled in onDestroy; loadMonth starts its own separate task
     * instances.
     */
    LoadMatchesTask loadTask;
    /**
     * Months away from the current month. Each button press rebuilds the target month from today
     * plus this offset, so presses accumulate: two next presses give +2.
     */
    int monthOffset = 0;

    // Returns a copy of the map with its entries ordered by key
    private static HashMap sortByKey(HashMap map) {
        List list = new LinkedList(map.entrySet());
        // Keys are cast to Comparable and compared in natural order, so String keys sort
        // lexicographically, e.g. "10" before "9".
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getKey())
                        .compareTo(((Map.Entry) (o2)).getKey());
            }
        });

        // A LinkedHashMap keeps insertion order, so iterating the returned map follows the sorted
        // order even though the declared type is HashMap.
        HashMap sortedHashMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedHashMap.put(entry.getKey(), entry.getValue());
        }
        return sortedHashMap;
    }

    // Groups matches by the part of their start time before the first space
    public HashMap<String, List<Match>> groupByCompetition(List<Match> matches) {

        HashMap<String, List<Match>> hashMap = new HashMap<>();
        for (Match match : matches) {
            // The key is everything before the first space, e.g. "A B" gives "A". A start time
            // with no space makes indexOf return -1, and substring then throws.
            String key = match.getStartTime().substring(0, match.getStartTime().indexOf(" "));
            if (hashMap.containsKey(key)) {
                // Matches keep their input order within each group.
                hashMap.get(key).add(match);
            } else {
                List<Match> child = new ArrayList<>();
                child.add(match);
                hashMap.put(key, child);
            }
        }

        // Groups come out in the lexical order of their date text, which equals calendar order
        // only if that text has fixed-width fields from largest to smallest unit.
        return sortByKey(hashMap);
    }

    /**
     * Mutates the Calendar it is given by moving its day to the first and then the last of the
     * month, so callers pass a fresh instance each time.
     */
    public void loadMonth(Calendar selectedMonth) {

        Date d = selectedMonth.getTime();

        Locale locale = new Locale("ar");
        String year = new SimpleDateFormat("yyyy", Locale.getDefault()).format(d);

        // The month name uses the Arabic locale, the year above uses the device default locale,
        // and the label joins them with two spaces.
        String month = selectedMonth.getDisplayName(Calendar.MONTH, Calendar.LONG, locale);

        monthLabel.setText(month + "  " + year);

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        // Setting the day before formatting gives the range start as 01/MM/yyyy. getActualMaximum
        // then picks 28 to 31 by month and leap year, so a 30-day month ends at 30/MM/yyyy.
        selectedMonth.set(Calendar.DAY_OF_MONTH, 1);
        String firstDayOfMonth = df.format(selectedMonth.getTime());

        selectedMonth.set(Calendar.DAY_OF_MONTH, selectedMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        String lastDayOfMonth = df.format(selectedMonth.getTime());
        String timeZone = TimeZone.getDefault().getID().toString();
        String currentMonth = firstDayOfMonth.substring(0, firstDayOfMonth.lastIndexOf("/"));

        // The dates are added with & as further query parameters, after the team id already
        // appended to baseUrl in onCreateView.
        String url = baseUrl + "&startdate=" + firstDayOfMonth + "&enddate=" + lastDayOfMonth;

        // Each call starts a new task and does not cancel earlier ones, so whichever result
        // arrives last sets the list.
        LoadMatchesTask task = new LoadMatchesTask();
        task.execute(url);


    }

    /**
     * onPreExecute and onPostExecute run on the main thread and touch views; doInBackground runs
     * on a worker thread and only fetches text.
     */
    private class LoadMatchesTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Only the first URL passed to execute is used.
            return AppLauncher.loadWithMirrorFallback(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A missing response, an empty body, the literal text null, or any body containing an
            // "error" key counts as no data. The list stays hidden because onPreExecute set it
            // GONE.
            if (result == null || result.isEmpty() || result.equals("null") || result.contains("\"error\":")) {
                progressBar.setVisibility(View.INVISIBLE);
                noMatchView.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                noMatchView.setVisibility(View.GONE);
                // isSorting is false, so parseMatches builds a new adapter rather than updating
                // the old one.
                parseMatches(result, false);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.home_list, container, false);
        // The hosting activity must be an S_TeamActivity or this cast throws; its arguments supply
        // the teamId appended to the request URL.
        teamId = ((S_TeamActivity) getActivity()).buildArguments().getString("teamId");

        baseUrl = AppConfig.teamMatches;
        baseUrl = baseUrl + teamId;

        loadTask = new LoadMatchesTask();

        recyclerView = rootView.findViewById(R.id.list);
        progressBar = rootView.findViewById(R.id.progressBar1);
        nextButton = rootView.findViewById(R.id.next_btn);
        previousButton = rootView.findViewById(R.id.before_btn);
        monthLabel = rootView.findViewById(R.id.month_date);
        noMatchView = rootView.findViewById(R.id.no_match);
        recyclerView.setHasFixedSize(true);
        // This manager is replaced by a new one each time parseMatches installs an adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        matches = new ArrayList<>();
        logoBaseUrl = AppConfig.competitionLogoUrl;
        textureBaseUrl = AppConfig.versionedLogoUrl;
        teamBaseUrl = AppConfig.teamLogoUrl;


        // Loads the current month before the listeners exist; monthOffset starts at 0, so the
        // buttons count from this same month.
        loadMonth(Calendar.getInstance());

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthOffset++;
                // The displayed rows change only when the new task's result is parsed, not when
                // this list is cleared.
                matches.clear();
                Calendar now = Calendar.getInstance();
                // The offset is applied to today's date. With offset -1 on a 31st, Calendar.add
                // clamps to the previous month's last day, which loadMonth resets to day 1 anyway.
                now.add(Calendar.MONTH, monthOffset);
                loadMonth(now);


            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthOffset--;
                matches.clear();
                Calendar now = Calendar.getInstance();
                now.add(Calendar.MONTH, monthOffset);
                loadMonth(now);
            }
        });


        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only the task stored in loadTask; the tasks that loadMonth starts are not
        // tracked here.
        if (loadTask != null)
            loadTask.cancel(true);
        // Any exception while stopping the handler and timer is caught and ignored, so destruction
        // finishes.
        try {

            handler.removeCallbacksAndMessages(null);
            timer.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * Expects a JSON object with a Games array and a Competitions array. A JSONException anywhere,
     * including a missing key or a short Scrs or Comps array, aborts the whole parse and leaves
     * the shown list as it was.
     */
    public void parseMatches(String result, boolean isSorting) {

        try {
            JSONArray rows = (new JSONObject(result)).getJSONArray("Games");
            JSONObject jsonObject = new JSONObject(result);
            JSONArray competitions = jsonObject.getJSONArray("Competitions");
            // Competition id -> name, with suffixes marking the logo variant
            HashMap<String, String> competitionsMap = new HashMap<>();
            for (int i = 0; i < competitions.length(); i++) {
                JSONObject compe = competitions.getJSONObject(i);

                // Absent flags default to a logo and no texture.
                Boolean hasTexture = false;
                Boolean hasLogo = true;
                String key1 = "";
                String value = "";
                if (compe.has("HasTexture")) {
                    hasTexture = compe.getBoolean("HasTexture");
                }
                if (compe.has("HasLogo")) {
                    hasLogo = compe.getBoolean("HasLogo");
                }
                // The name gets suffixes that the game loop later reads back. With ImgVer 1 and
                // HasTexture true, Cup becomes Cup_V1_L; with a texture but no ImgVer, Cup_L;
                // HasLogo false gives Cup_NOLOGO whatever the other flags are.
                if (compe.has("ImgVer") && hasLogo) {
                    if (hasTexture) {
                        key1 = compe.getString("ID");
                        value = compe.getString("Name") + "_V" + compe.getString("ImgVer")+"_L";
                    } else {
                        key1 = compe.getString("ID");
                        value = compe.getString("Name") + "_V" + compe.getString("ImgVer");
                    }
                } else if (hasLogo) {
                    if (hasTexture) {
                        key1 = compe.getString("ID");
                        value = compe.getString("Name")+"_L";
                    } else {
                        key1 = compe.getString("ID");
                        value = compe.getString("Name");
                    }
                } else {
                    key1 = compe.getString("ID");
                    value = compe.getString("Name") + "_NOLOGO";
                }
                // A repeated competition ID overwrites the earlier entry.
                competitionsMap.put(key1, value);
            }
            matchRepository = new MatchStore();

            // This local list shadows the matches field; only games with a non-empty Comp are
            // added to it.
            ArrayList<Match> matches=new ArrayList<>();
            List<ListItem> listItems = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                Match match = new Match();
                match.setVideoAvailable("no");
                match.setStreamAvailable("no");
                match.setCompetitionId(row.getString("Comp"));
                String comId = row.getString("Comp");
                match.setId(row.getInt("ID"));
                // A game whose Comp is not listed in Competitions is shown without a logo or
                // competition name.
                String compentishonImageName = competitionsMap.get(comId);
                if (compentishonImageName == null) {
                    compentishonImageName = "_NOLOGO";
                }
                match.setCompetitionName(compentishonImageName);
                String compImageUrl = "";
                // The order of checks matters. _V1 is tested first, so Cup_V1_L uses
                // textureBaseUrl, Cup_V2_L falls through to the light logo, and Cup_V2 to the
                // plain logo URL; a name containing _V10 also matches _V1.
                if (compentishonImageName.contains("_V1")) {
                    compImageUrl = textureBaseUrl + comId;
                } else if (compentishonImageName.contains("_NOLOGO")) {
                    compImageUrl = "";
                } else if (compentishonImageName.contains("_L")) {
                    compImageUrl = logoBaseUrl + "light/" + comId;
                } else {
                    compImageUrl = logoBaseUrl + comId;
                }
                // Strips the suffix back off to get the display name. Cup_V1_L and Cup_NOLOGO both
                // give Cup, and the unlisted-competition value _NOLOGO gives an empty name.
                String competition = "";
                if (compentishonImageName.contains("_V")) {
                    int i1 = compentishonImageName.indexOf("_V");
                    competition = compentishonImageName.substring(0, i1);
                } else if (compentishonImageName.contains("_NOLOGO")) {
                    int i1 = compentishonImageName.indexOf("_NOLOGO");
                    competition = compentishonImageName.substring(0, i1);
                }
                else{
                    competition=compentishonImageName;
                }
                // Removes the _L left on names without a version, so Cup_L becomes Cup; it also
                // removes any _L inside the name text itself.
                if (competition.contains("_L")) {
                    competition = competition.replace("_L","");
                }

                match.setCompetitionName(competition);

                match.setCompetitionLogo(compImageUrl);
                String time = row.getString("STime");
                // Converted by ArabicText.parseUtcDateTime; groupByCompetition later splits this
                // converted text on its first space.
                time = ArabicText.parseUtcDateTime(time);
                match.setStartTime(time);
                match.setStatus(ArabicText.translateMatchStatus(row.getString("STID")));
                match.setGameTime(row.getString("GT"));

                // Comps index 0 is treated as the home side and index 1 as away; each logo is
                // teamBaseUrl plus that team's ID.
                match.setHomeTeamId(row.getJSONArray("Comps").getJSONObject(0).getString("ID"));
                String imgUrl = row.getJSONArray("Comps").getJSONObject(0).getString("ID");
                String arabicteamName = row.getJSONArray("Comps").getJSONObject(0).getString("Name");
                // A fixed text replacement is applied to the home team name here and to the away
                // team name below.
                arabicteamName = arabicteamName.replace("اسرائيل", "الكيان الصهيوني");

                match.setHomeTeamName(arabicteamName);
                imgUrl = teamBaseUrl + imgUrl;
                match.setHomeTeamLogo(imgUrl);
                // Scrs is read by position: 0 and 1 are the regular scores, 6 and 7 extra time,
                // and 8 and 9 penalties, home then away. replace strips every ".0", so 2.0 becomes
                // 2.
                String homeScore = row.getJSONArray("Scrs").getString(0);
                homeScore = homeScore.replace(".0", "");
                match.setHomeScore(homeScore);
                String homeETScore = row.getJSONArray("Scrs").getString(6);
                homeETScore = homeETScore.replace(".0", "");
                match.setHomeExtraTimeScore(homeETScore);
                String homePenaltyScore = row.getJSONArray("Scrs").getString(8);
                homePenaltyScore = homePenaltyScore.replace(".0", "");
                match.setHomePenaltyScore(homePenaltyScore);

                match.setAwayTeamId(row.getJSONArray("Comps").getJSONObject(1).getString("ID"));
                imgUrl = row.getJSONArray("Comps").getJSONObject(1).getString("ID");
                String arabicAwayTeam = row.getJSONArray("Comps").getJSONObject(1).getString("Name");
                arabicAwayTeam = arabicAwayTeam.replace("اسرائيل", "الكيان الصهيوني");
                match.setAwayTeamName(arabicAwayTeam);
                imgUrl = teamBaseUrl + imgUrl;
                match.setAwayTeamLogo(imgUrl);
                String awayScore = row.getJSONArray("Scrs").getString(1);
                awayScore = awayScore.replace(".0", "");
                match.setAwayScore(awayScore);
                String awayETScore = row.getJSONArray("Scrs").getString(7);
                awayETScore = awayETScore.replace(".0", "");
                match.setAwayExtraTimeScore(awayETScore);
                String awayPenaltyScore = row.getJSONArray("Scrs").getString(9);
                awayPenaltyScore = awayPenaltyScore.replace(".0", "");
                match.setAwayPenaltyScore(awayPenaltyScore);
                // The flag is copied straight from the row's Active boolean.
                if (row.getBoolean("Active")) {
                    boolean Active = true;
                    match.setActive(Active);
                } else {
                    boolean Active = false;
                    match.setActive(Active);
                }

                match.setScoreVisible(true);
                match.setCompetitionVisible(true);
                // Games with an empty Comp are built but then dropped. The store receives the same
                // growing list each time a game is kept.
                if (!row.getString("Comp").isEmpty()) {
                    matches.add(match);
                    matchRepository.setMatches(matches);
                }
            }

            // Each date group becomes a LeagueItem header followed by its MatchItems, in sorted
            // key order, giving the adapter a single flat list.
            HashMap<String,List<Match>> myHashmap=groupByCompetition(matches);
            for (String keyName : myHashmap.keySet()) {

                LeagueItem leagueItem = new LeagueItem();
                leagueItem.setTitle(keyName);
                listItems.add(leagueItem);
                for (Match itemsDataActual : myHashmap.get(keyName)) {
                    MatchItem matchItem = new MatchItem();
                    matchItem.setMatch(itemsDataActual);
                    listItems.add(matchItem);
                }

            }
            // A sorting pass only refreshes an existing adapter. Otherwise a new adapter and
            // layout manager replace the old ones, but only while getActivity() is non-null.
            if (isSorting) {
                if (adapter != null) {
                    adapter.updateMatches(listItems);
                }
            } else {
                if (getActivity() != null) {
                    adapter=new MatchAdapter2(getActivity(),listItems,"","");
                    LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                    manager.setOrientation(RecyclerView.VERTICAL);
                    recyclerView.setLayoutManager(manager);
                    recyclerView.setAdapter(adapter);

                }

            }


        } catch (JSONException e) {
            // Errors are only logged; onPostExecute had already hidden the progress bar.
            e.printStackTrace();
        }


    }
}
