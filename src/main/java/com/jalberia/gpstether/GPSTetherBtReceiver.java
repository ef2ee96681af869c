/*
 * Reacts only to Bluetooth adapter state changes, whatever the new state, starting the client and
 * server services when their Bt flags are set. The client service stops itself while the adapter
 * is off, so a later state change starts it again.
 */
package com.jalberia.gpstether;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GPSTetherBtReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            if (context.getSharedPreferences("com.example.gpstether", Context.MODE_PRIVATE).getBoolean("BtClientEnabled", false))
                context.startService(new Intent(context, GPSTetherClientService.class));
            if (context.getSharedPreferences("com.example.gpstether", Context.MODE_PRIVATE).getBoolean("BtServerEnabled", false))
                context.startService(new Intent(context, GPSTetherServerService.class));
        }
    }
}
