/*
 * Updates static NMEA views on broadcasts whose "action" extra names one of two messages; other
 * actions do nothing. MSG_DISPLAY_ADDRESS shows the address and port read from
 * GPSTetherServerService's static fields. MSG_NMEA_PORT_FAILED re-enables the port field, unchecks
 * the NMEA switch and clears the shown address.
 */
package com.jalberia.gpstether;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MessageReceiver extends BroadcastReceiver {
    final GPSTetherActivity activity;

    MessageReceiver(GPSTetherActivity callingActivity) {
        activity = callingActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");

        switch (action) {
            case "MSG_DISPLAY_ADDRESS":
                String address = "NMEA IP: " + GPSTetherServerService.localAddress +
                        " - Port: " + GPSTetherServerService.nmeaPort;

                if (SharingFragment.nmeaAddressText != null) {
                    SharingFragment.nmeaAddressText.setText(address);
                }
                break;
            case "MSG_NMEA_PORT_FAILED":
                // Each static view field is null-checked on its own, so one missing view does not
                // block updates to the others.
                if (NmeaSettingsFragment.nmeaPortText != null) {
                    NmeaSettingsFragment.nmeaPortText.setEnabled(true);
                }
                if (NmeaSettingsFragment.nmeaSwitch != null) {
                    NmeaSettingsFragment.nmeaSwitch.setChecked(false);
                }
                if (SharingFragment.nmeaAddressText != null) {
                    SharingFragment.nmeaAddressText.setText("");
                }
        }
    }
}
