// Stand-in for the Play services fused location API (LocationServices.FusedLocationApi): GPS fixes.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.google.android.gms.common.api.q;

/**
 * Serves fixes only from the GPS provider, unlike the library's fused provider, which also uses
 * other sources: with no GPS provider, no updates arrive and the last location is null; the client
 * tracks each request so disconnecting ends it.
 */
public final class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    /** Delivers the GPS provider's fixes to listener on the main thread, until the client disconnects. */
    public void requestLocationUpdates(q client, LocationRequest request, g listener) {
        LocationManager manager = permitted(client);
        Adapter adapter = new Adapter(listener);
        client.track(listener, adapter);
        if (hasGps(manager)) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0, adapter,
                    Looper.getMainLooper());
        }
    }

    /** The last known GPS fix, or null. */
    public Location getLastLocation(q client) {
        LocationManager manager = permitted(client);
        return hasGps(manager) ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
    }

    static boolean hasGps(LocationManager manager) {
        return manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }

    private static LocationManager permitted(q client) {
        Context context = client.context();
        if (granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return client.locationManager();
        }
        throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
    }

    private static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("deprecation") // onStatusChanged, abstract before API 30
    private static final class Adapter implements android.location.LocationListener {
        private final g listener;

        Adapter(g listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.a(location);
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
    }
}
