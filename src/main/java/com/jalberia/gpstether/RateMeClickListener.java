/*
 * Builds a view intent for the market details URI of the app's package when the settings-page
 * control is clicked, and passes it to the fragment.
 */
package com.jalberia.gpstether;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens this app's store listing from the settings page.
 */
class RateMeClickListener implements View.OnClickListener {
    final NmeaSettingsFragment fragment;

    RateMeClickListener(NmeaSettingsFragment callingFragment) {
        fragment = callingFragment;
    }

    @Override
    public void onClick(View v) {
        // The package name is read at click time from what g() returns, so the URI follows the
        // installed package.
        fragment.a(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + fragment.g().getPackageName())));
    }
}
