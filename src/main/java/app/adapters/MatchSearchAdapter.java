/*
 * Backs a searchable list of Match objects with an ArrayAdapter. filter rebuilds the visible list
 * in place from a full copy taken in the constructor. Because the visible list is the same one
 * passed to ArrayAdapter, clearing and refilling it, followed by notifyDataSetChanged, changes
 * what the adapter displays. getView reuses row views through a MatchViewHolder tag and fills in
 * the team names, logos, date and type label.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrino.cimodrama.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.models.Match;

public class MatchSearchAdapter extends ArrayAdapter<Match> {

    private int itemLayoutId;
    /**
     * This is the list handed to the superclass, so filter edits the adapter's own backing data.
     */
    private List<Match> matches;
    private Match currentMatch;

    /**
     * A snapshot of all matches taken once in the constructor. filter draws from it, so items left
     * out by one query can come back with the next. Matches added to the adapter later are not in
     * it.
     */
    private ArrayList<Match> allMatches;
    private Activity activity;

    public MatchSearchAdapter(Activity context, int layoutResourceId, List<Match> imagesmodel, int i) {
        super(context, layoutResourceId, imagesmodel);
        this.activity = context;
        this.itemLayoutId = layoutResourceId;
        this.matches = imagesmodel;
        allMatches = new ArrayList<Match>();
        allMatches.addAll(matches);

    }

    /**
     * The query and each match's status are lowercased with the default locale, and a match is
     * kept when its status contains the query. For example, "Cup" becomes "cup" and keeps a match
     * with status "World CUP#1". An empty query restores every match. A null query throws on
     * toLowerCase.
     */
    public void filter(String str) {
        str = str.toLowerCase(Locale.getDefault());
        matches.clear();
        if (str.length() == 0) {
            matches.addAll(allMatches);
        } else {
            for (Match wp : allMatches) {
                if (wp.getStatus().toLowerCase(Locale.getDefault()).contains(str)) {
                    matches.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MatchViewHolder holder;
        LayoutInflater inflater;
        if (view == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row is inflated without a parent, and the new holder is stored as the view's tag
            // so that a recycled view can retrieve it.
            view = inflater.inflate(itemLayoutId, null);
            holder = new MatchViewHolder();
            view.setTag(holder);
        } else {
            holder = (MatchViewHolder) view.getTag();
        }
        // The position is checked against the current list size, because filter can shrink the
        // list. An out-of-range row is returned without its fields updated.
        if (matches != null && (position + 1) <= matches.size()) {
            currentMatch = matches.get(position);
            // The views are looked up again on every bind, even when the holder came from a
            // recycled view's tag.
            holder.teamBName = (TextView) view.findViewById(R.id.team_b_name);
            holder.teamAName = (TextView) view.findViewById(R.id.team_a_name);
            holder.typeText = (TextView) view.findViewById(R.id.type_text);
            holder.dateText = (TextView) view.findViewById(R.id.date_text);

            holder.teamBLogo = (ImageView) view.findViewById(R.id.team_b_logo);
            holder.teamALogo = (ImageView) view.findViewById(R.id.team_a_logo);

            holder.teamBName.setText(currentMatch.getTeamBName());
            holder.teamAName.setText(currentMatch.getTeamAName());
            // The type label starts as getTypeText(). It is replaced by the status text below only
            // when the status contains '#'.
            holder.typeText.setText(currentMatch.getTypeText());
            holder.dateText.setText(currentMatch.getDateTime());

            // Only the part before '#' is shown as the type text
            String typeText = currentMatch.getStatus();
            if (typeText.contains("#")) {
                // For a status "Final#2", the label becomes "Final". A status without '#' leaves
                // the getTypeText() value in place.
                typeText = typeText.substring(0, typeText.indexOf("#"));
                holder.typeText.setText(typeText);
            }

            String team_b_logo = currentMatch.getTeamBLogo();
            String team_a_logo = currentMatch.getTeamALogo();

            // An empty logo URL loads the bundled team_logo. This resets a recycled row's image
            // instead of leaving the previous team's logo.
            if (!team_b_logo.isEmpty())
                Picasso.get().load(team_b_logo)
                        .placeholder(R.drawable.team_logo).error(R.drawable.team_logo).into(holder.teamBLogo);
            else
                Picasso.get().load(R.drawable.team_logo)
                        .placeholder(R.drawable.team_logo).error(R.drawable.team_logo).into(holder.teamBLogo);

            if (!team_a_logo.isEmpty())
                Picasso.get().load(team_a_logo)
                        .placeholder(R.drawable.team_logo).error(R.drawable.team_logo).into(holder.teamALogo);
            else
                Picasso.get().load(R.drawable.team_logo)
                        .placeholder(R.drawable.team_logo).error(R.drawable.team_logo).into(holder.teamALogo);
        }

        return view;
    }

    /**
     * Caches the row's views through the view's tag. Its fields are reassigned on each getView
     * call.
     */
    public class MatchViewHolder {
        public TextView teamBName, teamAName, typeText, dateText;
        public ImageView teamBLogo, teamALogo;

    }
}
