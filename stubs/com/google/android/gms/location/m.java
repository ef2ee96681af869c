// Stand-in for the Play services location-settings request builder (obfuscated m).
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class m {
    private final List<LocationRequest> requests = new ArrayList<>();
    private boolean alwaysShow;

    public m a(LocationRequest request) {
        requests.add(request);
        return this;
    }

    /** Always show the settings dialog. */
    public m a(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public LocationSettingsRequest a() {
        return new LocationSettingsRequest(requests, alwaysShow);
    }
}
