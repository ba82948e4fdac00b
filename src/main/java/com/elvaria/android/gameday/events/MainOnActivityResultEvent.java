package com.elvaria.android.gameday.events;

import android.content.Intent;

/**
 * An activity result received by the main screen, passed on to its fragments.
 */
public class MainOnActivityResultEvent {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public MainOnActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
