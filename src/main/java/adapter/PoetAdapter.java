/*
 * Adapts Poet rows onto MixedListAdapter with the qasaed_row layout and an empty host, and
 * replaces both the default row binding and the default search.
 */
package adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galrino.cimodrama.R;

import java.util.List;

import adapters.MixedListAdapter;
import listing.ListEntry;
import model.Poet;

/**
 * The poets of a category (QsaedPoetsActivity): the screen's list of rows (poets and native ads),
 * which the screen also indexes its taps by. filter() narrows that same list to the poets whose
 * search name (alef forms joined, lower case) holds the text; an empty text puts all rows back.
 */
public class PoetAdapter extends MixedListAdapter<Poet> {

    @SuppressWarnings("unchecked")
    public PoetAdapter(Activity activity, List poets, List entries) {
        super(activity, R.layout.qasaed_row, "", (List<ListEntry>) entries);
    }

    @Override
    protected String title(Poet poet) {
        return poet.getName();
    }

    @Override
    protected boolean matches(Poet poet, String text) {
        // This is a plain case-sensitive contains on getOtherName. Unlike the base matches, the
        // text is not lowered here.
        return poet.getOtherName().contains(text);
    }

    @Override
    protected void bind(View row, Poet poet) {
        ((TextView) row.findViewById(R.id.txt_qasaed_title)).setText(poet.getName());
        // The subtitle view is hidden on every bind, so a recycled row never shows stale subtitle
        // text.
        row.findViewById(R.id.txt_qasaed_sub).setVisibility(View.GONE);
    }
}
