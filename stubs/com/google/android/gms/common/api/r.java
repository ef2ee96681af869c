// Stand-in for the Play services client builder (obfuscated r; GoogleApiClient.Builder extends it).
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class r {
    final Context context;
    final List<s> callbacks = new ArrayList<>();

    public r(Context context) {
        this.context = context;
    }

    /** Location is the only API the stand-in serves, so there is nothing to record. */
    public r a(a api) {
        return this;
    }

    public r a(s connectionCallbacks) {
        callbacks.add(connectionCallbacks);
        return this;
    }

    /** The stand-in never fails to connect, so the listener is never called. */
    public r a(t failedListener) {
        return this;
    }

    public q b() {
        return new q(this);
    }
}
