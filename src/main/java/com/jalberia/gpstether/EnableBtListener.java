/*
 * Button of the "Bluetooth not enabled" dialog: it asks the adapter to turn Bluetooth on, then
 * runs showBtDevicesDialog again to offer the paired devices.
 */
package com.jalberia.gpstether;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;

class EnableBtListener implements DialogInterface.OnClickListener{
	final ReceiverFragment fragment;
	final BluetoothAdapter adapter;
	
	EnableBtListener(ReceiverFragment receiver, BluetoothAdapter btAdapter){
		fragment = receiver;
		adapter = btAdapter;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		adapter.enable();
		fragment.showBtDevicesDialog();
	}

}
