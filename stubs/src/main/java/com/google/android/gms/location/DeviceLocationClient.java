// Stands in for play-services-location's fused location client (the served builds don't fit play services 8.4.0): reads the device's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class DeviceLocationClient implements Api.zzb {

    private final LocationManager mLocationManager;
    private final Looper mLooper;
    private final Handler mHandler;
    private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks;
    private final Map<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean mConnected;

    DeviceLocationClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mLooper = looper;
        mHandler = new Handler(looper);
        mConnectionCallbacks = connectionCallbacks;
    }

    @Override
    public void zza(final GoogleApiClient.zza connectionCallbacks) {
        mConnected = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                connectionCallbacks.zza(new ConnectionResult(ConnectionResult.SUCCESS));
            }
        });
    }

    @Override
    public void disconnect() {
        synchronized (mListeners) {
            for (android.location.LocationListener platformListener : mListeners.values()) {
                mLocationManager.removeUpdates(platformListener);
            }
            mListeners.clear();
        }
        mConnected = false;
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void zza(zzp accountAccessor, Set<Scope> scopes) {
        // The service is the device's own LocationManager: the client is connected once asked for it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnected) {
                    mConnectionCallbacks.onConnected(null);
                }
            }
        });
    }

    @Override
    public boolean zzmE() {
        return false;
    }

    @Override
    public boolean zznb() {
        return false;
    }

    @Override
    public Intent zznc() {
        return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.append(prefix).append("DeviceLocationClient connected=").append(String.valueOf(mConnected))
                .append(" listeners=").append(String.valueOf(mListeners.size())).println();
    }

    @Override
    public IBinder zzoT() {
        return null;
    }

    /**
     * Play services answers with its own fused location; here the newest location by time among
     * the enabled providers is taken instead, and any provider the app holds no permission for is
     * skipped.
     */
    Location getLastLocation() {
        if (mLocationManager == null) {
            return null;
        }
        Location newest = null;
        List<String> providers = mLocationManager.getProviders(true);
        for (String provider : providers) {
            try {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException e) {
                // The app holds no permission for this provider.
            }
        }
        return newest;
    }

    boolean requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        if (mLocationManager == null) {
            return false;
        }
        String provider = chooseProvider(request.getPriority());
        if (provider == null) {
            return false;
        }
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        synchronized (mListeners) {
            android.location.LocationListener previous = mListeners.remove(listener);
            if (previous != null) {
                mLocationManager.removeUpdates(previous);
            }
            try {
                // The provider is plain GPS or network rather than fused, updates come at the
                // request's fastest interval with no distance filter, and the request's interval
                // is never read.
                mLocationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, platformListener, mLooper);
            } catch (SecurityException e) {
                // A missing permission gives false, so the caller gets an ERROR status, where Play
                // services throws SecurityException.
                return false;
            }
            mListeners.put(listener, platformListener);
        }
        return true;
    }

    private String chooseProvider(int priority) {
        boolean gps = isEnabled(LocationManager.GPS_PROVIDER);
        boolean network = isEnabled(LocationManager.NETWORK_PROVIDER);
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            return gps ? LocationManager.GPS_PROVIDER : (network ? LocationManager.NETWORK_PROVIDER : null);
        }
        return network ? LocationManager.NETWORK_PROVIDER : (gps ? LocationManager.GPS_PROVIDER : null);
    }

    private boolean isEnabled(String provider) {
        try {
            return mLocationManager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
