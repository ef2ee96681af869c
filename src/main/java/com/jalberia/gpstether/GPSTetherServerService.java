/*
 * Runs a sticky background service that shares the device's location with connected clients over
 * TCP and Bluetooth. onStartCommand reads the enabled flags from shared preferences, starts the
 * AP, NMEA and Bluetooth server tasks that are enabled, and closes the sockets and clients of
 * those that are not. It stops itself when neither the AP nor the Bluetooth server is enabled.
 * When the Google API client reports a connection, fused location updates start; each one reaches
 * onLocationChanged, which builds a colon-separated line and posts it to every non-NMEA client's
 * handler. The static sockets, port, address and client list are shared with the server tasks, and
 * onDestroy closes all of them.
 */
package com.jalberia.gpstether;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.bluetooth.BluetoothServerSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.CopyOnWriteArrayList;

public class GPSTetherServerService extends Service
		implements
			GoogleApiClient.ConnectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener,
			LocationListener
{
	private final String logTag = "GPSTetherDebug";
	/**
	 * Separates the seven values of each location line sent to clients.
	 */
	private final String separator = ":";
	SharedPreferences preferences;

	/**
	 * Runs on the main looper; after clients are closed, closeTcpClients, closeBtClients and
	 * onDestroy each post an empty message 0 to it.
	 */
	Handler handler;
	/**
	 * Partial wake lock, taken in onCreate and released in onDestroy, so the CPU keeps running
	 * while the screen is off.
	 */
	private PowerManager.WakeLock wakeLock;

	private TcpServerTask apServerTask;
	private NmeaSocketServerTask nmeaTask;
	private BluetoothServerTask btServerTask;

	/**
	 * Static so the server tasks can reach them; whenever a server is turned off they are closed
	 * and set to null.
	 */
	public static ServerSocket apServerSocket;
	public static ServerSocket nmeaServerSocket;
	BluetoothServerSocket btServerSocket;
	public static int nmeaPort;
	public static String localAddress;

	/**
	 * Cleared before the matching sockets are closed; when both are false after onStartCommand,
	 * the service stops itself.
	 */
	boolean apServerRunning;
	boolean btServerRunning;

	boolean nmeaEnabled;

	/**
	 * Shared by the server tasks and this service; because each loop walks a copy-on-write
	 * snapshot, the close loops can remove entries while they iterate.
	 */
	public static CopyOnWriteArrayList<ClientConnection> clients = new CopyOnWriteArrayList<>();

	GoogleApiClient googleApiClient;
	LocationManager locationManager;
	NmeaMessageListener nmeaListener;
	LegacyNmeaListener legacyNmeaListener;

	android.support.v4.a.o broadcastManager;

	PendingIntent pendingIntent;
	NotificationCompat.Builder notificationBuilder;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Only started, never bound.
		return null;
	}

	@Override
	public void onCreate()
	{
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GPSTetherServerService");
		wakeLock.acquire();

		preferences = getSharedPreferences("com.example.gpstether", MODE_PRIVATE);
		// Read here as well as in onStartCommand, so onDestroy sees a value even if no start
		// command ever ran.
		nmeaEnabled = preferences.getBoolean("NmeaEnabled", false);

		googleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Opens the activity with its parent back stack; FLAG_UPDATE_CURRENT replaces the extras
		// of an existing matching intent.
		pendingIntent = TaskStackBuilder.create(this)
				.addParentStack(GPSTetherActivity.class)
				.addNextIntent(new Intent(this, GPSTetherActivity.class)).getPendingIntent(0,
						PendingIntent.FLAG_UPDATE_CURRENT);

		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.a(getResources().getString(R.string.sharingNotificationTitle)).a(R.mipmap.app_icon)
				.a(pendingIntent).b(true).a(true);

		broadcastManager = android.support.v4.a.o.a(this);

		// Built on the main looper, so its messages run on the UI thread whichever thread sends
		// them.
		handler = new ServerHandler(this, Looper.getMainLooper());
	}

	@Override
	@SuppressLint("NewApi")
	public void onDestroy()
	{
		// The flags are cleared first, so the server tasks can see they are stopped before their
		// sockets close.
		apServerRunning = false;
		btServerRunning = false;

		googleApiClient.c();

		if (nmeaEnabled)
		{
			// The listener to remove depends on the SDK level: above M it is nmeaListener,
			// otherwise legacyNmeaListener. Any exception is ignored, for example when no listener
			// was ever registered.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
			{
				try
				{
					locationManager.removeNmeaListener(nmeaListener);
				}
				catch (Exception e)
				{
				}

				nmeaListener = null;
			}
			else
			{
				try
				{
					locationManager.removeNmeaListener(legacyNmeaListener);
				}
				catch (Exception e)
				{
				}

				legacyNmeaListener = null;
			}
		}

		// true also removes the notification.
		stopForeground(true);

		// Each close sits in its own try so that a null socket (NullPointerException) or an I/O
		// error cannot stop the teardown; the field is set to null either way.
		try
		{
			apServerSocket.close();
		}
		catch (Exception e)
		{
		}

		apServerSocket = null;

		try
		{
			nmeaServerSocket.close();
		}
		catch (Exception e)
		{
		}

		nmeaServerSocket = null;

		try
		{
			btServerSocket.close();
		}
		catch (Exception e)
		{
		}

		btServerSocket = null;

		// Bluetooth clients hold bluetoothSocket and TCP clients hold socket, so each client is
		// closed through its own transport.
		for (ClientConnection client : clients)
		{
			if (client.isBluetooth)
			{
				try
				{
					client.bluetoothSocket.close();
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				try
				{
					client.socket.close();
				}
				catch (Exception e)
				{
				}
			}
		}

		clients.clear();

		handler.sendEmptyMessage(0);

		// The isHeld check avoids a RuntimeException from releasing a lock that is not held.
		if (wakeLock.isHeld())
			wakeLock.release();
	}

	@Override
	public int onStartCommand(Intent i, int flags, int startId)
	{
		// The widgets write these flags and then call startService, so every call reads them again
		// and applies the change.
		nmeaEnabled = preferences.getBoolean("NmeaEnabled", false);

		if (preferences.getBoolean("ApServerEnabled", false))
		{
			apServerRunning = true;

			// Falls back to 10110 when no port has been stored.
			nmeaPort = preferences.getInt("nmeaPort", 10110);

			if (apServerSocket != null)
			{
				try
				{
					apServerSocket.close();
				}
				catch (Exception e)
				{
				}
			}

			// A new task starts only if there is none or the previous one is not RUNNING (PENDING
			// or FINISHED). THREAD_POOL_EXECUTOR runs the tasks in parallel instead of one after
			// another on the default serial executor.
			if (apServerTask == null || apServerTask.getStatus() != AsyncTask.Status.RUNNING)
			{
				apServerTask = new TcpServerTask(this);
				apServerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			if (nmeaServerSocket != null)
			{
				try
				{
					nmeaServerSocket.close();
				}
				catch (Exception e)
				{
				}
			}

			if (nmeaEnabled)
			{
				if (nmeaTask == null || nmeaTask.getStatus() != AsyncTask.Status.RUNNING)
				{
					nmeaTask = new NmeaSocketServerTask(this);
					nmeaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
			else
			{
				// With NMEA off, its socket is closed and closeTcpClients(true) drops only the
				// NMEA clients; AP location clients stay connected.
				try
				{
					if (nmeaServerSocket != null)
					{
						nmeaServerSocket.close();
						nmeaServerSocket = null;
					}
				}
				catch (Exception e)
				{
				}

				closeTcpClients(true);
			}
		}
		else
		{
			// With AP serving off, both TCP sockets are closed and closeTcpClients(false) drops
			// every non-Bluetooth client.
			apServerRunning = false;

			try
			{
				apServerSocket.close();
			}
			catch (Exception e)
			{
			}

			apServerSocket = null;

			try
			{
				nmeaServerSocket.close();
			}
			catch (Exception e)
			{
			}

			nmeaServerSocket = null;

			closeTcpClients(false);
		}

		// Same start-or-teardown pattern as the AP server, for Bluetooth.
		if (preferences.getBoolean("BtServerEnabled", false))
		{
			btServerRunning = true;

			if (btServerTask == null || btServerTask.getStatus() != AsyncTask.Status.RUNNING)
			{
				btServerTask = new BluetoothServerTask(this);
				btServerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		else
		{
			btServerRunning = false;

			try
			{
				btServerSocket.close();
			}
			catch (Exception e)
			{
			}

			btServerSocket = null;

			closeBtClients();
		}

		// Example: with ApServerEnabled false and BtServerEnabled false, both flags end false and
		// the service stops.
		if (!apServerRunning && !btServerRunning)
		{
			stopSelf();
		}

		// START_STICKY makes the system recreate the service after a kill; the intent is never
		// read here, so a null redelivered intent does no harm.
		return START_STICKY;
	}

	// With nmeaOnly set, only the NMEA clients are closed; otherwise all non-Bluetooth clients are
	private void closeTcpClients(boolean nmeaOnly)
	{
		for (ClientConnection client : clients)
		{
			if (!client.isBluetooth)
			{
				if (nmeaOnly)
				{
					if (client.isNmeaClient)
					{
						try
						{
							client.socket.close();
						}
						catch (Exception e)
						{
						}
						clients.remove(client);
					}
				}
				else
				{
					try
					{
						client.socket.close();
					}
					catch (Exception e)
					{
					}
					clients.remove(client);
				}
			}
		}

		handler.sendEmptyMessage(0);
	}

	/**
	 * Closes and removes only the Bluetooth clients, leaving the TCP ones connected.
	 */
	private void closeBtClients()
	{
		for (ClientConnection client : clients)
		{
			if (client.isBluetooth)
			{
				try
				{
					client.bluetoothSocket.close();
				}
				catch (Exception e)
				{
				}

				clients.remove(client);
			}
		}

		handler.sendEmptyMessage(0);
	}

	// First IPv4 address of an up, non-loopback, non-virtual, non point-to-point interface with a hardware address
	final String getLocalAddress() throws SocketException
	{
		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
		while (interfaces.hasMoreElements())
		{
			NetworkInterface networkInterface = interfaces.nextElement();
			if (!networkInterface.isLoopback() && !networkInterface.isVirtual() && networkInterface.isUp()
					&& !networkInterface.isPointToPoint() && networkInterface.getHardwareAddress() != null)
			{
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements())
				{
					InetAddress address = addresses.nextElement();
					if (address.getAddress().length == 4)
					{
						return address.getHostAddress();
					}
				}
			}
		}
		// null when no interface passes the filter, such as when no network is up.
		return null;
	}

	@Override
	public void onConnectionSuspended(int reason)
	{
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
	}

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onConnected(Bundle bundle)
	{
		try
		{
			// A SecurityException here, for example when location permission is missing, goes to
			// the catch below.
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, new LocationRequest().a(500L).b(300L)
					.a(100), this);

			Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

			if (location != null)
			{
				// the last fix goes out as a new one: a line to each location client, none to NMEA clients
				onLocationChanged(location);
			}
			else
			{
				// With no last fix, each client handler still gets an empty message 0.
				for (ClientConnection client : clients)
				{
					try
					{
						client.handler.sendEmptyMessage(0);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (SecurityException e)
		{
			e.printStackTrace();

			// commit writes both flags before stopSelf, so the next onStartCommand reads them as
			// false and stops again instead of restarting the servers.
			preferences.edit().putBoolean("ApServerEnabled", false).putBoolean("BtServerEnabled", false).commit();

			stopSelf();
		}
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if (location != null)
		{
			// latitude:longitude:accuracy:bearing:altitude:speed:time
			String message = location.getLatitude() + separator + location.getLongitude() + separator
					+ location.getAccuracy() + separator + location.getBearing() + separator + location.getAltitude()
					+ separator + location.getSpeed() + separator + location.getTime() + "\n";

			for (ClientConnection client : clients)
			{
				try
				{
					// NMEA clients get nothing from here.
					if (!client.isNmeaClient)
					{
						// Each client gets its own Message, because one Message cannot be queued
						// on two handlers.
						Message msg = Message.obtain();
						msg.obj = message;
						client.handler.sendMessage(msg);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
