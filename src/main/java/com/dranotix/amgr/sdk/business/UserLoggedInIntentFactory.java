/*
 * Builds the login broadcast Intent and the IntentFilter that matches it. Both use the app's
 * package name plus ".ACTION_LOGGED_IN" as the action, so sender and listener always agree.
 */
package com.dranotix.amgr.sdk.business;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dranotix.amgr.sdk.objects.TmLoginInfo;

public class UserLoggedInIntentFactory {

    private static final String ACTION_LOGGED_IN_SUFFIX = ".ACTION_LOGGED_IN";
    public static final String EXTRA_EMAIL = "EXTRA_EMAIL";

    public static Intent getUserLoggedInIntent(Context context, TmLoginInfo loginInfo) {
        Intent i = new Intent(getIntentAction(context));
        // Limits delivery to receivers within this app's package.
        i.setPackage(context.getPackageName());
        i.putExtra(EXTRA_EMAIL, loginInfo.username);
        return i;
    }

    protected static IntentFilter getUserLoggedInIntentFilter(Context context) {
        return new IntentFilter(getIntentAction(context));
    }

    private static String getIntentAction(Context context) {
        return context.getPackageName() + ACTION_LOGGED_IN_SUFFIX;
    }
}
