/*
 * Runs the NMEA TCP server for GPSTetherServerService on nmeaPort while both apServerRunning and
 * nmeaEnabled hold, under a partial wake lock. Each successful bind publishes the local address to
 * the GUI and then accepts clients. Every client becomes an NMEA ClientConnection added to the
 * shared clients list. The fifth bind failure in a row disables NMEA in preferences, posts a
 * notification and broadcasts a failure action to the GUI, and the loop condition then ends the
 * task.
 */
package com.jalberia.gpstether;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.support.v7.a.bb;

import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

class NmeaSocketServerTask extends AsyncTask<Void,Void,Void>{
	final GPSTetherServerService service;
	NmeaSocketServerTask(GPSTetherServerService service){
		this.service = service;
	}
	@Override
	protected Void doInBackground(Void... unused) {
    	PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock nmeaWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GPSTetherServerServiceNMEAThread");  
        nmeaWakeLock.acquire();
        int noNmeaPortCount = 0;
        //Start the listen server and listen for incoming connections; gives up after 5 failed binds in a row
    	while(service.apServerRunning && service.nmeaEnabled && (noNmeaPortCount < 5)){
    		
    		try {
    			GPSTetherServerService.nmeaServerSocket = new ServerSocket(GPSTetherServerService.nmeaPort);
    			// Resetting here is what makes the count consecutive: a later bind failure starts
    			// again from one.
    			noNmeaPortCount = 0;
    			try{
    				// If the address lookup throws, the previous localAddress stays and is still
    				// announced.
    				GPSTetherServerService.localAddress = service.getLocalAddress();
    			}
    			catch(SocketException e){
    				
    			}
    			
    			Intent broadcastIntent = new Intent("com.example.gpstether.GPSTetherServerService.SERVER_GUI_MSG");
    			broadcastIntent.putExtra("action", "MSG_DISPLAY_ADDRESS");
    			service.broadcastManager.a(broadcastIntent);
    			
    			while (service.apServerRunning && GPSTetherServerService.nmeaServerSocket.isBound() && !GPSTetherServerService.nmeaServerSocket.isClosed()) {  
    				Socket socket = GPSTetherServerService.nmeaServerSocket.accept();
        	        socket.setSoTimeout(10000);
        			ClientConnection connection = new ClientConnection(service, socket, null, true, socket.getRemoteSocketAddress().toString());
        			connection.start();
        			GPSTetherServerService.clients.add(connection);
        			service.handler.sendEmptyMessage(0);
    			}
			} catch (BindException e) {
				noNmeaPortCount++;
				// Example: each of the first four failed binds sleeps 500 ms and retries; the
				// fifth leaves the count at 5, so the while condition fails and the task ends
				// without sleeping.
				if(noNmeaPortCount == 5){
					service.preferences.edit().putBoolean("NmeaEnabled", false).apply();
					NotificationManager mgr = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
					mgr.notify(999, new bb(service.getApplicationContext())
					.a(service.getResources().getString(R.string.appName))
		    		.b(service.getResources().getString(R.string.nmeaFailedMsg1) +
		    				GPSTetherServerService.nmeaPort + service.getResources().getString(R.string.nmeaFailedMsg2))
		    		.a(R.mipmap.app_icon)
					.b(true)
					.c(true)
		    		.a(service.pendingIntent).a());
					
					Intent broadcastIntent = new Intent("com.example.gpstether.GPSTetherServerService.SERVER_GUI_MSG");
					broadcastIntent.putExtra("action", "MSG_NMEA_PORT_FAILED");
					service.broadcastManager.a(broadcastIntent);
				}
				else{
					try {
	                	Thread.sleep(500);
	                } catch (InterruptedException ignore) {
	                }
				}
				
				
			} catch (Exception e) {
    			// Other failures, such as accept throwing once the socket is closed, pause 500 ms
    			// and rebind without touching the failure count.
    			try {
    				Thread.sleep(500);
    			} catch (InterruptedException ignore) {
    			}
    		} finally {
    			// Closing on every pass frees the port so the next iteration can bind it again.
    			try{GPSTetherServerService.nmeaServerSocket.close();} catch (Exception ignore) {}
    				
    		}//end of try/catch/finally
    	}//end of while
        // Released only after the loop ends, so the lock covers every bind retry.
        if (nmeaWakeLock.isHeld())
        	nmeaWakeLock.release();
		return null;
	}
}
