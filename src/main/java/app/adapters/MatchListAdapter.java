/*
 * Variant of the same two-type list (0 league header, 1 match row) that inflates the same layouts,
 * but gives headers no click action and makes only the match card tappable, and only when the
 * match has "live" or "goal" video. The visibility of score, state and time is derived from the
 * state text rather than from "-1" markers, and every extra-time and penalty value is written as
 * it comes. A tap plays the first link directly when there is no second link, and otherwise lets
 * ServerSelectDialog offer the servers. serverMethod and decode are forwarded unchanged on both
 * paths.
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

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.X_PlayerActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import app.util.AppConfig;
import app.util.AppLauncher;
import app.util.ServerSelectDialog;

import models.LeagueItem;
import models.ListItem;
import models.MatchItem;

public class MatchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's own list object, which
     * replaceItems then edits in place.
     */
    List<ListItem> items = new ArrayList<>();
    private Context context;
    /**
     * Passed on untouched to the player intent, AppLauncher and ServerSelectDialog.
     */
    private String decode, serverMethod;

    public MatchListAdapter(Context context, List<ListItem> items, String method, String dc) {
        this.items = items;
        this.context = context;
        this.serverMethod = method;
        this.decode = dc;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type (0 or 1) selects both the layout and the bind branch.
        return items.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {

            case 0:
                final LeagueItem league = (LeagueItem) items.get(position);
                CountryViewHolder cvh = (CountryViewHolder) holder;
                cvh.countryText.setText(league.getTitle());
                String icn = league.getLogoUrl();
                // An empty logo URL returns from onBindViewHolder at once, skipping the Picasso
                // call, which would reject an empty path; the header title has already been set by
                // then.
                if (icn.isEmpty()) {
                    return;
                }
                Picasso.get()
                        .load(icn)
                        .placeholder(R.drawable.team_logo)
                        .error(R.drawable.team_logo)
                        .into(cvh.countryIcon);

                break;

            case 1:
                final MatchItem item = (MatchItem) items.get(position);
                LiveMatchViewHolder matchHolder = (LiveMatchViewHolder) holder;

                // Only "live" and "goal" matches show the label and make the card clickable; the
                // else branch hides the label and removes the listener, so a recycled holder
                // cannot launch the match it showed before.
                if (item.getMatch().getFindVideo().equals("live") || item.getMatch().getFindVideo().equals("goal")) {
                    matchHolder.showLive.setVisibility(View.VISIBLE);
                    if (item.getMatch().getFindVideo().equals("live")) {
                        matchHolder.showLive.setText("اضغط هنا وشاهد البث المباشر");
                    } else if (item.getMatch().getFindVideo().equals("goal")) {
                        matchHolder.showLive.setText("اضغط هنا وشاهد الأهداف");
                    }

                    matchHolder.urlDescCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The links shift by one: the first link is the stream id and links 2
                            // to 5 become link1 to link4, so link1 here is the match's second
                            // link.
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
                                // With no second link the stream plays directly, either through an
                                // explicit intent or through AppLauncher, depending on
                                // AppConfig.useLauncher.
                                if (!AppConfig.useLauncher) {
                                    Intent intent = new Intent(context, X_PlayerActivity.class);
                                    intent.putExtra("id", id);
                                    // vid_id is fixed at 0 for a direct start.
                                    intent.putExtra("vid_id", 0);
                                    intent.putExtra("eps", epName);
                                    intent.putExtra("cat", seaTitle);
                                    intent.putExtra("serverMethod", serverMethod);
                                    intent.putExtra("decode", decode);
                                    // NEW_TASK allows starting from a context that is not an
                                    // activity, and CLEAR_TOP reuses a player already on the back
                                    // stack.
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
                                // Several servers exist, so the user picks one from the dialog,
                                // which receives the stream id, the four alternates and the match
                                // id.
                                dialog.show();
                            }

                        }
                    });//End Live Match Button
                } else {
                    matchHolder.showLive.setVisibility(View.GONE);
                    matchHolder.urlDescCard.setOnClickListener(null);
                }
                matchHolder.teamBName.setText(item.getMatch().getTeamBName());

                // An empty state means only a kick-off time is known, so the time shows while
                // state and score hide. The Arabic postponed and cancelled labels, and "FRO", show
                // the state beside the time with no score. Any other state shows the state and the
                // score and hides the time.
                String state = item.getMatch().getState();
                if (state.isEmpty()) {
                    //match is not started, just time was read
                    matchHolder.stateLayout.setVisibility(View.GONE);
                    matchHolder.resultLayout.setVisibility(View.GONE);
                    matchHolder.timeLayout.setVisibility(View.VISIBLE);
                    matchHolder.timeText.setText(item.getMatch().getTime());
                } else if (state.equals("تأجلت") || state.equals("ألغيت") ||
                        state.equals("FRO")) {
                    matchHolder.stateLayout.setVisibility(View.VISIBLE);
                    matchHolder.resultLayout.setVisibility(View.GONE);
                    matchHolder.timeLayout.setVisibility(View.VISIBLE);
                    matchHolder.timeText.setText(item.getMatch().getTime());
                } else {
                    matchHolder.stateLayout.setVisibility(View.VISIBLE);
                    matchHolder.resultLayout.setVisibility(View.VISIBLE);
                    matchHolder.timeLayout.setVisibility(View.GONE);
                }

                // The timer icon hides for the Arabic ended, postponed and cancelled labels, for
                // "FRO" and for an empty state, and any other state text shows it.
                if (item.getMatch().getState().equals("أنتهت") ||
                        item.getMatch().getState().equals("تأجلت") ||
                        item.getMatch().getState().equals("ألغيت") ||
                        item.getMatch().getState().equals("FRO") ||
                        item.getMatch().getState().isEmpty()) {

                    matchHolder.timerIcon.setVisibility(View.GONE);
                } else {
                    matchHolder.timerIcon.setVisibility(View.VISIBLE);
                }

                // Every text field is written on every bind, whether or not it is visible, so
                // hidden rows never keep values from a recycled match; the visibility of the
                // extra-time and penalty rows is left unchanged here.
                matchHolder.stateText.setText(item.getMatch().getState());
                matchHolder.teamBResult.setText(item.getMatch().getTeamBResult());
                matchHolder.teamAResult.setText(item.getMatch().getTeamAResult());
                matchHolder.teamBExtra.setText(item.getMatch().getTeamBExtra());
                matchHolder.teamAExtra.setText(item.getMatch().getTeamAExtra());
                matchHolder.teamBPal.setText(item.getMatch().getTeamBPenalty());
                matchHolder.teamAPal.setText(item.getMatch().getTeamAPenalty());
                matchHolder.teamAName.setText(item.getMatch().getTeamAName());
                String tA_id = item.getMatch().getTeamAId();
                String tB_url = item.getMatch().getTeamBLogoUrl();
                String tA_url = item.getMatch().getTeamALogoUrl();

                // load team logos
                if (!tB_url.isEmpty()) {
                    // An empty URL loads the bundled team_logo drawable instead, so a recycled
                    // ImageView never keeps another team's logo.
                    Picasso.get()
                            .load(tB_url)
                            .placeholder(R.drawable.team_logo)
                            .error(R.drawable.team_logo)
                            .into(matchHolder.teamBLogo);
                } else {
                    Picasso.get()
                            .load(R.drawable.team_logo)
                            .placeholder(R.drawable.team_logo)
                            .error(R.drawable.team_logo)
                            .into(matchHolder.teamBLogo);
                }

                // Team A's logo follows the same rule as team B's.
                if (!tA_url.isEmpty()) {
                    Picasso.get()
                            .load(tA_url)
                            .placeholder(R.drawable.team_logo)
                            .error(R.drawable.team_logo)
                            .into(matchHolder.teamALogo);
                } else {
                    Picasso.get()
                            .load(R.drawable.team_logo)
                            .placeholder(R.drawable.team_logo)
                            .error(R.drawable.team_logo)
                            .into(matchHolder.teamALogo);
                }

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 0 and 1 assign a holder; any other type returns null.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0:
                View v1 = inflater.inflate(R.layout.sub_item, parent, false);
                viewHolder = new CountryViewHolder(v1);
                break;
            case 1:
                View v2 = inflater.inflate(R.layout.match_home_item, parent, false);
                viewHolder = new LiveMatchViewHolder(v2);
                break;
        }

        return viewHolder;
    }

    /**
     * Holds the views of match_home_item; its layout fields are initialised from itemView right
     * after super(view) has run.
     */
    class LiveMatchViewHolder extends RecyclerView.ViewHolder {
        TextView timeText, teamBResult, teamAPal, teamBPal, teamBExtra,
                teamAExtra, teamBName, showLive, stateText, teamAName, teamAResult;
        ImageView teamBLogo, teamALogo, timerIcon;
        //define layouts
        LinearLayout resultLayout = itemView.findViewById(R.id.result_layout);
        LinearLayout timeLayout = itemView.findViewById(R.id.time_layout);
        LinearLayout extraLayout = itemView.findViewById(R.id.extra_layout);
        LinearLayout pallantyLayout = itemView.findViewById(R.id.pallanty_layout);
        LinearLayout stateLayout = itemView.findViewById(R.id.state_layout);
        CardView urlDescCard = itemView.findViewById(R.id.url_desc_card);


        public LiveMatchViewHolder(View view) {
            super(view);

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
     * Holds the title, icon and title row of the sub_item header layout.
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
     * Clears and refills the shared list in place, then redraws all rows.
     */
    public void replaceItems(ArrayList<ListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }


}
