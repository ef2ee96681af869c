/*
 * Acts on a LocationSettingsResult for the sharing screen. a casts the incoming result and hands
 * it to handleResult, which calls client.c() and then matches status.g() against
 * LocationSettingsStatusCodes. On SUCCESS, the stored ApServerEnabled and BtServerEnabled flags
 * decide the icons and whether the shared server service runs. On either failure code, both flags
 * and icons are cleared and the service is stopped. Every path, including unmatched codes, ends
 * with a widget-update broadcast.
 */
package com.jalberia.gpstether;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

class LocationSettingsCallback implements com.google.android.gms.common.api.y {
    final SharingFragment fragment;
    final com.google.android.gms.common.api.q client;

    LocationSettingsCallback(SharingFragment callingFragment, com.google.android.gms.common.api.q gmsClient) {
        fragment = callingFragment;
        client = gmsClient;
    }

    @Override
    public void a(com.google.android.gms.common.api.x result) {
        // The cast throws ClassCastException if a result of any other type arrives.
        handleResult((LocationSettingsResult) result);
    }

    public void handleResult(LocationSettingsResult locationSettingsResult) {
        Status status = locationSettingsResult.a();
        // client.c() is called before any branch, whatever the status.
        client.c();

        switch (status.g()) {
            // With both flags true the service is started twice; with neither, it is stopped, and
            // any exception from stopService is ignored.
            case LocationSettingsStatusCodes.SUCCESS:
                if (GPSTetherActivity.prefs.getBoolean("ApServerEnabled", false)) {
                    SharingFragment.updateApIcon(true);
                    fragment.g().startService(new Intent(fragment.g(), GPSTetherServerService.class));
                }

                if (GPSTetherActivity.prefs.getBoolean("BtServerEnabled", false)) {
                    SharingFragment.updateBtIcon(true);
                    fragment.g().startService(new Intent(fragment.g(), GPSTetherServerService.class));
                }
                else if (!GPSTetherActivity.prefs.getBoolean("ApServerEnabled", false)) {
                    try {
                        fragment.g().stopService(new Intent(fragment.g(), GPSTetherServerService.class));
                    }
                    catch (Exception e) {}
                }
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                SharingFragment.updateApIcon(false);
                SharingFragment.updateBtIcon(false);

                // apply writes in the background, unlike the commit used by the toggle listeners.
                GPSTetherActivity.prefs.edit()
                        .putBoolean("ApServerEnabled", false)
                        .putBoolean("BtServerEnabled", false)
                        .apply();

                try {
                    fragment.g().stopService(new Intent(fragment.g(), GPSTetherServerService.class));
                }
                catch (Exception e) {}

                try {
                    // 5000 is passed with fragment.h() to status.a; a SendIntentException is
                    // ignored, and sharing stays off.
                    status.a(fragment.h(), 5000);
                }
                catch (IntentSender.SendIntentException e) {}

                break;
            // Clears everything as the case above does, but shows the user an alert instead of
            // calling status.a.
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                SharingFragment.updateApIcon(false);
                SharingFragment.updateBtIcon(false);

                GPSTetherActivity.prefs.edit()
                        .putBoolean("ApServerEnabled", false)
                        .putBoolean("BtServerEnabled", false)
                        .apply();

                try {
                    fragment.g().stopService(new Intent(fragment.g(), GPSTetherServerService.class));
                }
                catch (Exception e) {}

                new AlertDialog.Builder(fragment.g())
                        .setTitle("GPS Tether Sharing")
                        .setMessage("Location services are unavailable!")
                        .setIcon(R.mipmap.app_icon)
                        .setPositiveButton(R.string.okLabel, null)
                        .show();
                break;
        }

        fragment.h().sendBroadcast(new Intent("com.example.gpstether.WIDGET_UPDATE"));
    }
}
