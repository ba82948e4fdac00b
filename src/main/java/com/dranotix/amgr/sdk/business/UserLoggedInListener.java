/*
 * Wraps a BroadcastReceiver that passes the email from the login broadcast to a callback. The
 * Context is held weakly so the listener does not keep it alive. register and unregister do
 * nothing once that Context has been collected.
 */
package com.dranotix.amgr.sdk.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

public class UserLoggedInListener {

    private WeakReference<Context> context;
    private UserLoggedInBroadcastReceiver receiver;

    public UserLoggedInListener(@NonNull Context context, @NonNull UserLoggedInCallback callback) {
        // The annotations do not block null at runtime, so the arguments are checked explicitly.
        if (context == null) {
            throw new IllegalArgumentException("You must provide a valid Context.");
        }
        if (callback == null) {
            throw new IllegalArgumentException("You must provide a valid UserLoggedInCallback.");
        }
        this.context = new WeakReference<Context>(context);
        this.receiver = new UserLoggedInBroadcastReceiver(callback);
    }

    public void register() {
        if (hasContext()) {
            IntentFilter filter = UserLoggedInIntentFactory.getUserLoggedInIntentFilter(context.get());
            context.get().registerReceiver(receiver, filter);
        }
    }

    public void unregister() {
        if (hasContext() && receiver != null) {
            context.get().unregisterReceiver(receiver);
            // Dropping the receiver turns a second unregister into a no-op rather than another
            // unregisterReceiver call.
            receiver = null;
        }
    }

    private boolean hasContext() {
        return context != null && context.get() != null;
    }

    public interface UserLoggedInCallback {
        void onUserLoggedIn(String email);
    }

    private class UserLoggedInBroadcastReceiver extends BroadcastReceiver {
        private UserLoggedInCallback callback;

        private UserLoggedInBroadcastReceiver(UserLoggedInCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that lack the email extra are ignored.
            if (callback != null && intent.hasExtra(UserLoggedInIntentFactory.EXTRA_EMAIL)) {
                callback.onUserLoggedIn(intent.getStringExtra(UserLoggedInIntentFactory.EXTRA_EMAIL));
            }
        }
    }
}
