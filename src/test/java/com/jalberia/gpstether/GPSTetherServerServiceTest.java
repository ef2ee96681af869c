package com.jalberia.gpstether;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.content.SharedPreferences;
import android.location.*;
import android.os.Looper;
import java.io.*;
import java.lang.management.*;
import java.net.*;
import java.time.Duration;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

// Location sharing over Wi-Fi, Bluetooth and NMEA
@RunWith(RobolectricTestRunner.class)
public class GPSTetherServerServiceTest {
    static final String FIX = "48.1:11.5:5.0:90.0:520.0:3.0:1234567",
            GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\r\n";
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("com.example.gpstether", 0);
    List<ClientConnection> clients = GPSTetherServerService.clients;
    ServiceController<GPSTetherServerService> sc;
    int port;

    @Before
    public void setUp() throws Exception {
        clients.clear();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        prefs(true, false, false);
    }

    @After
    public void tearDown() throws Exception {
        sc.destroy();
        until(() -> { new ServerSocket(13122).close(); return true; });
    }

    // Wi-Fi: "0", a line per fix, the last line each second, the client count; a silent client is dropped
    @Test
    public void sharesFixesOverWifi() throws Exception {
        start();
        Socket a = join(13122, 1);
        assertEquals("0", line(a, 0xFF));
        assertEquals("1 client", text(Notification.EXTRA_SUB_TEXT));
        fix(1);
        assertEquals(FIX, line(a, 0xFF));
        second();
        assertEquals(FIX, line(a, 0xFF));
        Socket b = join(13122, 2);
        assertEquals("2 clients", text(Notification.EXTRA_SUB_TEXT));
        fix(2);
        assertEquals(FIX, line(a, 0xFF));
        until(() -> idle() && clients.size() == 1);
        assertEquals("1 client", text(Notification.EXTRA_SUB_TEXT));
        assertEquals(FIX + "\n", new String(b.getInputStream().readAllBytes()));
    }

    // A client answering other than 0xFF is closed, then dropped; with none left the foreground ends
    @Test
    public void wrongAnswerDropsClient() throws Exception {
        start();
        Socket a = join(13122, 1);
        assertEquals("0", line(a, 0));
        assertEquals(-1, a.getInputStream().read());
        second();
        until(() -> idle() && clients.isEmpty());
        assertTrue(shadowOf(sc.get()).isForegroundStopped());
    }

    // A client joining when a fix is known gets it at once
    @Test
    public void lastFixSentOnJoin() throws Exception {
        shadowOf((LocationManager) app.getSystemService("location")).setLastKnownLocation("gps", loc(1));
        start();
        assertEquals(FIX, line(join(13122, 1), 0xFF));
    }

    // Without location permission both sharing flags are cleared and the service stops
    @Test
    public void noPermissionStopsSharing() throws Exception {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        prefs(true, true, false);
        start();
        join(13122, 1);
        assertFalse(prefs.getBoolean("ApServerEnabled", true) || prefs.getBoolean("BtServerEnabled", true));
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
    }

    // Wi-Fi sharing off with Bluetooth sharing on closes the TCP clients; both off stops the service
    @Test
    public void wifiOffClosesClients() throws Exception {
        start();
        Socket a = join(13122, 1);
        line(a, 0xFF);
        prefs(false, true, false);
        sc.startCommand(0, 2);
        assertTrue(clients.isEmpty());
        assertEquals(-1, a.getInputStream().read());
        assertFalse(shadowOf(sc.get()).isStoppedBySelf());
        prefs(false, false, false);
        sc.startCommand(0, 3);
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
    }

    // A taken port 13122 is tried again after a pause, not in a loop that keeps the CPU busy
    @Test
    public void takenWifiPortWaits() throws Exception {
        try (ServerSocket taken = new ServerSocket(13122)) {
            start();
            Thread.sleep(200);
            long before = cpu();
            Thread.sleep(1000);
            assertTrue(cpu() - before < 300_000_000L);
        }
    }

    static long cpu() {
        ThreadMXBean mx = ManagementFactory.getThreadMXBean();
        long ns = 0;
        for (long id : mx.getAllThreadIds()) ns += Math.max(0, mx.getThreadCpuTime(id));
        return ns;
    }

    // Bluetooth, with Wi-Fi sharing off: a device joining over RFCOMM gets the same lines
    @Test
    public void sharesFixesOverBluetooth() throws Exception {
        InputStream in = shadowOf(device(false)).getOutputStreamSink();
        assertEquals("1 client", text(Notification.EXTRA_SUB_TEXT));
        assertEquals("0", line(in));
        fix(1);
        assertEquals(FIX, line(in));
        second();
        assertEquals(FIX, line(in));
    }

    // Bluetooth sharing off with Wi-Fi sharing on closes and drops the devices
    @Test
    public void bluetoothOffDropsDevices() throws Exception {
        BluetoothSocket d = device(true);
        prefs(true, false, false);
        sc.startCommand(0, 2);
        assertTrue(clients.isEmpty());
        assertFalse(d.isConnected());
        assertTrue(shadowOf(sc.get()).isForegroundStopped());
    }

