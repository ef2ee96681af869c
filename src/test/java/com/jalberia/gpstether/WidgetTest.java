/*
 * Robolectric tests of the four home-screen widget providers, driven by broadcasts. setUp clears
 * the stored flags and creates one widget per provider with its layout and receiver info; the
 * arrays FLAG, TAP, ON and OFF, and the ids, are indexed 0 to 3 in the same order: Wi-Fi sharing,
 * Bluetooth sharing, Wi-Fi receiving, Bluetooth receiving. send broadcasts an action under
 * "com.example.gpstether." and idles the main looper, after which helpers read back the flag, the
 * widget's image resource, the next started service and the latest toast.
 */
package com.jalberia.gpstether;

import static com.jalberia.gpstether.R.drawable.*;
import static com.jalberia.gpstether.R.layout.*;
import static com.jalberia.gpstether.R.string.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.appwidget.*;
import android.content.*;
import android.os.Looper;
import android.os.Process;
import android.widget.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * Host replaces the AppWidgetManager shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Host.class)
public class WidgetTest {
    // the host redraws every widget of a provider (Robolectric's shadow leaves this out)
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Fans an update addressed to a provider out to each widget id the shadow holds for
            // it, so getViewFor shows the redrawn views.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Index w of these four arrays describes widget ids[w].
     */
    private static final String[] FLAG = {"ApServerEnabled", "BtServerEnabled", "ApClientEnabled", "BtClientEnabled"};
    private static final String[] TAP = {"AP_SERVER", "BT_SERVER", "AP_CLIENT", "BT_CLIENT"};
    private static final int[] ON = {toggle_ap_server_on, toggle_bt_server_on, toggle_ap_client_on, toggle_bt_client_on};
    private static final int[] OFF = {toggle_ap_server_off, toggle_bt_server_off, toggle_ap_client_off, toggle_bt_client_off};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so each test gets its own widget set.
     */
    private final ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(app));
    private final SharedPreferences prefs = app.getSharedPreferences("com.example.gpstether", 0);
    private final int[] ids = new int[4];

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // Cleared first so every test starts with all four flags off.
        prefs.edit().clear().commit();
        Class<?>[] provider = {GPSTetherWidgetAPServer.class, GPSTetherWidgetBTServer.class,
                GPSTetherWidgetAPClient.class, GPSTetherWidgetBTClient.class};
        int[] layout = {gps_tether_widget_sharing_ap, gps_tether_widget_sharing_bt,
                gps_tether_widget_receiving_ap, gps_tether_widget_receiving_bt};
        for (int w = 0; w < 4; w++) {
            // This unchecked cast is what the SuppressWarnings covers.
            ids[w] = wm.createWidget((Class<? extends AppWidgetProvider>) provider[w], layout[w]);
            AppWidgetProviderInfo info = new AppWidgetProviderInfo(); // with the label onUpdate checks
            info.provider = new ComponentName(app, provider[w]);
            // The receiver info comes from the package manager, filled in from the provider's
            // declared receiver.
            info.providerInfo = app.getPackageManager().getReceiverInfo(info.provider, 0);
            wm.putWidgetInfo(ids[w], info);
        }
    }

    private void send(String action) {
        app.sendBroadcast(new Intent("com.example.gpstether." + action));
        // Idling runs the receiver and anything it posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int image(int w) {
        // The widget's root view is its ImageView, and getCreatedFromResId gives the drawable
        // resource to compare with ON or OFF.
        return shadowOf(((ImageView) wm.getViewFor(ids[w])).getDrawable()).getCreatedFromResId();
    }

    private String started() {
        Intent i = shadowOf(app).getNextStartedService();
        // The regex strips up to "GPSTether" and the trailing "Service", so GPSTetherServerService
        // gives "Server" and GPSTetherClientService gives "Client"; no started service gives null.
        return i == null ? null : i.getComponent().getClassName().replaceAll(".*GPSTether|Service", "");
    }

    private void toast(int message) {
        // Only the latest toast is compared, so each tap must show its own message.
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    // taps widget w; checks its flag, image, the service told and the message
    private void tap(int w, boolean on, String service, int message) {
        // For example tap(0, ...) sends "com.example.gpstether.AP_SERVER_WIDGET_CLICKED".
        send(TAP[w] + "_WIDGET_CLICKED");
        assertEquals(on, prefs.getBoolean(FLAG[w], false));
        assertEquals(on ? ON[w] : OFF[w], image(w));
        assertEquals(service, started());
        toast(message);
    }

    private String openedWith() {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(GPSTetherActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("parameter");
    }

    // Each widget's tap toggles its flag, image and service with its message.
    @Test
    public void tapToggles() {
        tap(0, true, "Server", apSharingWidgetOn);
        tap(0, false, "Server", apSharingWidgetOff);
        tap(1, true, "Server", btSharingWidgetOn);
        tap(1, false, "Server", btSharingWidgetOff);
        tap(2, true, "Client", apReceiverWidgetOn);
        tap(2, false, "Client", apReceiverWidgetOff);
        // With its flag off, the Bluetooth receiving tap turns nothing on; it opens the activity
        // with parameter "StartBtReceiver" instead.
        send("BT_CLIENT_WIDGET_CLICKED");
        assertEquals("StartBtReceiver", openedWith());
        // The flag is set by hand so the next tap can be checked turning it off.
        prefs.edit().putBoolean("BtClientEnabled", true).commit();
        tap(3, false, "Client", btReceiverWidgetOff);
    }

    // Receiving refuses while the other mode is on and asks the app without mock-location permission; no adapter: a message.
    @Test
    public void refusals() {
        // Bluetooth receiving on makes the Wi-Fi receiving tap refuse with a toast, and the
        // reverse below.
        prefs.edit().putBoolean("BtClientEnabled", true).commit();
        send("AP_CLIENT_WIDGET_CLICKED");
        toast(apReceiverWidgetDeny);
        prefs.edit().putBoolean("BtClientEnabled", false).putBoolean("ApClientEnabled", true).commit();
        send("BT_CLIENT_WIDGET_CLICKED");
        toast(btReceiverWidgetDeny);
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs.edit().clear().commit();
        // Ignoring the mock-location op for this app makes both receiving taps open the activity
        // with "MockLocationDenied" and set no flag.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MOCK_LOCATION,
                Process.myUid(), "com.example.gpstether", AppOpsManager.MODE_IGNORED);
        send("AP_CLIENT_WIDGET_CLICKED");
        assertEquals("MockLocationDenied", openedWith());
        send("BT_CLIENT_WIDGET_CLICKED");
        assertEquals("MockLocationDenied", openedWith());
        assertFalse(prefs.getBoolean(FLAG[2], false) || prefs.getBoolean(FLAG[3], false));

        // Without Bluetooth support the sharing tap only shows noBt and leaves its flag off.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        send("BT_SERVER_WIDGET_CLICKED");
        toast(noBt);
        assertFalse(prefs.getBoolean(FLAG[1], false));
    }

    // WIDGET_UPDATE and APPWIDGET_UPDATE draw each widget, and only its own, from the stored flags.
    @Test
    public void updatesRedrawFromFlags() {
        for (String f : FLAG) prefs.edit().putBoolean(f, true).commit();
        send("WIDGET_UPDATE");
        for (int w = 0; w < 4; w++) assertEquals(ON[w], image(w));
        // With the sharing flags on, the update also starts a service, and the first one started
        // is the server service.
        assertEquals("Server", started());
        prefs.edit().clear().commit();
        send("WIDGET_UPDATE");
        for (int w = 0; w < 4; w++) assertEquals(OFF[w], image(w));

        for (String f : FLAG) prefs.edit().putBoolean(f, true).commit();
        // The framework update action with all four ids must give the same drawing as
        // WIDGET_UPDATE.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        shadowOf(Looper.getMainLooper()).idle();
        for (int w = 0; w < 4; w++) assertEquals(ON[w], image(w));
    }
}
