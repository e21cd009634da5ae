/*
 * Shows key/value pairs from InfoItem entries as RecyclerView rows inflated from player_info_item.
 * The adapter reads the caller's list by reference at bind time.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;

import java.util.ArrayList;

import models.InfoItem;

public class PlayerInfoAdapter extends RecyclerView.Adapter<PlayerInfoAdapter.PlayerInfoViewHolder> {
    private Context context;
    private ArrayList<InfoItem> items;

    public PlayerInfoAdapter(Context context, ArrayList<InfoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PlayerInfoViewHolder holder, int position) {
        InfoItem item = items.get(position);
        holder.keyView.setText(item.getKey());
        holder.valueView.setText(item.getValue());
    }

    @Override
    public PlayerInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.player_info_item, null, false);
        // Each row is at least a quarter of the parent's measured height, so 800 px gives 200 px.
        // The height is read when the holder is created, and a parent that has not been measured
        // yet reports 0, which sets no minimum.
        view.setMinimumHeight(parent.getMeasuredHeight()/4);
        return new PlayerInfoViewHolder(view);
    }

    class PlayerInfoViewHolder extends RecyclerView.ViewHolder {
        TextView keyView;
        TextView valueView;

        PlayerInfoViewHolder(View itemView) {
            super(itemView);
            keyView = (TextView) itemView.findViewById(R.id.key);
            valueView = (TextView) itemView.findViewById(R.id.value);
        }
    }
}
