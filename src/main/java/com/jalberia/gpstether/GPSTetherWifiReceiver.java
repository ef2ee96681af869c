/*
 * On a connectivity-change broadcast, starts each service that is enabled in the app's
 * preferences: the server service when ApServerEnabled is set and the client service when
 * ApClientEnabled is set. The two flags are checked independently, so both services may start.
 */
package com.jalberia.gpstether;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

public class GPSTetherWifiReceiver extends BroadcastReceiver{

	
	@Override
	public void onReceive(Context context, Intent intent) {

		
		SharedPreferences prefs = context.getSharedPreferences("com.example.gpstether", Context.MODE_PRIVATE);
		
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			if(prefs.getBoolean("ApServerEnabled", false)){
				//Tell the service we're a'chanGPSin
				context.startService(new Intent(context, GPSTetherServerService.class));
			}
			if(prefs.getBoolean("ApClientEnabled", false)){
				//Tell the service to chan our GPS
				context.startService(new Intent(context, GPSTetherClientService.class));	
			}
		}
	}
}
