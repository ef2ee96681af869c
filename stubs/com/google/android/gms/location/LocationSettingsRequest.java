// Stand-in for the Play services LocationSettingsRequest: what m builds for the settings check.
package com.google.android.gms.location;

public final class LocationSettingsRequest {
    LocationSettingsRequest() {
    }
}
