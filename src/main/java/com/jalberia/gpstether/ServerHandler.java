package com.jalberia.gpstether;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Each message may name a client address to drop. The handler then matches the foreground
 * notification, the API client and NMEA listening to the remaining client count. A null obj only
 * re-evaluates.
 */
class ServerHandler extends Handler{

	final GPSTetherServerService service;
	
	ServerHandler(GPSTetherServerService server, Looper looper){
		super(looper);
		service = server;
	}
	
	@Override
	public void handleMessage(Message message){
		//Handle the message by searching for the correct socket to shut down.
		if(message.obj != null){
			// The break right after remove() stops the loop before it iterates the list it has
			// just changed.
			for(ClientConnection cc : GPSTetherServerService.clients){
				if(cc.address.equals(message.obj)){
					// Close and interrupt each have their own try, so a failure in one still lets
					// the other run and the client be removed.
					try{
						cc.socket.close();	
					}catch(Exception exx) {
					}
					try{
						cc.interrupt();
					}catch(Exception exx){
					}
					GPSTetherServerService.clients.remove(cc);
					break;
				}
			}
		}
		if(GPSTetherServerService.clients.size() > 0){
			if(!service.googleApiClient.d()){
				service.googleApiClient.b();
			}
			if(service.apServerRunning && service.nmeaEnabled){
				//configure notification with NMEA address
				service.notificationBuilder
	      		.b("NMEA address: " + GPSTetherServerService.localAddress + ":" + GPSTetherServerService.nmeaPort);
				//only start listening to NMEA messages if there is at least one client.
				try{
					// The listener class is chosen by API level. The removal branch below must use
					// the same split (> 23). One listener is kept while there are clients.
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
						if(service.nmeaListener == null){
							service.nmeaListener = new NmeaMessageListener(service);
							service.locationManager.addNmeaListener(service.nmeaListener);
						}
					}else if(service.legacyNmeaListener == null){
						service.legacyNmeaListener = new LegacyNmeaListener(service);
						service.locationManager.addNmeaListener(service.legacyNmeaListener);
					}
				}catch(SecurityException ex){}
			} else {
				service.notificationBuilder
      			.b(service.getResources().getString(R.string.tapToOpen));
			}
			
			// Both branches use notification id 200, so the notification updates in place. Only
			// the text differs, e.g. "1 client" or "3 clients".
			if(GPSTetherServerService.clients.size() == 1){
				service.startForeground(200,
						service.notificationBuilder
						.c(GPSTetherServerService.clients.size() + " client")
						.a());
			} else {
				service.startForeground(200,
						service.notificationBuilder
						.c(GPSTetherServerService.clients.size() + " clients")
						.a());
			}
		} else {
			// No clients remain, so foreground mode ends. Removal errors are ignored because a
			// listener may never have been added, for example when the AP server was not running.
			service.stopForeground(true);
			service.googleApiClient.c();
			if(service.nmeaEnabled){
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
					try{
						service.locationManager.removeNmeaListener(service.nmeaListener);
					}catch(Exception ee){}
					service.nmeaListener = null;
				}else{
					try{
						service.locationManager.removeNmeaListener(service.legacyNmeaListener);
					}catch(Exception ee){}
					service.legacyNmeaListener = null;
				}
			}
		}
	}
}
