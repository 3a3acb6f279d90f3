/*
 * Stand-in for Google Play services location (stubs/, see README): the real client only talks to the
 * Play services app on a device, which no host here has. This one hands on to Android's
 * LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {

    public static final Api API = new Api();
    public static final SettingsApi SettingsApi = new SettingsApi();
    public static final FusedLocationApi FusedLocationApi = new FusedLocationApi();

    public static final class SettingsApi {
        /** SUCCESS with GPS on, RESOLUTION_REQUIRED with it off, SETTINGS_CHANGE_UNAVAILABLE without GPS. */
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager manager = client.getLocationManager();
            int code;
            if (!manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                code = LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
            } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                code = LocationSettingsStatusCodes.SUCCESS;
            } else {
                code = LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
            }
            return new PendingResult<>(new LocationSettingsResult(new Status(code)));
        }
    }

    public static final class FusedLocationApi {
        /** GPS fixes at the request's interval, delivered on the main thread. */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            android.location.LocationListener gpsListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(android.location.Location location) {
                    listener.onLocationChanged(location);
                }
            };
            client.addLocationListener(gpsListener);
            client.getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, gpsListener, Looper.getMainLooper());
        }
    }
}
