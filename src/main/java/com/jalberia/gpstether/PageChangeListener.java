/*
 * In a(int page), any page other than index 2, the position where SectionsPagerAdapter.a builds
 * NmeaSettingsFragment, hides the soft keyboard tied to the NMEA port field. Page 2 itself cancels
 * notification 999, which NmeaToggleListener also cancels when NMEA is switched on. b and the
 * three-argument a do nothing.
 */
package com.jalberia.gpstether;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.dp;
import android.view.inputmethod.InputMethodManager;

class PageChangeListener implements dp {
    final GPSTetherActivity activity;

    PageChangeListener(GPSTetherActivity callingActivity) {
        activity = callingActivity;
    }

    @Override
    public void b(int state) {}

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void a(int page) {
        if (page != 2) {
            // The port field is static and may be null, so the keyboard is hidden only when it
            // exists.
            if (NmeaSettingsFragment.nmeaPortText != null) {
                InputMethodManager inputMethodManager = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        NmeaSettingsFragment.nmeaPortText.getWindowToken(), 0);
            }
        }
        else {
            ((NotificationManager) activity.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(999);
        }
    }
}
