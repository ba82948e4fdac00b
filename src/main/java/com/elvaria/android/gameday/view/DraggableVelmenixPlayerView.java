package com.elvaria.android.gameday.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velmenix.android.VelmenixPlayerLayout;
import com.elvaria.android.gameday.activity.MainActivity;

/**
 * 
 * Draggable velmenix player view based on the {@link DragAndCornerSnapView}
 * 
 */
public class DraggableVelmenixPlayerView extends DragAndCornerSnapView {
	VelmenixPlayerLayout player;

	public DraggableVelmenixPlayerView(Context context) {
		super(context);
		addPlayer(context);
	}

	public DraggableVelmenixPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addPlayer(context);
	}

	public DraggableVelmenixPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		addPlayer(context);

	}

	private void addPlayer(Context context) {
		// needed for fullscreen
		player = new VelmenixPlayerLayout(context);
		// Touches on the player are routed into the drag and snap handling, so the video can be
		// dragged by its surface.
		player.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return DraggableVelmenixPlayerView.super.onTouchEvent(event);
			}
		});
		// we will add the video as a child
		if(player.getParent() != null) {
			((ViewGroup) player.getParent()).removeView(player);
		}
		// The player is this view's only added child.
		addView(player);
	}

	// we want to close the video and put it into the corner
	@Override
	protected void close() {

		super.close();

		// The context must be MainActivity, as in onTouchEvent.
		MainActivity activity = (MainActivity) getContext();

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		int playerWidth = getWidth();
		int playerHeight = getHeight();

		// e.g. screen 1080x1920 and player 600x338: x = 1080 - (20 + 600) = 460, y = 1920 - (676 +
		// 120) = 1124.
		animate().x(screenWidth - (playerWidth / 30 + playerWidth)).y(screenHeight - ((2 * playerHeight) + (playerWidth / 5)))
				.setDuration(0).start();

		// tells the main to stop its video
		activity.stopVideo();
	}

	// we want fullscreen on the video
	@Override
	protected void fullScreen() {
		super.fullScreen();

		MainActivity activity = (MainActivity) getContext();

		if (activity != null && activity.mPlayer != null) {

			// Any exception from setFullscreen is ignored, and the player stays as it was.
			try {
				activity.mPlayer.setFullscreen(true);
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * gets the player when we need to stuff it into an area on the screen
	 * 
	 * @return
	 */
	public VelmenixPlayerLayout getPlayer() {
		return player;
	}

}
