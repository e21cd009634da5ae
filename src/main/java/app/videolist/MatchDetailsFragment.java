/*
 * Shows a match's event timeline in a RecyclerView by parsing a JSON string that the hosting
 * S_DetailsActivity supplies in its extras under "result". onViewCreated starts LoadEventsTask
 * once. That task turns entries of the "Events" array and lineup substitutions into MatchEvent
 * objects, sorts them by minute, reverses them to newest first and binds a new MatchEventsAdapter.
 * When the extras' "isTimer" flag is true, a Timer posts to a main-thread Handler every minute;
 * each post resets the shared events list and MatchStore and runs RefreshEventsTask, which parses
 * the same way but feeds the existing adapter. onDestroy drops pending posts and cancels the
 * timer.
 */
package app.videolist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_DetailsActivity;

import app.adapters.MatchEventsAdapter;
import models.MatchEvent;
import app.model.MatchStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both tasks write into the same events field and MatchStore, so a refresh only yields a clean
 * list because the timer callback replaces those objects just before starting it.
 */
public class MatchDetailsFragment extends Fragment {
    RecyclerView recyclerView;
    ProgressBar progressBar1;
    /**
     * events is the working list the tasks append into; it is never cleared, only replaced with a
     * new list before each refresh.
     */
    ArrayList<MatchEvent> events, pendingEvents;
    TextView no_data;
    /**
     * Starts true but is overwritten from the "isTimer" extra in onViewCreated and again on each
     * timer tick; once it is false, later ticks do nothing.
     */
    boolean timerEnabled = true;
    MatchEventsAdapter adapter;
    /**
     * Holds the finished, reversed list; the adapter gets its list from here through getEvents.
     */
    private MatchStore matchEvents;

    /**
     * Both stay null when timerEnabled is false, in which case the calls on them in onDestroy
     * throw and are caught there.
     */
    Handler handler;
    Timer timer;

