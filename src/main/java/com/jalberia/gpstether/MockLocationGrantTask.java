/*
 * Tries to give this app mock location permission through a root shell, then waits for the change
 * to take effect. onPreExecute shows a non-cancelable progress dialog, and doInBackground writes
 * one command to "su" and then polls hasMockLocationPermission. onPostExecute closes the progress
 * dialog and reports the result in a message. On success it starts the client service; on failure
 * it turns both receiver modes off.
 */
package com.jalberia.gpstether;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.a.t;

import java.io.OutputStream;

class MockLocationGrantTask extends AsyncTask<Void, Void, Boolean>{
	private ProgressDialog progressDialog;
	final ReceiverFragment fragment;
	
	MockLocationGrantTask(ReceiverFragment receiver){
		fragment = receiver;
	}
	
	@Override
	protected Boolean doInBackground(Void... unused) {
		Process suProcess = null;
		try {
			Thread.sleep(1000);
			// From Android 6.0 the permission is an app op set with appops; older versions use the
			// secure setting that hasMockLocationPermission reads.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				suProcess = Runtime.getRuntime().exec("su");
		        OutputStream os = suProcess.getOutputStream();
		        os.write("appops set com.example.gpstether MOCK_LOCATION allow".getBytes("UTF-8"));
				os.flush();
				os.close();
			} else {
				suProcess = Runtime.getRuntime().exec("su");
		        OutputStream os = suProcess.getOutputStream();
		        os.write("settings put secure mock_location 1".getBytes("UTF-8"));
				os.flush();
				os.close();
			}
			// Ten checks 2 seconds apart, after the 1-second pause, give the grant about 21
			// seconds; the first positive check returns true.
			for(int i = 0; i < 10; i++){ //try for 20 seconds
				Thread.sleep(2000);
				if(fragment.hasMockLocationPermission()){
					suProcess.destroy();
					return true;
				}
			}
			suProcess.destroy();
			return false;
		} catch(Exception ex) {
	        if(suProcess != null){
	        	suProcess.destroy();
	        }
			return false;
		}
	}
	
	@Override
	protected void onPreExecute() { //show the task's progress windows when it is first called
		progressDialog = new ProgressDialog(fragment.g());
		progressDialog.setTitle(R.string.mockLocationDialogTitle);
		progressDialog.setMessage(fragment.h().getResources().getString(R.string.mockLocationDialogMessage));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	@Override
    protected void onPostExecute(Boolean result) { //show the result
		progressDialog.dismiss();
		String msg;
		if(result){
			msg = fragment.h().getResources().getString(R.string.mockLocationChangeSucceeded);
			fragment.g().startService(new Intent(fragment.g(), GPSTetherClientService.class));
		} else {
			msg = fragment.h().getResources().getString(R.string.mockLocationChangeFailed);
			GPSTetherActivity.prefs.edit()
			.putBoolean("ApClientEnabled", false)
			.putBoolean("BtClientEnabled", false)
			.apply();
			ReceiverFragment.setApIconState(false);
			ReceiverFragment.setBtIconState(false);
			fragment.h().sendBroadcast(new Intent("com.example.gpstether.WIDGET_UPDATE"));
		}
		new t(fragment.g())
		.a(R.string.mockLocationInitialDialogTitle)
		.b(msg)
		.c(R.mipmap.app_icon)
		.a(R.string.okLabel, null)
		.c();
    }
}
