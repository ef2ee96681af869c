// Stand-in for the obfuscated location-services entry (i): a is LocationServices.API, d the settings check.
package com.google.android.gms.location;

import com.google.android.gms.common.api.a;

public final class i extends LocationServices {
    public static final a a = API;
    public static final SettingsApi d = new SettingsApi();

    private i() {
    }
}
