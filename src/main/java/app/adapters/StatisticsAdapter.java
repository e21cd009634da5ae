/*
 * Shows one row per statistic, with the two teams' values and a pair of opposing progress bars.
 * onCreateViewHolder inflates a row, and StatisticViewHolder caches its views. onBindViewHolder
 * writes the title and both values as given. It then turns the values into bar progress, either by
 * reading percentages directly or by giving each side its share of the two values' sum.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;

import java.util.ArrayList;

public class StatisticsAdapter extends RecyclerView.Adapter<StatisticsAdapter.StatisticViewHolder> {

    private Context context;
    private ArrayList<app.models.StatItem> rows;

    public StatisticsAdapter(Context context, ArrayList<app.models.StatItem> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onBindViewHolder(StatisticViewHolder holder, int position) {

        app.models.StatItem item = rows.get(position);

        String strA = item.getValueA();
        String strB = item.getValueB();
        holder.numberA.setText(strA);
        holder.numberB.setText(strB);
        holder.title.setText(item.getTitle());


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 20;
        // Rotating bar B by 180 degrees makes it fill from the opposite end to bar A, so the two
        // bars face each other.
        holder.barB.setRotation(180);
        // Only strA decides the format. With '%' both values must be whole numbers or parseInt
        // throws; "60%" sets progress 60. Plain counts may carry decimals ("1.5"), cut to whole.
        if (strA.contains("%")) {
            int number = Integer.parseInt(strA.replace("%", ""));
            holder.barA.setProgress(number);

            number = Integer.parseInt(strB.replace("%", ""));
            holder.barB.setProgress(number);


        } else {

            int n1 = (int) Float.parseFloat(strA);
            int n2 = (int) Float.parseFloat(strB);

            // Each side gets its share of the sum, rounded down by integer division. Values 3 and
            // 1 give 75 and 25, while 1 and 2 give 33 and 66, which add up to 99. A sum of zero
            // leaves both bars empty rather than dividing by zero.
            int total = n1 + n2;
            if (total != 0) {
                int l1 = (n1 * 100) / total;
                int l2 = (n2 * 100) / total;

                holder.barA.setProgress(l1);
                holder.barB.setProgress(l2);
            } else {
                holder.barA.setProgress(0);
                holder.barB.setProgress(0);
            }


        }

    }

    @Override
    public StatisticViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.details_statistics_item, null,
                false);
        // Each row is at least a fifteenth of the list's measured height: a list of 900 px gives
        // rows of 60 px or more.
        v.setMinimumHeight(viewGroup.getMeasuredHeight() / 15);
        StatisticViewHolder dataObjectHolder = new StatisticViewHolder(v);

        return dataObjectHolder;
    }

    class StatisticViewHolder extends RecyclerView.ViewHolder {

        ProgressBar barA, barB;
        TextView title, numberA, numberB;

        StatisticViewHolder(View itemView) {
            super(itemView);

            numberB = (TextView) itemView.findViewById(R.id.number_b);
            numberA = (TextView) itemView.findViewById(R.id.number_a);
            barB = (ProgressBar) itemView.findViewById(R.id.view_b);
            barA = (ProgressBar) itemView.findViewById(R.id.view_a);
            title = (TextView) itemView.findViewById(R.id.title);

        }
    }
}
