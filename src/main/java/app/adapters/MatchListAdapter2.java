/*
 * Renders a mixed list of league headers and match rows in one RecyclerView, using each ListItem's
 * integer type as the view type: 0 is a league and 1 is a match. onCreateViewHolder inflates a
 * different layout per type, and onBindViewHolder casts the item to LeagueItem or MatchItem to
 * match. Tapping a league header opens S_LeagueActivity with its id, logo and title. Tapping a
 * match card opens S_DetailsActivity with the match id. Match rows switch between a kick-off time
 * and a score, and add extra-time and penalty rows, resizing the row's height to fit.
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
import com.galrino.cimodrama.S_DetailsActivity;
import com.galrino.cimodrama.S_LeagueActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import models.LeagueItem;
import models.ListItem;
import models.MatchItem;

public class MatchListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The constructor replaces this field with the caller's list. Later changes the caller makes
     * to that list appear here only after a notify call.
     */
    List<ListItem> items = new ArrayList<>();

    public MatchListAdapter2(Context context, List<ListItem> items, String page, String page2) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty, so the RecyclerView asks for no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored on the item doubles as the RecyclerView view type. Only 0 and 1 get a
        // holder in onCreateViewHolder, so the list must hold no other type.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        switch (viewType) {
            case 0:
                itemView = inflater.inflate(R.layout.sub_item, parent, false);
                viewHolder = new LeagueHolder(itemView);
                break;
            case 1:
                itemView = inflater.inflate(R.layout.latest_match_item, parent, false);
                viewHolder = new LatestMatchHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The switch uses the holder's view type, which equals the item's type at this position.
        // This is what makes the casts below line up: a type-0 item must be a LeagueItem and a
        // type-1 item must be a MatchItem.
        switch (holder.getItemViewType()) {
            case 0:
                final LeagueItem leagueItem = (LeagueItem) items.get(position);
                LeagueHolder leagueHolder = (LeagueHolder) holder;
                leagueHolder.countryText.setText(leagueItem.getTitle());
                String icn = leagueItem.getLogoUrl();

                // An empty logo URL skips loading, so the icon keeps whatever it showed before. In
                // a recycled holder that can be another league's logo.
                if (!icn.isEmpty())
                    Picasso.get().load(icn).placeholder(R.drawable.team_logo).error(R.drawable.team_logo).into(leagueHolder.countryIcon);

                leagueHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;

                        intent = new Intent(context, S_LeagueActivity.class);
                        intent.putExtra("LeagueId", leagueItem.getLeagueId());
                        intent.putExtra("logo_url", leagueItem.getLogoUrl());
                        intent.putExtra("league_title", leagueItem.getTitle());
                        context.startActivity(intent);
                    }
                });
                break;

            case 1:
                final MatchItem matchItem = (MatchItem) items.get(position);
                LatestMatchHolder latestHolder = (LatestMatchHolder) holder;

                latestHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;

                        intent = new Intent(context, S_DetailsActivity.class);

                        // The match id is concatenated onto "" so that it is passed as a String
                        // extra whatever its type, and the details screen must read it as a
                        // String.
                        intent.putExtra("matchId", "" + matchItem.getMatch().getMatchId());
                        context.startActivity(intent);
                    }
                });

                latestHolder.teamBName.setText(matchItem.getMatch().getTeamBName());
                if (!matchItem.getMatch().isLive()) {
                    if (matchItem.getMatch().getStatus().equals("لم تبدأ")) {
                    }
                }
                // The timer icon is hidden on every match row, whatever the match state.
                latestHolder.timerIcon.setVisibility(View.GONE);

                // A result containing "-1" on either side marks a match with no score yet. The row
                // then shows the kick-off time instead of the result.
                if (matchItem.getMatch().getTeamBResult().contains("-1") ||
                        matchItem.getMatch().getTeamAResult().contains("-1")) {
                    latestHolder.resultLayout.setVisibility(View.GONE);
                    latestHolder.timeLayout.setVisibility(View.VISIBLE);

                    String time;
                    // The time is everything after the first space of getDateTime(). For "ab cd"
                    // this gives "cd". If there is no space, indexOf returns -1 and the whole
                    // string is shown.
                    time = matchItem.getMatch().getDateTime().substring(matchItem.getMatch().getDateTime().indexOf(" ") + 1);

                    latestHolder.timeText.setText(time);
                } else {
                    latestHolder.resultLayout.setVisibility(View.VISIBLE);
                    latestHolder.timeLayout.setVisibility(View.GONE);
                    latestHolder.teamBResult.setText(matchItem.getMatch().getTeamBResult());
                    latestHolder.teamAResult.setText(matchItem.getMatch().getTeamAResult());
                }
                // The extra-time row shows only when neither side's extra value contains "-1".
                // Penalties are checked only inside this branch, so a match with penalties but no
                // extra-time values shows neither.
                if (!matchItem.getMatch().getTeamBExtra().contains("-1") &&
                        !matchItem.getMatch().getTeamAExtra().contains("-1")) {
                    latestHolder.extraLayout.setVisibility(View.VISIBLE);
                    latestHolder.teamBExtra.setText(matchItem.getMatch().getTeamBExtra());
                    latestHolder.teamAExtra.setText(matchItem.getMatch().getTeamAExtra());
                    // Row height steps with the number of visible rows: 90 for the score alone,
                    // 140 with extra time, and 190 with extra time and penalties. These are pixel
                    // values, since LayoutParams height is in pixels.
                    latestHolder.matchLayout.getLayoutParams().height = 140;

                    if (!matchItem.getMatch().getTeamBPenalties().contains("-1") &&
                            !matchItem.getMatch().getTeamAPenalties().contains("-1")) {
                        latestHolder.matchLayout.getLayoutParams().height = 190;
                        latestHolder.pallantyLayout.setVisibility(View.VISIBLE);
                        latestHolder.teamBPal.setText(matchItem.getMatch().getTeamBPenalties());
                        latestHolder.teamAPal.setText(matchItem.getMatch().getTeamAPenalties());
                    } else {
                        latestHolder.pallantyLayout.setVisibility(View.GONE);
                        // The height is set again to 140 here, so the else path leaves the row at
                        // the extra-time size even after the penalty check.
                        latestHolder.matchLayout.getLayoutParams().height = 140;
                    }
                } else {
                    latestHolder.extraLayout.setVisibility(View.GONE);
                    latestHolder.pallantyLayout.setVisibility(View.GONE);
                    // Both optional rows are hidden and the height is reset, so a recycled holder
                    // does not keep a taller layout from an earlier match.
                    latestHolder.matchLayout.getLayoutParams().height = 90;
                }


                latestHolder.teamAName.setText(matchItem.getMatch().getTeamAName());
                // The date is the part of getDateTime() before the first space. For "ab cd" this
                // is "ab". With no space, substring(0, -1) throws StringIndexOutOfBoundsException.
                latestHolder.dateText.setText(matchItem.getMatch().getDateTime().substring(0, matchItem.getMatch().getDateTime().indexOf(" ")));
                matchItem.getMatch().getMatchType();
                String team_b_logo = matchItem.getMatch().getTeamBLogo();
                String team_a_logo = matchItem.getMatch().getTeamALogo();

                // An empty logo string loads the bundled team_logo. This also overwrites an image
                // left over in a recycled holder.
                if (!team_b_logo.isEmpty())
                    Picasso.get().load(team_b_logo)
                            .placeholder(R.drawable.team_logo).error(R.drawable.team_logo).into(latestHolder.teamBLogo);
                else
                    Picasso.get().load(R.drawable.team_logo)
                            .placeholder(R.drawable.team_logo).error(R.drawable.team_logo).into(latestHolder.teamBLogo);

                if (!team_a_logo.isEmpty())
                    Picasso.get().load(team_a_logo)
                            .placeholder(R.drawable.team_logo).error(R.drawable.team_logo).into(latestHolder.teamALogo);
                else
                    Picasso.get().load(R.drawable.team_logo)
                            .placeholder(R.drawable.team_logo).error(R.drawable.team_logo).into(latestHolder.teamALogo);
                break;
        }
    }

    /**
     * The holder for a league header row: the title text, the logo, and the layout that takes the
     * tap.
     */
    class LeagueHolder extends RecyclerView.ViewHolder {
        TextView countryText;
        ImageView countryIcon;
        LinearLayout titleLayout;

        public LeagueHolder(View itemView) {
            super(itemView);

            countryText = (TextView) itemView.findViewById(R.id.country_text);
            countryIcon = (ImageView) itemView.findViewById(R.id.country_icn);
            titleLayout=itemView.findViewById(R.id.layout_title);

        }
    }

    /**
     * The holder for one match card. Each optional section is a LinearLayout whose visibility is
     * switched during binding.
     */
    class LatestMatchHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        LinearLayout resultLayout, timeLayout, extraLayout, matchLayout,
                pallantyLayout;
        ImageView teamBLogo, teamALogo;
        TextView teamBName, teamAName, teamBResult, teamAResult,
                teamBExtra, teamAExtra, teamBPal, teamAPal,
                timeText,dateText;
        ImageView timerIcon;
        public LatestMatchHolder(View itemView) {
            super(itemView);

            resultLayout = itemView.findViewById(R.id.result_layout);
            timeLayout = itemView.findViewById(R.id.time_layout);
            extraLayout = itemView.findViewById(R.id.extra_layout);
            pallantyLayout = itemView.findViewById(R.id.pallanty_layout);
            // state_layout is looked up only into a local variable and is not kept on the holder.
            LinearLayout stateLayout = itemView.findViewById(R.id.state_layout);
            timeText = itemView.findViewById(R.id.time_text);
            matchLayout = itemView.findViewById(R.id.match_layout);
            cardView=itemView.findViewById(R.id.url_desc_card);

            dateText = (TextView) itemView.findViewById(R.id.date);
            teamBLogo = (ImageView) itemView.findViewById(R.id.team_b_logo);
            teamBName = (TextView) itemView.findViewById(R.id.team_b_name);
             timerIcon = (ImageView) itemView.findViewById(R.id.timer_icn);
            teamAResult = itemView.findViewById(R.id.team_a_result);
            teamBExtra = itemView.findViewById(R.id.team_b_extra);
            teamBResult = itemView.findViewById(R.id.team_b_result);
            teamAExtra = itemView.findViewById(R.id.team_a_extra);
            teamBPal = itemView.findViewById(R.id.team_b_pal);
            teamAPal = itemView.findViewById(R.id.team_a_pal);

            teamALogo = (ImageView) itemView.findViewById(R.id.team_a_logo);
            teamAName = (TextView) itemView.findViewById(R.id.team_a_name);
        }
    }
}
