/*
 * Lets the user choose the playback speed of the activity's player from a dialog. onClick builds
 * the dialog from two parallel arrays, one holding the speed factors and one holding their Arabic
 * labels. onSpeedSelected applies the factor at the tapped index through new PlaybackParameters.
 */
package com.example.radio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.media3.common.PlaybackParameters;

import com.galrino.cimodrama.R;

class SpeedClickListener implements View.OnClickListener {

    /**
     * Kept so that onSpeedSelected can reach the activity's player field.
     */
    final R_PlayerActivity activity;

    SpeedClickListener(R_PlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * SPEEDS and names must keep the same length and order, because the tapped index picks from
     * both. For example, item 3 is labelled 1.25x and applies 1.25f. A new dialog is built on
     * every click.
     */
    @Override
    public void onClick(View view) {

        // =========================
        // speeds
        // =========================

        final float[] SPEEDS =
                {
                        0.5f,
                        0.75f,
                        1.0f,
                        1.25f,
                        1.5f
                };

        // =========================
        // names
        // =========================

        String[] names =
                {
                        "0.5x (الأبطئ)",
                        "0.75x (بطيء)",
                        "1x (عادي)",
                        "1.25x (سريع)",
                        "1.5x (الأسرع)"
                };

        // =========================
        // dialog
        // =========================

        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        activity,
                        R.style.AppTheme_Dark_Dialog
                );


        // =========================
        // title
        // =========================

        builder.setTitle(
                "اختر سرعة التشغيل"
        );


        // =========================
        // listener
        // =========================

        builder.setItems(

                names,

                (dialogInterface, which) -> onSpeedSelected(
                        this,
                        SPEEDS,
                        dialogInterface,
                        which
                )

        );


        // =========================
        // create
        // =========================

        AlertDialog dialog =
                builder.create();


        // =========================
        // show
        // =========================

        dialog.show();

    }


    // =========================
    // selected speed
    // =========================

    public static void onSpeedSelected(

            SpeedClickListener adapter,
            float[] SPEEDS,

            DialogInterface dialog,
            int which

    ) {

        // playback speed
        PlaybackParameters playbackSpeed = new PlaybackParameters(SPEEDS[which]);

        // apply speed
        adapter.activity.player.setPlaybackParameters(playbackSpeed);

    }

}
