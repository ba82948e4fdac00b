/*
 * Shows the launch splash: a bundled intro video with a title, subtitle, sponsor image, logo image
 * and hash tag taken from the app config metadata, then opens MainActivity and finishes. Leaving
 * needs three things at once: a three-tick, one-second timer run on mHandler, the video having
 * completed or failed, and the config being in memory. The wait_for_splash preference is true
 * until the first video is prepared, and it picks the path. On that first run the finished timer
 * starts a once-a-second poll in areAssetsLoaded, which downloads the images through Picasso
 * targets into PNG files in the external files directory and caches the texts in preferences
 * before the video plays; on later runs the video starts on resume from those cached files and
 * texts. validateSplashScreen then retries every second until all three conditions hold.
 */
package com.elvaria.android.gameday.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvaria.android.application.SLActivity;
import com.elvaria.android.application.SLAppState;
import com.elvaria.android.gameday.GamedayApplication;
import com.elvaria.android.gameday.R;
import com.elvaria.android.gameday.view.SplashVideoView;
import com.elvaria.android.model.appconfig.Feed;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The first activity, entry point for the app.
 */
public class SplashActivity extends SLActivity {
	/**
	 * Splash screen timer length in milliseconds.
	 */
	private static final int TIMER_LENGTH = 1000;
	/** Saved variable within preferences to bypass splash video screens. */
	public static final String KEY_PREFERENCE_BYPASS_SPLASH_VIDEO = "should_bypass_splash_video";
	/** Preference telling whether the splash assets still have to be awaited. */
	public static final String WAIT_FOR_SPLASH = "wait_for_splash";
	/**
	 * Bundle key for the tick count. Only the count is saved, and mTimerComplete is derived from
	 * it again: a restored count of 2 makes runTimer tick once more, reaching 3 and completing.
	 */
	private static final String EXTRA_TIMER_COUNT = "extra_timer_count";
	/** Maximum number of timer ticks, one tick per second. */
	private static final int MAX_TIMER_COUNT = 3;
	/**
	 * The two callback keys have the same values as the literals the Picasso targets write. The
	 * shown code only ever sets them true and never clears them, so they persist across launches.
	 */
	private static final String SPLASH_SPONSOR_IMAGE_CALLBACK_KEY = "splash_sponsor_image_callback_key";
	private static final String SPLASH_LOGO_IMAGE_CALLBACK_KEY = "splash_logo_image_callback_key";
	/**
	 * Only read, in onPrepared. If the key is absent the video plays muted.
	 */
	private static final String SPLASH_AUDIO_ON = "splash_audio_on";
	/**
	 * Written by setSplashText. The title is the readiness gate in areAssetsLoaded, and
	 * playSplashVideo draws both strings.
	 */
	private static final String SPLASH_TITLE_KEY = "splash_title_key";
	private static final String SPLASH_SUB_TITLE_KEY = "splash_sub_title_key";

	/** Whether the timer has finished. */
	private boolean mTimerComplete = false;
	/** Number of elapsed timer ticks. */
	private int mTimerCount = 0;
	/** Whether the splash video has finished or failed. */
	private Boolean mVideoComplete = false;
	/** Runs the splash timer. */
	private Handler mHandler = new Handler();
	/** Whether this activity instance has been destroyed. */
	private boolean mDestroyed = false;
	/** Optionally passed into extras from other activities. */
	private String mExtraSportCode = null;
	/** Optionally passed into extras from other activities. */
	private String mExtraSection = null;
	/** Container for the splash content. */
	private RelativeLayout mSplashContentContainerView;
	/** Loading or buffering image overlay. */
	private ProgressBar mLoadingSpinner;
	/** ImageView view for the sponsor image. */
	private ImageView mSplashSponsorImageView;
	/** Sponsor image URL. */
	private String mSplashSponsorImageUrl;
	/** Whether the splash logo image has been requested. */
	private boolean mSplashLogoImageRequested;
	/** ImageView view for the splash logo image. */
	private ImageView mSplashLogoImageView;
	/** Shows the Twitter hash tag. */
	private TextView mHashTag;
	/** Splash logo image URL. */
	private String mSplashLogoImageUrl;
	/** Whether the sponsor image has been loaded. */
	private Boolean mSplashSponsorImageHasLoaded;
	/** Whether the splash logo image has been loaded */
	private Boolean mSplashLogoImageHasLoaded;
	/** Whether the sponsor image URL metadata is missing. */
	private Boolean mSplashSponsorImageUrlMetadataIsMissing;
	/** Whether the splash logo image URL metadata is missing. */
	private Boolean mSplashLogoImageUrlMetadataIsMissing;

