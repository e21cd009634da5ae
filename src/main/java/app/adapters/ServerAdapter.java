/*
 * ArrayAdapter that shows the name of one ServerItem per row of the given layout, reusing rows
 * through a ServerViewHolder stored in each row's tag.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;

import model.ServerItem;

public class ServerAdapter extends ArrayAdapter<ServerItem> {
    /**
     * The most recently bound item, overwritten by every getView call.
     */
    private ServerItem model;
    private Activity activity;
    private List<ServerItem> servers;
    private int layoutResId;
    /**
     * Copy of the initial data taken in the constructor; later changes to the data list do not
     * reach it.
     */
    private ArrayList<ServerItem> allServers;
    public ServerAdapter(Activity activity, int layoutResId, List<ServerItem> data) {
        super(activity, layoutResId, data);
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.servers = data;

        allServers = new ArrayList<>();
        allServers.addAll(servers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ServerViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root layout params of the row layout are not
            // applied.
            row = inflater.inflate(layoutResId, null);
            holder = new ServerViewHolder();
            row.setTag(holder);
        } else {
            holder = (ServerViewHolder) row.getTag();
        }

        if (servers != null) {
            // Positions past the end leave the row unchanged; for example, position 3 with 3
            // servers fails the check 4 <= 3.
            if (position + 1 <= servers.size()) {
                model = servers.get(position);
                // The TextView is looked up again on each bind and stored in the holder.
                holder.serverText = (TextView) row.findViewById(R.id.txt_srv);
                holder.serverText.setText(model.getName());

            }
        }
        return row;
    }

    public class ServerViewHolder {
        public TextView serverText;
    }
}
