/*
 * Forwards a click to the static PoemReadActivity.onShareClick, passing the activity captured at
 * construction and the clicked view.
 */
package listeners;

import android.view.View;

import com.example.qasaed.ui.PoemReadActivity;

/** The poem page's button: {@link PoemReadActivity#onShareClick}. */
public class ShareClickListener implements View.OnClickListener {

    private final PoemReadActivity activity;

    public ShareClickListener(PoemReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PoemReadActivity.onShareClick(activity, view);
    }
}
