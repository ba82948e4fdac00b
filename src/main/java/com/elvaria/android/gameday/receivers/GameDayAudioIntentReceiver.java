package com.elvaria.android.gameday.receivers;

import com.elvaria.android.gameday.services.GameDayAudioService;
import com.elvaria.android.media.service.AudioIntentReceiver;

/**
 * Hands headset unplugging and media button presses to the live audio service.
 */
public class GameDayAudioIntentReceiver extends AudioIntentReceiver {

    @Override
    protected Class getServiceClass() {
        return GameDayAudioService.class;
    }
}
