/*
 * Supplies three pages, each built new on request, together with their titles. Position 0 gives
 * SharingFragment, 1 gives ReceiverFragment and 2 gives NmeaSettingsFragment, titled by the
 * sharingTitle, receivingTitle and settingsTitle strings. b returns the count 3, which must match
 * the cases handled in a and c.
 */
package com.jalberia.gpstether;

import android.support.v4.app.au;

class SectionsPagerAdapter extends au {
    final GPSTetherActivity activity;

    public SectionsPagerAdapter(GPSTetherActivity callingActivity, android.support.v4.app.aj fragmentManager) {
        super(fragmentManager);
        activity = callingActivity;
    }

    @Override
    public android.support.v4.app.z a(int position) {
        android.support.v4.app.z fragment;

        switch (position) {
            case 0:
                fragment = new SharingFragment();
                break;
            case 1:
                fragment = new ReceiverFragment();
                break;
            case 2:
                fragment = new NmeaSettingsFragment();
                break;
            // Positions outside 0 to 2 yield null here, and c returns null for them too.
            default:
                fragment = null;
                break;
        }

        return fragment;
    }

    @Override
    public int b() {
        // Adding a page means raising this count and adding a matching case to both a and c.
        return 3;
    }

    @Override
    public CharSequence c(int position) {
        String pageTitle;

        switch (position) {
            case 0:
                pageTitle = activity.getResources().getString(R.string.sharingTitle);
                break;
            case 1:
                pageTitle = activity.getResources().getString(R.string.receivingTitle);
                break;
            case 2:
                pageTitle = activity.getResources().getString(R.string.settingsTitle);
                break;
            default:
                pageTitle = null;
                break;
        }

        return pageTitle;
    }
}
