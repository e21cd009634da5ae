/*
 * Binds a list of ChampInfoItem entries into RecyclerView rows inflated from player_champ_item.
 * Each row shows a key, a value and an optional category header above them. The adapter holds the
 * caller's list by reference and reads it at bind time, so changes the caller makes to that list
 * show once the adapter is notified.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;

import java.util.ArrayList;

import models.ChampInfoItem;

public class ChampInfoAdapter extends RecyclerView.Adapter<ChampInfoAdapter.ChampInfoViewHolder> {
    private ArrayList<ChampInfoItem> items;
    private Context context;

    public ChampInfoAdapter(Context context, ArrayList<ChampInfoItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ChampInfoViewHolder holder, int position) {
        ChampInfoItem item = items.get(position);
        // Category codes pick the header: "0" hides it, and "1", "2" and "3" each show one of
        // three fixed Arabic headings. Any other code changes neither visibility nor text, so a
        // recycled holder keeps whatever header its previous row had.
        if(item.getCategory().equals("0")){
            holder.categoryView.setVisibility(View.GONE);
        }else {
            if(item.getCategory().equals("1")) {
                holder.categoryView.setVisibility(View.VISIBLE);
                holder.categoryView.setText("ألقابه مع الأندية");
            }else if(item.getCategory().equals("2")) {
                holder.categoryView.setVisibility(View.VISIBLE);
                holder.categoryView.setText("ألقابه مع المنتخب");
            }else if(item.getCategory().equals("3")) {
                holder.categoryView.setVisibility(View.VISIBLE);
                holder.categoryView.setText("ألقابه");
            }
        }
        // Key and value are set on every bind whatever the category, so they always match the
        // current item even when the header is left unchanged.
        holder.keyView.setText(item.getKey());
        holder.valueView.setText(item.getValue());
    }

    @Override
    public ChampInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, and the holder looks up its views once so each
        // bind only sets text and visibility.
        View view = LayoutInflater.from(context).inflate(R.layout.player_champ_item, null, false);

        return new ChampInfoViewHolder(view);
    }

    class ChampInfoViewHolder extends RecyclerView.ViewHolder {
        TextView valueView;
        TextView keyView;
        TextView categoryView;
        ChampInfoViewHolder(View itemView){
            super(itemView);
            keyView = (TextView) itemView.findViewById(R.id.key);
            valueView = (TextView) itemView.findViewById(R.id.value);
            categoryView = (TextView)itemView.findViewById(R.id.category);
            CardView champCard = (CardView)itemView.findViewById(R.id.card_champ);
        }
    }
}
