/*
 * Binds a list of SavedWord rows to a RecyclerView and deletes a word when its button is pressed.
 * The adapter does not remove the row itself: the deletion goes to WordCounter, and onWordsChanged
 * lets the screen reload the words and pass them back through setWords, which redraws everything.
 */
package wordlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galrino.cimodrama.R;

import java.util.ArrayList;
import java.util.List;

import data.WordCounter;
import model.SavedWord;

/**
 * The saved words of the dictionary screen. Each row shows the word, its type, translation, note
 * and lesson; its delete button removes the word from the dictionary and tells the listener.
 */
public class SavedWordsAdapter extends RecyclerView.Adapter<SavedWordsAdapter.Holder> {

    public interface Listener {
        void onWordsChanged();
    }

    private final Context context;
    private final Listener listener;
    /**
     * Held by reference, not copied; a null list becomes empty so getItemCount always has a list
     * to count.
     */
    private List<SavedWord> words = new ArrayList<>();

    public SavedWordsAdapter(Context context, List<SavedWord> words, Listener listener) {
        this.context = context;
        this.listener = listener;
        setWords(words);
    }

    public void setWords(List<SavedWord> words) {
        this.words = words == null ? new ArrayList<>() : words;
        // Redraws every row, since the new list may differ in any way.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_saved_word, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        SavedWord w = words.get(position);
        h.word.setText(w.getWord());
        // A null type shows nothing; any other type is shown in brackets, so noun becomes [noun].
        h.type.setText(w.getType() == null ? "" : "[" + w.getType() + "]");
        h.translation.setText(w.getTranslation());
        h.note.setText(w.getNote());
        h.lesson.setText(w.getLessonTitle());
        // The click captures this row's word w, so a recycled holder gets a new listener on each
        // bind and deletes the word it now shows. The word id and lesson key together identify the
        // entry to remove.
        h.delete.setOnClickListener(v -> {
            new WordCounter(context).removeWord(w.getWordId(), w.getLessonKey());
            listener.onWordsChanged();
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView word, type, translation, note, lesson;
        final ImageView delete;

        Holder(View v) {
            super(v);
            word = v.findViewById(R.id.tv_saved_word);
            type = v.findViewById(R.id.tv_saved_type);
            translation = v.findViewById(R.id.tv_saved_translation);
            note = v.findViewById(R.id.tv_saved_note);
            lesson = v.findViewById(R.id.tv_saved_lesson);
            delete = v.findViewById(R.id.iv_saved_delete);
        }
    }
}
