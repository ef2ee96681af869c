/*
 * Keeps a Bluetooth RFCOMM connection to one device alive for one client session and feeds each
 * line it receives into the service's mock location provider. The loop runs while
 * service.requestId equals the session number given at construction, so changing requestId ends it
 * after the current blocking call or sleep. Each attempt reconnects, enables mocking if needed and
 * shows the foreground notification while connected. Any failure disables mocking and closes the
 * socket, then waits before the next try.
 */
package com.jalberia.gpstether;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.UUID;

class BluetoothClientTask extends AsyncTask<Void, Void, Void> {
    final GPSTetherClientService service;

    private BluetoothDevice device;
    private int session;

    public BluetoothClientTask(GPSTetherClientService callingService, int connectionSession, BluetoothDevice bluetoothDevice) {
        service = callingService;
        session = connectionSession;
        device = bluetoothDevice;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GPSTetherBtClientServiceThread");

        // A partial wake lock keeps the CPU running across the whole retry loop, sleeps included,
        // and is released only after the session ends.
        wakeLock.acquire();

        int failedConnectionCount = 0;
        BluetoothSocket btSocket = null;

        while (service.requestId == session) {
            try {
                // Foreground status is dropped while connecting and set again only after connect
                // succeeds.
                service.stopForeground(true);
                btSocket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("d64d7a8f-7898-4fcb-8c85-c8c8b2c1ae49"));
                btSocket.connect();

                if (!service.clientConnector.mockEnabled){
                    service.clientConnector.enable();
                }

                service.startForeground(100, service.notification);

                BufferedReader reader = new BufferedReader(new InputStreamReader(btSocket.getInputStream()));
                // Reset after each successful connection, so the backoff counts only consecutive
                // attempts since the last connect.
                failedConnectionCount = 0;

                while (service.requestId == session) {
                    String output = reader.readLine();

                    if (output != null) {
                        service.clientConnector.pushLocation(output);
                    } else {
                        // A null line means the stream ended, and the outer loop reconnects.
                        break; // the device ended the stream
                    }
                }

                btSocket.close();
            }
            catch (Exception e) {}
            finally {
                // Runs on every exit from the attempt, including exceptions from connect or
                // readLine, so mocking never stays on between connections.
                if (service.clientConnector.mockEnabled){
                    service.clientConnector.disable();
                }

                if (btSocket != null) {
                    try {
                        btSocket.close();
                    }
                    catch (Exception e) {}
                }

                // Backoff for a still-current session: failures 1 to 9 wait 4 s, and the 10th and
                // later wait 12 s. The count is clamped at 10, so it cannot grow without bound.
                if (service.requestId == session) {
                    failedConnectionCount++;

                    if (failedConnectionCount > 9) {
                        failedConnectionCount = 10;

                        try {
                            Thread.sleep(12000);
                        } catch (InterruptedException e) { }
                    }
                    else {
                        try {
                            Thread.sleep(4000); //4 seconds
                        } catch (InterruptedException e) { }
                    }
                }
            }
        }

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        return null;
    }
}