    /**
     * Parses the match JSON for the first load and binds a fresh adapter. The background step only
     * hands its argument back, so all parsing and list building happen in onPostExecute on the
     * main thread.
     */
    private class LoadEventsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // The literal text "null" is treated like a missing response, as are null and empty
            // strings; all three only show the no_data view.
            if (res != null && !res.isEmpty() && !res.equals("null")) {
                no_data.setVisibility(View.GONE);
                try {
                    // Only the first entry of the "Games" array is read; an empty array or a
                    // missing key throws JSONException and ends in the catch below, which shows
                    // no_data.
                    JSONObject json = new JSONObject(res).getJSONArray("Games").getJSONObject(0);
                    if (!json.has("Events")) {
                        no_data.setVisibility(View.VISIBLE);
                        return;
                    }
                    JSONArray Events = json.getJSONArray("Events");
                    for (int i = 0; i < Events.length(); i++) {
                        MatchEvent event = new MatchEvent();
                        JSONObject object = Events.getJSONObject(i);
                        // Comp "1" maps to team "a" and "2" to team "b"; any other value leaves
                        // the team unset.
                        if (object.getString("Comp").equals("1"))
                            event.setTeam("a");
                        else if (object.getString("Comp").equals("2")) {
                            event.setTeam("b");
                        }
                        // Minutes arrive as text such as "45.0"; removing ".0" gives "45", and
                        // with AddedTime "3" the result is "45+3". The comparator below depends on
                        // this "+" form.
                        if (object.getString("AddedTime").equals("0"))
                            event.setTime(object.getString("GT").replace(".0", ""));
                        else
                            event.setTime(object.getString("GT").replace(".0", "") + "+" + object.getString("AddedTime"));
                        // When extra players are listed, only the first is kept, and both names
                        // travel in the one player field separated by "#", for example "A#B".
                        if (object.has("ExtraPlayers")) {
                            String playerInBoldText = object.getJSONArray("ExtraPlayers").getString(0);
                            event.setPlayer(object.getString("Player") + "#" + playerInBoldText);
                        } else {
                            event.setPlayer(object.getString("Player"));
                        }
                        // Type "0" is split by SType into three goal kinds, while the other known
                        // types map to one event type each; an unmatched Type gets "no_action"
                        // with its raw code written into the player field.
                        if (object.getString("Type").equals("0")) {
                            if (object.getString("SType").equals("2"))//penalty goal
                                event.setType("goals_pen");
                            else if (object.getString("SType").equals("0"))//regular goal
                                event.setType("goal");
                            else if (object.getString("SType").equals("1"))//own goal
                                event.setType("goals_og");
                            else
                                event.setPlayer("goal_Stype=" + object.getString("SType"));
                        }
                        else if (object.getString("Type").equals("1"))//Yellow Card
                            event.setType("card_yellow");
                        else if (object.getString("Type").equals("2"))//Red Card
                            event.setType("card_red");
                        else if (object.getString("Type").equals("3"))//missed penalty
                            event.setType("missed_pgoal");
                        else if (object.getString("Type").equals("4"))//disallowed goal
                            event.setType("no_goal");
                        else if (object.getString("Type").equals("5"))//post
                            event.setType("goal_post");
                        else {
                            event.setType("no_action");
                            event.setPlayer("no Type =" + object.getString("Type"));
                        }
                        // A single "start" marker at minute "0" is added just before the first
                        // parsed event, so it exists only when Events is non-empty. After sorting
                        // and reversal it ends up at the bottom of the list.
                        if (i == 0) {
                            MatchEvent start_event = new MatchEvent();
                            start_event.setType("start");
                            start_event.setTime("0");
                            events.add(start_event);
                        }
                        events.add(event);
                    }

                    // Substitutions come from the lineups rather than the Events array: entry 0 of
                    // "Lineups" is used as team "a" and entry 1 as team "b", matching Comp "1" and
                    // "2" above.
                    if (json.has("Lineups")) {
                        HashMap<Integer, String> h_players = new HashMap();
                        HashMap<Integer, String> a_players = new HashMap();
                        JSONArray h_players_array = json.getJSONArray("Lineups").getJSONObject(0).getJSONArray("Players");
                        JSONArray a_players_array = json.getJSONArray("Lineups").getJSONObject(1).getJSONArray("Players");

                        //first loop to get all substitute in comp
                        for (int j = 0; j < h_players_array.length(); j++) {
                            JSONObject player = h_players_array.getJSONObject(j);
                            if (player.has("SubstitutedPlayer")) {
                                int jerseynum = player.getInt("JerseyNum");
                                String PlayerName = player.getString("PlayerName");
                                // Keys are jersey numbers, so a later player with the same number
                                // overwrites the earlier name.
                                h_players.put(jerseynum, PlayerName);
                            }
                        }
                        for (int j = 0; j < a_players_array.length(); j++) {
                            JSONObject player = a_players_array.getJSONObject(j);
                            if (player.has("SubstitutedPlayer")) {
                                int jerseynum = player.getInt("JerseyNum");
                                String PlayerName = player.getString("PlayerName");
                                a_players.put(jerseynum, PlayerName);
                            }
                        }

                        // Second pass: each player with SubstituteType "1" becomes a "sub" event.
                        // Its other name is looked up by the SubstitutedPlayer number in the map
                        // built above; if that number is not a key there, HashMap.get returns null
                        // and the event carries a null name.
                        for (int j = 0; j < h_players_array.length(); j++) {
                            JSONObject player = h_players_array.getJSONObject(j);
                            if (player.has("SubstitutedPlayer")) {
                                if (player.getString("SubstituteType").equals("1")) {
                                    MatchEvent event = new MatchEvent();
                                    event.setType("sub");
                                    event.setPlayer(player.getString("PlayerName"));
                                    event.setTeam("a");
                                    String time;
                                    if (player.has("SubstituteAddedTime")) {
                                        // Added time gets the same "+" form as event times, for
                                        // example SubstituteTime "90.0" with SubstituteAddedTime
                                        // "2.0" gives "90+2".
                                        String addTime = player.getString("SubstituteAddedTime").replace(".0", "");
                                        time = player.getString("SubstituteTime").replace(".0", "") + "+" + addTime;
                                    } else
                                        time = player.getString("SubstituteTime").replace(".0", "");
                                    event.setTime(time);
                                    event.setSubstitutedPlayer(h_players.get(player.getInt("SubstitutedPlayer")));
                                    events.add(event);
                                }
                            }
                        }

                        // Same as the home pass, using the away map and team "b".
                        for (int j = 0; j < a_players_array.length(); j++) {
                            JSONObject player = a_players_array.getJSONObject(j);
                            if (player.has("SubstitutedPlayer")) {
                                if (player.getString("SubstituteType").equals("1")) {
                                    MatchEvent event = new MatchEvent();
                                    event.setType("sub");
                                    event.setPlayer(player.getString("PlayerName"));
                                    event.setTeam("b");
                                    String time;
                                    if (player.has("SubstituteAddedTime")) {
                                        String addTime = player.getString("SubstituteAddedTime").replace(".0", "");
                                        time = player.getString("SubstituteTime").replace(".0", "") + "+" + addTime;
                                    } else
                                        time = player.getString("SubstituteTime").replace(".0", "");
                                    event.setTime(time);
                                    event.setSubstitutedPlayer(a_players.get(player.getInt("SubstitutedPlayer")));
                                    events.add(event);
                                }
                            }
                        }

                    }
                    // The comparator turns "+" into a decimal point so added time sorts after its
                    // base minute: "45+2" parses as 45.2, above "45" at 45.0 and below "46". Every
                    // event in the list has a time by now, since parsed events, the start marker
                    // and substitutions all set one.
                    Collections.sort(events, new Comparator<MatchEvent>() {
                        @Override
                        public int compare(MatchEvent o1, MatchEvent o2) {

                            String time1 = o1.getTime().replace("+", ".");

                            String time2 = o2.getTime().replace("+", ".");

                            Float date1, date2;

                            date1 = Float.parseFloat(time1);
                            date2 = Float.parseFloat(time2);

                            return Float.compare(date1, date2);
                        }
                    });

                    // A "finished" marker is appended only for these three STID values, and only
                    // after sorting, so the comparator never sees it. The reversal then makes it
                    // the first item.
                    if (json.getString("STID").equals("3") ||
                            json.getString("STID").equals("154") ||
                            json.getString("STID").equals("155")) {
                        MatchEvent event = new MatchEvent();
                        event.setType("finished");
                        events.add(event);
                    }
                    // Reversal gives newest-first order, with "finished" on top when present and
                    // "start" at the bottom.
                    Collections.reverse(events);

                    // The store is written only after all parsing succeeded, so a JSONException
                    // leaves the store and adapter as they were.
                    matchEvents.setEvents(events);


                    // The adapter is created only when getActivity() is non-null. Otherwise events are
                    // stored but nothing is bound.
                    if (getActivity() != null) {
                        // Later refreshes reuse this adapter through updateItems instead of
                        // creating another one.
                        adapter = new MatchEventsAdapter(getActivity(), matchEvents.getEvents());
                        recyclerView.setAdapter(adapter);
                    }


                } catch (final JSONException e) {
                    // Any parse failure shows no_data, even though the first check above hid it.
                    e.printStackTrace();
                    no_data.setVisibility(View.VISIBLE);
                }
            } else {
                no_data.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Repeats LoadEventsTask's parsing for the timed refresh and differs only at the end, where it
     * hands the new list to the existing adapter. It expects events and matchEvents to have just
     * been replaced with new objects; otherwise it would append onto the previous result.
     */
    private class RefreshEventsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (res != null && !res.isEmpty() && !res.equals("null")) {
                no_data.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(res).getJSONArray("Games").getJSONObject(0);
                    if (!json.has("Events")) {
                        no_data.setVisibility(View.VISIBLE);
                        return;
                    }
                    JSONArray Events = json.getJSONArray("Events");
                    for (int i = 0; i < Events.length(); i++) {
                        MatchEvent event = new MatchEvent();
                        JSONObject object = Events.getJSONObject(i);
                        if (object.getString("Comp").equals("1"))
                            event.setTeam("a");
                        else if (object.getString("Comp").equals("2")) {
                            event.setTeam("b");
                        }
                        if (object.getString("AddedTime").equals("0"))
                            event.setTime(object.getString("GT").replace(".0", ""));
                        else
                            event.setTime(object.getString("GT").replace(".0", "") + "+" + object.getString("AddedTime"));
                        if (object.has("ExtraPlayers")) {
                            String playerInBoldText = object.getJSONArray("ExtraPlayers").getString(0);
                            event.setPlayer(object.getString("Player") + "#" + playerInBoldText);
                        } else {
                            event.setPlayer(object.getString("Player"));
                        }
                        if (object.getString("Type").equals("0")) {
                            if (object.getString("SType").equals("2"))//penalty goal
                                event.setType("goals_pen");
                            else if (object.getString("SType").equals("0"))//regular goal
                                event.setType("goal");
                            else if (object.getString("SType").equals("1"))//own goal
                                event.setType("goals_og");
                            else
                                event.setPlayer("goal_Stype=" + object.getString("SType"));
                        }
                        else if (object.getString("Type").equals("1"))//Yellow Card
                            event.setType("card_yellow");
                        else if (object.getString("Type").equals("2"))//Red Card
                            event.setType("card_red");
                        else if (object.getString("Type").equals("3"))//missed penalty
                            event.setType("missed_pgoal");
                        else if (object.getString("Type").equals("4"))//disallowed goal
                            event.setType("no_goal");
                        else if (object.getString("Type").equals("5"))//post
                            event.setType("goal_post");
                        else {
                            event.setType("no_action");
                            event.setPlayer("no Type =" + object.getString("Type"));
                        }
                        // As in the first load, the start marker depends on Events being
                        // non-empty.
                        if (i == 0) {
                            MatchEvent start_event = new MatchEvent();
                            start_event.setType("start");
                            start_event.setTime("0");
                            events.add(start_event);
                        }
                        events.add(event);
                    }

                    if (json.has("Lineups")) {
                        HashMap<Integer, String> h_players = new HashMap();
                        HashMap<Integer, String> a_players = new HashMap();
                        JSONArray h_players_array = json.getJSONArray("Lineups").getJSONObject(0).getJSONArray("Players");
                        JSONArray a_players_array = json.getJSONArray("Lineups").getJSONObject(1).getJSONArray("Players");

                        //first loop to get all substitute in comp
                        for (int j = 0; j < h_players_array.length(); j++) {
                            JSONObject player = h_players_array.getJSONObject(j);
                            if (player.has("SubstitutedPlayer")) {
                                int jerseynum = player.getInt("JerseyNum");
                                String PlayerName = player.getString("PlayerName");
                                h_players.put(jerseynum, PlayerName);
                            }
                        }
                        for (int j = 0; j < a_players_array.length(); j++) {
                            JSONObject player = a_players_array.getJSONObject(j);
                            if (player.has("SubstitutedPlayer")) {
                                int jerseynum = player.getInt("JerseyNum");
                                String PlayerName = player.getString("PlayerName");
                                a_players.put(jerseynum, PlayerName);
                            }
                        }

                        for (int j = 0; j < h_players_array.length(); j++) {
                            JSONObject player = h_players_array.getJSONObject(j);
                            if (player.has("SubstitutedPlayer")) {
                                if (player.getString("SubstituteType").equals("1")) {
                                    MatchEvent event = new MatchEvent();
                                    event.setType("sub");
                                    event.setPlayer(player.getString("PlayerName"));
                                    event.setTeam("a");
                                    String time;
                                    if (player.has("SubstituteAddedTime")) {
                                        String addTime = player.getString("SubstituteAddedTime").replace(".0", "");
                                        time = player.getString("SubstituteTime").replace(".0", "") + "+" + addTime;
                                    } else
                                        time = player.getString("SubstituteTime").replace(".0", "");
                                    event.setTime(time);
                                    event.setSubstitutedPlayer(h_players.get(player.getInt("SubstitutedPlayer")));
                                    events.add(event);
                                }
                            }
                        }

                        for (int j = 0; j < a_players_array.length(); j++) {
                            JSONObject player = a_players_array.getJSONObject(j);
                            if (player.has("SubstitutedPlayer")) {
                                if (player.getString("SubstituteType").equals("1")) {
                                    MatchEvent event = new MatchEvent();
                                    event.setType("sub");
                                    event.setPlayer(player.getString("PlayerName"));
                                    event.setTeam("b");
                                    String time;
                                    if (player.has("SubstituteAddedTime")) {
                                        String addTime = player.getString("SubstituteAddedTime").replace(".0", "");
                                        time = player.getString("SubstituteTime").replace(".0", "") + "+" + addTime;
                                    } else
                                        time = player.getString("SubstituteTime").replace(".0", "");
                                    event.setTime(time);
                                    event.setSubstitutedPlayer(a_players.get(player.getInt("SubstitutedPlayer")));
                                    events.add(event);
                                }
                            }
                        }

                    }
                    Collections.sort(events, new Comparator<MatchEvent>() {
                        @Override
                        public int compare(MatchEvent o1, MatchEvent o2) {

                            String time1 = o1.getTime().replace("+", ".");

                            String time2 = o2.getTime().replace("+", ".");

                            Float date1, date2;

                            date1 = Float.parseFloat(time1);
                            date2 = Float.parseFloat(time2);

                            return Float.compare(date1, date2);
                        }
                    });
                    // Same STID check as the first load, again placed after sorting so the marker
                    // stays out of the comparator.
                    if (json.getString("STID").equals("3") ||
                            json.getString("STID").equals("154") ||
                            json.getString("STID").equals("155")) {
                        MatchEvent event = new MatchEvent();
                        event.setType("finished");
                        events.add(event);
                    }
                    Collections.reverse(events);

                    matchEvents.setEvents(events);


                    // If the first load never created an adapter, for example because
                    // getActivity() returned null then, refreshed data reaches the store but is
                    // never shown.
                    if (adapter != null) {
                        adapter.updateItems(matchEvents.getEvents());
                    }


                } catch (final JSONException e) {
                    e.printStackTrace();
                    no_data.setVisibility(View.VISIBLE);
                }
            } else {
                no_data.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Views are looked up here rather than in onCreateView, which only inflates the layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The result of getActivity() must be an S_DetailsActivity or this cast throws. Despite its name,
        // gid is handed straight to the task and parsed as the JSON response.
        Bundle bundle = ((S_DetailsActivity) getActivity()).buildExtras();
        String gid = bundle.getString("result");
        // This flag decides below whether periodic refresh is scheduled at all.
        timerEnabled = bundle.getBoolean("isTimer");
        no_data = (TextView) view.findViewById(R.id.no_data);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The lists and store must exist before the task runs, since its onPostExecute appends
        // into events and writes matchEvents.
        events = new ArrayList<MatchEvent>();
        pendingEvents = new ArrayList<MatchEvent>();
        matchEvents = new MatchStore();
        LoadEventsTask task = new LoadEventsTask();
        task.execute(gid);
        // Any timer and queued posts from an earlier view of this same fragment instance are
        // stopped first, so a recreated view does not run two refresh loops.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (timerEnabled) {
            // The Handler binds to the Looper of the current thread, the main one here, so
            // runnables posted from the Timer's background thread run on the UI thread.
            handler = new Handler();
            timer = new Timer();
            TimerTask doAsyncTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's own thread; posting moves the refresh
                    // to the main thread, where AsyncTask.execute and the view updates must
                    // happen.
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                if (timerEnabled) {
                                    // The extras are read again on each tick, so "isTimer" turning
                                    // false stops refreshing while the timer keeps firing. If
                                    // getActivity() is null after detach, this call throws and the
                                    // empty catch swallows it, skipping that tick.
                                    Bundle bundle = ((S_DetailsActivity) getActivity()).buildExtras();
                                    String gid = bundle.getString("result");
                                    timerEnabled = bundle.getBoolean("isTimer");
                                    if (timerEnabled) {
                                        // Replacing these objects gives RefreshEventsTask an empty
                                        // list to fill and a new store for its result.
                                        events = new ArrayList<MatchEvent>();
                                        pendingEvents = new ArrayList<MatchEvent>();
                                        matchEvents = new MatchStore();
                                        RefreshEventsTask task = new RefreshEventsTask();
                                        task.execute(gid);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            };
            // The first refresh runs after 60,000 ms, then every 60,000 ms.
            timer.schedule(doAsyncTask, 1000 * 60, 1000 * 60); //execute in every 1min
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment manager adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.layout_list, container, false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the handler first drops refreshes that are already posted, and cancelling the
        // timer stops new ticks. When timerEnabled was false both fields are null, so the first
        // call throws and the empty catch absorbs it.
        try {
            handler.removeCallbacksAndMessages(null);
            timer.cancel();
        } catch (Exception e) {
        }
    }
}
