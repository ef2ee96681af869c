/*
 * Handles every message on a ClientConnection's looper thread. If the server type owning the
 * connection has stopped, it closes that socket. Otherwise NMEA clients get each message's text
 * written as is, while other clients get the stored payload written, a one-byte acknowledgement
 * read on TCP, and the next ping scheduled. Any exception closes both sockets, sends the dropped
 * address to the service handler and quits the looper, which ends the thread.
 */
package com.jalberia.gpstether;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

class ClientHandler extends Handler{
	final ClientConnection connection;
	 ClientHandler(ClientConnection connection, Looper looper){
		super(looper);
		this.connection = connection;
	 }
	 @Override  
     public void handleMessage(Message msg) {
     try{ 
		 if(connection.isBluetooth && !connection.service.btServerRunning){
			 try { if (connection.bluetoothSocket != null) connection.bluetoothSocket.close(); } catch (IOException ignore) {}
		 }
		 else if(!connection.isBluetooth && !connection.service.apServerRunning){
			 try { if (connection.socket !=null) connection.socket.close(); } catch (IOException ignore) { }
		 }
		 else{
			
	    	 if(connection.isNmeaClient){
	    		 if(msg.obj != null){
	    			 connection.outputStream.write(((String) msg.obj).getBytes("UTF-8"));	    			 
	    		 }
	    	 }else{
	    		 // Removes a pending ping so that a message arriving early does not leave two
	    		 // pings queued.
	    		 connection.handler.removeCallbacks(connection.pingRunnable);
	    		 
	    		 if(msg.obj != null){
	    			 connection.outBytes = ((String)msg.obj).getBytes("UTF-8");
	    		 }
	    		 connection.outputStream.write(connection.outBytes);
				 if(!connection.isBluetooth){
					// TCP clients must answer each write with byte 0xff; any other value,
					// including -1 at end of stream, closes the socket.
					if(connection.inputStream.read() != 0xff){
						try { if (connection.socket !=null) connection.socket.close(); } catch (IOException ignore) { }
					}
				 }
				 connection.handler.postDelayed(connection.pingRunnable, 1000);	
			}
		}
     }
     catch(Exception e){
         if(!connection.isNmeaClient)connection.handler.removeCallbacks(connection.pingRunnable);
         try { if (connection.socket !=null) connection.socket.close(); } catch (IOException ignore) { }
         try { if (connection.bluetoothSocket != null) connection.bluetoothSocket.close(); } catch (IOException ignore) {}
         Message dropMessage = Message.obtain();
    	 dropMessage.obj = connection.address;
         connection.service.handler.sendMessage(dropMessage);
         connection.looper.quit();
     }				    	
   }//End handleMessage
}
