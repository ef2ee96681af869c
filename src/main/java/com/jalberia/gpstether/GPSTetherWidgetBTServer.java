/*
 * Home-screen widget that shows and toggles whether Bluetooth sharing is enabled, a flag kept as
 * BtServerEnabled in the app's private preferences. A click arrives as a broadcast with the click
 * action; it flips the flag and starts GPSTetherServerService. Update broadcasts and onUpdate only
 * redraw the icon, and start the service when the flag is on and it is not running. Each path
 * builds fresh RemoteViews through updateWidgetViews and pushes them to the widget manager.
 */
package com.jalberia.gpstether;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RemoteViews;
import android.widget.Toast;

public class GPSTetherWidgetBTServer extends AppWidgetProvider {
	
	/**
	 * Sets the click intent and the off icon, then switches to the on icon only where the flag
	 * ends up true. With toggle set it flips the flag, turning it on only when a Bluetooth adapter
	 * exists, and starts the service whichever branch ran.
	 */
	@SuppressLint("CommitPrefEdits")
	private RemoteViews updateWidgetViews(Context context, RemoteViews updateViews, boolean toggle){
		
		SharedPreferences prefs = context.getSharedPreferences("com.example.gpstether", Context.MODE_PRIVATE);
		
		//register pending intent
		Intent toggleIntent = new Intent(clickAction);
		updateViews.setOnClickPendingIntent(R.id.widgetBtServer, PendingIntent.getBroadcast(context, 0, toggleIntent, 0));
		updateViews.setImageViewResource(R.id.widgetBtServer, R.drawable.toggle_bt_server_off);
		//do the toggle
		if(toggle){
			if(prefs.getBoolean("BtServerEnabled", false)){
				// commit is synchronous, so the new value is written before startService is called
				// below.
				prefs.edit().putBoolean("BtServerEnabled", false).commit();
				Toast.makeText(context, R.string.btSharingWidgetOff, Toast.LENGTH_LONG).show();
			}
			else if(BluetoothAdapter.getDefaultAdapter() != null){
				prefs.edit().putBoolean("BtServerEnabled", true).commit();
				updateViews.setImageViewResource(R.id.widgetBtServer, R.drawable.toggle_bt_server_on);
				Toast.makeText(context, R.string.btSharingWidgetOn, Toast.LENGTH_LONG).show();
			}
			else{
				Toast.makeText(context, R.string.noBt, Toast.LENGTH_LONG).show();
			}
			//Tell the service we're a'chanGPSin
			context.startService(new Intent(context, GPSTetherServerService.class));
		}
		//don't do the toggle
		else{
			if(prefs.getBoolean("BtServerEnabled", false)){
				updateViews.setImageViewResource(R.id.widgetBtServer, R.drawable.toggle_bt_server_on);
				if(!isServiceRunning(context, GPSTetherServerService.class)){
					//Tell the service we're a'chanGPSin
					context.startService(new Intent(context, GPSTetherServerService.class));
				}
			}
		}
		return updateViews;
	}
	
	/**
	 * Scans the running services reported by ActivityManager for a class name that matches, so the
	 * widget does not start a service that is already up.
	 */
	public boolean isServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	private final String clickAction = "com.example.gpstether.BT_SERVER_WIDGET_CLICKED";
	@Override
	public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, GPSTetherWidgetBTServer.class); 
        RemoteViews updateViews = null;
        // Actions other than these two cause no redraw here.
        switch (intent.getAction()) {

	        case clickAction:
	        	updateViews = updateWidgetViews(context, new RemoteViews(context.getPackageName(), 
	                    R.layout.gps_tether_widget_sharing_bt) , true);
	           mgr.updateAppWidget(cn, updateViews);
	           break;
          
	        case "com.example.gpstether.WIDGET_UPDATE":
	        	updateViews = updateWidgetViews(context, new RemoteViews(context.getPackageName(), 
	                    R.layout.gps_tether_widget_sharing_bt) , false);
	           mgr.updateAppWidget(cn, updateViews);
	           break;
	        }
	}

	@SuppressLint("NewApi")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) 
	{
		
        super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		PackageManager pm = context.getPackageManager();
		RemoteViews updateViews = null;
		for (int i : appWidgetIds) {
			try{
				// The label tells which widget an id belongs to, and only ids labelled as the
				// Bluetooth sharing widget are redrawn; LOLLIPOP and newer read it through
				// loadLabel. A failing lookup for one id is printed and the loop moves on.
				String widgetLabel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? appWidgetManager.getAppWidgetInfo(i).loadLabel(pm) : appWidgetManager.getAppWidgetInfo(i).label;
				if(widgetLabel.equals(context.getResources().getString(R.string.btSharingWidget))){
					updateViews = updateWidgetViews(context, new RemoteViews(context.getPackageName(), 
				        		R.layout.gps_tether_widget_sharing_bt) , false);
					appWidgetManager.updateAppWidget(i, updateViews);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
