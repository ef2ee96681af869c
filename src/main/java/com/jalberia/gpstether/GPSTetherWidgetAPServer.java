/*
 * Home-screen widget that turns sharing location over the access point on or off. A click sends a
 * private broadcast, and onReceive rebuilds the views with isToggle true; this flips
 * ApServerEnabled and always starts the server service, whose onStartCommand reads the flag and
 * starts or tears down the AP server. onUpdate and the shared widget-update broadcast only redraw
 * the icon, and they start the service when the flag is on but it is not running.
 */
package com.jalberia.gpstether;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

public class GPSTetherWidgetAPServer extends AppWidgetProvider
{
	/**
	 * A constant variable, so it works both as the broadcast action and as a case label.
	 */
	private final String clickAction = "com.example.gpstether.AP_SERVER_WIDGET_CLICKED";
	
	@Override
	@SuppressLint("NewApi")
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		PackageManager packageManager = context.getPackageManager();
		
		for(int widgetId : appWidgetIds)
		{
			try
			{
				String label;
				
				// Only widgets whose label matches the sharing label are redrawn; a failure for
				// one id is logged and the loop continues.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					label = appWidgetManager.getAppWidgetInfo(widgetId).loadLabel(packageManager);
				else
					label = appWidgetManager.getAppWidgetInfo(widgetId).label;

				if(label.equals(context.getResources().getString(R.string.apSharingWidget)))
					appWidgetManager.updateAppWidget(widgetId, updateViews(context, new RemoteViews(context.getPackageName(), R.layout.gps_tether_widget_sharing_ap), false));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private RemoteViews updateViews(Context context, RemoteViews views, boolean isToggle)
	{
		SharedPreferences preferences = context.getSharedPreferences("com.example.gpstether", Context.MODE_PRIVATE);
		
		Intent i = new Intent(clickAction);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		views.setOnClickPendingIntent(R.id.widgetApServer, pi);
		// Off unless a branch below leaves the flag on.
		views.setImageViewResource(R.id.widgetApServer, R.drawable.toggle_ap_server_off);
		
		if(isToggle)
		{
			if(preferences.getBoolean("ApServerEnabled", false))
			{
				// apply updates the in-memory value at once and writes to disk later.
				preferences.edit().putBoolean("ApServerEnabled", false).apply();
				Toast.makeText(context, R.string.apSharingWidgetOff, Toast.LENGTH_LONG).show();
			}
			else
			{
				preferences.edit().putBoolean("ApServerEnabled", true).apply();
				views.setImageViewResource(R.id.widgetApServer, R.drawable.toggle_ap_server_on);
				Toast.makeText(context, R.string.apSharingWidgetOn, Toast.LENGTH_LONG).show();
			}

			// Starts the service in both directions; when turned off, onStartCommand closes the AP
			// sockets and clients, and stops the service if Bluetooth is off too.
			context.startService(new Intent(context, GPSTetherServerService.class));
		}
		else
		{
			if(preferences.getBoolean("ApServerEnabled", false))
			{
				views.setImageViewResource(R.id.widgetApServer, R.drawable.toggle_ap_server_on);
				
				// A refresh restarts the service only if it is not already running.
				if(!isServiceRunning(context, GPSTetherServerService.class))
				{
					context.startService(new Intent(context, GPSTetherServerService.class));
				}
			}
		}
		
		return views;
	}
	
	public boolean isServiceRunning(Context context, Class<?> serviceClass)
	{
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

	    for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
	        if(serviceClass.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
	    
	    return false;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);

		switch(intent.getAction())
		{
			case clickAction:
				// Redraws every instance of this provider through its ComponentName.
				AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, GPSTetherWidgetAPServer.class), updateViews(context, new RemoteViews(context.getPackageName(), R.layout.gps_tether_widget_sharing_ap), true));
				break;
				
			case "com.example.gpstether.WIDGET_UPDATE":
				AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, GPSTetherWidgetAPServer.class), updateViews(context, new RemoteViews(context.getPackageName(), R.layout.gps_tether_widget_sharing_ap), false));
				break;
				
			default:
				break;
		}
	}
}
