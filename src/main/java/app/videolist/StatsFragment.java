/*
 * Shows a match's statistics in a RecyclerView, taking the JSON text from the "result" extra that
 * the hosting S_DetailsActivity builds, and can reload it every minute. onViewCreated runs
 * StatsTask once. When "isTimer" is true, it also schedules a Timer whose task posts back to a
 * Handler, so each reload runs on the thread that created the views. Each reload reads the extras
 * again and stops once "isTimer" is false. StatsTask turns Games[0].Statistics into StatItem rows,
 * and onDestroy cancels the timer and any pending posts.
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

import app.adapters.StatisticsAdapter;
import app.model.MatchStore;
import app.models.StatItem;
import app.util.ArabicText;

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_DetailsActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsFragment extends Fragment {

    RecyclerView recyclerView;
    ArrayList<StatItem> statItems;
    Handler handler;
    Timer timer;
    /**
     * Holds the parsed list only to hand it to the adapter; it is replaced on each successful
     * parse.
     */
    private MatchStore statsHolder;
    /**
     * Decides whether the minute reload runs; it is set from the "isTimer" extra in onViewCreated
     * and again on each timed run.
     */
    boolean autoRefresh = true;
    TextView noDataText;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be S_DetailsActivity; its buildExtras() supplies both the data and the
        // reload flag.
        Bundle extras = ((S_DetailsActivity) getActivity()).buildExtras();

        String url = extras.getString("result");
        autoRefresh = extras.getBoolean("isTimer");

        noDataText = view.findViewById(R.id.no_data);
        recyclerView = view.findViewById(R.id.list);

        ProgressBar progressBar = view.findViewById(R.id.progressBar1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        statItems = new ArrayList<>();
        new StatsTask().execute(url);
        // Any timer or pending posts left from an earlier call are stopped before new ones are set
        // up, so recreating the views does not leave two reload loops running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (autoRefresh) {
            handler = new Handler();
            timer = new Timer();
            // Reload the statistics every minute while the activity still asks for it
            TimerTask doAsynchronousTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's own thread. Posting to the Handler
                    // created in onViewCreated moves the reload onto that thread, so StatsTask can
                    // be started and the views touched.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (autoRefresh) {
                                    // getActivity() is null once the fragment is detached; the
                                    // resulting exception is caught below and that run is skipped.
                                    Bundle bundle = ((S_DetailsActivity) getActivity()).buildExtras();

                                    String url = bundle.getString("result");
                                    autoRefresh = bundle.getBoolean("isTimer");
                                    if (autoRefresh) {
                                        // A new list for each reload keeps each parse from
                                        // appending to the previous rows.
                                        statItems = new ArrayList<>();
                                        new StatsTask().execute(url);
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                    });
                }
            };
            // The first run comes after 60000 ms, then one every 60000 ms.
            timer.schedule(doAsynchronousTask, 60000, 60000);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The handler and timer are null when the reload was never enabled; the catch covers
            // that case.
            handler.removeCallbacksAndMessages(null);
            timer.cancel();
        } catch (Exception ex) {
        }
    }


    private class StatsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // The "result" extra is passed back unchanged, so onPostExecute parses that string
            // itself as JSON rather than fetching anything.
            return strings[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null, empty or literal "null" string leaves the no-data text as it was and shows
            // nothing.
            if (s != null && !s.isEmpty() && !s.equals("null")) {
                noDataText.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(s);
                    JSONArray array = object.getJSONArray("Games");
                    // Only the first entry of "Games" is read. Example: {"Type": ..., "Vals":
                    // ["5","3"]} becomes a row with first value "5" and second value "3".
                    JSONObject statsObject = array.getJSONObject(0);
                    if (statsObject.has("Statistics")) {
                        JSONArray statsArray = statsObject.getJSONArray("Statistics");
                        statsHolder = new MatchStore();
                        for (int i = 0; i < statsArray.length(); i++) {
                            JSONObject jsonObject = statsArray.getJSONObject(i);
                            StatItem statItem = new StatItem();
                            statItem.setType(ArabicText.translateEventType(jsonObject.getString("Type")));
                            statItem.setFirstValue(jsonObject.getJSONArray("Vals").getString(0));
                            statItem.setSecondValue(jsonObject.getJSONArray("Vals").getString(1));
                            statItems.add(statItem);
                            // The same list is set on the holder after every row, so after the
                            // loop it holds all rows.
                            statsHolder.setStatItems(statItems);
                        }
                        if (getActivity() != null) {
                            StatisticsAdapter adapter = new StatisticsAdapter(getActivity(), statsHolder.getStatItems());
                            recyclerView.setAdapter(adapter);
                        }
                    } else {
                        // A game without "Statistics" shows the no-data text.
                        noDataText.setVisibility(View.VISIBLE);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }


    }
}
