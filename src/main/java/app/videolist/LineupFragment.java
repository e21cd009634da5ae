/*
 * Shows one team's match lineup, built from a JSON string that the hosting S_DetailsActivity
 * supplies through buildExtras() under "result". onViewCreated looks up every pitch slot view,
 * groups the slots into five-slot arrays per formation row, sets up a two-tab switch (tab 1 home,
 * tab 0 away) and runs LineupLoadTask. That task passes the string through unchanged and parses it
 * in onPostExecute on the main thread. Parsing reads Lineups index 0 or 1, chosen by the shared
 * teamSide field, and lays the starters out on the pitch when the formation and field positions
 * allow it; otherwise it lists them, then appends coach, substitutes and missing players to
 * lineupItems for LineupAdapter. When the bundle's isTimer flag is set, a Timer repeats the load
 * every minute, and tab switches reset the views before reloading.
 */
package app.videolist;

import app.util.AppConfig;
import app.adapters.LineupAdapter;
import app.model.MatchStore;
import models.Player;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_DetailsActivity;
import com.galrino.cimodrama.S_Player_DetailsActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must be an S_DetailsActivity. Every LineupLoadTask writes to views looked
 * up in onViewCreated, so it can only run after that method has filled the fields.
 */
public class LineupFragment extends Fragment {

