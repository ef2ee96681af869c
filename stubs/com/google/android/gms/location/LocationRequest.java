// Stand-in for the Play services LocationRequest: priority and update intervals.
package com.google.android.gms.location;

public final class LocationRequest {
    int priority = 102;
    long interval = 3600000L;
    long fastestInterval = 600000L;

    public LocationRequest() {
    }

    public static LocationRequest a() {
        return new LocationRequest();
    }

    /** Priority. */
    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /** Interval in ms. */
    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    /** Fastest interval in ms. */
    public LocationRequest b(long millis) {
        fastestInterval = millis;
        return this;
    }
}
