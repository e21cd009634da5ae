/*
 * Feeds a RecyclerView with a mixed list in which item type 0 is a league header and type 1 is a
 * match row. getItemViewType returns each item's own type, onCreateViewHolder inflates the
 * matching layout and holder for it, and onBindViewHolder casts both the item and the holder back
 * to that type before filling them. A league header opens S_LeagueActivity. Tapping a match card
 * opens S_DetailsActivity, while the live button (shown only for "live" or "goal" matches) either
 * starts the player directly or opens a ServerSelectDialog. serverMethod and decode are fixed at
 * construction and forwarded unchanged in every launch, and replaceItems swaps the content and
 * redraws every row.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.ServerSelectDialog;

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_DetailsActivity;
import com.galrino.cimodrama.S_LeagueActivity;
import com.galrino.cimodrama.X_PlayerActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import models.LeagueItem;
import models.ListItem;
import models.MatchItem;

public class MatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor stores the caller's list object itself in place of this empty one, so
     * replaceItems and any outside change act on the same list.
     */
    List<ListItem> items = new ArrayList<>();
    private Context context;
    /**
     * Values passed on untouched as the "decode" and "serverMethod" extras to every details or
     * player launch and to ServerSelectDialog; the adapter itself never reads them.
     */
    private String decode, serverMethod;

    public MatchAdapter(Context context, List<ListItem> items, String method, String dc) {
        this.items = items;
        this.context = context;
        this.serverMethod = method;
        this.decode = dc;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing on
        // size().
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type decides both the layout chosen in onCreateViewHolder and the branch
        // taken in onBindViewHolder; only 0 and 1 have a layout.
        return items.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Switching on the holder's type gives the same value as the item's type, because
        // RecyclerView created or recycled this holder using getItemViewType for this position.
        switch (holder.getItemViewType()) {

            case 0:
                // Type 0 items are expected to be LeagueItem instances; any other object with type
                // 0 would fail this cast.
                final LeagueItem league = (LeagueItem) items.get(position);
                CountryViewHolder cvh = (CountryViewHolder) holder;
                cvh.countryText.setText(league.getTitle());
                String icn = league.getLogoUrl();
                // Picasso rejects an empty path, so an empty logo URL skips loading; otherwise
                // team_logo is shown while the image loads and if loading fails.
                if (!icn.isEmpty()) {
                    Picasso.get()
                            .load(icn)
                            .placeholder(R.drawable.team_logo)
                            .error(R.drawable.team_logo)
                            .into(cvh.countryIcon);
                }

                // The listener captures the league of this bind, and each rebind of the holder
                // installs a new listener, so a recycled header always opens the league it
                // currently shows.
                cvh.titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, S_LeagueActivity.class);
                        intent.putExtra("LeagueId", league.getLeagueId());
                        intent.putExtra("logo_url", league.getLogoUrl());
                        intent.putExtra("league_title", league.getTitle());
                        context.startActivity(intent);
                    }
                });

                break;

            case 1:
                // Type 1 items are MatchItem, and every value below comes from the match object
                // returned by getMatch().
                final MatchItem item = (MatchItem) items.get(position);
                MatchViewHolder holder_item = (MatchViewHolder) holder;

                // A card tap opens the details screen with all five links in their natural order,
                // the "A × B" title built from both team names, the category, the numeric match id
                // and the raw find-video value under "isFindVideo".
                holder_item.urlDescCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String findVideo = item.getMatch().getFindVideo();
                        String link1 = item.getMatch().getLink1();
                        String link2 = item.getMatch().getLink2();
                        String link3 = item.getMatch().getLink3();
                        String link4 = item.getMatch().getLink4();
                        String link5 = item.getMatch().getLink5();
                        String epName = item.getMatch().getTeamAName() + " \u00D7 " + item.getMatch().getTeamBName();
                        String seaTitle = item.getMatch().getCategory();
                        int vid_code = item.getMatch().getMatchId();

                        Intent intent = new Intent(context, S_DetailsActivity.class);
                        // Static flag set before starting the activity so the details screen can
                        // tell the launch came from a match row; this adapter only ever sets it to
                        // true.
                        AppConfig.openedFromMatch = true;
                        // Appending an empty string turns the int id into text, for example 42
                        // becomes "42"; the same id is also sent as an int under "vid_id".
                        intent.putExtra("matchId", item.getMatch().getMatchId() + "");

                        intent.putExtra("link1", link1);
                        intent.putExtra("link2", link2);
                        intent.putExtra("link3", link3);
                        intent.putExtra("link4", link4);
                        intent.putExtra("link5", link5);
                        intent.putExtra("eps", epName);
                        intent.putExtra("cat", seaTitle);
                        intent.putExtra("vid_id", vid_code);

                        intent.putExtra("isFindVideo", findVideo);
                        intent.putExtra("serverMethod", serverMethod);
                        intent.putExtra("decode", decode);
                        context.startActivity(intent);
                    }

                });

                // Handle live match state
                holder_item.showLive.setVisibility(View.VISIBLE);
                // showLive is made visible before this check and hidden in the else branch, so a
                // recycled row ends in the state of its current match; only "live" and "goal" get
                // a label and a click listener.
                if (item.getMatch().getFindVideo().equals("live") || item.getMatch().getFindVideo().equals("goal")) {
                    if (item.getMatch().getFindVideo().equals("live")) {
                        // Arabic prompt inviting the user to watch the live stream; the "goal"
                        // case below sets a prompt to watch the goals instead.
                        holder_item.showLive.setText("اضغط هنا وشاهد البث المباشر");
                    } else if (item.getMatch().getFindVideo().equals("goal")) {
                        holder_item.showLive.setText("اضغط هنا وشاهد الأهداف");
                    }

                    holder_item.showLive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The links shift by one here: the match's first link becomes the
                            // stream id, and links 2 to 5 become link1 to link4, so link1 in this
                            // scope holds the match's second link.
                            String id = item.getMatch().getLink1();
                            String link1 = item.getMatch().getLink2();
                            String link2 = item.getMatch().getLink3();
                            String link3 = item.getMatch().getLink4();
                            String link4 = item.getMatch().getLink5();
                            String epName = item.getMatch().getTeamAName() + " \u00D7 " + item.getMatch().getTeamBName();
                            String seaTitle = item.getMatch().getCategory();
                            int vid_code = item.getMatch().getMatchId();

                            // check servers for watching video
                            if (link1.equals("")) {
                                // With no second link there is a single source, so it plays
                                // directly; AppConfig.useLauncher chooses between an explicit
                                // intent to X_PlayerActivity and AppLauncher, which receives the
                                // target activity name as a string.
                                if (!AppConfig.useLauncher) {
                                    Intent intent = new Intent(context, X_PlayerActivity.class);
                                    intent.putExtra("id", id);
                                    // vid_id is always 0 on this path, whereas the card tap above
                                    // sends the real match id.
                                    intent.putExtra("vid_id", 0);
                                    intent.putExtra("eps", epName);
                                    intent.putExtra("cat", seaTitle);
                                    intent.putExtra("serverMethod", serverMethod);
                                    intent.putExtra("decode", decode);
                                    // NEW_TASK lets the start work from a context that is not an
                                    // activity, and CLEAR_TOP reuses a player already on the back
                                    // stack by closing the activities above it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                } else {
                                    // start player via app launcher
                                    AppLauncher.startActivityWithIds(context, id, epName,
                                            seaTitle, serverMethod, decode, "X_PlayerActivity");
                                }

                            } else {
                                // Alert Dialog For Servers
                                ServerSelectDialog dialog = new ServerSelectDialog(context,
                                        epName, seaTitle, serverMethod, decode, id, link1,
                                        link2, link3, link4, vid_code);
                                // A non-empty second link means several servers exist, so the
                                // dialog receives the stream id, all four alternates and the match
                                // id, and lets the user choose a server.
                                dialog.show();
                            }

                        }
                    });//End Live Match Button
                } else {
                    holder_item.showLive.setVisibility(View.GONE);
                }

                // Team B data
                holder_item.teamBName.setText(item.getMatch().getTeamBName());
                // A started match shows its time with the timer icon, except in the Arabic break
                // state, which shows the state text without the icon. A match that has not started
                // hides the state cell when its state is the Arabic "not started" label, and
                // otherwise shows the state text.
                boolean started = item.getMatch().isStarted();
                String state = item.getMatch().getState();
                if (started) {
                    if (!state.equals("استراحة")) {
                        // Removes ".0" from the time text, for example "45.0" becomes "45".
                        holder_item.stateText.setText(item.getMatch().getTime().replace(".0", ""));
                        holder_item.stateLayout.setVisibility(View.VISIBLE);
                        holder_item.timerIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder_item.stateText.setText(item.getMatch().getState());
                        holder_item.stateLayout.setVisibility(View.VISIBLE);
                        holder_item.timerIcon.setVisibility(View.GONE);
                    }
                } else {
                    if (state.equals("لم تبدأ")) {
                        holder_item.stateText.setText("");
                        holder_item.stateLayout.setVisibility(View.GONE);
                    } else {
                        holder_item.stateText.setText(item.getMatch().getState());
                        holder_item.stateLayout.setVisibility(View.VISIBLE);
                    }
                    holder_item.timerIcon.setVisibility(View.GONE);
                }

                //Check match state if started or not
                if (item.getMatch().getTeamBResult().contains("-1") || item.getMatch().getTeamAResult().contains("-1")) {
                    // A result containing "-1" on either side marks a match with no score yet, so
                    // the score block is swapped for the kick-off time.
                    holder_item.resultLayout.setVisibility(View.GONE);
                    holder_item.timeLayout.setVisibility(View.VISIBLE);
                    // keep only the part after the date
                    String Time = item.getMatch().getDateTime().substring(item.getMatch().getDateTime().indexOf(" ") + 1);
                    // Keeps everything after the first space of the date-time, for example "Sat
                    // 20:45" gives "20:45"; with no space, indexOf returns -1, the substring
                    // starts at 0 and the whole string is kept.
                    holder_item.timeText.setText(Time);
                } else {
                    // Both scores are present, so the result block replaces the time block and
                    // both scores are written.
                    holder_item.resultLayout.setVisibility(View.VISIBLE);
                    holder_item.timeLayout.setVisibility(View.GONE);

                    // handle results
                    holder_item.teamBResult.setText(item.getMatch().getTeamBResult());
                    holder_item.teamAResult.setText(item.getMatch().getTeamAResult());
                }

                // Handle extra time and pallanty
                if (!item.getMatch().getTeamBExtra().contains("-1") && !item.getMatch().getTeamAExtra().contains("-1")) {
                    // Extra-time scores show only when neither side contains "-1", and penalties
                    // are checked only inside this branch, so penalty data without extra-time data
                    // shows neither row. Row heights step through 120, 160 and 210 for no extras,
                    // extra time only, and extra time plus penalties; a LayoutParams height is
                    // measured in pixels.
                    holder_item.extraLayout.setVisibility(View.VISIBLE);
                    holder_item.teamBExtra.setText(item.getMatch().getTeamBExtra());
                    holder_item.teamAExtra.setText(item.getMatch().getTeamAExtra());
                    //Resize the layout height because extra time has data
                    holder_item.matchLayout.getLayoutParams().height = 160;
                    if (!item.getMatch().getTeamBPenalty().contains("-1") && !item.getMatch().getTeamAPenalty().contains("-1")) {
                        holder_item.matchLayout.getLayoutParams().height = 210;
                        holder_item.pallantyLayout.setVisibility(View.VISIBLE);
                        holder_item.teamBPal.setText(item.getMatch().getTeamBPenalty());
                        holder_item.teamAPal.setText(item.getMatch().getTeamAPenalty());
                    } else {
                        holder_item.pallantyLayout.setVisibility(View.GONE);
                        //Resize the layout height because no pallanty data
                        holder_item.matchLayout.getLayoutParams().height = 160;
                    }
                } else {
                    //Apply a small height to layout because no extra time data
                    holder_item.matchLayout.getLayoutParams().height = 120;
                    // Both extra rows are hidden explicitly so that a recycled holder which showed
                    // them for another match does not keep them visible here.
                    holder_item.extraLayout.setVisibility(View.GONE);
                    holder_item.pallantyLayout.setVisibility(View.GONE);
                }

                // read team A data
                holder_item.teamAName.setText(item.getMatch().getTeamAName());
                String tA_id = item.getMatch().getTeamAId();
                String tB_url = item.getMatch().getTeamBLogoUrl();
                String tA_url = item.getMatch().getTeamALogoUrl();

                // load team logos
                if (!tB_url.isEmpty()) {
                    // An empty logo URL loads the bundled team_logo drawable instead of skipping
                    // the call, so a recycled ImageView never keeps another team's logo; the same
                    // drawable covers loading and failure.
                    Picasso.get()
                            .load(tB_url)
                            .placeholder(R.drawable.team_logo)
                            .error(R.drawable.team_logo)
                            .into(holder_item.teamBLogo);
                } else {
                    Picasso.get()
                            .load(R.drawable.team_logo)
                            .placeholder(R.drawable.team_logo)
                            .error(R.drawable.team_logo)
                            .into(holder_item.teamBLogo);
                }

                // Team A's logo follows the same rule as team B's.
                if (!tA_url.isEmpty()) {
                    Picasso.get()
                            .load(tA_url)
                            .placeholder(R.drawable.team_logo)
                            .error(R.drawable.team_logo)
                            .into(holder_item.teamALogo);
                } else {
                    Picasso.get()
                            .load(R.drawable.team_logo)
                            .placeholder(R.drawable.team_logo)
                            .error(R.drawable.team_logo)
                            .into(holder_item.teamALogo);
                }

                break;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 1 assign a holder; any other type returns null. Inflating with
        // attachToRoot set to false lets RecyclerView attach the view itself, while the parent
        // still supplies the layout params.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                View v1 = inflater.inflate(R.layout.sub_item, parent, false);
                viewHolder = new CountryViewHolder(v1);
                break;
            case 1:
                View v2 = inflater.inflate(R.layout.match_home_item, parent, false);
                viewHolder = new MatchViewHolder(v2);
                break;
        }

        return viewHolder;
    }

    /**
     * Holds the views of match_home_item. The layout fields are set from itemView by field
     * initialisers, which run right after super(view) has assigned itemView and before the rest of
     * the constructor body.
     */
    class MatchViewHolder extends RecyclerView.ViewHolder {
        TextView teamBResult, timeText, teamBPal, teamAPal,
                teamAExtra, teamBExtra, teamBName, teamAName,
                showLive, stateText, teamAResult;
        ImageView teamBLogo, teamALogo, timerIcon;
        //define layouts
        LinearLayout resultLayout = itemView.findViewById(R.id.result_layout);
        LinearLayout timeLayout = itemView.findViewById(R.id.time_layout);
        LinearLayout extraLayout = itemView.findViewById(R.id.extra_layout);
        LinearLayout pallantyLayout = itemView.findViewById(R.id.pallanty_layout);
        LinearLayout stateLayout = itemView.findViewById(R.id.state_layout);
        LinearLayout matchLayout = itemView.findViewById(R.id.match_layout);
        CardView urlDescCard = itemView.findViewById(R.id.url_desc_card);


        public MatchViewHolder(View view) {
            super(view);

            // view and itemView are the same object once super(view) has returned, so mixing the
            // two lookups finds the same views.
            showLive = view.findViewById(R.id.show_live);
            teamBLogo = itemView.findViewById(R.id.team_b_logo);
            teamBResult = itemView.findViewById(R.id.team_b_result);
            teamBName = itemView.findViewById(R.id.team_b_name);
            stateText = itemView.findViewById(R.id.state);
            timerIcon = itemView.findViewById(R.id.timer_icn);
            teamAResult = itemView.findViewById(R.id.team_a_result);
            timeText = itemView.findViewById(R.id.time_text);
            teamBExtra = itemView.findViewById(R.id.team_b_extra);
            teamAExtra = itemView.findViewById(R.id.team_a_extra);
            teamBPal = itemView.findViewById(R.id.team_b_pal);
            teamAPal = itemView.findViewById(R.id.team_a_pal);
            teamALogo = itemView.findViewById(R.id.team_a_logo);
            teamAName = itemView.findViewById(R.id.team_a_name);
        }
    }

    /**
     * Holds the title text, icon and clickable title row of the sub_item header layout used for
     * league rows.
     */
    class CountryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout titleLayout;
        TextView countryText;
        ImageView countryIcon;

        public CountryViewHolder(View view) {
            super(view);
            countryText = view.findViewById(R.id.country_text);
            countryIcon = view.findViewById(R.id.country_icn);
            titleLayout = view.findViewById(R.id.layout_title);
        }
    }

    /**
     * Empties and refills the stored list in place instead of replacing the reference, then
     * redraws every row, because no finer change information is available.
     */
    public void replaceItems(ArrayList<ListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

}
