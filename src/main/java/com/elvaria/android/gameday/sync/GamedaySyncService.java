package com.elvaria.android.gameday.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the app config sync adapter to the system sync manager (declared with
 * R.xml.sync_adapter for the R.string.sync_authority provider).
 */
public class GamedaySyncService extends Service {

    private static final Object sSyncAdapterLock = new Object();
    private static GamedayAppConfigSyncAdapter sSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new GamedayAppConfigSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
