/*
 * Renders league standings in a RecyclerView. Each LeagueTableItem is either a group header or a
 * team row, and both kinds use the same league_order_item layout. onCreateViewHolder inflates that
 * layout and TableViewHolder caches its views. onBindViewHolder then shows either the header label
 * or the team card by switching visibility, fills in the statistics and works out the goal
 * difference. Tapping a team card opens S_TeamActivity with the team's id, name, logo and league
 * id, and updateItems swaps the backing list and redraws every row.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_TeamActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import models.LeagueTableItem;

import java.util.ArrayList;
import java.util.List;

public class LeagueTableAdapter extends RecyclerView.Adapter<LeagueTableAdapter.TableViewHolder> {
    private Context context;
    /**
     * The list is stored by reference and never copied, so a new list must be passed through
     * updateItems for the rows to refresh.
     */
    private List<LeagueTableItem> leagueItems;

    public LeagueTableAdapter(Context context, ArrayList<LeagueTableItem> leagueItems) {
        this.context = context;
        this.leagueItems = leagueItems;
    }

    @Override
    public int getItemCount() {
        return leagueItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TableViewHolder holder, int position) {
        LeagueTableItem item = leagueItems.get(position);

        // Both branches set visibility on cardItem and on groupName because holders are recycled
        // between header rows and team rows. If either call were skipped, a recycled holder could
        // show a stale card or a stale header.
        if (item.isGroupHeader()) {
            String s = item.getGroupName();
            // Only the word "Group" is swapped for the Arabic label, so any suffix stays, e.g.
            // "Group A" keeps its trailing "A".
            if (s.contains("Group")) {
                s = s.replace("Group", "المجموعة");
            }

            holder.cardItem.setVisibility(View.GONE);
            holder.groupName.setVisibility(View.VISIBLE);
            holder.groupName.setText(s);
        } else {
            holder.cardItem.setVisibility(View.VISIBLE);
            holder.groupName.setVisibility(View.GONE);

            RequestCreator picasso;
            String urlLogo = item.getLogo();

            // Picasso rejects an empty path, so an empty logo URL loads the bundled team_logo
            // drawable instead. The same drawable is also used as the placeholder and as the error
            // image.
            if (!urlLogo.isEmpty()) {
                picasso = Picasso.get().load(urlLogo);
            } else {
                picasso = Picasso.get().load(R.drawable.team_logo);
            }
            picasso.placeholder(R.drawable.team_logo)
                    .error(R.drawable.team_logo)
                    .into(holder.logo);
            holder.teamName.setText(item.getTeamName());
            holder.order.setText(item.getOrder());
            holder.win.setText(item.getWin());
            holder.draw.setText(item.getDraw());
            holder.lost.setText(item.getLost());
            holder.played.setText(item.getPlayed());
            holder.point.setText(item.getPoints());
            // Both background colours are set explicitly so that a recycled card does not keep the
            // highlight of the row it showed before.
            if (item.isHighlighted()) {
                holder.cardItem.setCardBackgroundColor(context.getResources().getColor(R.color.color_alfa_65));
            } else {
                holder.cardItem.setCardBackgroundColor(context.getResources().getColor(R.color.color_white_alpha));
            }
            // Goal difference is goals for minus goals against, e.g. "12" and "15" give -3. Both
            // strings must be plain integers, or parseInt throws NumberFormatException during
            // binding.
            int plusOrMinus = Integer.parseInt(item.getGoalsFor()) - Integer.parseInt(item.getGoalsAgainst());
            holder.plusMinus.setText(String.valueOf(plusOrMinus));

            // The listener is replaced on every bind and captures this row's item, so a recycled
            // card always opens the team it currently shows. The team id becomes a String by
            // concatenation with "", and TeamsAdapter sends the same four extra keys.
            holder.cardItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, S_TeamActivity.class);
                    intent.putExtra("teamId", item.getTeamId() + "");
                    intent.putExtra("teamTitle", item.getTeamName());
                    intent.putExtra("teamLogo", item.getLogo());
                    intent.putExtra("league_id", item.getLeagueId());
                    context.startActivity(intent);
                }
            });
        }
    }

    @NonNull
    @Override
    public TableViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.league_order_item, null, false);
        TableViewHolder viewHolder = new TableViewHolder(view);
        return viewHolder;
    }

    /**
     * Replaces the list reference and redraws all rows with notifyDataSetChanged, without sending
     * per-item change events.
     */
    public void updateItems(List<LeagueTableItem> items) {
        leagueItems = items;
        notifyDataSetChanged();
    }

    class TableViewHolder extends RecyclerView.ViewHolder {
        TextView point, plusMinus, draw, lost, win, played, teamName, order, groupName;
        ImageView logo;
        CardView cardItem;

        TableViewHolder(@NonNull View itemView) {
            super(itemView);
            point = itemView.findViewById(R.id.point);
            plusMinus = itemView.findViewById(R.id.plus_minus);
            draw = itemView.findViewById(R.id.draw);
            lost = itemView.findViewById(R.id.lost);
            win = itemView.findViewById(R.id.win);
            played = itemView.findViewById(R.id.played);
            teamName = itemView.findViewById(R.id.name);
            order = itemView.findViewById(R.id.order);
            logo = itemView.findViewById(R.id.logo);
            cardItem = itemView.findViewById(R.id.card_item);
            groupName = itemView.findViewById(R.id.group_name);
        }
    }
}
