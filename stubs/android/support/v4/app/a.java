// Stand-in for the support library's activity helpers (android.support.v4.app.a): runtime permission rationale and requests.
package android.support.v4.app;

import android.app.Activity;
import android.os.Build;

public class a {
    public static boolean a(Activity activity, String permission) {
        return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
    }

    // Before API 23 permissions are granted at install time, so there is nothing to ask.
    public static void a(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) activity.requestPermissions(permissions, requestCode);
    }
}
