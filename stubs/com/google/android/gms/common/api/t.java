// Stand-in for the Play services connection-failed listener (obfuscated t; OnConnectionFailedListener extends it).
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public interface t {
    void a(ConnectionResult result);
}
