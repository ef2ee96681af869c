// Stand-in for the Play services Status: a status code whose resolution is the system's location settings screen.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public final class Status {
    private static final int RESOLUTION_REQUIRED = 6;

    private final int code;

    public Status(int code) {
        this.code = code;
    }

    /** The status code. */
    public int g() {
        return code;
    }

    /** Starts the resolution for a result with requestCode; only RESOLUTION_REQUIRED has one. */
    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (code == RESOLUTION_REQUIRED) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        }
    }
}
