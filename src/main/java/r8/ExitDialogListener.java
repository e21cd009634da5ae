/*
 * Forwards the exit dialog's button click, with the dialog and the button pressed, to a static
 * method of the runner activity, passing the activity held since construction.
 */
package r8;

import android.content.DialogInterface;

import com.example.raha.ui.RahaPersonalityTestRunnerActivity;

/** The personality runner's exit confirmation: "yes" closes the runner. */
public class ExitDialogListener implements DialogInterface.OnClickListener {

    private final RahaPersonalityTestRunnerActivity activity;

    public ExitDialogListener(RahaPersonalityTestRunnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RahaPersonalityTestRunnerActivity.finishActivity(activity, dialog, which);
    }
}
