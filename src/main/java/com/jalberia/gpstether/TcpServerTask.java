/*
 * Runs the TCP sharing server for GPSTetherServerService on port 13122 while apServerRunning is
 * set, under a partial wake lock held for the whole task. Each accepted socket becomes a non-NMEA
 * ClientConnection, which pings the client and expects an acknowledgement byte. The connection is
 * added to the shared clients list, and an empty message goes to the service handler. Unlike the
 * NMEA server, this loop only stops when apServerRunning is cleared.
 */
package com.jalberia.gpstether;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.net.ServerSocket;
import java.net.Socket;

class TcpServerTask extends AsyncTask<Void,Void,Void>{
	
	final GPSTetherServerService service;
    TcpServerTask(GPSTetherServerService service){
		this.service = service;
	}
	
	@Override
	protected Void doInBackground(Void... unused) {
    	PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock tcpWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GPSTetherServerServiceThread");  
        tcpWakeLock.acquire();
        
        while(service.apServerRunning){ 
    		try {
    			GPSTetherServerService.apServerSocket = new ServerSocket(13122);
    			
    			while (service.apServerRunning && GPSTetherServerService.apServerSocket.isBound() && !GPSTetherServerService.apServerSocket.isClosed()) {
    				Socket socket = GPSTetherServerService.apServerSocket.accept();
        	        // The 5-second read timeout bounds how long ClientHandler waits for each
        	        // acknowledgement byte; a timeout throws there and drops the client.
        	        socket.setSoTimeout(5000);
        			ClientConnection connection = new ClientConnection(service, socket, null, false, socket.getRemoteSocketAddress().toString());
        			connection.start();
        			GPSTetherServerService.clients.add(connection);
        			service.handler.sendEmptyMessage(0);
    			}
    		} catch (Exception e) {
    			// a taken port, a failed accept or a restart closing the socket: wait before trying again
    			try {
    				Thread.sleep(500);
    			} catch (InterruptedException ignore) {
    			}
    		} finally {
    			try{GPSTetherServerService.apServerSocket.close();} catch (Exception ignore) {}
    		
    		}//end of try/catch/finally
    	}//end of while
        if (tcpWakeLock.isHeld()) 
        	tcpWakeLock.release();
        return null;
	}
}
