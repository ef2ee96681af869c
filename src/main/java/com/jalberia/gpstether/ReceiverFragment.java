/*
 * Builds the receiver screen with an access-point toggle and a Bluetooth toggle, and hosts the
 * dialogs they lead to. a() stores both image views and the four icons in static fields, so the
 * listener classes and the two static setters can reach them. It then matches each icon to its
 * saved preference and binds click listeners to both icons and labels. p() resyncs the icons and
 * acts on GPSTetherActivity.launchParameter, and q() clears that parameter. The listeners call
 * back into hasMockLocationPermission, showMockLocationDialog and showBtDevicesDialog.
 */
package com.jalberia.gpstether;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.a.t;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ReceiverFragment extends android.support.v4.app.z{
	//receiving fragment code
	
	//holds the toggle images
	public static AppCompatImageView apImageView;
	/**
	 * Each view's tag, "1" or "0", is the on/off state that the click listeners read.
	 */
	public static AppCompatImageView btImageView;
	/**
	 * Set in a() on every inflation, before any icon state is applied, because the setters draw
	 * from these fields.
	 */
	public static Drawable apOnIcon, apOffIcon, btOnIcon, btOffIcon;
	/**
	 * The two-argument getDrawable with a theme argument exists from API 21, above KITKAT_WATCH;
	 * older versions use the one-argument form.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View a(LayoutInflater inflater, ViewGroup parent, Bundle data) {
		
		//load toggle images
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
			apOnIcon = i().getDrawable(R.drawable.toggle_ap_client_on, null);
			apOffIcon = i().getDrawable(R.drawable.toggle_ap_client_off, null);
			btOnIcon = i().getDrawable(R.drawable.toggle_bt_client_on, null);
			btOffIcon = i().getDrawable(R.drawable.toggle_bt_client_off, null);
		} else {
			apOnIcon = i().getDrawable(R.drawable.toggle_ap_client_on);
			apOffIcon = i().getDrawable(R.drawable.toggle_ap_client_off);
			btOnIcon = i().getDrawable(R.drawable.toggle_bt_client_on);
			btOffIcon = i().getDrawable(R.drawable.toggle_bt_client_off);
		}
		//inflate the view to display
		ViewGroup returnView = (ViewGroup) inflater.inflate(R.layout.gps_tether_receiving, parent, false);
		
		//put the toggle images into a variable to be manipulated by the program
		apImageView = (AppCompatImageView) returnView.findViewById(R.id.imgApReceiver);
		// Both views are stored before their state is set, so the setters below find them and do
		// not skip the update.
		btImageView = (AppCompatImageView) returnView.findViewById(R.id.imgBtReceiver);
		TextView txtApReceiver = (TextView) returnView.findViewById(R.id.txtApReceiver);
		TextView txtBtReceiver = (TextView) returnView.findViewById(R.id.txtBtReceiver);
		// Each icon starts from its saved preference, and a missing key counts as off.
		if(GPSTetherActivity.prefs.getBoolean("ApClientEnabled", false)){
			setApIconState(true);
		} else {
			setApIconState(false);
		}
		if(GPSTetherActivity.prefs.getBoolean("BtClientEnabled", false)){
			setBtIconState(true);
		} else {
			setBtIconState(false);
		}
		//bind click listeners to the appropriate functions
		if (apImageView != null) {
			// Each mode's icon and label get the same listener class, so clicking either one
			// toggles the same state.
			apImageView.setOnClickListener(new ApReceiverClickListener(this));
		}
		if (btImageView != null) {
			btImageView.setOnClickListener(new BtReceiverClickListener(this));
		}
		if (txtApReceiver != null) {
			txtApReceiver.setOnClickListener(new ApReceiverClickListener(this));
		}
		if (txtBtReceiver != null) {
			txtBtReceiver.setOnClickListener(new BtReceiverClickListener(this));
		}
		
		return returnView;
	}
	
	/**
	 * From 6.0, the MOCK_LOCATION app op for this uid and "com.example.gpstether" must be
	 * MODE_ALLOWED, and any exception counts as no. Earlier versions need ALLOW_MOCK_LOCATION to
	 * read "1", so a missing setting (null) also counts as no.
	 */
	boolean hasMockLocationPermission(){
		//This function allows us to check whether the client has the correct permissions to send locations.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			try{
				AppOpsManager opsManager = (AppOpsManager) g().getSystemService(Context.APP_OPS_SERVICE);
				return (opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), "com.example.gpstether")== AppOpsManager.MODE_ALLOWED);
			}
			catch(Exception e){
				return false;
			}
		} else {
			String mock_location = Settings.Secure.getString(g().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
			return "1".equals(mock_location);
		}
	}
	
	@Override
	public void p(){
		super.p();
		// Each icon is resynced in its own guarded block, so a failure in one still lets the other
		// icon and the launch parameter be handled.
		try {
			if(GPSTetherActivity.prefs.getBoolean("ApClientEnabled", false)){
				setApIconState(true);
			} else {
				setApIconState(false);
			}
		} catch (Exception e){
			
		}
		try {
			if(GPSTetherActivity.prefs.getBoolean("BtClientEnabled", false)){
				setBtIconState(true);
			} else {
				setBtIconState(false);
			}
		} catch (Exception e){
			
		}
		//check the launch parameter to determine what to do
		if(GPSTetherActivity.launchParameter != null){
		// "MockLocationDenied" is cleared before its dialog so it shows only once.
		// "StartBtReceiver" is left set, because BtDeviceSelectListener checks it after
		// connecting; q() clears it later.
		switch(GPSTetherActivity.launchParameter){
			case "MockLocationDenied":
				GPSTetherActivity.launchParameter = null;
				showMockLocationDialog();
				break;
			case "StartBtReceiver":
				showBtDevicesDialog();
				break;
			}
		}
	}
	
	/**
	 * Clearing the parameter here stops a later p() from opening its dialog again.
	 */
	@Override
	public void q(){
		super.q();
		//clear the launch parameter
		GPSTetherActivity.launchParameter = null;
	}
	
	/**
	 * The dialog offers three outcomes: the neutral button opens developer settings, the positive
	 * button runs the root grant task, and cancelling turns both modes off. Errors while building
	 * it are printed, and no dialog appears.
	 */
	final void showMockLocationDialog(){
		try {
			String mockLocationMessage;
			//Android 6.0 and up gets a different message.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				mockLocationMessage = i().getString(R.string.mockLocationMessage23);
			} else {
				mockLocationMessage = i().getString(R.string.mockLocationMessage);
			}
			new t(g())
			.a(R.string.mockLocationInitialDialogTitle)
			.b(mockLocationMessage)
			.c(R.mipmap.app_icon)
			.c(R.string.mockLocationNeutralButton,//attempt to open developer settings
					new OpenDevSettingsListener(this))
			.a(R.string.mockLocationPositiveButton, //automated attempt to grant mock location permission
					new GrantMockLocationListener(this))
			.a(new CancelListener(this)) //cancel listener turns off AP and BT modes
			.c();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Produces one of four results: a toast when there is no adapter, an enable prompt when
	 * Bluetooth is off, a settings prompt when nothing is paired, or a list of paired device
	 * names.
	 */
	final void showBtDevicesDialog(){
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null){
				if(adapter.isEnabled()){
					// Names and addresses are added in the same order, so row 1 picked in
					// BtDeviceSelectListener maps to addresses.get(1).
					ArrayList<String> items = new ArrayList<String>();
					ArrayList<String> addresses = new ArrayList<String>();
					for(BluetoothDevice btd : adapter.getBondedDevices()){
						items.add(btd.getName());
						addresses.add(btd.getAddress());
					}
					if(items.size() > 0){
						new t(g())
						.a(R.string.selectDevice)
						.a(items.toArray(new String[0]), 0, null)
						.a(R.string.connect, 
								new BtDeviceSelectListener(this, addresses))
						.c();
					}else{
						new t(g())
						.a(R.string.noDevicesTitle)
						.b(R.string.noDevices)
						.c(R.mipmap.app_icon)
						.a(R.string.openBtSettings,
								new OpenBtSettingsListener(this))
						.c();
					}
				}else{
					new t(g())
					.a(R.string.btNotEnabled)
					.b(R.string.btNotEnabledMsg)
					.c(R.mipmap.app_icon)
					.a(R.string.enableBt,
							new EnableBtListener(this, adapter))
					.c();
				}
			}else{
				Toast.makeText(h(), R.string.noBt, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//image state functions
	public static void setApIconState(boolean isOn){
		// The tag changes with the drawable so the listeners can read state from the view. With no
		// view yet the call does nothing, and the preference remains the record.
		if (isOn) {
			if (apImageView != null) {
				apImageView.setImageDrawable(apOnIcon);
				apImageView.setTag("1");
			}
		} else {
			if (apImageView != null) {
				apImageView.setImageDrawable(apOffIcon);
				apImageView.setTag("0");
			}
		}
	}
	/**
	 * Same as setApIconState for the Bluetooth toggle: "1" with the on icon, "0" with the off
	 * icon, and nothing when btImageView is null.
	 */
	public static void setBtIconState(boolean isOn){
		if (isOn) {
			if (btImageView != null) {
				btImageView.setImageDrawable(btOnIcon);
				btImageView.setTag("1");
			}
		} else {
			if (btImageView != null) {
				btImageView.setImageDrawable(btOffIcon);
				btImageView.setTag("0");
			}
		}
	}
}
