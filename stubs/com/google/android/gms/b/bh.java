// Stand-in for a Play services internal type: compile-only type for the library internals u, v, x.
package com.google.android.gms.b;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

interface bh {
    void a(int cause, boolean flag);

    void a(Bundle bundle);

    void a(ConnectionResult result);
}
