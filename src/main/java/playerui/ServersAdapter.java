/*
 * Binds a caller-owned list of server entries to rows that show the name and an optional promo.
 * The row at selectedIndex is marked as selected, and a tap reports the entry with its current
 * adapter position. The list is kept by reference, so the caller's changes appear once the adapter
 * is notified.
 */
package playerui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;

import java.util.List;

import model.ServerItem;

/** The player sheet's row of servers: name and promo text per server, the playing one marked; a tap hands the entry on. */
public class ServersAdapter extends RecyclerView.Adapter<ServersAdapter.Holder> {

    public interface OnServerClickListener {
        void onServerClick(ServerEntry server, int position);
    }

    /**
     * A plain mutable holder; host and item are not set by the constructor and stay null until the
     * caller assigns them.
     */
    public static class ServerEntry {
        public String name;
        public String url;
        public String promo;
        public String host;
        public ServerItem item;

        public ServerEntry(String name, String url, String promo) {
            this.name = name;
            this.url = url;
            this.promo = promo;
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, promo;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.server_name);
            promo = v.findViewById(R.id.server_promo);
        }
    }

    private final List<ServerEntry> servers;
    private final OnServerClickListener listener;
    /**
     * -1 marks no row. setSelectedIndex only stores the value, so the mark moves only when rows
     * are bound again.
     */
    private int selectedIndex = -1;

    public ServersAdapter(List<ServerEntry> servers, OnServerClickListener listener) {
        this.servers = servers;
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_server_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ServerEntry entry = servers.get(position);
        holder.name.setText(entry.name);
        holder.promo.setText(entry.promo == null ? "" : entry.promo);
        // A null or empty promo hides its view, so the row collapses to the name alone.
        holder.promo.setVisibility(entry.promo == null || entry.promo.isEmpty() ? View.GONE : View.VISIBLE);
        // Set on every bind because holders are recycled and would otherwise keep an earlier row's
        // mark.
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, so it stays correct
            // after items move. NO_POSITION, seen while a row is being removed, drops the tap.
            int pos = holder.getBindingAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onServerClick(servers.get(pos), pos);
        });
    }

    @Override
    public int getItemCount() {
        return servers.size();
    }
}
