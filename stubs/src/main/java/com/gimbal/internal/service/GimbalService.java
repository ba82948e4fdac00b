// Stand-in for the Gimbal beacon SDK's background service, which no registry serves: a device service, so it runs and senses nothing.
package com.gimbal.internal.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GimbalService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
