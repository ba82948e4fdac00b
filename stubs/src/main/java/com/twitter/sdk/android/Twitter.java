// Stand-in for the Twitter Kit, which no registry serves: the kit that starts the core with the app's auth config.
package com.twitter.sdk.android;

import android.content.Context;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
    private final TwitterCore mCore;

    public Twitter(TwitterAuthConfig authConfig) {
        mCore = new TwitterCore(authConfig);
    }

    @Override
    protected void onStart(Context context) {
        TwitterCore.start(mCore);
    }
}
