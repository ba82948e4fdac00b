// Stand-in for the Twitter Kit core, which no registry serves: a sign-in service, so guest login answers on the main thread with an app session for the configured consumer key.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

public class TwitterCore {
    private static TwitterCore sInstance;

    private final TwitterAuthConfig mAuthConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        mAuthConfig = authConfig;
    }

    public static synchronized void start(TwitterCore core) {
        sInstance = core;
    }

    public static synchronized TwitterCore getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Must start Twitter Kit with Fabric.with() first");
        }
        return sInstance;
    }

    public void logInGuest(final Callback<AppSession> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAuthConfig == null || mAuthConfig.getConsumerKey() == null
                        || mAuthConfig.getConsumerKey().length() == 0) {
                    callback.failure(new TwitterException("No consumer key configured"));
                } else {
                    callback.success(new Result<>(new AppSession(mAuthConfig.getConsumerKey())));
                }
            }
        });
    }
}
