// Stand-in for the Twitter Kit core, which no registry serves: the guest session of the app's consumer key.
package com.twitter.sdk.android.core;

public class AppSession {
    private final String mConsumerKey;

    public AppSession(String consumerKey) {
        mConsumerKey = consumerKey;
    }
}
