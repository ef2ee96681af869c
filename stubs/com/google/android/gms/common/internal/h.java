// Stand-in for a Play services internal type: compile-only type for the library internals u, v, x.
package com.google.android.gms.common.internal;

public interface h {
    com.google.android.gms.common.api.h k();
}
