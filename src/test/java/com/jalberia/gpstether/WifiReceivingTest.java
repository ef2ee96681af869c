package com.jalberia.gpstether;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.*;
import android.net.*;
import android.net.wifi.WifiManager;
import android.os.*;
import android.os.Process;
import android.view.*;
import android.widget.TextView;
import java.net.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiReceivingTest.TestProviders.class)
public class WifiReceivingTest {
    // Robolectric has no test providers: a complete test location becomes the provider's last known one.
    @Implements(LocationManager.class)
    public static class TestProviders extends ShadowLocationManager {
        @Implementation
        protected void setTestProviderLocation(String p, Location l) {
            // An incomplete location is refused as the framework call refuses it, so a fix missing
            // a field fails instead of being recorded.
            if (!l.isComplete()) throw new IllegalArgumentException();
            simulateLocation(p, l);
        }
    }

    /**
     * Held in fields so end can clean them up even when an assertion fails.
     */
    private GPSTetherClientService service;
    private AsyncTask<?, ?, ?> task;
    private ServerSocket phone;
    private Socket peer;

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.example.gpstether", 0);
    }

    static boolean flag(String key) {
        return prefs().getBoolean(key, false);
    }

    static void flag(String key, boolean on) {
        prefs().edit().putBoolean(key, on).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity open() {
        // Static state is reset so the launch reads fresh preferences and new fragment views
        // instead of ones left by an earlier test.
        GPSTetherActivity.prefs = null;
        GPSTetherActivity.launchParameter = null;
        ReceiverFragment.apImageView = ReceiverFragment.btImageView = null;
        Activity a = Robolectric.buildActivity(GPSTetherActivity.class).setup().get();
        idle();
        TextView tab = (TextView) ((ViewGroup) a.findViewById(R.id.pager_header)).getChildAt(1);
        // Checks that header child 1 is the receiving tab before tapping it.
        assertEquals(a.getString(R.string.receivingTitle), tab.getText().toString());
        tab.performClick();
        // Drops the services the launch started so started() sees only the click's.
        shadowOf(a).clearStartedServices();
        return a;
    }

    static void press(Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        idle();
    }

    static void mock(boolean allowed) {
        // Sets the mock-location op for this app's uid and package to allowed or errored.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MOCK_LOCATION,
                Process.myUid(), "com.example.gpstether", allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    static Intent started(Activity a) {
        Intent i = shadowOf(a).getNextStartedService();
        // Fails unless the next started service is the client service, and returns its intent for
        // building that service.
        assertEquals(GPSTetherClientService.class.getName(), i.getComponent().getClassName());
        return i;
    }

    static void assertFix(String line) throws Exception {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Waits up to 100 times 100 ms, 10 s in all, for the task's thread to deliver the fused
        // fix.
        for (int i = 0; i < 100 && lm.getLastKnownLocation("fused") == null; i++) Thread.sleep(100);
        for (String p : new String[] {"gps", "fused"}) {
            Location l = lm.getLastKnownLocation(p);
            // The provider name is prefixed so a failure shows which provider differs; the format
            // is latitude:longitude:accuracy:bearing:altitude:speed:time.
            assertEquals(p + line, p + l.getLatitude() + ":" + l.getLongitude() + ":" + l.getAccuracy() + ":"
                    + l.getBearing() + ":" + l.getAltitude() + ":" + l.getSpeed() + ":" + l.getTime());
        }
    }

    static void wifi(int gateway) {
        DhcpInfo d = new DhcpInfo();
        d.serverAddress = gateway;
        Context c = RuntimeEnvironment.getApplication();
        shadowOf(c.getSystemService(WifiManager.class)).setDhcpInfo(d);
        shadowOf(c.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    @After
    public void end() throws Exception {
        // Moves requestId off the task's id 5 and closes both sockets, then waits up to 15 s for
        // the task to finish.
        if (service != null) service.requestId = -1;
        if (peer != null) peer.close();
        if (phone != null) phone.close();
        if (task != null) task.get(15, TimeUnit.SECONDS);
    }

    // On: the client reads a line from the gateway's port 13122 into the GPS and fused location; off: the service stops.
    @Test
    @Config(qualifiers = "fa") // a locale with its own digits
    public void wifiReceiving() throws Exception {
        Activity a = open();
        mock(true);
        wifi(0x0100007F);
        View on = a.findViewById(R.id.imgApReceiver);
        on.performClick();
        assertTrue(flag("ApClientEnabled"));
        assertEquals("1", on.getTag());
        // The service is built with the intent the click started.
        var c = Robolectric.buildService(GPSTetherClientService.class, started(a)).create();
        service = c.get();
        for (int i = 0; phone == null; i++) // a server test may still be closing it
            try { phone = new ServerSocket(13122, 1, InetAddress.getByName("127.0.0.1")); } catch (BindException e) { if (i > 50) throw e; Thread.sleep(100); }
        // accept gives up after 10 s instead of hanging the test.
        phone.setSoTimeout(10000);
        // Matches the id handed to WifiClientTask on the next line.
        service.requestId = 5;
        task = new WifiClientTask(service, 5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        peer = phone.accept();
        String fix = "10.5:20.25:5.0:90.0:30.0:1.5:1000";
        peer.getOutputStream().write((fix + "\n").getBytes());
        // After the line, the client answers with the single byte 0xFF.
        assertEquals(0xFF, peer.getInputStream().read());
        assertFix(fix);
        on.performClick();
        assertEquals("0", on.getTag());
        // The second click's intent is delivered as start id 2, after which the flag is off and
        // the service has stopped itself.
        c.withIntent(started(a)).startCommand(0, 2);
        assertFalse(flag("ApClientEnabled"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    // Each receiving switch is refused with a message while the other mode is on.
    @Test
    public void modesExcludeEachOther() {
        Activity a = open();
        flag("BtClientEnabled", true);
        // Tapping the label acts like the switch.
        a.findViewById(R.id.txtApReceiver).performClick();
        assertEquals(a.getString(R.string.apReceiverWidgetDeny), ShadowToast.getTextOfLatestToast());
        assertFalse(flag("ApClientEnabled"));
        flag("BtClientEnabled", false);
        flag("ApClientEnabled", true);
        a.findViewById(R.id.txtBtReceiver).performClick();
        assertEquals(a.getString(R.string.btReceiverWidgetDeny), ShadowToast.getTextOfLatestToast());
        // Neither refused click started a service.
        assertNull(shadowOf(a).getNextStartedService());
    }

    // Only a private-range gateway gets a client task (captured, not run); no permission clears both flags.
    @Test
    @Config(qualifiers = "fa")
    public void serviceStartRules() {
        List<Runnable> tasks = new ArrayList<>();
        // Tasks are collected instead of run, so only their count is checked.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        mock(true);
        wifi(0x0101A8C0);
        flag("ApClientEnabled", true);
        var c = Robolectric.buildService(GPSTetherClientService.class).create().startCommand(0, 1);
        service = c.get();
        assertEquals(1, tasks.size());
        assertFalse(shadowOf(service).isStoppedBySelf());
        wifi(0x08080808);
        c.startCommand(0, 2);
        assertEquals(1, tasks.size());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // With mock location refused, a start clears both receiving flags even though Bluetooth
        // receiving was on.
        mock(false);
        flag("BtClientEnabled", true);
        c.startCommand(0, 3);
        assertFalse(flag("ApClientEnabled") || flag("BtClientEnabled"));
    }
}
