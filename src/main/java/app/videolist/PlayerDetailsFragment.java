/*
 * Shows a player's profile in three sections: general info in a grid, trophies, and transfer
 * history. After the view is created, a loop posted to the main thread asks the hosting
 * S_Player_DetailsActivity for its arguments until a "result" string appears, then hands that
 * string to PlayerLoadTask. The task does no background work. Its onPostExecute parses the JSON on
 * the main thread, fills the three item lists, attaches adapters and hides each section that ended
 * up empty. The views and lists are assigned in onViewCreated and read only by that later posted
 * work.
 */
package app.videolist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ChampInfoAdapter;
import app.adapters.PlayerInfoAdapter;
import app.adapters.TransferAdapter;
import app.util.AppConfig;
import app.util.ArabicText;

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_Player_DetailsActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.ChampInfoItem;
import models.InfoItem;
import app.model.MatchStore;
import models.TransferItem;

public class PlayerDetailsFragment extends Fragment {

    /**
     * Row data for the three sections; recreated empty in onViewCreated, appended to only by
     * onPostExecute, whose final visibility checks read their sizes.
     */
    ArrayList<InfoItem> infoItems;
    ArrayList<ChampInfoItem> trophyItems;
    ArrayList<TransferItem> transferItems;

    LinearLayout infoLayout, championLayout, transferLayout;
    RelativeLayout mainLayout;

    /**
     * Created fresh for each parse; its setters receive these same list objects again after every
     * add, and the adapters read the lists back through its getters.
     */
    private MatchStore playerInfo;

    RecyclerView infoList;
    RecyclerView championsList;
    RecyclerView transfersList;

    TextView noDataView;

