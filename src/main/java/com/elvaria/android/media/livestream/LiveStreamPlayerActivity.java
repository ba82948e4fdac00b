/*
 * Plays the stream named by the intent's data URI in a full-screen VideoView, with a
 * MediaController anchored to a separate view. The lifecycle methods keep the player in step:
 * onPause records the position and pauses, onResume seeks back and restarts, and onDestroy stops
 * playback and detaches the listeners. When playback ends the activity closes. A playback error
 * shows a dialog that cannot be cancelled, and its OK button closes the activity.
 */
package com.elvaria.android.media.livestream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elvaria.core.R;

/**
 * Fullscreen player for a live HLS stream. The stream URL is the data of the starting intent;
 * without one the activity finishes.
 */
public class LiveStreamPlayerActivity extends Activity implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    protected VideoView mVideoView;
    protected MediaController mMediaController;
    /**
     * Playback position in milliseconds, saved in onPause; 0 means restart without seeking.
     */
    private int mPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this comes
        // before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A null or empty URI finishes the activity before any view exists, leaving mVideoView
        // null; the lifecycle methods below check for that.
        Uri streamUri = getIntent() != null ? getIntent().getData() : null;
        if (streamUri == null || streamUri.toString().length() == 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_standard_video_player);
        mVideoView = (VideoView) findViewById(R.id.player);
        mMediaController = new MediaController(this);
        mMediaController.setAnchorView(findViewById(R.id.controllerAnchor));
        mVideoView.setMediaController(mMediaController);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setVideoURI(streamUri);
        mVideoView.requestFocus();
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null && !mVideoView.isPlaying()) {
            // A saved position is sought to only when it is past 0, so a stream paused at its
            // start simply starts again.
            if (mPosition > 0) {
                mVideoView.seekTo(mPosition);
            }
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            // The listeners are cleared after playback stops, so no completion or error callback
            // reaches the finished activity.
            mVideoView.setOnCompletionListener(null);
            mVideoView.setOnErrorListener(null);
            mVideoView = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        // Because the dialog cannot be cancelled, the OK button is the only way out, and it
        // finishes the activity.
        alertBuilder.setCancelable(false);
        alertBuilder.setIcon(R.drawable.ic_media_dialog_alert);
        alertBuilder.setTitle(R.string.text_media_error_title);
        alertBuilder.setMessage(R.string.text_media_error_message);
        alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertBuilder.create().show();
        // Returning true marks the error as handled, so the VideoView does not show its own error
        // dialog on top of this one.
        return true;
    }
}
