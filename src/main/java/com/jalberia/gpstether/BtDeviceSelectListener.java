/*
 * Handles the connect button of the paired-device list. The checked row index picks the matching
 * entry from an address list built in the same order as the shown names. That address is saved and
 * "BtClientEnabled" is set to true. The client service then starts if mock location is allowed;
 * otherwise the mock location dialog is shown.
 */
package com.jalberia.gpstether;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.a.s;
import android.widget.ListView;

import java.util.ArrayList;

class BtDeviceSelectListener implements DialogInterface.OnClickListener{
	final ReceiverFragment fragment;
	final ArrayList addresses;
	
	BtDeviceSelectListener(ReceiverFragment receiver, ArrayList deviceAddresses){
		fragment = receiver;
		addresses = deviceAddresses;
	}
	
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		s dialog = (s) d;
		ListView list = dialog.a();
		// A position of -1 means no row is checked; nothing is saved and the dialog just closes.
		int selectedPosition = list.getCheckedItemPosition();
		if(selectedPosition > -1){
			String addressForSelected = (String) addresses.get(selectedPosition);
			GPSTetherActivity.prefs.edit()
			.putString("BtDeviceAddress", addressForSelected)
			.putBoolean("BtClientEnabled", true)
			.commit();
			ReceiverFragment.setBtIconState(true);
			fragment.h().sendBroadcast(new Intent("com.example.gpstether.WIDGET_UPDATE"));
			if(fragment.hasMockLocationPermission()){
				fragment.g().startService(new Intent(fragment.g(), GPSTetherClientService.class));
				// When the activity was opened with "StartBtReceiver", finish() is called on h()
				// once the receiver has started.
				if(GPSTetherActivity.launchParameter != null){
					if(GPSTetherActivity.launchParameter.equals("StartBtReceiver")){
						fragment.h().finish();
					}
				}
			} else {
				fragment.showMockLocationDialog();
			}
		}
	}

}