    /**
     * Raw JSON text from the activity; once it is non-null the polling loop stops, and nothing in
     * this class clears it.
     */
    String playerResult;
    /**
     * Taken from AppConfig.teamLogoUrl and prefixed to each transfer's CompetitorID to form that
     * row's link.
     */
    String competitorPrefix;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The thread only posts a Runnable to the main thread, so the loop runs there after this
        // method returns, by which time the views and lists assigned further down exist.
        Thread thread = new Thread() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps asking the activity until it has the player result
                        while (true) {
                            if (playerResult != null) {
                                break;
                            } else {
                                // The host must be S_Player_DetailsActivity or this cast throws.
                                // Each pass rebuilds the bundle and reads "result"; the task
                                // starts on the first non-null value and the next pass breaks out.
                                Bundle arguments = ((S_Player_DetailsActivity) getActivity()).buildArguments();
                                playerResult = arguments.getString("result");
                                if (playerResult != null) {
                                    new PlayerLoadTask().execute(playerResult);
                                }
                            }
                        }
                    }
                });
            }
        };
        competitorPrefix = AppConfig.teamLogoUrl;
        thread.start();
        noDataView = view.findViewById(R.id.no_data);
        infoList = view.findViewById(R.id.player_info_list);

        // Both lists get a vertical linear layout, fixed size and no nested scrolling, while the
        // info list gets its grid manager later in onPostExecute once the row count is known.
        championsList = view.findViewById(R.id.player_champ_list);
        championsList.setHasFixedSize(true);
        championsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        championsList.setNestedScrollingEnabled(false);

        transfersList = view.findViewById(R.id.player_transfer_list);
        transfersList.setHasFixedSize(true);
        transfersList.setLayoutManager(new LinearLayoutManager(getActivity()));
        transfersList.setNestedScrollingEnabled(false);

        ProgressBar progressBar = view.findViewById(R.id.progressBar1);

        transferLayout = view.findViewById(R.id.transfer_layout);
        championLayout = view.findViewById(R.id.champ_layout);
        infoLayout = view.findViewById(R.id.info_layout);
        mainLayout = view.findViewById(R.id.main_layout);

        infoItems = new ArrayList<>();
        trophyItems = new ArrayList<>();
        transferItems = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.player_files_fragment, container, false);
        return rootView;
    }

    /**
     * Passes the result string through AsyncTask unchanged, so parsing and all view updates happen
     * in onPostExecute on the main thread.
     */
    private class PlayerLoadTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Rejects null, empty and the literal text "null"; in those cases nothing is shown or
            // hidden, so every section keeps the visibility it was inflated with.
            if (result != null && !result.isEmpty() && !result.equals("null")) {
                try {
                    mainLayout.setVisibility(View.VISIBLE);
                    // Only the first element of "Athletes" is read. Keys read with getString and
                    // no has() check must exist: a missing one throws JSONException, which skips
                    // all later parsing but keeps rows already added and still runs the visibility
                    // checks after the catch.
                    JSONObject object = new JSONObject(result);
                    JSONArray athleteArray = object.getJSONArray("Athletes");
                    JSONObject athleteObject = athleteArray.getJSONObject(0);

                    playerInfo = new MatchStore();

                    // Info rows are appended in the order these blocks run, and the grid shows
                    // them in that order; each block skips its row when the value is an empty
                    // string.
                    if (!athleteObject.getString("NationalityName").equals("")) {
                        InfoItem infoItem = new InfoItem();
                        infoItem.setTitle("الجنسية");
                        infoItem.setValue(athleteObject.getString("NationalityName"));
                        infoItems.add(infoItem);
                        playerInfo.setInfoItems(infoItems);
                    }

                    // ClubName is optional, so it is checked with has() before being read.
                    if (athleteObject.has("ClubName")) {
                        if (!athleteObject.getString("ClubName").equals("")) {
                            InfoItem infoItem = new InfoItem();
                            infoItem.setTitle("النادي");
                            infoItem.setValue(athleteObject.getString("ClubName"));
                            infoItems.add(infoItem);
                            playerInfo.setInfoItems(infoItems);
                        }
                    }

                    // FormationPosName takes priority, and PosName is read only when the first is
                    // empty; both use the same title, so at most one position row is added.
                    if (!athleteObject.getString("FormationPosName").equals("")) {
                        InfoItem infoItem = new InfoItem();
                        infoItem.setTitle("مركز اللعب");
                        infoItem.setValue(athleteObject.getString("FormationPosName"));
                        infoItems.add(infoItem);
                        playerInfo.setInfoItems(infoItems);
                    } else if (!athleteObject.getString("PosName").equals("")) {
                        InfoItem infoItem = new InfoItem();
                        infoItem.setTitle("مركز اللعب");
                        infoItem.setValue(athleteObject.getString("PosName"));
                        infoItems.add(infoItem);
                        playerInfo.setInfoItems(infoItems);
                    }

                    // Only the first detail whose Title equals the fixed label is used; the loop
                    // breaks on it even when its Val is empty, so later matching entries are
                    // ignored.
                    JSONArray detailsArray = athleteObject.getJSONArray("PlayerDetails");
                    if (detailsArray.length() > 0) {
                        for (int i = 0; i < detailsArray.length(); i++) {
                            JSONObject detailObject = detailsArray.getJSONObject(i);
                            if (detailObject.getString("Title").equals("الرقم مع النادي")) {
                                if (!detailObject.getString("Val").equals("")) {
                                    InfoItem infoItem = new InfoItem();
                                    infoItem.setTitle("رقمه في النادي");
                                    infoItem.setValue(detailObject.getString("Val"));
                                    infoItems.add(infoItem);
                                    playerInfo.setInfoItems(infoItems);
                                }
                                break;
                            }
                        }
                    }

                    if (!athleteObject.getString("Age").equals("")) {
                        InfoItem infoItem = new InfoItem();
                        infoItem.setTitle("العمر");
                        infoItem.setValue(athleteObject.getString("Age"));
                        infoItems.add(infoItem);
                        playerInfo.setInfoItems(infoItems);
                    }

                    if (!athleteObject.getString("Birthdate").equals("")) {
                        InfoItem infoItem = new InfoItem();
                        infoItem.setTitle("الميلاد");
                        // Removes every " 00:00" substring, so a value that carries a midnight
                        // time keeps only its date part; values without it pass through unchanged.
                        infoItem.setValue(athleteObject.getString("Birthdate").replace(" 00:00", ""));
                        infoItems.add(infoItem);
                        playerInfo.setInfoItems(infoItems);
                    }

                    if (!athleteObject.getString("HD").equals("")) {
                        InfoItem infoItem = new InfoItem();
                        infoItem.setTitle("الطول");
                        infoItem.setValue(athleteObject.getString("HD"));
                        infoItems.add(infoItem);
                        playerInfo.setInfoItems(infoItems);
                    }

                    if (!athleteObject.getString("WD").equals("")) {
                        InfoItem infoItem = new InfoItem();
                        infoItem.setTitle("الوزن");
                        athleteObject.getString("WD").replace("0.0", "").replace("0.", "");
                        infoItem.setValue(athleteObject.getString("WD"));
                        infoItems.add(infoItem);
                        playerInfo.setInfoItems(infoItems);
                    }

                    if (athleteObject.has("ContractUntil")) {
                        if (!athleteObject.getString("ContractUntil").equals("")) {
                            InfoItem infoItem = new InfoItem();
                            infoItem.setTitle("انتهاء عقد النادي");
                            infoItem.setValue(athleteObject.getString("ContractUntil").replace(" 00:00", ""));
                            infoItems.add(infoItem);
                            playerInfo.setInfoItems(infoItems);
                        }
                    }

                    // Only stats whose T is "5" or "1" become rows, each with its own title; other
                    // codes and empty V values are skipped, and repeated codes add repeated rows.
                    if (athleteObject.has("NationalTeamStats")) {
                        JSONObject statsObject = athleteObject.getJSONObject("NationalTeamStats");
                        JSONArray statsArray = statsObject.getJSONArray("Stats");
                        for (int i = 0; i < statsArray.length(); i++) {
                            JSONObject statObject = statsArray.getJSONObject(i);
                            if (statObject.getString("T").equals("5")) {
                                if (!statObject.getString("V").equals("")) {
                                    InfoItem infoItem = new InfoItem();
                                    infoItem.setTitle("مشاركته مع المنتخب");
                                    infoItem.setValue(statObject.getString("V"));
                                    infoItems.add(infoItem);
                                    playerInfo.setInfoItems(infoItems);
                                }
                            } else if (statObject.getString("T").equals("1")) {
                                if (!statObject.getString("V").equals("")) {
                                    InfoItem infoItem = new InfoItem();
                                    infoItem.setTitle("أهدافه مع المنتخب");
                                    infoItem.setValue(statObject.getString("V"));
                                    infoItems.add(infoItem);
                                    playerInfo.setInfoItems(infoItems);
                                }
                            }
                        }
                    }

                    PlayerInfoAdapter infoAdapter;
                    // The adapters need a Context; when the fragment is detached the lists are
                    // still filled, but no adapter is attached.
                    if (getActivity() != null) {
                        infoAdapter = new PlayerInfoAdapter(getActivity(), playerInfo.getInfoItems());
                        // Six spans with right-to-left layout forced, so rows fill from the right
                        // whatever the device's layout direction.
                        GridLayoutManager infoLayoutManger = new GridLayoutManager(getActivity(), 6) {
                            @Override
                            protected boolean isLayoutRTL() {
                                return true;
                            }
                        };

                        // Row count captured once; no info rows are added after this point, so the
                        // count holds for every later call to the lookup.
                        int count = infoItems.size();
                        // Three items per row; a shorter last row is stretched over the full width
                        infoLayoutManger.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // With 8 items, extra is 2, so positions 0 to 5 take 2 spans each
                                // (three per row) and positions 6 and 7 take 3 each; with 7 items,
                                // position 6 takes all 6; with fewer than 3 items, each takes a
                                // full row.
                                int extra = count % 3;
                                if (count < 3)
                                    return 6;
                                else if (extra != 0 && position > count - 1 - extra) {
                                    if (extra == 1)
                                        return 6;
                                    else
                                        return 3;
                                } else
                                    return 2;
                            }
                        });
                        infoList.setLayoutManager(infoLayoutManger);
                        infoList.setAdapter(infoAdapter);
                    }

                    // The section needs a Categories array whose first entry has its own Trophies
                    // array, otherwise it gets no adapter and is later hidden as empty; an empty
                    // Categories array makes getJSONObject(0) throw.
                    if (athleteObject.has("Trophies")) {

                        JSONObject trophiesObject = athleteObject.getJSONObject("Trophies");
                        if (trophiesObject.has("Categories")
                                && trophiesObject.getJSONArray("Categories").getJSONObject(0).has("Trophies")) {

                            JSONArray categories = athleteObject.getJSONObject("Trophies").getJSONArray("Categories");
                            JSONArray trophiesArray = athleteObject.getJSONObject("Trophies").getJSONArray("Categories").getJSONObject(0).getJSONArray("Trophies");
                            String category = athleteObject.getJSONObject("Trophies").getJSONArray("Categories").getJSONObject(0).getString("Name");

                            if (trophiesArray.length() > 0) {
                                for (int i = 0; i < trophiesArray.length(); i++) {
                                    JSONObject trophiesObject1 = trophiesArray.getJSONObject(i);
                                    ChampInfoItem infoItem = new ChampInfoItem();
                                    // The first item of each category carries a type chosen from
                                    // the category Name: "1" or "2" for the two known names, "3"
                                    // for any other. Every later item gets "0".
                                    if (i == 0) {
                                        if (category.equals("النادي"))
                                            infoItem.setType("1");
                                        else if (category.equals("دولي"))
                                            infoItem.setType("2");
                                        else
                                            infoItem.setType("3");
                                    } else
                                        infoItem.setType("0");
                                    // SName is shown unless it is empty, in which case Name is
                                    // used.
                                    infoItem.setName(!trophiesObject1.getString("SName").equals("") ? trophiesObject1.getString("SName") : trophiesObject1.getString("Name"));
                                    infoItem.setCount(trophiesObject1.getString("Count"));
                                    trophyItems.add(infoItem);
                                    playerInfo.setTrophyItems(trophyItems);
                                }

                                // Only a second category is read beyond the first, and any third
                                // or later is ignored; a second category without a Trophies array
                                // makes getJSONArray throw.
                                if (categories.length() > 1) {
                                    JSONArray trophiesArray1 = athleteObject.getJSONObject("Trophies").getJSONArray("Categories").getJSONObject(1).getJSONArray("Trophies");
                                    String category1 = athleteObject.getJSONObject("Trophies").getJSONArray("Categories").getJSONObject(1).getString("Name");

                                    if (trophiesArray.length() > 0) {
                                        for (int i = 0; i < trophiesArray1.length(); i++) {
                                            JSONObject trophyObject = trophiesArray1.getJSONObject(i);
                                            ChampInfoItem infoItem = new ChampInfoItem();
                                            if (i == 0) {
                                                if (category1.equals("النادي"))
                                                    infoItem.setType("1");
                                                else if (category1.equals("دولي"))
                                                    infoItem.setType("2");
                                                else
                                                    infoItem.setType("3");
                                            } else
                                                infoItem.setType("0");
                                            infoItem.setName(!trophyObject.getString("SName").equals("") ? trophyObject.getString("SName") : trophyObject.getString("Name"));
                                            infoItem.setCount(trophyObject.getString("Count"));
                                            trophyItems.add(infoItem);
                                            playerInfo.setTrophyItems(trophyItems);
                                        }
                                    }
                                }

                                // Both categories feed one shared list, so the adapter shows the
                                // first category's items followed by the second's.
                                ChampInfoAdapter champAdapter;
                                if (getActivity() != null) {
                                    champAdapter = new ChampInfoAdapter(getActivity(), playerInfo.getTrophyItems());
                                    championsList.setAdapter(champAdapter);
                                }

                            }
                        }
                    }

                    if (athleteObject.has("TransferHistory")) {
                        JSONArray transferArray = athleteObject.getJSONArray("TransferHistory");

                        if (transferArray.length() > 0) {

                            // The array returned by translateTeamNames is the one read below;
                            // entries without a team_name key are skipped and produce no row.
                            transferArray = ArabicText.translateTeamNames(transferArray, getActivity());
                            for (int i = 0; i < transferArray.length(); i++) {
                                JSONObject transferObject = transferArray.getJSONObject(i);
                                TransferItem infoItem = new TransferItem();
                                if (transferObject.has("team_name")) {
                                    infoItem.setTeamName(transferObject.getString("team_name"));
                                    // Any entry that has team_name must also have CompetitorID and
                                    // Date, or getString throws and parsing stops.
                                    infoItem.setCompetitorLink(competitorPrefix + transferObject.getString("CompetitorID"));
                                    if (transferObject.has("TransferTitle"))
                                    infoItem.setTransferTitle(transferObject.getString("TransferTitle"));
                                    else {
                                        infoItem.setTransferTitle("");
                                    }
                                    // Date loses any " 00:00"; TransferTitle and Price fall back
                                    // to an empty string when absent.
                                    infoItem.setDate(transferObject.getString("Date").replace(" 00:00", ""));
                                    if (transferObject.has("Price")) {
                                        infoItem.setPrice(transferObject.getString("Price"));
                                    } else
                                        infoItem.setPrice("");

                                    transferItems.add(infoItem);
                                    playerInfo.setTransferItems(transferItems);
                                }
                            }
                        }

                        // Attached whenever TransferHistory exists, even if no row was built; an
                        // empty list then hides the section below.
                        TransferAdapter transferAdapter;
                        if (getActivity() != null) {
                            transferAdapter = new TransferAdapter(getActivity(), playerInfo.getTransferItems());
                            transfersList.setAdapter(transferAdapter);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the try, so a JSONException partway through still hides every section
                // whose list stayed empty. The no-data view appears only when all three lists are
                // empty, for example when every info field is blank and there are no trophies or
                // transfers.
                if (transferItems.isEmpty())
                    transferLayout.setVisibility(View.GONE);
                if (trophyItems.isEmpty())
                    championLayout.setVisibility(View.GONE);
                if (infoItems.isEmpty())
                    infoLayout.setVisibility(View.GONE);

                if (transferItems.isEmpty() && trophyItems.isEmpty() && infoItems.isEmpty())
                    noDataView.setVisibility(View.VISIBLE);
                else
                    noDataView.setVisibility(View.GONE);
            }
        }
    }
}
