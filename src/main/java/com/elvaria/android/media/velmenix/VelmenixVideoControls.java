/*
 * Draws a custom control overlay over a VelmenixPlayer and keeps it in step with the player. The
 * constructor must set the layout and player before setupControls, because setupControls reads
 * both: it inflates the control views, adds them to the layout, hides them and registers this
 * object as a player observer. Each player notification reaches update, which refreshes the seek
 * bar and time labels. Depending on the notification string, update also switches between the ad,
 * live and seek sections, shows or hides the spinner and overlay, and sets the ready flag.
 * Dragging the seek bar pauses playback and resumes it only if it was playing before.
 */
package com.elvaria.android.media.velmenix;

import android.annotation.SuppressLint;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velmenix.android.VelmenixPlayer;
import com.velmenix.android.VelmenixPlayerLayout;
import com.velmenix.android.ui.AbstractDefaultVelmenixPlayerControls;
import com.elvaria.core.R;

import java.util.Observable;
import java.util.Observer;

/**
 * Velmenix player controls that update their views based on play status
 **/
public class VelmenixVideoControls extends AbstractDefaultVelmenixPlayerControls implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, Observer {

	public static final int MARGIN_SIZE_DP = 16;

	protected LinearLayout mSeekWrapper = null;
	protected LinearLayout mLiveWrapper = null;
	protected LinearLayout mAdWrapper = null;
	protected ImageButton mPlayPauseButton = null;
	protected SeekBar mSeekBar = null;
	protected TextView mCurrTime = null;
	protected TextView mDuration = null;
	protected TextView mLiveIndicator = null;
	protected ProgressBar mSpinner = null;
	/**
	 * This is true from the start to the end of a seek-bar drag, and while it is set, update
	 * leaves the bar's progress alone.
	 */
	protected boolean mSeeking;
	/**
	 * This records whether playback was running when a drag began, so onStopTrackingTouch restarts
	 * it only in that case.
	 */
	protected boolean mWasPlaying;
	/**
	 * This starts true and is changed only through setVisible, and it gates whether the loading
	 * spinner may appear.
	 */
	protected boolean mIsVisible = true;

	public VelmenixVideoControls(VelmenixPlayer player, VelmenixPlayerLayout layout) {
		super();
		setParentLayout(layout);
		setVelmenixPlayer(player);
		setupControls();
	}

	/**
	 * Set whether the controls are visible; the loading spinner is only shown while visible
	 *
	 * @param visible
	 */
	@Override
	public void setVisible(boolean visible) {
		mIsVisible = visible;
	}

