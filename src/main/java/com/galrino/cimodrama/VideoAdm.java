/*
 * Plays a video bundled as a raw resource with standard media controls. A non-cancelable progress
 * dialog covers the screen until the player is prepared or reports an error. The playback position
 * is saved when the instance state is saved and restored afterwards; onPrepared uses it to either
 * start from the beginning or stay paused at the restored point.
 */
package com.galrino.cimodrama;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoAdm extends Activity {

    private VideoView videoView;
    /**
     * Playback offset in milliseconds; 0 means a fresh start, which makes onPrepared begin
     * playing.
     */
    private int position;
    private MediaController mediaController;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoprob);
        position = 0;

          // The field is always null on a new instance, so a controller is always created here.
          if(mediaController == null){
            mediaController = new MediaController(VideoAdm.this);
        }

        videoView = (VideoView)findViewById(R.id.videoViewRelative);

       progressDialog = new ProgressDialog(VideoAdm.this);
       progressDialog.setTitle("حل مشاكل الشبكة");
       progressDialog.setMessage("انتظر قليلاً ...");
        progressDialog.setCancelable(false);
       // Only the prepared and error listeners below dismiss this dialog.
       progressDialog.show();

        try {
            videoView.setMediaController(mediaController);
            // Builds an android.resource URI from the package name and the raw resource id.
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.videoprob));
        } catch (Exception e)
        {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                progressDialog.dismiss();
                // Returning false leaves the error unhandled, so VideoView's default error
                // handling still runs after the dialog closes.
                return false;
            }
        });
        videoView.requestFocus();
       videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
       {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressDialog.dismiss();
               videoView.seekTo(position);
                // A restored nonzero position leaves the video paused at that point instead of
                // playing it again.
                if (position == 0) {
                    videoView.start();
                } else
                {
                    videoView.pause();
                }
            }
        });
    }



    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        // Overwrites the 0 set in onCreate; the key must match the one written in
        // onSaveInstanceState.
        position = savedInstanceState.getInt("Position");
        videoView.seekTo(position);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        // Saves the current position and then pauses, so the restored state picks up where
        // playback stopped.
        savedInstanceState.putInt("Position", videoView.getCurrentPosition());
        videoView.pause();
    }


}
