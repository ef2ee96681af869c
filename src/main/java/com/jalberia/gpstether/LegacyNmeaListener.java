/*
 * Passes each NMEA sentence from the GpsStatus listener to the handler of every NMEA client in the
 * shared clients list. An exception for one client is printed, and the rest still get the
 * sentence.
 */
package com.jalberia.gpstether;

import android.location.GpsStatus;
import android.os.Message;

class LegacyNmeaListener implements GpsStatus.NmeaListener{
	
	final GPSTetherServerService service;
	LegacyNmeaListener(GPSTetherServerService service){
		this.service = service;
	}

	@Override
	public void onNmeaReceived(long timestamp, String nmea) {
		for (ClientConnection client : GPSTetherServerService.clients) {
		    try {				        
		        if(client.isNmeaClient){
		            Message clientMsg = Message.obtain();
		            clientMsg.obj = nmea;
		            client.handler.sendMessage(clientMsg);
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}//end of for
	}

}
