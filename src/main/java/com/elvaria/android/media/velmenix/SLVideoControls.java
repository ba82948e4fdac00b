/*
 * An overlay of playback controls that attaches to an anchor ViewGroup and drives a
 * MediaPlayerControl. setAnchorView must run first, because it inflates the layout and fills the
 * view fields, and setMediaPlayer supplies the player that the updates read. show adds the overlay
 * to the anchor and starts a Handler loop in which SHOW_PROGRESS messages refresh the seek bar and
 * times while playing, and a delayed FADE_OUT message hides it. Dragging the seek bar suspends the
 * refresh through mIsDragging and seeks the player on each user change.
 */
package com.elvaria.android.media.velmenix;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvaria.core.R;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class SLVideoControls extends FrameLayout {

    /**
     * Shared by mFormatter, which appends into it; stringForTime clears it before each format.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private ProgressBar mProgress;
    private TextView mDurationTime;
    private TextView mCurrentTime;
    private SeekBar mSeekBar;
    private View mRoot;
    private ImageButton mPlayPauseButton;
    /**
     * Parent the overlay is added to by show and removed from by hide; while it is null neither
     * changes the view tree.
     */
    private ViewGroup mAnchor;
    private TextView mLiveText;
    private ViewGroup mLiveWrapper;
    private ViewGroup mSeekWrapper;

    private MediaController.MediaPlayerControl mPlayer;

    /**
     * Message codes for mHandler; DEFAULT_TIMEOUT is the milliseconds before the overlay fades
     * out.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int DEFAULT_TIMEOUT = 3000;
    private boolean mIsShowing;
    /**
     * True between start and stop of a seek-bar touch; while set, setProgress returns without
     * touching the bar so the thumb follows the finger.
     */
    private boolean mIsDragging;

    private boolean mIsLive;

    /**
     * The handler holds this view only weakly, so queued delayed messages do not keep it
     * reachable.
     */
    private Handler mHandler = new MessageHandler(this);

    public SLVideoControls(final Context context) {
        this(context, null);
    }

    public SLVideoControls(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SLVideoControls(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAnchorView(final ViewGroup view) {
        mAnchor = view;
        final LayoutParams frameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Clears earlier content so calling this again replaces the inflated controls instead of
        // stacking them.
        removeAllViews();
        final View v = initControls();
        addView(v, frameParams);
    }

    private View initControls() {

        // Inflated without a parent; its layout params come from the addView call in
        // setAnchorView.
        mRoot = LayoutInflater.from(getContext()).inflate(R.layout.view_video_controls, null);

        mPlayPauseButton = (ImageButton) mRoot.findViewById(R.id.button_play_pause);
        mCurrentTime = (TextView) mRoot.findViewById(R.id.textview_current);
        mDurationTime = (TextView) mRoot.findViewById(R.id.textview_duration);
        mLiveText = (TextView) mRoot.findViewById(R.id.textview_live);
        mLiveWrapper = (ViewGroup) mRoot.findViewById(R.id.live_wrapper);
        mSeekWrapper = (ViewGroup) mRoot.findViewById(R.id.seek_wrapper);
        mProgress = (ProgressBar) mRoot.findViewById(R.id.progress_indicator);
        mSeekBar = (SeekBar) mRoot.findViewById(R.id.seekbar_progress);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // Hide progress by default.
        mProgress.setVisibility(View.GONE);

        // A click toggles playback and calls show, which restarts the fade-out timer.
        mPlayPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                doPauseResume();
                show();
            }
        });


        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        // The bar works in thousandths of the duration; setProgress and onProgressChanged both
        // scale by this 1000.
        mSeekBar.setMax(1000);

        return mRoot;
    }

    public void setMediaPlayer(final MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updatePlayPause();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    private void disableUnsupportedButtons() {

        // Without a player the visibilities are left as they are; show and setIsLive both call
        // this.
        if (mPlayer != null) {
            if ( mPlayer.canPause() ) {
                mPlayPauseButton.setVisibility(View.VISIBLE);
            } else {
                mPlayPauseButton.setVisibility(View.GONE);
            }

            if ( mIsLive ) {
                mLiveWrapper.setVisibility(View.VISIBLE);
                mSeekWrapper.setVisibility(View.GONE);
            } else {
                mLiveWrapper.setVisibility(View.GONE);
                mSeekWrapper.setVisibility(View.VISIBLE);
            }
        }
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    public void show(final int timeout) {
        // Without an anchor this only refreshes the play/pause icon. When already showing, the
        // pending fade-out is rescheduled with the new timeout.
        if (!mIsShowing && mAnchor != null) {

            // Values are filled before the overlay is attached, so it never appears with stale
            // times.
            setProgress();
            mPlayPauseButton.requestFocus();
            disableUnsupportedButtons();

            final FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            mAnchor.addView(this, tlp);

            mIsShowing = true;

            // start the periodic progress updates
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }

        if (mIsShowing) {
            // Any pending fade is dropped so only one is queued, and a timeout of 0 keeps the
            // controls up until hide is called.
            mHandler.removeMessages(FADE_OUT);
            if (timeout != 0) {
                mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
            }
        }

        updatePlayPause();
    }

    public void hide() {
        if (mAnchor != null) {
            try {
                // Removing a view that is not attached can throw IllegalArgumentException; it is
                // swallowed, and mIsShowing is reset either way.
                mAnchor.removeView(this);
                mHandler.removeMessages(SHOW_PROGRESS);
            } catch (final IllegalArgumentException ex) {
            }
            mIsShowing = false;
        }
    }

    /**
     * For example, 3725000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, shown as
     * "1:02:05"; 65000 ms shows as "01:05".
     */
    private String stringForTime(final int timeMs) {
        final int totalSeconds = timeMs / 1000;

        final int seconds = totalSeconds % 60;
        final int minutes = (totalSeconds / 60) % 60;
        final int hours = totalSeconds / 3600;

        // The Formatter appends to mFormatBuilder, so the builder is emptied first or results
        // would accumulate.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Returns 0 on every path, so the handler's reschedule delay works out to a full 1000 ms.
     */
    public int setProgress() {
        if (mPlayer == null || mIsDragging) {
            return 0;
        }

        final int position = mPlayer.getCurrentPosition();
        final int duration = mPlayer.getDuration();

        if ( duration > 0 )
        {
            // use long to avoid overflow
            final long pos = 1000L * position / duration;
            // For example, position 30000 and duration 120000 give 1000 * 30000 / 120000 = 250, a
            // quarter of the bar.
            mSeekBar.setProgress((int) pos);
            mSeekBar.setVisibility(View.VISIBLE);
            mDurationTime.setText(stringForTime(duration));
            mDurationTime.setVisibility(View.VISIBLE);
            mCurrentTime.setText(stringForTime(position));
            mCurrentTime.setVisibility(View.VISIBLE);
        }
        else
        {
            // A duration of 0 or less (unknown) hides the bar and both times.
            mSeekBar.setVisibility(View.GONE);
            mCurrentTime.setVisibility(View.GONE);
            mDurationTime.setVisibility(View.GONE);
        }

        return 0;
    }



    public void updatePlayPause() {
        // Returns quietly until both setAnchorView and setMediaPlayer have run.
        if (mRoot == null || mPlayPauseButton == null || mPlayer == null) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPlayPauseButton.setImageResource(R.drawable.ic_media_controls_pause);
        } else {
            mPlayPauseButton.setImageResource(R.drawable.ic_media_controls_play);
        }
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }

        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePlayPause();
    }

    private final OnClickListener mPlayPauseListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            doPauseResume();
            show(DEFAULT_TIMEOUT);
        }
    };

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(final SeekBar bar) {
            // keep the controls visible while the user is dragging
            show(3600000);

            // Stopping SHOW_PROGRESS keeps the refresh loop from moving the thumb under the user's
            // finger.
            mIsDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
        }

        @Override
        public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromuser) {
            // Calls from setProgress arrive with fromuser false, so refreshing the bar does not
            // cause a seek.
            if (mPlayer == null || !fromuser) {
                return;
            }

            final long duration = mPlayer.getDuration();
            // Reverses the scaling in setProgress: duration 120000 and progress 250 give 120000 *
            // 250 / 1000 = 30000 ms.
            final long newposition = duration * progress / 1000L;
            mPlayer.seekTo( (int) newposition);
            if (mCurrentTime != null) {
                mCurrentTime.setText(stringForTime( (int) newposition));
            }
        }

        @Override
        public void onStopTrackingTouch(final SeekBar bar) {
            // Cleared before setProgress, which would otherwise return early. show, called while
            // already showing, only resets the fade to DEFAULT_TIMEOUT.
            mIsDragging = false;
            setProgress();
            updatePlayPause();
            show(DEFAULT_TIMEOUT);
        }
    };

    /**
     * Live content shows the live wrapper instead of the seek wrapper; this takes effect only once
     * a player is set.
     */
    public void setIsLive(final boolean isLive) {
        mIsLive = isLive;
        disableUnsupportedButtons();
    }

    private static class MessageHandler extends Handler {
        private final WeakReference<SLVideoControls> mView;

        public MessageHandler(final SLVideoControls view) {
            mView = new WeakReference<SLVideoControls>(view);
        }

        @Override
        public void handleMessage(final Message msg) {
            final SLVideoControls view = mView.get();
            // Messages are dropped once the view has been collected or while no player is set.
            if (view == null || view.mPlayer == null ) {
                return;
            }

            switch (msg.what) {
                case FADE_OUT:
                    view.hide();
                    break;
                case SHOW_PROGRESS:
                    final int pos = view.setProgress();
                    // The loop continues only while the overlay is shown, playing and not being
                    // dragged. Otherwise it ends until show runs from the hidden state. The delay
                    // aims at the next whole second: 1000 - (pos % 1000).
                    if (!view.mIsDragging && view.mIsShowing && view.mPlayer.isPlaying()) {
                        sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

}
