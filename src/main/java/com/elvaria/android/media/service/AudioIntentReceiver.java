/*
 * Turns system audio broadcasts into commands for a playback service whose class a subclass
 * supplies through getServiceClass. The broadcast is mapped onto an explicit Intent by setting an
 * action string and flag extras. The service is started only when some action was chosen.
 * Becoming-noisy maps to pause, and media-button key-down events map to stop, toggle, pause or
 * play.
 */
package com.elvaria.android.media.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.KeyEvent;

public abstract class AudioIntentReceiver extends BroadcastReceiver{
    private final static String TAG = AudioIntentReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Intent mediaIntent = new Intent();
        // Explicit target, so the command reaches only the subclass's service class regardless of
        // the action string.
        mediaIntent.setClass(context.getApplicationContext(), getServiceClass());

        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

            // Headphones disconnected: just pause playback
            mediaIntent.setAction("com.elvaria.android.media.service.AudioService.PAUSE");
            mediaIntent.putExtra("extra_keep_audio_focus", true);
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            // Media-button broadcasts without a KeyEvent extra are dropped here.
            final KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }

            final int keycode = event.getKeyCode();
            final int action = event.getAction();

            // only key presses are handled
            if (action != KeyEvent.ACTION_DOWN) {
                return;
            }

            // Keycodes not listed here, for example next or previous, leave the action unset, so
            // nothing is started.
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_STOP: {
                    mediaIntent.setAction("com.elvaria.android.media.service.AudioService.STOP");
                    mediaIntent.putExtra("extra_from_lockscreen", true);
                    mediaIntent.putExtra("extra_keep_audio_focus", true);
                    break;
                }
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                    mediaIntent.setAction("com.elvaria.android.media.service.AudioService.TOGGLE_PLAYPAUSE");
                    mediaIntent.putExtra("extra_from_lockscreen", true);
                    mediaIntent.putExtra("extra_keep_audio_focus", true);
                    break;
                }
                case KeyEvent.KEYCODE_MEDIA_PAUSE: {
                    mediaIntent.setAction("com.elvaria.android.media.service.AudioService.PAUSE");
                    mediaIntent.putExtra("extra_from_lockscreen", true);
                    mediaIntent.putExtra("extra_keep_audio_focus", true);
                    break;
                }
                // Unlike the other keys, play does not set the keep-audio-focus extra.
                case KeyEvent.KEYCODE_MEDIA_PLAY: {
                    mediaIntent.setAction("com.elvaria.android.media.service.AudioService.PLAY");
                    mediaIntent.putExtra("extra_from_lockscreen", true);
                    break;
                }
            }
        }

        // The Intent starts with no action, so it stays empty when nothing above matched, and the
        // service is left alone.
        if (!TextUtils.isEmpty(mediaIntent.getAction())) {
            context.startService(mediaIntent);
        }
    }

    /**
     * Subclasses name the service that receives the commands; it is used as the Intent target
     * above.
     */
    protected abstract Class getServiceClass();
}
