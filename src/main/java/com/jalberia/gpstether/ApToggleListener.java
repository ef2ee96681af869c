/*
 * Handles a click on the AP sharing image: when its tag reads "1" it turns AP sharing off,
 * otherwise it stores AP sharing as wanted and asks the fragment to connect its location client.
 * Both paths end with a widget-update broadcast.
 */
package com.jalberia.gpstether;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;

class ApToggleListener implements View.OnClickListener {
    final SharingFragment fragment;

    ApToggleListener(SharingFragment callingFragment) {
        fragment = callingFragment;
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void onClick(View v) {
        if (SharingFragment.apSharingImage.getTag() == "1") {
            SharingFragment.updateApIcon(false);
            // commit writes the flag before returning, so later reads of these preferences already
            // see it.
            GPSTetherActivity.prefs.edit()
                    .putBoolean("ApServerEnabled", false)
                    .commit();

            // The server service also serves Bluetooth sharing, so it stops only when that flag is
            // false too; otherwise startService is sent again.
            if (!GPSTetherActivity.prefs.getBoolean("BtServerEnabled", false)) {
                try {
                    fragment.g().stopService(new Intent(fragment.g(), GPSTetherServerService.class));
                }
                catch (Exception e) {}
            }
            else {
                fragment.g().startService(new Intent(fragment.g(), GPSTetherServerService.class));
            }
        } else {
            GPSTetherActivity.prefs.edit()
                    .putBoolean("ApServerEnabled", true)
                    .commit();
            // The icon is not turned on here; in the shown code,
            // LocationSettingsCallback.handleResult does that on SUCCESS.
            fragment.connectLocationClient();
        }

        fragment.h().sendBroadcast(new Intent("com.example.gpstether.WIDGET_UPDATE"));
    }
}
