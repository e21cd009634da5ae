/*
 * Adapts an item click on the modern-era grid to a static call: the held activity and all four
 * click arguments are passed unchanged to QsaedModernCountriesGrid.openPoetPoems, which does the
 * work.
 */
package b8;

import android.view.View;
import android.widget.AdapterView;

import com.example.qasaed.ui.QsaedModernCountriesGrid;

/** A tap on a category of the modern-era grid opens that category's poets. */
public class CategoryClickListener implements AdapterView.OnItemClickListener {

    private final QsaedModernCountriesGrid activity;

    public CategoryClickListener(QsaedModernCountriesGrid activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QsaedModernCountriesGrid.openPoetPoems(activity, parent, view, position, id);
    }
}
