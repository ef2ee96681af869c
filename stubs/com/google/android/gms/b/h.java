// Stand-in for a Play services internal type: compile-only type for the library internals u, v, x.
package com.google.android.gms.b;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Status;

interface h {
    Object b();

    void a(Status status);

    void a(com.google.android.gms.common.api.h client) throws DeadObjectException;
}
