/*
 * Button of the mock location dialog that starts a MockLocationGrantTask, which tries the grant in
 * the background and reports the result.
 */
package com.jalberia.gpstether;

import android.content.DialogInterface;

class GrantMockLocationListener implements DialogInterface.OnClickListener{
	final ReceiverFragment fragment;
	
	GrantMockLocationListener(ReceiverFragment receiver){
		fragment = receiver;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new MockLocationGrantTask(fragment).execute();
	}
}
