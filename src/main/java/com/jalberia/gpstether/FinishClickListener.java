/*
 * Finishes the given activity when any button of the dialog it listens to is clicked, whatever the
 * which value.
 */
package com.jalberia.gpstether;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final GPSTetherActivity activity;

    FinishClickListener(GPSTetherActivity callingActivity) {
        activity = callingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
