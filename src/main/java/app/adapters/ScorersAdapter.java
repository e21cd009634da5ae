/*
 * Lists top scorers in a RecyclerView, with each ScorerItem filling one league_scorers_item row
 * that shows photo, rank, player name, team and goal count. Tapping the row's card opens
 * S_Player_DetailsActivity for that player. The list handed to the constructor is used as it is.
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
import com.galrino.cimodrama.S_Player_DetailsActivity;
import com.squareup.picasso.Picasso;

import models.ScorerItem;

import java.util.ArrayList;

public class ScorersAdapter extends RecyclerView.Adapter<ScorersAdapter.ScorerViewHolder> {

    private Context context;
    private ArrayList<ScorerItem> scorers;

    public ScorersAdapter(Context context, ArrayList<ScorerItem> scorers) {
        this.context = context;
        this.scorers = scorers;
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the constructor's list, so that list must be non-null.
        return scorers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ScorerViewHolder holder, int position) {
        ScorerItem scorerItem = scorers.get(position);
        // The photo URL is passed straight to Picasso, and player_img is shown while the photo
        // loads and if loading fails.
        Picasso.get().load(scorerItem.getPhotoUrl()).placeholder(R.drawable.player_img)
                .error(R.drawable.player_img).into(holder.playerPhoto);
        holder.order.setText(scorerItem.getOrder());
        holder.playerName.setText(scorerItem.getPlayerName());
        holder.teamName.setText(scorerItem.getTeamName());
        holder.goals.setText(scorerItem.getGoals());

        // The listener is replaced on every bind and captures this row's scorer, so a recycled
        // card opens the right player. The player id travels under "playerKey" and the name under
        // "player_name".
        holder.playerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, S_Player_DetailsActivity.class);
                intent.putExtra("player_name", scorerItem.getPlayerName());
                intent.putExtra("playerKey", scorerItem.getPlayerId());
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public ScorerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view is inflated without a parent and is not attached; RecyclerView attaches it when
        // the row is laid out.
        View view = LayoutInflater.from(context).inflate(R.layout.league_scorers_item, null, false);
        return new ScorerViewHolder(view);
    }

    /**
     * Caches the views of league_scorers_item; playerCard is the clickable area for the whole row.
     */
    class ScorerViewHolder extends RecyclerView.ViewHolder {
        TextView playerName, teamName, goals, order;
        ImageView playerPhoto;
        CardView playerCard;

        ScorerViewHolder(@NonNull View itemView) {
            super(itemView);
            playerCard = itemView.findViewById(R.id.player_card);
            playerName = itemView.findViewById(R.id.player_name);
            teamName = itemView.findViewById(R.id.team_name);
            goals = itemView.findViewById(R.id.goals);
            order = itemView.findViewById(R.id.order);
            playerPhoto = itemView.findViewById(R.id.player_photo);
        }
    }
}
