/*
 * Shows a team's players: onCreateView inflates the layout, then onViewCreated takes the team ID
 * from the hosting S_TeamActivity, binds the views and starts PlayersLoadTask with the players
 * endpoint plus that ID. The task hides the content while loading and fetches the text in the
 * background through AppLauncher.loadWithMirrorFallback. Back on the UI thread it translates
 * position names, parses the JSON into Player objects held in a MatchStore, and hands them to a
 * TeamPlayersAdapter. An empty, 404-shaped or unparsable response ends with the no-data view shown
 * and the top card hidden.
 */
package app.videolist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.TeamPlayersAdapter;
import app.model.MatchStore;
import models.Player;

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_TeamActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamPlayersFragment extends Fragment {
    String apiBaseUrl, photoBaseUrl, teamId;
    ProgressBar progressBar;
    ArrayList<Player> players;
    RecyclerView playersList;
    private MatchStore playerCollection;
    TextView noDataView;
    /**
     * -1 means no saved scroll position; only values of 0 or more cause a scroll when the adapter
     * is set.
     */
    int savedScrollPosition = -1;
    CardView topLayout;


    // Replaces the English position group names with their Arabic labels.
    String translatePositions(String s) {
        // The replacement runs over the whole response text before parsing, so a group name inside
        // any other value, such as a player name, is replaced too; a null input throws inside the
        // try and comes back as null.
        try {
            s = s.replace("Goalkeepers", "حارس");
            s = s.replace("Defenders", "دفاع");
            s = s.replace("Midfielders", "وسط");
            s = s.replace("Forwards", "مهاجم");
        } catch (Exception e) {
        }
        return s;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getActivity() must be an S_TeamActivity here; any other host, or a detached fragment,
        // makes this line throw.
        Bundle bundle = ((S_TeamActivity) getActivity()).buildArguments();
        teamId = bundle.getString("teamId");
        apiBaseUrl = app.util.AppConfig.teamPlayer;
        photoBaseUrl = app.util.AppConfig.PLAYER_IMAGE_URL;
        playersList = (RecyclerView) view.findViewById(R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        topLayout = (CardView) view.findViewById(R.id.top_layout);
        noDataView = (TextView) view.findViewById(R.id.no_data);

        playersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fresh list is created each time the view is created, and the task appends to it rather
        // than replacing it.
        players = new ArrayList<>();
        // The team ID is appended with no separator, so the base URL must already end where the ID
        // belongs; for example ID "85" gives apiBaseUrl + "85".
        new PlayersLoadTask().execute(apiBaseUrl + teamId);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.team_players, container, false);
    }

    private class PlayersLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the spinner is visible while loading; the list, the no-data text and the top
            // card stay hidden until onPostExecute picks one outcome.
            progressBar.setVisibility(View.VISIBLE);
            playersList.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);

        }

        @Override
        protected String doInBackground(String... strings) {
            // Only the first URL argument is used.
            return app.util.AppLauncher.loadWithMirrorFallback(strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null, empty or literal "null" result shows the no-data view.
            if (result != null && !result.isEmpty() && !result.equals("null")) {
                // A 404 error payload is recognised by a substring match on the raw text, before
                // any parsing.
                if (result.contains("{\"error\":404,\"message\"")) {
                    noDataView.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.GONE);
                    // INVISIBLE rather than GONE, so the spinner keeps its layout space.
                    progressBar.setVisibility(View.INVISIBLE);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    playersList.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    try {
                        JSONArray playersJsonArr;
                        result = translatePositions(result);
                        JSONObject jsonObject = new JSONObject(result);
                        // The expected path is Sections[0].Data.Athletes; a missing key or an
                        // empty Sections array throws JSONException and lands in the catch below.
                        JSONArray sports = jsonObject.getJSONArray("Sections");
                        JSONObject data = sports.getJSONObject(0);
                        JSONObject dataBlock = data.getJSONObject("Data");
                        playersJsonArr = dataBlock.getJSONArray("Athletes");
                        if (playersJsonArr.length() > 0) {
                            playerCollection = new MatchStore();
                            for (int i = 0; i < playersJsonArr.length(); i++) {
                                JSONObject playerObj = playersJsonArr.getJSONObject(i);
                                Player player = new Player();
                                // "#" is kept when JerseyNum is absent; the other fields are read
                                // with getString and must be present, or the JSONException ends
                                // the loop before any adapter is set.
                                String number = "#";
                                if (playerObj.has("JerseyNum")) {
                                    number = playerObj.getString("JerseyNum");
                                }
                                player.setJerseyNumber(number);
                                player.setName(playerObj.getString("Name"));
                                // The photo URL is the image base plus the player ID; for example
                                // ID "123" gives photoBaseUrl + "123".
                                player.setImageUrl(photoBaseUrl + playerObj.getString("ID"));
                                player.setId(playerObj.getString("ID"));
                                player.setAge(playerObj.getString("Age"));
                                player.setNationality(playerObj.getString("NationalityName"));
                                player.setPosition(playerObj.getString("FormationPosName"));
                                players.add(player);
                                // The same list is passed on every iteration, so after the loop
                                // the store holds all parsed players.
                                playerCollection.setPlayers(players);
                            }
                            // getActivity() is null if the fragment was detached before the
                            // response arrived, and the adapter is then skipped.
                            if (getActivity() != null) {
                                TeamPlayersAdapter adapter;
                                adapter = new TeamPlayersAdapter(getActivity(), playerCollection.getPlayers());
                                if (savedScrollPosition > -1) {
                                    playersList.scrollToPosition(savedScrollPosition);
                                }
                                playersList.setAdapter(adapter);
                            }

                        } else {
                            // An Athletes array of length 0 counts as no data.
                            noDataView.setVisibility(View.VISIBLE);
                            topLayout.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        noDataView.setVisibility(View.VISIBLE);
                        topLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // The spinner is hidden in every outcome branch, so it stops whichever way the
                // response turns out.
                progressBar.setVisibility(View.INVISIBLE);
                noDataView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);
            }
        }
    }
}
