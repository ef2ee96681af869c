/*
 * Robolectric tests of GPSTetherActivity. launch builds the activity with an optional "parameter"
 * extra and drains the main looper. Helpers then read which pager page shows, which services were
 * started, and the four mode flags in shared preferences. The tests cover the tabs, service
 * restarts on launch, the location permission, and the store version check against a StorePage
 * whose URL goes into the gpstether.storeUrl property. They also cover the Bluetooth device choice
 * reached through a launch parameter. The activity's prefs field is static, so setUp points it at
 * the application's preferences before each test.
 */
package com.jalberia.gpstether;

import static android.Manifest.permission.*;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.app.AppOpsManager.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.content.Intent;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.TextView;
import com.example.store.StorePage;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
    /**
     * Read when each test instance is built, before any test overwrites the property; tearDown
     * writes this value back.
     */
    private final String storeUrl = System.getProperty("gpstether.storeUrl");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GPSTetherActivity.prefs = app.getSharedPreferences("com.example.gpstether", 0);
    }

    @After
    public void tearDown() {
        System.setProperty("gpstether.storeUrl", storeUrl);
    }

    /**
     * setup() takes the activity through create, start and resume. Idling afterwards runs posted
     * work such as dialogs and widget broadcasts before the caller asserts.
     */
    private GPSTetherActivity launch(String parameter) {
        Intent intent = new Intent(app, GPSTetherActivity.class).putExtra("parameter", parameter);
        GPSTetherActivity activity = Robolectric.buildActivity(GPSTetherActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Child 0 is skipped and the rest are counted from zero, so if child 3 is the first visible
     * one the result is page 2. It returns -1 when no later child is visible (0 is View.VISIBLE).
     */
    static int shownPage(Activity activity) {
        ViewGroup pager = activity.findViewById(R.id.pager);
        for (int i = 1; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getVisibility() == 0) return i - 1;
        return -1;
    }

    /**
     * Drains Robolectric's started-service queue, so a later call sees only newer starts. The
     * greedy regex drops everything through the last "GPSTether", turning GPSTetherServerService
     * into "ServerService".
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            names.add(i.getComponent().getClassName().replaceAll(".*GPSTether", ""));
        return names;
    }

    /**
     * This order fixes the bit positions used by flags() and setFlags(): Wi-Fi server, Bluetooth
     * server, Wi-Fi client, Bluetooth client.
     */
    private static final String[] FLAGS = {"ApServerEnabled", "BtServerEnabled", "ApClientEnabled", "BtClientEnabled"};

    private String flags() {
        String s = "";
        for (String f : FLAGS) s += GPSTetherActivity.prefs.getBoolean(f, false) ? 1 : 0;
        return s;
    }

    private void setFlags(String bits) {
        // Each flag is committed on its own. bits must have at least four characters, or charAt
        // throws.
        for (int i = 0; i < 4; i++) GPSTetherActivity.prefs.edit().putBoolean(FLAGS[i], bits.charAt(i) == '1').commit();
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    static void assertOpensListing(Intent i) {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The app under test is expected to report package com.example.gpstether, the id the click
        // listeners put into the market URI.
        assertEquals("market://details?id=com.example.gpstether", i.getDataString());
    }

    @Test // three pages and tabs, stored services restarted, widgets refreshed, location asked for
    public void plainLaunch() {
        // Bits 0110 turn on Bluetooth sharing and Wi-Fi receiving, so one server service and one
        // client service should be started again.
        setFlags("0110");
        GPSTetherActivity activity = launch(null);
        ViewGroup strip = activity.findViewById(R.id.pager_header);
        String titles = "";
        for (int i = 0; i < strip.getChildCount(); i++) titles += ((TextView) strip.getChildAt(i)).getText() + ",";
        assertEquals("Sharing,Receiving,Settings,", titles);
        assertEquals(0, shownPage(activity));
        // Clicking the third tab must switch the visible page to index 2, and the second tab back
        // to index 1.
        strip.getChildAt(2).performClick();
        assertEquals(2, shownPage(activity));
        strip.getChildAt(1).performClick();
        assertEquals(1, shownPage(activity));
        // the activity's own starts come before onResume's and the widgets'
        assertEquals(asList("ServerService", "ClientService", "ScreenService"), startedServices().subList(0, 3));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.example.gpstether.WIDGET_UPDATE".equals(i.getAction())));
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test // a refused location permission closes the app
    public void locationRefused() {
        GPSTetherActivity activity = launch(null);
        // -1 is PackageManager.PERMISSION_DENIED for the one permission the activity asked for.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{ACCESS_FINE_LOCATION}, new int[]{-1});
        assertTrue(activity.isFinishing());
    }

    @Test // another version in the store: flags cleared, update opens the listing, the app closes
    public void updateDialog() throws Exception {
        // Version 2.0 differs from the 1.0 that the up-to-date test treats as current.
        StorePage store = new StorePage("2.0");
        System.setProperty("gpstether.storeUrl", store.url());
        setFlags("1111");
        GPSTetherActivity activity = launch(null);
        // The check has already finished during launch's looper idle, so the server can be stopped
        // before the asserts.
        store.stop();
        assertEquals("Update available", dialogTitle());
        // All four flags were set by 1111 and must all read 0 once the update dialog is up.
        assertEquals("0000", flags());
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertOpensListing(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test // the same version, or a store that can't be read, counts as up to date
    public void updateCheckUpToDate() throws Exception {
        StorePage store = new StorePage("1.0");
        System.setProperty("gpstether.storeUrl", store.url());
        // Two cases: a matching version, then the same check after the server stopped, where an
        // unreadable store must still count as up to date.
        assertTrue(new UpdateChecker(app).isUpToDate());
        store.stop();
        assertTrue(new UpdateChecker(app).isUpToDate());
    }

    // StartBtReceiver, one bonded device, the mock-location app-op in mode; Connect tapped
    private GPSTetherActivity chooseDevice(int mode) {
        shadowOf(app).grantPermissions(BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Phone");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The caller's mode decides the mock-location app-op for this uid and package.
        // MODE_ALLOWED leads to receiving starting, and MODE_ERRORED leads to the mock-location
        // dialog.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(OPSTR_MOCK_LOCATION, Process.myUid(), "com.example.gpstether", mode);
        GPSTetherActivity activity = launch("StartBtReceiver");
        assertEquals(1, shownPage(activity));
        assertEquals("Select a device", dialogTitle());
        // Starts from launch are cleared so the caller sees only those caused by the Connect
        // click.
        shadowOf(app).clearStartedServices();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        ShadowLooper.runMainLooperOneTask(); // the click alone, before the widgets' refresh
        // The only bonded device's address must be saved once Connect is pressed.
        assertEquals("00:11:22:33:44:55", GPSTetherActivity.prefs.getString("BtDeviceAddress", null));
        return activity;
    }

    @Test // MockLocationDenied and StartBtReceiver open the receiving page with their dialog
    public void launchParameters() {
        assertEquals(1, shownPage(launch("MockLocationDenied")));
        assertEquals("Mock locations", dialogTitle());
        GPSTetherActivity activity = chooseDevice(MODE_ALLOWED);
        // Bits 0001: only Bluetooth receiving is on after the device was chosen with mock
        // locations allowed.
        assertEquals("0001", flags());
        assertEquals(asList("ClientService"), startedServices());
        assertTrue(activity.isFinishing());
    }

    @Test // a device chosen without mock-location permission asks for it and keeps the app open
    public void deviceChosenWithoutMockPermission() {
        GPSTetherActivity activity = chooseDevice(MODE_ERRORED);
        assertEquals("Mock locations", dialogTitle());
        // Without the app-op, no service is started; the app waits for the user's answer in the
        // dialog.
        assertEquals(asList(), startedServices());
        assertFalse(activity.isFinishing());
    }
}
