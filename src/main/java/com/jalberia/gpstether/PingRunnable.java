/*
 * Sends an empty message to the client's handler, which ClientHandler treats as a ping.
 */
package com.jalberia.gpstether;

class PingRunnable implements Runnable{
	final ClientConnection connection;
	 PingRunnable(ClientConnection connection){
		super();
		this.connection = connection;
	 }

	@Override
	public void run() {
		connection.handler.sendEmptyMessage(0);
	}	  
}
