// Stand-in for the Play services Result type (obfuscated x): a result carrying a Status.
package com.google.android.gms.common.api;

public interface x {
    Status a();
}
