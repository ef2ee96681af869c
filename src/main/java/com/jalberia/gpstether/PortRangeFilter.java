package com.jalberia.gpstether;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects a keystroke when the resulting text is not a number within min..max inclusive. The
 * bounds may be given in either order.
 */
class PortRangeFilter implements InputFilter {
    final NmeaSettingsFragment fragment;

    private int max;
    private int min;

    public PortRangeFilter(NmeaSettingsFragment callingFragment, int min, int max) {
        fragment = callingFragment;
        this.min = min;
        this.max = max;
    }

    private boolean isInRange(int mini, int maxi, int input) {
        boolean inRange;

        if (maxi > mini) {
            inRange = input >= mini && input <= maxi;
        } else {
            inRange = input >= maxi && input <= mini;
        }

        return inRange;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The text as the edit would leave it: for example, "808" with "8" typed at the end gives
            // 8088. Non-digits and int overflow fail parsing, and the keystroke is rejected.
            int input = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length()));

            if (isInRange(min, max, input)) {
                return null;
            }
        }
        catch (NumberFormatException ignored) { }

        return "";
    }
}
