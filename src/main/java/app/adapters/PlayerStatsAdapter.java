/*
 * Fills an outfield player's statistics table in a RecyclerView from PlayerStatsItem rows. Each
 * row's type chooses between a header card and a data card, with total rows highlighted. Each
 * holder saves its card's starting background so recycled rows can be reset.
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

public class PlayerStatsAdapter extends RecyclerView.Adapter<PlayerStatsAdapter.PlayerStatsViewHolder> {
    private ArrayList<PlayerStatsItem> items;
    private Context context;

    public PlayerStatsAdapter(Context context, ArrayList<PlayerStatsItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PlayerStatsViewHolder holder, int position) {
        PlayerStatsItem item = items.get(position);
        // A "top" row shows only the header card. Other rows show the data card: "total" takes the
        // select_item colour and every other type restores defaultItemColor. Without that restore,
        // a holder that last showed a total row would keep the highlight.
        if(item.getRowType().equals("top")) {
            holder.itemCard.setVisibility(View.GONE);
            holder.topCard.setVisibility(View.VISIBLE);
        }else {
            if(item.getRowType().equals("total")) {
                holder.itemCard.setVisibility(View.VISIBLE);
                holder.itemCard.setCardBackgroundColor(context.getResources().getColor(R.color.select_item));
            } else {
                holder.itemCard.setVisibility(View.VISIBLE);
                holder.itemCard.setCardBackgroundColor(holder.defaultItemColor);
            }
            holder.topCard.setVisibility(View.GONE);
        }
        holder.champNameView.setText(item.getChampName());
        holder.playedView.setText(item.getPlayed());
        // The dual-purpose getters are read here as lineups, goals, assists and yellow cards. The
        // goalkeeper adapter reads the same getters as clean sheets, saves, goals and goals
        // conceded.
        holder.lineupView.setText(item.getLineupOrCleanSheet());
        holder.goalsView.setText(item.getGoalsOrSaves());
        holder.assistView.setText(item.getAssistOrGoals());
        holder.yellowCardView.setText(item.getYellowCardOrGoalsIn());
        holder.redCardView.setText(item.getRedCard());

    }

    @Override
    public PlayerStatsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; the holder caches its lookups so each bind only sets text,
        // colour and visibility.
        View view = LayoutInflater.from(context).inflate(R.layout.player_statistics_item, null, false);
        return new PlayerStatsViewHolder(view);
    }

    class PlayerStatsViewHolder extends RecyclerView.ViewHolder {
        TextView champNameView;
        TextView playedView;
        TextView lineupView;
        TextView goalsView;
        TextView assistView;
        TextView yellowCardView;
        TextView redCardView;

        CardView itemCard, topCard;
        ColorStateList defaultItemColor;



        PlayerStatsViewHolder(View view) {
            super(view);
            redCardView = (TextView) view.findViewById(R.id.red_card);
            yellowCardView = (TextView)view.findViewById(R.id.yellow_card);
            assistView = (TextView)view.findViewById(R.id.assist);
            goalsView = (TextView)view.findViewById(R.id.goals);
            lineupView = (TextView)view.findViewById(R.id.lineup);
            playedView = (TextView)view.findViewById(R.id.played);
            itemCard = (CardView)view.findViewById(R.id.card_item);
            topCard = (CardView)view.findViewById(R.id.card_top);
            // Captured at creation, before any bind can recolour the card.
            defaultItemColor = itemCard.getCardBackgroundColor();

            champNameView = (TextView)view.findViewById(R.id.champ_name);

        }
    }
}
