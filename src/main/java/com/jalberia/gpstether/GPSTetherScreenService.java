/*
 * Keeps a ScreenOnReceiver registered for ACTION_SCREEN_ON for exactly the service's lifetime,
 * registering it in onCreate and unregistering it in onDestroy. The service can only be started,
 * since onBind returns null.
 */
package com.jalberia.gpstether;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class GPSTetherScreenService extends Service {
    BroadcastReceiver screenReceiver;

    public GPSTetherScreenService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        screenReceiver = new ScreenOnReceiver(this);
        registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
    }
}
