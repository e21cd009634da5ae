/*
 * Binds a PoemLine list to a RecyclerView, using one row layout with two TextViews per line.
 * setTextSize changes the size only for later binds, so a new size shows on screen once refresh
 * redraws every row. Rows are drawn from the list object given to the constructor, so changes the
 * caller makes to it appear after refresh.
 */
package adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;

import java.util.ArrayList;

import models.PoemLine;

/**
 * The lines of a poem page (PoemReadActivity): a verse (type 1) as its two hemistichs one under
 * the other, any other line as its full text; the shown fields, at the page's text size.
 */
public class PoemAdapter extends RecyclerView.Adapter<PoemAdapter.LineHolder> {

    private final Context context;
    private final ArrayList<PoemLine> lines;
    /**
     * Size in sp, applied to both text views on every bind.
     */
    private float textSize = 20f;

    public PoemAdapter(Context context, ArrayList<PoemLine> lines) {
        this.context = context;
        this.lines = lines;
    }

    public void setTextSize(float textSize) {
        // No notify is sent here, so visible rows keep the old size until refresh or their next
        // bind.
        this.textSize = textSize;
    }

    /** Redraws every line (new lines, text size or diacritics). */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LineHolder(LayoutInflater.from(context).inflate(R.layout.poem_line_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LineHolder holder, int position) {
        PoemLine line = lines.get(position);
        boolean verse = line.type == 1;
        // Reads the prepared shown fields rather than the raw text, so changes to those fields
        // appear only after refresh.
        holder.first.setText(verse ? line.shownText : line.shownFull);
        holder.second.setText(verse ? line.shownSecond : "");
        // The second view is hidden for non-verse lines and made visible again when a recycled row
        // gets a verse.
        holder.second.setVisibility(verse ? View.VISIBLE : View.GONE);
        holder.first.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        holder.second.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    static class LineHolder extends RecyclerView.ViewHolder {
        final TextView first;
        final TextView second;

        LineHolder(View row) {
            super(row);
            first = row.findViewById(R.id.txt_poem_first);
            second = row.findViewById(R.id.txt_poem_second);
        }
    }
}
