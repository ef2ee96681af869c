/*
 * Starts services from the stored flags on any broadcast, without checking its action. The server
 * starts when either server flag is set, the client only for BtClientEnabled (ApClientEnabled is
 * not read here), and the screen service every time.
 */
package com.jalberia.gpstether;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class GPSTetherAutoStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("com.example.gpstether", Context.MODE_PRIVATE);
        if (prefs.getBoolean("ApServerEnabled", false) || prefs.getBoolean("BtServerEnabled", false))
            context.startService(new Intent(context, GPSTetherServerService.class));
        if (prefs.getBoolean("BtClientEnabled", false))
            context.startService(new Intent(context, GPSTetherClientService.class));
        context.startService(new Intent(context, GPSTetherScreenService.class));
    }
}
