/*
 * Handles a click on the Bluetooth sharing image: when its tag reads "1" it turns Bluetooth
 * sharing off, otherwise it stores Bluetooth sharing as wanted and asks the fragment to connect
 * its location client. Both paths end with a widget-update broadcast.
 */
package com.jalberia.gpstether;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

class BtToggleListener implements View.OnClickListener {
    final SharingFragment fragment;

    BtToggleListener(SharingFragment callingFragment) {
        fragment = callingFragment;
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void onClick(View v)
    {
        // One intent serves both the stop and the start below.
        Intent intent = new Intent(fragment.g(), GPSTetherServerService.class);

        if (SharingFragment.btSharingImage.getTag() == "1") {
            SharingFragment.updateBtIcon(false);
            GPSTetherActivity.prefs.edit()
                    .putBoolean("BtServerEnabled", false)
                    .commit();

            // The service also serves AP sharing, so it stops only when ApServerEnabled is false
            // too; otherwise startService is sent again.
            if (!GPSTetherActivity.prefs.getBoolean("ApServerEnabled", false)) {
                try {
                    fragment.g().stopService(intent);
                }
                catch (Exception e) {}
            }
            else {
                fragment.g().startService(intent);
            }
        } else {
            GPSTetherActivity.prefs.edit()
                    .putBoolean("BtServerEnabled", true)
                    .commit();
            // The icon stays as it is here; LocationSettingsCallback.handleResult turns it on on
            // SUCCESS.
            fragment.connectLocationClient();
        }

        fragment.h().sendBroadcast(new Intent("com.example.gpstether.WIDGET_UPDATE"));
    }
}
