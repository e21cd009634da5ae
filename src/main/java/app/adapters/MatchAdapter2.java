/*
 * Shows a match list grouped by day, where each ListItem reports its own view type: 0 for a
 * LeagueItem date header and 1 for a MatchItem row. getItemViewType passes that type to
 * onCreateViewHolder, which inflates sub_item_league or match_home_item and wraps it in a
 * DateViewHolder or a MatchViewHolder. onBindViewHolder casts both the item and the holder by the
 * same type. Match rows switch between a kickoff time and a score, reveal extra-time and penalty
 * rows while growing the row height, load both team logos and open S_DetailsActivity on tap.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_DetailsActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import models.LeagueItem;
import models.ListItem;
import models.MatchItem;
import app.util.ArabicText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MatchAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Nullable
    List<ListItem> matches = new ArrayList<>();
    private Context context;

    public MatchAdapter2(Context context, List<ListItem> matches, String title, String color) {
        this.matches = matches;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return matches != null ? matches.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned type must be 0 or 1 and must match the item's subclass, because
        // onBindViewHolder casts by it and onCreateViewHolder only builds holders for those two
        // values.
        return matches.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // view type 0 is a date header, 1 is a match row
        switch (holder.getItemViewType()) {
            case 0:
                LeagueItem dateItem = (LeagueItem) matches.get(position);
                DateViewHolder dateViewHolder = (DateViewHolder) holder;

                String dateString = dateItem.getDate();
                // The stored date must be in the day-month-year form with dashes. It is
                // re-formatted with an abbreviated weekday in front, using the device's default
                // locale, and that text is then passed through ArabicText.translateWeekday before
                // display.
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");

                try {
                    Date date = inputFormat.parse(dateString);
                    SimpleDateFormat outputFormat = new SimpleDateFormat("EEE dd-MM-yyyy");
                    String dateText = outputFormat.format(date);
                    dateText = ArabicText.translateWeekday(dateText);
                    dateViewHolder.dateText.setText(dateText);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                MatchItem matchItem = (MatchItem) matches.get(position);
                MatchViewHolder matchViewHolder = (MatchViewHolder) holder;

                // The listener is replaced on every bind and captures this row's matchItem. The
                // match id is converted to a String and sent as the "matchId" extra.
                matchViewHolder.urlDescCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, S_DetailsActivity.class);
                        intent.putExtra("matchId", matchItem.getMatch().getId() + "");
                        context.startActivity(intent);
                    }
                });

                //live show or hide
                if (!matchItem.getMatch().getStatus().equals("live") && !matchItem.getMatch().getStatus().equals("goal")) {
                    matchViewHolder.showLive.setVisibility(View.GONE);
                } else {
                    matchViewHolder.showLive.setVisibility(View.VISIBLE);
                    if (matchItem.getMatch().getStatus().equals("live")) {
                        matchViewHolder.showLive.setText("اضغط هنا وشاهد البث المباشر");
                    } else if (matchItem.getMatch().getStatus().equals("goal")) {
                        matchViewHolder.showLive.setText("اضغط هنا وشاهد الأهداف");
                    }
                }

                //teams names
                matchViewHolder.teamBName.setText(matchItem.getMatch().getTeamBName());

                // Finished matches show the result text with every ".0" removed, e.g. "2.0 - 1.0"
                // becomes "2 - 1", and they also show the timer icon.
                if (matchItem.getMatch().isFinished()) {
                    matchViewHolder.state.setText(matchItem.getMatch().getResultText().replace(".0", ""));
                    matchViewHolder.stateLayout.setVisibility(View.VISIBLE);
                    matchViewHolder.timerIcon.setVisibility(View.VISIBLE);
                } else {
                    // For unfinished matches, a state text equal to the literal label checked here
                    // hides the whole state layout. Any other state text is shown as it is, and
                    // the timer icon is always hidden on this branch.
                    if (matchItem.getMatch().getStateText().equals("لم تبدأ")) {
                        matchViewHolder.state.setText("");
                        matchViewHolder.stateLayout.setVisibility(View.GONE);
                    } else {
                        matchViewHolder.state.setText(matchItem.getMatch().getStateText());
                        matchViewHolder.stateLayout.setVisibility(View.VISIBLE);
                    }

                    matchViewHolder.timerIcon.setVisibility(View.GONE);
                }

                // A "-1" in either team's result means the match has no score yet. In that case
                // the score layout is hidden and the kickoff time is shown in its place.
                if (matchItem.getMatch().getTeamBResult().contains("-1") || matchItem.getMatch().getTeamAResult().contains("-1")) {
                    matchViewHolder.resultLayout.setVisibility(View.GONE);
                    matchViewHolder.timeLayout.setVisibility(View.VISIBLE);

                    // Keeps everything after the first space, e.g. "Sat 20:00" gives "20:00". If
                    // there is no space, indexOf returns -1, substring(0) runs and the whole text
                    // is kept.
                    String time = matchItem.getMatch().getTimeText().substring(matchItem.getMatch().getTimeText().indexOf(" ") + 1);
                    matchViewHolder.timeText.setText(time);
                } else {
                    matchViewHolder.resultLayout.setVisibility(View.VISIBLE);
                    matchViewHolder.timeLayout.setVisibility(View.GONE);

                    //result
                    matchViewHolder.teamBResult.setText(matchItem.getMatch().getTeamBResult());
                    matchViewHolder.teamAResult.setText(matchItem.getMatch().getTeamAResult());
                }

                //extra result
                if (matchItem.getMatch().getTeamBExtra().contains("-1") || matchItem.getMatch().getTeamAExtra().contains("-1")) {
                    matchViewHolder.extraLayout.setVisibility(View.GONE);
                    matchViewHolder.pallantyLayout.setVisibility(View.GONE);
                    matchViewHolder.matchLayout.getLayoutParams().height = 90;
                } else {
                    matchViewHolder.extraLayout.setVisibility(View.VISIBLE);
                    //set extra result
                    matchViewHolder.teamBExtra.setText(matchItem.getMatch().getTeamBExtra());
                    matchViewHolder.teamAExtra.setText(matchItem.getMatch().getTeamAExtra());
                    matchViewHolder.matchLayout.getLayoutParams().height = 140;
                    //check if pallanty
                    if (matchItem.getMatch().getTeamBPal().contains("-1") || matchItem.getMatch().getTeamAPal().contains("-1")) {
                        matchViewHolder.pallantyLayout.setVisibility(View.GONE);
                        matchViewHolder.matchLayout.getLayoutParams().height = 140;
                    } else {
                        matchViewHolder.matchLayout.getLayoutParams().height = 190;
                        matchViewHolder.pallantyLayout.setVisibility(View.VISIBLE);
                        //set pallanty
                        matchViewHolder.teamBPal.setText(matchItem.getMatch().getTeamBPal());
                        matchViewHolder.teamAPal.setText(matchItem.getMatch().getTeamAPal());
                    }
                }

                // The team names are written before the logos load, so both names appear even
                // while the images are still pending.
                matchViewHolder.teamAName.setText(matchItem.getMatch().getTeamAName());

                //logoB
                String logoB = matchItem.getMatch().getTeamBLogo();
                //logoA
                String logoA = matchItem.getMatch().getTeamALogo();

                // Both logos load the same way. An empty URL falls back to the bundled team_logo
                // because Picasso rejects an empty path, and team_logo also serves as the
                // placeholder and error image.
                RequestCreator picassoB, picassoA;
                //load logoB
                if (!logoB.isEmpty()) {
                    picassoB = Picasso.get().load(logoB);
                } else {
                    picassoB = Picasso.get().load(R.drawable.team_logo);
                }
                picassoB.placeholder(R.drawable.team_logo)
                        .error(R.drawable.team_logo)
                        .into(matchViewHolder.teamBLogo);

                //load logoA
                if (!logoA.isEmpty()) {
                    picassoA = Picasso.get().load(logoA);
                } else {
                    picassoA = Picasso.get().load(R.drawable.team_logo);
                }
                picassoA.placeholder(R.drawable.team_logo)
                        .error(R.drawable.team_logo)
                        .into(matchViewHolder.teamALogo);

                break;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder stays null for any view type other than 0 or 1.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                View view = inflater.inflate(R.layout.sub_item_league, parent, false);
                viewHolder = new DateViewHolder(view);
                break;
            case 1:
                View view1 = inflater.inflate(R.layout.match_home_item, parent, false);
                viewHolder = new MatchViewHolder(view1);
                break;
        }
        return viewHolder;
    }

    /**
     * Replaces the list reference, which may be null, and redraws every row.
     */
    public void updateMatches(List<ListItem> matches) {
        this.matches = matches;
        notifyDataSetChanged();
    }

    /**
     * Holds the single date label of a header row, which onBindViewHolder fills from the
     * LeagueItem's date.
     */
    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.date_text);
        }
    }

    /**
     * Caches every view of match_home_item so that binding does no view lookups. matchLayout is
     * the container whose height onBindViewHolder sets to fit the extra-time and penalty rows.
     */
    class MatchViewHolder extends RecyclerView.ViewHolder {
        LinearLayout resultLayout, timeLayout, extraLayout, pallantyLayout, stateLayout;
        TextView timeText;
        LinearLayout matchLayout;
        CardView urlDescCard;
        TextView showLive;
        ImageView teamBLogo;
        ImageView teamALogo;
        TextView teamBName;
        TextView teamAName;
        TextView state, teamAResult, teamBExtra, teamBResult, teamAExtra;
        ImageView timerIcon;
        TextView teamBPal, teamAPal;

        public MatchViewHolder(@NonNull View itemView) {
            super(itemView);

            urlDescCard = itemView.findViewById(R.id.url_desc_card);
            showLive = itemView.findViewById(R.id.show_live);
            stateLayout = itemView.findViewById(R.id.state_layout);
            teamBLogo = itemView.findViewById(R.id.team_b_logo);
            teamALogo = itemView.findViewById(R.id.team_a_logo);
            teamBName = itemView.findViewById(R.id.team_b_name);
            teamAName = itemView.findViewById(R.id.team_a_name);
            state = itemView.findViewById(R.id.state);
            timerIcon = itemView.findViewById(R.id.timer_icn);
            resultLayout = itemView.findViewById(R.id.result_layout);
            timeLayout = itemView.findViewById(R.id.time_layout);
            teamBResult = itemView.findViewById(R.id.team_b_result);
            teamAResult = itemView.findViewById(R.id.team_a_result);
            timeText = itemView.findViewById(R.id.time_text);
            matchLayout = itemView.findViewById(R.id.match_layout);
            teamBExtra = itemView.findViewById(R.id.team_b_extra);
            teamAExtra = itemView.findViewById(R.id.team_a_extra);
            extraLayout = itemView.findViewById(R.id.extra_layout);
            pallantyLayout = itemView.findViewById(R.id.pallanty_layout);
            teamBPal = itemView.findViewById(R.id.team_b_pal);
            teamAPal = itemView.findViewById(R.id.team_a_pal);
        }
    }
}
