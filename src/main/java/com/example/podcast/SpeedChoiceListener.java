/*
 * Adapts a tap on a dialog row to the static SpeedClickListener.applySpeed, passing along the held
 * listener, the speeds array given at construction, the dialog and the tapped row's index.
 */
package com.example.podcast;

import android.content.DialogInterface;

/** A row of the speed dialog: {@link SpeedClickListener#applySpeed}. */
class SpeedChoiceListener implements DialogInterface.OnClickListener {

    private final SpeedClickListener listener;
    private final float[] speeds;

    SpeedChoiceListener(SpeedClickListener listener, float[] speeds) {
        this.listener = listener;
        this.speeds = speeds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SpeedClickListener.applySpeed(listener, speeds, dialog, which);
    }
}
