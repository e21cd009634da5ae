/*
 * Shows the details screen for one match: a header with the competition, teams, scores, status and
 * venue, a four-tab pager of match fragments, and an optional row that opens a video player or a
 * server picker. onCreate binds the views and reads the video extras from the launching intent. It
 * then runs MatchDetailsTask once and starts a timer that posts a LiveScoreTask to the main thread
 * every minute. Both tasks fetch the same URL through AppLauncher.loadWithMirrorFallback; the
 * first fills the whole screen and builds the tabs, while the refresh rewrites only status, date,
 * time and scores. The shared isTimer flag decides when the timer is cancelled, and buildExtras
 * hands out the latest JSON and team data as a Bundle.
 */
package com.galrino.cimodrama;

import app.util.AdManager;
import app.util.AlertHelper;
import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.ArabicText;
import app.util.ServerSelectDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.videolist.LineupFragment;
import app.videolist.MatchDetailsFragment;
import app.videolist.MatchesFragment2;
import app.videolist.StatsFragment;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class S_DetailsActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Both tasks rewrite these views. The Extra and Pal pairs show the score-array values at
     * indexes 6 to 9, and hold "-1" when the feed has no value there.
     */
    TextView roundText, champText, teamANameText, teamBName, stateText, timeText, teamAResult, teamBResult, teamAExtra, teamBExtra, teamAPal, teamBPal, dateText, stadiumText, refereeText, faselText, videoText;
    ImageView liveIcon, champLogo, teamBLogo, teamALogo, timerIcon;
    ProgressBar progressBar;
    /**
     * Containers whose visibility the tasks toggle. The tasks also write a raw pixel height of 170
     * or 220 into detailsCard's layout params, depending on which score rows show.
     */
    LinearLayout videoLayout, resultLayout, timeLayout, extraLayout, pallantyLayout, stateLayout, refereeLayout, stadiumLayout, detailsCard, bottomLayout;

    /**
     * Static, so they hold the views of the most recently loaded screen across instances.
     * MatchDetailsTask.onPostExecute assigns them on a successful load, and they are null before
     * that.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;

    /**
     * mainTask is kept so onDestroy can cancel the initial load if the screen closes before it
     * finishes.
     */
    MatchDetailsTask mainTask;
    LiveScoreTask refreshTask;
    /**
     * matchUrl is the details endpoint with matchId appended, and every refresh reuses it.
     * MatchDetailsTask fills the team keys, titles and logo URLs; the refresh never touches them.
     */
    String matchId, matchUrl, teamALogoUrl, teamBLogoUrl, teamAKey, teamBKey, teamATitle, teamBTitle;
    String teamAFullName, teamBFullName;
    TextView resultHeaderText;
    /**
     * isActive copies the feed's Active flag. isTimer becomes true when the match is running
     * outside the interval or has not started yet, and false for any other inactive state. When a
     * load leaves it false, the refresh timer is cancelled.
     */
    boolean isActive;
    boolean isTimer = false;
    Toolbar toolbar;
    Bundle extras;
    /**
     * Raw JSON from the latest successful fetch, initial or refresh; buildExtras passes it on, and
     * it is null until a fetch succeeds.
     */
    String resultJson;
    Handler handler;
    Timer refreshTimer;
    String leagueLogoPrefix, teamLogoPrefix, leagueLogoPrefixAlt;
    /**
     * In milliseconds: the first refresh fires one minute after onCreate, and each later one
     * follows a minute after the previous.
     */
    private static final int REFRESH_INTERVAL = 60000;
    /**
     * Video extras copied from the launching intent. link1 to link5 are the sources handed either
     * to the player or to ServerSelectDialog.
     */
    String link1, link2, link3, link4, link5, episodes, category, findVideoFlag, serverMethod, decode;
    int videoId;
    boolean fromNotification = false;
    /**
     * Page count the pager adapter reports. It must not exceed the four positions
     * MatchPagerAdapter can build.
     */
    public static int pageCount = 4;
    AdManager adsHelper;
    AlertHelper dialogHelper;
    /**
     * Hints for which tab to open first, derived from which sections the feed carries. Code only
     * ever sets them to true, so once one is set it stays set for the life of the screen.
     */
    boolean hasLastMatches = false, hasLineups = false, hasStatistics = false;
    /**
     * buildExtras passes on teamAId and teamBId; matchCode holds the game's own ID from the feed.
     */
    String matchCode, teamAId, teamBId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        dialogHelper = new AlertHelper();
        // Only the presence of the "getnot" extra is checked, not its value. It marks a launch
        // from a notification, which makes Up open the main screen instead of going back.
        if (getIntent().hasExtra("getnot")) fromNotification = true;


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Every ID looked up here must exist in activity_detail, because later code uses these
        // views without null checks.
        progressBar = findViewById(R.id.progressBar1);
        liveIcon = findViewById(R.id.live_icn);
        videoLayout = findViewById(R.id.layout_video);
        videoText = findViewById(R.id.text_video);

        roundText = findViewById(R.id.round);
        champText = findViewById(R.id.champ);
        resultLayout = findViewById(R.id.result_layout);

        detailsCard = findViewById(R.id.details_card);
        timeLayout = findViewById(R.id.time_layout);
        extraLayout = findViewById(R.id.extra_layout);
        pallantyLayout = findViewById(R.id.pallanty_layout);

        stateLayout = findViewById(R.id.state_layout);
        champLogo = findViewById(R.id.champ_logo);
        dateText = findViewById(R.id.date);

        faselText = findViewById(R.id.fasel);
        stadiumText = findViewById(R.id.stadium);
        refereeText = findViewById(R.id.match_referee);
        timeText = findViewById(R.id.time_text);
        teamBLogo = findViewById(R.id.team_b_logo);
        teamBName = findViewById(R.id.team_b_name);
        stateText = findViewById(R.id.state);

        timerIcon = findViewById(R.id.timer_icn);
        teamAResult = findViewById(R.id.team_a_result);
        teamBExtra = findViewById(R.id.team_b_extra);
        teamBResult = findViewById(R.id.team_b_result);
        teamAExtra = findViewById(R.id.team_a_extra);
        teamBPal = findViewById(R.id.team_b_pal);
        teamAPal = findViewById(R.id.team_a_pal);
        teamALogo = findViewById(R.id.team_a_logo);
        teamANameText = findViewById(R.id.team_a_name);
        bottomLayout = findViewById(R.id.bottom_layout);
        refereeLayout = findViewById(R.id.referee_layout);
        stadiumLayout = findViewById(R.id.stadium_layout);

        try {
            adsHelper = new AdManager();
            RelativeLayout adLayout = findViewById(R.id.admob_layout);
            adsHelper.loadBanner(this, adLayout);
            adsHelper.loadInterstitial(this);
            if (AppConfig.showInterstitialOnStart) {
                // The static start flag is cleared before the interstitial is shown, so the next
                // run of this code skips it until something sets the flag again.
                AppConfig.showInterstitialOnStart = false;
                adsHelper.showInterstitialIfReady(this);
            }
        } catch (Exception e) {
            // ad failure will never crash activity
        }


        // Header above the score row; it is hidden when team A's result is "-1".
        resultHeaderText = findViewById(R.id.nkdin);

        TimeZone timeZone = TimeZone.getDefault();
        String timeZones = timeZone.getID().toString();


        Intent intent = getIntent();
        matchId = getIntent().getStringExtra("matchId");

        // matchId is appended as-is, so a missing extra becomes the text "null" at the end of the
        // URL.
        matchUrl = AppConfig.detailsMatchUrl + matchId;

        // Logo URLs are built by appending a competition or team ID to one of these prefixes. The
        // alternate league prefix is used only for names that carry a "_V1" suffix.
        leagueLogoPrefix = AppConfig.competitionLogoUrl;
        leagueLogoPrefixAlt = AppConfig.versionedLogoUrl;
        teamLogoPrefix = AppConfig.teamLogoUrl;

        // If the "isFindVideo" extra is absent, calling equals on null throws, and the catch hides
        // the video row. The same catch also covers any other failure in this block, including the
        // AnimationDrawable casts.
        try {
            link1 = getIntent().getStringExtra("link1");
            link2 = getIntent().getStringExtra("link2");
            link3 = getIntent().getStringExtra("link3");
            link4 = getIntent().getStringExtra("link4");
            link5 = getIntent().getStringExtra("link5");
            episodes = getIntent().getStringExtra("eps");
            category = getIntent().getStringExtra("cat");
            videoId = getIntent().getIntExtra("vid_id", 0);
            findVideoFlag = getIntent().getStringExtra("isFindVideo");
            serverMethod = getIntent().getStringExtra("serverMethod");
            decode = getIntent().getStringExtra("decode");
            refreshTask = new LiveScoreTask();
            // An empty flag or "no" hides the row. "live" shows the animated live icon with its
            // label, and any other value shows the goals icon and label.
            if (findVideoFlag.equals("") || findVideoFlag.equals("no")) {
                videoLayout.setVisibility(View.GONE);
            } else {
                videoLayout.setVisibility(View.VISIBLE);
                liveIcon.setVisibility(View.VISIBLE);
                if (findVideoFlag.equals("live")) {
                    liveIcon.setImageResource(R.drawable.anim_live);
                    videoText.setText("شاهد البث المباشر");
                    ((AnimationDrawable) liveIcon.getDrawable()).start();
                } else {
                    videoText.setText("شاهد الأهداف");
                    liveIcon.setImageResource(R.drawable.anim_goals);
                    ((AnimationDrawable) liveIcon.getDrawable()).start();
                }
                videoLayout.setOnClickListener(v -> openVideo(v));
            }
        }
        catch (Exception ignored){
            videoLayout.setVisibility(View.GONE);
        }

        // The first load starts at once. Refreshes begin only after REFRESH_INTERVAL, so they
        // overlap the initial fetch only if that fetch takes longer than a minute.
        mainTask = new MatchDetailsTask();
        mainTask.execute(matchUrl);

        handler = new Handler();
        refreshTimer = new Timer();
        // Timer callbacks run on the Timer's own thread. Each tick therefore posts to the Handler
        // created above on the main thread, and the LiveScoreTask is created and executed there,
        // where its onPostExecute can touch views.
        TimerTask refreshTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Each tick needs a new task because an AsyncTask instance can execute
                            // only once. Exceptions from starting it are swallowed, so a failed
                            // tick does not crash the screen.
                            LiveScoreTask liveTask = new LiveScoreTask();
                            liveTask.execute(matchUrl);
                        }
                        catch (Exception ignored)
                        {

                        }
                    }
                });
            }
        };

        // Schedule repeating task
        refreshTimer.schedule(refreshTimerTask, REFRESH_INTERVAL, REFRESH_INTERVAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute. Cancelling here keeps
        // a late response from writing into a destroyed screen.
        if (mainTask != null) mainTask.cancel(true);
        if (refreshTask != null) refreshTask.cancel(true);
        try {
            // remove all callbacks to avoid leaks
            handler.removeCallbacksAndMessages(null);
            // Cancelling a Timer that a task has already cancelled has no effect, so this also
            // works after the refresh was stopped by a finished match.
            refreshTimer.cancel();
        } catch (Exception ignored) {
        }
    }

    /**
     * An empty link2 means there is a single source, so link1 opens the player directly, or
     * through AppLauncher when AppConfig.useLauncher is set. Otherwise ServerSelectDialog offers
     * all five links along with videoId.
     */
    private void openVideo(View view) {
        if (link2.equals("")) {
            if (!AppConfig.useLauncher) {
                Intent intent = new Intent(this, X_PlayerActivity.class);
                intent.putExtra("id", link1);
                intent.putExtra("vid_id", 0);
                intent.putExtra("eps", episodes);
                intent.putExtra("cat", category);
                intent.putExtra("serverMethod", serverMethod);
                intent.putExtra("decode", decode);
                // With CLEAR_TOP, if a player activity already exists in the task, the activities
                // above it are removed before the intent is delivered.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                AppLauncher.startActivityWithIds(this, link1, episodes, category, serverMethod, decode, "X_PlayerActivity");
            }
        } else {
            new ServerSelectDialog(this, episodes, category, serverMethod, decode, link1, link2, link3, link4, link5, videoId).show();
        }

    }

    /**
     * Builds a new Bundle from the current state on every call and also stores it in the extras
     * field. Before MatchDetailsTask succeeds, the result and team entries are null and isTimer is
     * false.
     */
    public Bundle buildExtras() {
        extras = new Bundle();
        extras.clear();
        extras.putString("result", resultJson);
        extras.putString("team_a_logo_url", teamALogoUrl);
        extras.putString("team_b_logo_url", teamBLogoUrl);
        extras.putString("team_a_id", teamAId);
        extras.putString("team_b_id", teamBId);
        extras.putString("team_a", teamATitle);
        extras.putString("team_b", teamBTitle);
        extras.putBoolean("isTimer", isTimer);
        return extras;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Opened from a notification, Up starts the main screen with "no" extras (the extras
            // Main0Activity reads) and finishes this screen. Otherwise Up behaves like Back.
            if (fromNotification) {
                Intent intent = new Intent(this, Main0Activity.class);
                intent.putExtra("title", "no");
                intent.putExtra("link", "no");
                intent.putExtra("hos", "no");
                startActivity(intent);
                finish();

            }
            else
                onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Initial load. It fetches the match JSON off the UI thread, then on the UI thread fills the
     * header, wires the league and team clicks, loads the logos and builds the tabs.
     */
    private class MatchDetailsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            // The result may be null, empty or the text "null"; onPostExecute treats all three as
            // a failed fetch.
            return AppLauncher.loadWithMirrorFallback(url);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // INVISIBLE rather than GONE, so the bar keeps its layout space after loading.
            progressBar.setVisibility(View.INVISIBLE);

            // Any of the three failure cases shows the error dialog instead, and then no tabs are
            // built.
            if (result != null && !result.isEmpty() && !result.equals("null")) {
                resultJson = result;
                try {
                    // Parse competitions
                    JSONArray compsArray = new JSONObject(result).getJSONArray("Competitions");
                    HashMap<String, String> competitionNames = new HashMap<>();
                    for (int a = 0; a < compsArray.length(); a++) {
                        JSONObject mainNode = compsArray.getJSONObject(a);
                        Boolean hasLogo = true;
                        if (mainNode.has("HasLogo")) {
                            hasLogo = mainNode.getBoolean("HasLogo");
                        }
                        String keyy, valuee;
                        if (mainNode.has("ImgVer") && hasLogo) {
                            valuee = mainNode.getString("ID");
                            keyy = mainNode.getString("Name") + "_V" + mainNode.getString("ImgVer");
                        } else if (hasLogo) {
                            valuee = mainNode.getString("ID");
                            keyy = mainNode.getString("Name");
                        }
                        else
                        {
                            valuee = mainNode.getString("ID");
                            keyy = mainNode.getString("Name")+"_NOLOGO";
                        }

                      competitionNames.put(valuee, keyy);
                    }

                    // Parse game details
                    JSONObject gameObj = new JSONObject(result).getJSONArray("Games").getJSONObject(0);

                    teamAFullName = gameObj.getJSONArray("Comps").getJSONObject(0).getString("Name").replace("اسرائيل", "الكيان الصهيوني");
                    teamBFullName = gameObj.getJSONArray("Comps").getJSONObject(1).getString("Name").replace("اسرائيل", "الكيان الصهيوني");
                    teamAId = gameObj.getJSONArray("Comps").getJSONObject(0).getString("ID");
                    teamBId =gameObj.getJSONArray("Comps").getJSONObject(1).getString("ID");
                    matchCode = gameObj.getString("ID");


                    // A missing Round counts as "0", which hides the round label. The label text
                    // is set again further down whenever Round exists.
                    String rounds;
                    if (gameObj.has("Round")) {
                        rounds = gameObj.getString("Round");
                    } else {
                        rounds = "0";
                    }
                    if (rounds.equals("0")) {
                        roundText.setVisibility(View.GONE);

                    } else {
                        roundText.setText("الجولة: " + rounds);
                    }


                    String competitionId = gameObj.getString("Comp");
                    // A competition missing from the map falls back to "_NOLOGO", which gives an
                    // empty logo URL and, after stripping, an empty name. "Cup_V1" uses the
                    // alternate prefix plus "7" and shows "Cup". "Cup_V2" does not contain "_V1",
                    // so it takes the normal prefix but still shows "Cup".
                    String leagueName = competitionNames.get(competitionId);
                    if (leagueName == null) leagueName = "_NOLOGO";
                    String leagueLogoUrl;
                    if(leagueName.contains("_V1"))
                    {
                        leagueLogoUrl = leagueLogoPrefixAlt + competitionId;
                    }else if(leagueName.contains("_NOLOGO"))
                    {
                        leagueLogoUrl = "";
                    }
                        else
                    {
                        leagueLogoUrl = leagueLogoPrefix + competitionId;
                    }
                    // Remove version suffix from leagueName
                    if (leagueName.contains("_V")) {
                        leagueName = leagueName.substring(0, leagueName.indexOf("_V"));
                    }
                    else if (leagueName.contains("_NOLOGO")) {
                        leagueName = leagueName.substring(0, leagueName.indexOf("_NOLOGO"));
                    }

                    champText.setText(leagueName);

                    boolean active = gameObj.getBoolean("Active");
                    if (active) isActive = true;
                    else isActive = false;
                    // Picks a starting tab only when Events is absent. LastMatches wins if there
                    // are no Statistics or Lineups; otherwise Lineups, then Statistics. When
                    // Events is present, no flag is set and the pager stays on its first page.
                    if(!gameObj.has("Events") && !gameObj.has("Statistics") && !gameObj.has("Lineups") && gameObj.has("LastMatches") )
                    {
                        hasLastMatches = true;
                    }
                    else if(!gameObj.has("Events")  && gameObj.has("Lineups") )
                    {
                        hasLineups = true;
                    }
                    else if(!gameObj.has("Events")  && !gameObj.has("Lineups") && gameObj.has("Statistics") )
                    {
                        hasStatistics = true;
                    }


                    // Maps the feed's status ID to a display label. The label comparisons below
                    // depend on the exact strings this returns.
                    String stateStr = ArabicText.translateMatchStatus(gameObj.getString("STID"));
                    stateText.setText(stateStr);

                    String utcDateTime = gameObj.getString("STime");
                    // The returned text must hold a space between date and time. The part before
                    // the first space goes to dateText, and the rest goes to timeText.
                    String localDateTime = ArabicText.parseUtcDateTime(utcDateTime);
                    dateText.setText(localDateTime.substring(0, localDateTime.indexOf(" ")));
                    timeText.setText(localDateTime.substring(localDateTime.indexOf(" ") + 1));

                    // A running match outside the interval shows the game clock from GT ("67.0"
                    // becomes "67") with the timer icon and keeps refreshing. The interval shows
                    // only its label. A match that has not started hides the state row but keeps
                    // refreshing, so kickoff is picked up. Any other inactive state shows its
                    // label and stops refreshing.
                    if (active) {
                        if (stateStr.contains("استراحة")) {
                            stateText.setText(stateStr);
                            stateLayout.setVisibility(View.VISIBLE);
                            timerIcon.setVisibility(View.GONE);

                        } else {
                            stateText.setText(gameObj.getString("GT").replace(".0", ""));
                            stateLayout.setVisibility(View.VISIBLE);
                            timerIcon.setVisibility(View.VISIBLE);
                            isTimer = true;
                        }
                    } else {
                        if (stateStr.equals("لم تبدأ")) {
                            stateText.setText("");
                            stateLayout.setVisibility(View.GONE);
                            timerIcon.setVisibility(View.GONE);
                            isTimer = true;
                        } else {
                            stateText.setText(stateStr);
                            stateLayout.setVisibility(View.VISIBLE);
                            timerIcon.setVisibility(View.GONE);
                            isTimer = false;
                        }
                    }
                    // Stop refreshing when no live updates are needed
                    if (!isTimer) {
                        try {
                            // Timer.cancel is final, so once a load sees a finished state, no
                            // further refresh runs for this screen.
                            handler.removeCallbacksAndMessages(null);
                            refreshTimer.cancel();
                        } catch (Exception ignored) {
                        }
                    }

                    // Set Venue and Referee info
                    if (gameObj.has("Venue")) {
                        stadiumText.setText(gameObj.getJSONObject("Venue").getString("Name"));
                    }
                    if (gameObj.has("Officials")) {
                        // Only the first entry in Officials is shown as the referee.
                        refereeText.setText(gameObj.getJSONArray("Officials").getJSONObject(0).getString("PlayerName"));
                    }
                    if (gameObj.has("Round")) {
                        roundText.setText("الجولة " + gameObj.getString("Round"));
                    }

                    // faselText is hidden only when roundText still has no text, which happens
                    // when the feed has no Round.
                    if (roundText.getText().equals("")) {
                        faselText.setVisibility(View.GONE);
                    }
                    // The bottom section is hidden when neither venue nor referee text was set.
                    // Each of its rows is then hidden on its own when its text is empty.
                    if (stadiumText.getText().equals("") && refereeText.getText().equals("")) {
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                    if (stadiumText.getText().equals("")) {
                        stadiumLayout.setVisibility(View.GONE);
                    }
                    if (refereeText.getText().equals("")) {
                        refereeLayout.setVisibility(View.GONE);
                    }
                    // teamAKey holds the same ID as teamAId, and the team logo URL is the team
                    // prefix plus this ID.
                    teamAKey = gameObj.getJSONArray("Comps").getJSONObject(0).getString("ID");
                    teamATitle = teamAFullName;
                    teamANameText.setText(teamATitle);
                    teamALogoUrl = teamLogoPrefix + teamAKey;
                    // Scrs is read by index: 0 and 1 fill the result views, 6 and 7 the Extra
                    // views, and 8 and 9 the Pal views, with team A first. Values arrive as text
                    // like "2.0" and are shown as "2". "-1.0" becomes "-1", which the checks below
                    // treat as absent.
                    teamAResult.setText(gameObj.getJSONArray("Scrs").getString(0).replace(".0", ""));
                    teamAExtra.setText(gameObj.getJSONArray("Scrs").getString(6).replace(".0", ""));
                    teamAPal.setText(gameObj.getJSONArray("Scrs").getString(8).replace(".0", ""));

                    teamBKey = gameObj.getJSONArray("Comps").getJSONObject(1).getString("ID");
                    teamBTitle = teamBFullName;
                    teamBName.setText(teamBTitle);
                    teamBLogoUrl = teamLogoPrefix + teamBKey;
                    teamBResult.setText(gameObj.getJSONArray("Scrs").getString(1).replace(".0", ""));
                    teamBExtra.setText(gameObj.getJSONArray("Scrs").getString(7).replace(".0", ""));
                    teamBPal.setText(gameObj.getJSONArray("Scrs").getString(9).replace(".0", ""));

                    // Visibility depends only on team A's values. A result of "-1" swaps the score
                    // row for the kickoff-time row and hides the header text. A shown Extra sets
                    // the card height to 170; a shown Pal sets it to 220, which wins because it is
                    // checked later. When both are "-1", both rows are hidden.
                    if (teamAResult.getText().equals("-1")) {
                        resultHeaderText.setVisibility(View.GONE);
                    }
                    if (!teamAExtra.getText().equals("-1")) {
                        extraLayout.setVisibility(View.VISIBLE);
                        detailsCard.getLayoutParams().height = 170;
                    }
                    if (!teamAPal.getText().equals("-1")) {
                        pallantyLayout.setVisibility(View.VISIBLE);
                        detailsCard.getLayoutParams().height = 220;
                    }
                    if (!teamAExtra.getText().equals("-1") && teamAPal.getText().equals("-1")) {
                        pallantyLayout.setVisibility(View.GONE);
                        extraLayout.setVisibility(View.VISIBLE);
                    }
                    if (teamAExtra.getText().equals("-1") && teamAPal.getText().equals("-1")) {
                        pallantyLayout.setVisibility(View.GONE);
                        extraLayout.setVisibility(View.GONE);
                    }
                    if (teamAResult.getText().equals("-1")) {
                        resultLayout.setVisibility(View.GONE);
                        timeLayout.setVisibility(View.VISIBLE);
                    } else {
                        resultLayout.setVisibility(View.VISIBLE);
                        timeLayout.setVisibility(View.GONE);
                    }
                    // Copied into effectively final locals so the click listeners can capture
                    // them. The league listeners keep the values from this load, while the team
                    // listeners read the team fields when clicked.
                    String logoUrl = leagueLogoUrl;
                    String leagueTitle = leagueName;
                    champText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // League clicks pass the competition ID, the logo URL (which may be
                            // empty) and the stripped name to the league screen.
                            Intent intent = new Intent(S_DetailsActivity.this, S_LeagueActivity.class);
                            intent.putExtra("LeagueId", competitionId);
                            intent.putExtra("logo_url", logoUrl);
                            intent.putExtra("league_title", leagueTitle);
                            startActivity(intent);
                        }
                    });

                    champLogo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(S_DetailsActivity.this, S_LeagueActivity.class);
                            intent.putExtra("LeagueId", competitionId);
                            intent.putExtra("logo_url", logoUrl);
                            intent.putExtra("league_title", leagueTitle);
                            startActivity(intent);
                        }
                    });
                    teamBName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Team clicks pass the team's ID, full name and logo URL, together
                            // with league_id "0".
                            Intent intent = new Intent(S_DetailsActivity.this, S_TeamActivity.class);
                            intent.putExtra("teamId", teamBKey);
                            intent.putExtra("teamTitle", teamBFullName);
                            intent.putExtra("teamLogo", teamLogoPrefix + teamBKey);
                            intent.putExtra("league_id", "0");
                            startActivity(intent);
                        }
                    });
                    teamBLogo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(S_DetailsActivity.this, S_TeamActivity.class);
                            intent.putExtra("teamId", teamBKey);
                            intent.putExtra("teamTitle", teamBFullName);
                            intent.putExtra("teamLogo", teamLogoPrefix + teamBKey);
                            intent.putExtra("league_id", "0");
                            startActivity(intent);
                        }
                    });

                    teamANameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(S_DetailsActivity.this, S_TeamActivity.class);
                            intent.putExtra("teamId", teamAKey);
                            intent.putExtra("teamTitle", teamAFullName);
                            intent.putExtra("teamLogo", teamLogoPrefix + teamAKey);
                            intent.putExtra("league_id", "0");
                            startActivity(intent);
                        }
                    });
                    teamALogo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(S_DetailsActivity.this, S_TeamActivity.class);
                            intent.putExtra("teamId", teamAKey);
                            intent.putExtra("teamTitle", teamAFullName);
                            intent.putExtra("teamLogo", teamLogoPrefix + teamAKey);
                            intent.putExtra("league_id", "0");
                            startActivity(intent);
                        }
                    });



                    if (!leagueLogoUrl.isEmpty()) {
                        Picasso.get().load(leagueLogoUrl).into(new Target() {

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                BitmapDrawable dra = new BitmapDrawable(getResources(), bitmap);
                            }

                            @Override
                            public void onPrepareLoad(Drawable errorDrawable) {
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            }
                        });
                    }
                    // An empty league URL loads the bundled team_logo drawable instead, because
                    // Picasso rejects an empty path.
                    if (!leagueLogoUrl.isEmpty()) {
                        Picasso.get().load(leagueLogoUrl)
                                .placeholder(R.drawable.team_logo)
                                .error(R.drawable.team_logo)
                                .into(champLogo);
                    } else {
                        Picasso.get().load(R.drawable.team_logo)
                                .placeholder(R.drawable.team_logo)
                                .error(R.drawable.team_logo)
                                .into(champLogo);
                    }
                    if (!teamBLogoUrl.isEmpty()) {
                        Picasso.get().load(teamBLogoUrl)
                                .placeholder(R.drawable.team_logo)
                                .error(R.drawable.team_logo)
                                .into(teamBLogo);
                    } else {
                        Picasso.get().load(R.drawable.team_logo)
                                .placeholder(R.drawable.team_logo)
                                .error(R.drawable.team_logo)
                                .into(teamBLogo);
                    }
                    if (!teamALogoUrl.isEmpty()) {
                        Picasso.get().load(teamALogoUrl)
                                .placeholder(R.drawable.team_logo)
                                .error(R.drawable.team_logo)
                                .into(teamALogo);
                    } else {
                        Picasso.get().load(R.drawable.team_logo)
                                .placeholder(R.drawable.team_logo)
                                .error(R.drawable.team_logo)
                                .into(teamALogo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // TabLayout & ViewPager setup
                tabLayout = findViewById(R.id.tabs);
                viewPager = findViewById(R.id.container_pager);

                // Each successful initial load attaches a new adapter, whose pages follow
                // MatchPagerAdapter's fixed order.
                viewPager.setAdapter(new MatchPagerAdapter(getSupportFragmentManager()));
                // Tab indexes follow MatchPagerAdapter: 1 is LineupFragment, 2 is StatsFragment
                // and 3 is MatchesFragment2. The 100 ms delay lets the posted setupWithViewPager
                // below run first, so getTabAt finds the tabs.
                if(hasLastMatches)
                {
                    final Handler hand = new Handler();
                    hand.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.getTabAt(3).select();
                        }
                    }, 100);
                }
                else  if(hasLineups )
                {
                    final Handler hand = new Handler();
                    hand.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.getTabAt(1).select();
                        }
                    }, 100);
                }

                   else if(hasStatistics )
                {
                    final Handler hand = new Handler();
                    hand.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.getTabAt(2).select();
                        }
                    }, 100);
                }

                // Posting defers linking the tabs to the pager until the current message finishes.
                // The tabs are created from the adapter's titles when this runs.
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout.setupWithViewPager(viewPager);
                    }
                });
            } else {
                // Any exception raised while showing the alert is swallowed, so a failed load
                // leaves the screen without tabs rather than crashing.
                try {
                    dialogHelper.showAlert(S_DetailsActivity.this, "حصل خطأ اثناء جلب المعلومات", "يرجى اعادة محاولة فتح القسم مرة أخرى وفي حال لم تحل المشكلة قم بالخطوات التالية : اعد تشغيل الواي فاي - ان لم يظهر اعد تشغيل جهاز هاتفك - ان لم يظهر اعد تشغيل الراوتر لديك", false);
                } catch (Exception r) {
                }
            }
        }
    }

    /**
     * Periodic refresh. It performs the same fetch as MatchDetailsTask but updates only
     * resultJson, state, date, time and scores. Failed or empty responses are ignored without a
     * message, and names, logos, venue and tabs stay as the first load left them.
     */
    private class LiveScoreTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return AppLauncher.loadWithMirrorFallback(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty() && !result.equals("null")) {
                try {
                    resultJson = result;
                    JSONObject gameObj = new JSONObject(result).getJSONArray("Games").getJSONObject(0);

                    // Set status, date, time, status text
                    boolean active = gameObj.getBoolean("Active");
                    if (active) isActive = true;
                    else isActive = false;
                    if(!gameObj.has("Events") && !gameObj.has("Statistics") && !gameObj.has("Lineups") && gameObj.has("LastMatches") )
                    {
                        hasLastMatches = true;
                    }
                    else if(!gameObj.has("Events")  && gameObj.has("Lineups") )
                    {
                        hasLineups = true;
                    }
                    else if(!gameObj.has("Events")  && !gameObj.has("Lineups") && gameObj.has("Statistics") )
                    {
                        hasStatistics = true;
                    }


                    String statusText = ArabicText.translateMatchStatus(gameObj.getString("STID"));
                    stateText.setText(statusText);

                    String dateTime = ArabicText.parseUtcDateTime(gameObj.getString("STime"));
                    dateText.setText(dateTime.substring(0, dateTime.indexOf(" ")));
                    timeText.setText(dateTime.substring(dateTime.indexOf(" ") + 1));

                    // Same state rules as the initial load, so a refresh that sees a finished
                    // state cancels the timer, and a running or not-yet-started match keeps it
                    // going.
                    if (active) {
                        if (statusText.contains("استراحة")) {
                            stateText.setText(statusText);
                            stateLayout.setVisibility(View.VISIBLE);
                            timerIcon.setVisibility(View.GONE);

                        } else {
                            stateText.setText(gameObj.getString("GT").replace(".0", ""));
                            stateLayout.setVisibility(View.VISIBLE);
                            timerIcon.setVisibility(View.VISIBLE);
                            isTimer = true;
                        }
                    } else {
                        if (statusText.equals("لم تبدأ")) {
                            stateText.setText("");
                            stateLayout.setVisibility(View.GONE);
                            timerIcon.setVisibility(View.GONE);
                            isTimer = true;
                        } else {
                            stateText.setText(statusText);
                            stateLayout.setVisibility(View.VISIBLE);
                            timerIcon.setVisibility(View.GONE);
                            isTimer = false;
                        }
                    }
                    if (!isTimer) {
                        try {
                            // remove all callbacks to avoid leaks
                            handler.removeCallbacksAndMessages(null);
                            refreshTimer.cancel();
                        } catch (Exception ignored) {
                        }
                    }

                    // Update scores and extra fields
                    teamAResult.setText(gameObj.getJSONArray("Scrs").getString(0).replace(".0", ""));
                    teamAExtra.setText(gameObj.getJSONArray("Scrs").getString(6).replace(".0", ""));
                    teamAPal.setText(gameObj.getJSONArray("Scrs").getString(8).replace(".0", ""));
                    teamBResult.setText(gameObj.getJSONArray("Scrs").getString(1).replace(".0", ""));
                    teamBExtra.setText(gameObj.getJSONArray("Scrs").getString(7).replace(".0", ""));
                    teamBPal.setText(gameObj.getJSONArray("Scrs").getString(9).replace(".0", ""));

                    if (teamAResult.getText().equals("-1")) {
                        resultHeaderText.setVisibility(View.GONE);
                    }
                    if (!teamAExtra.getText().equals("-1")) {
                        extraLayout.setVisibility(View.VISIBLE);
                        detailsCard.getLayoutParams().height = 170;
                    }
                    if (!teamAPal.getText().equals("-1")) {
                        pallantyLayout.setVisibility(View.VISIBLE);
                        detailsCard.getLayoutParams().height = 220;
                    }
                    if (!teamAExtra.getText().equals("-1") && teamAPal.getText().equals("-1")) {
                        pallantyLayout.setVisibility(View.GONE);
                        extraLayout.setVisibility(View.VISIBLE);
                    }
                    if (teamAExtra.getText().equals("-1") && teamAPal.getText().equals("-1")) {
                        pallantyLayout.setVisibility(View.GONE);
                        extraLayout.setVisibility(View.GONE);
                    }
                    if (teamAResult.getText().equals("-1")) {
                        resultLayout.setVisibility(View.GONE);
                        timeLayout.setVisibility(View.VISIBLE);
                    } else {
                        resultLayout.setVisibility(View.VISIBLE);
                        timeLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Static nested, so it holds no reference to the activity. FragmentPagerAdapter calls getItem
     * only when a page's fragment is not already held by the fragment manager.
     */
    public static class MatchPagerAdapter extends FragmentPagerAdapter {


        public MatchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Reads the static pageCount on each call, so changing that field changes the number
            // of pages this adapter reports.
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 3 return null, which leaves such a tab without a title.
            switch (position) {
                case 0:
                    return "المجريات";
                case 1:
                    return "التشكيلة";
                case 2:
                    return "احصائيات";
                case 3: return "المواجهات";
                default:
                    return null;
            }
        }
        @Override
        public Fragment getItem(int position) {
            // Fragments are created here without arguments. Positions outside 0 to 3 return null,
            // so pageCount must stay at most 4 for every page to have a fragment.
            switch (position) {
                case 0: {
                    MatchDetailsFragment f = new MatchDetailsFragment();
                    return f;
                }
                case 1: {
                    LineupFragment f = new LineupFragment();
                    return f;
                }
                case 2: {
                    StatsFragment f = new StatsFragment();
                    return f;
                }
                case 3: {
                    MatchesFragment2 f = new MatchesFragment2();
                    return f;
                }
                default:
                    return null;
            }
        }
    }
}
