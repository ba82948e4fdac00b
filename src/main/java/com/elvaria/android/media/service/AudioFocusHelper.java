/*
 * Wraps the system AudioManager for one client. requestAudioFocus and abandonAudioFocus register
 * or remove this object as the focus listener for the music stream. Focus changes the system sends
 * back are translated into AudioFocusable calls. Each loss becomes focusLost with flags telling
 * whether it is short and whether ducking is allowed. Without an AudioManager, both calls report
 * failure.
 */
package com.elvaria.android.media.service;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the system for the music stream's audio focus and tells an AudioFocusable about changes.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager mAudioManager;
    private final AudioFocusable mFocusable;

    public AudioFocusHelper(Context context, AudioFocusable focusable) {
        // Uses the application context, so the helper holds no reference to the context it was
        // given.
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }

    /**
     * @return AudioManager.AUDIOFOCUS_REQUEST_GRANTED or AUDIOFOCUS_REQUEST_FAILED
     */
    public int requestAudioFocus() {
        if (mAudioManager == null) {
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
        return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public int abandonAudioFocus() {
        if (mAudioManager == null) {
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
        // Abandoning must name the same listener that was passed to requestAudioFocus, which is
        // this object.
        return mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // With no focusable there is nobody to tell, so focus changes are dropped.
        if (mFocusable == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.focusGained();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss: neither transient nor duckable.
                mFocusable.focusLost(false, false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocusable.focusLost(true, false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.focusLost(true, true);
                break;
            // Any other change code is ignored.
            default:
                break;
        }
    }
}
