// Stand-in for the Twitter Kit core, which no registry serves: told the result or the failure of a call.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
