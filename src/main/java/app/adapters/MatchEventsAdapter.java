/*
 * Binds a list of match events to the rows of a match timeline in a RecyclerView.
 * onCreateViewHolder inflates one row layout, and EventViewHolder looks up its views once.
 * onBindViewHolder reads each event's type and team strings and picks icons, texts and which side
 * of the row is shown: team A, team B, both or neither. The type checks run in a fixed order and
 * most match by substring, so that order decides which branch a type lands in. updateItems
 * replaces the contents of the list the adapter was built with and redraws every row.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;

import java.util.ArrayList;

public class MatchEventsAdapter extends RecyclerView.Adapter<MatchEventsAdapter.EventViewHolder> {

    private Context context;
    /**
     * This is the caller's list itself, because the constructor stores the reference it is given.
     * updateItems clears and refills this same object, so the caller's reference sees the new
     * contents too.
     */
    private ArrayList<models.MatchEvent> items;

    public MatchEventsAdapter(Context context, ArrayList<models.MatchEvent> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {

        // Binding relies on type and team being non-null, since both are matched with contains or
        // equals without a null check.
        models.MatchEvent item = items.get(position);

        String type = item.getType();
        String team = item.getTeam();

        // The time is written before any type check, so every row shows it; only the pen branch
        // later overwrites it with a prefixed form.
        holder.timeText.setText(item.getTime());

        // Only the goal and sub branches assign detail, and only those branches read it.
        String detail;
        //start and end match
        if (type.contains("finished")) {
            holder.aboveView.setVisibility(View.GONE);
            holder.underView.setVisibility(View.VISIBLE);
            holder.timeCircle.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_timer_details));
            holder.teamALayout.setVisibility(View.INVISIBLE);
            holder.teamBLayout.setVisibility(View.INVISIBLE);
        }
        if (type.contains("start")) {
            holder.underView.setVisibility(View.GONE);
            holder.aboveView.setVisibility(View.VISIBLE);
            holder.timeCircle.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_timer_details));
            holder.teamALayout.setVisibility(View.INVISIBLE);
            holder.teamBLayout.setVisibility(View.INVISIBLE);
        }
        // goal
        if (type.contains("goal")) {
            // Every type containing "goal" lands here, including goals_pen, goals_og, goal_post,
            // no_goal and missed_pgoal, because this check runs before the card, sub and pen
            // checks. The first "#" splits the detail into two lines: "Player#Assist" becomes
            // "Player\n(Assist)", and "A#B#C" becomes "A\n(B#C)".
            detail = item.getDetail();
            if (detail.contains("#")) {
                detail = detail.substring(0, detail.indexOf("#")) + "\n(" + detail.substring(detail.indexOf("#") + 1) + ")";
            } else {
                detail = item.getDetail();
            }

            // Goal-like rows use the plain circle and show both connector views, which joins them
            // into the timeline above and below.
            holder.timeCircle.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle));
            holder.aboveView.setVisibility(View.VISIBLE);
            holder.underView.setVisibility(View.VISIBLE);

            // Team "a" shows only the left side. Its icon is first set to the plain goal and then
            // overwritten by the type checks below, so a goal type that none of them matches keeps
            // the plain goal icon.
            if (team.equals("a")) {

                holder.teamAText.setText(detail);
                holder.teamBLayout.setVisibility(View.INVISIBLE);
                holder.teamALayout.setVisibility(View.VISIBLE);
                holder.teamAIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_goal_on));

                if (type.equals("goals_pen"))
                    holder.teamAIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_penalty_goal));
                if (type.equals("goal_post"))
                    holder.teamAIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_goal_post));
                if (type.equals("no_goal"))
                    holder.teamAIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_goal));

                // Missed penalties and own goals replace the text with the raw detail plus a
                // parenthesised label on a second line. Any "#" split made above is dropped for
                // these two types.
                if (type.equals("missed_pgoal")) {

                    holder.teamAIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_penalty_missed));
                    holder.teamAText.setText(item.getDetail() + "\n(ضائعة)");

                }

                if (type.equals("goals_og")) {

                    holder.teamAIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_goal_own));
                    holder.teamAText.setText(item.getDetail() + "\n(عكسي)");
                }

            } else if (team.equals("b")) {

                // This mirrors the team "a" case on the right side, with the same icon overrides
                // and the same label texts.
                holder.teamALayout.setVisibility(View.INVISIBLE);
                holder.teamBLayout.setVisibility(View.VISIBLE);
                holder.teamBIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_goal_on));

                holder.teamBText.setText(detail);
                if (type.equals("goals_pen"))
                    holder.teamBIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_penalty_goal));
                if (type.equals("goals_og")) {

                    holder.teamBIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_goal_own));
                    holder.teamBText.setText(item.getDetail() + "\n(عكسي)");
                }
                if (type.equals("goal_post"))
                    holder.teamBIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_goal_post));
                if (type.equals("no_goal"))
                    holder.teamBIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_no_goal));
                if (type.equals("missed_pgoal")) {

                    holder.teamBIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_penalty_missed));
                    holder.teamBText.setText(item.getDetail() + "\n(ضائعة)");

                }


                holder.timeCircle.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle));

            } else if (team.equals("ab")) {

                // When team is "ab", both sides show a goal icon and each side shows its half of
                // the score instead of the detail. The score must contain "-", or substring gets
                // an index of -1 and throws. The parts before and after the first "-" have their
                // spaces removed, so "2 - 1" gives "2" on side A and "1" on side B.
                holder.teamBLayout.setVisibility(View.VISIBLE);
                holder.teamALayout.setVisibility(View.VISIBLE);
                holder.teamAIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_goal_on));
                holder.teamBIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_goal_on));

                String score = item.getScore();
                String teamA = score.substring(0, score.indexOf("-"));
                if (teamA.contains(" "))
                    teamA = teamA.replace(" ", "");

                String teamB = score.substring(score.indexOf("-") + 1);
                if (teamB.contains(" "))
                    teamB = teamB.replace(" ", "");

                holder.teamAText.setText(teamA);
                holder.teamBText.setText(teamB);

            } else {
                // Any other team value hides both sides, which leaves only the time and the circle
                // visible.
                holder.teamBLayout.setVisibility(View.INVISIBLE);
                holder.teamALayout.setVisibility(View.INVISIBLE);
            }
            // Returning here keeps the card, sub and pen checks from also matching a goal type.
            return;
        }

        // cards
        if (type.contains("card")) {
            // Card rows check "red" before "yellow". For a team value other than "a" or "b", both
            // sides keep the visibility and icon they had before.
            holder.timeCircle.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle));
            holder.aboveView.setVisibility(View.VISIBLE);
            holder.underView.setVisibility(View.VISIBLE);

            if (team.equals("a")) {
                holder.teamBLayout.setVisibility(View.INVISIBLE);
                holder.teamALayout.setVisibility(View.VISIBLE);
                if (type.contains("red"))
                    holder.teamAIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_red_card));
                else if (type.contains("yellow"))
                    holder.teamAIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_yellow_card));
                holder.teamAText.setText(item.getDetail());

            } else if (team.equals("b")) {
                holder.teamALayout.setVisibility(View.INVISIBLE);
                holder.teamBLayout.setVisibility(View.VISIBLE);
                if (type.contains("red"))
                    holder.teamBIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_red_card));
                else if (type.contains("yellow"))
                    holder.teamBIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_yellow_card));
                holder.teamBText.setText(item.getDetail());
            }
            return;
        }
        // no_action
        if (type.contains("no_action")) {
            // For no_action, only the two texts are set; the visibility, icons and circle stay as
            // they were on this holder.
            holder.teamBText.setText(item.getDetail());
            holder.teamAText.setText(item.getDetail());
            return;
        }


        // sub
        if (type.contains("sub")) {
            // Only types that contain "sub" but none of "goal", "card" or "no_action" reach this
            // branch. The chosen side shows an arrow icon and two lines, the detail first and the
            // sub-detail second.
            holder.timeCircle.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle));
            holder.aboveView.setVisibility(View.VISIBLE);
            holder.underView.setVisibility(View.VISIBLE);
            detail = item.getDetail();
            String subDetail = item.getSubDetail();

            if (team.equals("a")) {

                holder.teamBLayout.setVisibility(View.INVISIBLE);
                holder.teamALayout.setVisibility(View.VISIBLE);

                holder.teamAIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow));

                holder.teamAText.setText(detail + "\n" + subDetail);
            } else if (team.equals("b")) {

                holder.teamALayout.setVisibility(View.INVISIBLE);
                holder.teamBLayout.setVisibility(View.VISIBLE);
                holder.teamBIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow));
                holder.teamBText.setText(detail + "\n" + subDetail);
            }
            return;

        }

        // pen
        if (type.equals("pen")) {
            // This check uses exact equality, unlike the checks above, so only the type "pen"
            // matches. Its time gains a "P " prefix, so "3" becomes "P 3". It is the last check,
            // so it needs no return.
            holder.timeCircle.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle));
            holder.timeText.setText("P " + item.getTime());
            holder.aboveView.setVisibility(View.VISIBLE);
            holder.underView.setVisibility(View.VISIBLE);

            if (team.equals("a")) {
                holder.teamBLayout.setVisibility(View.INVISIBLE);
                holder.teamALayout.setVisibility(View.VISIBLE);
                holder.teamAIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_penalty_goal));

                holder.teamAText.setText(item.getDetail());

            } else if (team.equals("b")) {
                holder.teamALayout.setVisibility(View.INVISIBLE);
                holder.teamBLayout.setVisibility(View.VISIBLE);
                holder.teamBIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_penalty_goal));
                holder.teamBText.setText(item.getDetail());
            }

        }
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.details_match_item, null,
                false);
        // Each row is at least an eighth of the list's measured height: a list of 800 px gives
        // rows of 100 px or more. Before the parent has been measured, its height is 0, and the
        // row gets no minimum.
        v.setMinimumHeight(viewGroup.getMeasuredHeight() / 8);
        EventViewHolder dataObjectHolder = new EventViewHolder(v);

        return dataObjectHolder;
    }

    /**
     * This holder keeps the views that onBindViewHolder changes, so binding a recycled row avoids
     * looking them up again.
     */
    class EventViewHolder extends RecyclerView.ViewHolder {

        LinearLayout teamBLayout, teamALayout;
        TextView timeText, teamBText, teamAText;
        ImageView timeCircle, teamAIcon, teamBIcon;
        View underView, aboveView;

        EventViewHolder(View itemView) {
            super(itemView);

            LinearLayout end_layout = (LinearLayout) itemView.findViewById(R.id.end_time_layout);

            underView = itemView.findViewById(R.id.under_view);
            aboveView = itemView.findViewById(R.id.above_view);
            LinearLayout text_event = (LinearLayout) itemView.findViewById(R.id.details_layout);
            teamBLayout = (LinearLayout) itemView.findViewById(R.id.team_b_layout);
            teamALayout = (LinearLayout) itemView.findViewById(R.id.team_a_layout);

            TextView endTime = (TextView) itemView.findViewById(R.id.state_match);
            TextView resultTime = (TextView) itemView.findViewById(R.id.result_time);

            teamBText = (TextView) itemView.findViewById(R.id.team_b_text);
            teamAText = (TextView) itemView.findViewById(R.id.team_a_text);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            timeCircle = (ImageView) itemView.findViewById(R.id.time_circle);
            teamAIcon = (ImageView) itemView.findViewById(R.id.team_a_icn);
            teamBIcon = (ImageView) itemView.findViewById(R.id.team_b_icn);


        }
    }

    /**
     * Because clear runs first, newItems must be a different list object from the one this adapter
     * holds. Afterwards every visible row is rebound.
     */
    public void updateItems(ArrayList<models.MatchEvent> newItems) {

        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }
}
