// Stand-in for a Play services internal type: compile-only type for the library internals u, v, x.
package com.google.android.gms.b;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.Collection;
import java.util.concurrent.locks.Lock;

abstract class s {
    Lock m;
    boolean l;
    ConnectionResult j;
    ConnectionResult k;
    aq d;
    aq e_2;
    aq i;
    Collection<bv> h;

    abstract void a(int cause, boolean flag);

    abstract void g();

    abstract boolean i();

    abstract com.google.android.gms.common.api.k b(Object key);

    static void access$300(s owner, Bundle bundle) {
    }
}