    /**
     * Recreated on each load. Every section hands lineupItems to it, and the adapter is built from
     * its getPlayers().
     */
    private MatchStore lineupBuilder;
    ImageView homeLogo, awayLogo;
    /**
     * teamSide is "home" or "away" and selects index 0 or 1 in the Lineups, Staff and
     * MissingPlayers arrays. result is the raw JSON string read once in onViewCreated and reused
     * by tab switches. imageBaseUrl is prefixed to each AthleteID to form a photo URL.
     */
    String teamSide, homeTeamId, awayTeamId, homeTeamName, awayTeamName, homeLogoUrl, awayLogoUrl, result,
            imageBaseUrl, formation;
    RecyclerView lineupList;
    /**
     * linesLayout holds all rows and gets one weight per formation row plus one for the
     * goalkeeper. line1Layout is the goalkeeper row, and line2Layout to line6Layout are the
     * outfield rows in formation order.
     */
    LinearLayout linesLayout, line1Layout, line2Layout, line3Layout, line4Layout, line5Layout, line6Layout;
    /**
     * Slot views for outfield rows two to six, five slots per row, grouped as names, jersey
     * numbers, slot layouts and photos. The arrays hold them in slot order so the pitch loop can
     * address them by index.
     */
    TextView[] line2Names, line3Names, line4Names, line5Names, line6Names;
    TextView line1Name1, line1Number1, line2Name1, line2Name2, line2Name3, line2Name4, line2Name5, line3Name1, line3Name2, line3Name3;
    TextView line3Name4, line3Name5, line4Name1, line4Name2, line4Name3, line4Name4, line4Name5, line5Name1;
    TextView line5Name2, line5Name3, line5Name4, line5Name5, line6Name1, line6Name2, line6Name3, line6Name4, line6Name5;
    TextView line2Number1, line2Number2, line2Number3, line2Number4, line2Number5, line3Number1, line3Number2, line3Number3;
    TextView line3Number4, line3Number5, line4Number1, line4Number2, line4Number3, line4Number4, line4Number5, line5Number1;
    TextView line5Number2, line5Number3, line5Number4, line5Number5, line6Number1, line6Number2, line6Number3, line6Number4, line6Number5;
    TextView[] line2Numbers, line3Numbers, line4Numbers, line5Numbers, line6Numbers;
    LinearLayout line1Player1, line2Player1, line2Player2, line2Player3, line2Player4, line2Player5, line3Player1,
            line3Player2, line3Player3, line3Player4, line3Player5, line4Player1, line4Player2, line4Player3, line4Player4,
            line4Player5, line5Player1, line5Player2, line5Player3, line5Player4, line5Player5, line6Player1, line6Player2,
            line6Player3, line6Player4, line6Player5;
    /**
     * lineLayouts starts at line2Layout, so index 0 is the first outfield row, matching formation
     * row 0.
     */
    LinearLayout[] line2Players, line3Players, line4Players, line5Players, line6Players, lineLayouts;
    CircleImageView line1Photo1, line2Photo1, line2Photo2, line2Photo3, line2Photo4, line2Photo5, line3Photo1,
            line3Photo2, line3Photo3, line3Photo4, line3Photo5, line4Photo1, line4Photo2, line4Photo3, line4Photo4,
            line4Photo5, line5Photo1, line5Photo2, line5Photo3, line5Photo4, line5Photo5, line6Photo1, line6Photo2,
            line6Photo3, line6Photo4, line6Photo5;
    CircleImageView [] line2Photos, line3Photos, line4Photos, line5Photos, line6Photos;
    /**
     * Per-row player counts from the formation, for example {"4","3","3"}. The value is kept from
     * the last load whose formation contained a dash.
     */
    String[] formationLines;
    /**
     * This field is static, so it refers to the tabs of whichever instance of this fragment most
     * recently created its view.
     */
    public static TabLayout tabLayout;
    /**
     * Items for the list below the pitch: section headers (empty name, with types "starting",
     * "sub" or "missing"), player entries and one coach item, rebuilt on each load.
     */
    ArrayList<Player> lineupItems;
    RelativeLayout pitchLayout;
    NestedScrollView lineupScroll;
    TextView noDataView;
    /**
     * Index into the ordered starters of the next player to place. Starter 0 is the goalkeeper, so
     * each pitch layout sets it to the first row's count plus one after filling that row.
     */
    int nextPlayerIndex = 0;
    /**
     * Mirrors the bundle's isTimer flag. It is read in onViewCreated and read again on each timer
     * tick.
     */
    boolean timerEnabled = true;
    /**
     * Created only when timerEnabled is true in onViewCreated. The timer's background thread posts
     * reload runnables to the handler.
     */
    Timer refreshTimer;
    Handler handler;
    /**
     * Returns the navigation bar height as the difference between the display's real height and
     * the height available to the app. Before API 17, which lacks getRealMetrics, it returns 0.
     * For example, a real height of 2340 px and a usable height of 2214 px give 126 px.
     */
    private int getNavigationBarHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight) {
                return realHeight - usableHeight;
            } else {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; the container only supplies
        // layout parameters, and the fragment system adds the view itself.
        return inflater.inflate(R.layout.details_linup, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clearing the handler drops reload runnables already queued, and cancelling the timer
            // stops further ticks, so no reload is posted for a destroyed fragment.
            handler.removeCallbacksAndMessages(null);
            refreshTimer.cancel();
        } catch (Exception e) {
            // handler and timer are only created when refreshing is enabled
        }
    }

    /**
     * Fills one pitch slot from a lineup JSON entry. It sets the name, jersey number and photo,
     * and makes both the photo and the name open the player detail screen with the player's name
     * and AthleteID as extras.
     */
    public void bindPlayer(View line, View double_li, LinearLayout[] lines, int line_no, JSONObject obj, ImageView img,
                             TextView name, TextView number) {
        double_li.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
        // lines[line_no] is the formation row being filled. Because of this, the goalkeeper call
        // in the pitch loop also reveals row i on every pass, not only the goalkeeper row.
        lines[line_no].setVisibility(View.VISIBLE);

        String player_name="", playerKey="" ;
        // Fields are read in order. A missing PlayerName skips everything, leaving the name and
        // key empty. A missing AthleteID keeps the name but leaves the key empty and the number
        // view with its old text. A missing JerseyNum only leaves the number view unchanged. The
        // error is printed and binding continues with whatever was read.
        try {
            player_name = obj.getString("PlayerName");
            playerKey = obj.getString("AthleteID");
            number.setText(obj.getString("JerseyNum"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String imageURL = imageBaseUrl + playerKey;
        // The photo URL is the image base followed by the AthleteID, so an empty key gives the
        // bare base. The same player_img drawable is shown while loading and on failure.
        Picasso.get().load(imageURL).placeholder(R.drawable.player_img)
                .error(R.drawable.player_img).into(img);
        // The listeners below can only capture effectively final values. player_name and playerKey
        // are reassigned above, so they are first copied into final locals.
        String finalPlayer_name = player_name;
        String finalPlayerKey = playerKey;
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), S_Player_DetailsActivity.class);
                i.putExtra("player_name", finalPlayer_name);
                i.putExtra("playerKey", finalPlayerKey);

                startActivity(i);
            }
        });
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), S_Player_DetailsActivity.class);
                i.putExtra("player_name", finalPlayer_name);
                i.putExtra("playerKey", finalPlayerKey);
                startActivity(i);
            }
        });
        name.setText(player_name);

    }
    /**
     * Hides all 26 player slots, including the goalkeeper, so a reload for the other team shows
     * only the slots that bindPlayer fills again. The row layouts themselves are hidden separately
     * by the tab listener.
     */
    public void hidePlayers() {

        line1Player1.setVisibility(View.GONE);
        line2Player1.setVisibility(View.GONE);
        line2Player2.setVisibility(View.GONE);
        line2Player3.setVisibility(View.GONE);
        line2Player4.setVisibility(View.GONE);
        line2Player5.setVisibility(View.GONE);
        line3Player1.setVisibility(View.GONE);
        line3Player2.setVisibility(View.GONE);
        line3Player3.setVisibility(View.GONE);
        line3Player4.setVisibility(View.GONE);
        line3Player5.setVisibility(View.GONE);
        line4Player1.setVisibility(View.GONE);
        line4Player2.setVisibility(View.GONE);
        line4Player3.setVisibility(View.GONE);
        line4Player4.setVisibility(View.GONE);
        line4Player5.setVisibility(View.GONE);
        line5Player1.setVisibility(View.GONE);
        line5Player2.setVisibility(View.GONE);
        line5Player3.setVisibility(View.GONE);
        line5Player4.setVisibility(View.GONE);
        line5Player5.setVisibility(View.GONE);
        line6Player1.setVisibility(View.GONE);
        line6Player2.setVisibility(View.GONE);
        line6Player3.setVisibility(View.GONE);
        line6Player4.setVisibility(View.GONE);
        line6Player5.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any host other than S_DetailsActivity fails this cast.
        Bundle bundle = ((S_DetailsActivity) getActivity()).buildExtras();
        result = bundle.getString("result");
        homeTeamId = bundle.getString("team_a_id");
        awayTeamId = bundle.getString("team_b_id");
        homeTeamName = bundle.getString("team_a");
        awayTeamName = bundle.getString("team_b");
        homeLogoUrl = bundle.getString("team_a_logo_url");
        awayLogoUrl = bundle.getString("team_b_logo_url");
        // getBoolean returns false when isTimer is absent, so in that case no refresh loop is
        // created.
        timerEnabled = bundle.getBoolean("isTimer");
        noDataView = view.findViewById(R.id.no_data);
        lineupScroll = view.findViewById(R.id.linup_layout);

        // Each new view starts on the home team, matching tab 1, which is selected below.
        teamSide = "home";

        linesLayout = view.findViewById(R.id.lines_layout);
        pitchLayout = view.findViewById(R.id.stadium_layout);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height= metrics.heightPixels;
        // The pitch gets the usable screen height minus 300 dp and the navigation bar. For
        // example, at density 3.0, 300 dp is 900 px, so a 2160 px screen with no navigation bar
        // gives a 1260 px pitch.
        int px = Math.round(300 * (getActivity().getResources().getDisplayMetrics().density));

        ViewGroup.LayoutParams params = pitchLayout.getLayoutParams();
        params.height = height - px - getNavigationBarHeight();
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Both tabs start unlabeled; onPostExecute later names tab 0 after the away team and tab 1
        // after the home team. No selection listener exists yet, so selecting tab 1 here only
        // highlights the home tab and does not start a load.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.getTabAt(1).select();
        homeLogo = view.findViewById(R.id.logo_a);
        awayLogo = view.findViewById(R.id.logo_b);
        line1Layout = view.findViewById(R.id.line1);
        line2Layout = view.findViewById(R.id.line2);
        line3Layout = view.findViewById(R.id.line3);
        line4Layout = view.findViewById(R.id.line4);
        line5Layout = view.findViewById(R.id.line5);
        line6Layout = view.findViewById(R.id.line6);
        line1Player1 = view.findViewById(R.id.line1_player1);
        line1Number1 = view.findViewById(R.id.line1_nu1);
        line1Name1 = view.findViewById(R.id.line1_name1);
        line2Player1 = view.findViewById(R.id.line2_player1);
        line2Player2 = view.findViewById(R.id.line2_player2);
        line2Player3 = view.findViewById(R.id.line2_player3);
        line2Player4 = view.findViewById(R.id.line2_player4);
        line2Player5 = view.findViewById(R.id.line2_player5);
        line3Player1 = view.findViewById(R.id.line3_player1);
        line3Player2 = view.findViewById(R.id.line3_player2);
        line3Player3 = view.findViewById(R.id.line3_player3);
        line3Player4 = view.findViewById(R.id.line3_player4);
        line3Player5 = view.findViewById(R.id.line3_player5);
        line4Player1 = view.findViewById(R.id.line4_player1);
        line4Player2 = view.findViewById(R.id.line4_player2);
        line4Player3 = view.findViewById(R.id.line4_player3);
        line4Player4 = view.findViewById(R.id.line4_player4);
        line4Player5 = view.findViewById(R.id.line4_player5);
        line5Player1 = view.findViewById(R.id.line5_player1);
        line5Player2 = view.findViewById(R.id.line5_player2);
        line5Player3 = view.findViewById(R.id.line5_player3);
        line5Player4 = view.findViewById(R.id.line5_player4);
        line5Player5 = view.findViewById(R.id.line5_player5);
        line6Player1 = view.findViewById(R.id.line6_player1);
        line6Player2 = view.findViewById(R.id.line6_player2);
        line6Player3 = view.findViewById(R.id.line6_player3);
        line6Player4 = view.findViewById(R.id.line6_player4);
        line6Player5 = view.findViewById(R.id.line6_player5);
        line2Name1 = view.findViewById(R.id.line2_name1);
        line2Name2 = view.findViewById(R.id.line2_name2);
        line2Name3 = view.findViewById(R.id.line2_name3);
        line2Name4 = view.findViewById(R.id.line2_name4);
        line2Name5 = view.findViewById(R.id.line2_name5);
        line3Name1 = view.findViewById(R.id.line3_name1);
        line3Name2 = view.findViewById(R.id.line3_name2);
        line3Name3 = view.findViewById(R.id.line3_name3);
        line3Name4 = view.findViewById(R.id.line3_name4);
        line3Name5 = view.findViewById(R.id.line3_name5);
        line4Name1 = view.findViewById(R.id.line4_name1);
        line4Name2 = view.findViewById(R.id.line4_name2);
        line4Name3 = view.findViewById(R.id.line4_name3);
        line4Name4 = view.findViewById(R.id.line4_name4);
        line4Name5 = view.findViewById(R.id.line4_name5);
        line5Name1 = view.findViewById(R.id.line5_name1);
        line5Name2 = view.findViewById(R.id.line5_name2);
        line5Name3 = view.findViewById(R.id.line5_name3);
        line5Name4 = view.findViewById(R.id.line5_name4);
        line5Name5 = view.findViewById(R.id.line5_name5);
        line6Name1 = view.findViewById(R.id.line6_name1);
        line6Name2 = view.findViewById(R.id.line6_name2);
        line6Name3 = view.findViewById(R.id.line6_name3);
        line6Name4 = view.findViewById(R.id.line6_name4);
        line6Name5 = view.findViewById(R.id.line6_name5);
        line2Number1 = view.findViewById(R.id.line2_nu1);
        line2Number2 = view.findViewById(R.id.line2_nu2);
        line2Number3 = view.findViewById(R.id.line2_nu3);
        line2Number4 = view.findViewById(R.id.line2_nu4);
        line2Number5 = view.findViewById(R.id.line2_nu5);
        line3Number1 = view.findViewById(R.id.line3_nu1);
        line3Number2 = view.findViewById(R.id.line3_nu2);
        line3Number3 = view.findViewById(R.id.line3_nu3);
        line3Number4 = view.findViewById(R.id.line3_nu4);
        line3Number5 = view.findViewById(R.id.line3_nu5);
        line4Number1 = view.findViewById(R.id.line4_nu1);
        line4Number2 = view.findViewById(R.id.line4_nu2);
        line4Number3 = view.findViewById(R.id.line4_nu3);
        line4Number4 = view.findViewById(R.id.line4_nu4);
        line4Number5 = view.findViewById(R.id.line4_nu5);
        line5Number1 = view.findViewById(R.id.line5_nu1);
        line5Number2 = view.findViewById(R.id.line5_nu2);
        line5Number3 = view.findViewById(R.id.line5_nu3);
        line5Number4 = view.findViewById(R.id.line5_nu4);
        line5Number5 = view.findViewById(R.id.line5_nu5);
        line6Number1 = view.findViewById(R.id.line6_nu1);
        line6Number2 = view.findViewById(R.id.line6_nu2);
        line6Number3 = view.findViewById(R.id.line6_nu3);
        line6Number4 = view.findViewById(R.id.line6_nu4);
        line6Number5 = view.findViewById(R.id.line6_nu5);
        line6Photo5 = view.findViewById(R.id.line6_pl5);
        line6Photo4 = view.findViewById(R.id.line6_pl4);
        line6Photo3 = view.findViewById(R.id.line6_pl3);
        line6Photo2 = view.findViewById(R.id.line6_pl2);
        line6Photo1 = view.findViewById(R.id.line6_pl1);
        line5Photo5 = view.findViewById(R.id.line5_pl5);
        line5Photo4 = view.findViewById(R.id.line5_pl4);
        line5Photo3 = view.findViewById(R.id.line5_pl3);
        line5Photo2 = view.findViewById(R.id.line5_pl2);
        line5Photo1 = view.findViewById(R.id.line5_pl1);
        line4Photo5 = view.findViewById(R.id.line4_pl5);
        line4Photo4 = view.findViewById(R.id.line4_pl4);
        line4Photo3 = view.findViewById(R.id.line4_pl3);
        line4Photo2 = view.findViewById(R.id.line4_pl2);
        line4Photo1 = view.findViewById(R.id.line4_pl1);
        line3Photo5 = view.findViewById(R.id.line3_pl5);
        line3Photo4 = view.findViewById(R.id.line3_pl4);
        line3Photo3 = view.findViewById(R.id.line3_pl3);
        line3Photo2 = view.findViewById(R.id.line3_pl2);
        line3Photo1 = view.findViewById(R.id.line3_pl1);
        line2Photo5 = view.findViewById(R.id.line2_pl5);
        line2Photo4 = view.findViewById(R.id.line2_pl4);
        line2Photo3 = view.findViewById(R.id.line2_pl3);
        line2Photo2 = view.findViewById(R.id.line2_pl2);
        line2Photo1 = view.findViewById(R.id.line2_pl1);
        line1Photo1 = view.findViewById(R.id.line1_pl1);

        // Every row array holds five entries, so one formation row can show at most five players.
        lineLayouts = new LinearLayout[]{line2Layout, line3Layout, line4Layout, line5Layout, line6Layout};
        line2Players = new LinearLayout[]{line2Player1, line2Player2, line2Player3, line2Player4, line2Player5};
        line3Players = new LinearLayout[]{line3Player1, line3Player2, line3Player3, line3Player4, line3Player5};
        line4Players = new LinearLayout[]{line4Player1, line4Player2, line4Player3, line4Player4, line4Player5};
        line5Players = new LinearLayout[]{line5Player1, line5Player2, line5Player3, line5Player4, line5Player5};
        line6Players = new LinearLayout[]{line6Player1, line6Player2, line6Player3, line6Player4, line6Player5};
        line2Names = new TextView[]{line2Name1, line2Name2, line2Name3, line2Name4, line2Name5};
        line3Names = new TextView[]{line3Name1, line3Name2, line3Name3, line3Name4, line3Name5};
        line4Names = new TextView[]{line4Name1, line4Name2, line4Name3, line4Name4, line4Name5};
        line5Names = new TextView[]{line5Name1, line5Name2, line5Name3, line5Name4, line5Name5};
        line6Names = new TextView[]{line6Name1, line6Name2, line6Name3, line6Name4, line6Name5};
        line2Numbers = new TextView[]{line2Number1, line2Number2, line2Number3, line2Number4, line2Number5};
        line3Numbers = new TextView[]{line3Number1, line3Number2, line3Number3, line3Number4, line3Number5};
        line4Numbers = new TextView[]{line4Number1, line4Number2, line4Number3, line4Number4, line4Number5};
        line5Numbers = new TextView[]{line5Number1, line5Number2, line5Number3, line5Number4, line5Number5};
        line6Numbers = new TextView[]{line6Number1, line6Number2, line6Number3, line6Number4, line6Number5};
        line6Photos = new CircleImageView[]{line6Photo1, line6Photo2, line6Photo3, line6Photo4, line6Photo5};
        line5Photos = new CircleImageView[]{line5Photo1, line5Photo2, line5Photo3, line5Photo4, line5Photo5};
        line4Photos = new CircleImageView[]{line4Photo1, line4Photo2, line4Photo3, line4Photo4, line4Photo5};
        line3Photos = new CircleImageView[]{line3Photo1, line3Photo2, line3Photo3, line3Photo4, line3Photo5};
        line2Photos = new CircleImageView[]{line2Photo1, line2Photo2, line2Photo3, line2Photo4, line2Photo5};
        // Saturation 0 turns both logos grey. The alpha pair marks the team on display: 0.7 for
        // the shown side and 0.3 for the other, starting with home. The tab listener swaps the two
        // values.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        homeLogo.setColorFilter(filter);
        homeLogo.setAlpha(0.7f);
        awayLogo.setColorFilter(filter);
        awayLogo.setAlpha(0.3f);
        lineupList = view.findViewById(R.id.list);
        lineupList.setHasFixedSize(true);
        lineupList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The list sits inside the NestedScrollView together with the pitch. With nested scrolling
        // off, the outer view scrolls the whole page as one piece.
        lineupList.setNestedScrollingEnabled(false);
        lineupItems = new ArrayList<>();
        imageBaseUrl = AppConfig.PLAYER_IMAGE_URL;

        // First load, for the home side. The timer set up below only reloads after its first
        // 60-second delay.
        new LineupLoadTask().execute(result);
        // If this fragment instance builds its view again, a timer and handler from the earlier
        // view may still be live. Stopping them first keeps only one refresh loop running.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if(timerEnabled) {
            // The Handler is created on the main thread and bound to its looper, while the Timer
            // runs its tasks on its own background thread.
            handler = new Handler();
            refreshTimer = new Timer();
            TimerTask timedTask = new TimerTask(){
                @Override
                public void run(){
                    // Views and AsyncTask.execute must be used from the main thread, so each tick
                    // only posts the reload to the handler.
                    handler.post(new Runnable(){
                        @Override
                        public void run(){
                            try {
                                if(timerEnabled) {
                                    // The bundle is rebuilt on each tick, so a newer result string
                                    // or isTimer flag from the activity takes effect. Once isTimer
                                    // comes back false, timerEnabled stays false and later ticks
                                    // do nothing, though the timer keeps firing. Exceptions, such
                                    // as getActivity() returning null after the fragment detaches,
                                    // are swallowed and that tick is skipped.
                                    Bundle bundle = ((S_DetailsActivity) getActivity()).buildExtras();
                                    String key = bundle.getString("result");
                                    timerEnabled = bundle.getBoolean("isTimer");
                                    if(timerEnabled) {
                                        lineupItems = new ArrayList<>();
                                        new LineupLoadTask().execute(key);
                                    }
                                }
                            }catch(Exception e){}
                        }
                    });
                }
            };
            // The first reload runs after 60 000 ms, and later runs follow with a fixed 60 000 ms
            // delay between them.
            refreshTimer.schedule(timedTask, 60000, 60000);
        }

    }


    /**
     * Runs one load for the current teamSide. It is started from onViewCreated, from each timer
     * tick and from each tab switch, so several loads can be pending at once. Each one rebuilds
     * lineupItems and the views when its onPostExecute runs.
     */
    private class LineupLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each load starts by showing the list area; the no-data branches in onPostExecute
            // hide it again.
            noDataView.setVisibility(View.GONE);
            lineupScroll.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... result) {
            // Only the first argument is used, and it is returned unchanged. All JSON parsing and
            // view updates happen in onPostExecute on the main thread.
            return result[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null, empty or literal "null" string ends the load with no further change. The
            // views stay as onPreExecute set them: list area visible, no-data text hidden.
            if (result != null && !result.isEmpty() && !result.equals("null")) {
                try {
                    lineupItems.clear();
                    JSONArray lineupStartersArray = new JSONArray();
                    JSONArray lineupSubsArray = null;
                    lineupBuilder = new MatchStore();

                        JSONObject matchObj = new JSONObject(result);
                        // Only the first game in Games is read. Lineups, Staff and MissingPlayers
                        // are each expected to hold the home team at index 0 and the away team at
                        // index 1.
                        JSONObject matchItemObj = matchObj.getJSONArray("Games").getJSONObject(0);
                        if (matchItemObj.has("Lineups")) {
                            JSONObject teamLineupObj;
                            if (teamSide.equals("home")) {
                                teamLineupObj = matchItemObj.getJSONArray("Lineups").getJSONObject(0);
                                lineupSubsArray = teamLineupObj.getJSONArray("Players");
                            } else if (teamSide.equals("away")) {
                                teamLineupObj = matchItemObj.getJSONArray("Lineups").getJSONObject(1);
                                lineupSubsArray = teamLineupObj.getJSONArray("Players");
                            }
                            // An empty Players array shows the no-data text. Returning here also
                            // skips the tab labels and listener set below. If this happens on the
                            // first load, the tabs stay unlabeled and switching does nothing until
                            // a later load gets past this point.
                            if(lineupSubsArray.length() == 0) {
                                noDataView.setVisibility(View.VISIBLE);
                                lineupScroll.setVisibility(View.GONE);
                                return;
                            }
                            JSONObject lineupSubsObj;
                            // Becomes true when any scanned starter has no usable position, fewer
                            // than eleven starters are found or the formation has no dash; each
                            // case selects the list view.
                            Boolean position_zero = false;
                            // order the starting eleven by their field position
                            for (int j = 0; j < 11; j++) {
                                // Only the first eleven entries are scanned, so Players has to
                                // list the starters first. Pass j collects the entries whose
                                // FieldPosition equals j + 1, which sorts them by position:
                                // entries with positions 3, 1, 2 end up in the order 1, 2, 3. Each
                                // entry with a position from 1 to 11 is added once, so at most
                                // eleven are collected; entries without the key or with another
                                // position are left out.
                                for (int i = 0; i < Math.min(11, lineupSubsArray.length()); i++) {
                                    lineupSubsObj = lineupSubsArray.getJSONObject(i);
                                    if (lineupSubsObj.has("FieldPosition")) {
                                        String FieldPosition = lineupSubsObj.getString("FieldPosition");
                                        if (FieldPosition.equals("") || FieldPosition.equals(" ") || FieldPosition.equals("0")) {
                                            position_zero = true;
                                            continue;
                                        }
                                        // Any FieldPosition other than blank or "0" has to parse
                                        // as a whole number for Integer.parseInt.
                                        if (Integer.parseInt(lineupSubsObj.getString("FieldPosition")) == j + 1) {
                                            lineupStartersArray.put(lineupSubsObj);
                                        }
                                    }


                                }
                            }

                            if (lineupStartersArray.length() < 11) {
                                position_zero = true;
                            }

                            String team_key = "";
                            if (teamSide.equals("home")) {
                                team_key = homeTeamId;
                            } else
                            if (teamSide.equals("away")) {
                                    team_key = awayTeamId;
                                }


                            String teamA = homeTeamName;
                            String teamB = awayTeamName;
                            // Tab 0 is labeled with the away team and tab 1 with the home team,
                            // matching the teamSide each position selects in the listener below.
                            tabLayout.getTabAt(0).setText(teamB);
                            tabLayout.getTabAt(1).setText(teamA);
                            // One listener only: this runs on every load, and each extra listener
                            // would start another reload per tab switch.
                            tabLayout.clearOnTabSelectedListeners();
                            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                @Override
                                public void onTabReselected(TabLayout.Tab tab) {

                                }

                                @Override
                                public void onTabSelected(TabLayout.Tab tab) {
                                    if (tabLayout.getSelectedTabPosition() == 0) {
                                        teamSide = "away";
                                        line1Layout.setVisibility(View.GONE);
                                        line2Layout.setVisibility(View.GONE);
                                        line3Layout.setVisibility(View.GONE);
                                        line4Layout.setVisibility(View.GONE);
                                        line5Layout.setVisibility(View.GONE);
                                        line6Layout.setVisibility(View.GONE);
                                        hidePlayers();
                                        lineupItems.clear();
                                        lineupItems = new ArrayList<>();
                                        homeLogo.setAlpha(0.3f);
                                        awayLogo.setAlpha(0.7f);
                                        new LineupLoadTask().execute(LineupFragment.this.result);
                                    } else
                                    if (tabLayout.getSelectedTabPosition() == 1) {
                                            teamSide = "home";
                                            line1Layout.setVisibility(View.GONE);
                                        line2Layout.setVisibility(View.GONE);
                                        line3Layout.setVisibility(View.GONE);
                                        line4Layout.setVisibility(View.GONE);
                                        line5Layout.setVisibility(View.GONE);
                                        line6Layout.setVisibility(View.GONE);
                                        hidePlayers();
                                        lineupItems.clear();
                                        lineupItems = new ArrayList<>();
                                            homeLogo.setAlpha(0.7f);
                                            awayLogo.setAlpha(0.3f);
                                            new LineupLoadTask().execute(LineupFragment.this.result);
                                        }
                                    }

                                @Override
                                public void onTabUnselected(TabLayout.Tab tab) {

                                }
                            });

                            if (teamSide.equals("home")) {
                                formation = matchItemObj.getJSONArray("Lineups").getJSONObject(0).getString("Formation");
                            } else if (teamSide.equals("away")) {
                                    formation = matchItemObj.getJSONArray("Lineups").getJSONObject(1).getString("Formation");

                             }

                            // Spaces are stripped before splitting, so "4 - 4 - 2" becomes "4-4-2"
                            // and splits into rows of 4, 4 and 2. Formation is read with
                            // getString, so a team entry without it throws JSONException and ends
                            // the load in the handler below.
                            if (formation.contains(" ")) {
                                formation = formation.replace(" ", "");

                            }

                            if (formation.contains("-")) {
                                formationLines = formation.split("-");
                                // One weight per formation row plus one for the goalkeeper row, so
                                // 4-4-2 gives a weight sum of 4.
                                linesLayout.setWeightSum(formationLines.length + 1);


                            } else {
                                position_zero = true;
                            }


                            if (!position_zero) {
                                pitchLayout.setVisibility(View.VISIBLE);
                                // Row i of the formation fills lineLayouts[i] from the ordered
                                // starters, and nextPlayerIndex carries the next starter across
                                // rows. For 4-2-3-1: row 0 takes starters 1 to 4 (next becomes 5),
                                // row 1 takes 5 and 6 (next 7), row 2 takes 7 to 9 (next 10) and
                                // row 3 takes 10. Any rows past index 4 only repeat the goalkeeper
                                // binding.
                                for (int i = 0; i < formationLines.length; i++) {

                                    // Starter 0 is the entry with FieldPosition 1 and fills the
                                    // single goalkeeper slot; it is bound again on every pass of
                                    // this loop.
                                    JSONObject gkObj = lineupStartersArray.getJSONObject(0);
                                    bindPlayer(line1Layout, line1Player1, lineLayouts, i, gkObj, line1Photo1, line1Name1, line1Number1);
                                    if (i == 0) {
                                        int line2players = Integer.parseInt(formationLines[0]);
                                        for (int j = 1; j < line2players + 1; j++) {
                                            JSONObject lineupLine2PlayerObj = lineupStartersArray.getJSONObject(j);
                                            bindPlayer(line2Layout, line2Players[j - 1], lineLayouts, i, lineupLine2PlayerObj, line2Photos[j - 1], line2Names[j - 1], line2Numbers[j - 1]);

                                        }
                                        nextPlayerIndex = line2players + 1;
                                    }
                                    else {
                                        if (i == 1) {
                                            int line3players = Integer.parseInt(formationLines[1]);
                                            for (int j = 0; j < line3players; j++) {
                                                // This path has exactly eleven starters, indexes 0
                                                // to 10. If the formation rows add up to more than
                                                // ten, this index runs past them and getJSONObject
                                                // throws JSONException, so the rest of the load,
                                                // including the list, adapter and logos, is skipped.
                                                JSONObject lineupLine3PlayerObj = lineupStartersArray.getJSONObject(nextPlayerIndex + j);
                                                bindPlayer(line3Layout, line3Players[j], lineLayouts, i, lineupLine3PlayerObj, line3Photos[j], line3Names[j], line3Numbers[j]);

                                            }
                                            nextPlayerIndex += line3players;
                                        }
                                        else {
                                            if (i == 2) {
                                                int line4players = Integer.parseInt(formationLines[2]);
                                                for (int j = 0; j < line4players; j++) {
                                                    JSONObject lineupLine4PlayerObj = lineupStartersArray.getJSONObject(nextPlayerIndex + j);
                                                    bindPlayer(line4Layout, line4Players[j], lineLayouts, i, lineupLine4PlayerObj, line4Photos[j], line4Names[j], line4Numbers[j]);

                                                }
                                                nextPlayerIndex += line4players;
                                            }
                                            else {
                                                if (i == 3) {
                                                    int line5players = Integer.parseInt(formationLines[3]);
                                                    for (int j = 0; j < line5players; j++) {
                                                        JSONObject lineupLine5PlayerObj = lineupStartersArray.getJSONObject(nextPlayerIndex + j);
                                                        bindPlayer(line5Layout, line5Players[j], lineLayouts, i, lineupLine5PlayerObj, line5Photos[j], line5Names[j], line5Numbers[j]);

                                                    }
                                                    nextPlayerIndex += line5players;
                                                }
                                                else {
                                                    if (i == 4) {
                                                        int line6players = Integer.parseInt(formationLines[4]);
                                                        for (int j = 0; j < line6players; j++) {
                                                            JSONObject lineupLine6PlayerObj = lineupStartersArray.getJSONObject(nextPlayerIndex + j);
                                                            bindPlayer(line6Layout, line6Players[j], lineLayouts, i, lineupLine6PlayerObj, line6Photos[j], line6Names[j], line6Numbers[j]);

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            } else {
                                // In list mode, every entry of Players except substitutes is
                                // listed under a "starting" header.
                                pitchLayout.setVisibility(View.GONE);

                                // The same Players array is read again, this time without the
                                // eleven-entry limit used for the pitch.
                                JSONArray playersArray = null;
                                JSONObject playerObj;
                                if (teamSide.equals("home")) {
                                    teamLineupObj = matchItemObj.getJSONArray("Lineups").getJSONObject(0);
                                    playersArray = teamLineupObj.getJSONArray("Players");
                                } else if (teamSide.equals("away")) {
                                    teamLineupObj = matchItemObj.getJSONArray("Lineups").getJSONObject(1);
                                    playersArray = teamLineupObj.getJSONArray("Players");
                                }

                                if (playersArray != null && playersArray.length() > 0) {
                                    for (int i = 0; i < playersArray.length(); i++) {
                                        playerObj = playersArray.getJSONObject(i);

                                        if (playerObj != null) {
                                            // The "starting" header is added on reaching index 0,
                                            // before that entry's Status check, so the header
                                            // appears even when the first entry is a substitute.
                                            if (i == 0) {
                                                Player topItem = new Player();

                                                topItem.setName("");
                                                topItem.setJerseyNumber("");
                                                topItem.setType("starting");
                                                lineupItems.add(topItem);
                                                lineupBuilder.setPlayers(lineupItems);
                                            }
                                            // Status "2" marks entries that appear later in the
                                            // substitute section. optString returns "" when the
                                            // key is missing, so entries without a Status are
                                            // listed as starters.
                                            if (playerObj.optString("Status").equals("2")) {
                                                continue;
                                            }
                                            Player listItem = new Player();
                                            String playerName, playerKey;

                                            playerName = playerObj.getString("PlayerName");
                                            playerKey = playerObj.getString("AthleteID");
                                            String jerseynumber = playerObj.getString("JerseyNum");
                                            listItem.setImageUrl(imageBaseUrl + playerKey);
                                            listItem.setName(playerName);
                                            listItem.setJerseyNumber(jerseynumber);
                                            listItem.setPlayerKey(playerKey);
                                            listItem.setType("");
                                            lineupItems.add(listItem);
                                            // setPlayers is called after every add with the same
                                            // lineupItems list. The adapter reads the players back
                                            // through getPlayers() only once, after all sections
                                            // are added.
                                            lineupBuilder.setPlayers(lineupItems);
                                        }
                                    }
                                }
                            }
                            // Only the first entry of the team's Staff Players array is used, and
                            // it becomes a single item of type "coach" with no header before it.
                            // In pitch mode nothing has been added yet, so the list begins with
                            // this item.
                            if (matchItemObj.has("Staff")) {
                                JSONArray coachesArray = null;
                                JSONObject coachObj;
                                if (teamSide.equals("home")) {
                                    teamLineupObj = matchItemObj.getJSONArray("Staff").getJSONObject(0);
                                    coachesArray = teamLineupObj.getJSONArray("Players");
                                } else if (teamSide.equals("away")) {
                                    teamLineupObj = matchItemObj.getJSONArray("Staff").getJSONObject(1);
                                    coachesArray = teamLineupObj.getJSONArray("Players");
                                }
                                if (coachesArray != null && coachesArray.length() > 0) {
                                    coachObj = coachesArray.getJSONObject(0);
                                    if (coachObj != null) {
                                        Player coachItem = new Player();
                                        String coachName, coachKey;
                                        coachName = coachObj.getString("PlayerName");
                                        coachKey = coachObj.getString("AthleteID");
                                        String jerseynumber = coachObj.getString("JerseyNum");
                                        coachItem.setImageUrl(imageBaseUrl + coachKey);
                                        coachItem.setName(coachName);
                                        coachItem.setJerseyNumber(jerseynumber);
                                        coachItem.setPlayerKey(coachKey);
                                        coachItem.setType("coach");
                                        lineupItems.add(coachItem);
                                        lineupBuilder.setPlayers(lineupItems);
                                    }
                                }
                            }
                            if (matchItemObj.has("Lineups")) {
                                JSONArray lineupSubsPlayers = null;
                                JSONObject lineupSubsPlayer;
                                if (teamSide.equals("home")) {
                                    teamLineupObj = matchItemObj.getJSONArray("Lineups").getJSONObject(0);
                                    lineupSubsPlayers = teamLineupObj.getJSONArray("Players");
                                } else if (teamSide.equals("away")) {
                                    teamLineupObj = matchItemObj.getJSONArray("Lineups").getJSONObject(1);
                                    lineupSubsPlayers = teamLineupObj.getJSONArray("Players");
                                }
                                if (lineupSubsPlayers != null && lineupSubsPlayers.length() > 0) {
                                    for (int i = 0; i < lineupSubsPlayers.length(); i++) {
                                        lineupSubsPlayer = lineupSubsPlayers.getJSONObject(i);

                                        if (lineupSubsPlayer != null) {
                                            // The "sub" header is added before any Status is
                                            // checked, so it appears even when no entry has Status
                                            // "2".
                                            if (i == 0) {
                                                Player topItem = new Player();
                                                topItem.setName("");
                                                topItem.setJerseyNumber("");
                                                topItem.setType("sub");
                                                lineupItems.add(topItem);
                                                lineupBuilder.setPlayers(lineupItems);
                                            }
                                            // Here getString throws JSONException when an entry
                                            // has no Status, unlike the starter list's optString.
                                            // That ends the load in the handler below, before the
                                            // missing-player section, the adapter and the logos.
                                            if (lineupSubsPlayer.getString("Status").equals("2")) {
                                                Player lineupSubsItem = new Player();
                                                String lineupSubsName, lineupSubsKey;

                                                lineupSubsName = lineupSubsPlayer.getString("PlayerName");
                                                lineupSubsKey = lineupSubsPlayer.getString("AthleteID");
                                                String jerseynumber = lineupSubsPlayer.getString("JerseyNum");
                                                lineupSubsItem.setImageUrl(imageBaseUrl + lineupSubsKey);
                                                lineupSubsItem.setName(lineupSubsName);
                                                lineupSubsItem.setJerseyNumber(jerseynumber);
                                                lineupSubsItem.setPlayerKey(lineupSubsKey);
                                                lineupSubsItem.setType("");
                                                lineupItems.add(lineupSubsItem);
                                                lineupBuilder.setPlayers(lineupItems);
                                            }
                                        }
                                    }
                                }
                            }
                            if (matchItemObj.has("MissingPlayers")) {

                                JSONArray lineupMissingPlayers = null;
                                JSONObject lineupMissingPlayerObj;

                                if (teamSide.equals("home")) {
                                    teamLineupObj = matchItemObj.getJSONArray("MissingPlayers").getJSONObject(0);
                                    lineupMissingPlayers = teamLineupObj.getJSONArray("Players");
                                } else if (teamSide.equals("away")) {
                                    teamLineupObj = matchItemObj.getJSONArray("MissingPlayers").getJSONObject(1);
                                    lineupMissingPlayers = teamLineupObj.getJSONArray("Players");
                                }
                                if (lineupMissingPlayers != null && lineupMissingPlayers.length() > 0) {
                                    for (int i = 0; i < lineupMissingPlayers.length(); i++) {
                                        lineupMissingPlayerObj = lineupMissingPlayers.getJSONObject(i);

                                        if (lineupMissingPlayerObj != null) {
                                            // Every entry of the team's MissingPlayers list is
                                            // added after a "missing" header item, with no Status
                                            // filter.
                                            if (i == 0) {
                                                Player topItem = new Player();
                                                topItem.setName("");
                                                topItem.setJerseyNumber("");
                                                topItem.setType("missing");
                                                lineupItems.add(topItem);
                                                lineupBuilder.setPlayers(lineupItems);
                                            }
                                            Player lineupMissingItem = new Player();
                                            String lineupMissingName, lineupMissingKey;

                                            lineupMissingName = lineupMissingPlayerObj.getString("PlayerName");
                                            lineupMissingKey = lineupMissingPlayerObj.getString("AthleteID");
                                            String jerseynumber = lineupMissingPlayerObj.getString("JerseyNum");
                                            lineupMissingItem.setImageUrl(imageBaseUrl + lineupMissingKey);
                                            lineupMissingItem.setName(lineupMissingName);
                                            lineupMissingItem.setJerseyNumber(jerseynumber);
                                            lineupMissingItem.setPlayerKey(lineupMissingKey);
                                            lineupMissingItem.setType("");
                                            lineupItems.add(lineupMissingItem);
                                            lineupBuilder.setPlayers(lineupItems);
                                        }
                                    }
                                }
                            }

                            // The adapter is only set while the fragment is attached to an
                            // activity. Each load creates a new LineupAdapter that replaces the
                            // previous one.
                            if(getActivity() != null) {
                                LineupAdapter adapter = new LineupAdapter(getActivity(), lineupBuilder.getPlayers());
                                adapter.notifyDataSetChanged();
                                lineupList.setAdapter(adapter);

                            }

                            // An empty logo URL loads the bundled team_logo drawable instead. For
                            // remote URLs, the same drawable covers both loading and errors.
                            if ((!homeLogoUrl.isEmpty())) {
                                Picasso.get().load(homeLogoUrl)
                                        .placeholder(R.drawable.team_logo)
                                        .error(R.drawable.team_logo)
                                        .into(homeLogo);
                            } else {
                                Picasso.get().load(R.drawable.team_logo)
                                        .placeholder(R.drawable.team_logo)
                                        .error(R.drawable.team_logo)
                                        .into(homeLogo);
                            }
                            if ((!awayLogoUrl.isEmpty())) {
                                Picasso.get().load(awayLogoUrl)
                                        .placeholder(R.drawable.team_logo)
                                        .error(R.drawable.team_logo)
                                        .into(awayLogo);
                            } else {
                                Picasso.get().load(R.drawable.team_logo)
                                        .placeholder(R.drawable.team_logo)
                                        .error(R.drawable.team_logo)
                                        .into(awayLogo);
                            }
                        }
                        else {
                            // Without a Lineups key, the no-data text replaces the list area. As
                            // with an empty Players array, the tab labels and listener are not set
                            // on this path.
                            noDataView.setVisibility(View.VISIBLE);
                            lineupScroll.setVisibility(View.GONE);
                        }

                } catch (JSONException e) {
                    // A JSON error stops the load where it occurred. Views already changed stay as
                    // they are, and a list built so far is not handed to an adapter.
                    e.printStackTrace();
                }
            }

        }
    }

}
