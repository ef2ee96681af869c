/*
 * Toggles access-point receiver mode when its icon or label is clicked, saving the choice in
 * "ApClientEnabled" and updating the static icon in ReceiverFragment. Turning it on is refused
 * with a toast while Bluetooth receiving is enabled, so only one mode is on at a time. Otherwise
 * the client service starts, or the mock location dialog appears if that permission is missing.
 */
package com.jalberia.gpstether;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class ApReceiverClickListener implements View.OnClickListener {
	final ReceiverFragment fragment;
	
	ApReceiverClickListener(ReceiverFragment receiver){
		fragment = receiver;
	}
	
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onClick(View v) {
		// setApIconState keeps the tag at "1" or "0" as the on/off state, so "1" here means this
		// click turns the mode off.
		if(ReceiverFragment.apImageView.getTag() == "1"){
			GPSTetherActivity.prefs.edit()
			.putBoolean("ApClientEnabled", false)
			.commit();
			ReceiverFragment.setApIconState(false);
			fragment.g().startService(new Intent(fragment.g(), GPSTetherClientService.class));
			fragment.h().sendBroadcast(new Intent("com.example.gpstether.WIDGET_UPDATE"));
		} else {
			if(GPSTetherActivity.prefs.getBoolean("BtClientEnabled", false)){
				Toast.makeText(fragment.g(),
						fragment.g().getResources().getString(R.string.apReceiverWidgetDeny),
						Toast.LENGTH_LONG).show();
			} else {
				GPSTetherActivity.prefs.edit()
				.putBoolean("ApClientEnabled", true)
				.commit();
				ReceiverFragment.setApIconState(true);
				fragment.h().sendBroadcast(new Intent("com.example.gpstether.WIDGET_UPDATE"));
				if(fragment.hasMockLocationPermission()){
					fragment.g().startService(new Intent(fragment.g(), GPSTetherClientService.class));
				} else {
					fragment.showMockLocationDialog();
				}
			}
		}
		fragment.h().sendBroadcast(new Intent("com.example.gpstether.WIDGET_UPDATE"));
	}
}
