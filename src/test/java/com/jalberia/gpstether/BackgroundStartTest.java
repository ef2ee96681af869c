package com.jalberia.gpstether;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class BackgroundStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // stores the flags given as on, sends action, returns the services started (Server, Client, Screen)
    private List<String> send(String action, String... on) {
        SharedPreferences.Editor e = app.getSharedPreferences("com.example.gpstether", 0).edit().clear();
        for (String f : on) e.putBoolean(f, true);
        e.commit();
        while (shadowOf(app).getNextStartedService() != null) ;
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            started.add(i.getComponent().getClassName().replaceAll(".*GPSTether|Service", ""));
        return started;
    }

    // Boot completed starts the services whose flags are on, and the screen service.
    @Test
    public void bootStartsEnabledServices() {
        assertEquals(List.of("Server", "Client", "Screen"),
                send(Intent.ACTION_BOOT_COMPLETED, "BtServerEnabled", "BtClientEnabled"));
        assertEquals(List.of("Screen"), send(Intent.ACTION_BOOT_COMPLETED));
    }

    // A Bluetooth state change starts only the Bluetooth modes, a connectivity change only the Wi-Fi ones.
    @Test
    public void stateChangesStartTheirModes() {
        String bt = BluetoothAdapter.ACTION_STATE_CHANGED, net = ConnectivityManager.CONNECTIVITY_ACTION;
        assertEquals(List.of("Client", "Server"), send(bt, "BtServerEnabled", "BtClientEnabled"));
        assertEquals(List.of(), send(bt, "ApServerEnabled", "ApClientEnabled"));
        assertEquals(List.of("Server", "Client"), send(net, "ApServerEnabled", "ApClientEnabled"));
        assertEquals(List.of(), send(net, "BtServerEnabled", "BtClientEnabled"));
    }

    // Screen-on (the screen service's receiver) starts the enabled services, then the widgets' refresh starts them again.
    @Test
    public void screenOnStartsServicesAndRefreshesWidgets() {
        Robolectric.buildService(GPSTetherScreenService.class).create();
        List<String> twice = List.of("Server", "Client", "Server", "Client");
        assertEquals(twice, send(Intent.ACTION_SCREEN_ON, "ApServerEnabled", "ApClientEnabled"));
        assertEquals(twice, send(Intent.ACTION_SCREEN_ON, "BtServerEnabled", "BtClientEnabled"));
    }
}
