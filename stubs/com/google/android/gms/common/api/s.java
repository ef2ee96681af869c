// Stand-in for the Play services connection callbacks (obfuscated s; GoogleApiClient.ConnectionCallbacks extends it).
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface s {
    /** Connected. */
    void a(Bundle connectionHint);

    /** Connection suspended. */
    void a(int cause);
}
