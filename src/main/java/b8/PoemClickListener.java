/*
 * Adapts an item click on the poem list to a static call, passing the held activity and all four
 * click arguments unchanged to QsaedPoemsActivity.openPoem, which does the work.
 */
package b8;

import android.view.View;
import android.widget.AdapterView;

import com.example.qasaed.ui.QsaedPoemsActivity;

/** A tap on a row of a poet's poem list opens that poem. */
public class PoemClickListener implements AdapterView.OnItemClickListener {

    private final QsaedPoemsActivity activity;

    public PoemClickListener(QsaedPoemsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        QsaedPoemsActivity.openPoem(activity, parent, view, position, id);
    }
}
