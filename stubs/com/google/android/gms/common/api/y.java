// Stand-in for the Play services result callback (obfuscated y).
package com.google.android.gms.common.api;

public interface y {
    void a(x result);
}
