/*
 * Button of the "no paired devices" dialog: it builds an intent for the system Bluetooth settings,
 * where a device can be paired, and passes it to the fragment's a().
 */
package com.jalberia.gpstether;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OpenBtSettingsListener implements DialogInterface.OnClickListener{
	final ReceiverFragment fragment;
	
	OpenBtSettingsListener(ReceiverFragment receiver){
		fragment = receiver;
	}
	
	@Override
	public void onClick(DialogInterface d, int which) {
		Intent bluetoothSettings = new Intent();
		bluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
		fragment.a(bluetoothSettings);
	}

}
