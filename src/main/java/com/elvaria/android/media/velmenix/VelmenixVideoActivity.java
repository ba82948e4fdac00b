package com.elvaria.android.media.velmenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.velmenix.android.EmbedTokenGenerator;
import com.velmenix.android.EmbedTokenGeneratorCallback;
import com.velmenix.android.VelmenixPlayer;
import com.velmenix.android.VelmenixPlayerLayout;
import com.velmenix.android.PlayerDomain;
import com.velmenix.android.imasdk.VelmenixIMAManager;
import com.velmenix.android.item.Stream;
import com.velmenix.android.ui.AbstractVelmenixPlayerLayoutController;
import com.velmenix.android.ui.OptimizedVelmenixPlayerLayoutController;
import com.elvaria.core.R;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Fullscreen player for either an Velmenix asset or a plain URL shown in a VideoView. A non-empty
 * asset id always wins, even if a URL is also set.
 */
public class VelmenixVideoActivity extends Activity implements Observer,
		EmbedTokenGenerator,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

	public static final String EXTRA_ASSET_ID = "extra_asset_id";
	public static final String EXTRA_P_CODE = "extra_p_code";
	public static final String EXTRA_DOMAIN = "extra_domain";
	public static final String EXTRA_AD_SET_CODE = "extra_ad_set_code";
	public static final String EXTRA_AD_TAG_PARAMETERS = "extra_ad_tag_parameters";
	public static final String EXTRA_IS_SECURE = "extra_is_secure";
	public static final String EXTRA_URL = "extra_url";

	//velmenix video
	private String mAssetId;
	private String mPCode;
	private PlayerDomain mDomain;
	private String mAdSetCode;
	protected HashMap<String, String> mVelmenixAdTagParamters;
	private String mVelmenixPlayerToken;
	protected VelmenixPlayer mVelmenixPlayer;
	protected VelmenixPlayerLayout mVelmenixPlayerLayout;
	protected AbstractVelmenixPlayerLayoutController mVelmenixPlayerController;
	protected VelmenixVideoControls mVelmenixControls;
	protected VelmenixIMAManager mVelmenixImaManager;

	//standard url
	private String mUrl;
	protected VideoView mStandardVideoView;
	protected SLVideoControls mStandardControls;
	protected FrameLayout mStandardControlsWrapper;

	private boolean mIsSecure;

	/**
	 * Returns a create intent for non-secure Velmenix videos
	 * (Creating an {@link VelmenixVideoActivity} intent).
	 *
	 * @param context - the activty context
	 * @return intent for fullscreen video
	 */
	public static Intent getIntent(Context context, String assetId, String pCode, String domain) {
		// Every getIntent and getStandardIntent overload ends in the nine-argument version. The
		// defaults are not secure, no ad tag parameters and no URL.
		return getIntent(context, assetId, pCode, domain, null);
	}

	/**
	 * Returns a create intent for non-secure Velmenix videos
	 *
	 * @param context - the activty context
	 * @param clz     - the activity to launch for the intent
	 * @return intent for fullscreen video
	 */
	public static Intent getIntent(Context context, Class clz, String assetId, String pCode, String domain) {
		return getIntent(context, clz, assetId, pCode, domain, null);
	}


	/**
	 * Returns a create intent for non-secure, Velmenix videos
	 * (Creating an {@link VelmenixVideoActivity} intent).
	 *
	 * @param context    - the activty context
	 * @param assetId    - the Velmenix asset id
	 * @param pCode      - the Velmenix pCode value
	 * @param domain     - the Velmenix domain value
	 * @param adSetCode  - the dfp adSetCode (optional)
	 * @return intent for fullscreen video
	 */
	public static Intent getIntent(Context context, String assetId, String pCode, String domain, String adSetCode) {
		return getIntent(context, VelmenixVideoActivity.class, assetId, pCode, domain, adSetCode, false);
	}

	/**
	 * Returns a create intent for non-secure, Velmenix videos
	 *
	 * @param context    - the activty context
	 * @param clz        - the activity to launch for the intent
	 * @param assetId    - the Velmenix asset id
	 * @param pCode      - the Velmenix pCode value
	 * @param domain     - the Velmenix domain value
	 * @param adSetCode  - the dfp adSetCode (optional)
	 * @return intent for fullscreen video
	 */
	public static Intent getIntent(Context context, Class clz, String assetId, String pCode, String domain, String adSetCode) {
		return getIntent(context, clz, assetId, pCode, domain, adSetCode, false);
	}

	/**
	 * Returns an intent for fullscreen video
	 *
	 * @param context    - the activty context
	 * @param clz        - the activity to launch for the intent
	 * @param assetId    - the Velmenix asset id
	 * @param pCode      - the Velmenix pCode value
	 * @param domain     - the Velmenix domain value
	 * @param adSetCode  - the dfp adSetCode (optional)
	 * @param isSecure   - true if authorization is needed, false if not
	 * @return intent for fullscreen video
	 */
	public static Intent getIntent(Context context, Class clz, String assetId, String pCode, String domain, String adSetCode, boolean isSecure) {
		return getIntent(context, clz, assetId, pCode, domain, adSetCode, isSecure, null, null);
	}

	/**
	 * Returns a create intent for non-secure, non-Velmenix video
	 *
	 * @param context
	 * @param clz
	 * @param url
	 * @return a valid fullscreen video intent
	 */
	public static Intent getStandardIntent(Context context, Class clz, String url) {
		// Asset id is null here, so isVelmenixVideo() is false and the URL path is used.
		return getIntent(context, clz, null, null, null, null, false, null, url);
	}

	/**
	 * Returns a create intent for non-Velmenix video
	 *
	 * @param context
	 * @param clz
	 * @param url
	 * @param isSecure
	 * @return a valid fullscreen video intent
	 */
	public static Intent getStandardIntent(Context context, Class clz, String url, boolean isSecure) {
		return getIntent(context, clz, null, null, null, null, isSecure, null, url);
	}

	/**
	 * Returns an intent for fullscreen video
	 *
	 * @param context         - the activty context
	 * @param clz             - the activity to launch for the intent
	 * @param assetId         - the Velmenix asset id
	 * @param pCode           - the pCode
	 * @param domain          - the domain
	 * @param adSetCode       - the dfp adSetCode (optional)
	 * @param isSecure        - true if authorization is needed, false if not
	 * @param adTagParameters - the IMA ad tag parameters (optional)
	 * @param url             - the standard video url (for non-Velmenix videos)
	 * @return intent for fullscreen video
	 */
	public static Intent getIntent(Context context, Class clz, String assetId, String pCode, String domain, String adSetCode,
		boolean isSecure, HashMap<String, String> adTagParameters, String url) {
		// clz is the activity that is launched. A subclass must be passed to get custom
		// authorizeApplication behaviour.
		Intent intent = new Intent(context.getApplicationContext(), clz);
		intent.putExtra(EXTRA_ASSET_ID, assetId);
		intent.putExtra(EXTRA_IS_SECURE, isSecure);
		intent.putExtra(EXTRA_P_CODE, pCode);
		intent.putExtra(EXTRA_DOMAIN, domain);
		intent.putExtra(EXTRA_AD_SET_CODE, adSetCode);
		intent.putExtra(EXTRA_URL, url);
		// Null ad tag parameters are left out entirely, so hasExtra reports false in onCreate.
		if (adTagParameters != null) {
			intent.putExtra(EXTRA_AD_TAG_PARAMETERS, adTagParameters);
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Extras are read on every creation, recreation from saved state included, since these
		// fields are not kept in it.
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra(EXTRA_ASSET_ID)) {
				mAssetId = intent.getStringExtra(EXTRA_ASSET_ID);
			}
			if (intent.hasExtra(EXTRA_P_CODE)) {
				mPCode = intent.getStringExtra(EXTRA_P_CODE);
			}
			// A domain extra that is present but null leaves mDomain null.
			if (intent.hasExtra(EXTRA_DOMAIN) && intent.getStringExtra(EXTRA_DOMAIN) != null) {
				mDomain = new PlayerDomain(intent.getStringExtra(EXTRA_DOMAIN));
			}
			if (intent.hasExtra(EXTRA_AD_SET_CODE)) {
				mAdSetCode = intent.getStringExtra(EXTRA_AD_SET_CODE);
			}
			if (intent.hasExtra(EXTRA_IS_SECURE)) {
				mIsSecure = intent.getBooleanExtra(EXTRA_IS_SECURE, false);
			}
			if (intent.hasExtra(EXTRA_AD_TAG_PARAMETERS)) {
				// Unchecked cast. It relies on getIntent having stored a HashMap.
				mVelmenixAdTagParamters = (HashMap<String, String>) intent.getExtras().getSerializable(EXTRA_AD_TAG_PARAMETERS);
			}
			if (intent.hasExtra(EXTRA_URL)) {
				mUrl = intent.getStringExtra(EXTRA_URL);
			}
		}
		// There is nothing to play without an asset id or a URL.
		if (TextUtils.isEmpty(mAssetId) && TextUtils.isEmpty(mUrl)) {
			finish();
		} else {
			Stream.setStreamSelector(new SLStreamSelector());
			// The layout must be set before initializePlayer or authorizeApplication, which look
			// up views in it. Both layouts must provide R.id.player with the matching view type.
			setContentView(getPlayerLayoutId());
			// Secure videos go through authorizeApplication. By default it finishes, so a subclass
			// must override it and call initializePlayer once authorized.
			if (!mIsSecure) {
				initializePlayer();
			} else {
				authorizeApplication();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVelmenixPlayer != null) {
			mVelmenixPlayer.pause();
		}
		if (mStandardVideoView != null) {
			mStandardVideoView.pause();
		}
	}

	@Override
	protected void onRestart() {
		// Undoes the suspend done in onStop. A pause from onPause alone is not undone, so the
		// video stays paused until the user plays it.
		super.onRestart();
		if (mVelmenixPlayer != null) {
			mVelmenixPlayer.resume();
		}
		if (mStandardVideoView != null) {
			mStandardVideoView.resume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mVelmenixPlayer != null) {
			mVelmenixPlayer.suspend();
		}
		if (mStandardVideoView != null) {
			mStandardVideoView.suspend();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVelmenixPlayer != null) {
			// Stops this activity from receiving player notifications after it is destroyed.
			mVelmenixPlayer.deleteObserver(this);
		}
		if (mStandardVideoView != null) {
			mStandardVideoView.stopPlayback();
			// VideoView.setOnInfoListener exists only from API 17 (JELLY_BEAN_MR1).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mStandardVideoView.setOnInfoListener(null);
			}
			mStandardVideoView.setOnPreparedListener(null);
			mStandardVideoView.setOnErrorListener(null);
			mStandardVideoView.setOnCompletionListener(null);
		}
		mVelmenixPlayer = null;
		mStandardVideoView = null;
	}

	/*
	 * Override for application-specific authorization,
	 * call initializePlayer if authorized, finish otherwise
	 * Note: Velmenix videos will call initializeVelmenixPlayer
	 * Non-Velmenix videos will call initializeStandardPlayer
	 */
	protected void authorizeApplication() {
		// Default denies access. Overrides must call initializePlayer when authorized, and finish
		// otherwise.
		finish();
	}

	protected void initializePlayer() {
		// Uses the same test as getPlayerLayoutId, so the view types found match the layout that
		// was set.
		if (!isVelmenixVideo()) {
			initializeStandardPlayer();
		} else {
			initializeVelmenixPlayer();
		}
	}

	/**
	 * Initialize the standard video player (ie. non-Velmenix video)
	 * Assumes mUrl is set
	 */
	protected void initializeStandardPlayer() {
		mStandardVideoView = (VideoView) findViewById(R.id.player);
		mStandardControlsWrapper = (FrameLayout) findViewById(R.id.controllerAnchor);
		mStandardControls = new SLVideoControls(this);
		mStandardControls.setMediaPlayer(mStandardVideoView);
		mStandardControls.setAnchorView(mStandardControlsWrapper);
		// Every non-Velmenix stream is treated as live.
		mStandardControls.setIsLive(true);

		mStandardVideoView.setVideoURI(Uri.parse(mUrl));
		mStandardVideoView.requestFocus();
		mStandardVideoView.start();
		mStandardVideoView.setOnCompletionListener(this);
		mStandardVideoView.setOnPreparedListener(this);
		mStandardVideoView.setOnErrorListener(this);
	}

	/**
	 * Initialize the Velmenix video player
	 * Assumes mAssetId is set
	 */
	protected void initializeVelmenixPlayer() {
		mVelmenixPlayerLayout = (VelmenixPlayerLayout) findViewById(R.id.player);
		// mDomain is null if no domain extra was given.
		mVelmenixPlayer = new VelmenixPlayer(mPCode, mDomain);

		mVelmenixPlayerController = new OptimizedVelmenixPlayerLayoutController(
			mVelmenixPlayerLayout,
			mVelmenixPlayer,
			AbstractVelmenixPlayerLayoutController.DefaultControlStyle.NONE);
		mVelmenixPlayer.setLayoutController(mVelmenixPlayerController);

		mVelmenixImaManager = new VelmenixIMAManager(mVelmenixPlayer);
		ViewGroup companionView = (ViewGroup) findViewById(R.id.companionFrame);
		// Companion ad slot of 300 by 50.
		mVelmenixImaManager.addCompanionSlot(companionView, 300, 50);
		if (mVelmenixAdTagParamters != null) {
			mVelmenixImaManager.setAdTagParameters(mVelmenixAdTagParamters);
		}

		//setup controls
		mVelmenixControls = new VelmenixVideoControls(mVelmenixPlayer, mVelmenixPlayerLayout);
		mVelmenixPlayerController.setInlineControls(mVelmenixControls);
		mVelmenixPlayerLayout.setLayoutController(mVelmenixPlayerController);

		//set listener on wrapper to toggle control visibility
		mVelmenixPlayerController.getLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mVelmenixPlayer != null && mVelmenixPlayerController.getControls() != null) {
					try {
						((VelmenixVideoControls) mVelmenixPlayerController.getControls()).toggleVisibility();
					} catch (RuntimeException e) {

					}
				}
			}
		});

		//use the custom HLS player
		VelmenixPlayer.enableCustomHLSPlayer = true;
		// enableCustomHLSPlayer is a static flag. It applies to every VelmenixPlayer, not just this
		// one, and is set before the embed code is loaded.
		boolean embedCodeSet;
		// An empty ad set code loads the plain embed code.
		if (TextUtils.isEmpty(mAdSetCode)) {
			embedCodeSet = mVelmenixPlayer.setEmbedCode(mAssetId);
		} else {
			embedCodeSet = mVelmenixPlayer.setEmbedCodeWithAdSetCode(mAssetId, mAdSetCode);
		}
		// If the embed code is rejected, no observer is added and nothing plays. The activity
		// stays open with no error shown.
		if (embedCodeSet) {
			mVelmenixPlayer.addObserver(this);
			mVelmenixPlayer.play();
			if (mVelmenixPlayerController != null && mVelmenixPlayerController.getControls() != null) {
				mVelmenixPlayerController.getControls().show();
			}
		}
	}

	/*
	 * EmbedTokenGenerator methods
	 */
	@Override
	public void getTokenForEmbedCodes(List<String> embedCodes, EmbedTokenGeneratorCallback embedTokenGeneratorCallback) {
		// Returns the token set through setVelmenixPlayerToken, or null if none was set.
		embedTokenGeneratorCallback.setEmbedToken(mVelmenixPlayerToken);
	}

	/*
	 * Observer Methods
	 */
	@Override
	public void update(Observable observable, Object arg) {
		// Only the "error" and "playCompleted" notifications are handled. All others are ignored.
		if (arg != null) {
			if (arg.equals("error")) {
				showGenericError();
			} else if (arg.equals("playCompleted")) {
				finish();
			}
		}
	}

	private void showGenericError() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		// Not cancelable. OK is the only way out, and it finishes the activity.
		alertBuilder.setCancelable(false);
		alertBuilder.setIcon(R.drawable.ic_media_dialog_alert);
		alertBuilder.setTitle(R.string.text_media_error_title);
		alertBuilder.setMessage(R.string.text_media_error_message);
		alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				finish();
			}
		});
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}
	/*end observer methods*/

	/*
	 * Getters / Setters
	 */
	public String getAssetId() {
		return mAssetId;
	}

	public void setAssetId(String assetId) {
		this.mAssetId = assetId;
	}

	public String getPCode() {
		return mPCode;
	}

	public void setPCode(String pCode) {
		this.mPCode = pCode;
	}

	public String getAdSetCode() {
		return mAdSetCode;
	}

	public void setAdSetCode(String adSetCode) {
		this.mAdSetCode = adSetCode;
	}

	public String getDomain() {
		return mDomain.toString();
	}

	public void setDomain(String domain) {
		this.mDomain = new PlayerDomain(domain);
	}

	public String getVelmenixPlayerToken() {
		return mVelmenixPlayerToken;
	}

	public void setVelmenixPlayerToken(String velmenixPlayerToken) {
		this.mVelmenixPlayerToken = velmenixPlayerToken;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	protected int getPlayerLayoutId() {
		// A non-empty asset id selects the Velmenix layout. Otherwise the standard layout is used.
		return !isVelmenixVideo() ? R.layout.activity_standard_video_player :
			R.layout.activity_velmenix_video_player;
	}

	protected boolean isVelmenixVideo() {
		return !TextUtils.isEmpty(mAssetId);
	}

	/* VideoView listeners / overrides */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		//nothing yet...
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		showGenericError();
		// Returning true marks the error as handled. VideoView then shows no dialog of its own and
		// does not call onCompletion.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mStandardControls != null) {
			mStandardControls.show();
		}
		// The touch is not consumed. It only brings up the standard controls.
		return false;
	}

}
