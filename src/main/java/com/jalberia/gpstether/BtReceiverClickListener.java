/*
 * Toggles Bluetooth receiver mode on click. When the tag is "1", it clears "BtClientEnabled",
 * resets the icon and starts the client service. When off, it opens the paired-device picker
 * unless access-point receiving is enabled, in which case a denial toast appears. A widget update
 * is broadcast in every case.
 */
package com.jalberia.gpstether;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class BtReceiverClickListener implements View.OnClickListener{
	final ReceiverFragment fragment;
	
	BtReceiverClickListener(ReceiverFragment receiver){
		fragment = receiver;
	}
	
	@Override
	public void onClick(View v) {
		if(ReceiverFragment.btImageView.getTag() == "1"){
			GPSTetherActivity.prefs.edit()
			.putBoolean("BtClientEnabled", false)
			.commit();
			ReceiverFragment.setBtIconState(false);
			fragment.g().startService(new Intent(fragment.g(), GPSTetherClientService.class));
		} else {
			if(GPSTetherActivity.prefs.getBoolean("ApClientEnabled", false)){
				Toast.makeText(fragment.g(),
						fragment.g().getResources().getString(R.string.btReceiverWidgetDeny),
						Toast.LENGTH_LONG).show();
			}else{
				fragment.showBtDevicesDialog();
			}
			
		}
		fragment.h().sendBroadcast(new Intent("com.example.gpstether.WIDGET_UPDATE"));
	}
	
}
