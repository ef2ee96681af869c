/*
 * Runs the Bluetooth RFCOMM listen loop for GPSTetherServerService while its btServerRunning flag
 * is set and the adapter stays enabled. Each pass opens a listening socket and accepts one client.
 * It wraps that client in a ClientConnection thread, adds it to the shared clients list and
 * signals the service handler. It then closes the listening socket and waits a second before
 * listening again.
 */
package com.jalberia.gpstether;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.UUID;

class BluetoothServerTask extends AsyncTask<Void,Void,Void>{
	
	final GPSTetherServerService service;
	BluetoothServerTask(GPSTetherServerService service){
		this.service = service;
	}
	
	@Override
	protected Void doInBackground(Void... unused) {
		BluetoothAdapter myBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no Bluetooth adapter the task returns at once.
		if(myBtAdapter != null){
			while(service.btServerRunning && myBtAdapter.isEnabled()){
				BluetoothSocket socket;
				try{
					service.btServerSocket = myBtAdapter.listenUsingInsecureRfcommWithServiceRecord("GPSTether", UUID.fromString("d64d7a8f-7898-4fcb-8c85-c8c8b2c1ae49"));
					socket = service.btServerSocket.accept();
					// The socket goes in the Bluetooth argument with the TCP socket null, so the
					// connection treats it as Bluetooth; isNmeaClient false selects the ping
					// protocol.
					ClientConnection connection = new ClientConnection(service, null, socket, false, socket.getRemoteDevice().getAddress());
					connection.start();
					GPSTetherServerService.clients.add(connection);
					service.handler.sendEmptyMessage(0);
					service.btServerSocket.close();
				}
				catch (IOException e){
					try{ service.btServerSocket.close(); } catch (Exception ignore) {}
				}
				try{
					Thread.sleep(1000);
				}
				catch (InterruptedException e) {

				}
			}
		}
		return null;
	}
}
