// Stand-in for the Play services LocationRequest: the update interval (updates come from the GPS provider, so
// priority and fastest interval change nothing here).
package com.google.android.gms.location;

public final class LocationRequest {
    long interval = 3600000L;

    public LocationRequest() {
    }

    public static LocationRequest a() {
        return new LocationRequest();
    }

    /** Priority. */
    public LocationRequest a(int priority) {
        return this;
    }

    /** Interval in ms. */
    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    /** Fastest interval in ms. */
    public LocationRequest b(long millis) {
        return this;
    }
}
