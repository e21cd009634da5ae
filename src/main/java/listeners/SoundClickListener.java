/*
 * Forwards a click to the static PoemReadActivity.onSoundClick, passing the activity captured at
 * construction and the clicked view.
 */
package listeners;

import android.view.View;

import com.example.qasaed.ui.PoemReadActivity;

/** The poem page's button: {@link PoemReadActivity#onSoundClick}. */
public class SoundClickListener implements View.OnClickListener {

    private final PoemReadActivity activity;

    public SoundClickListener(PoemReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PoemReadActivity.onSoundClick(activity, view);
    }
}
