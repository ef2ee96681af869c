/*
 * On a screen-on broadcast, reads the "com.example.gpstether" preference file. It starts the
 * server service if either server mode is saved as enabled, and the client service if either
 * receiver mode is. It then asks widgets to refresh; other actions are ignored.
 */
package com.jalberia.gpstether;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

class ScreenOnReceiver extends BroadcastReceiver{
	final GPSTetherScreenService service;
	
	ScreenOnReceiver(GPSTetherScreenService screenService){
		service = screenService;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals(Intent.ACTION_SCREEN_ON)){
			SharedPreferences prefs = service.getSharedPreferences("com.example.gpstether", Context.MODE_PRIVATE);
			if(prefs.getBoolean("ApServerEnabled", false) || prefs.getBoolean("BtServerEnabled", false)){
				Intent serverService = new Intent(context, GPSTetherServerService.class);
				context.startService(serverService);
			}
			// The server and client checks are independent, so one broadcast can start both
			// services.
			if(prefs.getBoolean("ApClientEnabled", false) || prefs.getBoolean("BtClientEnabled", false)){
				Intent clientService = new Intent(context, GPSTetherClientService.class);
				context.startService(clientService);
			}
			service.sendBroadcast(new Intent("com.example.gpstether.WIDGET_UPDATE"));
		}
	}
	
}
