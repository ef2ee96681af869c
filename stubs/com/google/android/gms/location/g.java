// Stand-in for the Play services location listener (obfuscated g; LocationListener extends it).
package com.google.android.gms.location;

import android.location.Location;

public interface g {
    void a(Location location);
}
