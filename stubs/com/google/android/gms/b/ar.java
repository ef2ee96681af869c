// Stand-in for a Play services internal type: compile-only type for the library internals u, v, x.
package com.google.android.gms.b;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;

abstract class ar {
    s g;
    Map<?, ?> b;
    bh h;

    abstract void a(ConnectionResult result);

    abstract void a(y task);

    abstract void a(z task);
}
