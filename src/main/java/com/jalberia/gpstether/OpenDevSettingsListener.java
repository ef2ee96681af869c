/*
 * Neutral button of the mock location dialog: it opens the system developer settings, where mock
 * location can be allowed by hand, then calls finish() on h().
 */
package com.jalberia.gpstether;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OpenDevSettingsListener implements DialogInterface.OnClickListener{
	final ReceiverFragment fragment;
	
	OpenDevSettingsListener(ReceiverFragment receiver){
		fragment = receiver;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent devSettings = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
		fragment.startActivityForResult(devSettings, 0);
		fragment.h().finish();
	}
}
