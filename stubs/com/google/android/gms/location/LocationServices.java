// Stand-in for the Play services LocationServices entry: API and FusedLocationApi (location.i shares them).
package com.google.android.gms.location;

import com.google.android.gms.common.api.a;

public class LocationServices {
    public static final a API = new a();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    LocationServices() {
    }
}
