/*
 * Passes each NMEA message from OnNmeaMessageListener to the handler of every NMEA client in the
 * shared clients list. It works like LegacyNmeaListener with the newer callback signature, and an
 * exception for one client is printed while the loop continues.
 */
package com.jalberia.gpstether;

import android.annotation.SuppressLint;
import android.location.OnNmeaMessageListener;
import android.os.Message;

@SuppressLint("NewApi")
class NmeaMessageListener implements OnNmeaMessageListener{
	
	final GPSTetherServerService service;
	NmeaMessageListener(GPSTetherServerService service){
		this.service = service;
	}

	@Override
	public void onNmeaMessage(String message, long timestamp) {
		for (ClientConnection client : GPSTetherServerService.clients) {
		    try {				        
		        if(client.isNmeaClient){
		            Message clientMsg = Message.obtain();
		            clientMsg.obj = message;
		            client.handler.sendMessage(clientMsg);
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}//end of for
	}
	
}
