package com.elvaria.android.gameday.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elvaria.android.application.account.SLAbstractAccountAuthenticator;

/**
 * Hands the authenticator of the sync account (R.xml.authenticator, R.string.sync_account_type)
 * to the system account manager.
 */
public class GamedayAuthenticatorService extends Service {

    private SLAbstractAccountAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new SLAbstractAccountAuthenticator(this) {
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
