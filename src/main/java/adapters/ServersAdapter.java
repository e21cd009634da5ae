/*
 * Renders ServerItem rows, each with one text line and a badge view, reusing recycled rows. The
 * badge shows only in play mode with hasTrusted set and a non-empty trustedHost. That host must
 * also equal the server name NewManager extracts from the row's URL.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.util.NewManager;
import com.galrino.cimodrama.R;

import java.util.List;

import model.ServerItem;

/**
 * The detail page's server list: "label - name (quality)" per server; in play mode the server of
 * the trusted host (the best-scored one, when its record is strong enough) carries the trusted badge.
 */
public class ServersAdapter extends ArrayAdapter<ServerItem> {

    private final Activity activity;
    private final int layout;
    private final String trustedHost;
    private final boolean hasTrusted;
    private final boolean isPlayMode;

    public ServersAdapter(Activity activity, int layout, List<ServerItem> servers, String trustedHost,
                          boolean hasTrusted, boolean isPlayMode) {
        super(activity, layout, servers);
        this.activity = activity;
        this.layout = layout;
        this.trustedHost = trustedHost;
        this.hasTrusted = hasTrusted;
        this.isPlayMode = isPlayMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(layout, parent, false);
        ServerItem item = getItem(position);
        String label = item.getLabel() == null ? "" : item.getLabel();
        String name = item.getFullName();
        String quality = item.getPromo();
        ((TextView) row.findViewById(R.id.txt_srv)).setText(label + (name.isEmpty() ? "" : " - " + name)
                + (quality == null || quality.isEmpty() ? "" : " (" + quality + ")"));
        boolean trusted = isPlayMode && hasTrusted && trustedHost != null && !trustedHost.isEmpty()
                && trustedHost.equals(NewManager.extractServerName(item.getUrl()));
        // The badge visibility is set on every row, so a recycled row never keeps a badge from
        // another server.
        row.findViewById(R.id.txt_trusted).setVisibility(trusted ? View.VISIBLE : View.GONE);
        return row;
    }
}
