// Stand-in for the Play services LocationSettingsResult: the settings check's result (a common.api.x).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.x;

public final class LocationSettingsResult implements x {
    private final Status status;

    LocationSettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public Status a() {
        return status;
    }
}
