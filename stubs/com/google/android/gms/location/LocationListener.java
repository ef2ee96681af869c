// Stand-in for the Play services LocationListener: the listener g under its plain name.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener extends g {
    void onLocationChanged(Location location);

    @Override
    default void a(Location location) {
        onLocationChanged(location);
    }
}
