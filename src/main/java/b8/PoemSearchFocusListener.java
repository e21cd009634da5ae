/*
 * Bridges a focus change on the poem list's search view to the static
 * QsaedPoemsActivity.collapseSearchOnFocusLost, together with the menu item and search view
 * captured at construction.
 */
package b8;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.example.qasaed.ui.QsaedPoemsActivity;

/** Collapses the poem list's search box when it loses focus. */
public class PoemSearchFocusListener implements View.OnFocusChangeListener {

    private final MenuItem searchItem;
    private final SearchView searchView;

    public PoemSearchFocusListener(MenuItem searchItem, SearchView searchView) {
        this.searchItem = searchItem;
        this.searchView = searchView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // This runs when focus is gained as well; hasFocus is passed on unchanged.
        QsaedPoemsActivity.collapseSearchOnFocusLost(searchItem, searchView, v, hasFocus);
    }
}
