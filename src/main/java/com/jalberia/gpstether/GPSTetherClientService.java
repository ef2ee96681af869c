/*
 * Runs as a started, unbindable service that holds a partial wake lock from onCreate until
 * onDestroy. Each start first checks mock-location permission. It then tries the Wi-Fi gateway
 * when ApClientEnabled is set and the address changed, or else the bonded Bluetooth device named
 * by BtDeviceAddress. It launches a WifiClientTask or BluetoothClientTask on the thread pool with
 * a fresh random requestId; otherwise it stops itself. onDestroy resets requestId to -1, removes
 * the foreground notification, disables clientConnector if mockEnabled is set, and refreshes
 * widgets.
 */
package com.jalberia.gpstether;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.a.bb;

import java.util.Locale;
import java.util.Random;

public class GPSTetherClientService extends Service {
    private final String logTag = "GPSTetherDebug";

    SharedPreferences prefs;
    private PowerManager.WakeLock wakeLock;
    Notification notification;
    MockLocationProvider clientConnector;
    LocationManager locationManager;
    private Random random;
    int requestId = -1;
    private String wifiIp = "";

    // Returns true when the Wi-Fi gateway address changed to a private-network address
    private boolean updateWifiAddress() {
        boolean madeChange = false;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            final WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            final DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            // serverAddress keeps the first octet in the low byte, so 0x0101A8C0 formats as
            // 192.168.1.1. Each & 0xff also drops the sign bits from the shift.
            final String ip = String.format(Locale.US, "%d.%d.%d.%d",
                    (dhcpInfo.serverAddress & 0xff),
                    (dhcpInfo.serverAddress >> 8 & 0xff),
                    (dhcpInfo.serverAddress >> 16 & 0xff),
                    (dhcpInfo.serverAddress >> 24 & 0xff));
            // An unchanged address returns false, so onStartCommand skips the Wi-Fi task and falls
            // through to the Bluetooth branch or stops.
            if (ip != null && !ip.equals(wifiIp)) {
                // The accepted prefixes are 192.168., 10. and 172. with any second octet. Any
                // other address clears wifiIp, so a later return to the previous address counts as
                // a change again.
                if (ip.startsWith("192.168.") || ip.startsWith("10.") || ip.startsWith("172.")) {
                    wifiIp = ip;
                    madeChange = true;
                } else {
                    wifiIp = "";
                }
            }
        } else {
            wifiIp = "";
        }

        return madeChange;
    }

    final boolean hasMockLocationPermission() {
        // From M on, the app op for package com.example.gpstether under this uid must be
        // MODE_ALLOWED, and any exception counts as no permission. Before M, the secure setting
        // must read exactly "1".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return ((AppOpsManager)getSystemService(APP_OPS_SERVICE)).checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), "com.example.gpstether") == AppOpsManager.MODE_ALLOWED;
            } catch (Exception ex) {
                return false;
            }
        } else {
            return "1".equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
        }
    }

    public GPSTetherClientService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        prefs = getSharedPreferences("com.example.gpstether", MODE_PRIVATE);
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GPSTetherClientService");
        // Released in onDestroy, but only if it is still held.
        wakeLock.acquire();

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Intent resultIntent = new Intent(this, GPSTetherActivity.class);
        // Tapping the notification opens GPSTetherActivity with its parent stack;
        // FLAG_UPDATE_CURRENT reuses request code 0.
        PendingIntent resultPendingIntent = TaskStackBuilder.create(this)
                .addParentStack(GPSTetherActivity.class)
                .addNextIntent(resultIntent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        notification = new bb(this)
                .a("Receiving location updates...")
                .b("Tap to open GPS Tether")
                .a(R.mipmap.app_icon)
                .a(resultPendingIntent)
                .a(true)
                .a();

        random = new Random();
        clientConnector = new MockLocationProvider(this);
    }

    @Override
    public void onDestroy() {
        requestId = -1;
        stopForeground(true);
        sendBroadcast(new Intent("com.example.gpstether.WIDGET_UPDATE"));
        if (clientConnector.mockEnabled)
            clientConnector.disable();
        if (wakeLock.isHeld())
            wakeLock.release();
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!hasMockLocationPermission()) {
            // commit() writes both client flags synchronously before stopSelf, which the lint
            // suppression above allows.
            prefs.edit().putBoolean("ApClientEnabled", false).putBoolean("BtClientEnabled", false).commit();
            stopSelf();
            return START_STICKY;
        } else if (prefs.getBoolean("ApClientEnabled", false) && updateWifiAddress()) {
            // Each launched task gets a new random requestId, and onDestroy sets it back to -1.
            requestId = random.nextInt();
            new WifiClientTask(this, requestId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (prefs.getBoolean("BtClientEnabled", false)) {
            boolean foundRemoteBluetoothDevice = false;
            try {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    for (BluetoothDevice bluetoothDevice : bluetoothAdapter.getBondedDevices()) {
                        // A missing BtDeviceAddress yields null, which matches no device, so the
                        // flag is cleared below.
                        if (bluetoothDevice.getAddress().equals(prefs.getString("BtDeviceAddress", null))) {
                            requestId = random.nextInt();
                            new BluetoothClientTask(this, requestId, bluetoothDevice).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            foundRemoteBluetoothDevice = true;
                            break;
                        }
                    }
                    if (!foundRemoteBluetoothDevice) {
                        prefs.edit().putBoolean("BtClientEnabled", false).commit();
                        stopSelf();
                    }
                } else {
                    // An absent or disabled adapter stops the service but keeps BtClientEnabled,
                    // so GPSTetherBtReceiver starts it again on the next adapter state change.
                    stopSelf();
                }
            } catch (Exception ex) {
                stopSelf();
            }
        } else {
            stopSelf();
        }

        // START_STICKY is returned on every path, including after stopSelf.
        return START_STICKY;
    }
}
