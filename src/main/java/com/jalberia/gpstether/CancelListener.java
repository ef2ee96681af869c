/*
 * Runs when the mock location dialog is cancelled. It turns both receiver modes off in preferences
 * and on the icons, then asks widgets to refresh, so no mode stays enabled without the permission.
 */
package com.jalberia.gpstether;

import android.content.DialogInterface;
import android.content.Intent;

class CancelListener implements DialogInterface.OnCancelListener{
	final ReceiverFragment fragment;
	
	CancelListener(ReceiverFragment receiver){
		fragment = receiver;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		GPSTetherActivity.prefs.edit()
		.putBoolean("ApClientEnabled", false)
		.putBoolean("BtClientEnabled", false)
		.apply();
		ReceiverFragment.setApIconState(false);
		ReceiverFragment.setBtIconState(false);
		fragment.h().sendBroadcast(new Intent("com.example.gpstether.WIDGET_UPDATE"));
	}
}
