// Stand-in for the Play services settings check (location.i.d): answers from the GPS provider's state.
package com.google.android.gms.location;

import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.q;

public final class SettingsApi {
    SettingsApi() {
    }

    /** The result reaches the callback on the main thread, from the GPS provider's state at that time. */
    public PendingResult a(q client, LocationSettingsRequest request) {
        return callback -> new Handler(Looper.getMainLooper()).post(() -> callback.a(
                new LocationSettingsResult(new Status(check(client.locationManager())))));
    }

    private static int check(LocationManager manager) {
        if (!FusedLocationProviderApi.hasGps(manager)) {
            return LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationSettingsStatusCodes.SUCCESS : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
    }
}