    // NMEA: the sharing page shows the NMEA address; a client on nmeaPort gets the GPS's sentences
    @Test
    public void sharesNmeaSentences() throws Exception {
        prefs(true, false, true);
        Robolectric.buildActivity(GPSTetherActivity.class).setup();
        start();
        until(() -> idle() && SharingFragment.nmeaAddressText.length() > 0);
        String at = GPSTetherServerService.localAddress;
        assertEquals("NMEA IP: " + at + " - Port: " + port, SharingFragment.nmeaAddressText.getText().toString());
        Socket n = join(port, 1);
        assertEquals("NMEA address: " + at + ":" + port, text(Notification.EXTRA_TEXT));
        nmea();
        assertEquals(GGA.trim(), line(n.getInputStream()).trim());
    }

    // A port that stays taken turns NMEA off: the pref, notification 999 and the settings switch
    @Test
    public void takenPortTurnsNmeaOff() throws Exception {
        prefs(true, false, true);
        NotificationManager nm = (NotificationManager) app.getSystemService("notification");
        try (ServerSocket taken = new ServerSocket(port)) {
            Robolectric.buildActivity(GPSTetherActivity.class).setup();
            assertTrue(NmeaSettingsFragment.nmeaSwitch.isChecked());
            start();
            until(() -> shadowOf(nm).getNotification(999) != null);
        }
        assertFalse(prefs.getBoolean("NmeaEnabled", true));
        assertEquals("The NMEA server could not open port " + port + ", so NMEA was turned off.",
                "" + shadowOf(nm).getNotification(999).extras.getCharSequence(Notification.EXTRA_TEXT));
        until(() -> idle() && !NmeaSettingsFragment.nmeaSwitch.isChecked());
    }

    // NMEA clients get each sentence once and no location lines; NMEA off closes them and its port, location clients stay
    @Test
    public void nmeaOffClosesNmeaClients() throws Exception {
        prefs(true, false, true);
        start();
        Socket n = join(port, 1), w = join(13122, 2);
        fix(1);
        assertEquals(FIX, line(w, 0xFF));
        nmea();
        until(() -> n.getInputStream().available() >= GGA.length());
        prefs(true, false, false);
        sc.startCommand(0, 2);
        assertEquals(GGA, new String(n.getInputStream().readAllBytes()));
        Thread.sleep(300); // and stays shut
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port));
        idle();
        assertEquals("1 client", text(Notification.EXTRA_SUB_TEXT));
    }

    // An NMEA client joining first while a fix is known gets only the sentences
    @Test
    public void nmeaClientGetsNoFixLine() throws Exception {
        shadowOf((LocationManager) app.getSystemService("location")).setLastKnownLocation("gps", loc(1));
        prefs(true, false, true);
        start();
        Socket n = join(port, 1);
        nmea();
        assertEquals(GGA.trim(), line(n.getInputStream()).trim());
    }

    void prefs(boolean ap, boolean bt, boolean nmea) {
        prefs.edit().putBoolean("ApServerEnabled", ap).putBoolean("BtServerEnabled", bt)
                .putBoolean("NmeaEnabled", nmea).putInt("nmeaPort", port).commit();
    }

    void start() {
        sc = Robolectric.buildService(GPSTetherServerService.class).create().startCommand(0, 1);
    }

    // Connects the n-th client to port p and lets the service take it in
    Socket join(int p, int n) throws Exception {
        Socket[] s = {null};
        until(() -> (s[0] = new Socket("127.0.0.1", p)) != null);
        s[0].setSoTimeout(9000);
        until(() -> took(n));
        idle();
        return s[0];
    }

    // The n-th client runs and the service has been told of it
    boolean took(int n) {
        return clients.size() == n && clients.get(n - 1).handler != null && !shadowOf(Looper.getMainLooper()).isIdle();
    }

    // Starts Bluetooth sharing and lets a device join
    BluetoothSocket device(boolean wifi) throws Exception {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        shadowOf(ba).setEnabled(true);
        prefs(wifi, true, false);
        start();
        until(() -> sc.get().btServerSocket != null);
        BluetoothSocket d = shadowOf(sc.get().btServerSocket).deviceConnected(ba.getRemoteDevice("00:11:22:33:44:55"));
        until(() -> took(1));
        idle();
        return d;
    }

    static String line(InputStream in) throws Exception {
        until(() -> in.available() > 0);
        String l = "";
        for (int c; (c = in.read()) > 10; ) l += (char) c;
        return l;
    }

    static String line(Socket s, int answer) throws Exception {
        String l = line(s.getInputStream());
        s.getOutputStream().write(answer);
        return l;
    }

    // Once the first client has set its next ping, a second passes
    void second() throws Exception {
        ClientConnection c = clients.get(0);
        until(() -> c.handler.hasCallbacks(c.pingRunnable));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static Location loc(int s) {
        Location l = new Location("gps");
        l.setLatitude(48.1); l.setLongitude(11.5); l.setAccuracy(5); l.setBearing(90);
        l.setAltitude(520); l.setSpeed(3); l.setTime(1234567); l.setElapsedRealtimeNanos(s * 1000_000_000L);
        return l;
    }

    void fix(int s) {
        shadowOf((LocationManager) app.getSystemService("location")).simulateLocation(loc(s));
        idle();
    }

    void nmea() {
        shadowOf((LocationManager) app.getSystemService("location")).simulateNmeaMessage(GGA, 1);
        idle();
    }

    static boolean idle() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    String text(String key) {
        return "" + shadowOf(sc.get()).getLastForegroundNotification().extras.getCharSequence(key);
    }

    interface Cond { boolean ok() throws Exception; }

    static void until(Cond c) throws Exception {
        for (int i = 0; ; i++) {
            try { if (c.ok()) return; } catch (IOException e) { }
            assertTrue(i < 400);
            Thread.sleep(25);
        }
    }
}
