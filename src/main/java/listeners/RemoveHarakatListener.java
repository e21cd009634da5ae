/*
 * Forwards a click to the static PoemReadActivity.toggleHarakat, passing the activity captured at
 * construction and the clicked view.
 */
package listeners;

import android.view.View;

import com.example.qasaed.ui.PoemReadActivity;

/** The poem page's button: {@link PoemReadActivity#toggleHarakat}. */
public class RemoveHarakatListener implements View.OnClickListener {

    private final PoemReadActivity activity;

    public RemoveHarakatListener(PoemReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PoemReadActivity.toggleHarakat(activity, view);
    }
}
