/*
 * Shows a team lineup in one RecyclerView list in which each Player is either a section header or
 * a person row. onBindViewHolder reads the player's type string to pick the row's form. Header
 * types show only the title strip. The coach shows a title and a card with a photo and name. Any
 * other type is a player card with its shirt number, and tapping it opens
 * S_Player_DetailsActivity. Every row inflates the same layout and uses one PlayerHolder; binding
 * toggles the title strip and the card to switch between the forms.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;
import com.galrino.cimodrama.S_Player_DetailsActivity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import models.Player;
import app.util.AppConfig;

import java.util.ArrayList;

/**
 * One list mixes section headers and player rows. Player.getType() decides which kind each row
 * is.
 */
public class LineupAdapter extends RecyclerView.Adapter<LineupAdapter.PlayerHolder> {

    /**
     * The list is used in order as given, and each position binds exactly one entry, so headers
     * must sit in the list just before the players they introduce.
     */
    private ArrayList<Player> players;
    private Context context;

    /**
     * The context is used both to inflate rows and to start the details activity, so it must be
     * able to launch activities.
     */
    public LineupAdapter(Context context,
                         ArrayList<Player> players) {
        this.context = context;
        this.players = players;
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    @Override
    public void onBindViewHolder(PlayerHolder holder, int position) {
        // getType() is compared with equals on a literal, so a player whose type is null would
        // throw here rather than fall through to the player branch.
        final Player player = players.get(position);

        String configValue = AppConfig.CONFIG_VALUE;

        // The coach row shows both the title strip and the card, because the coach gets a header
        // and a photo row in one item.
        if (player.getType().equals("coach")) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.detailsCard.setVisibility(View.VISIBLE);
            holder.titleText.setText("المدرب");

            // A photo value of "0" means there is no picture, so the bundled player_img drawable
            // is loaded instead of a URL. The same drawable is also the placeholder and the error
            // image.
            if (!player.getPhoto().equals("0")) {
                String photo = player.getPhoto();
                Picasso.get().load(photo)
                        .placeholder(com.galrino.cimodrama.R.drawable.player_img).error(R.drawable.player_img)
                        .into(holder.image);
            } else {
                Picasso.get().load(R.drawable.player_img)
                        .placeholder(R.drawable.player_img).error(R.drawable.player_img)
                        .into(holder.image);
            }

            holder.nameText.setText(player.getName());
            // The coach has no shirt number, so the number view is hidden. A recycled holder may
            // still have it visible from a player row.
            holder.numberText.setVisibility(View.GONE);
            // Clearing the listener stops a recycled holder from keeping a player row's click
            // handler, which would open the details screen from the coach card.
            holder.detailsCard.setOnClickListener(null);
        } else if (player.getType().equals("sub")) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.detailsCard.setVisibility(View.GONE);
            holder.titleText.setText("الاحتياط");
        } else if (player.getType().equals("starting")) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.detailsCard.setVisibility(View.GONE);
            holder.titleText.setText("التشكيلة الأساسية");
        } else if (player.getType().equals("missing")) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.detailsCard.setVisibility(View.GONE);
            holder.titleText.setText("خارج التشكيلة");
        } else {
            // Every type not matched above is treated as a player, including unknown or misspelled
            // types.
            if (!player.getPhoto().equals("0")) {
                String photo = player.getPhoto();
                Picasso.get().load(photo)
                        .placeholder(com.galrino.cimodrama.R.drawable.player_img).error(R.drawable.player_img)
                        .into(holder.image);
            } else {
                Picasso.get().load(R.drawable.player_img)
                        .placeholder(R.drawable.player_img).error(R.drawable.player_img)
                        .into(holder.image);
            }

            // The title strip is hidden explicitly because this holder may have been used for a
            // header or the coach before.
            holder.titleLayout.setVisibility(View.GONE);
            holder.detailsCard.setVisibility(View.VISIBLE);
            holder.nameText.setText(player.getName());
            holder.numberText.setText(player.getNumber());
            holder.numberText.setVisibility(View.VISIBLE);

            // The listener captures the final player of this bind. It is replaced on each rebind,
            // so a tap always opens the player currently shown.
            holder.detailsCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    intent = new Intent(context, S_Player_DetailsActivity.class);
                    intent.putExtra("player_name", player.getName());
                    intent.putExtra("playerKey", player.getPlayerKey());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public LineupAdapter.PlayerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so layout params declared on the layout's root
        // element are not applied to the row.
        View view = LayoutInflater.from(context).inflate(R.layout.details_lineup_item,
                null, false);
        return new PlayerHolder(view);
    }

    /**
     * Views are looked up once per holder. Binding only changes their content and visibility.
     */
    class PlayerHolder extends RecyclerView.ViewHolder {
        CircleImageView image;
        TextView titleText, nameText, numberText;
        RelativeLayout titleLayout;
        CardView detailsCard;

        PlayerHolder(View itemView) {
            super(itemView);

            titleLayout = itemView.findViewById(R.id.title_layout);
            titleText = itemView.findViewById(R.id.title);
            nameText = itemView.findViewById(R.id.name);
            numberText = itemView.findViewById(R.id.number);
            image = itemView.findViewById(R.id.image);
            detailsCard = itemView.findViewById(R.id.details_card);
        }
    }
}
