/*
 * Draws the Emotion list as grid cells and keeps one selected index. setSelectedPosition stores
 * that index and redraws all cells, and getView paints the matching cell with the bright
 * background colour.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galrino.cimodrama.R;

import java.util.List;

import models.Emotion;

/** The Raha diary's emotion grid; the selected emotion's cell is highlighted. */
public class EmotionsGridAdapter extends ArrayAdapter<Emotion> {

    /**
     * -1 means no selection. A value passed to setSelectedPosition is not checked against the list
     * size.
     */
    private int selected = -1;

    public EmotionsGridAdapter(Context context, List<Emotion> emotions) {
        super(context, R.layout.raha_emotion_item, emotions);
    }

    public void setSelectedPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    /** Null until a cell is chosen. */
    public Emotion getSelectedEmotion() {
        // An index outside the list, such as one left behind after the list shrank, also gives
        // null.
        return selected >= 0 && selected < getCount() ? getItem(selected) : null;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(getContext()).inflate(R.layout.raha_emotion_item, parent, false);
        Emotion e = getItem(position);
        ((TextView) view.findViewById(R.id.raha_item_icon)).setText(e.getIcon());
        ((TextView) view.findViewById(R.id.raha_item_title)).setText(e.getName());
        // Every cell sets its background on each bind, so a recycled cell that was once selected
        // loses the highlight.
        view.setBackgroundResource(position == selected ? R.color.color_bright : R.color.color_medium2);
        return view;
    }
}
