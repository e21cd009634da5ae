/*
 * Lists a player's transfers in a RecyclerView, each row with type, date, team name, transfer
 * value and team logo. Text comes straight from TransferItem, and a blank type or value changes
 * which views are shown.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import models.TransferItem;

public class TransferAdapter extends RecyclerView.Adapter<TransferAdapter.TransferViewHolder> {
    private ArrayList<TransferItem> items;
    private Context context;

    public TransferAdapter(Context context, ArrayList<TransferItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TransferViewHolder holder, int position) {
        TransferItem item = items.get(position);
        // An empty type removes its view with GONE so the row closes the gap. Visibility is set
        // both ways so that a recycled row which had hidden the view shows it again.
        if(item.getType().equals(""))
            holder.typeView.setVisibility(View.GONE);
        else
        holder.typeView.setVisibility(View.VISIBLE);
        holder.typeView.setText(item.getType());
        holder.dateView.setText(item.getDate());
        holder.teamNameView.setText(item.getTeamName());
        holder.valueView.setText(item.getValue());
        // An empty value uses INVISIBLE instead, so the view stays hidden but keeps its space in
        // the row.
        if(item.getValue().equals(""))
            holder.valueView.setVisibility(View.INVISIBLE);
        else
        holder.valueView.setVisibility(View.VISIBLE);
        String imgUrl = item.getTeamLogo();
        RequestCreator img;
        // Without a logo URL the bundled team_logo drawable is loaded directly. The same drawable
        // is also the placeholder and the error image, so every path ends with a logo in the view.
        if(!imgUrl.isEmpty()) img = Picasso.get().load(imgUrl);
        else img = Picasso.get().load(R.drawable.team_logo);
        img.placeholder(R.drawable.team_logo).error(R.drawable.team_logo).into(holder.teamLogoView);
    }

    @Override
    public TransferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.player_transfer_item, null, false);
        return new TransferViewHolder(view);
    }
    class TransferViewHolder extends RecyclerView.ViewHolder {

        TextView typeView;
        TextView dateView;
        TextView teamNameView;
        TextView valueView;
        ImageView teamLogoView;

        TransferViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.type);
            valueView = (TextView) itemView.findViewById(R.id.value);
            teamNameView = (TextView) itemView.findViewById(R.id.team_name);
            dateView = (TextView)itemView.findViewById(R.id.date);
            teamLogoView = (ImageView)itemView.findViewById(R.id.team_logo);
        }
    }
}
