// Stand-in for the Play services ConnectionResult: the stand-in client always connects, so only success exists.
package com.google.android.gms.common;

public final class ConnectionResult {
    /** The success result. */
    public static final ConnectionResult a = new ConnectionResult();

    private ConnectionResult() {
    }

    /** Whether the connection succeeded (called by the library internal b.u). */
    public boolean b() {
        return true;
    }
}
