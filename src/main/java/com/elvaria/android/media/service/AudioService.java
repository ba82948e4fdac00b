/*
 * Runs a streaming audio player as an Android service that can be both started and bound;
 * subclasses supply the notification icon, the notification tap intent and the media-button
 * receiver. Commands arrive as intents through onStartCommand and onHandleIntent, or as calls on
 * the binder, and they drive prepare, play, pause and stop, which move the MediaPlayer through its
 * asynchronous prepare. Each change of mState goes through setState, which broadcasts the new
 * value, refreshes the lock-screen remote control client and starts or stops a one-second
 * listening timer. A foreground notification mirrors the state, title, description and an image
 * that Picasso loads lazily. Phone calls and audio focus changes feed focusLost and focusGained,
 * which pause or duck playback.
 */
package com.elvaria.android.media.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velmenix.android.VelmenixPlayer;
import com.velmenix.android.VelmenixPlayerLayout;
import com.velmenix.android.PlayerDomain;
import com.velmenix.android.item.Stream;
import com.velmenix.android.ui.VelmenixPlayerLayoutController;
import com.elvaria.android.media.velmenix.SLStreamSelector;
import com.elvaria.android.networking.volley.SLVolley;
import com.elvaria.core.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;

public abstract class AudioService extends Service
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, AudioFocusable {
    /**
     * Used as the log tag when the URL check request fails.
     */
    String TAG = AudioService.class.getSimpleName();
    // The tag we put on debug messages
    public static final float DUCK_VOLUME = 0.1f; // when we lose focus and are allowed to duck (transient focus loss)
    /**
     * Values held in mState and broadcast under PLAYBACK_STATE. An int field starts at 0, so a new
     * service begins in STATE_STOPPED, and a first setState(STATE_STOPPED) broadcasts nothing.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_BUFFERING = 4;
    public static final int STATE_ERROR = -1;

    public static final String CONFIG_KEY_DEFAULT_AUDIO_STREAM_URL = "defaultAudioFeaturedImage";

    public static final String PLAYBACK_STATE = "playback_state";
    /**
     * Broadcast action sent by notifyChange on every state transition, with the new state in the
     * PLAYBACK_STATE int extra.
     */
    public static final String SERVICE_STATE_CHANGED = "com.elvaria.android.media.service.AudioService.STATE_CHANGED";

    /**
     * Actions recognised by onHandleIntent; the notification's buttons send the toggle and stop
     * actions.
     */
    public static final String ACTION_TOGGLE_PLAYPAUSE = "com.elvaria.android.media.service.AudioService.TOGGLE_PLAYPAUSE";
    public static final String ACTION_PLAY = "com.elvaria.android.media.service.AudioService.PLAY";
    public static final String ACTION_PAUSE = "com.elvaria.android.media.service.AudioService.PAUSE";
    public static final String ACTION_STOP = "com.elvaria.android.media.service.AudioService.STOP";
    public static final String ACTION_RESUME = "com.elvaria.android.media.service.AudioService.RESUME";

    /**
     * Read for pause and toggle; when true, pause keeps audio focus instead of abandoning it.
     */
    public static final String EXTRA_KEEP_AUDIO_FOCUS = "extra_keep_audio_focus";
    public static final String EXTRA_STREAM_URL = "extra_stream_url";
    public static final String EXTRA_STREAM_TITLE = "extra_stream_title";
    public static final String EXTRA_STREAM_DESCRIPTION = "extra_stream_description";
    public static final String EXTRA_STREAM_IMAGE_URL = "extra_stream_image_url";
    public static final String EXTRA_STREAM_TOKEN = "extra_stream_token";
    public static final String EXTRA_VELMENIX_UID = "extra_stream_token";

    /**
     * Set to true on the notification's button intents and passed on to the track hooks, so
     * subclasses can tell where a command came from.
     */
    protected static final String EXTRA_FROM_NOTIFICATION = "extra_from_notification";
    protected static final String EXTRA_FROM_LOCK_SCREEN = "extra_from_lockscreen";

    /**
     * Replaced with a fresh instance when prepare finds it playing, and released and nulled in
     * onDestroy.
     */
    protected MediaPlayer mMediaPlayer;
    protected AudioFocusHelper mFocusHelper;
    protected int mState;

    protected AudioManager mAudioManager;
    protected NotificationManager mNotificationManager;
    protected TelephonyManager mTelephonyManager;
    /**
     * Two separate copies of each loaded image: the first feeds the notification and is dropped by
     * resetImage, the second feeds the remote control client's artwork.
     */
    protected Bitmap mStreamImageBitmap;
    protected Bitmap mRemoteClientBitmap;
    protected String mStreamUrl = null;
    protected String mStreamTitle = null;
    protected String mStreamDescription = null;
    protected String mStreamImageUrl = null;
    protected String mStreamToken = null;

    /**
     * Set only by onPrepared; play does nothing while it is false. stop, focusLost and the resume
     * and toggle paths clear it, so those paths must prepare again before sound returns.
     */
    protected boolean mIsPrepared = false;
    /**
     * Set by play once start has been called; onDestroy reads it to decide whether the player's
     * listeners are detached before release.
     */
    protected boolean mMediaPlayerHasStarted = false;
    /**
     * Playback position in milliseconds, saved by pause and restored with seekTo after the next
     * start; it is reset to 0 for a new stream and on stop.
     */
    protected int currentPosition;

    //velmenix stuff - start
    private VelmenixPlayer mPlayer;
    private VelmenixPlayerLayoutController mController;
    private VelmenixPlayerLayout mLayout;
    private String velmenixUid;
    //velmenix stuff - end
    //RemoteControlClient only present on ICS+
    private RemoteControlClient mRemoteControlClient;

    private ComponentName mMediaButtonReceiverComponent;
    private boolean mIsPausedInCall = false;
    private PhoneStateListener mPhoneStateListener;

    /**
     * True only after Picasso delivers a bitmap; the notification and remote client both check it
     * before using their bitmap copies.
     */
    private boolean mStreamImageLoaded = false;
    /**
     * Counts failed image loads for the current stream. Loading is retried while the count is at
     * most 3, so after the fourth failure (count 4) the notification stops asking for the image.
     */
    private int loadImageAttempts;

    /**
     * Handed out by onBind. Both play and resume map to play(), which starts only if the player is
     * still prepared; pause through the binder always gives up audio focus.
     */
    private final IAudioService.Stub mBinder = new IAudioService.Stub() {

        @Override
        public int getState() throws RemoteException {
            return mState;
        }

        @Override
        public void play() throws RemoteException {
            AudioService.this.play();
        }

        @Override
        public void pause() throws RemoteException {
            AudioService.this.pause(false);
        }

        @Override
        public void resume() throws RemoteException {
            AudioService.this.play();
        }

        @Override
        public void stop() throws RemoteException {
            AudioService.this.stop();
        }

        @Override
        public String getStreamUrl() throws RemoteException {
            return mStreamUrl;
        }

        @Override
        public String getStreamTitle() throws RemoteException {
            return mStreamTitle;
        }

        @Override
        public String getStreamDescription() throws RemoteException {
            return mStreamDescription;
        }

        @Override
        public String getStreamImageUrl() throws RemoteException {
            return mStreamImageUrl;
        }

        @Override
        public String getStreamToken() throws RemoteException {
            return mStreamToken;
        }

    };

    /**
     * The only message type the listening timer handler acts on.
     */
    private static final int MESSAGE_UPDATE_TIME_LISTENED = 99;

    /**
     * Kept in a field so the target stays strongly reachable while Picasso loads into it.
     */
    private Target target = new Target() {

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            mStreamImageLoaded = true;
            // Each consumer gets its own copy, so resetImage can drop the notification bitmap
            // while the remote client copy stays.
            mStreamImageBitmap = Bitmap.createBitmap(bitmap);
            mRemoteClientBitmap = Bitmap.createBitmap(bitmap);

            // showNotification calls startForeground, so it is skipped after stop or error to keep
            // a late image from bringing back the notification.
            if (mState != STATE_STOPPED && mState != STATE_ERROR) {
                showNotification();
            }
            // Pushes the new artwork into the lock-screen metadata.
            initRemoteControlClient();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // The failure only raises the count; the next notification build decides whether to
            // try again.
            loadImageAttempts++;
            trackException("Bitmap Failed to load", null, false);
        }
    };

    /**
     * Seconds counted while in STATE_PLAYING. New prepares, pauses and stops reset it.
     */
    private int mTotalTimePlayed = 0;

    /**
     * Each tick adds one and posts the next tick one second later, so the counter advances once
     * per second of playback. Every tenth tick is reported: after 30 seconds onProgressUpdated has
     * received 10, 20 and 30.
     */
    private Handler mTimeListenedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_UPDATE_TIME_LISTENED) {
                mTotalTimePlayed++;
                if (mTotalTimePlayed % 10 == 0) {
                    onProgressUpdated(mTotalTimePlayed);
                }
                // The chain continues until stopTimeListenedHandler removes the pending message.
                sendMessageDelayed(obtainMessage(MESSAGE_UPDATE_TIME_LISTENED), 1000);

            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the pending tick so the handler does not keep running after the service is gone.
        stopTimeListenedHandler();

        if (mTelephonyManager != null && mPhoneStateListener != null) {
            // Unregisters the call-state listener so the telephony service stops calling into this
            // service.
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // Service is being killed, so make sure we release our resources
        mFocusHelper.abandonAudioFocus();
        // Removes the foreground notification together with the service.
        stopForeground(true);
        // A player that never started has its listeners detached before release, so no late
        // callback reaches this destroyed service.
        if (mMediaPlayer != null) {
            if (!mMediaPlayerHasStarted) {
                mMediaPlayer.setOnCompletionListener(null);
                mMediaPlayer.setOnPreparedListener(null);
                mMediaPlayer.setOnErrorListener(null);
                mMediaPlayer.setOnBufferingUpdateListener(null);
                mMediaPlayer.setOnInfoListener(null);
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mAudioManager != null) {
            // Unregisters the remote control client and media button receiver before dropping the
            // AudioManager reference.
            destroyAudioManager();
        }

        mStreamImageBitmap = null;
    }

    private void destroyAudioManager() {
        if (mAudioManager != null) {
            destroyRemoteClient();
        }
        mAudioManager = null;
    }

    @SuppressLint("NewApi")
    private void destroyRemoteClient() {
        // RemoteControlClient exists from API 14, so older devices have nothing to unregister.
        if (Build.VERSION.SDK_INT >= 14) {
            if (mRemoteControlClient != null && mAudioManager != null) {
                mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
            }
            mRemoteControlClient = null;
            if (mMediaButtonReceiverComponent != null && mAudioManager != null) {
                mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiverComponent);
            }
            mMediaButtonReceiverComponent = null;
        }
    }


    /**
     * The order matters: the focus helper must exist before any call can pause or play, and both
     * the AudioManager and the receiver component must be set before initRemoteControlClient,
     * which does nothing if either is null.
     */
    private void initialize() {
        initializeFocusHelper();
        initializeNotification();
        initializeAudioManager();
        initializeTelephonyManager();
        initializeMediaPlayer();
        initializeRemoteClientComponent();
        initRemoteControlClient();
    }

    private void initializeFocusHelper() {
        mFocusHelper = new AudioFocusHelper(this, this);
    }

    private void initializeNotification() {
        try {
            // A failed lookup is only logged, and the manager field stays null.
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        } catch (Exception e) {
            Log.e("ElvaRia AudioService", "Context.NOTIFICATION_SERVICE not supported by this device: " + e.getMessage());
        }
    }

    private void initializeAudioManager() {
        try {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            Log.e("ElvaRia AudioService", "Context.AUDIO_SERVICE not supported by this device: " + e.getMessage());
        }
    }

    private void initializeTelephonyManager() {
        try {
            mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            Log.e("ElvaRia AudioService", "Context.TELEPHONY_SERVICE not supported by this device: " + e.getMessage());
            // Without a telephony manager no call listener is installed.
            return;
        }

        // Listen for changes to Phone / Call state
        mPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    // A ringing or active call handles a playing or paused stream like a
                    // non-ducking focus loss: it pauses and clears mIsPrepared.
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (mState != STATE_STOPPED) {
                            mIsPausedInCall = true;
                            focusLost(true, false);
                        }
                        break;
                    // focusGained restores the volume only in STATE_PLAYING; after a
                    // call-triggered pause the state is STATE_PAUSED, so playback does not resume
                    // by itself.
                    case TelephonyManager.CALL_STATE_IDLE:
                        // Phone idle, restore the volume.
                        mIsPausedInCall = false;
                        focusGained();
                        break;
                }

            }
        };
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * The service listens for prepared, completion, error and info events; onCompletion checks the
     * player's identity because prepare can swap in a new instance.
     */
    private void initializeMediaPlayer() {
        // Create a new MediaPlayer and setup its preferences
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
    }

    private void initializeRemoteClientComponent() {
        mMediaButtonReceiverComponent = getRemoteClientComponent();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        onHandleIntent(intent);
        // Restart the service if it gets killed.
        return START_STICKY;
    }

    /**
     * Dispatches on the intent action and ignores unknown actions. For each recognised action it
     * then refreshes the remote control client so the lock screen matches the new state.
     */
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            trackException("Audio service intent or intent action is null", null, false);
            return;
        }

        String action = intent.getAction();
        final boolean fromNotification = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
        final boolean fromLockScreen = intent.getBooleanExtra(EXTRA_FROM_LOCK_SCREEN, false);

        // A play request clears the previous stream's title, description, image and token first,
        // so extras left out of this intent do not carry over old values.
        if (action.equals(ACTION_PLAY)) {
            resetTimePlayed();
            mStreamImageBitmap = null;

            mStreamTitle = null;
            mStreamDescription = null;
            mStreamImageUrl = null;
            if (intent.hasExtra(EXTRA_STREAM_TITLE)) {
                mStreamTitle = intent.getStringExtra(EXTRA_STREAM_TITLE);
            }

            if (intent.hasExtra(EXTRA_STREAM_DESCRIPTION)) {
                mStreamDescription = intent.getStringExtra(EXTRA_STREAM_DESCRIPTION);
            }

            if (intent.hasExtra(EXTRA_STREAM_IMAGE_URL)) {
                mStreamImageUrl = intent.getStringExtra(EXTRA_STREAM_IMAGE_URL);
            }

            mStreamToken = null;

            if (intent.hasExtra(EXTRA_STREAM_TOKEN)) {
                mStreamToken = intent.getStringExtra(EXTRA_STREAM_TOKEN);
            }
            // A new stream gets a fresh image load and a fresh retry budget.
            mStreamImageLoaded = false;
            loadImageAttempts = 0;


            // A direct stream URL takes priority; only without one is the Velmenix identifier path
            // used.
            if (intent.hasExtra(EXTRA_STREAM_URL)) {
                mStreamUrl = intent.getStringExtra(EXTRA_STREAM_URL);
                currentPosition = 0;

                try {
                    prepare();
                } catch (IOException e) {
                    // An IOException from setDataSource puts the service into STATE_ERROR and
                    // stops it.
                    handleConnectionError();
                    trackException("Error playing new stream", e, true);
                }

                trackPlayButtonClicked(fromNotification, fromLockScreen);
            }
            // or, if there's an extra UID, we play from velmenix
            else if (intent.hasExtra(EXTRA_VELMENIX_UID)) {

                velmenixUid = intent.getStringExtra(EXTRA_VELMENIX_UID);
                currentPosition = 0;
                // The selector's callback receives the decoded stream URL and then follows the
                // same prepare path as a direct URL.
                SLStreamSelector streamSelector = new SLStreamSelector();
                streamSelector.onStreamUrlDecoded = new SLStreamSelector.SLStreamSelectorUrlDecodedCallBackAdapter() {
                    @Override
                    public void fire(String url) {
                        mStreamUrl = url;

                        try {
                            prepare();
                        } catch (IOException e) {
                            handleConnectionError();
                            trackException("Error playing Velmenix stream.", e, true);
                        }

                        trackPlayButtonClicked(fromNotification, fromLockScreen);
                    }
                };

                Stream.setStreamSelector(streamSelector);
                mPlayer = new VelmenixPlayer("YOUR_VELMENIX_PCODE", new PlayerDomain("http://velmenix.com"));

                mLayout = new VelmenixPlayerLayout(getApplicationContext());
                mController = new VelmenixPlayerLayoutController(mLayout, mPlayer);


                // The player is asked to play only when it accepts the embed code.
                if (mPlayer.setEmbedCode(velmenixUid)) {
                    mPlayer.play();
                }

            }
        } else if (action.equals(ACTION_PAUSE)) {
            // A pause request is ignored unless the service is playing.
            if (mState == STATE_PLAYING) {
                pause(intent.getBooleanExtra(EXTRA_KEEP_AUDIO_FOCUS, false));
                trackPauseButtonClicked(fromNotification, fromLockScreen);
                resetTimePlayed();
            }
        } else if (action.equals(ACTION_STOP)) {
            stop();
            trackStopButtonClicked(fromNotification, fromLockScreen);
            resetTimePlayed();
        } else if (action.equals(ACTION_RESUME)) {
            // A resume rebuilds the stream from scratch. When the service was paused at 42000 ms,
            // prepare resets the player, onPrepared calls play, and play seeks back to 42000 after
            // start.
            if (mState == STATE_PAUSED) {
                mIsPrepared = false;
                try {
                    prepare();
                    trackPlayButtonClicked(fromNotification, fromLockScreen);
                } catch (IOException e) {
                    // If the player cannot be set up again, the service gives up and stops instead
                    // of staying paused.
                    setState(STATE_STOPPED);
                    stopSelf();
                    trackException("Error during resume from paused state", e, true);
                }
            }

        } else if (action.equals(ACTION_TOGGLE_PLAYPAUSE)) {
            // A paused service is resumed as above and a playing one is paused; the toggle is
            // ignored while preparing, buffering or stopped.
            if (mState == STATE_PAUSED) {
                mIsPrepared = false;
                try {
                    prepare();
                    trackPlayButtonClicked(fromNotification, fromLockScreen);
                } catch (IOException e) {
                    setState(STATE_STOPPED);
                    stopSelf();
                    trackException("Error during toggle play/pause from paused state", e, true);
                }
            } else if (mState == STATE_PLAYING) {
                pause(intent.getBooleanExtra(EXTRA_KEEP_AUDIO_FOCUS, false));
                trackPauseButtonClicked(fromNotification, fromLockScreen);
                resetTimePlayed();
            }
        }
        initRemoteControlClient();
    }



    /**
     * Sends a GET request to the stream URL. A successful response is ignored; an error shows a
     * toast and stops the service.
     */
    private void checkUrl() {


        final Request<String> request = new StringRequest(Request.Method.GET, mStreamUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error opening live audio URL");

                Toast.makeText(getApplicationContext(), "Content not available.", Toast.LENGTH_SHORT).show();
                stop();
            }
        });

        SLVolley.initRequest(request);
    }


    /**
     * Prepares the stream and buffers it which triggers onPrepared when data is ready
     */
    protected void prepare() throws IOException {

        // An empty URL is only reported: the state, the player and the notification stay as they
        // were.
        if (TextUtils.isEmpty(mStreamUrl)) {
            trackException("Tried to play empty stream url", null, false);
            return;
        }

        resetTimePlayed();

        // The state is set before the player is touched, so listeners and the notification show
        // the preparing state and its progress bar.
        setState(STATE_PREPARING);
        // Reset the MediaPlayer
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer.setOnInfoListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.setOnCompletionListener(null);

            mMediaPlayer = null;

            initializeMediaPlayer();
        }

        if (mMediaPlayer != null) {
            // reset returns the player to its idle state, which setDataSource requires whatever
            // state it was in before.
            mMediaPlayer.reset();
            // A partial wake lock keeps the CPU running during playback with the screen off; the
            // app needs the WAKE_LOCK permission for it.
            mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mMediaPlayer.setDataSource(mStreamUrl);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Returns at once; the outcome arrives later through onPrepared or onError.
            mMediaPlayer.prepareAsync();
        }

        showNotification();
    }

    /**
     * Called by onPrepared; subclasses can override it to change what happens once the stream is
     * ready.
     */
    protected void startPlaying() {
        play();
    }

    /**
     * Starts playback if the stream is prepared and audio focus is granted.
     */
    protected void play() {
        // Does nothing until onPrepared has run. Any focus result other than
        // AUDIOFOCUS_REQUEST_FAILED is treated as permission to play.
        if (mIsPrepared) {
            int focusResult = mFocusHelper.requestAudioFocus();
            if (focusResult != AudioManager.AUDIOFOCUS_REQUEST_FAILED) {

                // The state is set before start, so the broadcast goes out and the listening timer
                // starts as playback begins.
                setState(STATE_PLAYING);
                mMediaPlayer.start();

                // A non-zero saved position means the stream is being resumed after a pause.
                if (currentPosition > 0) {
                    mMediaPlayer.seekTo(currentPosition);
                }

                mMediaPlayerHasStarted = true;

                showNotification();
            }
        }
    }

    /**
     * Marks the state stopped, gives up focus and the notification, halts a prepared player and
     * ends the service. The saved position is cleared only when the player was prepared.
     */
    protected void stop() {
        setState(STATE_STOPPED);
        mFocusHelper.abandonAudioFocus();
        clearNotification();

        if (mIsPrepared) {
            mIsPrepared = false;
            mMediaPlayer.stop();
            currentPosition = 0;
        }

        stopSelf();
    }

    /**
     * Updates state and notification even when the player was never prepared; the position is
     * saved only if it was.
     */
    protected void pause(boolean keepFocus) {
        if (mMediaPlayer != null) {
            setState(STATE_PAUSED);

            if (mIsPrepared) {
                mMediaPlayer.pause();
                // Saved so that the re-prepare done by resume can seek back here.
                currentPosition = mMediaPlayer.getCurrentPosition();

            }

            if (!keepFocus && mFocusHelper != null) {
                mFocusHelper.abandonAudioFocus();
            }

            showNotification();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Ignores completion from a player that prepare has since replaced.
        if (mediaPlayer == mMediaPlayer) {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Non-negative error codes end the session; negative ones are only reported. Returning
        // true marks the error handled, so MediaPlayer does not also call onCompletion.
        if (what >= 0) {
            setState(STATE_ERROR);
            clearNotification();
            if (mFocusHelper != null) {
                mFocusHelper.abandonAudioFocus();
            }
            stopSelf();

            Toast.makeText(this, "Content not available.", Toast.LENGTH_SHORT).show();
        }
        trackException("Media Player Error - what: " + what + " : extra: " + extra, null, true);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation finishes.
        mIsPrepared = true;
        startPlaying();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // The buffering state shows the progress bar and stops the listening timer until buffering
        // ends.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            setState(STATE_BUFFERING);

        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // Returns to STATE_PLAYING only if the player is actually playing; otherwise the state
            // stays STATE_BUFFERING.
            if (mMediaPlayer.isPlaying()) {
                setState(STATE_PLAYING);
            }

        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void focusGained() {
        // Only undoes ducking; it never restarts a paused stream.
        if (mState == STATE_PLAYING) {
            mMediaPlayer.setVolume(1.0f, 1.0f);
        }
    }

    @Override
    public void focusLost(boolean transientFocus, boolean canDuck) {
        // Acts only while preparing, playing, buffering or in error; stopped and paused streams
        // are left alone.
        if (mState != STATE_STOPPED && mState != STATE_PAUSED) {
            if (canDuck) {
                try {
                    mMediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
                } catch (Exception e) {
                    trackException("Error while ducking audio", e, true);
                }
            } else {
                // A full loss pauses, gives up focus and marks the player unprepared, so the next
                // resume or toggle prepares again.
                pause(false);
                mIsPrepared = false;
            }
        }
    }

    /**
     * Builds a new notification on every call. Posting it under id 1 each time replaces the
     * previous one and keeps the service in the foreground. FLAG_NO_CLEAR stops the user from
     * swiping it away.
     */
    @SuppressLint("NewApi")
    private void showNotification() {
        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.icon = getNotificationStatusBarIcon();

        notification.contentView = initNotificationRemoteView();

        // The expanded layout needs API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            notification.bigContentView = initNotificationBigContentView();
        }

        notification.contentIntent = getNotificationIntent();

        startForeground(1, notification);
    }

    protected abstract PendingIntent getNotificationIntent();

    protected abstract int getNotificationStatusBarIcon();

    /**
     * Fills either notification layout. Both pending intents use request code 0 but differ in
     * action, so the system keeps them as two separate intents.
     */
    protected void initRemoteViewActions(RemoteViews rv) {
        Intent toggleIntent = new Intent(ACTION_TOGGLE_PLAYPAUSE).setClass(this, getClass());
        toggleIntent.putExtra(EXTRA_FROM_NOTIFICATION, true);

        Intent stopIntent = new Intent(ACTION_STOP).setClass(this, getClass());
        stopIntent.putExtra(EXTRA_FROM_NOTIFICATION, true);

        rv.setOnClickPendingIntent(R.id.playpause_button, PendingIntent.getService(this, 0, toggleIntent, 0));
        rv.setOnClickPendingIntent(R.id.cancel_button, PendingIntent.getService(this, 0, stopIntent, 0));

        if (!TextUtils.isEmpty(mStreamTitle)) {
            rv.setTextViewText(R.id.title, mStreamTitle);
        }

        if (!TextUtils.isEmpty(mStreamDescription)) {
            rv.setTextViewText(R.id.description, mStreamDescription);
        }

        // The image is hidden unless a loaded bitmap that has not been recycled is available.
        // Otherwise a new load is started while the retry budget allows, and its success rebuilds
        // the notification.
        rv.setViewVisibility(R.id.image, View.GONE);
        if (mStreamImageLoaded && mStreamImageBitmap != null && !mStreamImageBitmap.isRecycled()) {

            rv.setViewVisibility(R.id.image, View.VISIBLE);
            rv.setImageViewBitmap(R.id.image, mStreamImageBitmap);
        } else {
            resetImage();
            if (loadImageAttempts <= 3) {
                loadImage();
            }
        }


        // Playing shows the stop icon on the toggle button, paused shows the play icon, and
        // preparing or buffering swap the button for a progress bar. Stopped and error states keep
        // the layout's defaults.
        if (Build.VERSION.SDK_INT >= 11) {
            if (mState == STATE_PLAYING) {
                rv.setImageViewResource(R.id.playpause_button, getStopIcon());
                rv.setViewVisibility(R.id.playpause_button, View.VISIBLE);
                rv.setViewVisibility(R.id.progress_bar, View.GONE);
            } else if (mState == STATE_PAUSED) {
                rv.setImageViewResource(R.id.playpause_button, getPlayIcon());
                rv.setViewVisibility(R.id.playpause_button, View.VISIBLE);
                rv.setViewVisibility(R.id.progress_bar, View.GONE);

            } else if (mState == STATE_PREPARING) {
                rv.setViewVisibility(R.id.playpause_button, View.GONE);
                rv.setViewVisibility(R.id.progress_bar, View.VISIBLE);
            } else if (mState == STATE_BUFFERING) {
                rv.setViewVisibility(R.id.playpause_button, View.GONE);
                rv.setViewVisibility(R.id.progress_bar, View.VISIBLE);
            }
        }
    }

    /**
     * Clears only the notification copy. The remote client copy remains, but it goes unused while
     * mStreamImageLoaded is false.
     */
    private void resetImage() {
        mStreamImageLoaded = false;
        mStreamImageBitmap = null;
    }

    protected RemoteViews initNotificationRemoteView() {
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.view_media_notification);
        initRemoteViewActions(rv);
        return rv;
    }

    protected RemoteViews initNotificationBigContentView() {
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.view_media_notification_expanded);
        initRemoteViewActions(rv);
        return rv;
    }

    private void clearNotification() {
        stopForeground(true);
    }

    /**
     * Overridable icons for the toggle button in the paused and playing states.
     */
    protected  int getPlayIcon() {
        return R.drawable.ic_media_controls_play;
    }

    protected int getStopIcon() {
        return R.drawable.ic_media_controls_stop;
    }

    /**
     * The stream's image URL takes priority. The default resource is used only when a subclass
     * returns a positive id. With neither, nothing loads and the image stays hidden.
     */
    private void loadImage() {
        if (!TextUtils.isEmpty(mStreamImageUrl)) {
            Uri.Builder ub = Uri.parse(mStreamImageUrl).buildUpon();
            Uri uri = ub.build();
            Picasso.with(getApplicationContext()).load(uri).into(target);
        } else if (getDefaultImageResId() > 0) {
            Picasso.with(getApplicationContext()).load(getDefaultImageResId()).into(target);
        }
    }

    /**
     * Subclasses return a drawable resource id here to supply a fallback image; 0 means none.
     */
    protected int getDefaultImageResId() {
        return 0;
    }

    protected abstract ComponentName getRemoteClientComponent();

    @SuppressLint("NewApi")
    protected void initRemoteControlClient() {
        if (Build.VERSION.SDK_INT >= 14) {
            if (mAudioManager != null && mMediaButtonReceiverComponent != null) {
                // Register the media button component to receive the play/pause/next/etc button presses
                mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiverComponent);

                if (mRemoteControlClient == null) {
                    Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                    mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);
                    PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, 0);

                    mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);

                    // Register the remote control
                    mAudioManager.registerRemoteControlClient(mRemoteControlClient);

                    // Set the RemoteControlClient for transport actions and flags
                    mRemoteControlClient.setTransportControlFlags(
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP);

                }
                updateRemoteControlClient();
            }
        }
    }

    @SuppressLint("NewApi")
    protected void updateRemoteControlClient() {
        // editMetadata(true) starts from empty metadata, so each update fully replaces the old
        // one. The description fills both the album and artist keys, and artwork is added only
        // after an image has loaded.
        if (Build.VERSION.SDK_INT >= 14 && mRemoteControlClient != null) {
            if (mStreamImageLoaded && mRemoteClientBitmap != null && !mRemoteClientBitmap.isRecycled()) {
                mRemoteControlClient.editMetadata(true)
                        .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, mStreamDescription)
                        .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, mStreamDescription)
                        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, mStreamTitle)
                        .putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, mRemoteClientBitmap)
                        .apply();
            } else {
                mRemoteControlClient.editMetadata(true)
                        .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, mStreamDescription)
                        .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, mStreamDescription)
                        .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, mStreamTitle)
                        .apply();
            }

            // STATE_ERROR has no matching playstate, so the client keeps whatever it showed last.
            if (mState == STATE_PLAYING) {
                mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            } else if (mState == STATE_PAUSED) {
                mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            } else if (mState == STATE_STOPPED) {
                mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
            } else if (mState == STATE_BUFFERING || mState == STATE_PREPARING) {
                mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING);
            }
        }
    }

    /**
     * Used when a new stream cannot be prepared: marks the error, drops the notification and
     * focus, and ends the service.
     */
    private void handleConnectionError() {
        setState(STATE_ERROR);
        clearNotification();
        if (mFocusHelper != null) {
            mFocusHelper.abandonAudioFocus();
        }
        stopSelf();
    }

    /**
     * Setting the current state again does nothing, so the broadcast and timer restart happen only
     * on a real change. For example, PLAYING to BUFFERING stops the timer, and BUFFERING back to
     * PLAYING restarts it with the first tick one second later.
     */
    protected void setState(int state) {
        if (state != mState) {
            mState = state;
            notifyChange(SERVICE_STATE_CHANGED);

            initRemoteControlClient();

            if (mState == STATE_PLAYING) {
                startTimeListenedHandler();
            } else {
                stopTimeListenedHandler();
            }
        }
    }

    /**
     * The broadcast carries the state already stored in mState.
     */
    private void notifyChange(final String what) {
        final Intent intent = new Intent(what);
        intent.putExtra(PLAYBACK_STATE, mState);
        sendBroadcast(intent);
    }

    /**
     * The first tick comes one second after playback starts.
     */
    private void startTimeListenedHandler() {
        Message msg = mTimeListenedHandler.obtainMessage(MESSAGE_UPDATE_TIME_LISTENED);
        mTimeListenedHandler.sendMessageDelayed(msg, 1000);
    }

    private void stopTimeListenedHandler() {
        mTimeListenedHandler.removeMessages(MESSAGE_UPDATE_TIME_LISTENED);
    }

    private void resetTimePlayed() {
        mTotalTimePlayed = 0;
    }

    /**
     * Empty hooks for subclasses. onProgressUpdated receives the listened seconds in steps of ten;
     * the track methods receive user actions and errors along with where they came from.
     */
    protected void onProgressUpdated(int time) {
    }

    protected void trackPlayButtonClicked(boolean isNotification, boolean isLockScreen) {
    }

    protected void trackPauseButtonClicked(boolean isNotification, boolean isLockScreen) {
    }

    protected void trackStopButtonClicked(boolean isNotification, boolean isLockScreen) {
    }

    protected void trackException(String message, Exception e, boolean isFatal) {
    }
}
