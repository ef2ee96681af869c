/*
 * Robolectric tests of receiving location over Bluetooth: choosing a bonded device in the picker,
 * the adapter states the picker reacts to, and a saved device that is no longer bonded. bond sets
 * the adapter's state and bonded set, and open, mock, press, prefs, flag, started and assertFix
 * come statically from WifiReceivingTest. Each test may leave a client service, a stream feeder
 * and worker threads behind; end destroys, closes and joins them in that order.
 */
package com.jalberia.gpstether;

import static com.jalberia.gpstether.WifiReceivingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.*;
import android.provider.Settings;
import android.support.v7.a.s;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * Both shadows are registered for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestProviders.class, BluetoothReceivingTest.Rfcomm.class})
public class BluetoothReceivingTest {
    // Robolectric fakes only the secure RFCOMM socket; the insecure one gets the same fake.
    @Implements(BluetoothDevice.class)
    public static class Rfcomm extends ShadowBluetoothDevice {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID u) throws IOException {
            return createRfcommSocketToServiceRecord(u);
        }
    }

    // Threads created for AsyncTask work, kept so end() can wait for them.
    private final List<Thread> threads = new ArrayList<>();
    private ServiceController<GPSTetherClientService> c;
    private OutputStream feeder;

    // Each bonded device is named after its own address. With no addresses the bonded set is
    // empty, as pickerAdapterStates needs.
    private static BluetoothAdapter bond(boolean on, String... addresses) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(on);
        var bonded = new HashSet<BluetoothDevice>();
        for (String s : addresses) {
            bonded.add(adapter.getRemoteDevice(s));
            shadowOf(adapter.getRemoteDevice(s)).setName(s);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        return adapter;
    }

    @After
    public void end() throws Exception {
        // c and feeder stay null in tests that never build them. Each join waits at most 10 s so a
        // stuck thread cannot hang the run.
        if (c != null) c.destroy();
        if (feeder != null) feeder.close();
        for (Thread t : threads) t.join(10000);
    }

    // The picked bonded device is saved; the started client turns its RFCOMM line into the GPS and fused location.
    @Test
    public void bluetoothReceiving() throws Exception {
        // Each AsyncTask runs on a new real thread, recorded for end(), so the blocking socket
        // work does not run on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(r -> { Thread t = new Thread(r); threads.add(t); t.start(); });
        Activity a = open();
        mock(true);
        var adapter = bond(true, "00:00:00:00:00:01", "00:00:00:00:00:02");
        a.findViewById(R.id.imgBtReceiver).performClick();
        s picker = (s) ShadowDialog.getLatestDialog();
        var list = picker.a();
        // Row 1 is chosen. The assert below compares the saved address with that row's item,
        // because HashSet order decides which device sits there.
        list.performItemClick(null, 1, 1);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        assertEquals(list.getItemAtPosition(1), prefs().getString("BtDeviceAddress", null));
        assertTrue(flag("BtClientEnabled"));
        // The tag "1" marks the Bluetooth icon as on; "0" is off.
        assertEquals("1", ReceiverFragment.btImageView.getTag());
        c = Robolectric.buildService(GPSTetherClientService.class, started(a)).create().startCommand(0, 1);
        // The client's data comes from the device ...01's fake socket, through the feeder taken
        // from its shadow.
        feeder = shadowOf(adapter.getRemoteDevice("00:00:00:00:00:01").createRfcommSocketToServiceRecord(null)).getInputStreamFeeder();
        feeder.write("-33.5:151.25:8.0:180.0:12.0:2.5:2000\n".getBytes());
        assertFix("-33.5:151.25:8.0:180.0:12.0:2.5:2000");
        feeder.close(); // the device ends the stream: the connection is let go, to reconnect
        // Polls for up to 5 s (50 tries, 100 ms each) while the reader thread reacts to the closed
        // stream.
        for (int i = 0; i < 50 && c.get().clientConnector.mockEnabled; i++) Thread.sleep(100);
        assertFalse(c.get().clientConnector.mockEnabled);
    }

    // No adapter: a message; Bluetooth off: the offer to turn it on; nothing bonded: the offer of Bluetooth settings.
    @Test
    public void pickerAdapterStates() {
        Activity a = open();
        // Without adapter support, clicking the icon only shows the noBt toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        a.findViewById(R.id.imgBtReceiver).performClick();
        assertEquals(a.getString(R.string.noBt), ShadowToast.getTextOfLatestToast());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        // The adapter is off and nothing is bonded, so turning it on through the dialog leads
        // straight to the no-devices dialog.
        bond(false);
        a.findViewById(R.id.imgBtReceiver).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.btNotEnabled), shadowOf(d).getTitle());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.noDevices), shadowOf(d).getMessage());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // None of these dialog paths may start the client service.
        assertNull(shadowOf(a).getNextStartedService());
    }

    // A saved device that is no longer bonded switches Bluetooth receiving off.
    @Test
    public void savedDeviceNotBonded() {
        mock(true);
        bond(true, "00:00:00:00:00:02");
        // The saved address ...01 is not among the bonded devices, which hold only ...02.
        prefs().edit().putBoolean("BtClientEnabled", true).putString("BtDeviceAddress", "00:00:00:00:00:01").commit();
        // startCommand with flags 0 and start id 1 runs the service's start path once.
        c = Robolectric.buildService(GPSTetherClientService.class).create().startCommand(0, 1);
        assertFalse(flag("BtClientEnabled"));
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }
}