	@Override
	protected void setupControls() {
		// With no layout nothing is inflated and every view field stays null.
		if (getLayout() != null) {
			View controls = View.inflate(getLayout().getContext(), R.layout.view_video_controls, null);
			_baseLayout = (FrameLayout) controls.findViewById(R.id.base_controls_layout);

			mPlayPauseButton = (ImageButton) controls.findViewById(R.id.button_play_pause);
			mPlayPauseButton.setOnClickListener(this);
			// updatePlayPause reads _player, which the constructor has already set through
			// setVelmenixPlayer.
			updatePlayPause();

			mSeekWrapper = (LinearLayout) controls.findViewById(R.id.seek_wrapper);
			mCurrTime = (TextView) controls.findViewById(R.id.textview_current);
			mCurrTime.setText("00:00");
			mSeekBar = (SeekBar) controls.findViewById(R.id.seekbar_progress);
			mSeekBar.setOnSeekBarChangeListener(this);
			mDuration = (TextView) controls.findViewById(R.id.textview_duration);
			mDuration.setText("00:00");

			mLiveWrapper = (LinearLayout) controls.findViewById(R.id.live_wrapper);
			mLiveIndicator = (TextView) controls.findViewById(R.id.textview_live);

			mSpinner = (ProgressBar) controls.findViewById(R.id.progress_indicator);
			mAdWrapper = (LinearLayout) controls.findViewById(R.id.ad_wrapper);


			getLayout().addView(controls);
			// The controls start hidden, and the observer is registered last, so update never runs
			// before all view fields are looked up.
			hide();
			getPlayer().addObserver(this);
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void updateButtonStates() {
		if (mPlayPauseButton != null) {
			updatePlayPause();
		}

		// Ads take priority: while an ad is showing or playing, only the ad section is visible.
		// Otherwise live items show the live indicator and other items show the seek section. With
		// no current item, none of the sections is changed.
		if (getPlayer().getCurrentItem() != null) {
			if (getPlayer().isShowingAd() || getPlayer().isAdPlaying()) {
				mAdWrapper.setVisibility(View.VISIBLE);
				mSeekWrapper.setVisibility(View.GONE);
				mLiveWrapper.setVisibility(View.GONE);
			} else {
				mAdWrapper.setVisibility(View.GONE);
				if (getPlayer().getCurrentItem().isLive()) {
					mSeekWrapper.setVisibility(View.GONE);
					mLiveWrapper.setVisibility(View.VISIBLE);
				} else {
					mSeekWrapper.setVisibility(View.VISIBLE);
					mSeekWrapper.setEnabled(true);
					mLiveWrapper.setVisibility(View.GONE);
				}
			}
		}
	}

	private void updatePlayPause() {
		if (_player.isPlaying()) {
			mPlayPauseButton.setImageResource(R.drawable.ic_media_player_controls_pause);
		} else {
			mPlayPauseButton.setImageResource(R.drawable.ic_media_player_controls_play);
		}
	}

	@Override
	public int bottomBarOffset() {
		return 99;
	}

	/*
	 * call toggleVisibility to toggle visibility
	 */
	public void toggleVisibility() {
		if (isShowing()) {
			hide();
		} else {
			show();
		}
	}

	/*
	 * Util for video total duration / remaining time display
	 */
	protected String getVideoTimeDisplay(int time) {
		// Negative times are clamped to zero, then milliseconds are divided down to whole seconds.
		// For example, 125999 becomes 125, which formatElapsedTime renders as "02:05".
		if (time < 0) time = 0;
		int seconds = time / 1000;
		return DateUtils.formatElapsedTime(seconds);
	}

	/**
	 * Make the fullscreen button showing or hidden on controls
	 *
	 * @param enabled boolean
	 */
	@Override
	public void setFullscreenButtonShowing(boolean enabled) {
	}

	/*
	 * SeekBar listeners
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek, and progress is taken as a percentage. Calling update with a null
		// argument refreshes the bar and time labels immediately without running any of the state
		// branches.
		if (fromUser) {
			getPlayer().seekToPercent(progress);
			update(null, null);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Playback is paused for the length of the drag, so the playhead stays put while the thumb
		// moves.
		mSeeking = true;
		mWasPlaying = getPlayer().isPlaying();
		getPlayer().pause();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		mSeeking = false;
		if (mWasPlaying) {
			getPlayer().play();
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		// While dragging, the bar is not reset to the playhead, so the thumb stays under the
		// finger.
		if (mSeekBar != null && !mSeeking) {
			mSeekBar.setProgress(_player.getPlayheadPercentage());
			mSeekBar.setSecondaryProgress(_player.getBufferPercentage());
		}

		if (mDuration != null && mCurrTime != null) {
			mDuration.setText(getVideoTimeDisplay(getPlayer().getDuration()));
			mCurrTime.setText(getVideoTimeDisplay(getPlayer().getPlayheadTime()));
		}

		// Notifications are compared by reference with ==, which matches string literals because
		// Java interns them.
		if (arg == "adStarted") {
			this.setIsPlayerReady(true);
			updateButtonStates();
		} else if (arg == "adCompleted" || arg == "adSkipped" || arg == "adError") {
			this.setIsPlayerReady(false);
			updateButtonStates();
		} else if (arg == "stateChanged") {
			mAdWrapper.setVisibility(View.GONE);
			VelmenixPlayer.State presentState = this.getPlayer().getState();
			updateButtonStates();

			// The spinner shows in the INIT and LOADING states, but only while the controls are
			// marked visible.
			if ((presentState == VelmenixPlayer.State.INIT || presentState == VelmenixPlayer.State.LOADING) && mIsVisible) {
				mSpinner.setVisibility(View.VISIBLE);
			} else {
				mSpinner.setVisibility(View.GONE);
			}

			if (presentState == VelmenixPlayer.State.READY || presentState == VelmenixPlayer.State.PLAYING || presentState == VelmenixPlayer.State.PAUSED) {
				this.setIsPlayerReady(true);
			}

			if (presentState == VelmenixPlayer.State.SUSPENDED) {
				this.setIsPlayerReady(false);
				this.hide();
			}

			// The hidden overlay reappears in any state except INIT, LOADING, ERROR and SUSPENDED,
			// for example READY or PAUSED. This leaves SUSPENDED hidden after the hide above.
			if (this.isShowing() == false && presentState != VelmenixPlayer.State.INIT && presentState != VelmenixPlayer.State.LOADING
				&& presentState != VelmenixPlayer.State.ERROR && presentState != VelmenixPlayer.State.SUSPENDED) {
				this.show();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// A tap toggles between play and pause and then shows the controls, so they stay on screen
		// after the tap.
		if (view == mPlayPauseButton) {
			if (this.getPlayer().isPlaying()) {
				this.getPlayer().pause();
			} else {
				this.getPlayer().play();
			}
			show();
		}
	}

	protected VelmenixPlayer getPlayer() {
		return _player;
	}

	protected VelmenixPlayerLayout getLayout() {
		return _layout;
	}

	protected boolean getIsPlayerReady() {
		return _isPlayerReady;
	}

	protected void setIsPlayerReady(boolean isPlayerReady) {
		this._isPlayerReady = isPlayerReady;
	}
}
