/*
 * Shows a league's teams as cards with a logo and a name. Tapping a card opens S_TeamActivity with
 * the same four extras that LeagueTableAdapter sends from a standings row. The list passed to the
 * constructor backs the rows directly.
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
import com.galrino.cimodrama.S_TeamActivity;
import com.squareup.picasso.Picasso;

import models.TeamItem;

import java.util.ArrayList;

public class TeamsAdapter extends RecyclerView.Adapter<TeamsAdapter.TeamViewHolder> {
    private Context context;
    private ArrayList<TeamItem> teams;

    public TeamsAdapter(Context context, ArrayList<TeamItem> teams) {
        this.context = context;
        this.teams = teams;
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the constructor's list, so that list must be non-null.
        return teams.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TeamViewHolder holder, int position) {
        TeamItem teamItem = teams.get(position);

        String urlLogo = teamItem.getLogoUrl();
        // The logo URL goes straight to Picasso, with team_logo used as both the placeholder and
        // the error image.
        Picasso.get().load(urlLogo).placeholder(R.drawable.team_logo)
                .error(R.drawable.team_logo).into(holder.logo);
        holder.teamName.setText(teamItem.getTeamName());

        // The listener is replaced on every bind and captures this row's team. The team id becomes
        // a String by concatenation with "", and the logo URL and league id are passed along as
        // well.
        holder.cardTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, S_TeamActivity.class);
                intent.putExtra("teamId", teamItem.getTeamId() + "");
                intent.putExtra("teamTitle", teamItem.getTeamName());
                intent.putExtra("teamLogo", teamItem.getLogoUrl());
                intent.putExtra("league_id", teamItem.getLeagueId());
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public TeamViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view is inflated without a parent and is not attached; RecyclerView attaches it when
        // the row is laid out.
        View view = LayoutInflater.from(context).inflate(R.layout.league_teams_item, null, false);
        return new TeamViewHolder(view);
    }

    class TeamViewHolder extends RecyclerView.ViewHolder {
        TextView teamName;
        ImageView logo;
        CardView cardTeam;

        TeamViewHolder(@NonNull View itemView) {
            super(itemView);
            teamName = itemView.findViewById(R.id.team_name);
            logo = itemView.findViewById(R.id.logo);
            cardTeam = itemView.findViewById(R.id.card_team);
        }
    }
}
