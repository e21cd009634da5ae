/*
 * Forwards a click to the static PoemReadActivity.increaseTextSize, passing the activity captured
 * at construction and the clicked view.
 */
package listeners;

import android.view.View;

import com.example.qasaed.ui.PoemReadActivity;

/** The poem page's button: {@link PoemReadActivity#increaseTextSize}. */
public class IncreaseTextListener implements View.OnClickListener {

    private final PoemReadActivity activity;

    public IncreaseTextListener(PoemReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PoemReadActivity.increaseTextSize(activity, view);
    }
}
