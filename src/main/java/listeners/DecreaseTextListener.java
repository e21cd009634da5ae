/*
 * Forwards a click to the static PoemReadActivity.decreaseTextSize, passing the activity captured
 * at construction and the clicked view.
 */
package listeners;

import android.view.View;

import com.example.qasaed.ui.PoemReadActivity;

/** The poem page's button: {@link PoemReadActivity#decreaseTextSize}. */
public class DecreaseTextListener implements View.OnClickListener {

    private final PoemReadActivity activity;

    public DecreaseTextListener(PoemReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PoemReadActivity.decreaseTextSize(activity, view);
    }
}
