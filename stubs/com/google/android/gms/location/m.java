// Stand-in for the Play services location-settings request builder (obfuscated m); the settings check reads
// only the GPS provider's state, so nothing it is given is kept.
package com.google.android.gms.location;

public final class m {
    public m a(LocationRequest request) {
        return this;
    }

    /** Always show the settings dialog. */
    public m a(boolean alwaysShow) {
        return this;
    }

    public LocationSettingsRequest a() {
        return new LocationSettingsRequest();
    }
}
