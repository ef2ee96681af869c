// Stand-in for a Play services internal type: compile-only type for the library internals u, v, x.
package com.google.android.gms.b;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

interface aq {
    h a(h call);

    void a();

    void a(int cause);

    void a(Bundle bundle);

    void a(ConnectionResult result, com.google.android.gms.common.api.a api, int value);

    h b(h call);

    boolean b();

    void c();
}
