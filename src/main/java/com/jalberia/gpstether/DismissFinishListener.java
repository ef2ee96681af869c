/*
 * Finishes the given activity whenever the dialog it is attached to is dismissed, however that
 * happens.
 */
package com.jalberia.gpstether;

import android.content.DialogInterface;

class DismissFinishListener implements DialogInterface.OnDismissListener {
    final GPSTetherActivity activity;

    DismissFinishListener(GPSTetherActivity callingActivity) {
        activity = callingActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
