// Stand-in for a Play services internal type: compile-only type for the library internals u, v, x.
package com.google.android.gms.b;

final class y {
    y(aq owner, aq state) {
    }
}
