/*
 * Shows a day-by-day list of sports matches grouped by league, with a horizontal date strip, a
 * date-picker dialog and a live-only switch. The first load, a strip selection and a picker
 * selection each run LinksFetchTask, which fills the shared links list for that date and then
 * starts MatchesFetchTask. When sportType is "2", MatchesFetchTask reads the competitions feed
 * through parseCompetitions; any other value reads the matches API through parseMatches. Both
 * parsers attach stream links by match id, group matches with groupByLeague and hand a flat list
 * of league headers and match rows to a RecyclerView adapter. A Timer re-fetches the first-loaded
 * day every minute through RefreshTask, which updates the existing adapter in place, and
 * selectedDate, timeZoneId and sportType are shared state read by every one of these paths.
 */
package app.videolist;

import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.ArabicText;
import app.adapters.MatchAdapter;
import app.adapters.MatchListAdapter;
import devs.mulham.horizontalcalendar.HorizontalCalendar;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;
import models.LeagueItem;
import models.ListItem;
import app.models.Match;
import models.MatchItem;
import app.models.MatchLinks;
import app.model.MatchStore;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.galrino.cimodrama.AllSport;
import com.galrino.cimodrama.Main0Activity;
import com.galrino.cimodrama.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarFragment extends Fragment {

    HorizontalCalendar horizontalCalendar;
    TextView dateText;
    ImageView calendarIcon;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    LinearLayout calendarLayout;
    TextView noDataText;
    Switch liveSwitch;
    Calendar today;
    /**
     * selectedDate is kept as dd/MM/yyyy. It is converted with ArabicText.toIsoDate for the
     * from/to parameters and the links URL, but is sent unchanged in the startdate/enddate
     * parameters of the league feed. loadedDate holds the day of the first load, and the periodic
     * refresh runs only while selectedDate still equals it.
     */
    String loadedDate, timeZoneId, selectedDate, apiUrl, leagueId, serverMethod, decode;
    String devLink, leagueUrl, baseUrl;
    MatchAdapter competitionsAdapter;
    MatchListAdapter matchesAdapter;
    LinksFetchTask linksTask;
    MatchesFetchTask matchesTask;

    /**
     * These hold the dialog's starting year, month (zero-based, as in Calendar) and day, and
     * showDatePicker sets them to today each time it opens.
     */
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;
    String sportType, liveUrl, imageBaseUrl, competitionImageUrl, teamImageUrl;
    Handler handler;
    Timer refreshTimer;
    /**
     * Each LinksFetchTask result replaces this list, and both parsers read it to attach links to
     * matches. The usual fetch chain starts the matches request only after the list has been
     * assigned.
     */
    ArrayList<MatchLinks> links;
    /**
     * Appended only to the matches-API URL in the live switch handler; it stays empty in this
     * class.
     */
    String urlSuffix = "";
    /**
     * Guards the one-time fallback in MatchesFetchTask.onPostExecute. Once set, it stays true for
     * the life of the fragment, and sportType stays "1" from then on.
     */
    boolean retried = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        view = inflater.inflate(R.layout.calander_fragment, container, false);

        AlertHelper alertHelper = new AlertHelper();
        // The host activity supplies all request parameters, so this fragment only works inside
        // AllSport; any other host makes the cast throw ClassCastException.
        Bundle intent = ((AllSport)getActivity()).createArguments();

        String title = intent.getString("title");
        apiUrl = intent.getString("s_api");
        leagueId = intent.getString("imp_league");
        serverMethod = intent.getString("serverMethod");
        decode = intent.getString("decode");
        baseUrl = Main0Activity.baseUrl;
        devLink = intent.getString("dev_link");
        sportType = intent.getString("sport_type");
        leagueUrl = AppConfig.apiCln;
        liveUrl = AppConfig.apiLive;
        imageBaseUrl = AppConfig.competitionLogoUrl;
        competitionImageUrl = AppConfig.versionedLogoUrl;
        teamImageUrl = AppConfig.teamLogoUrl;

        // These two instances are kept only so onDestroy can cancel them. Every fetch below
        // creates a fresh task, and those later tasks are not stored in these fields.
        matchesTask = new MatchesFetchTask();
        linksTask = new LinksFetchTask();

        recyclerView = view.findViewById(R.id.listview);
        recyclerView.requestFocus();
        progressBar = view.findViewById(R.id.progressBar1);
        noDataText = view.findViewById(R.id.no_data);
        dateText = view.findViewById(R.id.my_date);
        liveSwitch = view.findViewById(R.id.switch_live);

        calendarIcon = view.findViewById(R.id.calander_icn);
        calendarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // The strip covers one month before to one month after the current moment. showDatePicker
        // later re-centres this range on whatever day the user picks.
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.MONTH, -1);

        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.MONTH, 1);

        today = Calendar.getInstance();
        calendarLayout = view.findViewById(R.id.calander_layout);

        Locale arLocale = new Locale("ar");
        // The header shows only the month name in Arabic, not the day, so it changes only when a
        // selection crosses into another month.
        String monYear = today.getDisplayName(Calendar.MONTH, Calendar.LONG, arLocale);
        dateText.setText(monYear);

        // Locale.US keeps the digits ASCII, so the string can go into URLs and into
        // ArabicText.toIsoDate.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        selectedDate = formatter.format(today.getTime());

        // The device's default zone ID is sent as the timezone parameter of the matches API.
        TimeZone tz = TimeZone.getDefault();
        timeZoneId = tz.getID().toString();


        horizontalCalendar = new HorizontalCalendar.Builder(view, R.id.calendarView)
          .range(startDate, endDate)
          .datesNumberOnScreen(5)
                .configure()
                .showTopText(false)
                .end()
                .defaultSelectedDate(today)
                .build();

        // Listener when date is selected
        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {

                Locale arLocale = new Locale("ar");

                @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                Date pickedDate = date.getTime();
                String monYear = date.getDisplayName(Calendar.MONTH, Calendar.LONG, arLocale);
                dateText.setText(monYear);

                selectedDate = formatter.format(pickedDate);

                TimeZone tz = TimeZone.getDefault();
                timeZoneId = tz.getID().toString();

                String dateStr = ArabicText.toIsoDate(selectedDate);
                // The links URL is built from the app-wide base URL, the dev_link argument and the
                // ISO date.
                String url = baseUrl + devLink + "/api2.php?date=" + dateStr;
                new LinksFetchTask().execute(url);
            }

        });

        // The live switch starts a matches fetch directly, without reloading links, so the list
        // keeps whatever links the last LinksFetchTask stored.
        liveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                String dateStr = ArabicText.toIsoDate(selectedDate);

                // from and to are the same day, so the matches API returns a single day for the
                // configured league in the device time zone.
                String url = apiUrl + "&from=" + dateStr + "&to=" + dateStr + "&withOutDetails=true&timezone=" + timeZoneId + "&league_id=" + leagueId;

                String allUrl = liveUrl;

                if(isChecked) {

                    // Live mode hides the date controls. For sportType "2" it uses the apiLive
                    // URL, which carries no date.
                    url = url + "&match_live=1";
                    calendarLayout.setVisibility(View.GONE);
                    calendarIcon.setVisibility(View.GONE);
                    dateText.setVisibility(View.GONE);
                    allUrl = liveUrl;

                }else {

                    if (url.contains("&match_live=1"))
                        url = url.replace("&match_live=1", "");

                    // With live mode off, sportType "2" goes back to the league feed for the
                    // selected day, using the raw dd/MM/yyyy date.
                    allUrl = leagueUrl + "&startdate=" + selectedDate + "&enddate=" + selectedDate;
                    calendarLayout.setVisibility(View.VISIBLE);
                    calendarIcon.setVisibility(View.VISIBLE);
                    dateText.setVisibility(View.VISIBLE);
                }

                // The strip moves back to today without animation. selectedDate is not changed
                // here, so the URLs built above still use the previously selected day.
                Calendar c = Calendar.getInstance();
                horizontalCalendar.selectDate(c, false);

                // sportType "2" uses the league or live feed and any other value uses the matches
                // API. MatchesFetchTask chooses its parser by the same test.
                if (sportType.equals("2")) {
                    new MatchesFetchTask().execute(allUrl);
                } else {
                    new MatchesFetchTask().execute(url + urlSuffix);
                }

            }
        });

        // With no matches API configured, every control is hidden and only the fixed no-data
        // message is shown. No fetch is started, and loadedDate stays unset.
        if (apiUrl.isEmpty()){

            calendarLayout.setVisibility(View.GONE);
            calendarIcon.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            liveSwitch.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText("لا يوجد دوريات تلعب الآن");

        }else {

            // loadedDate is fixed to the first day shown. Later picks change only selectedDate,
            // which pauses the periodic refresh until the user returns to that same day.
            loadedDate = selectedDate;
            String dateStr = ArabicText.toIsoDate(selectedDate);
            String url = baseUrl + devLink + "/api2.php?date=" + dateStr;
            new LinksFetchTask().execute(url);
        }

        // The previous timer and handler are torn down because onCreateView can run again on the
        // same fragment when its view is recreated. Without this, each recreation would add
        // another timer refreshing in parallel.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The no-argument Handler binds to the looper of the thread running onCreateView, which is
        // the main thread. The timer thread posts through it so that AsyncTask starts and view
        // updates happen on the UI thread.
        handler = new Handler();
        refreshTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Only the initially loaded day is refreshed periodically
                            if (loadedDate.equals(selectedDate)) {

                                String dateStr = ArabicText.toIsoDate(selectedDate);
                                String url = apiUrl + "&from=" + dateStr + "&to=" + dateStr + "&withOutDetails=true&timezone=" + timeZoneId + "&league_id=" + leagueId;
                                String allUrl = leagueUrl + "&startdate=" + selectedDate + "&enddate=" + selectedDate;
                                if (sportType.equals("2")) {
                                    new RefreshTask().execute(allUrl);
                                } else {
                                    new RefreshTask().execute(url);
                                }
                            }

                        } catch (Exception ignored) {}
                    }
                });
            }
        };
        // The first tick comes after 60 000 ms, and later ticks follow every 60 000 ms.
        refreshTimer.schedule(timerTask,60 * 1000, 60 * 1000);

        return view;
    }

    /**
     * Opens a dialog that starts on today's date. A chosen day becomes the new selected date,
     * triggers the links-then-matches chain and re-centres the strip on that day.
     */
    public void showDatePicker() {

        final Calendar c = Calendar.getInstance();
        pickerYear = c.get(Calendar.YEAR);
        pickerMonth = c.get(Calendar.MONTH);
        pickerDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Only the date fields are set, so t keeps the current time of day. startDate and
                // endDate are the picked day shifted one month back and forward.
                Calendar t = Calendar.getInstance();
                t.set(Calendar.YEAR, year);
                t.set(Calendar.MONTH, monthOfYear);
                t.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                Calendar startDate = Calendar.getInstance();
                startDate.set(Calendar.YEAR, year);
                startDate.set(Calendar.MONTH, monthOfYear);
                startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                startDate.add(Calendar.MONTH, -1);

                Calendar endDate = Calendar.getInstance();
                endDate.set(Calendar.YEAR, year);
                endDate.set(Calendar.MONTH, monthOfYear);
                endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                endDate.add(Calendar.MONTH, 1);

                @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                selectedDate = formatter.format(t.getTime());

                TimeZone tz = TimeZone.getDefault();
                timeZoneId = tz.getID().toString();


                String dateStr = ArabicText.toIsoDate(selectedDate);
                String url = baseUrl + devLink + "/api2.php?date=" + dateStr;
                new LinksFetchTask().execute(url);


                Locale arLocale = new Locale("ar");
                @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter2 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String monYear = t.getDisplayName(Calendar.MONTH, Calendar.LONG, arLocale);
                dateText.setText(monYear);

                // The range is widened first so the picked day lies inside the strip when
                // selectDate is called; refresh then redraws the strip.
                horizontalCalendar.setRange(startDate, endDate);
                horizontalCalendar.selectDate(t, true);
                horizontalCalendar.refresh();

            }
        }, pickerYear, pickerMonth, pickerDay);
        datePickerDialog.show();
    }

    /**
     * Cancels only the two task instances held in fields, then stops the handler's pending posts
     * and the timer. The try block absorbs the NullPointerException that occurs if handler or
     * refreshTimer was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != linksTask)
            linksTask.cancel(true);
        if (null != matchesTask)
            matchesTask.cancel(true);
        try {
            handler.removeCallbacksAndMessages(null);
            refreshTimer.cancel();
        } catch (Exception ignored) {}
    }

    /**
     * Performs a plain GET and returns the response body. On any failure it returns the request
     * URL itself, and onPostExecute treats a result starting with "http" as that failure signal.
     */
    private class MatchesFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(strings[0]);
                // The connection is wrapped for Firebase Performance network tracing, with a 5 s
                // connect timeout and a 10 s read timeout.
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                conn.connect();

                // HttpURLConnection.getInputStream throws an IOException for 4xx and 5xx status
                // codes, so those failures reach the IOException branch instead of the status
                // check below.
                InputStream stream = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null)
                    buffer.append(line);

                // Any other status that is not 200 also returns the URL, so the response body is
                // discarded.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                    return buffer.toString();
                else
                    return strings[0];

            } catch (SocketTimeoutException e) {
                // SocketTimeoutException is a subclass of IOException, so it must be caught first.
                // In that case the URL is returned without printing a stack trace.
                return strings[0];
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return strings[0];
            } catch (IOException e) {
                e.printStackTrace();
                return strings[0];
            } finally {
                // This block runs on every return path, so the connection is released and the
                // reader closed even after a failure.
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (reader != null)
                        reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list stays hidden until onPostExecute decides whether there is data to show.
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(String line) {
            super.onPostExecute(line);

            // A failed request returns its URL; fall back once to the matches API
            if (sportType.equals("2") && line.startsWith("http") && !retried) {
                // Example: sportType "2" and the league feed fails, so the task receives its own
                // URL back. sportType is then switched to "1", and this fetch, later refreshes and
                // the parsers all use the matches API instead. If that second request also fails,
                // retried is already true and the no-data branch below handles it.
                retried = true;
                sportType = "1";
                String dateStr = ArabicText.toIsoDate(selectedDate);
                String matchesUrl = apiUrl + "&from=" + dateStr +
                        "&to=" + dateStr +
                        "&withOutDetails=true&timezone=" + timeZoneId + "&league_id=" + leagueId;
                new MatchesFetchTask().execute(matchesUrl);
                return;
            }

            // Null, empty or "null" text, a body containing an "error" key, or an echoed URL all
            // count as no data. The list stays GONE from onPreExecute.
            if (line == null || line.isEmpty() || line.equals("null") || line.contains("\"error\":") || line.startsWith("http")) {
                progressBar.setVisibility(View.INVISIBLE);
                noDataText.setVisibility(View.VISIBLE);
            }else {
                progressBar.setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);

                // sportType may already have been switched to "1" by the fallback above.
                if (sportType.equals("2"))
                    parseCompetitions(line, false);
                else
                    parseMatches(line, false);
            }
        }
    }

    /**
     * Expects a JSON object holding "Games" and "Competitions". It first maps each competition ID
     * to its name plus suffixes that record which logo variant to use, then turns each game into a
     * Match.
     */
    public void parseCompetitions(String line, boolean refresh) {

        ArrayList<ListItem> items = null;

        try {

            JSONObject data = new JSONObject(line);
            JSONArray jsonArray = data.getJSONArray("Games");

            JSONObject allData = new JSONObject(line);
            JSONArray compArray = allData.getJSONArray("Competitions");
            HashMap<String, String> imagesMap = new HashMap<String, String>();

            for (int i = 0; i < compArray.length(); i++) {

                JSONObject compItem = compArray.getJSONObject(i);

                // If HasTexture is absent, the value is false; if HasLogo is absent, it is true.
                Boolean isTranspMap = false;
                Boolean isHasLogoMap = true;

                if (compItem.has("HasTexture"))
                    isTranspMap = compItem.getBoolean("HasTexture");

                if (compItem.has("HasLogo"))
                    isHasLogoMap = compItem.getBoolean("HasLogo");

                // Example: Name "Cup" with ImgVer "1" and HasTexture true maps to "Cup_V1_L".
                // Without ImgVer the same entry maps to "Cup_L". With HasLogo false it maps to
                // "Cup_NOLOGO", whatever the other keys say.
                if (compItem.has("ImgVer") && isHasLogoMap) {
                    if (isTranspMap) {
                        imagesMap.put(compItem.getString("ID"), compItem.getString("Name") + "_V" + compItem.getString("ImgVer") + "_L");
                    } else {
                        imagesMap.put(compItem.getString("ID"), compItem.getString("Name") + "_V" + compItem.getString("ImgVer"));
                    }
                }else if (isHasLogoMap) {
                    if (isTranspMap) {
                        imagesMap.put(compItem.getString("ID"), compItem.getString("Name") +  "_L");
                    } else {
                        imagesMap.put(compItem.getString("ID"), compItem.getString("Name"));
                    }
                }else{
                    imagesMap.put(compItem.getString("ID"), compItem.getString("Name") +  "_NOLOGO");
                }

            }


            // A new MatchStore is created on every parse and handed the growing match list after
            // each addition.
            matchStore = new MatchStore();
            final ArrayList<Match> matches = new ArrayList<>();
            items = new ArrayList<>();

            for (int i =0; i < jsonArray.length(); i++) {

                final JSONObject jsonObject = jsonArray.getJSONObject(i);

                final Match match = new Match();
                // The default link type is "no". The first link entry whose match_id_other equals
                // the game ID supplies links 1 to 5, and the type becomes "live" when its live
                // value is "1", otherwise "goal".
                match.setLinkType("no");

                if (links.size() > 0) {
                    for (int j = 0; j < links.size(); j++) {
                        if (links.get(j).getMatchIdOther().equals(jsonObject.getString("ID"))) {

                            String live = links.get(j).getLive().equals("1") ? "live" : "goal";
                            match.setLinkType(live);
                            match.setLink1(links.get(j).getLink1());
                            match.setLink2(links.get(j).getLink2());
                            match.setLink3(links.get(j).getLink3());
                            match.setLink4(links.get(j).getLink4());
                            match.setLink5(links.get(j).getLink5());

                            break;
                        }
                    }
                }

                match.setFavorite("no");
                match.setLeagueId(jsonObject.getString("Comp"));
                    String key = jsonObject.getString("Comp");
                        match.setMatchId(jsonObject.getInt("ID"));

                    // A game whose competition ID is missing from imagesMap is skipped entirely
                    // and never added to the list.
                    String leaguImage = "";
                    String league = imagesMap.get(key);
                    if (league == null)
                        continue;
                    match.setLeagueName(league);

                    // Name suffixes encode the logo variant of the competition
                    if (league.contains("_V1"))
                        leaguImage = competitionImageUrl + key;
                    else if (league.contains("_NOLOGO"))
                        leaguImage = "";
                    else
                        leaguImage = league.contains("_L") ? imageBaseUrl + "light/" + key : imageBaseUrl + key;

                    // The suffixes are stripped to recover the display name. "Cup_V1_L" is cut at
                    // "_V" to give "Cup", with the logo URL taken from competitionImageUrl plus
                    // the ID. "Cup_L" becomes "Cup", with the logo URL taken from the "light/"
                    // path of imageBaseUrl.
                    if (league.contains("_V"))
                        league = league.substring(0, league.indexOf("_V"));
                    else if (league.contains("_NOLOGO"))
                        league = league.substring(0, league.indexOf("_NOLOGO"));

                    if (league.contains("_L"))
                        league = league.replace("_L", "");

                    match.setLeagueName(league);
                    match.setLeagueLogo(leaguImage);

                // STime is converted with ArabicText.parseUtcDateTime, and the STID status code is
                // translated with ArabicText.translateMatchStatus.
                match.setMatchDate(ArabicText.parseUtcDateTime(jsonObject.getString("STime")));
                match.setMatchStatus(ArabicText.translateMatchStatus(jsonObject.getString("STID")));
                match.setMatchTime(jsonObject.getString("GT"));

                    // Comps[0] is the home side and Comps[1] the away side, and each badge URL is
                    // teamImageUrl plus the team ID.
                    match.setHomeTeamId(jsonObject.getJSONArray("Comps").getJSONObject(0).getString("ID"));
                    String teamKey = jsonObject.getJSONArray("Comps").getJSONObject(0).getString("ID");
                match.setHomeTeamName(jsonObject.getJSONArray("Comps").getJSONObject(0).getString("Name").replace("اسرائيل", "الكيان الصهيوني"));
                match.setHomeTeamBadge(teamImageUrl + teamKey);
                // Scrs indices 0/1 hold the regular score, 6/7 the extra-time score and 8/9 the
                // penalty score. Every ".0" is removed, so "2.0" becomes "2".
                match.setHomeScore(jsonObject.getJSONArray("Scrs").getString(0).replace(".0", ""));
                match.setHomeExtraScore(jsonObject.getJSONArray("Scrs").getString(6).replace(".0", ""));
                match.setHomePenaltyScore(jsonObject.getJSONArray("Scrs").getString(8).replace(".0", ""));

                    match.setAwayTeamId(jsonObject.getJSONArray("Comps").getJSONObject(1).getString("ID"));
                    teamKey = jsonObject.getJSONArray("Comps").getJSONObject(1).getString("ID");
                match.setAwayTeamName(jsonObject.getJSONArray("Comps").getJSONObject(1).getString("Name").replace("اسرائيل", "الكيان الصهيوني"));
                match.setAwayTeamBadge(teamImageUrl + teamKey);
                match.setAwayScore(jsonObject.getJSONArray("Scrs").getString(1).replace(".0", ""));
                match.setAwayExtraScore(jsonObject.getJSONArray("Scrs").getString(7).replace(".0", ""));
                match.setAwayPenaltyScore(jsonObject.getJSONArray("Scrs").getString(9).replace(".0", ""));

                // Live status comes from the game's Active boolean.
                if (jsonObject.getBoolean("Active"))
                    match.setLive(true);
                else
                    match.setLive(false);

                match.setVisible(true);
                match.setEnabled(true);


                // Games with an empty Comp value are left out of the list.
                if (!jsonObject.getString("Comp").isEmpty()) {
                    matches.add(match);
                    matchStore.setMatches(matches);
                }
            }

            // HashMap iteration order is unspecified, so leagues appear in no guaranteed order,
            // not in feed order. Matches within a league keep their feed order.
            HashMap<String, List<Match>> groupedHashMap = groupByLeague(matches);

            for (String compName : groupedHashMap.keySet()) {

                // The composite key built by groupByLeague is split back into name, image URL and
                // rank URL for the header row.
                String leagueName = compName.split("#")[0];
                String imageUrl = compName.split("#")[1];
                String rankUrl = compName.split("#")[2];

                LeagueItem header = new LeagueItem();
                header.setLeagueName(leagueName);
                header.setImageUrl(imageUrl);
                header.setRankUrl(rankUrl);
                items.add(header);

                List<Match> list = groupedHashMap.get(compName);
                for (Match leagueMatch : list) {

                    MatchItem item = new MatchItem();
                    item.setMatch(leagueMatch);
                    items.add(item);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The server settings are re-read from the host. If this fails, for example because
        // getActivity returns null after detaching, the exception is swallowed and the earlier
        // values are kept.
        try {
            Bundle intent = ((AllSport)getActivity()).createArguments();
            serverMethod = intent.getString("serverMethod");
            decode = intent.getString("decode");
        } catch (Exception e) {}

        // A refresh reuses the existing adapter and is dropped when no adapter exists yet. A first
        // load builds a new adapter only while the fragment is attached.
        if (refresh) {
            if (competitionsAdapter != null) {
                competitionsAdapter.replaceItems(items);
                competitionsAdapter.notifyDataSetChanged();
            }

        }else {
            if (getActivity() != null) {
                competitionsAdapter = new MatchAdapter(getActivity(), items, serverMethod, decode);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setAdapter(competitionsAdapter);
            }
        }

    }

    private MatchStore matchStore;

    /**
     * Expects a JSON array of match objects. Names are first rewritten by
     * ArabicText.translateMatchNames, and then each object is turned into a Match the same way as
     * in parseCompetitions.
     */
    public void parseMatches(String line, boolean refresh) {

        ArrayList<ListItem> items = null;

        try {

            JSONArray jsonArray = new JSONArray(line);
            jsonArray = ArabicText.translateMatchNames(jsonArray, getActivity());

            matchStore = new MatchStore();
            final ArrayList<Match> matches = new ArrayList<>();
            items = new ArrayList<>();

            for (int i =0; i < jsonArray.length(); i++) {

                final JSONObject jsonObject = jsonArray.getJSONObject(i);

                final Match match = new Match();
                // All links start empty and the type is "no". Link entries here are matched on
                // match_id, whereas parseCompetitions matches on match_id_other.
                match.setLinkType("");
                match.setLink1("");
                match.setLink2("");
                match.setLink3("");
                match.setLink4("");
                match.setLink5("");

                match.setLinkType("no");

                if (links.size() > 0) {
                    for (int j = 0; j < links.size(); j++) {
                        if (links.get(j).getMatchId().equals(jsonObject.getString("match_id"))) {

                            String live = links.get(j).getLive().equals("1") ? "live" : "goal";
                            match.setLinkType(live);
                            match.setLink1(links.get(j).getLink1());
                            match.setLink2(links.get(j).getLink2());
                            match.setLink3(links.get(j).getLink3());
                            match.setLink4(links.get(j).getLink4());
                            match.setLink5(links.get(j).getLink5());

                            break;
                        }
                    }
                }


                match.setFavorite("no");
                match.setLeagueId(jsonObject.getString("league_id"));
                match.setMatchId(jsonObject.getInt("match_id"));


                match.setLeagueName(jsonObject.getString("league_name"));
                match.setLeagueLogo(jsonObject.getString("league_logo"));

                match.setMatchDate(jsonObject.getString("match_date"));
                match.setMatchStatus(ArabicText.translateMatchStatus(jsonObject.getString("match_status")));
                match.setMatchTime(jsonObject.getString("match_time"));

                match.setHomeTeamId(jsonObject.getString("match_hometeam_id"));
                match.setHomeTeamName(jsonObject.getString("match_hometeam_name"));
                match.setHomeTeamBadge(jsonObject.getString("team_home_badge"));
                match.setHomeScore(jsonObject.getString("match_hometeam_score"));
                match.setHomeExtraScore(jsonObject.getString("match_hometeam_extra_score"));
                match.setHomePenaltyScore(jsonObject.getString("match_hometeam_penalty_score"));

                match.setAwayTeamId(jsonObject.getString("match_awayteam_id"));
                match.setAwayTeamName(jsonObject.getString("match_awayteam_name"));
                match.setAwayTeamBadge(jsonObject.getString("team_away_badge"));
                match.setAwayScore(jsonObject.getString("match_awayteam_score"));
                match.setAwayExtraScore(jsonObject.getString("match_awayteam_extra_score"));
                match.setAwayPenaltyScore(jsonObject.getString("match_awayteam_penalty_score"));

                // A match is live only when match_live is exactly "1".
                if (jsonObject.getString("match_live").equals("1"))
                    match.setLive(true);
                else
                    match.setLive(false);

                match.setVisible(true);
                match.setEnabled(true);

                // A match is kept only when both league_id and league_name are non-empty.
                if (!jsonObject.getString("league_id").isEmpty() && !jsonObject.getString("league_name").isEmpty()) {
                    matches.add(match);
                    matchStore.setMatches(matches);
                }
            }

            HashMap<String, List<Match>> groupedHashMap = groupByLeague(matches);

            for (String compName : groupedHashMap.keySet()) {

                String leagueName = compName.split("#")[0];
                String imageUrl = compName.split("#")[1];
                String rankUrl = compName.split("#")[2];

                LeagueItem header = new LeagueItem();
                header.setLeagueName(leagueName);
                header.setImageUrl(imageUrl);
                header.setRankUrl(rankUrl);
                items.add(header);

                List<Match> list = groupedHashMap.get(compName);
                for (Match leagueMatch : list) {

                    MatchItem item = new MatchItem();
                    item.setMatch(leagueMatch);
                    items.add(item);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            Bundle intent = ((AllSport)getActivity()).createArguments();
            serverMethod = intent.getString("serverMethod");
            decode = intent.getString("decode");
        } catch (Exception e) {}

        // This refresh path calls only replaceItems, whereas parseCompetitions also calls
        // notifyDataSetChanged.
        if (refresh) {
            if (matchesAdapter != null) {
                matchesAdapter.replaceItems(items);
            }

        }else {
            if (getActivity() != null) {
                matchesAdapter = new MatchListAdapter(getActivity(), items, serverMethod, decode);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setAdapter(matchesAdapter);
            }
        }

    }

    /**
     * Groups matches under the key name#image#rank, keeping input order within each group. Two
     * leagues with the same name but different logos or rank URLs therefore become separate
     * groups.
     */
    public HashMap<String, List<Match>> groupByLeague(List<Match> channelList) {

        HashMap<String, List<Match>> groupedHashMap = new HashMap<>();

        for (Match channel : channelList) {

            String matchesLeague = channel.getLeagueName() + "#" + channel.getLeagueImage() + "#" + channel.getRankUrl();

            if (groupedHashMap.containsKey(matchesLeague)) {

                groupedHashMap.get(matchesLeague).add(channel);
            }else {

                List<Match> list = new ArrayList<>();
                list.add(channel);
                groupedHashMap.put(matchesLeague, list);

            }
        }
        return groupedHashMap;
    }

    /**
     * Loads the stream links for a date through AppLauncher.loadWithMirrorFallback, stores them in
     * links, and then always starts the matches fetch for selectedDate, whether or not any links
     * were parsed.
     */
    private class LinksFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            return AppLauncher.loadWithMirrorFallback(strings[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String line) {
            super.onPostExecute(line);

            progressBar.setVisibility(View.GONE);
            // The list is replaced even when the response is unusable, so links from a previously
            // viewed day are never attached to the new day's matches.
            links = new ArrayList<>();

             // Null, empty, "null" and the two empty-array spellings are treated as "no links",
             // which leaves the list empty.
             if (line != null && !line.isEmpty() && !line.equals("null") && !line.equals("[ ]") && !line.equals(" \t []")) {

                try {

                    // The response must be an object with a "Links" array. A JSONException
                    // part-way through keeps the entries parsed so far, and the matches fetch
                    // below still runs.
                    JSONArray jsonArray = new JSONObject(line).getJSONArray("Links");

                    for (int i =0; i < jsonArray.length(); i++) {

                        final JSONObject jsonObject = jsonArray.getJSONObject(i);

                        final MatchLinks link = new MatchLinks();

                        link.setLink1(jsonObject.getString("link1"));
                        link.setLink2(jsonObject.getString("link2"));
                        link.setLink3(jsonObject.getString("link3"));
                        link.setLink4(jsonObject.getString("link4"));
                        link.setLink5(jsonObject.getString("link5"));
                        link.setMatchId(jsonObject.getString("match_id"));
                        link.setMatchIdOther(jsonObject.getString("match_id_other"));
                        link.setLive(jsonObject.getString("live"));

                        links.add(link);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String dateStr;
            String matchesUrl;
            String matchesLeagueUrl;

            dateStr = ArabicText.toIsoDate(selectedDate);
            matchesUrl = apiUrl + "&from=" + dateStr +
                    "&to=" + dateStr +
                    "&withOutDetails=true&timezone=" + timeZoneId + "&league_id=" + leagueId;
            // The league feed takes the raw dd/MM/yyyy date, while the matches API takes the ISO
            // form.
            matchesLeagueUrl = leagueUrl + "&startdate=" + selectedDate + "&enddate=" + selectedDate;

            if (sportType.equals("2"))
                new MatchesFetchTask().execute(matchesLeagueUrl);
            else
                new MatchesFetchTask().execute(matchesUrl);


        }
    }

    /**
     * Runs the timer's silent refresh: it shows no progress bar, ignores failures and parses with
     * refresh set to true so the current adapter is updated in place.
     */
    private class RefreshTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            return AppLauncher.loadWithMirrorFallback(strings[0]);
        }


        @Override
        protected void onPostExecute(String line) {
            super.onPostExecute(line);

            // Empty, "null" and error responses are ignored, and the list keeps its current
            // contents until the next tick.
            if (line == null || line.isEmpty() || line.equals("null") || line.contains("\"error\":")) {

            }else {
                if (sportType.equals("2"))
                    parseCompetitions(line, true);
                else
                    parseMatches(line, true);
            }
        }
    }
}
