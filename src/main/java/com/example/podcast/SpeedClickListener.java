/*
 * Opens a dialog of five playback speeds when clicked and sets the chosen speed on the activity's
 * player. The dialog passes the speed array to SpeedChoiceListener, and applySpeed turns the
 * chosen index into PlaybackParameters on the player.
 */
package com.example.podcast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.galrino.cimodrama.R;

import androidx.media3.common.PlaybackParameters;

class SpeedClickListener implements View.OnClickListener {
    final P_PlayerActivity activity;

    SpeedClickListener(P_PlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * which indexes speeds, e.g. 3 gives 1.25.
     */
    public static void applySpeed(SpeedClickListener listener, final float[] speeds, DialogInterface dialog, int which) {
        PlaybackParameters parameters = new PlaybackParameters(speeds[which]);
        listener.activity.player.setPlaybackParameters(parameters);
    }

    public void onClick(View view) {
        // Labels and speeds are parallel arrays; index i of one matches index i of the other.
        final String[] labels = new String[]{"0.5x (الأبطئ)", "0.75x (بطيء)", "1x (عادي)", "1.25x (سريع)", "1.5x (الأسرع)"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.AppTheme_Dark_Dialog);
        builder.setTitle("اختر سرعة التشغيل");
        builder.setItems(labels, new SpeedChoiceListener(this, new float[]{0.5F, 0.75F, 1.0F, 1.25F, 1.5F}));
        builder.create().show();
    }
}
