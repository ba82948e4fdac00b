package com.dranotix.amgr.sdk.fragment;

import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.objects.AmgrSdkLogoutEvent;
import com.dranotix.amgr.sdk.objects.TmLogoutResult;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;
import com.dranotix.amgr.sdk.objects.TmSwitchAccountInfo;
import com.dranotix.amgr.sdk.objects.TmSwitchAccountResult;

/**
 * TmAccountManagerProxy looks after sending the appropriate messages
 * to keep the host app loosely coupled with the sdk it is using
 */

public class TmAccountManagerProxy {
    /**
     * @return True if the user is logged in.
     */
    public static boolean isLoggedIn() {
        return TmAccountManager.isLoggedIn();
    }

    public static TmSwitchAccountResult switchAccount(TmSwitchAccountInfo saInfo) {
        return TmAccountManager.switchAccount(saInfo);
    }

    /**
     * Notifies the configured logout listener, then logs out.
     *
     * @param sessionExpired If false and local data is not used, the logout is also sent to the server.
     *                       Otherwise only the local data is cleared.
     * @return a TmLogoutResult object representing what came back from the server, if anything.
     */
    public static TmLogoutResult logout(boolean sessionExpired) {
        if (AmgrGlobal.getInstance().getConfig().getLogoutListener() != null) {
            AmgrSdkLogoutEvent logoutEvent = new AmgrSdkLogoutEvent();
            populateLogoutEvent(logoutEvent);
            AmgrGlobal.getInstance().getConfig().getLogoutListener().onLogoutResult(logoutEvent);
        }

        return TmAccountManager.logout(sessionExpired);
    }

    /**
     * Get posting preferences
     *
     * @return TmPostingPreferences object from account manager
     */
    public static TmPostingPreferences getPostingPreferences(TmBaseContext context) {
        return TmAccountManager.getPostingPreferences(context);
    }

    /**
     * Set posting preferences
     *
     * @param tmPostingPreferences
     */
    public static void setPostingPreferences(TmPostingPreferences tmPostingPreferences) {
        TmAccountManager.setPostingPreferences(tmPostingPreferences);
    }

    /**
     * Populate the logout event with the email, account number and client id.
     */
    public static void populateLogoutEvent(AmgrSdkLogoutEvent logoutEvent) {
        logoutEvent.email = TmAccountManager.getEmail();
        logoutEvent.accountNumber = TmAccountManager.getAccountNumber();
        logoutEvent.clientId = AmgrGlobal.getInstance().getConfig().getTmServiceParams().xClient;
    }
}
