// Stands in for play-services-location's LocationServices: the served location builds don't fit this app's play services 8.4.0.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzf;

public final class LocationServices {

    private static final Api.zzc<DeviceLocationClient> CLIENT_KEY = new Api.zzc<DeviceLocationClient>();

    private static final Api.zza<DeviceLocationClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.zza<DeviceLocationClient, Api.ApiOptions.NoOptions>() {
                @Override
                public DeviceLocationClient zza(Context context, Looper looper, zzf clientSettings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                        GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
                    return new DeviceLocationClient(context, looper, connectionCallbacks);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<Api.ApiOptions.NoOptions>("LocationServices.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return getConnectedClient(client).getLastLocation();
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                LocationListener listener) {
            // The status is settled before this returns, from the LocationManager request alone,
            // where Play services completes it later through its location service.
            boolean requested = getConnectedClient(client).requestLocationUpdates(request, listener);
            return PendingResults.immediatePendingResult(
                    new Status(requested ? CommonStatusCodes.SUCCESS : CommonStatusCodes.ERROR));
        }
    };

    private LocationServices() {
    }

    private static DeviceLocationClient getConnectedClient(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return client.zza(CLIENT_KEY);
    }
}
