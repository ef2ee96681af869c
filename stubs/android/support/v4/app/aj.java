// Stand-in for the support library's fragment manager (android.support.v4.app.aj): puts fragments into the activity through the framework FragmentManager.
package android.support.v4.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

@SuppressWarnings("deprecation")
public class aj {
    private final FragmentManager manager;

    public aj(FragmentManager manager) {
        this.manager = manager;
    }

    // Adds fragment to the container under tag, replacing a fragment already there under that tag
    // (one the activity restored from its saved state). Runs on the main looper like any commit.
    public void put(int containerId, Fragment fragment, String tag) {
        FragmentTransaction tx = manager.beginTransaction();
        Fragment stale = manager.findFragmentByTag(tag);
        if (stale != null) tx.remove(stale);
        tx.add(containerId, fragment, tag).commit();
    }
}
