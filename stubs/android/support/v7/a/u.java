// Stand-in for the support library's activity base (android.support.v7.a.u): a framework Activity whose e() gives its fragment manager as an aj.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.app.aj;

@SuppressWarnings("deprecation")
public class u extends Activity {
    private aj fragments;

    public aj e() {
        if (fragments == null) fragments = new aj(getFragmentManager());
        return fragments;
    }
}
