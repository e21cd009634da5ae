/*
 * Shows a cancellable progress dialog until the VideoView has prepared the URL, then seeks to the
 * remembered position and starts playback. The position is kept in a field refreshed on pause and
 * in the saved-instance Bundle, so both a pause and a recreation resume from the same point.
 */
package com.galrino.cimodrama;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

// Plays the link given in the "id" extra (e.g. an .flv file) in a VideoView with a MediaController.
public class VideoViewBuffer extends Activity {

    private VideoView videoView;
    private int position;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoprob);
        // Milliseconds as an int, the type VideoView.getCurrentPosition returns and seekTo takes.
        position = savedInstanceState == null ? 0 : savedInstanceState.getInt("Position");
        String url = getIntent().getStringExtra("id");
        if (url == null || url.isEmpty()) {
            Toast.makeText(this, "هذا الرابط لا يعمل", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        videoView = (VideoView) findViewById(R.id.videoViewRelative);
        videoView.setMediaController(new MediaController(this));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("انتظر قليلاً ...");
        progressDialog.setCancelable(true);
        progressDialog.show();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressDialog.dismiss();
                // The seek happens after preparation, so a restored position takes effect on the
                // prepared media before playback starts.
                videoView.seekTo(position);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressDialog.dismiss();
                Toast.makeText(VideoViewBuffer.this, "تعذر تشغيل الفيديو", Toast.LENGTH_LONG).show();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not call a completion listener.
                return true;
            }
        });
        // Both listeners are set before the URI, so neither the prepared callback nor the error
        // callback can be missed.
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (videoView != null) outState.putInt("Position", videoView.getCurrentPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Keeps the field in step with playback, so the value onPrepared seeks to is the last
            // paused point.
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing so it is not left attached to the window of a
        // destroyed activity.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        super.onDestroy();
    }
}
