/*
 * Home-screen widget that turns on or off receiving location from the access-point server. A click
 * sends a private broadcast, and onReceive rebuilds the views with isToggle true: this flips
 * ApClientEnabled and starts the client service so it acts on the new value. The shared
 * widget-update broadcast and onUpdate only redraw the icon, and they start the service when the
 * flag is on but the service is not running. Turning it on is refused while Bluetooth receiving is
 * enabled, and the main activity opens instead when mock locations are not allowed.
 */
package com.jalberia.gpstether;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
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

public class GPSTetherWidgetAPClient extends AppWidgetProvider
{
	/**
	 * A constant variable, so it can serve both as the broadcast action and as a switch case
	 * label.
	 */
	private final String clickAction = "com.example.gpstether.AP_CLIENT_WIDGET_CLICKED";
	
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
				
				// loadLabel is used on Lollipop and later, the label field before that. Ids whose
				// label does not match are left alone, and a failure for one id (such as null
				// widget info) is logged while the loop goes on.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					label = appWidgetManager.getAppWidgetInfo(widgetId).loadLabel(packageManager);
				else
					label = appWidgetManager.getAppWidgetInfo(widgetId).label;

				if(label.equals(context.getResources().getString(R.string.apReceiverWidget)))
					appWidgetManager.updateAppWidget(widgetId, updateViews(context, new RemoteViews(context.getPackageName(), R.layout.gps_tether_widget_receiving_ap), false));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("CommitPrefEdits")
	private RemoteViews updateViews(Context context, RemoteViews views, boolean isToggle)
	{
		SharedPreferences preferences = context.getSharedPreferences("com.example.gpstether", Context.MODE_PRIVATE);
		
		Intent i = new Intent(clickAction);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		views.setOnClickPendingIntent(R.id.widgetApClient, pi);
		// Starts as off; only the branches that leave the flag on switch it to the on image.
		views.setImageViewResource(R.id.widgetApClient, R.drawable.toggle_ap_client_off);
		
		if(isToggle)
		{
			if(preferences.getBoolean("ApClientEnabled", false))
			{
				// commit writes at once, so the service started next reads the new value.
				preferences.edit().putBoolean("ApClientEnabled", false).commit();
				Toast.makeText(context, R.string.apReceiverWidgetOff, Toast.LENGTH_LONG).show();
				context.startService(new Intent(context, GPSTetherClientService.class));
			}
			else
			{
				// AP and Bluetooth receiving cannot both be on; enabling this one while Bluetooth
				// is on only shows a toast.
				if(preferences.getBoolean("BtClientEnabled", false))
				{
					Toast.makeText(context, R.string.apReceiverWidgetDeny, Toast.LENGTH_LONG).show();
				}
				else
				{
					if(!hasMockLocationPermission(context))
					{
						// Without mock-location access, the flag stays false and the icon stays
						// off; the activity is told why.
						i = new Intent(context, GPSTetherActivity.class);
						i.putExtra("parameter", "MockLocationDenied");
						i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// An activity started from a non-activity context needs
						// FLAG_ACTIVITY_NEW_TASK.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						context.startActivity(i);
					}
					else
					{
						preferences.edit().putBoolean("ApClientEnabled", true).commit();
						views.setImageViewResource(R.id.widgetApClient, R.drawable.toggle_ap_client_on);
						Toast.makeText(context, R.string.apReceiverWidgetOn, Toast.LENGTH_LONG).show();
						context.startService(new Intent(context, GPSTetherClientService.class));
					}
				}
			}
		}
		else
		{
			if(preferences.getBoolean("ApClientEnabled", false))
			{
				views.setImageViewResource(R.id.widgetApClient, R.drawable.toggle_ap_client_on);
				
				// A refresh restarts the service only if it has stopped and mock locations are
				// still allowed.
				if(!isServiceRunning(context, GPSTetherClientService.class) && hasMockLocationPermission(context))
				{
					context.startService(new Intent(context, GPSTetherClientService.class));
				}
			}
		}
		
		return views;
	}

	private boolean hasMockLocationPermission(Context context)
	{
		boolean isPermissionGranted = false;
		
		// On M and later the AppOps mock-location op must be MODE_ALLOWED, and any exception
		// counts as not granted; before M the secure setting must equal "1".
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			try
			{
				isPermissionGranted = ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), "com.example.gpstether") == AppOpsManager.MODE_ALLOWED;
			}
			catch(Exception ignore)
			{
			}
		}
		else
		{
			if("1".equals(android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION)))
				isPermissionGranted = true;
		}

		return isPermissionGranted;
	}
	
	public boolean isServiceRunning(Context context, Class<?> serviceClass)
	{
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Matches on the service class name among running services.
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
				// Updates every instance of this provider through its ComponentName.
				AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, GPSTetherWidgetAPClient.class), updateViews(context, new RemoteViews(context.getPackageName(), R.layout.gps_tether_widget_receiving_ap), true));
				break;
				
			case "com.example.gpstether.WIDGET_UPDATE":
				AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, GPSTetherWidgetAPClient.class), updateViews(context, new RemoteViews(context.getPackageName(), R.layout.gps_tether_widget_receiving_ap), false));
				break;
				
			default:
				break;
		}
	}
}
