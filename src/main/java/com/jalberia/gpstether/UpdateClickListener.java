package com.jalberia.gpstether;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's store listing. The dialog's dismiss listener then ends the activity.
 */
class UpdateClickListener implements DialogInterface.OnClickListener {
    final GPSTetherActivity activity;

    UpdateClickListener(GPSTetherActivity callingActivity) {
        activity = callingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
