package com.jalberia.gpstether;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SharingSwitchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity act;

    private void launch(String... on) {
        SharedPreferences.Editor e = app.getSharedPreferences("com.example.gpstether", 0).edit().clear();
        for (String f : on) e.putBoolean(f, true);
        e.commit();
        GPSTetherActivity.launchParameter = null;
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        act = Robolectric.buildActivity(GPSTetherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        drain();
    }

    // server starts (S) and stops (X) the click makes at once | once the looper has run
    private String click(int id) {
        act.findViewById(id).performClick();
        String now = drain();
        shadowOf(Looper.getMainLooper()).idle();
        return now + "|" + drain();
    }

    private String drain() {
        boolean s = false, x = false;
        while (shadowOf(app).getNextStartedService() != null) s = true;
        while (shadowOf(app).getNextStoppedService() != null) x = true;
        return (s ? "S" : "") + (x ? "X" : "");
    }

    // the Wi-Fi and Bluetooth flags (A, B or -) and icon tags, e.g. "A-10"
    private String state() {
        SharedPreferences p = GPSTetherActivity.prefs;
        return (p.getBoolean("ApServerEnabled", false) ? "A" : "-") + (p.getBoolean("BtServerEnabled", false) ? "B" : "-")
                + act.findViewById(R.id.imgApSharing).getTag() + act.findViewById(R.id.imgBtSharing).getTag();
    }

    // Wi-Fi on with GPS on starts the server and never stops it; off stops it, or restarts it while BT stays on.
    @Test
    public void wifiSwitch() {
        launch();
        assertEquals("|S", click(R.id.imgApSharing));
        assertEquals("A-10", state());
        assertEquals("X|", click(R.id.txtApSharing));
        assertEquals("--00", state());
        click(R.id.imgBtSharing);
        click(R.id.imgApSharing);
        assertEquals("S|S", click(R.id.imgApSharing));
        assertEquals("-B01", state());
    }

    // The same for Bluetooth, with Wi-Fi staying on for the restart.
    @Test
    public void bluetoothSwitch() {
        launch();
        assertEquals("|S", click(R.id.imgBtSharing));
        assertEquals("-B01", state());
        assertEquals("X|", click(R.id.txtBtSharing));
        assertEquals("--00", state());
        click(R.id.imgApSharing);
        click(R.id.imgBtSharing);
        assertEquals("S|S", click(R.id.imgBtSharing));
        assertEquals("A-10", state());
    }

    // GPS off: both flags and icons cleared, server stopped, location settings opened; no GPS: the same and a dialog.
    @Test
    public void settingsCheckFailures() {
        launch("BtServerEnabled");
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
        assertEquals("|X", click(R.id.imgApSharing));
        assertEquals("--00", state());
        ShadowActivity.IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, r.intent.getAction());
        assertEquals(5000, r.requestCode);

        shadowOf(lm).removeProvider(GPS_PROVIDER);
        GPSTetherActivity.prefs.edit().putBoolean("ApServerEnabled", true).commit();
        assertEquals("|X", click(R.id.imgBtSharing));
        assertEquals("--00", state());
        assertEquals("Location services are unavailable!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(act).getNextStartedActivityForResult());
    }
}
