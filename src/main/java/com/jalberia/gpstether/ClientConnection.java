/*
 * Per-client worker thread shared by the TCP, NMEA and Bluetooth servers. It holds a wake lock for
 * its whole life, opens the socket's streams and runs a Looper whose ClientHandler does all
 * writing. A first ping is posted one second after start, and NMEA clients only write what the
 * listeners send them. When the loop ends, by quit or by an exception, both sockets are closed and
 * the wake lock is released.
 */
package com.jalberia.gpstether;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class ClientConnection extends Thread {
	public Socket socket;
	public BluetoothSocket bluetoothSocket;
	public Handler handler;
	public String address;
	Looper looper;
	InputStream inputStream;
	OutputStream outputStream;
	boolean isBluetooth;
	boolean isNmeaClient;
	byte[] outBytes;
	private final String charsetName;
	final GPSTetherServerService service;
	Runnable pingRunnable;
	public ClientConnection(GPSTetherServerService service, Socket socket, BluetoothSocket bluetoothSocket, boolean isNmeaClient, String address){
		this.service = service;
		this.charsetName = "UTF-8";

		// A non-null TCP socket takes precedence; otherwise the Bluetooth socket is stored, so
		// only one of the two fields is set.
		if(socket != null){
			isBluetooth = false;
			this.socket = socket;
		}
		else{
			isBluetooth = true;
			this.bluetoothSocket = bluetoothSocket;	
		}
		this.isNmeaClient = isNmeaClient;
		this.address = address;
	}
	
	@Override
	public void run(){
		
    	PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock subWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GPSTetherServerServiceSubThread" + address);  
        subWakeLock.acquire();
		try {
			// Default payload for pings until a message supplies one: the text "0" followed by a
			// newline.
			outBytes = ("0" + "\n").getBytes(charsetName);
		} catch (Exception e1) {

		}
		
		// Must run before the handler is built so ClientHandler binds to this thread's looper; the
		// looper is kept so the handler can quit it later.
		Looper.prepare();
    	looper  = Looper.myLooper();
		try {
			// Bluetooth clients get no input stream, so only TCP clients are read for the
			// acknowledgement byte.
			if(isBluetooth){
				outputStream = bluetoothSocket.getOutputStream();
			}
			else{
				outputStream = socket.getOutputStream();
				inputStream = socket.getInputStream();
			}
			handler = new ClientHandler(this, looper);
			pingRunnable = new PingRunnable(this);
			handler.postDelayed(pingRunnable, 1000);
			// Blocks here until ClientHandler quits the looper.
			Looper.loop();
		}catch (Exception ignore) {

		}
		finally{
			try { if (socket !=null) socket.close(); } catch (IOException ignore) { }
			try { if (bluetoothSocket != null) bluetoothSocket.close(); } catch (IOException ignore) {}
			if(subWakeLock.isHeld()){ 
	    		subWakeLock.release(); 
	    	}  
		}
	}
}
