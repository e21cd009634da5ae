/*
 * Binds the reader's list of Ayah rows to a RecyclerView with two view types, a header layout and
 * an ayah layout. The highlight state (surah, ayah, word) lives in the adapter. highlightWord,
 * highlightAyah and clearHighlight update it and redraw only the old and new rows that indexOf
 * finds. onBindViewHolder then adds the background span from that state on each bind. Taps are
 * passed to the listener with the row's current position.
 */
package adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;

import java.util.ArrayList;

import model.Ayah;

/**
 * The Quran reader's rows: headers (surah, page, juz) and ayahs, each ayah followed by its number.
 * The highlighted ayah, or one word of it (its index among the ayah's space-separated words), gets
 * a background colour.
 */
public class AyahAdapter extends RecyclerView.Adapter<AyahAdapter.Holder> {

    public interface OnAyahClickListener {
        void onAyahClick(View view, Ayah ayah, int position);
    }

    private final Context context;
    private final ArrayList<Ayah> ayahs;
    private final RecyclerView recyclerView;
    private OnAyahClickListener listener;
    /**
     * Text size in sp, applied only to ayah rows; headers keep their layout's size.
     */
    private float textSize = 22f;
    /**
     * -1 means nothing is highlighted. An hlWord of -1 highlights the whole ayah text.
     */
    private int hlSurah = -1, hlAyah = -1, hlWord = -1;

    public AyahAdapter(Context context, ArrayList<Ayah> ayahs, RecyclerView recyclerView) {
        this.context = context;
        this.ayahs = ayahs;
        this.recyclerView = recyclerView;
    }

    public void setTextSize(float size) {
        textSize = size;
        notifyDataSetChanged();
    }

    public void setOnAyahClickListener(OnAyahClickListener l) {
        listener = l;
    }

    public void highlightAyah(int surah, int ayah) {
        highlightWord(surah, ayah, -1);
    }

    public void highlightWord(int surah, int ayah, int word) {
        // The old row is looked up before the fields change, so it can be redrawn without its
        // highlight.
        int old = indexOf(hlSurah, hlAyah);
        hlSurah = surah;
        hlAyah = ayah;
        hlWord = word;
        refresh(old);
        int now = indexOf(surah, ayah);
        // When the same ayah stays highlighted and only the word moves, old equals now and a
        // single refresh is enough.
        if (now != old) refresh(now);
    }

    public void clearHighlight() {
        int old = indexOf(hlSurah, hlAyah);
        hlSurah = hlAyah = hlWord = -1;
        refresh(old);
    }

    private void refresh(int position) {
        if (position < 0) return;
        // Notifying while the RecyclerView computes its layout throws an IllegalStateException, so
        // the change is posted to run after the layout pass.
        if (recyclerView != null && recyclerView.isComputingLayout()) recyclerView.post(() -> notifyItemChanged(position));
        else notifyItemChanged(position);
    }

    /**
     * A linear scan over ayah rows (type 1) only, so headers never match; it returns -1 when no
     * row has that surah and ayah number.
     */
    private int indexOf(int surah, int ayah) {
        for (int i = 0; i < ayahs.size(); i++) {
            Ayah a = ayahs.get(i);
            if (a.getType() == 1 && a.getSurahNumber() == surah && a.getAyahNumber() == ayah) return i;
        }
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // Every type other than 1 shares header view type 0 and so the header layout.
        return ayahs.get(position).getType() == 1 ? 1 : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.item_ayah : R.layout.item_quran_header;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Ayah ayah = ayahs.get(position);
        if (ayah.getType() != 1) {
            holder.text.setText(ayah.getType() == 0 ? "سورة " + ayah.getSurahName() : ayah.getText());
            // Removes any tap listener a recycled ayah row may still carry, so header rows do not
            // react to taps.
            holder.itemView.setOnClickListener(null);
            return;
        }
        String text = ayah.getText();
        // The ayah number follows the text in ornamental brackets. For example, text "abc" and
        // ayah 5 give "abc ﴿5﴾". Highlight ranges only cover indices of text, so the number is
        // never highlighted.
        SpannableString shown = new SpannableString(text + " ﴿" + ayah.getAyahNumber() + "﴾");
        if (ayah.getSurahNumber() == hlSurah && ayah.getAyahNumber() == hlAyah) {
            // For example, word 2 in "a bb ccc" gives {5, 8}, which covers "ccc". A word index
            // past the last word gives null, and the ayah is then shown with no highlight.
            int[] range = hlWord < 0 ? new int[]{0, text.length()} : wordRange(text, hlWord);
            if (range != null) {
                shown.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context, R.color.quran_highlight)),
                        range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.text.setText(shown);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind, because rows can shift after
            // binding. NO_POSITION skips the call.
            int pos = holder.getBindingAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onAyahClick(v, ayahs.get(pos), pos);
        });
    }

    /** Start and end of the word-th run of non-space characters, or null past the last word. */
    private static int[] wordRange(String text, int word) {
        // n counts the words found so far. It starts at -1 so that the first word makes it 0.
        int n = -1, i = 0;
        while (i < text.length()) {
            while (i < text.length() && Character.isWhitespace(text.charAt(i))) i++;
            int start = i;
            while (i < text.length() && !Character.isWhitespace(text.charAt(i))) i++;
            // The i > start check skips the empty run left by trailing whitespace, so trailing
            // spaces never count as a word.
            if (i > start && ++n == word) return new int[]{start, i};
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return ayahs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            // Both the header layout and the ayah layout must contain tv_ayah_text, because they
            // share this holder.
            text = itemView.findViewById(R.id.tv_ayah_text);
        }
    }
}
