/*
 * Shows a team's players as cards with a photo, name, age, shirt number and type, and opens
 * S_Player_DetailsActivity when a card is tapped. The context and the list are fixed at
 * construction, and the adapter has no method to replace them.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_Player_DetailsActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import models.Player;

public class TeamPlayersAdapter extends RecyclerView.Adapter<TeamPlayersAdapter.PlayerViewHolder> {

    private ArrayList<Player> players;
    private Context context;

    public TeamPlayersAdapter(Context context, ArrayList<Player> players) {
        this.context = context;
        this.players = players;
    }

    @Override
    public int getItemCount() {
        // An empty list shows no cards; the list itself must not be null.
        return players.size();
    }

    @Override
    public void onBindViewHolder(PlayerViewHolder holder, int position) {

        final Player player = players.get(position);

        // player_img is shown while the photo loads and if loading fails.
        Picasso.get()
                .load(player.getPhotoUrl())
                .placeholder(R.drawable.player_img)
                .error(R.drawable.player_img)
                .into(holder.photoView);

        holder.nameText.setText(player.getName());
        holder.ageText.setText(player.getAge());
        holder.numberText.setText(player.getNumber());
        holder.typeText.setText(player.getType());
                
        // Each bind installs a fresh listener that captures this position's player, so a recycled
        // card opens the player it currently shows.
        holder.playerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // Only the player's name and key travel as extras.
                Intent intent = new Intent(context, S_Player_DetailsActivity.class);
                intent.putExtra("player_name", player.getName());
                intent.putExtra("playerKey", player.getPlayerKey());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root layout params of team_players_item are not
        // applied.
        View v = LayoutInflater.from(context).inflate(R.layout.team_players_item, null, false);
        return new PlayerViewHolder(v);
    }

    //class to hold views id

    class PlayerViewHolder extends RecyclerView.ViewHolder {

        CardView playerCard;
        TextView nameText, ageText, numberText, typeText;
        ImageView photoView;

        /**
         * Looks up the card and its text and image views in team_players_item once, when the
         * holder is created.
         */
        PlayerViewHolder(View itemView) {
            super(itemView);

            playerCard = (CardView) itemView.findViewById(R.id.player_card);
            nameText = (TextView) itemView.findViewById(R.id.player_name);
            TextView goalsText = (TextView) itemView.findViewById(R.id.goals);
            ageText = (TextView) itemView.findViewById(R.id.age);
            typeText = (TextView) itemView.findViewById(R.id.type);
            numberText = (TextView) itemView.findViewById(R.id.number);
            photoView = (ImageView) itemView.findViewById(R.id.player_photo);
        }

    }
}
