/*
 * Fills a goalkeeper statistics table in a RecyclerView from PlayerStatsItem rows, the same model
 * the outfield adapter uses, and maps its dual-purpose fields to goalkeeper columns. Each row's
 * type chooses between a header card and a data card, and total rows get a highlight colour. Each
 * holder records its card's original background when it is created, so rows can be reset after a
 * highlight.
 */
package app.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;

import java.util.ArrayList;

import models.PlayerStatsItem;

public class GoalkeeperStatsAdapter extends RecyclerView.Adapter<GoalkeeperStatsAdapter.GoalkeeperStatsViewHolder> {
    private Context context;
    private ArrayList<PlayerStatsItem> items;

    public GoalkeeperStatsAdapter(Context context, ArrayList<PlayerStatsItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(GoalkeeperStatsViewHolder holder, int position) {


        PlayerStatsItem item = items.get(position);
        // A "top" row shows only the header card. Any other type shows the data card: "total" gets
        // the select_item colour, and every other type gets the holder's saved default, which
        // undoes a highlight left on a recycled holder by an earlier total row.
        if(item.getRowType().equals("top")) {
            holder.itemCard.setVisibility(View.GONE);
            holder.topCard.setVisibility(View.VISIBLE);
        }else {
            if(item.getRowType().equals("total")) {
                holder.itemCard.setVisibility(View.VISIBLE);
                holder.itemCard.setCardBackgroundColor(context.getResources().getColor(R.color.select_item));
            } else {
                holder.itemCard.setVisibility(View.VISIBLE);
                holder.itemCard.setCardBackgroundColor(holder.defaultItemCardColor);
            }
            holder.topCard.setVisibility(View.GONE);
        }
        holder.champNameView.setText(item.getChampName());
        holder.playedView.setText(item.getPlayed());
        // The shared model's getters are read here as clean sheets, saves, goals conceded and
        // goals. The outfield adapter reads the same getters as lineups, goals, yellow cards and
        // assists.
        holder.cleanSheetView.setText(item.getLineupOrCleanSheet());
        holder.saveGoalView.setText(item.getGoalsOrSaves());
        holder.goalsInView.setText(item.getYellowCardOrGoalsIn());
        holder.goalsView.setText(item.getAssistOrGoals());
        holder.redCardView.setText(item.getRedCard());

    }

    @Override
    public GoalkeeperStatsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.player_statistics_goaler_item, null, false);
        return new GoalkeeperStatsViewHolder(view);
    }

    class GoalkeeperStatsViewHolder extends RecyclerView.ViewHolder {
        TextView champNameView;
        TextView playedView;
        TextView cleanSheetView;
        TextView goalsInView;
        TextView saveGoalView;
        TextView goalsView;
        TextView redCardView;

        CardView itemCard, topCard;
        ColorStateList defaultItemCardColor;



        GoalkeeperStatsViewHolder(View view) {
            super(view);
            redCardView = (TextView) view.findViewById(R.id.red_card);
            cleanSheetView = (TextView)view.findViewById(R.id.clean_sheet);
            saveGoalView = (TextView)view.findViewById(R.id.save_goal);
            goalsView = (TextView)view.findViewById(R.id.goals);
            goalsInView = (TextView)view.findViewById(R.id.goals_in);
            playedView = (TextView)view.findViewById(R.id.played);
            itemCard = (CardView)view.findViewById(R.id.card_item);
            // Read before any bind, so the saved value is the layout's own colour and never a
            // highlight.
            defaultItemCardColor = itemCard.getCardBackgroundColor();
            topCard = (CardView)view.findViewById(R.id.card_top);

            champNameView = (TextView)view.findViewById(R.id.champ_name);

        }
    }}
