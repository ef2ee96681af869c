package com.jalberia.gpstether;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

/**
 * Stores the NMEA switch, and the port shown when it is switched on, and locks the port field
 * while NMEA is on. Restarts the service when AP sharing is on, so it picks up the new setting.
 */
class NmeaToggleListener implements CompoundButton.OnCheckedChangeListener {
    final NmeaSettingsFragment fragment;

    NmeaToggleListener(NmeaSettingsFragment callingFragment) {
        fragment = callingFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean checked) {
        SharedPreferences.Editor editor = GPSTetherActivity.prefs.edit()
                .putBoolean("NmeaEnabled", checked);
        String port = NmeaSettingsFragment.nmeaPortText.getText().toString();
        if (checked && !port.isEmpty()) {
            editor.putInt("nmeaPort", Integer.parseInt(port));
        }
        editor.commit();

        NmeaSettingsFragment.nmeaPortText.setEnabled(!checked);

        if (GPSTetherActivity.prefs.getBoolean("ApServerEnabled", false)) {
            fragment.g().startService(new Intent(fragment.g(), GPSTetherServerService.class));
        }

        // Turning NMEA on clears notification 999 and shows the warning every time. Turning it off
        // clears the address on the sharing page, if that view exists.
        if (checked) {
            ((NotificationManager) fragment.h()
                    .getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(999);

            new AlertDialog.Builder(fragment.g())
                    .setTitle("NMEA Warning")
                    .setMessage(R.string.nmeaWarning)
                    .setIcon(R.mipmap.app_icon)
                    .setPositiveButton("I Understand", null)
                    .show();
        }
        else {
            if (SharingFragment.nmeaAddressText != null) {
                SharingFragment.nmeaAddressText.setText("");
            }
        }
    }
}