	/**
	 * Kept in fields because Picasso holds targets only weakly; a target held only locally could
	 * be collected before its callback runs. Both are created in onCreate, which must run before
	 * the setSplash*Image methods load into them.
	 */
	private Target mSplashSponsorFileTarget;
	private Target mSplashLogoFileTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// saved instance state used if the phone is rotated during the timer
		// routine for example
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(EXTRA_TIMER_COUNT)) {
			// Resumes the tick count after a configuration change, so a rotation does not restart
			// the three-second timer.
			mTimerCount = savedInstanceState.getInt(EXTRA_TIMER_COUNT);
		}

		// Inflate our splash layout from layout xml.
		setContentView(R.layout.activity_splash);

		// Find UI views from layout.
		mSplashContentContainerView = (RelativeLayout) findViewById(R.id.splash_content_container);
		// Stays hidden until onPrepared shows or fades it in.
		mSplashContentContainerView.setVisibility(View.INVISIBLE);
		mHashTag = (TextView) findViewById(R.id.splash_hash_tag);
		mLoadingSpinner = (ProgressBar) findViewById(R.id.splash_loading_spinner);
		mSplashSponsorImageView = (ImageView) findViewById(R.id.splash_sponsor_image);
		mSplashLogoImageView = (ImageView) findViewById(R.id.splash_logo_image);
		// These flags are boxed Booleans. They start false here, and areAssetsLoaded also tests
		// them for null.
		mSplashSponsorImageHasLoaded = false;
		mSplashLogoImageHasLoaded = false;
		mSplashSponsorImageUrlMetadataIsMissing = false;
		mSplashLogoImageUrlMetadataIsMissing = false;

		// Stores the loaded sponsor image on external storage.
		mSplashSponsorFileTarget = new Target() {

			// Read once when the target is built in onCreate and shared by all of its callbacks.
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}

			@Override
			public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
				// Set at once, before any file is written. It only stops areAssetsLoaded from
				// requesting the image again; the completion gate waits for the callback key
				// instead.
				mSplashSponsorImageHasLoaded = true;
				// First-run path: the PNG is written on a background thread and the key is
				// committed afterwards, so areAssetsLoaded can stop waiting only once the write
				// has ended.
				if (preferences.getBoolean("wait_for_splash", true)) {
					new Thread(new Runnable() {

						@Override
						public void run() {

							SharedPreferences preferences = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							// This flag is one of the conditions areAssetsLoaded waits for. It is
							// committed after the file is written.
							File file = new File(getApplicationContext()
									.getExternalFilesDir(null)
									+ "/splash_sponsor.png");
							try {
								file.createNewFile();
								FileOutputStream ostream = new FileOutputStream(
										file);
								try {
									// PNG is lossless, so the quality value 75 has no effect. The
									// stream is closed in finally even if compress throws.
									bitmap.compress(Bitmap.CompressFormat.PNG, 75, ostream);
								} finally {
									ostream.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Reached even when the write threw, so a failed write still ends the
							// wait in areAssetsLoaded.
							preferences
									.edit()
									.putBoolean(
											"splash_sponsor_image_callback_key",
											true).commit();
						}
					}).start();
				} else {
					// Later-run path: after TIMER_LENGTH, on a Handler bound to the calling
					// thread's looper, the key is committed first and the file written second,
					// both on that thread.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							SharedPreferences preferences = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							preferences
									.edit()
									.putBoolean(
											"splash_sponsor_image_callback_key",
											true).commit();
							File file = new File(getApplicationContext()
									.getExternalFilesDir(null)
									+ "/splash_sponsor.png");
							try {
								file.createNewFile();
								FileOutputStream ostream = new FileOutputStream(
										file);
								try {
									bitmap.compress(Bitmap.CompressFormat.PNG, 75, ostream);
								} finally {
									ostream.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, TIMER_LENGTH);
				}

			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				// A failed load also commits the key, so the wait in areAssetsLoaded ends without
				// this image. No file is written, so playSplashVideo shows an older
				// splash_sponsor.png if one exists.
				preferences.edit()
						.putBoolean("splash_sponsor_image_callback_key", true)
						.commit();

			}
		};

		// Stores the loaded logo image on external storage.
		mSplashLogoFileTarget = new Target() {

			// Mirrors the sponsor target using splash_logo.png and the logo callback key, with the
			// same ordering on both paths.
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}

			@Override
			public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
				mSplashLogoImageHasLoaded = true;
				if (preferences.getBoolean("wait_for_splash", true)) {
					new Thread(new Runnable() {

						@Override
						public void run() {

							SharedPreferences preferences = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							File file = new File(getApplicationContext()
									.getExternalFilesDir(null)
									+ "/splash_logo.png");
							try {
								file.createNewFile();
								FileOutputStream ostream = new FileOutputStream(
										file);
								try {
									bitmap.compress(Bitmap.CompressFormat.PNG, 75, ostream);
								} finally {
									ostream.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							preferences
									.edit()
									.putBoolean("splash_logo_image_callback_key",
											true).commit();
						}
					}).start();
				} else {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							SharedPreferences preferences = PreferenceManager
									.getDefaultSharedPreferences(getApplicationContext());
							preferences
									.edit()
									.putBoolean("splash_logo_image_callback_key",
											true).commit();
							File file = new File(getApplicationContext()
									.getExternalFilesDir(null)
									+ "/splash_logo.png");
							try {
								file.createNewFile();
								FileOutputStream ostream = new FileOutputStream(
										file);
								try {
									bitmap.compress(Bitmap.CompressFormat.PNG, 75, ostream);
								} finally {
									ostream.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}, TIMER_LENGTH);
				}

			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				// Failure ends the logo wait just as on the sponsor side.
				preferences
						.edit()
						.putBoolean("splash_logo_image_callback_key", true)
						.commit();

			}
		};

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each extra is copied only when present; a missing extra leaves the field's earlier
		// value. The fields are forwarded to MainActivity in validateSplashScreen.
		if (intent.hasExtra("extra_selected_sport")) {
			mExtraSportCode = intent
					.getStringExtra("extra_selected_sport");
		}
		if (intent.hasExtra("extra_selected_section")) {
			mExtraSection = intent
					.getStringExtra("extra_selected_section");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the extras of the intent that started the activity, on every resume.
		onNewIntent(getIntent());
		// A tick posted before onPause was removed there, so only the new chain runs.
		if (mTimerComplete) {
			// The timer already finished, for example after a pause, so go straight to the
			// readiness check.
			checkConfigReady();
		} else {
			// Restarts ticking from mTimerCount, which may come from the saved state.
			runTimer();
		}

		// On every launch after the first video was prepared, the video starts on each resume,
		// independent of the timer, using cached texts and files.
		if (!PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean("wait_for_splash", true)) {
			playSplashVideo();
		}
	}

	@Override
	protected void onPause() {
		// Only mHandler's pending ticks are dropped below. Runnables posted on separate Handler
		// instances in areAssetsLoaded, validateSplashScreen, playSplashVideo and the targets stay
		// queued.
		super.onPause();

		// stops the timer while paused
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		// Checked by validateSplashScreen, so queued retries do nothing after the activity is
		// destroyed.
		mDestroyed = true;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the tick count only. The timer restarts from it in onResume.
		outState.putInt(EXTRA_TIMER_COUNT, mTimerCount);
	}

	@Override
	public String getContentAuthority() {
		return getString(R.string.sync_authority);
	}

	@Override
	public String getAccountType() {
		return getString(R.string.sync_account_type);
	}

	@Override
	public String getAccountName() {
		return getString(R.string.sync_account_name);
	}

	@Override
	public long getConfigPollFrequency() {
		return getResources().getInteger(R.integer.ttl_config);
	}

	@Override
	public void onConfigDataReady() {
		// Called when config data is ready and starts a validateSplashScreen retry chain of its
		// own, independent of the timer.
		validateSplashScreen();
	}

	/** Unused, but needed for implementation. */
	@Override
	public void onStatDataReady() {
	}

	/** Unused, but needed for implementation. */
	@Override
	public void sportsAndSectionsLoaded() {
	}

	@Override
	public String getConfigUrl() {
		return ((GamedayApplication) getApplication()).getConfigUrl();
	}

	@Override
	protected boolean shouldShowLoadingDialog() {
		// We have an animated logo on the splash page, don't need another
		// spinner.
		return false;
	}

	/**
	 * Starts the timer to allow the app to finish initial sync before sending
	 * the user to the main screen.
	 */
	private void runTimer() {
		// One tick per TIMER_LENGTH, posted on mHandler so onPause can cancel it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateTimer();
			}
		}, TIMER_LENGTH);
	}

	/** Advances the timer and checks the config once it has finished. */
	private void updateTimer() {
		// From a count of 0, ticks land at about 1 s, 2 s and 3 s; the third sets mTimerComplete.
		mTimerCount++;

		if (mTimerCount >= MAX_TIMER_COUNT) {
			mTimerComplete = true;
			checkConfigReady();
		} else {
			runTimer();
		}
	}

	/**
	 * Waits for the splash assets on the first run, otherwise validates the
	 * splash screen.
	 */
	private void checkConfigReady() {
		// Defaults to true when unset, so a fresh install waits for its assets.
		if (PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean("wait_for_splash", true)) {
			areAssetsLoaded();
		} else {
			validateSplashScreen();
		}

	}

	private void areAssetsLoaded() {
		// Polls every TIMER_LENGTH. Each pass that fails the gate posts the next pass on a new
		// Handler, so onPause does not stop the poll.
		final SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		final File splashSponsorImageFile = new File(getApplicationContext()
				.getExternalFilesDir(null) + "/splash_sponsor.png");
		final File splashLogoImageFile = new File(getApplicationContext()
				.getExternalFilesDir(null) + "/splash_logo.png");

		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Requests the sponsor image again while its file is missing or the target has not
				// reported a load.
				if (!splashSponsorImageFile.exists()
						|| mSplashSponsorImageHasLoaded == null || !(mSplashSponsorImageHasLoaded))
					setSplashSponsorImage();
				if (!splashLogoImageFile.exists()
						|| mSplashLogoImageHasLoaded == null || !(mSplashLogoImageHasLoaded))
					setSplashLogoImage();

				// Tries to cache the texts only while no title is stored yet.
				if (TextUtils.isEmpty(preferences.getString(SPLASH_TITLE_KEY,
						"")))
					setSplashText();

				// The title must be non-empty, and each image is either absent from the metadata
				// or has its callback key set. Example: no sponsor metadata, logo key true and
				// title "Welcome" passes.
				if (!TextUtils.isEmpty(preferences.getString(SPLASH_TITLE_KEY,
						""))
						&& (mSplashSponsorImageUrlMetadataIsMissing || preferences
								.getBoolean(SPLASH_SPONSOR_IMAGE_CALLBACK_KEY,
										false))
						&& (mSplashLogoImageUrlMetadataIsMissing || preferences
								.getBoolean(SPLASH_LOGO_IMAGE_CALLBACK_KEY,
										false))) {
					// Plays the video first; its completion or error sets mVideoComplete, which
					// validateSplashScreen's retries wait for.
					playSplashVideo();
					validateSplashScreen();

				}

				else {
					// Not ready yet, so poll again in one second.
					areAssetsLoaded();
				}

			}
		}, TIMER_LENGTH); // Delay for 1 seconds to give assets chance to
							// populate
	}

	void setSplashSponsorImage() {
		// Without config in memory nothing happens, and the URL and missing flag keep their
		// values.
		if (hasConfigInMemory()) {
			if (((GamedayApplication) getApplication()).getAppState()
					.getAppConfig().getMetadata().get("splashSponsorImage") != null
					&& !TextUtils
							.isEmpty((String) ((GamedayApplication) getApplication())
									.getAppState().getAppConfig().getMetadata()
									.get("splashSponsorImage"))) {
				mSplashSponsorImageUrl = (String) ((GamedayApplication) getApplication())
						.getAppState().getAppConfig().getMetadata()
						.get("splashSponsorImage");
			} else
				mSplashSponsorImageUrlMetadataIsMissing = true;
			// There is no request flag here, unlike the logo, so each call made before the bitmap
			// arrives starts a new load into the same target; validateSplashScreen calls this
			// every second.
			if (!mSplashSponsorImageHasLoaded) {
				Feed f = new Feed();
				// The raw metadata URL goes through the config manager's getPopulatedFeedUrl
				// before Picasso loads it.
				f.setUrl(mSplashSponsorImageUrl);
				String url = ((GamedayApplication) getApplication())
						.getAppState().getAppConfigManager()
						.getPopulatedFeedUrl(f);
				Picasso.with(this).load(url).priority(Picasso.Priority.HIGH)
						.into(mSplashSponsorFileTarget);
			}
		}
	}

	void setSplashLogoImage() {
		if (hasConfigInMemory()) {
			GamedayApplication gamedayApplication = (GamedayApplication) getApplication();
			SLAppState appState = gamedayApplication.getAppState();
			String splashLogoImage = (String) appState.getAppConfig()
					.getMetadata().get("splashLogoImage");
			if (splashLogoImage != null
					&& !TextUtils.isEmpty(splashLogoImage))
				mSplashLogoImageUrl = splashLogoImage;
			else
				mSplashLogoImageUrlMetadataIsMissing = true;
			// mSplashLogoImageRequested limits the logo to one request per activity instance, even
			// when that request fails.
			if (!mSplashLogoImageRequested && !mSplashLogoImageHasLoaded) {
				mSplashLogoImageRequested = true;
				Feed f = new Feed();
				f.setUrl(mSplashLogoImageUrl);
				String url = appState.getAppConfigManager()
						.getPopulatedFeedUrl(f);
				Picasso.with(this).load(url).priority(Picasso.Priority.HIGH)
						.into(mSplashLogoFileTarget);
			}
		}
	}

	/**
	 * Caches the title and subtitle in preferences for playSplashVideo. A key absent from the
	 * metadata is stored as a single space, which TextUtils.isEmpty treats as non-empty. The wait
	 * in areAssetsLoaded then ends and a blank text is drawn. A present but empty title is also
	 * stored as a single space; a present but empty subtitle writes nothing.
	 */
	void setSplashText() {
		// Without config in memory nothing is stored, so the title stays empty and areAssetsLoaded
		// keeps waiting.
		if (hasConfigInMemory()) {

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());

			// Title Logic

			if (((GamedayApplication) getApplication()).getAppState()
					.getAppConfig().getMetadata().get("splashTitle") != null
					&& !TextUtils
							.isEmpty((String) ((GamedayApplication) getApplication())
									.getAppState().getAppConfig().getMetadata()
									.get("splashTitle")))
				preferences
						.edit()
						.putString(SPLASH_TITLE_KEY,
								(String) ((GamedayApplication) getApplication())
										.getAppState().getAppConfig()
										.getMetadata().get("splashTitle"))
						.commit();

			else if (((GamedayApplication) getApplication()).getAppState()
					.getAppConfig().getMetadata() != null)
				preferences.edit().putString(SPLASH_TITLE_KEY, " ").commit();

			// Subtitle logic
			if (((GamedayApplication) getApplication()).getAppState()
					.getAppConfig().getMetadata().get("splashSubTitle") != null
					&& !TextUtils
							.isEmpty((String) ((GamedayApplication) getApplication())
									.getAppState().getAppConfig().getMetadata()
									.get("splashSubTitle")))
				preferences
						.edit()
						.putString(SPLASH_SUB_TITLE_KEY,
								(String) ((GamedayApplication) getApplication())
										.getAppState().getAppConfig()
										.getMetadata().get("splashSubTitle"))
						.commit();

			else if (((GamedayApplication) getApplication()).getAppState()
					.getAppConfig().getMetadata() != null
					&& ((GamedayApplication) getApplication()).getAppState()
							.getAppConfig().getMetadata()
							.get("splashSubTitle") == null)
				preferences.edit().putString(SPLASH_SUB_TITLE_KEY, " ")
						.commit();

		}
	}

	/** Retrieves the bypass introduction preference. */
	private boolean shouldBypassIntro() {
		// Defaults to false when never written.
		return PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean(
				KEY_PREFERENCE_BYPASS_SPLASH_VIDEO, false);
	}

	/** Resets the preference to allow the intro videos to play again. */
	public void resetShouldBypassIntroPreference() {
		// Load the default shared preferences.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Only writes false; nothing here sets the key to true.
		preferences.edit().putBoolean(KEY_PREFERENCE_BYPASS_SPLASH_VIDEO,
				false).commit();
	}

	private void validateSplashScreen() {
		// Stops queued retry chains once the activity is finishing or destroyed, so MainActivity
		// is started at most once.
		if (isFinishing() || mDestroyed) {
			return;
		}
		// Refreshed on every pass, so config that arrives late still fills the texts and starts
		// the image loads.
		setSplashText();
		setSplashSponsorImage();
		setSplashLogoImage();
		// Example: timer done at 3 s and video ending at 8 s means the first pass after 8 s
		// navigates, provided config is loaded.
		if (hasConfigInMemory() && mTimerComplete && mVideoComplete) {
			// set up UI to go to the next activity
			Intent intent = new Intent(SplashActivity.this, MainActivity.class);

			// Extras are forwarded only when non-empty.
			if (!TextUtils.isEmpty(mExtraSportCode)) {
				intent.putExtra("extra_selected_sport",
						mExtraSportCode);
			}
			if (!TextUtils.isEmpty(mExtraSection)) {
				intent.putExtra("extra_selected_section",
						mExtraSection);
			}

			startActivity(intent);
			// Finishing removes the splash from the back stack.
			finish();
		} else {
			// Each call that does not navigate schedules its own retry, so chains from
			// onConfigDataReady and areAssetsLoaded can run side by side.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					validateSplashScreen();

				}
			}, 1000);
		}
	}

	/** Plays the video for the splash screen. */
	@SuppressWarnings("deprecation")
	private void playSplashVideo() {

		// Each view is set only when its cached string is non-empty; a cached single space draws
		// blank text.
		TextView splashText1 = (TextView) findViewById(R.id.splashtext1);
		TextView splashText2 = (TextView) findViewById(R.id.splashtext2);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		if (!TextUtils.isEmpty(preferences.getString(SPLASH_TITLE_KEY, "")))
			splashText1.setText(preferences.getString(SPLASH_TITLE_KEY, ""));
		if (!TextUtils.isEmpty(preferences.getString(SPLASH_SUB_TITLE_KEY, "")))
			splashText2
					.setText(preferences.getString(SPLASH_SUB_TITLE_KEY, ""));

		final File splashSponsorImageFile = new File(getApplicationContext()
				.getExternalFilesDir(null) + "/splash_sponsor.png");

		if (splashSponsorImageFile.exists()) {
			// On the first run these are the files the targets wrote before the gate opened; on
			// later runs they are whatever earlier launches saved.
			Bitmap bitmap = BitmapFactory.decodeFile(splashSponsorImageFile
					.getAbsolutePath());
			mSplashSponsorImageView.setImageBitmap(bitmap);
		}

		final File splashLogoImageFile = new File(getApplicationContext()
				.getExternalFilesDir(null) + "/splash_logo.png");

		if (splashLogoImageFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(splashLogoImageFile
					.getAbsolutePath());
			mSplashLogoImageView.setImageBitmap(bitmap);
		}

		View schoolColorOverly = findViewById(R.id.school_color_overlay);
		// An 80% opaque tint in the primary app colour over the video.
		schoolColorOverly.setBackgroundColor(getResources().getColor(
				R.color.app_primary_1));
		schoolColorOverly.setAlpha(0.8F);

		// Makes sure the translucent setting of the surface view is not
		// overriden
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		final SplashVideoView videoHolder = (SplashVideoView) findViewById(R.id.splashvideo);
		videoHolder.setVisibility(View.VISIBLE);

		// Points the video at the bundled raw resource, so no network is needed for playback.
		Uri video = Uri
				.parse("android.resource://" + getPackageName() + "/"
						+ R.raw.splash_intro);
		videoHolder.setVideoURI(video);

		videoHolder.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// An error counts as completion so navigation is not blocked. The spinner shows
				// while validateSplashScreen's next retry comes due.
				mVideoComplete = true;
				mLoadingSpinner.setVisibility(View.VISIBLE);
				return false;
			}
		});

		videoHolder.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onPrepared(final MediaPlayer mp) {

				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				// No key means muted, true means full volume and false means muted.
				if (!preferences.contains(SPLASH_AUDIO_ON)) {
					mp.setVolume(0, 0);
				} else if (preferences.getBoolean(SPLASH_AUDIO_ON, true)) {
					mp.setVolume(1, 1);
				} else {
					mp.setVolume(0, 0);
				}
				mLoadingSpinner.setVisibility(View.INVISIBLE);
				// The first preparation flips wait_for_splash to false for good, so later launches
				// skip the asset wait. The content fades in 700 ms after preparation.
				if (preferences.getBoolean("wait_for_splash", true)) {
					preferences.edit().putBoolean("wait_for_splash", false)
							.commit();
					new Handler().postDelayed(new Runnable() {
						public void run() {

							mSplashContentContainerView
									.setVisibility(View.VISIBLE);
							mSplashContentContainerView
									.startAnimation(AnimationUtils.loadAnimation(
											SplashActivity.this,
											R.anim.abc_fade_in));
						}
					}, 700);
				} else {
					// Later runs show the content at once, without the delayed fade.
					mSplashContentContainerView.setVisibility(View.VISIBLE);
				}
				new AnimationUtils();
				final Animation fadeOut = AnimationUtils.loadAnimation(
						SplashActivity.this, R.anim.abc_fade_out);
				fadeOut.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mSplashContentContainerView.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						return;
					}
				});
				// The content fades out 3000 ms after preparation and the listener above hides it
				// when the fade ends; the hash tag fades in at 3500 ms.
				int textFadeDuration = 3000;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mSplashContentContainerView.startAnimation(fadeOut);
					}
				}, textFadeDuration);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						String hashTagString;
						// Each link of the config chain is checked for null. If the key is absent
						// an empty string is set, and the view is still made visible.
						if ((((GamedayApplication) getApplication())
								.getAppState() != null)
								&& (((GamedayApplication) getApplication())
										.getAppState().getAppConfig() != null)
								&& (((GamedayApplication) getApplication())
										.getAppState().getAppConfig()
										.getMetadata() != null)
								&& (((GamedayApplication) getApplication())
										.getAppState().getAppConfig()
										.getMetadata()
										.containsKey("twitterHashTag")))
							hashTagString = ((GamedayApplication) getApplication())
									.getAppState().getAppConfig().getMetadata()
									.get("twitterHashTag").toString();
						else
							hashTagString = "";
						mHashTag.setText(hashTagString);
						mHashTag.setVisibility(View.VISIBLE);
						mHashTag.startAnimation(AnimationUtils.loadAnimation(
								SplashActivity.this, R.anim.abc_fade_in));
					}
				}, textFadeDuration + 500);
			}
		});

		videoHolder.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Unblocks validateSplashScreen. The spinner stays visible until navigation.
				mVideoComplete = true;
				mLoadingSpinner.setVisibility(View.VISIBLE);

			}
		});
		// Playback starts here, and preparation triggers onPrepared above.
		videoHolder.start();

	}

}
