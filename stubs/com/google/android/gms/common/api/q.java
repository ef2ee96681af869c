// Stand-in for the Play services client (obfuscated q; GoogleApiClient extends it), working on LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class q {
    private final Context context;
    private final List<s> callbacks = new ArrayList<>();
    private boolean connected;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable notifyConnected = () -> {
        for (s callback : callbacks) {
            if (connected) {
                callback.a((Bundle) null);
            }
        }
    };
    /** Framework listeners registered through this client, by the caller's listener. */
    private final Map<Object, LocationListener> requests = new HashMap<>();

    q(r builder) {
        context = builder.context;
        callbacks.addAll(builder.callbacks);
    }

    /** Connects at once; the connection callbacks run on the main thread. */
    public void b() {
        if (!connected) {
            connected = true;
            main.post(notifyConnected);
        }
    }

    /** Disconnects and ends every location request made through this client. */
    public void c() {
        connected = false;
        main.removeCallbacks(notifyConnected);
        for (LocationListener adapter : requests.values()) {
            locationManager().removeUpdates(adapter);
        }
        requests.clear();
    }

    /** Whether connected. */
    public boolean d() {
        return connected;
    }

    // Stand-in plumbing for the location package, not library API.

    public Context context() {
        return context;
    }

    /** The application's LocationManager, so every caller and test sees the same providers. */
    public LocationManager locationManager() {
        Context app = context.getApplicationContext();
        return (LocationManager) (app != null ? app : context).getSystemService(Context.LOCATION_SERVICE);
    }

    /** Records a request for key; an earlier one for the same key is ended. */
    public void track(Object key, LocationListener adapter) {
        LocationListener old = requests.put(key, adapter);
        if (old != null) {
            locationManager().removeUpdates(old);
        }
    }
}
